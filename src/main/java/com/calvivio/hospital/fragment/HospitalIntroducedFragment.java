/*
 * Shows a page of HTML fetched over the network in a zoomable WebView. When the view is created, a
 * progress dialog opens and GetHospitalInroduce starts on a new thread, reporting back through the
 * handler. On every reply the handler closes the dialog. Only a success reply loads the returned
 * HTML into the WebView.
 */
package com.calvivio.hospital.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.R;

import java.io.UnsupportedEncodingException;

public class HospitalIntroducedFragment extends BaseFragment {

	WebView wb;

	private GetHospitalInroduce runnable;
	protected ProgressDialog progressDialog;

	public static HospitalIntroducedFragment newInstance(Bundle bundle) {
		HospitalIntroducedFragment f = new HospitalIntroducedFragment();

		// The flag is written into the caller's own bundle, so a null bundle throws here.
		bundle.putBoolean("newintent", true);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ncmspic, container, false);
		try {
			String html = StringUtility.getString(
					FileUtility.getAssetsFileStream(getActivity(),
							"introduced.html"), "utf-8");

			wb = (WebView) v.findViewById(R.id.w_pic);

			WebSettings mWebSettings = wb.getSettings();

			// 支持缩放
			mWebSettings.setBuiltInZoomControls(true);
			mWebSettings.setSupportZoom(true);
			runnable = new GetHospitalInroduce(handler);

		progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The dialog is shown first, which builds its default content, and this layout then
			// replaces that content.
			progressDialog.setContentView(R.layout.loadingbar_p);
			// The thread starts only after wb is assigned, so the handler can load into it.
			new Thread(runnable).start();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return v;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 0:
				String data = msg.obj.toString();

				// Relative links and resources in the returned HTML resolve against the app's
				// asset folder.
				wb.loadDataWithBaseURL("file:///android_asset/hos.html", data,
						"text/html", "utf-8", "");

				break;

			case -1:
				break;
			default:
				break;
			}
		}
	};
}

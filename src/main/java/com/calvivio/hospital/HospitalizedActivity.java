/*
 * Shows one guide column. onCreate reads the column id and title, then starts GetjyznbyidDetail on
 * a background thread. The handler either loads the returned HTML into the WebView or shows the
 * error text as a toast, and onDestroy stops the runnable.
 */
package com.calvivio.hospital;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 就医指南详情: the content of one guide column (extras "columnid" int and "name" String, from
 * OutpatientActivity and companionActivity), fetched by GetjyznbyidDetail and shown in a
 * WebView.
 */
public class HospitalizedActivity extends BaseActivity {
	WebView mContent;
	private GetjyznbyidDetail runnable;

	/**
	 * what 0: obj is the column's content; -1: obj is the error message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			switch (msg.what) {
			case 0:
				// With the asset folder as base URL, relative links in the returned HTML resolve
				// against the app's assets.
				mContent.loadDataWithBaseURL("file:///android_asset/",
						String.valueOf(msg.obj), "text/html", "utf-8", "");
				break;
			case -1:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitalized);
		initCommonCtrl(true);
		String name = getIntent().getStringExtra("name");
		mTop_main_text.setText(name == null ? "就医指南" : name);
		// A missing "columnid" gives -1, which is still passed to the runnable.
		int columnid = getIntent().getIntExtra("columnid", -1);

		mContent = (WebView) findViewById(R.id.w_hos);
		WebSettings settings = mContent.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		// The progress is shown before the thread starts; the handler dismisses it on every
		// message, even one with an unknown what.
		showProgress();
		runnable = new GetjyznbyidDetail(handler, columnid);
		new Thread(runnable).start();
	}

	@Override
	protected void onDestroy() {
		if (runnable != null) {
			runnable.stop();
		}
		super.onDestroy();
	}
}

/*
 * Shows one bundled image, ncms.png, in a zoomable WebView.
 */
package com.calvivio.hospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvivio.hospital.R;

public class NCMSPicFrament extends BaseFragment {

	public static NCMSPicFrament newInstance(Bundle args) {
		NCMSPicFrament f = new NCMSPicFrament();
		// This writes into the caller's bundle, so args must not be null.
		args.putBoolean("newintent", true);
		f.setArguments(args);
		return f;
	}

	WebView wb;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ncmspic, container, false);
		String url = "file:///android_asset/ncms.png";
		
		wb = (WebView) v.findViewById(R.id.w_pic);
		wb.loadUrl(url);

		WebSettings mWebSettings = wb.getSettings();
		// Pinch zoom and the built-in zoom controls both need these settings.
		mWebSettings.setBuiltInZoomControls(true); 
		mWebSettings.setSupportZoom(true); 

		return v;
	}

}

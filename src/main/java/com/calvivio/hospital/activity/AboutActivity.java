/*
 * Shows a title-less about screen by reading the tims.html asset as UTF-8 text and replacing its
 * {con} placeholder with an img tag for about.png. The resulting HTML is then rendered in the
 * WebView.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;

import java.io.UnsupportedEncodingException;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
	WebView wb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrangement);
		initCommonCtrl(true);
		mTop_main_text.setText("关于我们");
		
		String url = "file:///android_asset/about.png";
		wb = (WebView) findViewById(R.id.w_arr);
		try {
			// A width of 100% scales the image to the WebView's width, whatever the image's own
			// size.
			String con = "<img  src=\"" + url + "\"  width=\"100%\" />";
			String htmlstr = StringUtility
					.getString(FileUtility.getAssetsFileStream(this,
							"tims.html"), "utf-8").replace("{con}", con);
			// Using the template's own asset path as base URL lets relative references inside
			// tims.html resolve against the assets folder.
			wb.loadDataWithBaseURL("file:///android_asset/tims.html", htmlstr,
					"text/html", "utf-8", "");
			wb.getSettings();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows an office's title and content taken straight from the intent extras, with no network or
 * database access, in the same layout as the guide screen.
 */
package com.calvivio.hospital;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 科室介绍详情: an office's name as the title and its description (text or HTML) in a WebView.
 * Extras "title" and "content", from DoctorFragment and OfficeListFragment.
 */
public class OfficeInfoDetailActivity extends BaseActivity {
	WebView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitalized);
		initCommonCtrl(true);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		mTop_main_text.setText(title == null ? "科室介绍" : title);

		mContent = (WebView) findViewById(R.id.w_hos);
		// Null, empty and the text "null" all fall back to the placeholder text.
		if (content == null || content.length() == 0 || content.equals("null")) {
			content = "暂无介绍";
		}
		mContent.loadDataWithBaseURL("file:///android_asset/", content,
				"text/html", "utf-8", "");
	}
}

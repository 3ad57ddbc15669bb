/*
 * Shows the visit-procedure page by reading flow.html from assets as UTF-8 and rendering it in a
 * WebView. The page loads the first time the activity resumes with a new intent, not in onCreate.
 */
package com.calvivio.hospital;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;

import java.io.UnsupportedEncodingException;

/**
 * 就诊流程
 * 
 */
public class FlowActivity extends BaseActivity {
	protected WebView txtdesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow);
		initCommonCtrl(true);

		txtdesc = (WebView) findViewById(R.id.w_flow);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before loading, so resuming again with the same intent does not
		// reload the page.
		if (isNewIntent) {
			isNewIntent = false;
			mTop_main_text.setText("就诊流程");
			loadData();
		}
	}

	protected void loadData() {
		try {
			String str = StringUtility.getString(
					FileUtility.getAssetsFileStream(this, "flow.html"),
					"utf-8");
			// The asset path is the base URL, so relative links and images in flow.html resolve
			// against the assets folder.
			txtdesc.loadDataWithBaseURL("file:///android_asset/flow.html", str,
					"text/html", "utf-8", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}

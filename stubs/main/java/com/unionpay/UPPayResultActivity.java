// Stand-in pay screen for the UnionPay plug-in, written for this app's build (see UPPayAssistEx);
// the vendor SDK is not served by any registry. It shows nothing and pays nothing.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by UPPayAssistEx.startPay: finishes at once with RESULT_OK and the "pay_result" it was
 * started with ("cancel" when none).
 */
public class UPPayResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra(UPPayAssistEx.EXTRA_PAY_RESULT);
		Intent data = new Intent();
		data.putExtra(UPPayAssistEx.EXTRA_PAY_RESULT, result != null ? result : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}

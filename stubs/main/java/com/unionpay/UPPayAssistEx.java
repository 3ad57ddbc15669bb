// Stand-in for the UnionPay payment plug-in helper com.unionpay.UPPayAssistEx, written for this
// app's build from its callers (OutpatientPayActivity3, paydemoActivity); the vendor SDK is not
// served by any registry. No plug-in is started and nothing is paid: the pay screen is
// UPPayResultActivity, which hands a "pay_result" back to the caller's onActivityResult at once.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a payment and answers it through the calling Activity's onActivityResult, with the
 * extra "pay_result" = "success", "fail" or "cancel". The answer is "cancel" (unpaid) unless a
 * test has set another one with {@link #setTestResult(String)}.
 */
public class UPPayAssistEx {

	/** Request code under which the result comes back to the caller. */
	static final int REQUEST_CODE = 10;

	/** Name of the result extra the callers read. */
	static final String EXTRA_PAY_RESULT = "pay_result";

	private static final String RESULT_CANCEL = "cancel";

	private static String sTestResult = RESULT_CANCEL;

	/**
	 * For tests only: the "pay_result" that the next startPay delivers ("success", "fail" or
	 * "cancel"). It applies to that one call; afterwards the answer is "cancel" again. null
	 * restores "cancel".
	 */
	public static void setTestResult(String result) {
		sTestResult = result != null ? result : RESULT_CANCEL;
	}

	/**
	 * Starts the pay screen for the transaction number tn with request code 10. spId and
	 * sysProvider are not used; mode ("00" production, "01" test) is passed on but changes
	 * nothing here.
	 *
	 * @return 0, the plug-in is there (the callers treat -1 as not installed and 2 as needing an
	 *         upgrade)
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		String result = sTestResult;
		sTestResult = RESULT_CANCEL;
		Intent intent = new Intent(activity, UPPayResultActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra(EXTRA_PAY_RESULT, result);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}

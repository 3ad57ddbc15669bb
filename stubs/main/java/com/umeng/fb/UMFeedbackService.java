// Stand-in for the Umeng feedback SDK class com.umeng.fb.UMFeedbackService, written for this
// app's build (the vendor SDK is not served by any registry). There is no feedback server: no
// screen opens and no reply is ever announced.
package com.umeng.fb;

import android.content.Context;

/**
 * User feedback; the calls Splash and SetActivity make, each doing nothing.
 */
public class UMFeedbackService {

	/** Would announce replies to the user's feedback in the given way. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/** Would open the feedback screen. */
	public static void openUmengFeedbackSDK(Context context) {
	}
}

// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, written for this
// app's build (the vendor SDK is not served by any registry). Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage statistics; the calls Splash makes, each doing nothing.
 */
public class MobclickAgent {

	/**
	 * The empty body means the flag has no effect here, whereas in the Umeng SDK it switches on
	 * the SDK's log output.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/** Would report crashes of the app. */
	public static void onError(Context context) {
	}

	/** Would fetch the online settings. */
	public static void updateOnlineConfig(Context context) {
	}
}

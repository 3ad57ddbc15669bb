/*
 * A thin layer over android.util.Log where the static LOG flag gates only debug output; errors
 * always pass through.
 */
package com.calbedor.tools.android;

import android.util.Log;

/**
 * Logging that debug output can switch off through LOG.
 */
public class MyLog {

	/** Whether debug messages are written. */
	public static boolean LOG = true;

	private static final String TAG = "MyLog";

	/** A debug message under the default tag. */
	public static void d(String msg) {
		d(TAG, msg);
	}

	/** A debug message, written only when LOG is on. */
	public static void d(String tag, String msg) {
		if (LOG) {
			// String.valueOf writes a null message as the text null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** An error message, always written. */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

/*
 * Gives one-call access to SharedPreferences: each method opens the named file in private mode and
 * reads or writes one key. A value round-trips only when callers use the same file name and key.
 */
package com.calbedor.tools.android;

import android.content.Context;

/**
 * Reads and writes single values in a named private SharedPreferences file.
 */
public class SharePreferenceHelper {

	/** The String under key in the file, or def. */
	public static String getSharepreferenceString(Context context, String name, String key,
			String def) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
	}

	/** Stores the String under key in the file; true when it was written. */
	public static boolean setSharepreferenceString(Context context, String name, String key,
			String value) {
		// commit blocks until the write is done and reports whether it succeeded, and that result
		// is the boolean returned.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** The int under key in the file, or def. */
	public static int getSharepreferenceInt(Context context, String name, String key, int def) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, def);
	}
}

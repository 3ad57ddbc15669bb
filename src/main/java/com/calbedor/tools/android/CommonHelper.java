/*
 * Derives a per-device id from a three-step fallback, gives its MD5 hex form, hashes passwords
 * with PBKDF2 and looks up resource ids by name. getMid builds on getMidNotSecret; the other
 * helpers stand alone.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Device identity and resource look-up.
 */
public class CommonHelper {

	/**
	 * The preferences file and key that hold the generated fallback id, so later calls return the
	 * same value.
	 */
	private static final String PREFS = "calbedor_device";
	private static final String KEY_ID = "installid";

	/** Facts about the device. */
	public static class MachineInfo {
		private final String mPhoneName;

		MachineInfo(String phoneName) {
			mPhoneName = phoneName;
		}

		/** The model name of the phone. */
		public String getPhoneName() {
			return mPhoneName;
		}
	}

	/** Facts about this device. */
	public static MachineInfo getMachineInfo(Context context) {
		return new MachineInfo(Build.MODEL);
	}

	/**
	 * The plain device id: the telephony device id when readable, else the Android id, else a
	 * random id made once and kept in the app's preferences.
	 */
	public static String getMidNotSecret(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Throwable e) {
			// Any failure reading the telephony id just moves on to the Android id.
			id = null;
		}
		if (isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				id = null;
			}
		}
		if (isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// Locking on the class makes read, check and write of the stored id one step, so two
			// threads in the process cannot each create and store a different id.
			synchronized (CommonHelper.class) {
				id = prefs.getString(KEY_ID, null);
				if (isEmpty(id)) {
					id = UUID.randomUUID().toString().replace("-", "");
					// commit writes synchronously, so the id is stored before it is returned.
					prefs.edit().putString(KEY_ID, id).commit();
				}
			}
		}
		// Never null or empty: the last branch always ends with a non-empty stored or generated
		// value.
		return id;
	}

	/** The device id in hidden form: the MD5 hex of getMidNotSecret. */
	public static String getMid(Context context) {
		String id = getMidNotSecret(context);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so each of the 16 digest bytes
				// becomes two lowercase hex digits, 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails the plain id is returned, so callers may receive either form.
			return id;
		}
	}

	/**
	 * The form a password is stored in locally: the hex of PBKDF2 (HMAC-SHA1, 10000 rounds, 256
	 * bits) over the password, salted with the card's ID number.
	 */
	public static String passwordHash(String password, String id) {
		try {
			// The salt is the ID number rather than a random one, so the same password and id
			// always give the same 64-character hex string.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), id.getBytes("UTF-8"), 10000, 256))
					.getEncoded();
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every failure, including a NullPointerException from a null password or id, is
			// wrapped unchecked, so callers need no try.
			throw new IllegalStateException(e);
		}
	}

	/** The id of the named resource of the type in the app's package, or 0. */
	public static int getResourceId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

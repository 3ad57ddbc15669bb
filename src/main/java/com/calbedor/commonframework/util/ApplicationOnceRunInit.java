/*
 * Prepares the app's root folder on external storage at startup and publishes its absolute path in
 * Contant.APPPath; Contant.PackageName should be set before the call.
 */
package com.calbedor.commonframework.util;

import java.io.File;

import android.os.Environment;

import com.calbedor.commonframework.contant.Contant;
import com.calbedor.commonframework.exception.NoSDCardException;

/**
 * Start-up work of the framework that the app runs before using its folders.
 */
public class ApplicationOnceRunInit {

	/**
	 * Checks that external storage is mounted and makes the app's root folder there, named after
	 * the last part of Contant.PackageName (e.g. "hospital"), and sets Contant.APPPath to it.
	 *
	 * @throws NoSDCardException when external storage is not mounted or the folder cannot be made
	 */
	public static void createPath() throws NoSDCardException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new NoSDCardException();
		}
		String name = Contant.PackageName;
		if (name == null || name.length() == 0) {
			name = "calbedor";
		} else {
			// Keeps the text after the last dot, so "com.calbedor.hospital" gives "hospital"; a
			// name without dots stays whole because lastIndexOf returns -1.
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		File root = new File(Environment.getExternalStorageDirectory(), name);
		// An existing folder is reused; mkdirs is tried only when none exists.
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new NoSDCardException("Cannot create " + root.getAbsolutePath());
		}
		Contant.APPPath = root.getAbsolutePath();
	}
}

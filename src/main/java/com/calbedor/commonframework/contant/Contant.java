package com.calbedor.commonframework.contant;

/**
 * Values shared by the framework and the app. They start null and are filled at startup.
 */
public class Contant {

	/** The app's package name, set by the launch activity. */
	public static String PackageName = null;

	/** The app's root folder on external storage, without a trailing slash; set by ApplicationOnceRunInit.createPath(). */
	public static String APPPath = null;
}

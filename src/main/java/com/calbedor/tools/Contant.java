package com.calbedor.tools;

/**
 * Settings of the framework tools.
 */
public class Contant {

	/** Base address of the hospital web service; runs and tests may reassign it. */
	public static String HostUrl = "http://hospital.example/ws";

	/** Page under HostUrl that answers the app update check. */
	public static String UpdateAppPage = "getAppUpdate";
}

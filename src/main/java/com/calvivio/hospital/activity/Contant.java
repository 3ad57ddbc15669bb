package com.calvivio.hospital.activity;

/**
 * App folders and photo limits. The folders are set by HospitalAppRunOnceInit.createPath.
 */
public class Contant {

	/** Download folder on external storage, ending with "/". */
	public static String Download = null;
	/** Folder for photos and recordings sent in the consultation, ending with "/". */
	public static String PostFilePath = null;
	/** Largest width of a photo sent in the consultation. */
	public static int PhotoWidth = 480;
	/** Largest height of a photo sent in the consultation. */
	public static int PhotoHeight = 800;
}

/*
 * Wraps asset reading, asset copying and simple file operations so that every failure becomes null
 * or false instead of an exception. copyFileForAssets opens the asset through getAssetsFileStream
 * and streams it to the destination in 8 KB chunks.
 */
package com.calbedor.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * File and asset helpers. None of them throws; failures are reported by the return value.
 */
public class FileUtility {

	/** The stream of an asset, or null when it cannot be opened. */
	public static InputStream getAssetsFileStream(Context context, String assetName) {
		try {
			return context.getAssets().open(assetName);
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the whole stream as text in the charset; null on failure. */
	public static String readStringfromFile(InputStream in, String charset) {
		try {
			// StringUtility.getString closes the stream and turns read errors into null, so only
			// an unknown charset name reaches this catch.
			return StringUtility.getString(in, charset);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Copies an asset to destPath, creating its folder; true on success. */
	public static boolean copyFileForAssets(Context context, String assetName, String destPath) {
		InputStream in = getAssetsFileStream(context, assetName);
		if (in == null) {
			return false;
		}
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		if (parent != null) {
			// The mkdirs result is not checked; a folder that cannot be made surfaces as the
			// FileOutputStream failing below.
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			// A partial copy is removed, so a failed call never leaves a truncated file at
			// destPath.
			dest.delete();
			return false;
		} finally {
			// Both streams are closed on every path, including after the successful return.
			close(in);
			close(out);
		}
	}

	/** True when a file or folder exists at the path. */
	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the folder and its parents; true when it exists afterwards. */
	public static boolean makeDirs(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// A folder that already exists counts as success without calling mkdirs.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes the file at the path; true when it was deleted. */
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

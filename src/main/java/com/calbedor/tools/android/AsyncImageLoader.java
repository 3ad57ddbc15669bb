/*
 * Supplies AsyncLoader's local and remote steps for images. loadLocal decodes a file already in
 * the cache folder. loadRemote downloads through HttpUtility.download into a .part file, renames
 * it into place and decodes it. AsyncLoader calls loadLocal on the caller's thread and loadRemote
 * on a worker thread, and keeps the result in memory.
 */
package com.calbedor.tools.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calbedor.tools.HttpUtility;

import java.io.File;
import java.security.MessageDigest;

/**
 * Loads images from URLs as BitmapDrawables and keeps each one as a file in a cache folder, named
 * by the MD5 of its URL, so a cached image needs no network.
 */
public class AsyncImageLoader extends AsyncLoader<Drawable> {

	private final String mCacheDir;

	/** cacheDir may be null; images are then fetched each time into a temporary file. */
	public AsyncImageLoader(String cacheDir) {
		mCacheDir = cacheDir;
	}

	@Override
	protected Drawable loadLocal(String url) {
		File file = cacheFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		return decode(file);
	}

	@Override
	protected Drawable loadRemote(String url) {
		File file = cacheFile(url);
		boolean temporary = false;
		if (file == null) {
			try {
				// Without a cache folder the image still passes through a file, which is deleted
				// after decoding.
				file = File.createTempFile("img", null);
				temporary = true;
			} catch (Exception e) {
				return null;
			}
		} else {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
		}
		// Each download is written to a temporary file of its own first, so two loads of one URL
		// don't share it and a half-written file is never taken for a cached one.
		File part;
		try {
			part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		} catch (Exception e) {
			return null;
		}
		// After a failed download or rename, the part file is deleted and nothing is cached.
		if (!HttpUtility.download(url, part.getAbsolutePath()) || !part.renameTo(file)) {
			part.delete();
			return null;
		}
		Drawable drawable = decode(file);
		// A file that does not decode is deleted, so later loadLocal calls do not keep finding it.
		if (temporary || drawable == null) {
			file.delete();
		}
		return drawable;
	}

	/** The cache file of the URL, or null without a cache folder. */
	private File cacheFile(String url) {
		if (mCacheDir == null) {
			return null;
		}
		return new File(mCacheDir, md5(url));
	}

	private static Drawable decode(File file) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			return bitmap == null ? null : new BitmapDrawable(null, bitmap);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte give a 32-character file name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Falls back to the string's hash when MD5 or UTF-8 is unavailable.
			return String.valueOf(s.hashCode());
		}
	}
}

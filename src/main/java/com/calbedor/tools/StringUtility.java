/*
 * Reads a stream into text, buffering all the bytes first so the charset decodes them in one
 * piece.
 */
package com.calbedor.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * String helpers.
 */
public class StringUtility {

	/**
	 * Reads the whole stream into a String with the charset and closes the stream. A null stream
	 * or a read failure gives null.
	 */
	public static String getString(InputStream in, String charset)
			throws UnsupportedEncodingException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		// An unknown charset name is the only failure that surfaces, as
		// UnsupportedEncodingException, and by then the stream is already closed.
		return out.toString(charset);
	}
}

/*
 * Sends blocking HTTP requests through HttpURLConnection, so callers must stay off the main
 * thread. post, get and download all open their connections through open, which applies the shared
 * timeouts and turns off caching, and all of them check the status before reading the body. post
 * and get return the UTF-8 body through readBody, while download streams it to a file. Every
 * failure is reported as null or false, never as an exception.
 */
package com.calbedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Network state and plain HTTP requests over HttpURLConnection.
 */
public class HttpUtility {

	/** Connect and read timeout of every request, in milliseconds. */
	public static final int TIMEOUT = 15000;

	/** True when the device has a connected network. */
	public static boolean isNetwork(Context context) {
		// Any exception, such as a missing permission, counts as no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * POSTs the parameters form-encoded in UTF-8 and returns the response body, or null on any
	 * failure or a status other than 200.
	 */
	public static String post(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					// Pairs are joined with '&' and each name and value is percent-encoded, so
					// name "a b" with value "x&y" becomes "a+b=x%26y".
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					// A null value sends the name with an empty value, as "name=".
					if (p.getValue() != null) {
						form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known up front, so it is sent with a Content-Length instead of
			// being buffered or chunked.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// The status is read only after the body is written and its stream closed.
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GETs the address and returns the response body, or null on any failure or non-200. */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return readBody(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Saves the response of a GET to the file, creating its folder; true on success. A failed
	 * download leaves no file behind.
	 */
	public static boolean download(String url, String filePath) {
		HttpURLConnection conn = null;
		File file = new File(filePath);
		try {
			conn = open(url);
			// Checked before any file is created, so a non-200 answer leaves the destination
			// untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			// Removes a partly written file after a failure during the transfer.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** The body as UTF-8 text when the status is 200, otherwise null. */
	private static String readBody(HttpURLConnection conn) throws IOException {
		// Any status other than 200, even another 2xx code, gives null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The text is decoded only after the whole body is buffered, so multi-byte characters
		// split across reads stay intact.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}

/*
 * Checks for updates off the main thread and does all UI work on the main looper. run fetches and
 * parses the version JSON and posts showDialog through mMainHandler. The dialog's positive button
 * starts a second thread that downloads the apk and posts the install intent back to the main
 * thread. The same context serves all three steps.
 */
package com.calbedor.tools.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.tools.HttpUtility;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

/**
 * Asks the server whether a newer version of the app exists. The request is a GET of
 * hostUrl/page?version=&lt;installed versionCode&gt;, answered with JSON such as
 * {"version":N,"url":"...","info":"..."}. When N is greater than the installed versionCode a
 * dialog offers the update; accepting downloads the apk into downloadPath and opens it for
 * installing. Every failure is silent.
 */
public class CheckUpdateThread extends Thread {

	private final Context mContext;
	private final String mHostUrl;
	private final String mPage;
	private final String mDownloadPath;
	/**
	 * Bound to the main looper, so posts from this thread and from the download thread run where
	 * dialogs and startActivity may be used.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public CheckUpdateThread(Context context, String hostUrl, String page, String downloadPath) {
		mContext = context;
		mHostUrl = hostUrl;
		mPage = page;
		mDownloadPath = downloadPath;
	}

	@Override
	public void run() {
		try {
			int current = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			String body = HttpUtility.get(mHostUrl + "/" + mPage + "?version=" + current);
			// A null body ends the check with no dialog.
			if (body == null) {
				return;
			}
			JSONObject json = new JSONObject(body.trim());
			// Missing fields fall back to 0 and empty, so a reply without version or url is never
			// offered. For example, with installed 12, the reply {"version":12} stops at the test
			// below.
			int version = json.optInt("version", 0);
			final String url = json.optString("url", "");
			final String info = json.optString("info", "");
			if (version <= current || url.length() == 0) {
				return;
			}
			// A relative address is taken as relative to the update page.
			final String apkUrl = new URL(new URL(mHostUrl + "/" + mPage), url).toString();
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(apkUrl, info);
				}
			});
		} catch (Exception e) {
			// silent
		}
	}

	/** Offers the update; runs on the main thread. */
	private void showDialog(final String apkUrl, String info) {
		// The dialog runs later than the check, so the activity may already be finishing by then;
		// a context that is not an Activity skips this test.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		try {
			new AlertDialog.Builder(mContext)
					.setTitle("发现新版本")
					.setMessage(info)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startDownload(apkUrl);
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		} catch (Exception e) {
			// silent
		}
	}

	/** Downloads the apk in a worker thread, then opens it on the main thread. */
	private void startDownload(final String apkUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir = mDownloadPath != null ? mDownloadPath
						: mContext.getCacheDir().getAbsolutePath();
				String name = Uri.parse(apkUrl).getLastPathSegment();
				// A url with no last segment, or one not ending in .apk, gets the package name
				// plus .apk as its file name.
				if (name == null || !name.endsWith(".apk")) {
					name = mContext.getPackageName() + ".apk";
				}
				final File apk = new File(dir, name);
				// A failed download ends quietly and tells the user nothing.
				if (!HttpUtility.download(apkUrl, apk.getAbsolutePath())) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							// Needed when the context is not an Activity, because starting an
							// activity from any other context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} catch (Exception e) {
							// silent
						}
					}
				});
			}
		}).start();
	}
}

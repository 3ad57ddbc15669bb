// Stand-in for the UnionPay plug-in's screen base class com.unionpay.mpay.views.w, written for
// this app's build so that the given plug-in screen an.java compiles; the vendor SDK is not
// served by any registry. Members and their meaning are worked out from an.java alone.
package com.unionpay.mpay.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A plug-in screen: a title bar {@link #r} above a content panel {@link #t}. Subclasses fill
 * the title bar in {@link #d()} and the content in {@link #e()}, both run by {@link #d(int)}, and
 * take the server's replies in {@link #a(JSONObject)}.
 */
public abstract class w extends RelativeLayout {

	/** Number of this screen. */
	int n;
	/** False while a request is on its way. */
	boolean q = true;
	/** Screen asked for last by {@link #g(int)}, -1 for none. */
	int p = -1;
	Context l;
	/** Title bar. */
	RelativeLayout r;
	/** Content panel. */
	RelativeLayout t;
	Session i;
	Progress j;
	Sender m;
	Images k;

	w(Context context) {
		super(context);
		l = context;
		r = new RelativeLayout(context);
		t = new RelativeLayout(context);
		i = new Session();
		j = new Progress(context);
		m = new Sender();
		k = new Images();
	}

	/**
	 * Lays out the screen and runs {@link #d()} and {@link #e()}. With titleBar 1 the content
	 * goes below the title bar; with any other value there is no title bar.
	 */
	void d(int titleBar) {
		removeAllViews();
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (titleBar == 1) {
			r.setId(r.hashCode());
			addView(r, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			contentParams.addRule(BELOW, r.getId());
			d();
		}
		addView(t, contentParams);
		e();
	}

	/** Fills the title bar {@link #r}. */
	protected abstract void d();

	/** Fills the content panel {@link #t}. */
	protected abstract void e();

	/** Takes the server's reply to a request sent through {@link #m}. */
	public abstract void a(JSONObject reply);

	/** Reports the error code and takes input again. */
	void c(int code) {
		c(String.valueOf(code));
	}

	/** Reports the error message and takes input again. */
	void c(String message) {
		j.c();
		q = true;
		Toast.makeText(l, message, Toast.LENGTH_SHORT).show();
	}

	/** Asks to move on to screen number screen; here it is only kept in {@link #p}. */
	void g(int screen) {
		p = screen;
		q = true;
	}

	/** The payment data of the screen. */
	public static class Session {
		/** Hints of the input rows, one row each. */
		public String[] O = { "" };
		/** Text of the optional extra widget, null for none. */
		public String P;
		/** Last reply read by uputils.a.b. */
		public JSONObject reply;
	}

	/** Wait message shown while a request is on its way. */
	public static class Progress {
		private final Context mContext;
		private ProgressDialog mDialog;

		Progress(Context context) {
			mContext = context;
		}

		/** Shows the message (the context must be an Activity). */
		public void a(String message) {
			c();
			mDialog = ProgressDialog.show(mContext, null, message, true);
		}

		/** Hides the message. */
		public void c() {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	/**
	 * Request sender. The stand-in has no server: the request is kept in {@link #last} and no
	 * reply comes.
	 */
	public static class Sender {
		public String last;

		public void h(String request) {
			last = request;
		}
	}

	/** Plug-in images by number. The stand-in has none. */
	public static class Images {
		public Drawable a(int id) {
			return null;
		}
	}
}

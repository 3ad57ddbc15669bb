// Stand-in for the UnionPay plug-in widget com.unionpay.mpay.upwidget.d, written for this app's
// build so that the given plug-in screen an.java compiles; the vendor SDK is not served by any
// registry.
package com.unionpay.mpay.upwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Optional extra line of a plug-in screen: a text with an icon on its left, clickable.
 */
public class d extends TextView {

	private final String mText;

	private d(Context context, String text, Drawable icon) {
		super(context);
		mText = text;
		setText(text);
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	/** The widget for text, or null when there is no text. */
	public static d a(Context context, String text, Drawable icon) {
		if (text == null || text.length() == 0) {
			return null;
		}
		return new d(context, text, icon);
	}

	/** The widget's text. */
	public String a() {
		return mText;
	}

	/** Sets what a click does. */
	public void a(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}

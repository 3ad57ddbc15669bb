// Stand-in for the UnionPay plug-in class com.unionpay.mpay.views.ap, written for this app's build
// so that the given plug-in screen an.java compiles; the vendor SDK is not served by any
// registry.
package com.unionpay.mpay.views;

import android.view.View;

/**
 * Click listener of the extra widget of {@link an}: hands the widget's text to the screen's
 * a(String).
 */
final class ap implements View.OnClickListener {
	private final an mScreen;
	private final String mText;

	ap(an screen, String text) {
		mScreen = screen;
		mText = text;
	}

	@Override
	public void onClick(View v) {
		mScreen.a(mText);
	}
}

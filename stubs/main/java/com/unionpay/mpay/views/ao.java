// Stand-in for the UnionPay plug-in class com.unionpay.mpay.views.ao, written for this app's build
// so that the given plug-in screen an.java compiles; the vendor SDK is not served by any
// registry.
package com.unionpay.mpay.views;

import android.view.View;

/**
 * Click listener of the submit button of {@link an}: submits the screen.
 */
final class ao implements View.OnClickListener {
	private final an mScreen;

	ao(an screen) {
		mScreen = screen;
	}

	@Override
	public void onClick(View v) {
		an.submit(mScreen);
	}
}

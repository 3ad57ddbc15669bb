// Stand-in for the UnionPay plug-in title view com.unionpay.mpay.widgets.h, written for this
// app's build so that the given plug-in screen an.java compiles; the vendor SDK is not served by
// any registry.
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Screen title: the text centred.
 */
public class h extends TextView {

	public h(Context context, String title) {
		super(context);
		setText(title);
		setTextSize(20.0F);
		setGravity(Gravity.CENTER);
	}
}

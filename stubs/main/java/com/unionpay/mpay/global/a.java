// Stand-in for the UnionPay plug-in sizes com.unionpay.mpay.global.a, written for this app's
// build so that the given plug-in screen an.java compiles; the vendor SDK is not served by any
// registry. The values are plain pixel sizes chosen for the stand-in.
package com.unionpay.mpay.global;

/**
 * Sizes in pixels used by the plug-in screens.
 */
public class a {

	/** Margin around a widget. */
	public static int d = 10;
	/** Height of a button. */
	public static int m = 60;
	/** Space above a button. */
	public static int f = 20;
}

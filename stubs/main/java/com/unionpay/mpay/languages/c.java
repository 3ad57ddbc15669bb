// Stand-in for the UnionPay plug-in's text table com.unionpay.mpay.languages.c, written for this
// app's build so that the given plug-in screen an.java compiles; the vendor SDK is not served by
// any registry. The plug-in's own texts are not reproduced: every entry is empty.
package com.unionpay.mpay.languages;

/**
 * Texts of the plug-in screens.
 */
public class c {

	/** The texts in use. */
	public static c aC = new c();

	/** Title of the input screen. */
	public String k = "";
	/** Text of the submit button. */
	public String l = "";
	/** Wait message while the input is sent. */
	public String M = "";
}

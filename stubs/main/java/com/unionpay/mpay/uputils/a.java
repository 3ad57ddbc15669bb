// Stand-in for the UnionPay plug-in reply reader com.unionpay.mpay.uputils.a, written for this
// app's build so that the given plug-in screen an.java compiles; the vendor SDK is not served by
// any registry.
package com.unionpay.mpay.uputils;

import com.unionpay.mpay.views.w;

import org.json.JSONObject;

/**
 * Reads server replies into the screen's data.
 */
public class a {

	/**
	 * Keeps reply in session.
	 *
	 * @return 0 when there is a reply, -1 when reply is null
	 */
	public static int b(w.Session session, JSONObject reply) {
		if (reply == null) {
			return -1;
		}
		session.reply = reply;
		return 0;
	}
}

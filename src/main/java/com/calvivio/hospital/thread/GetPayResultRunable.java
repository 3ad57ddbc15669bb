/*
 * Passes the handler to BaseRunnable and keeps the context; its run method sends no message.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;

public class GetPayResultRunable extends BaseRunnable {

	Context mContext;

	public GetPayResultRunable(Context ct, String classid, int offset,
			int limit, Handler mHandler) {
		super(mHandler);
		mContext = ct;
	}

	@Override
	public void run() {


	}
}

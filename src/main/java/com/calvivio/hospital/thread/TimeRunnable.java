/*
 * Fetches a time string of the given type on a worker thread and reports it as code 0, or as code
 * 1 when it is null or empty.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

public class TimeRunnable extends BaseRunnable {
	int type=0;
	Context mContext;
	public TimeRunnable(Context ct,int type, Handler mHandler) {
		super(mHandler);
		this.type=type;
		this.mContext=ct;
	}

	@Override
	public void run() {
		
	    String con = HttpHelper.getime(type);
			if (con!=null&&!con.equals("")) {

				 sendMessage(0, con);
		
		 } else {
			 sendMessage(1, null);

		}
	}

	
}

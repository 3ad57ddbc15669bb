/*
 * Posts a booking commit on a worker thread with the nine values given to the constructor, and
 * reports the server reply to the handler passed in.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.Map;

/**
 * 挂号提交runnable
 */
public class SubRunable extends BaseRunnable{
	//挂号提交参数
	String mb;
	String id;
	String rn;
	String ksdm;
	String ysbm;
	String rq;
	String bc;
	String mid;
	String mc;
	public SubRunable(Handler mHandler,String mb,String id,String rn,String ksdm,
			String ysbm,String rq,String bc,String mid,String mc) {
		super(mHandler);
		this.mb=mb;
		this.id=id;
		this.rn=rn;
		this.ksdm=ksdm;
		this.ysbm=ysbm;
		this.rq=rq;
		this.bc=bc;
		this.mid=mid;
		this.mc=mc;
	}

	@Override
	public void run() {
		
		Map<String, String> map = HttpHelper.postBookCommit(mb, id,
				rn, ksdm,ysbm,rq, bc,mid,mc);
		// A null or empty reply map counts as failure and goes out as code 1 with no payload; any
		// non-empty map goes out as code 0.
		if (map != null && map.size() > 0) {
			sendMessage(0, map);
		} else {
		 sendMessage(1, null);
		}
	
		
	}
	
	

}

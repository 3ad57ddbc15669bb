package com.calvivio.hospital.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ClearCacheService extends IntentService {
	static String name="ClearCacheService";
	/**
	 * The system creates services through this public no-argument constructor. The static name
	 * becomes the worker thread's name.
	 */
	public ClearCacheService() {
		super(name);
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);	
		}
	};
	@Override
	protected void onHandleIntent(Intent intent) {
		intent.getIntExtra("cmd", 0);
	}
	
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}

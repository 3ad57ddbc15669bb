/*
 * Starts ConsultService with its CMD_RECEIVE command when a broadcast arrives whose action equals
 * TIMER_MESSAGE; any other action is ignored.
 */
package com.calvivio.hospital.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到定时广播时启动 ConsultService
 */
public class TimerReceiver extends BroadcastReceiver{
	public static final String TIMER_MESSAGE = "com.calvivio.hospital.TimerReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(TIMER_MESSAGE)) {
			Intent service = new Intent(context, ConsultService.class);
			service.putExtra("cmd", ConsultService.CMD_RECEIVE);
			context.startService(service);

		}
	}

	
}

/*
 * An IntentService, named by its static name field, whose handler reads only the integer cmd
 * extra, default 0.
 */
package com.calvivio.hospital.service;

import android.app.IntentService;
import android.content.Intent;

public class ClearCacheService extends IntentService {
	static String name="ClearCacheService";
	public ClearCacheService() {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		intent.getIntExtra("cmd", 0);
	}
}

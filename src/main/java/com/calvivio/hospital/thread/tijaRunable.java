/*
 * Cancels a booking by its guid and sends what 0 with the result map when the map is non-empty;
 * otherwise it sends what 1 with null.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.Map;

public class tijaRunable extends BaseRunnable {

	String guid;

	public tijaRunable(Handler mHandler, String guids) {
		super(mHandler);
		guid = guids;
	}

	@Override
	public void run() {
		Map<String, String> map = HttpHelper.postBookCancel(guid);
		// A null map and an empty map are both reported the same way.
		if (map != null && map.size() > 0) {
			sendMessage(0, map);
		} else {
			sendMessage(1, null);
		}
	}

}

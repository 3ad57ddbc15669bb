/*
 * A list fragment that adds only a factory attaching the given bundle as its arguments.
 */
package com.calvivio.hospital.fragment;

import android.os.Bundle;

public class HealthInfoListFragment extends BaseListFragment {
	public static HealthInfoListFragment newInstance(Bundle bundle) {
		HealthInfoListFragment f = new HealthInfoListFragment();
		f.setArguments(bundle);
		
		return f;
	}
}

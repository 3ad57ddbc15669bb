/*
 * Shows the companion_list layout under the shared top bar, with the heading taken from the
 * intent's "title" extra.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;

public class ShowDetail extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInStance) {
		super.onCreate(savedInStance);
		this.setContentView(R.layout.companion_list);
		this.initCommonCtrl(true);
		
		String title = this.getIntent().getStringExtra("title");
		this.mTop_main_text.setText(title);
	}
}

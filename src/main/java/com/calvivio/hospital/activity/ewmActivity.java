/*
 * Shows the scan screen, removing the title bar before super.onCreate because requestWindowFeature
 * must come before content is set.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;
import android.view.Window;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;

public class ewmActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInInstance){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInInstance);
		setContentView(R.layout.ewm);
		initCommonCtrl(true);
		this.mTop_main_text.setText("扫一扫");
	}
}

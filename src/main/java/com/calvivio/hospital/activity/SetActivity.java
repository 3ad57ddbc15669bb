/*
 * Settings screen whose one shared click listener dispatches by view id: it clears the two record
 * tables, opens the feedback screen, opens the about and code screens, and toggles an appointment
 * reminder flag. The flag lives in the private preferences file "kg" under key "type", where 1
 * means on and 0 means off. Each tap flips the flag and updates the switch image.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.RecordDataBase;
import com.umeng.fb.UMFeedbackService;

public class SetActivity extends BaseActivity{

	/**
	 * One listener instance serves all five views, and onClick tells them apart by view id.
	 */
	ll_OnClick 	click;
	TextView 	txtqc,txtfk,txtgy,txtewm;
	ImageView 	imgkg;
	RecordDataBase db;
	/**
	 * Holds the last value read from preferences on a switch tap; the initial 1 is replaced on the
	 * first tap.
	 */
	int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set);
		this.initCommonCtrl(true);
		this.mTop_main_text.setText("设置");
		
		this.click = new ll_OnClick();
		this.db = RecordDataBase.getInstance(this);
		
		this.txtqc = (TextView)this.findViewById(R.id.txtqc);
		this.txtqc.setOnClickListener(this.click);
		
		this.txtfk = (TextView)this.findViewById(R.id.txtfk);
		this.txtfk.setOnClickListener(this.click);
		
		this.txtgy = (TextView)this.findViewById(R.id.txtgy);
		this.txtgy.setOnClickListener(click);
		
		this.imgkg = (ImageView)this.findViewById(R.id.imgkg);
		this.imgkg.setOnClickListener(click);
		
		this.txtewm = (TextView)this.findViewById(R.id.txtewm);
		this.txtewm.setOnClickListener(click);
	}
	
	class ll_OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int resid = v.getId();
			switch (resid) {
			case R.id.txtqc:
				// Both tables are emptied in turn through the shared database instance, then one
				// toast confirms.
				SetActivity.this.db.delete(RecordDataBase.DiabetesmellitusTableName, null, null);
				SetActivity.this.db.delete(RecordDataBase.HypertensionTableName, null, null);
				SetActivity.this.showToast("数据已清除！");
				break;
			case R.id.txtfk:
				UMFeedbackService.openUmengFeedbackSDK(SetActivity.this);
				break;
			case R.id.txtgy:
				// 关于我们
				Intent intentAbout = new Intent(SetActivity.this, AboutActivity.class);
				SetActivity.this.startActivity(intentAbout);
				break;
			case R.id.txtewm:
				Intent intentRelated = new Intent(SetActivity.this, ewmActivity.class);
				SetActivity.this.startActivity(intentRelated);
				break;
			case R.id.imgkg:
				SharedPreferences preferences = SetActivity.this.getSharedPreferences("kg",MODE_PRIVATE); 	 
				// A missing key yields -1, which falls into the else branch, so the first tap on a
				// fresh install stores 0 and shows the closed image.
				SetActivity.this.type = preferences.getInt("type", -1); 
				SharedPreferences.Editor editor = preferences.edit();
				// Only a stored 0 turns the reminder on; for example, a stored 0 becomes 1 and the
				// open image is shown.
				if(SetActivity.this.type == 0){
					SetActivity.this.imgkg.setImageResource(R.drawable.open);
					editor.putInt("type", 1);
					editor.commit();
					
					SetActivity.this.showToast("已打开预约提醒！");
				}else{
					SetActivity.this.imgkg.setImageResource(R.drawable.close);
					editor.putInt("type", 0);
					editor.commit();
					
					SetActivity.this.showToast("已关闭预约提醒！");
				}
				break;
			}
		}
	}
}

/*
 * Login screen where the user enters phone number, password and verification code. Requesting a
 * code runs VerificationRunnable on a thread and reports through vHandler. Logging in runs
 * loginRunnable and reports through mHandler, which on success records the login in shared
 * preferences and opens the screen chosen by the intent extra "type". The se flag, set in yzm and
 * cleared by vHandler, stops a second code request from starting while one is pending. Other
 * buttons open registration, password reset and the data-recovery screen.
 */
package com.calvivio.hospital.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.ChangePersoninfoActivity;
import com.calvivio.hospital.PersonAddActivity;
import com.calvivio.hospital.PersonlistActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.RetrievePasswordActivity;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.PatientRunable;
import com.calvivio.hospital.thread.VerificationRunnable;
import com.calvivio.hospital.thread.loginRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class login extends BaseActivity {
	/**
	 * One listener shared by all five clickable views and dispatched by view id.
	 */
	ll_OnClick click;
	EditText edtxt_zh;
	EditText edtxt_mm;
	EditText edtxt_yzm;
	ImageView imgdl;
	ImageView imgzc;
	TextView txt_hqyzm;
	TextView txtzhmm;
	TextView txtbgsb;
	loginRunnable loginrunnable;
	VerificationRunnable verificationvunnable;
	PatientRunable patie;
	
	int type=1	;
		
	
	String num="";
	/**
	 * Filled from a successful login reply, stored in preferences and passed to
	 * HealthManageActivity.
	 */
	String cardid;
	PersonDataBase db=null;
	
	/**
	 * 0 when no verification request is pending, 1 after yzm starts one; vHandler sets it back to
	 * 0 on any reply.
	 */
	int se=0;
	/**
	 * Recreated for each request and for each error popup; both handlers dismiss whichever one is
	 * showing.
	 */
	protected ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initCommonCtrl(true);
		click = new ll_OnClick();
		edtxt_zh = (EditText) this.findViewById(R.id.edtxt_zh);
		edtxt_mm = (EditText) this.findViewById(R.id.edtxt_mm);
		edtxt_yzm = (EditText) this.findViewById(R.id.edtxt_yzm);
		imgdl = (ImageView) this.findViewById(R.id.imgdl);
		imgdl.setOnClickListener(click);
		imgzc = (ImageView) this.findViewById(R.id.imgzc);
		imgzc.setOnClickListener(click);
		txt_hqyzm = (TextView) this.findViewById(R.id.txt_hqyzm);
		txt_hqyzm.setOnClickListener(click);
		txtzhmm = (TextView) this.findViewById(R.id.txtzhmm);
		txtzhmm.setOnClickListener(click);
		txtbgsb = (TextView) this.findViewById(R.id.txtbgsb);
		txtbgsb.setOnClickListener(click);
		
		db=PersonDataBase.getInstance(this);
		mTop_main_text.setText("登录");
		
	}
	class ll_OnClick implements View.OnClickListener {

		public void onClick(View v) {
			int resid = v.getId();
			String zh = edtxt_zh.getText().toString();
			String mm = edtxt_mm.getText().toString();
			// The person table is queried on every click; only the reset-password branch reads the
			// cursor.
			Cursor c= db.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
			switch (resid) {
			
			case R.id.txt_hqyzm:{//获取验证码
				// A code request needs both phone and password; if either is empty, a toast is
				// shown and nothing is sent.
				if (zh == null || zh.equals("") || mm == null||mm.equals("")) {
					showToast("请填写手机号以及密码！");
				} else {
					progressDialog = new ProgressDialog(login.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					progressDialog.setContentView(R.layout.loadingbar_p);
					
					// yzm is called with an empty cid and an empty name.
					yzm("","");
					
					
				}
		   }
		break;
		
			case R.id.imgzc: {//注册页面
				Intent in = new Intent(login.this, PersonAddActivity.class);
				in.putExtra("type", 0);
				startActivity(in);

			}break;
		     
		   case R.id.imgdl:{//登录
			// Phone and password are checked first for their own message, then all three fields
			// including the code.
			if (zh == null || zh.equals("") || mm == null||mm.equals("")) {
				showToast("请填写手机号以及密码！");
			} else {
				String yzm = edtxt_yzm.getText().toString();
				if (zh == null || zh.equals("") || mm == null||mm.equals("")|| yzm == null || yzm.equals("")) {
					showToast("以上信息均为必填，请填写完整信息！");
				} else {
					progressDialog = new ProgressDialog(login.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					progressDialog.setContentView(R.layout.loadingbar_p);
					
					if(loginrunnable != null){
						loginrunnable.stop();
					}
					
					loginrunnable = new loginRunnable(mHandler, login.this, zh, mm, yzm, "", "","");
					new Thread(loginrunnable).start();
				}
				
			  }
		    }break;
		   

		   
			case R.id.txtzhmm:{//重置密码
				// Reset is offered only when at least one person record is saved locally.
				if (c!=null&&c.moveToFirst()) {
					Intent intent = new Intent(login.this, RetrievePasswordActivity.class);
					startActivity(intent);
				}
				else{
					showToast("没有可以重置的信息！");
				}

			}break;
			case R.id.txtbgsb:{//换机找回APP页面
				// Shows a warning that recovery overwrites current data; only the confirm button
				// opens ChangePersoninfoActivity.
				new AlertDialog.Builder(login.this.mContext)
					.setTitle("提示")
					.setMessage("使用“找回信息”功能，将覆盖您的当前数据。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent in = new Intent(login.this,ChangePersoninfoActivity.class);
							startActivity(in);

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).create().show();			
				}
			default:
		     break;
		   }

		}

	}

	/**
	 * 判断两个时间的差值（分钟）
	 */
	public static String getTwoHour(String st1, String st2) {
		// Takes "HH:mm" strings and returns st1 minus st2 in minutes as a double string, or "0"
		// when st1's hour is earlier or the result is not positive. For example, "11:00" and
		// "10:30" give 660 - 630 = "30.0"; "09:50" and "10:00" give "0" from the hour check;
		// "10:00" and "10:30" give "0" because -30 is not positive. Input without a colon and two
		// numeric parts makes the parsing throw.
		String[] kk1 = st1.split(":");
		String[] kk2 = st2.split(":");
		String st="";
		if (Integer.parseInt(kk1[0]) < Integer.parseInt(kk2[0])) {  //第一个时间的小时早于第二个时间，直接返回0
			 st="0";        
		  } else {
				double m1 = Double.parseDouble(kk1[0]) * 60 + Double.parseDouble(kk1[1]);
				double m2 = Double.parseDouble(kk2[0]) * 60 + Double.parseDouble(kk2[1]);
				st=(m1-m2>0)?(m1 - m2)+"":"0";
		  }
		return st;	
	}
	/**
	 * Uses the device's default time zone.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String dateString = formatter.format(currentTime);
		// Characters 11-12 and 14-15 of "yyyy-MM-dd HH:mm:ss" are the hour and the minute, so this
		// returns the current date and time as "yyyy-MM-dd HH:mm", e.g. "2024-03-01 09:05".
		String hour= dateString.substring(11, 13);
		String min= dateString.substring(14, 16);
		String dates=dateString.substring(0, 11)+hour+":"+min;
		return dates;
	}
	
	
	
	/**获取验证码的句柄*/
	public Handler vHandler = new Handler() {
		// For msg.what 0, msg.obj is a map whose "codr" value is compared as text: "-1.0" means
		// too frequent, "0" means sent, "-1" means a mismatch with the local registration, "-3"
		// means an invalid phone number, "-7" means not registered, and any other code shows
		// nothing. For what -1 the message text is shown in a popup; any other what value reports
		// that sending failed.
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared before branching, so any reply, including a failure, allows a new code
			// request.
			se=0;
			super.handleMessage(msg);

			if (msg.what == 0) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map.get("codr") != null&& map.get("codr").toString().equals("-1.0")) {
					showToast("验证信息过于频繁，请稍后再试！");
				}
				else if (map.get("codr") != null&& map.get("codr").toString().equals("0")) {
					showToast("验证信息已发出，请在一分钟内填写完成信息！");
				}
				else if (map.get("codr") != null&& map.get("codr").toString().equals("-1")) {
					showToast("您的注册信息与您本机注册信息不符！");
				}
				else if (map.get("codr") != null&& map.get("codr").toString().equals("-3")) {
					showToast("请填写真实手机号码！");
				}
				else if (map.get("codr") != null&& map.get("codr").toString().equals("-7")) {
					showToast("您填写的信息尚未注册，请进行注册！");
				}
			} else if (msg.what == -1) {

				// The error popup is the popupwindow layout used as the content of a cancelable
				// ProgressDialog showing msg.obj's text; tapping loadingbar_w closes it.
				View view = LayoutInflater.from(login.this).inflate(
						R.layout.popupwindow, null);
				View loadingBar = view.findViewById(R.id.loadingbar_w);
				TextView et = (TextView) view.findViewById(R.id.textView1);
				et.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(login.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(view);
				loadingBar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (progressDialog.isShowing()) { // 如果ProgressDialog显示的话，关闭之
							progressDialog.dismiss();
						}
					}
				});

			} else {
				showToast("验证信息发送失败！");
			}
		}
	};
	
	
	public void yzm(String cid,String name){
		String zh = edtxt_zh.getText().toString();
		String mm = edtxt_mm.getText().toString();
		
		Cursor c= db.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
		
		
		// Starts a request only when none is pending; otherwise the user is told to wait.
		if(se==0){
			se=1;
			if(verificationvunnable != null){
				verificationvunnable.stop();
			}
			verificationvunnable = new VerificationRunnable(vHandler, login.this,
					zh, mm, zh, "0", 1,cid,name);
			new Thread(verificationvunnable).start();
		}else{
			showToast("验证码获取中，请稍后...");
		}
	}

	/**登录结果的句柄*/
	public Handler mHandler = new Handler() {
		// For msg.what 0, msg.obj is a list of card maps; what -1 shows the message in a popup;
		// what 1 reports a wrong password or code; any other value only closes the dialog.
		public void handleMessage(Message msg) {
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
			if (msg.what ==0 ){
				// The preferences file "dl" keeps the login time as yyyy-MM-dd HH:mm together with
				// cardid.
				SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);  // 存入ID
		        SharedPreferences.Editor editor = settings.edit();   
		        // The login reply's cards, the main card first: its number is the account's card id.
		        cardid = ((List<Map<String, Object>>) msg.obj).get(0).get("cardid").toString();
		        editor.putString("time", getStringDate());
		        editor.putString("cardid", cardid);
		        editor.commit();   	
				// Routes on the extra "type": "1" opens diagnosis, "2" health management with
				// cardid, "3" the consultation board, "4" the person list and "10" payment. Any
				// other value opens nothing, but login still finishes.
				String type=getIntent().getStringExtra("type");
				if(type.equals("1")){
					Intent intent = new Intent(login.this, DiagnosisAndTreatActivity.class);
					startActivity(intent);
				}else if(type.equals("2")){
					Intent intent = new Intent(login.this, HealthManageActivity.class);
					intent.putExtra("cardid", cardid);
					
					startActivity(intent);
				}else if(type.equals("3")){
					Intent intent = new Intent(login.this, consultmain.class);
					startActivity(intent);
				}else if(type.equals("4")){
					Intent intent = new Intent(login.this, PersonlistActivity.class);
					startActivity(intent);
				}else if(type.equals("10")){
					Intent intent=new Intent(login.this, PayActivity.class);
					startActivity(intent);
				}
				// Finishing removes the login screen, so pressing back from the opened screen does
				// not return here.
				login.this.finish();
				
			} else if (msg.what == -1 ) {

				View view = LayoutInflater.from(login.this).inflate(
						R.layout.popupwindow, null);
				View loadingBar = view.findViewById(R.id.loadingbar_w);
				TextView et = (TextView) view.findViewById(R.id.textView1);
				et.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(login.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(view);
				loadingBar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (progressDialog.isShowing()) { // 如果ProgressDialog显示的话，关闭之
							progressDialog.dismiss();
						}
					}
				});

			} else if (msg.what == 1){
				showToast("请填写正确的密码以及验证码！");
			}
		}
	};
}

/*
 * Edits a patient record that is already stored locally and sends the change to a server along
 * with a verification code. loadData reads the row whose _id came in the intent's "id" extra,
 * fills the fields and wires every click handler. The confirm image and the code-request text each
 * look the record up again by the ID-card text, then start a runnable on a new thread.
 * ChangeInfoRunnable reports back to mHandler, which writes the edited fields to the local row on
 * success. VerificationRunnable reports to vHandler. The two flows share progressDialog, sex, type
 * and se.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.ChangeInfoRunnable;
import com.calvivio.hospital.thread.VerificationRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 
 * <p>
 * 功能:修改就诊人信息
 * </p>
 * 
 */

public class PersonUpdateActivity extends BaseActivity {
	TextView textView0, textViewC;
	EditText ediname, ediid, ediphone, editage, editcid,
			edityzm;
	ImageView boy, girl, txtok;
	LinearLayout l_jzkid, l_cfmm, l_mm, l_yzm;
	/**
	 * Holds "0" while the boy image is selected and "1" while the girl image is selected; it is
	 * sent to ChangeInfoRunnable and saved to the local row on success.
	 */
	String sex = "0";
	TextView txt_hqyzm;
	/**
	 * Kept so that a new confirm tap can stop the previous runnable before starting another.
	 */
	ChangeInfoRunnable changeInfoRunnable;
	VerificationRunnable verificationvunnable;
	/**
	 * One dialog is shared by both click paths and both handlers; each new request or popup
	 * replaces it.
	 */
	protected ProgressDialog progressDialog;
	PersonDataBase db = null;
	TextView textseeadoctorid;
	/**
	 * Starts at 0, becomes 2 when a record id was passed in, and is raised to 3 by yzm; it is
	 * passed as text to VerificationRunnable.
	 */
	int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateperson);
		initCommonCtrl(true);
		mTop_main_text.setText("修改个人信息");
		db = PersonDataBase.getInstance(this);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db!=null) {
			db.close();
		}
	}
	
	protected void loadData() {

		// An id of 0 means no record is loaded, so the fields start empty and type stays 0.
		int ids = getIntent().getIntExtra("id", 0);
		boy = (ImageView) findViewById(R.id.imgboy);
		girl = (ImageView) findViewById(R.id.imggirl);
		ediname = (EditText) findViewById(R.id.editname);
		ediphone = (EditText) findViewById(R.id.editphone);
		ediid = (EditText) findViewById(R.id.editcard);
		editcid = (EditText) findViewById(R.id.editcid);
		l_jzkid = (LinearLayout) findViewById(R.id.l_jzkid);
		l_cfmm = (LinearLayout) findViewById(R.id.l_cfmm);
		l_mm = (LinearLayout) findViewById(R.id.l_mm);
		l_yzm = (LinearLayout) findViewById(R.id.l_yzm);
		editage = (EditText) findViewById(R.id.editage);
		textViewC = (TextView) findViewById(R.id.textViewC);
		textView0 = (TextView) findViewById(R.id.textView0);
		txt_hqyzm = (TextView) findViewById(R.id.txt_hqyzm);
		edityzm = (EditText) findViewById(R.id.edtxt_yzm);
		txtok = (ImageView) findViewById(R.id.imgok);
		// This looks up the same view as editcid, so the stored seeadoctorid appears in that
		// field.
		textseeadoctorid = (TextView) findViewById(R.id.editcid);
		if (ids != 0) {
			type=2;
			mTop_main_text.setText("修改");
			// Only the first row of the _id match is read.
			Cursor groupCursor = db.query(PersonDataBase.PersonTableName,
					null, "_id=?", new String[] { String.valueOf(ids) }, "");
			if (groupCursor != null && groupCursor.moveToFirst()) {
				type=2;
				String card = groupCursor.getString(groupCursor
						.getColumnIndex("ID"));
				String name = groupCursor.getString(groupCursor
						.getColumnIndex("realname"));
				String mobilephonenum = groupCursor.getString(groupCursor
						.getColumnIndex("mobilephonenum"));
				// The stored sex picks the images shown and is sent unless the user taps an image.
				sex = groupCursor.getString(groupCursor
						.getColumnIndex("sex"));
				String age = groupCursor.getString(groupCursor.getColumnIndex("age"));
				String seeadoctorid =groupCursor.getString(groupCursor.getColumnIndex("seeadoctorid"));
				textseeadoctorid.setText(seeadoctorid);
				editage.setText(age);
				ediname.setText(name);
				ediphone.setText(mobilephonenum);
				ediid.setText(card);
				// Any stored value other than "0" shows the girl image as selected.
				if (sex.equals("0")) {
					boy.setImageResource(R.drawable.boy2);
					girl.setImageResource(R.drawable.girl1);
				} else {
					boy.setImageResource(R.drawable.boy1);
					girl.setImageResource(R.drawable.girl2);
				}
				txtok.setImageResource(R.drawable.addup_selecor);
			}
			db.close();
		}
		boy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "0";
				boy.setImageResource(R.drawable.boy2);
				girl.setImageResource(R.drawable.girl1);
			}
		});
		girl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "1";
				boy.setImageResource(R.drawable.boy1);
				girl.setImageResource(R.drawable.girl2);
			}
		});

		txtok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String card = ediid.getText().toString();
				String phone = ediphone.getText().toString();
				String age=editage.getText().toString();
				String code = edityzm.getText().toString();
				// The ID-card text must match a stored row, because name and seeadoctorid are not
				// editable here and come from that row; when several rows match, the highest istop
				// wins. When no row matches, no request is sent and a toast asks for a correct ID
				// number.
				Cursor c=db.query(PersonDataBase.PersonTableName, null,
						"ID = ?",new String[] { card }, "istop desc");
				if (c!=null&&c.moveToPosition(0)) {
					String name=String.valueOf(c.getString(c.getColumnIndex("realname")));
					String cid=String.valueOf(c.getString(c.getColumnIndex("seeadoctorid")));
					progressDialog = new ProgressDialog(PersonUpdateActivity.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					progressDialog
					.setContentView(R.layout.loadingbar_p);
					// Stopping the old runnable keeps one change request active at a time.
					if (changeInfoRunnable != null) {
						changeInfoRunnable.stop();
					}
					changeInfoRunnable = new ChangeInfoRunnable(
							mHandler, PersonUpdateActivity.this, phone, sex, card, age,
							cid, code,name);
					// The request runs off the UI thread and posts its result to mHandler.
					new Thread(changeInfoRunnable).start();
				}else {
					showToast("请填写正确的身份证号！");
				}
			}
		});

		txt_hqyzm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String card = ediid.getText().toString();
				// This uses the same lookup as the confirm tap; when no row matches, nothing is
				// sent and no message appears.
				Cursor c=db.query(PersonDataBase.PersonTableName, null,
						"ID = ?",new String[] { card }, "istop desc");
				if (c!=null&&c.moveToPosition(0)) {
					String name=String.valueOf(c.getString(c.getColumnIndex("realname")));
					String cid=String.valueOf(c.getString(c.getColumnIndex("seeadoctorid")));
					yzm(cid,name);
				}
				
			}
		});
	}

	/**
	 * Returns the current time as "HH:mm", cut from "yyyy-MM-dd HH:mm:ss" at positions 11–13 and
	 * 14–16; for example, 14:05:33 gives "14:05".
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		String min = dateString.substring(14, 16);
		return hour + ":" + min;
	}

	/**
	 * Returns the minutes from st2 to st1 on "HH:mm" strings. It returns "0" when st1's hour is
	 * smaller, or when the gap is not positive. For example, "10:30" and "09:45" give 630 − 585 =
	 * "45.0".
	 */
	public static String getTwoHour(String st1, String st2) {
		String[] kk = null;
		String[] jj = null;
		kk = st1.split(":");
		jj = st2.split(":");
		String result;
		if (Integer.parseInt(kk[0]) < Integer.parseInt(jj[0])){
			result = "0";
			return result;
		}
		else {
			double y = Double.parseDouble(kk[0]) * 60 + Double.parseDouble(kk[1]);
			double u = Double.parseDouble(jj[0]) * 60 + Double.parseDouble(jj[1]);
			if (y - u > 0)
				result = y - u + "";
			else
				result = "0";
			return result;
		}

	}
	/**
	 * Receives the outcome of ChangeInfoRunnable: what 0 carries a map with a "msg" state, what -1
	 * carries text for a popup, and anything else shows a generic error.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) { 
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
			if (msg.what == 0) {
				String card = ediid.getText().toString();
				String phone = ediphone.getText().toString();
				String age=editage.getText().toString();
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) msg.obj;

				String state = map.get("msg").toString();
				// State "1" updates the local row by ID card with phone, sex, age and the current
				// time in milliseconds as createtime, then closes the screen. "-1" and "-2" show
				// toasts, and any other state shows nothing.
				if (state.equals("1")) {
					Cursor c=db.query(PersonDataBase.PersonTableName, null,
							"ID = ?",new String[] { card }, "istop desc");
					if (c!=null&&!c.moveToFirst()) {
					}
					
					ContentValues values = new ContentValues();
					values.put("mobilephonenum", phone);
					values.put("sex", sex);
					values.put("age", age);
					values.put("createtime", System.currentTimeMillis());
					db.update(PersonDataBase.PersonTableName, values,
							"ID = ?",new String[] { card });
					showToast("信息修改成功！");
					finish();
				} else if (state.equals("-1")) {
					showToast("您的验证码已过期请重新获取！");
				} else if (state.equals("-2")){
					showToast("你所填写的信息已存在，你可以在登录时选择变更手机！");
				}
			} else if (msg.what == -1) {
				// The message text goes into a fresh dialog built from popupwindow; tapping
				// loadingbar_w closes it.
				View view = LayoutInflater.from(PersonUpdateActivity.this)
						.inflate(R.layout.popupwindow, null);
				View h = view.findViewById(R.id.loadingbar_w);
				TextView v = (TextView) view.findViewById(R.id.textView1);
				v.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(PersonUpdateActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(view);
				h.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			} else {
				showToast("操作有误，请检查...");
			}

		}
	};

	/**
	 * Requests a verification code for the typed phone and card. The se flag lets only one request
	 * run at a time, and repeated taps while it is set only show a toast.
	 */
	public void yzm(String cid,String name) {
		if (se == 0) {
			se = 1;
			// After a record was loaded (type 2), requests go out with type 3; without a record,
			// type stays 0.
			if (type > 1) {
				type = 3;
			}
			String phone = ediphone.getText().toString();
			String card = ediid.getText().toString();
			// Both phone and card must be non-empty; otherwise se is cleared right away so the
			// user can retry.
			if (phone == null || phone.equals("")||card==null||card.equals("")) {
				se = 0;
				showToast("请填写完整信息后点击验证码！");
				dismissProgress();
			} else {
				progressDialog = new ProgressDialog(PersonUpdateActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog
						.setContentView(R.layout.loadingbar_p);
				if (verificationvunnable != null) {
					verificationvunnable.stop();
				}
				// The result is posted to vHandler, which also clears se.
				verificationvunnable = new VerificationRunnable(vHandler,
						this, phone, "", card, type + "", 4,cid,name);
				new Thread(verificationvunnable).start();
			}
		}

		else {
			showToast("验证码获取中，请稍后...");
		}
	}

	/**
	 * 0 while no code request is pending, 1 while one runs; it is set in yzm and cleared in
	 * vHandler or on empty input.
	 */
	int se = 0;
	public Handler vHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared for every outcome, so another code can be requested after any reply.
			se = 0;
			super.handleMessage(msg);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// A "codr" of "0" means the code was sent. The cardid checks run only otherwise.
				if (map.get("codr") != null && map.get("codr").toString().equals("0")) {
					showToast("验证信息已发出，请在一分钟内填写完成信息！");
				} else if (map.get("cardid") != null
						&& map.get("cardid").toString().equals("-1")) {
					showToast("您的注册信息与您本机注册信息不符！");
				} else if (map.get("cardid") != null
						&& map.get("cardid").toString().equals("-3")) {
					showToast("请填写真实手机号码！");
				}
			} else if (msg.what == -1) {
				View view = LayoutInflater.from(PersonUpdateActivity.this)
						.inflate(R.layout.popupwindow, null);
				View h = view.findViewById(R.id.loadingbar_w);
				TextView v = (TextView) view.findViewById(R.id.textView1);
				v.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(PersonUpdateActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(view);
				h.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			} else {
				showToast("验证信息发送失败！");
			}
		}
	};
}

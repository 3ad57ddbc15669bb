/*
 * Lets a user recover account details by re-entering name, ID card number, phone, card number,
 * age, a new password and a verification code. The code button calls yzm, which runs a
 * VerificationRunnable on a new thread that reports to vHandler. The confirm button validates the
 * fields and runs a ChangepersoninfoRunnable that reports to mHandler. Both handlers run on the
 * main thread. Each closes the shared progressDialog, then maps the result code to a toast, a
 * popup or closing the screen. The se field blocks a second code request until vHandler has
 * answered.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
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
import com.calvivio.hospital.thread.ChangepersoninfoRunnable;
import com.calvivio.hospital.thread.VerificationRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChangePersoninfoActivity extends BaseActivity {
	ChangepersoninfoRunnable changepersoninfoRunnable;
	VerificationRunnable verificationvunnable;
	ImageView txtok, boy, girl;
	/**
	 * Set to "0" or "1" by taps on the boy and girl images, starting at "0", and sent with the
	 * change request.
	 */
	String sex = "0";
	TextView textViewC, textView0, txt_hqyzm;
	protected ProgressDialog progressDialog;
	PersonDataBase db = null;
	LinearLayout l_jzkid, l_cfmm, l_mm, l_yzm;
	EditText ediname, ediphone, ediid, editcid, editage, editpass, edityzm,
			editconfirmpassword;
	int type = 0;
	/**
	 * While this is 1 a code request is in flight and yzm refuses another; vHandler or a failed
	 * precheck in yzm sets it back to 0.
	 */
	int se = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfamily);
		initCommonCtrl(true);
		mTop_main_text.setText("找回信息");

		db = PersonDataBase.getInstance(this);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	protected void loadData() {
		getIntent().getIntExtra("id", 0);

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
		editpass = (EditText) findViewById(R.id.editpass);
		textViewC = (TextView) findViewById(R.id.textViewC);
		textView0 = (TextView) findViewById(R.id.textView0);
		txt_hqyzm = (TextView) findViewById(R.id.txt_hqyzm);
		edityzm = (EditText) findViewById(R.id.edtxt_yzm);
		editconfirmpassword = (EditText) findViewById(R.id.editconfirmpassword);

		txtok = (ImageView) findViewById(R.id.imgok);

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

		// 确认
		txtok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String data_name = ediname.getText().toString(); // 姓名
				String data_cardid = ediid.getText().toString(); // 身份证号
				String data_phone = ediphone.getText().toString(); // 手机号码
				String data_cid = editcid.getText().toString(); // 健康卡号
				String data_age = editage.getText().toString(); // 年龄
				String data_pass = editpass.getText().toString(); // 新密码

				String data_confirmpassword = editconfirmpassword.getText()
						.toString(); // 确认密码
				String data_yzm = edityzm.getText().toString(); // 验证码

				// Every field, the code included, must be non-empty. The checks then run in order:
				// passwords match, ID is 18 characters, phone is 8 to 11 characters. The first one
				// that fails picks the toast.
				if (data_name != null && !data_name.equals("")
						&& data_cardid != null && !data_cardid.equals("")
						&& data_phone != null && !data_phone.equals("")
						&& data_age != null && !data_age.equals("")
						&& data_pass != null && !data_pass.equals("")
						&& data_confirmpassword != null
						&& !data_confirmpassword.equals("") && data_cid != null
						&& !data_cid.equals("") && data_yzm != null
						&& !data_yzm.equals("")) {

					if (data_pass.equals(data_confirmpassword)) {
						if (data_cardid.length() == 18) {
							// A 7-character phone fails, an 11-character mobile number passes;
							// only the length is checked, not the digits.
							if (data_phone.length() >= 8
									&& data_phone.length() <= 11) {

								progressDialog = new ProgressDialog(
										ChangePersoninfoActivity.this);
								progressDialog.setIndeterminate(false);
								progressDialog.setCancelable(true);
								progressDialog.show();
								progressDialog
										.setContentView(R.layout.loadingbar_p);

								// Any earlier request's runnable is stopped before the field is
								// given the new one, so at most one is held here.
								if (changepersoninfoRunnable != null) {
									changepersoninfoRunnable.stop();
								}
								changepersoninfoRunnable = new ChangepersoninfoRunnable(
										mHandler, ChangePersoninfoActivity.this,
										data_phone, data_pass, data_name, sex,
										data_cardid, data_cid, data_age, "", 0,
										data_yzm);
								(new Thread(changepersoninfoRunnable)).start();
							} else {
								showToast("请填写正确手机号");
							}
						} else {
							showToast("请填写正确的身份证号！");
						}
					} else {
						showToast("两次输入的密码不一致，请重新输入！");
					}
				} else {
					showToast("以上信息均为必填项！");
				}

				// Runs after every confirm tap, whether validation passed or not, besides the
				// close in onDestroy.
				db.close();
			}
		});
		// The card number and name are read at tap time; yzm reads the other fields itself.
		txt_hqyzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mycid = editcid.getText().toString();
				String data_name = ediname.getText().toString(); // 姓名

				yzm(mycid, data_name);
			}
		});

	}

	/**
	 * Handles change results. For what 0, obj is a list of maps. If the first map's "msg" is
	 * missing or empty the change succeeded and the screen closes. "-1" means the code expired and
	 * "-2" means the data does not match the registration. Other msg values do nothing. For what
	 * -1, obj is shown as text in a popup. For what 1 a failure toast is shown. For what -2 a
	 * toast is shown and the screen closes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<Map<String, String>> data = (List<Map<String, String>>) msg.obj;

				// Expects a non-empty list, since get(0) is called without a size check.
				if (data.get(0).get("msg") == null
						|| data.get(0).get("msg").toString().equals("")) {
					finish();
				} else if (data.get(0).get("msg").toString().equals("-1")) {
					showToast("您的验证码已过期请重新获取！");
				} else if (data.get(0).get("msg").toString().equals("-2")) {
					showToast("您填写的基本信息与您的注册信息不符，请检查！");
				}

			} else if (msg.what == -1) {
				// Reuses progressDialog to hold a popup showing the message; tapping the
				// loadingbar_w view closes it.
				LayoutInflater inflaterp = LayoutInflater
						.from(ChangePersoninfoActivity.this);
				View viewp = inflaterp.inflate(R.layout.popupwindow, null);
				View viewabc = viewp.findViewById(R.id.loadingbar_w);
				TextView textloding = (TextView) viewp
						.findViewById(R.id.textView1);
				textloding.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(
						ChangePersoninfoActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(viewp);
				viewabc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			} else if (msg.what == 1) {
				showToast("变更信息失败，请检查...");
			} else if (msg.what == -2) {
				showToast("此用户不存在，请先注册！");
				finish();
			}
		}
	};

	/**
	 * Formats the full timestamp and slices it, since "yyyy-MM-dd HH:mm:ss" puts the hour at 11–12
	 * and the minutes at 14–15. At 09:05:30 this returns "09:05".
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		String minute = dateString.substring(14, 16);

		return hour + ":" + minute;
	}

	/**
	 * Returns st1 minus st2 in minutes as a double string, or "0" when st1's hour is earlier or
	 * the gap is not positive. For "10:30","09:15": 630−555 gives "75.0". For "08:00","09:00" it
	 * gives "0". Both inputs need the form "H:M" with numbers, or parsing throws.
	 */
	public static String getTwoHour(String st1, String st2) {
		String s = "";
		String[] kk = null;
		String[] jj = null;
		kk = st1.split(":");
		jj = st2.split(":");
		if (Integer.parseInt(kk[0]) < Integer.parseInt(jj[0]))
			s = "0";
		else {
			double y = (Double.parseDouble(kk[0])) * 60
					+ (Double.parseDouble(kk[1]));
			double u = (Double.parseDouble(jj[0])) * 60
					+ (Double.parseDouble(jj[1]));
			if ((y - u) > 0)
				s = (y - u) + "";
			else
				s = "0";
		}
		return s;
	}

	/**
	 * Starts a code request unless one is already pending, which se tracks. The request uses
	 * phone, ID, password, card number and name.
	 */
	public void yzm(String mycid, String data_name) {
		if (se == 0) {
			se = 1;
			if (type > 1) {
				type = 3;
			}
			String myphone = ediphone.getText().toString();
			String myshenfenzn = ediid.getText().toString();
			String mymm = editpass.getText().toString();

			int flag = 2;

			// Only phone, ID and password are required here; the card number and name are passed
			// on even if empty.
			if (myphone != null && !myphone.equals("") && myshenfenzn != null
					&& !myshenfenzn.equals("") && mymm != null && !mymm.equals("")) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(R.layout.loadingbar_p);
				if (verificationvunnable != null) {
					verificationvunnable.stop();
				}

				verificationvunnable = new VerificationRunnable(vHandler,
						ChangePersoninfoActivity.this, myphone, mymm,
						myshenfenzn, String.valueOf(4), flag, mycid, data_name);
				(new Thread(verificationvunnable)).start();
			} else {
				// Clears the pending flag so the user can try again after filling the fields.
				se = 0;
				showToast("请填写完整信息后点击验证码！");
				dismissProgress();
			}
		} else {
			showToast("验证码获取中，请稍后...");
		}
	}

	/**
	 * Handles code-request results. For what 0, obj is a map. A "codr" of "-1.0" means too many
	 * requests and "0" means the code was sent. A "cardid" of "-1", "-3" or "-7" means the data
	 * does not match this device's registration, the phone number is invalid, or the data is not
	 * registered. Other map values show nothing. A what of -1 shows obj in a popup; any other what
	 * shows a send-failure toast.
	 */
	public Handler vHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared before any branch, so every reply, failures included, allows a new request.
			se = 0;
			super.handleMessage(msg);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map.get("codr") != null
						&& map.get("codr").toString().equals("-1.0")) {
					showToast("验证信息过于频繁，请稍后再试！");
				} else if (map.get("codr") != null
						&& map.get("codr").toString().equals("0")) {
					showToast("验证信息已发出，请在一分钟内填写完成信息！");
				} else if (map.get("cardid") != null
						&& map.get("cardid").toString().equals("-1")) {
					showToast("您的注册信息与您本机注册信息不符！");
				} else if (map.get("cardid") != null
						&& map.get("cardid").toString().equals("-3")) {
					showToast("请填写真实手机号码！");
				} else if (map.get("cardid") != null
						&& map.get("cardid").toString().equals("-7")) {
					showToast("您填写的信息尚未注册，请进行注册！");
				}

			} else if (msg.what == -1) {
				LayoutInflater inflaterp = LayoutInflater
						.from(ChangePersoninfoActivity.this);
				View viewp = inflaterp.inflate(R.layout.popupwindow, null);
				View viewabc = viewp.findViewById(R.id.loadingbar_w);
				TextView textloding = (TextView) viewp
						.findViewById(R.id.textView1);
				textloding.setText(msg.obj.toString());
				progressDialog = new ProgressDialog(
						ChangePersoninfoActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(viewp);
				viewabc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			} else {
				showToast("验证信息发送失败！");
			}
		}
	};
}

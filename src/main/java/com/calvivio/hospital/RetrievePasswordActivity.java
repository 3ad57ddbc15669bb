/*
 * Resets the user's password with a verification code. The code request (`txtyzm` click, then
 * `yzm`) and the reset (`imgok` click) both read `realname` from the first `PersonDataBase` row
 * with `istop=1`. Each starts a runnable on a new thread, and replies come back through `vHandler`
 * or `mHandler`. When the reset reply is "1.0", `mHandler` stores a hash of a fixed default
 * password for the row whose ID equals the entered ID number, then closes the screen.
 * `codeRequestPending` stops overlapping code requests, and one `progressDialog` field serves
 * every dialog the screen shows.
 */
package com.calvivio.hospital;

import com.calbedor.tools.android.CommonHelper;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.RetrievePassworRunnable;
import com.calvivio.hospital.thread.VerificationRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RetrievePasswordActivity extends BaseActivity {

	EditText editphone, editcid, editconfirmpassword, edityzm;
	TextView txtyzm;
	ImageView imgok;
	/**
	 * `card` keeps the ID number from the last reset click so `mHandler` can find the row to
	 * update.
	 */
	String pass, card;
	/**
	 * Opened in `onCreate` and used only by `mHandler`; the click listeners fetch their own local
	 * instances.
	 */
	PersonDataBase db = null;
	VerificationRunnable verificationvunnable;
	RetrievePassworRunnable retrievepassworrunnable;
	/**
	 * Each new dialog replaces this reference, so later dismiss calls reach only the most recently
	 * shown dialog.
	 */
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieverassword);
		initCommonCtrl(true);
		mTop_main_text.setText("重置密码");

		db = PersonDataBase.getInstance(this);
		loadData();
	}

	protected void loadData() {

		editphone = (EditText) findViewById(R.id.editphone);
		editcid = (EditText) findViewById(R.id.editcid);
		editconfirmpassword = (EditText) findViewById(R.id.editconfirmpassword);
		edityzm = (EditText) findViewById(R.id.edityzm);
		imgok = (ImageView) findViewById(R.id.imgok);

		imgok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = editphone.getText().toString();
				// The text of `editconfirmpassword` is what is sent as `cid`, both here and in the
				// code request.
				String cid = editconfirmpassword.getText().toString();
				String cardid = editcid.getText().toString();
				String yzm = edityzm.getText().toString();

				// `toString` on `EditText` text gives a non-null string, so the empty-string
				// checks are what actually reject blank fields.
				if (mobile == null || mobile.equals("") || cid == null
						|| cid.equals("") || cardid == null
						|| cardid.equals("") || yzm == null || yzm.equals("")) {

					showToast("请填写完整信息！");

				} else {
					// Only the length is checked; any 18-character entry passes.
					if (cardid.length() != 18) {
						showToast("身份证号为18位！");
					} else {

						// The dialog is shown before the user lookup; if no `istop` row exists,
						// only a toast follows and the dialog stays until the user touches the
						// screen or cancels it.
						progressDialog = new ProgressDialog(
								RetrievePasswordActivity.this);
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(true);
						progressDialog.show();
						progressDialog.setContentView(R.layout.loadingbar_p);

						PersonDataBase db = PersonDataBase
								.getInstance(RetrievePasswordActivity.this);
						Cursor cursor = db.query(PersonDataBase.PersonTableName,
								null, "istop=1", null,
								null);
						// The condition holds when at least one `istop=1` row exists;
						// `moveToPosition(0)` repeats the `moveToFirst` move, and that first row
						// supplies `realname`.
						if (cursor != null && cursor.moveToFirst()
								&& cursor.moveToPosition(0)) {
							
							card = cardid;
							// A previous reset runnable is stopped before a new one replaces it.
							if (retrievepassworrunnable != null) {
								retrievepassworrunnable.stop();
							}
							retrievepassworrunnable = new RetrievePassworRunnable(
									mHandler,
									RetrievePasswordActivity.this,
									cardid,
									cid,
									yzm,
									mobile,
									String.valueOf(cursor.getString(cursor
											.getColumnIndex("realname"))));
							new Thread(retrievepassworrunnable).start();

						} else {
							showToast("暂无用户信息，请检查...");
						}
					}

				}

			}
		});

		txtyzm = (TextView) findViewById(R.id.txtyzm);

		txtyzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String cid = editconfirmpassword.getText().toString();

				PersonDataBase db = PersonDataBase
						.getInstance(RetrievePasswordActivity.this);
				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						"istop=1", null, null);
				// Without an `istop=1` row the click does nothing and shows no message.
				if (cursor != null && cursor.moveToFirst()
						&& cursor.moveToPosition(0)) {

					yzm(
							cid,
							String.valueOf(cursor.getString(cursor
									.getColumnIndex("realname"))));

				}

			}
		});
	}

	
	/**
	 * 0 when idle, 1 while a code request is running; it is set back to 0 when input is incomplete
	 * and by `vHandler` on every reply.
	 */
	int codeRequestPending = 0;
	PopupWindow pop = null;

	/**
	 * 请求验证码
	 */
	public void yzm(String cid, String realname) {

		if (codeRequestPending == 0) {

			codeRequestPending = 1;

			String mobile = editphone.getText().toString();
			String cardid = editcid.getText().toString();

			if (mobile == null || mobile.equals("") || cardid == null
					|| cardid.equals("")) {

				codeRequestPending = 0;
				showToast("请填写完整信息后点击验证码！");
				dismissProgress();

			} else {

				// Shown only once the input passes, so `vHandler` is the one that closes it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(R.layout.loadingbar_p);

				if (verificationvunnable != null) {
					verificationvunnable.stop();
				}

				verificationvunnable = new VerificationRunnable(vHandler, this,
						mobile, "", cardid, String.valueOf(2), 5, cid,
						realname);
				new Thread(verificationvunnable).start();
			}

		} else {
			showToast("验证码获取中，请稍后...");
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// The dialog is closed before the reply is examined, so every outcome ends the
			// progress display.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			super.handleMessage(msg);
			// 表示处理正确
			if (msg.what == 0) {
				// `msg.obj` is read as a map; if "msg" is missing, `String.valueOf` gives "null",
				// which matches neither branch and shows nothing.
				Map<String, Object> Person = (Map<String, Object>) msg.obj;

				String str = String.valueOf(Person.get("msg"));

				if (str.equals("1.0")) {

					ContentValues values = new ContentValues();
					// The row whose ID equals `card` gets `passwordHash` of the default with
					// `card` as second argument; the update count is not checked, so the toast and
					// finish happen even when no row matched.
					values.put("password", CommonHelper.passwordHash("123456", card));
					db.update(PersonDataBase.PersonTableName,
							values, "ID = ?",
							new String[] { card });

					showToast("密码重置成功，新密码将默认为123456！");

					RetrievePasswordActivity.this.finish();

				} else if (str.equals("-1")) {
					showToast("密码重置失败！");
				}

			} else if (msg.what == -1.0) {

				LayoutInflater inflater = LayoutInflater.from(RetrievePasswordActivity.this);
				final View pop = inflater.inflate(R.layout.popupwindow, null);
				View loadbar = pop.findViewById(R.id.loadingbar_w);

				TextView msgtxt = (TextView) pop.findViewById(R.id.textView1);
				msgtxt.setText(msg.obj.toString());

				progressDialog = new ProgressDialog(
						RetrievePasswordActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(pop);

				loadbar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

			} else {
				// Any other `msg.what` value ends in a generic error toast.
				showToast("操作有误，请检查...");
			}

		};
	};

	public Handler vHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared before the reply is examined, so a new code can be requested whatever the
			// outcome.
			codeRequestPending = 0;
			super.handleMessage(msg);

			// 表示处理正确
			if (msg.what == 0) {
				Map<String, Object> Person = (Map<String, Object>) msg.obj;

				// "codr" is tested before "cardid"; a map matching none of these values shows no
				// message.
				if (Person.get("codr") != null
						&& Person.get("codr").toString().equals("-1.0")) {
					showToast("验证信息过于频繁，请稍后再试！");
				} else if (Person.get("codr") != null
						&& Person.get("codr").toString().equals("0")) {
					showToast("验证信息已发出，请在一分钟内填写完成信息！");
				} else if (Person.get("cardid") != null
						&& Person.get("cardid").toString().equals("-1")) {
					showToast("您的注册信息与您本机注册信息不符！");
				} else if (Person.get("cardid") != null
						&& Person.get("cardid").toString().equals("-3")) {
					showToast("请填写真实手机号码！");
				} else if (Person.get("cardid") != null
						&& Person.get("cardid").toString().equals("-7")) {
					showToast("您填写的信息尚未注册，请进行注册！");
				}

			} else if (msg.what == -1) {

				LayoutInflater inflater = LayoutInflater.from(RetrievePasswordActivity.this);
				final View pop = inflater.inflate(R.layout.popupwindow, null);
				View loadbar = pop.findViewById(R.id.loadingbar_w);

				TextView msgtxt = (TextView) pop.findViewById(R.id.textView1);
				msgtxt.setText(msg.obj.toString());

				progressDialog = new ProgressDialog(
						RetrievePasswordActivity.this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setContentView(pop);

				loadbar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

			} else {

				// Any other `msg.what` value is reported as a failed send.
				showToast("验证信息发送失败！");
			}

		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch that reaches the activity closes the current dialog and clears the field, so
		// later null checks skip it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Formats the current time as `yyyy-MM-dd HH:mm:ss` and keeps characters 11–13 and 14–16; for
	 * a time of 09:05:30 the result is "09:05".
	 */
	public static String getStringDate() {

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);

		String s = dateString.substring(11, 13);
		String f = dateString.substring(14, 16);

		return s + ":" + f;
	}
	/**
	 * Gives minutes from `st2` to `st1` as a double string: "10:30" and "09:15" give 630 − 555 =
	 * "75.0". It returns "0" when `st1`'s hour is earlier or the difference is not positive, e.g.
	 * "09:10" vs "09:40". Both inputs must contain a ':' with numeric parts, or parsing throws.
	 */
	public static String getTwoHour(String st1, String st2) {

		String[] kk = null;
		String[] jj = null;
		kk = st1.split(":");
		jj = st2.split(":");
		if (Integer.parseInt(kk[0]) < Integer.parseInt(jj[0]))
			return "0";
		else {
			double y = Double.parseDouble(kk[0]) * 60 + Double.parseDouble(kk[1]);
			double u = Double.parseDouble(jj[0]) * 60 + Double.parseDouble(jj[1]);
			if ((y - u) > 0)
				return (y - u) + "";
			else
				return "0";
		}
	}
}

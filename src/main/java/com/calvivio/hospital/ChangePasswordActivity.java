/*
 * Lets the main account change its password. submit checks the three fields on the device and
 * compares the salted hash of the old password with the stored hash from the intent. It then runs
 * ChangepasswordRunnable on a background thread, and the runnable answers through mHandler. On a
 * success reply the handler writes the hash of newPass into the person row whose ID is the card
 * and closes the screen. submit and onDestroy share the runnable field, so only the latest request
 * is tracked and it is stopped when the screen goes away.
 */
package com.calvivio.hospital;

import com.calbedor.tools.android.CommonHelper;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.ChangepasswordRunnable;

import java.util.Map;

/**
 * 修改密码 of the main account. Started by a long press on it in PersonlistActivity, with its
 * ID-card number as "card" and its stored password as "pass".
 */
public class ChangePasswordActivity extends BaseActivity {
	EditText editoldpass, editnewpass, editconfirmpassword;
	ImageView imgok;
	/**
	 * pass is compared with passwordHash(oldPass, card), so it must hold the hashed form, not the
	 * typed password.
	 */
	String card, pass;
	/** The password sent to the server, stored locally once accepted. */
	String newPass;
	ChangepasswordRunnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		initCommonCtrl(true);
		mTop_main_text.setText("修改密码");

		card = getIntent().getStringExtra("card");
		pass = getIntent().getStringExtra("pass");

		editoldpass = (EditText) findViewById(R.id.editoldpass);
		editnewpass = (EditText) findViewById(R.id.editnewpass);
		editconfirmpassword = (EditText) findViewById(R.id.editconfirmpassword);
		imgok = (ImageView) findViewById(R.id.imgok);
		imgok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Checks the fields, then posts the new password for the card.
	 */
	private void submit() {
		String oldPass = editoldpass.getText().toString();
		String password = editnewpass.getText().toString();
		String confirm = editconfirmpassword.getText().toString();
		if (oldPass.equals("") || password.equals("") || confirm.equals("")) {
			showToast("请填写完整信息！");
		} else if (hasStoredPass() && !CommonHelper.passwordHash(oldPass, card).equals(pass)) {
			showToast("原密码不正确！");
		} else if (!password.equals(confirm)) {
			showToast("两次输入的新密码不一致！");
		} else {
			// newPass is kept here because the handler runs later and must write the hash of the
			// password that was actually sent, whatever the fields then hold.
			newPass = password;
			showProgress();
			// A second tap stops the earlier runnable before starting a new one, so at most one
			// request is tracked at a time.
			if (runnable != null) {
				runnable.stop();
			}
			runnable = new ChangepasswordRunnable(mHandler, this, card, password);
			new Thread(runnable).start();
		}
	}

	/** True when a password is stored for the account (PersonlistActivity passes "null" or ""). */
	private boolean hasStoredPass() {
		return pass != null && pass.length() > 0 && !pass.equals("null");
	}

	/**
	 * what 0: obj is the reply map, whose "msg" is 1 (or 1.0 from Gson) on success; 1: no reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// A null map gives "", and a reply without "msg" gives the text "null"; both fall
				// through to the failure toast.
				String state = map == null ? "" : String.valueOf(map.get("msg"));
				if (state.equals("1") || state.equals("1.0")) {
					PersonDataBase db = PersonDataBase.getInstance(mContext);
					ContentValues values = new ContentValues();
					// The row gets the same passwordHash(…, card) form that submit compares
					// against, keyed by the card as salt.
					values.put("password", CommonHelper.passwordHash(newPass, card));
					// Only the row whose ID equals card is touched; if no row matches, nothing is
					// written but the success toast still shows.
					db.update(PersonDataBase.PersonTableName, values, "ID = ?",
							new String[] { card });
					db.close();
					showToast("密码修改成功！");
					finish();
				} else {
					showToast("密码修改失败！");
				}
			} else {
				showToast("请检查网络是否通畅！");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The runnable must be stopped before the activity is gone, since it reports to this
		// screen's handler.
		if (runnable != null) {
			runnable.stop();
		}
		super.onDestroy();
	}
}

/*
 * Provides the appointment search form, where the user picks a department, a doctor and a date and
 * chooses between an exact date and that date or later. Department and doctor are picked on other
 * screens, which are started for a result and read back in onActivityResult. When OK is pressed,
 * the inputs become a where clause, and the schedule table is queried once.
 * AppointmentDoctorActivity is opened with the same filters only if at least one row matches. A
 * preference flag hides a hint image for good once it has been tapped.
 */
package com.calvivio.hospital;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.Calendar;

public class AppointmentRegisterActivity extends BaseActivity {
	ll_OnClick click;
	TextView txttime;
	ImageView imghospital;
	ImageView imgdoctor;
	ImageView imgday;
	ImageView imageView1;
	EditText edithospital;
	EditText editdoctor;
	TextView txtok;
	Calendar calendar = null;
	Cursor mCursor = null;
	String time;
	String title;
	String officeid;
	String doctorid;
	String dname;
	/**
	 * Same meaning as in AppointmentDoctorActivity: 1 means the date or later, and 0 means exactly
	 * that date.
	 */
	int type = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice);
		initCommonCtrl(true);
		this.mTop_main_text.setText("预约挂号");
		this.click = new ll_OnClick();
		this.edithospital = (EditText) findViewById(R.id.edithospital);
		this.edithospital.setOnClickListener(this.click);
		this.edithospital.setFocusable(true);
		this.editdoctor = (EditText) findViewById(R.id.editdoctor);
		this.editdoctor.setOnClickListener(this.click);
		this.txttime = (TextView) findViewById(R.id.texttime);
		this.txttime.setOnClickListener(this.click);
		this.imghospital = (ImageView) findViewById(R.id.imghospital);
		this.imghospital.setOnClickListener(this.click);
		this.imgdoctor = (ImageView) findViewById(R.id.imgdoctor);
		this.imgdoctor.setOnClickListener(this.click);
		this.txtok = (TextView) findViewById(R.id.textok);
		this.txtok.setOnClickListener(this.click);
		this.imgday = (ImageView) findViewById(R.id.imgday);
		this.imgday.setOnClickListener(this.click);
		this.calendar = Calendar.getInstance();
		this.imageView1 = (ImageView) findViewById(R.id.imageView3);
		this.imageView1.setOnClickListener(this.click);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The date starts as today in the same zero-padded yyyy-MM-dd form that onDateSet writes,
		// because the schedule query compares dates as text.
		txttime.setText(CommonUtility.getDTCurrentTimeString("yyyy-MM-dd"));
		Intent inte = this.getIntent();
		this.title = inte.getStringExtra("title");
		this.officeid = inte.getStringExtra("officeid");
		if (this.title != null && this.title != "") {
			this.edithospital.setText(this.title);
		}
		// A stored number above 0 means the hint image was already tapped, so it stays hidden.
		SharedPreferences settings = getSharedPreferences("yygh",
				Context.MODE_PRIVATE);
		int number = settings.getInt("number", 0);
		if (number > 0) {
			this.imageView1.setVisibility(View.GONE);
		}
	}

	class ll_OnClick implements View.OnClickListener {

		public void onClick(View v) {
			int resid = v.getId();
			switch (resid) {
			case R.id.imageView3:
				// Storing 1 makes the hint stay hidden on later launches, and commit writes it
				// before the image is hidden.
				SharedPreferences settings = getSharedPreferences("yygh",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("number", 1);
				editor.commit();
				imageView1.setVisibility(View.GONE);
				break;
			case R.id.imghospital:
				Intent intent = new Intent(AppointmentRegisterActivity.this,
						DoctorBookActivity.class);
				intent.putExtra("types", 3);
				// Request code 10, but onActivityResult tells the results apart by result code
				// 100, not by this code.
				startActivityForResult(intent, 10);
				break;
			case R.id.imgdoctor:
				// A doctor can only be picked after a department has been chosen, because the
				// doctor list needs both title and officeid.
				if (title == null || title == "" || officeid == null
						|| officeid == "") {
					showToast("请选择科室！");
				} else {
					Intent inte = new Intent(AppointmentRegisterActivity.this,
							DoctorListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("officeid", officeid);
					bundle.putInt("type", 2);
					inte.putExtras(bundle);
					// The doctor screen reports back with result code 200.
					startActivityForResult(inte, 20);
				}
				break;
			case R.id.texttime:
				showDialog(0);
				break;
			// Each tap flips between an exact-date search (type 0) and a date-or-later search
			// (type 1) and swaps the icon to match.
			case R.id.imgday:
				if (type == 1) {
					imgday.setImageResource(R.drawable.no7);
					type = 0;
				} else {
					imgday.setImageResource(R.drawable.yes7);
					type = 1;
				}
				break;
			case R.id.textok:
				// The typed text wins over any earlier pick, so a department or doctor edited by
				// hand is searched as typed.
				title = edithospital.getText().toString();
				dname = editdoctor.getText().toString();
				time = txttime.getText().toString();
				// Single quotes are doubled so user input stays inside the SQL literals
				String sqls = "yyrq >= '" + time.replace("'", "''") + "'";
				if (type == 0) {
					sqls = "yyrq = '" + time.replace("'", "''") + "'";
				}
				if (title != null && title.length() > 0) {
					sqls += " and ksmc like '%" + title.replace("'", "''") + "%' ";
				}
				if (dname != null && dname.length() > 0) {
					sqls += " and rymc like '%" + dname.replace("'", "''") + "%' ";
				}
				// The date alone is not enough; the search needs a department or a doctor name.
				if (title.length() == 0 && dname.length() == 0) {
					showToast("请选择完整信息！");
				} else {
					DoctorDataBase db = DoctorDataBase
							.getInstance(AppointmentRegisterActivity.this.mContext);
					// Here the query only checks that some schedule row matches, and the ordering
					// does not affect that. The next screen runs its own grouped query with the
					// same filters.
					Cursor c = db.query(DoctorDataBase.SchedulingtabTableName,
							null, sqls, null, "yyrq desc");
					if (c == null || c.getCount() == 0) {
						showAlertDialog("没有相关的预约信息，请重新选择！");
						db.close();
					} else {
						// The database is closed in both branches before the next step.
						db.close();
						Intent inten = new Intent(
								AppointmentRegisterActivity.this,
								AppointmentDoctorActivity.class);
						inten.putExtra("hname", title);
						inten.putExtra("hid", officeid);
						inten.putExtra("name", dname);
						inten.putExtra("did", doctorid);
						// type and time are passed so the doctor list builds the same date
						// condition.
						inten.putExtra("type", type);
						inten.putExtra("time", time);
						startActivity(inten);
					}
				}
			}
		}
	}

	// 日期拾取器
	protected int mYear;
	protected int mMonth;
	protected int mDay;

	/**
	 * Called for showDialog(0). The picker opens on the current date.
	 */
	protected Dialog onCreateDialog(int id) {
		calendar = Calendar.getInstance();
		return new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so one is added and both month and day
						// are padded to two digits. For example, monthOfYear 2 and day 7 become
						// "03" and "07", keeping text comparison of yyrq in date order.
						int ms = monthOfYear + 1;
						String m = String.valueOf(ms);
						if (ms < 10) {
							m = "0" + ms;
						}
						String d = String.valueOf(dayOfMonth);
						if (dayOfMonth < 10) {
							d = "0" + d;
						}
						time = year + "-" + m + "-" + d;
						txttime.setText(time);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent myIntent) {
		// Result 100 comes from the department picker and carries the department name and its id.
		if (resultCode == 100) {
			String hname = myIntent.getExtras().getString("title");
			this.title = myIntent.getStringExtra("title");
			this.officeid = myIntent.getStringExtra("officeid");
			if (hname != "") {
				this.edithospital.setText(hname);
			}
		} else if (resultCode == 200) {
			// Result 200 gives the picked doctor as a row position, defaulting to 0, among the
			// doctors of department classid. If that position is out of range, moveToPosition
			// returns false and the doctor fields stay unchanged.
			int id = myIntent.getIntExtra("id", 0);
			String classid = myIntent.getStringExtra("classid");
			myIntent.getStringExtra("name");
			DoctorDataBase db = DoctorDataBase
					.getInstance(AppointmentRegisterActivity.this);
			this.mCursor = db.query(DoctorDataBase.DoctorLimitViewName, null,
					"officeuuid = ?", new String[] { classid }, "");
			if (mCursor.moveToPosition(id)) {
				this.dname = mCursor.getString(mCursor.getColumnIndex("name"));
				this.editdoctor.setText(dname);
				doctorid = mCursor.getString(mCursor.getColumnIndex("doctoruuid"));
			}
		}
		super.onActivityResult(requestCode, resultCode, myIntent);
	}
}

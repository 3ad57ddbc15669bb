/*
 * The main menu activity. Four image buttons go through ll_OnClick to information screens, and
 * layout areas have their own listeners. Registration opens the appointment screen only when the
 * network is up; otherwise it offers a dialog leading to WLAN settings. Diagnosis, health and
 * charge read the "time" value from the "dl" preferences and use getTwoHour(getStringDate(), time)
 * to get the minutes since then. They open their target only if a person row exists and that value
 * was found and is at most 20 minutes; otherwise they open login with a type extra. onCreate also
 * starts an update check, and onDestroy closes the shared PersonDataBase.
 */
package com.calvivio.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.CheckUpdateThread;
import com.calvivio.hospital.AppointmentRegisterActivity;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.HealthInfoActivity;
import com.calvivio.hospital.HospitalIntroduce;
import com.calvivio.hospital.PersonalcenterActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.companionActivity;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.PersonDataBase;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CMActitvity extends BaseActivity {
	ll_OnClick click;
	ImageView imgintroducetion = null, imginformation = null,
			imgreserve = null, imginstall = null;

	/**
	 * Obtained in onCreate, queried by the click handlers and closed in onDestroy.
	 */
	PersonDataBase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		db = PersonDataBase.getInstance(this);
		setContentView(R.layout.new_main);
		mImageBack = (ImageView) findViewById(R.id.back);
		mImageBack.setVisibility(View.GONE);
		mImageHome = (ImageView) findViewById(R.id.home);
		mImageHome.setVisibility(View.GONE);
		click = new ll_OnClick();

		imgintroducetion = (ImageView) findViewById(R.id.imgintroducetion);
		imgintroducetion.setOnClickListener(click);

		imginformation = (ImageView) findViewById(R.id.imginformation);
		imginformation.setOnClickListener(click);

		imgreserve = (ImageView) findViewById(R.id.imgreserve);
		imgreserve.setOnClickListener(click);

		imginstall = (ImageView) findViewById(R.id.imginstall);
		imginstall.setOnClickListener(click);

		View registration = findViewById(R.id.l_registration);
		registration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored "time" must match "yyyy-MM-dd HH:mm", the format getTwoHour parses.
				SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);
				String fytime = settings.getString("time", "");
				Double timefy = 0.0;
				if (fytime != null && !fytime.equals("")) {
					String STR = getTwoHour(getStringDate(), fytime);
					timefy = Double.parseDouble(STR);
				} else {
					// -1 marks that no time is stored.
					timefy = -1.0;
				}

				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						null, null, "istop desc");
				// The network check alone picks between the settings dialog and
				// AppointmentRegisterActivity.
				if (!HttpUtility.isNetwork(mContext)) {
					AlertDialog dialogNetWorkCon = new AlertDialog.Builder(
							mContext)
							.setTitle(R.string.title_NoCon)
							.setMessage(R.string.content_ConNetworkError)
							.setPositiveButton(R.string.btn_OK,
									new DialogInterface.OnClickListener() {
										// 打开WLAN设置
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent wifiSettingsIntent = new Intent(
													"android.settings.WIFI_SETTINGS");
											startActivity(wifiSettingsIntent);
										}
									}).create();
					dialogNetWorkCon.show();
				} else {
					Intent intent = new Intent(CMActitvity.this,
							AppointmentRegisterActivity.class);
					startActivity(intent);
				}
				cursor.close();
			}
		});

		View diagnosis = findViewById(R.id.l_diagnosis);
		diagnosis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);
				String zztime = settings.getString("time", "");

				Double timezz = 0.0;

				// A missing or empty value gives the -1 sentinel, which always leads to login
				// below.
				if (zztime != null && !zztime.equals("")) {
					String STR = getTwoHour(getStringDate(), zztime);

					timezz = Double.parseDouble(STR);

				} else {
					timezz = -1.0;
				}

				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						null, null, "istop desc");
				// At least one person row is required; with none, login opens whatever the elapsed
				// time.
				if (cursor != null && cursor.moveToFirst()) {
					// Worked case: stored 13:50 and now 14:05 gives 15.0, so the target opens; at
					// 14:20 it gives 30.0, so login opens.
					if (timezz != -1 && !(timezz > 20)) {
						Intent intent = new Intent(CMActitvity.this,
								DiagnosisAndTreatActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(CMActitvity.this,
								login.class);
						// Login gets type "1" on this path, "2" from health and "10" from charge.
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(CMActitvity.this, login.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
				cursor.close();

			}
		});

		View personalcenter = findViewById(R.id.l_personalcenter);
		personalcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CMActitvity.this,
						PersonalcenterActivity.class);
				startActivity(intent);
			}

		});
		// 图文咨询
		View consult = findViewById(R.id.l_consult);
		consult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CMActitvity.this,
						consultmain.class);
				startActivity(intent);
			}

		});

		// 健康管理
		View health = findViewById(R.id.l_health);
		health.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);
				String zztime = settings.getString("time", "");

				Double timezz = 0.0;

				if (zztime != null && !zztime.equals("")) {
					String STR = getTwoHour(getStringDate(), zztime);

					timezz = Double.parseDouble(STR);

				} else {
					timezz = -1.0;
				}

				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						null, null, "istop desc");
				if (cursor != null && cursor.moveToFirst()) {
					if (timezz != -1 && !(timezz > 20)) {
						Intent intent = new Intent(CMActitvity.this,
								HealthManageActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(CMActitvity.this,
								login.class);
						intent.putExtra("type", "2");
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(CMActitvity.this, login.class);
					intent.putExtra("type", "2");
					startActivity(intent);
				}
				if (cursor != null) {
					cursor.close();
				}

			}
		});

		View charge = findViewById(R.id.l_charge);
		charge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);
				String jftime = settings.getString("time", "");

				Double timejf = 0.0;

				if (jftime != null && !jftime.equals("")) {
					String STR = getTwoHour(getStringDate(), jftime);

					timejf = Double.parseDouble(STR);

				} else {
					timejf = -1.0;
				}

				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						null, null, "istop desc");
				if (cursor != null && cursor.moveToFirst()) {
					// 缴费
					if (timejf != -1 && !(timejf > 20)) {
						Intent intent = new Intent(CMActitvity.this,
								PayActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(CMActitvity.this,
								login.class);
						intent.putExtra("type", "10");
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(CMActitvity.this, login.class);
					intent.putExtra("type", "10");
					startActivity(intent);
				}
				if (cursor != null) {
					cursor.close();
				}

			}
		});

		// Runs on its own thread with the host URL, update page and download path taken from
		// constants.
		CheckUpdateThread checkUpdateThread = new CheckUpdateThread(
				mContext, com.calbedor.tools.Contant.HostUrl,
				com.calbedor.tools.Contant.UpdateAppPage,
				HospitalContant.DownloadPath);
		checkUpdateThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared database handle is released when this menu is destroyed.
		if (db != null) {
			db.close();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls exit() and consumes the key; every other key gets the default handling.
			exit();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * Supplies nine identical grid cells from mainindex_griditem and carries no data, so getItem
	 * is null and every id is 0.
	 */
	private class PanelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.mainindex_griditem, null);
			}
			return convertView;
		}

	}

	class ll_OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int resid = v.getId();
			Intent intent = null;
			// Each of the four image ids maps to one screen; any other id leaves intent null and
			// starts nothing.
			switch (resid) {
			case R.id.imginformation:

				intent = new Intent(mContext, HealthInfoActivity.class);

				break;
			case R.id.imgreserve:
				intent = new Intent(CMActitvity.this, companionActivity.class);
				break;
			case R.id.imgintroducetion:

				intent = new Intent(mContext, HospitalIntroduce.class);

				break;

			case R.id.imginstall:
				intent = new Intent(CMActitvity.this, SetActivity.class);
				break;
			}

			if (intent != null) {
				startActivity(intent);
			}
		};
	}

	/**
	 * Returns the date and "HH:mm" cut from the full timestamp: characters 11-12 hold the hour and
	 * 14-15 the minutes. For example, "2024-03-01 09:05:30" gives "2024-03-01 09:05".
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		String min = dateString.substring(14, 16);
		// Index 11 lies just after the space, so substring(0, 11) keeps the date and the trailing
		// space.
		String dates = dateString.substring(0, 11) + hour + ":" + min;
		return dates;
	}

	/**
	 * Returns the minutes from st2 to st1, as a double string. "2024-03-01 14:30" and
	 * "2024-03-01 13:10" give "80.0"; a day between them adds 1440. Both inputs must be
	 * "yyyy-MM-dd HH:mm", or parse returns null and this throws NullPointerException.
	 */
	public static String getTwoHour(String st1, String st2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String sss = "0";
		// Dividing epoch milliseconds by 60000.0 gives minutes as a double.
		double y = format.parse(st1, new ParsePosition(0)).getTime() / 60000.0;
		double s = format.parse(st2, new ParsePosition(0)).getTime() / 60000.0;
		// A difference of zero or less returns "0", so a stored time equal to or later than now
		// counts as 0 minutes and passes the 20-minute check.
		if (y - s > 0) {
			sss = (y - s) + "";
			return sss;
		} else {
			return sss;
		}

	}

}

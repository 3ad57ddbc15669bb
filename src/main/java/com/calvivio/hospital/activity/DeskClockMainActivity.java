/*
 * Shows the reminder list and handles its alarms. loadAlarms copies the alarmclock rows into
 * alarms, which AlarmAdapter draws. scheduleNext works out each enabled row's next ring time with
 * nextTime, stores it, and sets the earliest with AlarmManager as a PendingIntent back to this
 * activity. When that intent arrives in onCreate or onNewIntent, handleAlarm matches its
 * "alarm_time" against the stored alarmtime values to find the due reminders, schedules again,
 * then vibrates and shows a dialog. The db field is opened in onCreate, shared by every method and
 * closed in onDestroy.
 */
package com.calvivio.hospital.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.RecordDataBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置提醒: the measurement reminders seeded in the alarmclock table of record.db. The check box
 * of a row turns it on or off. The next enabled reminder is set with AlarmManager to reopen this
 * screen with the "alarm_time" extra, which shows the message of every enabled reminder due at
 * that moment.
 * <p>
 * daysofweek is a bit set, bit 0 Monday to bit 6 Sunday (the seeded 127 is every day).
 * alarmtime holds the next ring time in ms of an enabled reminder.
 */
public class DeskClockMainActivity extends BaseActivity {
	private static final String EXTRA_ALARM_TIME = "alarm_time";
	private static final String[] DAY_NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	RecordDataBase db;
	ListView alarmsList;
	AlarmAdapter adapter;
	/**
	 * Row maps keyed by column name, holding Integer and Long values that the casts in
	 * scheduleNext, handleAlarm and the adapter rely on.
	 */
	List<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);
		initCommonCtrl(true);
		mTop_main_text.setText("设置提醒");
		db = RecordDataBase.getInstance(this);

		alarmsList = (ListView) findViewById(R.id.alarms_list);
		adapter = new AlarmAdapter();
		alarmsList.setAdapter(adapter);
		loadAlarms();
		// handleAlarm also calls scheduleNext, so a plain launch without the extra still refreshes
		// the stored times and the set alarm.
		handleAlarm(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With FLAG_ACTIVITY_SINGLE_TOP, an alarm that rings while this screen is on top arrives
		// here; the list is reloaded first so the match uses the current stored times.
		loadAlarms();
		handleAlarm(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}

	/** Reads all reminders, earliest time of day first, into the list. */
	private void loadAlarms() {
		alarms.clear();
		Cursor cursor = db.query(RecordDataBase.Alarmclock, null, null, null, "hour asc, minutes asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
				map.put("hour", cursor.getInt(cursor.getColumnIndex("hour")));
				map.put("minutes", cursor.getInt(cursor.getColumnIndex("minutes")));
				map.put("daysofweek", cursor.getInt(cursor.getColumnIndex("daysofweek")));
				map.put("alarmtime", cursor.getLong(cursor.getColumnIndex("alarmtime")));
				map.put("enabled", cursor.getInt(cursor.getColumnIndex("enabled")));
				map.put("vibrate", cursor.getInt(cursor.getColumnIndex("vibrate")));
				String message = cursor.getString(cursor.getColumnIndex("message"));
				map.put("message", message == null ? "" : message);
				alarms.add(map);
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores the next ring time of every enabled reminder, sets the earliest one with
	 * AlarmManager (or cancels it when none is enabled), then reloads the list.
	 */
	private void scheduleNext() {
		loadAlarms();
		long next = 0;
		for (Map<String, Object> alarm : alarms) {
			long time = 0;
			// Disabled rows keep time 0, so their stored alarmtime can never equal a ring time in
			// handleAlarm, and they never lower next.
			if ((Integer) alarm.get("enabled") == 1) {
				time = nextTime((Integer) alarm.get("hour"), (Integer) alarm.get("minutes"),
						(Integer) alarm.get("daysofweek"));
				if (next == 0 || time < next) {
					next = time;
				}
			}
			// Every row is written, so turning a reminder off also clears its stored time.
			ContentValues values = new ContentValues();
			values.put("alarmtime", time);
			db.update(RecordDataBase.Alarmclock, values, "_id=?",
					new String[] { String.valueOf(alarm.get("_id")) });
		}

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, DeskClockMainActivity.class);
		// Cancel and set use the same component, flags and request code 0, so cancel matches the
		// PendingIntent set earlier; extras play no part in PendingIntent matching.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (next == 0) {
			am.cancel(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			intent.putExtra(EXTRA_ALARM_TIME, next);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// From API 19 set() may be deferred; a reminder should ring on the minute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC_WAKEUP, next, pi);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, next, pi);
			}
		}
		// Reloads so alarms holds the alarmtime values just written.
		loadAlarms();
	}

	/** The first moment after now at hour:minutes on one of the days (any day when days is 0). */
	private static long nextTime(int hour, int minutes, int days) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A time equal to now or earlier moves to tomorrow: at 08:00:30 a reminder for 08:00 goes
		// to the next day, and at 07:59 it stays today.
		if (!c.after(now)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (days != 0) {
			// Checks at most seven days from the candidate; e.g. days 5 (Monday and Wednesday)
			// with a Thursday candidate steps Friday, Saturday, Sunday and stops on Monday.
			for (int i = 0; i < 7; i++) {
				// Calendar counts Sunday as 1, so Monday (2) becomes bit 0 and Sunday bit 6.
				int bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				if ((days & (1 << bit)) != 0) {
					break;
				}
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return c.getTimeInMillis();
	}

	/** "每天", "不重复" or the chosen day names, e.g. "周一,周三". */
	private String daysText(int days) {
		// Only the low seven bits count: all set gives the every_day string, none set gives the
		// never string.
		if ((days & 127) == 127) {
			return getString(R.string.every_day);
		}
		if ((days & 127) == 0) {
			return getString(R.string.never);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((days & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(DAY_NAMES[i]);
			}
		}
		return sb.toString();
	}

	private static String timeText(int hour, int minutes) {
		// e.g. 7 and 5 give "07:05".
		return String.format("%02d:%02d", hour, minutes);
	}

	/**
	 * Sets the next alarm. When the intent carries the "alarm_time" extra of a ringing alarm, it
	 * first shows the reminders due at that time (their stored alarmtime) and vibrates when any of
	 * them asks for it.
	 */
	private void handleAlarm(Intent intent) {
		// Without the extra the time is 0, which matches no enabled row, so only rescheduling
		// happens.
		long time = intent == null ? 0 : intent.getLongExtra(EXTRA_ALARM_TIME, 0);
		if (intent != null) {
			// The same Intent object, if handled again, no longer carries a ring time.
			intent.removeExtra(EXTRA_ALARM_TIME);
		}
		StringBuilder text = new StringBuilder();
		boolean vibrate = false;
		for (Map<String, Object> alarm : alarms) {
			if (time != 0 && (Integer) alarm.get("enabled") == 1
					&& (Long) alarm.get("alarmtime") == time) {
				if (text.length() > 0) {
					text.append("\n");
				}
				text.append(timeText((Integer) alarm.get("hour"), (Integer) alarm.get("minutes")))
						.append("  ").append(alarm.get("message"));
				vibrate |= (Integer) alarm.get("vibrate") == 1;
			}
		}
		// Matching must come first, because scheduleNext replaces the due times with the next
		// ones.
		scheduleNext();
		if (text.length() == 0) {
			return;
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Waits 0 ms, then buzzes three times for 500 ms with 500 ms pauses; -1 plays the
				// pattern once.
				vibrator.vibrate(new long[] { 0, 500, 500, 500, 500, 500 }, -1);
			}
		}
		new AlertDialog.Builder(this).setTitle("提醒").setMessage(text.toString())
				.setPositiveButton("知道了", null).show();
	}

	/** Rows of alarm_time: on/off box, time, message and repeat days. */
	class AlarmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// _id was read with getLong, so the Long cast holds.
			return (Long) alarms.get(position).get("_id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(DeskClockMainActivity.this).inflate(
						R.layout.alarm_time, parent, false);
			}
			// The final row map lets the click listener update the row this view shows; a recycled
			// view gets a new listener, which replaces the old one.
			final Map<String, Object> alarm = alarms.get(position);
			CheckBox onoff = (CheckBox) view.findViewById(R.id.clock_onoff);
			((TextView) view.findViewById(R.id.timeDisplay)).setText(timeText(
					(Integer) alarm.get("hour"), (Integer) alarm.get("minutes")));
			((TextView) view.findViewById(R.id.label)).setText(alarm.get("message").toString());
			((TextView) view.findViewById(R.id.daysOfWeek)).setText(daysText(
					(Integer) alarm.get("daysofweek")));
			// setChecked comes before the click listener and does not fire it, so drawing a row
			// never writes to the database.
			onoff.setChecked((Integer) alarm.get("enabled") == 1);
			onoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentValues values = new ContentValues();
					// When onClick runs, isChecked already shows the new state.
					values.put("enabled", ((CheckBox) v).isChecked() ? 1 : 0);
					db.update(RecordDataBase.Alarmclock, values, "_id=?",
							new String[] { String.valueOf(alarm.get("_id")) });
					// scheduleNext reloads the list and notifies the adapter, so the rows redraw
					// from the database.
					scheduleNext();
				}
			});
			return view;
		}
	}
}

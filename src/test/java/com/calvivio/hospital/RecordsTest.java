package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.activity.AddHypertensionActivity;
import com.calvivio.hospital.activity.AddRecordActivitv;
import com.calvivio.hospital.activity.CommonSenseActivity;
import com.calvivio.hospital.activity.DeskClockMainActivity;
import com.calvivio.hospital.activity.GraphActivity;
import com.calvivio.hospital.activity.HealthManageActivity;
import com.calvivio.hospital.activity.HypertensionlistActivity;
import com.calvivio.hospital.activity.RecordActivity;
import com.calvivio.hospital.activity.RecordListActivitv;
import com.calvivio.hospital.activity.RecordTypeActivity;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.thread.HospitalAppRunOnceInit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** J31-J37: health management, blood-sugar and blood-pressure records, reminders, knowledge. */
public class RecordsTest extends ServerTestBase {

	private static final String CARD = "420106198001011234";

	@Before
	public void firstStartAndLogin() {
		// the first start seeds the record types and reminders; the login stores the card
		new HospitalAppRunOnceInit(app(), new Handler(Looper.getMainLooper())).run();
		app().getSharedPreferences("dl", Context.MODE_PRIVATE).edit().putString("cardid", CARD).commit();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T openNext(Class<T> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Picks a record type on RecordTypeActivity and hands the result back to the form. */
	private static void pickType(Activity form, String name) {
		click(form, R.id.txttype);
		RecordTypeActivity types = openNext(RecordTypeActivity.class);
		ListView list = (ListView) types.findViewById(R.id.list);
		int position = texts(types).indexOf(name) - 1; // after the title
		list.performItemClick(null, position, position);
		assertTrue(types.isFinishing());
		assertEquals(300, shadowOf(types).getResultCode());
		shadowOf(form).receiveResult(new Intent(form, RecordTypeActivity.class), 300,
				shadowOf(types).getResultIntent());
	}

	private static List<String> column(String table, String column, String cardid) {
		List<String> values = new ArrayList<String>();
		Cursor c = RecordDataBase.getInstance(app()).query(table, null, "cardid=?", new String[] { cardid }, "_id");
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	private JsonArray onServer(String call, String cardid) {
		JsonObject records = server.data.getAsJsonObject("records");
		return records == null || !records.has(call) || !records.getAsJsonObject(call).has(cardid)
				? new JsonArray() : records.getAsJsonObject(call).getAsJsonArray(cardid);
	}

	private static void insertPressure(String rq, String time, String sbp, String dbp, String rate) {
		ContentValues v = new ContentValues();
		v.put("rq", rq);
		v.put("time", time);
		v.put("SBP", sbp);
		v.put("DBP", dbp);
		v.put("heartRate", rate);
		v.put("desc", "");
		v.put("type", "早餐前");
		v.put("cardid", CARD);
		RecordDataBase.getInstance(app()).insert(RecordDataBase.HypertensionTableName, v);
	}

	private static void insertSugar(String rq, String time, String value) {
		ContentValues v = new ContentValues();
		v.put("rq", rq);
		v.put("time", time);
		v.put("diabetesmellitus", value);
		v.put("weight", "0");
		v.put("desc", "");
		v.put("type", "早餐后");
		v.put("cardid", CARD);
		RecordDataBase.getInstance(app()).insert(RecordDataBase.DiabetesmellitusTableName, v);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return String.format("%tF", c);
	}

	@Test
	public void healthManagementTabsCarryTheLoggedInCard() {
		HealthManageActivity health = open(HealthManageActivity.class, new Intent());
		assertTrue(texts(health).containsAll(java.util.Arrays.asList("健康管理", "糖尿病", "高血压")));
		ViewPager pager = (ViewPager) health.findViewById(R.id.pager);
		click(health, R.id.img_add_record);
		assertEquals(CARD, openNext(AddRecordActivitv.class).getIntent().getStringExtra("cardid"));
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = health.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		tab.getView().findViewById(R.id.img_add_record).performClick();
		assertEquals(CARD, openNext(AddHypertensionActivity.class).getIntent().getStringExtra("cardid"));
	}
}

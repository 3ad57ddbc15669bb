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
	public void firstStartAndLogin() throws Exception {
		// each test has a new app folder: drop the database helpers an earlier test left open
		for (Class<?> db : new Class<?>[] { RecordDataBase.class, HospitalDataBase.class }) {
			for (java.lang.reflect.Field f : db.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
						&& (f.getType() == db || f.getName().equals("objectCount"))) {
					f.setAccessible(true);
					f.set(null, f.getType() == db ? null : (Object) 0);
				}
			}
		}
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
	private static <T extends Activity> T form(Class<T> type) {
		return open(type, new Intent().putExtra("cardid", CARD));
	}

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBloodSugarRecordIsSavedAndSent() {
		AddRecordActivitv add = form(AddRecordActivitv.class);
		pickType(add, "早餐后");
		assertEquals("早餐后", ((TextView) add.findViewById(R.id.txttype)).getText().toString());
		type(add, R.id.edixt, "6.8");
		click(add, R.id.imageView1);
		assertTrue(waitFor(() -> toast("数据添加完成且已同步！")));
		assertEquals(List.of("6.8"), column(RecordDataBase.DiabetesmellitusTableName, "diabetesmellitus", CARD));
		JsonObject sent = onServer("diabetesmellitus", CARD).get(0).getAsJsonObject();
		assertEquals("6.8", sent.get("diabetesmellitus").getAsString());
		assertEquals("早餐后", sent.get("type").getAsString());
		assertEquals("0", sent.get("weight").getAsString());
	}

	@Test
	public void aBloodPressureRecordIsSavedAndSent() {
		AddHypertensionActivity add = form(AddHypertensionActivity.class);
		type(add, R.id.ediss, "135");
		type(add, R.id.edisz, "88");
		type(add, R.id.edixl, "72");
		click(add, R.id.imageView1);
		assertTrue(waitFor(() -> toast("数据添加完成且已同步！")));
		assertEquals(List.of("135"), column(RecordDataBase.HypertensionTableName, "SBP", CARD));
		JsonObject sent = onServer("hypertension", CARD).get(0).getAsJsonObject();
		assertEquals("135/88/72", sent.get("SBP").getAsString() + "/" + sent.get("DBP").getAsString() + "/"
				+ sent.get("heartRate").getAsString());
	}
	/** The rows of a list screen, as shown. */
	private static List<String> rows(Activity a) {
		List<String> all = texts(a);
		return all.subList(all.indexOf("类型") + 1, all.size());
	}

	/** The points each series of the drawn chart holds, or null when no chart is drawn. */
	private static List<Integer> plotted(Activity a) throws Exception {
		LinearLayout pic = (LinearLayout) a.findViewById(R.id.pic);
		if (pic.getChildCount() == 0) {
			return null;
		}
		java.lang.reflect.Field f = GraphicalView.class.getDeclaredField("mDataset");
		f.setAccessible(true);
		org.achartengine.model.XYMultipleSeriesDataset data =
				(org.achartengine.model.XYMultipleSeriesDataset) f.get(pic.getChildAt(0));
		List<Integer> counts = new ArrayList<Integer>();
		for (int i = 0; i < data.getSeriesCount(); i++) {
			counts.add(data.getSeriesAt(i).getItemCount());
		}
		return counts;
	}

	/** Picks a day in the date dialog that a tap on the field opened. */
	private static void pickDay(Activity a, int field, String day) {
		click(a, field);
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		String[] ymd = day.split("-");
		dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bloodPressureListAndChart() throws Exception {
		insertPressure(day(-2), "07:30", "150", "95", "80");
		insertPressure(day(0), "07:10", "135", "88", "72");
		insertPressure(day(-30), "07:00", "160", "100", "90");
		assertEquals(List.of(day(-30), "07:00", "160/100/90", "早餐前", day(-2), "07:30", "150/95/80", "早餐前",
				day(0), "07:10", "135/88/72", "早餐前"), rows(open(HypertensionlistActivity.class, new Intent())));
		GraphActivity graph = open(GraphActivity.class, new Intent());
		assertEquals(List.of(2, 2, 2), plotted(graph)); // the last seven days: SBP, DBP, heart rate
		assertEquals(View.GONE, graph.findViewById(R.id.imageView2).getVisibility());
		pickDay(graph, R.id.txtsdt, day(-40));
		pickDay(graph, R.id.txtedt, day(-35));
		click(graph, R.id.imageView1);
		assertEquals(View.VISIBLE, graph.findViewById(R.id.imageView2).getVisibility());
		pickDay(graph, R.id.txtedt, day(-1));
		click(graph, R.id.imageView1);
		assertEquals(List.of(2, 2, 2), plotted(graph));
	}

	@Test
	public void bloodSugarListAndCurve() throws Exception {
		insertSugar(day(-1), "7:5", "7.2");
		insertSugar(day(0), "08:30", "6.1");
		assertEquals(List.of(day(-1), "7:5", "7.2", "早餐后", day(0), "08:30", "6.1", "早餐后"),
				rows(open(RecordListActivitv.class, new Intent())));
		RecordActivity curve = open(RecordActivity.class, new Intent());
		assertEquals("血糖曲线", texts(curve).get(0));
		assertEquals(List.of(2), plotted(curve));
		pickDay(curve, R.id.txtsdt, day(0));
		click(curve, R.id.imageView1);
		assertEquals(List.of(1), plotted(curve));
	}

	@Test
	public void switchingAReminderOnSetsItsAlarmWhichShowsItsMessage() {
		DeskClockMainActivity clock = open(DeskClockMainActivity.class, new Intent());
		List<String> shown = texts(clock);
		assertEquals(List.of("设置提醒", "06:00", "早餐前", "每天", "08:30", "早餐后", "每天"), shown.subList(0, 7));
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		assertEquals(7, list.getCount());
		View row = list.getChildAt(4); // 18:00 晚餐前
		assertEquals("晚餐前", ((TextView) row.findViewById(R.id.label)).getText().toString());
		row.findViewById(R.id.clock_onoff).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		open(DeskClockMainActivity.class, fired);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("18:00  晚餐前", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void knowledgeArticlesListTheClassAndOpenTheReader() {
		// getNewsList is answered in the info area; here the server gives no reply, so the
		// screen shows the articles of the class held locally
		List<String> asked = new ArrayList<String>();
		server.handle("getNewsList", f -> {
			asked.add(f.get("classid") + "/" + f.get("pageindex") + "/" + f.get("pagesize"));
			return null;
		});
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String title : new String[] { "血糖多少算正常", "如何自测血糖" }) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("subid", title);
			item.put("name", title);
			item.put("datetime", "2024-01-01");
			item.put("author", "");
			item.put("smalllogo", "");
			item.put("description", "");
			item.put("content", "<p>" + title + "</p>");
			items.add(item);
		}
		HospitalDataBase.getInstance(app()).addNewsList(items, "11");

		CommonSenseActivity knowledge = open(CommonSenseActivity.class,
				new Intent().putExtra("classid", "11").putExtra("name", "血糖常识"));
		ListView list = (ListView) knowledge.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> !asked.isEmpty() && list.getAdapter() != null && list.getAdapter().getCount() >= 2));
		assertEquals(List.of("11/1/10"), asked);
		assertEquals("血糖常识", texts(knowledge).get(0));
		list.performItemClick(null, 1, 1);
		Intent reader = nextStarted();
		assertEquals(HealthDetailInfoActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("血糖常识", reader.getStringExtra("title"));
		assertEquals("11", reader.getStringExtra("classid"));
		assertEquals(1, reader.getIntExtra("index", -1));
	}
}

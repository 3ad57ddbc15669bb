/*
 * Tests the health-management screens: adding blood-sugar and blood-pressure records, their lists
 * and charts, reminder alarms and the knowledge articles. Before each test the first-start
 * initialisation runs synchronously, seeding record types and reminders, and a card number is
 * stored as the logged-in user. Forms are opened with that card, filled in through their views and
 * date, time and type pickers, then saved; saved records are read back from the local tables and
 * from the test server's records object. List and chart tests instead insert rows straight into
 * the tables, using dates relative to today so the expected seven-day window and ranges stay valid
 * on any run day.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.thread.HospitalAppRunOnceInit;
import com.google.gson.JsonObject;

/** Health management, blood-sugar and blood-pressure records, reminders, knowledge. */
public class RecordsTest extends ServerTestBase {

	/**
	 * The card number shared by the login preference, every form intent, inserted rows and the
	 * server lookup; the lookups only match rows saved with exactly this value.
	 */
	private static final String CARD = "420106198001011234";

	@Before
	public void firstStartAndLogin() throws Exception {
		// the first start seeds the record types and reminders; the login stores the card
		new HospitalAppRunOnceInit(app(), new Handler(Looper.getMainLooper())).run();
		// Stored under "cardid" in the "dl" preferences, which the health screens read when they
		// hand the card to their add forms.
		app().getSharedPreferences("dl", Context.MODE_PRIVATE).edit().putString("cardid", CARD).commit();
	}

	/**
	 * Fails at once if the next started screen is not the expected class, rather than letting a
	 * later lookup fail on the wrong screen; nextStarted must return an intent here or
	 * getComponent throws.
	 */
	private static <T extends Activity> T openNext(Class<T> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static <T extends Activity> T form(Class<T> type) {
		return open(type, new Intent().putExtra("cardid", CARD));
	}

	/**
	 * Each click is followed by draining the main looper, so dialogs, toasts and started screens
	 * exist before the caller inspects them.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Setting text posts nothing that later steps rely on, so no idle follows.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Compares the expected text against the latest toast, so a missing toast gives false instead
	 * of throwing; used inside waitFor for saves that finish asynchronously.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Formats today plus the offset as year-month-day via %tF; negative offsets give past days,
	 * and month and year boundaries are handled by Calendar.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return String.format("%tF", c);
	}

	/** Picks a record type on RecordTypeActivity and hands the result back to the form. */
	static void pickType(Activity form, String name) {
		click(form, R.id.txttype);
		RecordTypeActivity types = openNext(RecordTypeActivity.class);
		// The type screen's texts start with its title, so a name at index 3 among the texts sits
		// at list position 2.
		int position = texts(types).indexOf(name) - 1; // after the title
		((ListView) types.findViewById(R.id.list)).performItemClick(null, position, position);
		assertTrue(types.isFinishing());
		// The type screen only finishes with a result; it is handed back to the form by hand, with
		// the result code and intent that screen set, so the form's result handler fills in the
		// type field.
		shadowOf(form).receiveResult(new Intent(form, RecordTypeActivity.class), shadowOf(types).getResultCode(),
				shadowOf(types).getResultIntent());
	}

	/** Picks a day in the date dialog that a tap on the field opens. */
	private static void pickDay(Activity a, int field, String day) {
		click(a, field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day.split("-");
		// The picked day is split into year, month and day parts; the month is lowered by one
		// because the date picker counts months from zero, so month 5 is passed as 4.
		dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> column(String table, String column, String cardid) {
		List<String> values = new ArrayList<String>();
		// Rows are filtered by card and ordered by _id, so the values come back in insertion
		// order; the caller closes nothing, as the cursor is closed here.
		Cursor c = RecordDataBase.getInstance(app()).query(table, null, "cardid=?", new String[] { cardid }, "_id");
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	/** The records the server holds for the card. */
	private List<String> onServer(String call, String field) {
		List<String> values = new ArrayList<String>();
		JsonObject records = server.data.getAsJsonObject("records");
		// Returns an empty list when the server has no records object, no entry for the call, or
		// none for the card, so a test can assert that nothing was sent.
		if (records != null && records.has(call) && records.getAsJsonObject(call).has(CARD)) {
			records.getAsJsonObject(call).getAsJsonArray(CARD)
					.forEach(r -> values.add(r.getAsJsonObject().get(field).getAsString()));
		}
		return values;
	}

	/** A record as the add screens store it: date, time, then column/value pairs. */
	private static void insert(String table, String rq, String time, String... values) {
		ContentValues v = new ContentValues();
		v.put("rq", rq);
		v.put("time", time);
		v.put("cardid", CARD);
		// The varargs are read as pairs, so an even count is expected; an odd count would read
		// past the end at values[i + 1].
		for (int i = 0; i < values.length; i += 2) {
			v.put(values[i], values[i + 1]);
		}
		RecordDataBase.getInstance(app()).insert(table, v);
	}

	/** The rows of a list screen, as shown. */
	private static List<String> rows(Activity a) {
		// Everything after the first "类型" text is row content; if that header is missing, indexOf
		// gives -1 and the whole text list is returned.
		List<String> all = texts(a);
		return all.subList(all.indexOf("类型") + 1, all.size());
	}

	/** The points of each series of the drawn chart, or null when none is drawn. */
	private static List<Integer> plotted(Activity a) throws Exception {
		LinearLayout pic = (LinearLayout) a.findViewById(R.id.pic);
		if (pic.getChildCount() == 0) {
			return null;
		}
		// The chart library keeps its dataset in a private field, so it is read through reflection
		// to count the points of each series instead of inspecting pixels.
		Field f = GraphicalView.class.getDeclaredField("mDataset");
		f.setAccessible(true);
		XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) f.get(pic.getChildAt(0));
		List<Integer> counts = new ArrayList<Integer>();
		for (int i = 0; i < data.getSeriesCount(); i++) {
			counts.add(data.getSeriesAt(i).getItemCount());
		}
		return counts;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void healthManagementTabsCarryTheLoggedInCard() {
		HealthManageActivity health = open(HealthManageActivity.class, new Intent());
		assertTrue(texts(health).containsAll(List.of("健康管理", "糖尿病", "高血压")));
		click(health, R.id.img_add_record);
		// The first tab's add button passes the stored card on to the blood-sugar form.
		assertEquals(CARD, openNext(AddRecordActivitv.class).getIntent().getStringExtra("cardid"));
		((ViewPager) health.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The second tab's fragment is found by the tag the pager adapter gives each page, built
		// from the pager id and the page index.
		health.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
				.getView().findViewById(R.id.img_add_record).performClick();
		assertEquals(CARD, openNext(AddHypertensionActivity.class).getIntent().getStringExtra("cardid"));
	}

	/** Picks 9:05 in the time dialog that a tap on the time field opens. */
	private static void pickNineOFive(Activity a) {
		click(a, R.id.txttime);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(9, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aBloodSugarRecordIsSavedAndSent() {
		AddRecordActivitv add = form(AddRecordActivitv.class);
		pickNineOFive(add);
		pickType(add, "早餐后");
		assertEquals("早餐后", ((TextView) add.findViewById(R.id.txttype)).getText().toString());
		type(add, R.id.edixt, "6.8");
		click(add, R.id.imageView1);
		assertTrue(waitFor(() -> toast("数据添加完成且已同步！")));
		// The value typed is stored as text in the local table, and the time picked as 9:05 is
		// stored zero-padded as "09:05".
		assertEquals(List.of("6.8"), column(RecordDataBase.DiabetesmellitusTableName, "diabetesmellitus", CARD));
		assertEquals(List.of("09:05"), column(RecordDataBase.DiabetesmellitusTableName, "time", CARD));
		assertEquals(List.of("6.8"), onServer("diabetesmellitus", "diabetesmellitus"));
		assertEquals(List.of("早餐后"), onServer("diabetesmellitus", "type"));
		// The server also receives a weight of "0" although the form never set one.
		assertEquals(List.of("0"), onServer("diabetesmellitus", "weight"));
	}

	@Test
	public void aBloodPressureRecordIsSavedAndSent() {
		AddHypertensionActivity add = form(AddHypertensionActivity.class);
		pickNineOFive(add);
		type(add, R.id.ediss, "135");
		type(add, R.id.edisz, "88");
		type(add, R.id.edixl, "72");
		click(add, R.id.imageView1);
		assertTrue(waitFor(() -> toast("数据添加完成且已同步！")));
		assertEquals(List.of("135"), column(RecordDataBase.HypertensionTableName, "SBP", CARD));
		assertEquals(List.of("09:05"), column(RecordDataBase.HypertensionTableName, "time", CARD));
		assertEquals(List.of("135"), onServer("hypertension", "SBP"));
		assertEquals(List.of("88"), onServer("hypertension", "DBP"));
		assertEquals(List.of("72"), onServer("hypertension", "heartRate"));
	}

	@Test
	public void bloodPressureListAndChart() throws Exception {
		String table = RecordDataBase.HypertensionTableName;
		insert(table, day(-2), "07:30", "SBP", "150", "DBP", "95", "heartRate", "80", "type", "早餐前");
		insert(table, day(0), "07:10", "SBP", "135", "DBP", "88", "heartRate", "72", "type", "早餐前");
		insert(table, day(-30), "07:00", "SBP", "160", "DBP", "100", "heartRate", "90", "type", "早餐前");
		// Rows were inserted for two days ago, today and thirty days ago, yet the list shows them
		// oldest first, so it orders by date rather than by insertion.
		assertEquals(List.of(day(-30), "07:00", "160/100/90", "早餐前", day(-2), "07:30", "150/95/80", "早餐前",
				day(0), "07:10", "135/88/72", "早餐前"), rows(open(HypertensionlistActivity.class, new Intent())));
		GraphActivity graph = open(GraphActivity.class, new Intent());
		// The default window is the last seven days, so the row from thirty days ago is left out
		// and each of the three series has 2 points.
		assertEquals(List.of(2, 2, 2), plotted(graph)); // the last seven days: SBP, DBP, heart rate
		assertEquals(View.GONE, graph.findViewById(R.id.imageView2).getVisibility());
		pickDay(graph, R.id.txtsdt, day(-40));
		// The range from 40 to 35 days ago holds no record, so the view hidden before is now
		// shown; widening the end to yesterday brings in the rows from 30 and 2 days ago, again 2
		// points per series.
		pickDay(graph, R.id.txtedt, day(-35));
		click(graph, R.id.imageView1);
		assertEquals(View.VISIBLE, graph.findViewById(R.id.imageView2).getVisibility());
		pickDay(graph, R.id.txtedt, day(-1));
		click(graph, R.id.imageView1);
		assertEquals(List.of(2, 2, 2), plotted(graph));
	}

	@Test
	public void bloodSugarListAndCurve() throws Exception {
		String table = RecordDataBase.DiabetesmellitusTableName;
		// A time of "7:5" is stored and listed as given, unpadded.
		insert(table, day(-1), "7:5", "diabetesmellitus", "7.2", "type", "早餐后");
		insert(table, day(0), "08:30", "diabetesmellitus", "6.1", "type", "早餐后");
		assertEquals(List.of(day(-1), "7:5", "7.2", "早餐后", day(0), "08:30", "6.1", "早餐后"),
				rows(open(RecordListActivitv.class, new Intent())));
		RecordActivity curve = open(RecordActivity.class, new Intent());
		assertEquals("血糖曲线", texts(curve).get(0));
		assertEquals(List.of(2), plotted(curve));
		// Moving the start to today leaves only today's reading, so the single series drops from 2
		// points to 1.
		pickDay(curve, R.id.txtsdt, day(0));
		click(curve, R.id.imageView1);
		assertEquals(List.of(1), plotted(curve));
	}

	@Test
	public void switchingAReminderOnSetsItsAlarmWhichShowsItsMessage() {
		DeskClockMainActivity clock = open(DeskClockMainActivity.class, new Intent());
		// The first seven texts are the title and the first two seeded reminders, each as time,
		// label and repeat.
		assertEquals(List.of("设置提醒", "06:00", "早餐前", "每天", "08:30", "早餐后", "每天"), texts(clock).subList(0, 7));
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		assertEquals(7, list.getCount());
		View row = list.getChildAt(4);
		assertEquals("晚餐前", ((TextView) row.findViewById(R.id.label)).getText().toString());
		row.findViewById(R.id.clock_onoff).performClick();

		// Switching one reminder on schedules its alarm at 18:00 and later than now; the alarm's
		// pending intent, reopened on the clock screen, shows a dialog with the time and label.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals("18:00", String.format("%tR", at));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		open(DeskClockMainActivity.class, shadowOf(alarm.operation).getSavedIntent());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("18:00  晚餐前", shadowOf(dialog).getMessage().toString());
	}

	/** Taps 血糖常识 (page 0) or 血压常识 (page 1) of health management and waits for its articles. */
	private static CommonSenseActivity knowledge(HealthManageActivity health, int page, String... titles) {
		((ViewPager) health.findViewById(R.id.pager)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		// Both pages' fragments expose their knowledge button under the same view id, so only the
		// page index changes between blood sugar and blood pressure.
		health.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(R.id.img_diabetes_mellitus).performClick();
		CommonSenseActivity screen = openNext(CommonSenseActivity.class);
		// The articles load asynchronously, so the check waits until every expected title is
		// shown.
		assertTrue(waitFor(() -> texts(screen).containsAll(List.of(titles))));
		return screen;
	}

	@Test
	public void eachKnowledgeScreenListsItsOwnArticlesAndOpensTheReader() {
		HealthManageActivity health = open(HealthManageActivity.class, new Intent());
		CommonSenseActivity sugar = knowledge(health, 0, "血糖常识", "血糖多少算正常", "如何自测血糖", "低血糖的识别与处理");
		assertEquals(3, ((ListView) sugar.findViewById(android.R.id.list)).getAdapter().getCount());
		((ListView) sugar.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Intent reader = nextStarted();
		assertEquals(HealthDetailInfoActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("血糖常识", reader.getStringExtra("title"));
		// The reader is told the screen title, a class id and the tapped position as its index.
		assertEquals("11", reader.getStringExtra("classid"));
		assertEquals(1, reader.getIntExtra("index", -1));
		CommonSenseActivity pressure = knowledge(health, 1, "血压常识", "高血压的诊断标准", "高血压患者的饮食原则");
		assertEquals(2, ((ListView) pressure.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aRecordWithoutItsRequiredValuesIsRefused() {
		AddRecordActivitv sugar = form(AddRecordActivitv.class);
		pickType(sugar, "午餐前");
		click(sugar, R.id.imageView1); // no blood sugar
		assertTrue(toast("带'*'的均为必填项，请填写完整信息！"));
		AddHypertensionActivity pressure = form(AddHypertensionActivity.class);
		type(pressure, R.id.ediss, "135");
		// Resetting first keeps the toast from the blood-sugar form from satisfying the check for
		// the blood-pressure form.
		ShadowToast.reset();
		click(pressure, R.id.imageView1); // no diastolic
		assertTrue(toast("带'*'的均为必填项，请填写完整信息！"));
		// Neither refused form wrote a row for the card.
		assertTrue(column(RecordDataBase.DiabetesmellitusTableName, "_id", CARD).isEmpty());
		assertTrue(column(RecordDataBase.HypertensionTableName, "_id", CARD).isEmpty());
	}

	@Test
	public void aRecordWithoutACardIsKeptButNotSynced() {
		// With an empty card the record is still saved locally under the empty card, but the toast
		// lacks the sync wording and the server never gets a records object.
		AddHypertensionActivity add = open(AddHypertensionActivity.class, new Intent().putExtra("cardid", ""));
		type(add, R.id.ediss, "120");
		type(add, R.id.edisz, "80");
		click(add, R.id.imageView1);
		assertTrue(waitFor(() -> toast("数据添加完成!")));
		assertEquals(List.of("120"), column(RecordDataBase.HypertensionTableName, "SBP", ""));
		assertNull(server.data.get("records"));
	}

	@Test
	public void daysAfterTodayAndAStartAfterTheEndAreRefused() {
		AddRecordActivitv add = form(AddRecordActivitv.class);
		// A day after today is refused with a toast and the field is set back to today.
		pickDay(add, R.id.txtrq, day(1));
		assertTrue(toast("所选时间不能超过今天 ！"));
		assertEquals(day(0), ((TextView) add.findViewById(R.id.txtrq)).getText().toString());
		GraphActivity graph = open(GraphActivity.class, new Intent());
		pickDay(graph, R.id.txtsdt, day(-1));
		// A start day after the end day is refused only when the chart button is tapped.
		pickDay(graph, R.id.txtedt, day(-3));
		click(graph, R.id.imageView1);
		assertTrue(toast("起始时间不能大于结束时间，请重新选择！"));
	}

	@Test
	public void switchingTheReminderOffCancelsItsAlarm() {
		DeskClockMainActivity clock = open(DeskClockMainActivity.class, new Intent());
		View box = ((ListView) clock.findViewById(R.id.alarms_list)).getChildAt(0).findViewById(R.id.clock_onoff);
		box.performClick();
		assertNotNull(alarms().getNextScheduledAlarm());
		// A second tap on the same switch cancels the alarm, leaving none scheduled.
		box.performClick();
		assertNull(alarms().getNextScheduledAlarm());
	}
}

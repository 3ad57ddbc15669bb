/*
 * Exercises the diagnosis-and-treatment screens end to end against the test server: the query
 * menu, physical-exam reports, outpatient lab reports, and the inpatient admission lookup with its
 * fee, deposit and top-up screens. Each test logs in the seeded account and opens a screen with
 * open. It drives the widgets, then takes the intent the app started with nextStarted and opens
 * that screen in turn. Network work runs on worker threads, so results are awaited with waitFor
 * before the test asserts on the visible texts that seen collects. Several tests edit server.data
 * before or during the run to create a case, such as an empty department or items that arrive
 * late.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvivio.hospital.activity.Account_prepaid;
import com.calvivio.hospital.activity.Account_prepaid_next;
import com.calvivio.hospital.activity.BeHospitalizedLogActivity;
import com.calvivio.hospital.activity.CopyOfHospitalMessage;
import com.calvivio.hospital.activity.Check_cost_date;
import com.calvivio.hospital.activity.Check_cost_history;
import com.calvivio.hospital.activity.Check_cost_type;
import com.calvivio.hospital.activity.DiagnosisAndTreatActivity;
import com.calvivio.hospital.activity.HospitalMessage;
import com.calvivio.hospital.activity.PaymentQueryActivity;
import com.calvivio.hospital.activity.cost_date_list;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.dao.PersonDataBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The diagnosis menu, physical-exam reports, outpatient lab reports, inpatient fees. */
@Config(qualifiers = "w360dp-h760dp")
public class ReportsTest extends ServerTestBase {

	/**
	 * Idling the main looper first lets a toast posted from a click or a callback be shown, so the
	 * text read is the one the last action produced rather than an earlier one.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view of the pager page at a position. */
	private static View page(FragmentActivity activity, int position) {
		// A fragment pager adapter tags each page fragment "android:switcher:" plus the pager id
		// and the position, so this finds the page without reaching the adapter; a page not yet
		// created has no fragment, and the next line then throws.
		Fragment f = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f.getView();
	}

	/** Types into the latest number dialog and presses its OK button. */
	private static void enterNumber(String number) {
		// Must run right after the click that opens the number dialog, since it takes whichever
		// alert dialog was shown last.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The texts on screen once the pending layout has run. */
	private static List<String> seen(Activity activity) {
		// Advancing the main looper's clock by 100 ms, rather than only running what is due now,
		// lets delayed posts such as pending layout run before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return texts(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity activity, String text) {
		return seen(activity).contains(text);
	}

	@Test
	public void menuAsksForAPersonFirstThenOpensEachQuery() {
		// Before logging in no person is stored, so the exam and outpatient rows must send the
		// user to the person-add screen.
		DiagnosisAndTreatActivity menu = open(DiagnosisAndTreatActivity.class,
				new Intent(app(), DiagnosisAndTreatActivity.class));
		assertTrue(seen(menu).containsAll(List.of("诊疗查询", "体检", "门诊", "住院", "费用查询")));
		ListView rows = menu.findViewById(R.id.list);
		rows.performItemClick(null, 0, 0);
		assertEquals("没有个人资料，请在个人资料中添加！", toast());
		// nextStarted takes the intent off Robolectric's record, so each later call sees only what
		// the app started after it.
		Intent add = nextStarted();
		assertEquals(PersonAddActivity.class.getName(), add.getComponent().getClassName());
		// The type extra differs by row: 2 from row 0, 3 from row 1.
		assertEquals(2, add.getIntExtra("type", 0));
		rows.performItemClick(null, 1, 1);
		assertEquals(3, nextStarted().getIntExtra("type", 0));

		// After login the seeded persons exist, so the same rows now open the query screens
		// themselves, each showing the first person's name or the admission title.
		logIn("1");
		rows.performItemClick(null, 0, 0);
		assertTrue(shows(open(PhysicalExaminationActivity.class, nextStarted()), "张三"));
		rows.performItemClick(null, 1, 1);
		assertTrue(shows(open(OutpatientsActivity.class, nextStarted()), "张三"));
		rows.performItemClick(null, 2, 2);
		assertTrue(shows(open(BeHospitalizedLogActivity.class, nextStarted()), "住院"));
	}

	@Test
	public void anExamAddedByNumberOpensItsSummaryAndDepartments() {
		logIn("1");
		// The exam screen is given types as an int, while the outpatient screen below gets the
		// string "0"; each must keep the kind of extra its screen expects.
		Intent start = new Intent(app(), PhysicalExaminationActivity.class).putExtra("types", 0);
		PhysicalExaminationActivity exams = open(PhysicalExaminationActivity.class, start);
		// Page 0 belongs to the first seeded person, and the exam number added here is that
		// person's.
		View page = page(exams, 0);
		page.findViewById(R.id.imgadd).performClick();
		enterNumber("TJ240510001");
		ListView list = page.findViewById(R.id.list);
		// The exam is fetched on a worker thread and the list only turns visible once a result is
		// in, so the test waits on visibility before counting rows.
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shows(exams, "2024-05-10"));

		// Tapping the only row opens the detail screen; the asserted texts cover both tabs: the
		// summary with result and advice joined by line breaks, and each department's items with
		// their flag.
		list.performItemClick(null, 0, 0);
		PhysicalInDetailActivity report = open(PhysicalInDetailActivity.class, nextStarted());
		List<String> texts = seen(report);
		assertTrue(texts.toString(), texts.containsAll(List.of("总检报告", "分科室报告",
				"体检结果：\n血压偏高，余项未见明显异常。\n\n医生建议：\n低盐饮食，规律作息，三个月后复查血压。",
				"一般检查", "内科", "检查项：收缩压\n结果：148mmHg\n正常值：90-139mmHg", "异常偏高",
				"检查项：心率\n结果：76次/分\n正常值：60-100次/分")));
	}

	@Test
	public void anExamOfSomeoneElseOrNoNumberAddsNothing() {
		logIn("1");
		PhysicalExaminationActivity exams = open(PhysicalExaminationActivity.class,
				new Intent(app(), PhysicalExaminationActivity.class).putExtra("types", 0));
		// Page 1 is the second person's page: an empty number is refused at once with a toast, and
		// the first person's exam number finds no report there, leaving the list hidden.
		View page = page(exams, 1);
		page.findViewById(R.id.imgn).performClick();
		enterNumber("");
		assertEquals("请填写体检编号！", toast());
		page.findViewById(R.id.imgadd).performClick();
		enterNumber("TJ240510001");
		assertTrue(waitFor(() -> "未查到体检报告！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void theReportsOfTheLastFifteenDaysOpenWithTheirItems() {
		logIn("1");
		Intent start = new Intent(app(), OutpatientsActivity.class).putExtra("types", "0");
		OutpatientsActivity reports = open(OutpatientsActivity.class, start);
		View page = page(reports, 0);
		// The page must show 100001 as soon as it loads, before any query runs.
		assertTrue(shows(reports, "100001"));
		// The start field's default is read now so the listed texts can be checked to contain the
		// same date after the query.
		String from = ((TextView) page.findViewById(R.id.txtime)).getText().toString();
		page.findViewById(R.id.img_time_ok).performClick();
		ListView list = page.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
		// Only two of the first person's reports are listed in the default range; 尿常规 must stay
		// out.
		assertEquals(2, list.getAdapter().getCount());
		List<String> texts = seen(reports);
		assertTrue(texts.toString() + from, texts.containsAll(List.of("血常规", "肝功能", from)));
		assertFalse(texts.contains("尿常规"));

		list.performItemClick(null, 0, 0);
		OutpatientsResultActivity items = open(OutpatientsResultActivity.class, nextStarted());
		texts = seen(items);
		// The first report's items show name, result, range and a flag for a value outside the
		// range.
		assertTrue(texts.containsAll(List.of("检查项：白细胞计数", "检查结果：11.6×10^9/L",
				"正常范围：4.0-10.0×10^9/L", "偏高")));
		// Examiner and reviewer sit in fixed text views rather than in the list, so they are read
		// by id.
		assertEquals("检验人：周检", text(items, R.id.textjcrqxm));
		assertEquals("审核人：吴审", text(items, R.id.textshrxm));
	}

	/** A department of an exam with no items yet (放射科) shows none; the others keep their own. */
	@Test
	public void aDepartmentWithoutItemsLeavesTheOthersTheirOwn() {
		// An extra department with an empty items array is appended to the first exam's groups on
		// the server before login, so the app receives it with the fetch.
		JsonObject radiology = new JsonObject();
		radiology.addProperty("ZHBH", "00");
		radiology.addProperty("KSBM", "K00");
		radiology.addProperty("KSMC", "放射科");
		radiology.add("items", new JsonArray());
		zhang().getAsJsonArray("exams").get(0).getAsJsonObject().getAsJsonArray("groups").add(radiology);
		logIn("1");
		PhysicalExaminationActivity exams = open(PhysicalExaminationActivity.class,
				new Intent(app(), PhysicalExaminationActivity.class).putExtra("types", 0));
		page(exams, 0).findViewById(R.id.imgadd).performClick();
		enterNumber("TJ240510001");
		ListView list = page(exams, 0).findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
		list.performItemClick(null, 0, 0);
		PhysicalInDetailActivity report = open(PhysicalInDetailActivity.class, nextStarted());
		seen(report);
		// Page 1 of the detail pager holds the per-department expandable list; its groups and
		// children are Maps keyed by the same field names the server JSON uses.
		ExpandableListAdapter items = ((ExpandableListView) page(report, 1).findViewById(android.R.id.list))
				.getExpandableListAdapter();
		// Though appended last on the server, the empty department is expected first, and the two
		// seeded ones keep their order after it.
		assertEquals(List.of("放射科", "一般检查", "内科"), List.of(group(items, 0), group(items, 1), group(items, 2)));
		assertEquals(0, items.getChildrenCount(0));
		// Group 2 is the second seeded department; its first child still being the heart-rate item
		// shows that the empty group shifted no items into or out of its neighbours.
		assertTrue(((Map<?, ?>) items.getChild(2, 0)).get("XMMC").toString().startsWith("检查项：心率"));
	}

	private static Object group(ExpandableListAdapter items, int position) {
		// Each group is a Map whose KSMC entry holds the department name shown.
		return ((Map<?, ?>) items.getGroup(position)).get("KSMC");
	}

	/** 张三's clinic card on the server. */
	private JsonObject zhang() {
		// Returns the live JSON object, so changes made to it alter what the server answers from
		// then on.
		return server.data.getAsJsonObject("reports").getAsJsonArray("cards").get(0).getAsJsonObject();
	}

	/** A report whose items the server had not yet when the list came: a tap fetches them, then opens it. */
	@Test
	public void aReportWhoseItemsCameLaterFetchesThemWhenOpened() {
		// The first lab report's items are taken out before the list is fetched and put back
		// after, so the app holds the report without items until the tap.
		JsonObject blood = zhang().getAsJsonArray("labReports").get(0).getAsJsonObject();
		JsonArray later = blood.getAsJsonArray("items");
		blood.add("items", new JsonArray());
		logIn("1");
		OutpatientsActivity reports = open(OutpatientsActivity.class,
				new Intent(app(), OutpatientsActivity.class).putExtra("types", "0"));
		page(reports, 0).findViewById(R.id.img_time_ok).performClick();
		ListView list = page(reports, 0).findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
		blood.add("items", later);

		list.performItemClick(null, 0, 0);
		// A one-element array lets the lambda store the intent it finds, since a local it captures
		// must be effectively final.
		Intent[] fetched = new Intent[1];
		assertTrue(waitFor(() -> (fetched[0] = nextStarted()) != null));
		// A second tap, now that the items are held, must start the same report directly, so both
		// intents carry the same id.
		list.performItemClick(null, 0, 0);
		assertEquals(nextStarted().getStringExtra("id"), fetched[0].getStringExtra("id"));
		assertTrue(seen(open(OutpatientsResultActivity.class, fetched[0])).contains("检查项：白细胞计数"));
	}

	/** Picks a day some days before today in the date picker that the field opens. */
	private static void pickDay(View page, int field, int daysAgo) {
		page.findViewById(field).performClick();
		// LocalDate months run 1 to 12 and the picker's run 0 to 11, hence the minus one; a day in
		// May is set as month 4.
		LocalDate day = LocalDate.now().minusDays(daysAgo);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling lets whatever the OK click posted run before the field is compared with the
		// yyyy-MM-dd form that LocalDate.toString gives.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day.toString(), ((TextView) page.findViewById(field)).getText().toString());
	}

	@Test
	public void eachPersonKeepsItsReportsAndAnEmptyRangeSaysSo() {
		logIn("1");
		OutpatientsActivity reports = open(OutpatientsActivity.class,
				new Intent(app(), OutpatientsActivity.class).putExtra("types", "0"));
		// Page 0 is the first person's and page 1 the second's; each is queried separately and
		// must list only its own reports.
		View zhang = page(reports, 0), li = page(reports, 1);
		ListView zhangs = zhang.findViewById(R.id.list), lis = li.findViewById(R.id.list);
		zhang.findViewById(R.id.img_time_ok).performClick();
		assertTrue(waitFor(() -> zhangs.getVisibility() == View.VISIBLE));
		li.findViewById(R.id.img_time_ok).performClick();
		assertTrue(waitFor(() -> lis.getVisibility() == View.VISIBLE));
		assertEquals(1, lis.getAdapter().getCount());
		zhangs.performItemClick(null, 1, 1);
		// Row 1 of the first person's list is the second report, whose number travels in the bgdh
		// extra.
		assertEquals("JY20002", nextStarted().getStringExtra("bgdh"));

		// A range from 30 to 20 days back holds none of the seeded reports, so the query must end
		// in the empty-range toast rather than a list.
		pickDay(zhang, R.id.txtime, 30);
		pickDay(zhang, R.id.txtetime, 20);
		zhang.findViewById(R.id.img_time_ok).performClick();
		assertTrue(waitFor(() -> "该时间段内，未查到门诊检查报告！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Opens the admission-number screen with the persons loaded into its spinner. */
	private static BeHospitalizedLogActivity admissionScreen(int count) {
		// The spinner's persons load asynchronously, so callers give the count expected and the
		// method waits until the spinner holds that many.
		BeHospitalizedLogActivity log = open(BeHospitalizedLogActivity.class,
				new Intent(app(), BeHospitalizedLogActivity.class));
		Spinner persons = log.findViewById(R.id.talkactivity_spinner_personselect);
		assertTrue(waitFor(() -> persons.getCount() == count));
		return log;
	}

	/** Picks the person from the spinner's drop-down list, types the number and queries. */
	private static void query(BeHospitalizedLogActivity log, int person, String number) {
		Spinner persons = log.findViewById(R.id.talkactivity_spinner_personselect);
		persons.performClick();
		// The spinner's drop-down shows as an alert dialog under Robolectric, so its list view is
		// taken from the latest one.
		ListView dropDown = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The idle lets the drop-down lay out its rows, so getChildAt returns the row for the
		// person instead of null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		dropDown.performItemClick(dropDown.getChildAt(person), person, person);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) log.findViewById(R.id.editText1)).setText(number);
		// imageView2 is the query button; the answer comes from a worker thread, so callers wait
		// for its result.
		log.findViewById(R.id.imageView2).performClick();
	}

	@Test
	public void aBoundAdmissionShowsItsSummaryFeesByTypeAndDayAndDeposits() {
		logIn("1");
		BeHospitalizedLogActivity log = admissionScreen(2);
		query(log, 0, "ZY2403001");
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
		HospitalMessage summary = open(HospitalMessage.class, next[0]);
		assertTrue(seen(summary).containsAll(List.of("张三", "ZY2403001", "消化内科", "城镇职工医保",
				"2024-03-01", "2024-03-04", "948.00")));
		// The bound admission is stored on the phone in the person's row, column hospita, found
		// through the ID column.
		Cursor row = PersonDataBase.getInstance(app()).query(PersonDataBase.PersonTableName, null,
				"ID=?", new String[] { "420106198001011234" }, null);
		assertTrue(row.moveToFirst());
		assertEquals("ZY2403001", row.getString(row.getColumnIndex("hospita")));
		row.close();
		// The server also records the binding, mapping the admission number to the same ID number.
		assertEquals("420106198001011234", server.data.getAsJsonObject("reports")
				.getAsJsonObject("bindings").get("ZY2403001").getAsString());

		summary.findViewById(R.id.button_check_cost_type).performClick();
		Check_cost_type types = open(Check_cost_type.class, nextStarted());
		// Each fee list is filled once the server answers, so the screen's adapter is awaited
		// before its texts are checked.
		assertTrue(waitFor(() -> ((ListView) types.findViewById(R.id.list)).getAdapter() != null));
		assertTrue(seen(types).containsAll(List.of("住院费:", "120.00元", "药品费:", "130.00元",
				"检查费:", "260.00元", "护理、会诊费:", "18.00元")));

		summary.findViewById(R.id.button_check_cost_date).performClick();
		Check_cost_date day = open(Check_cost_date.class, nextStarted());
		ListView fees = day.findViewById(R.id.list);
		assertTrue(waitFor(() -> fees.getAdapter() != null));
		// The four totals are fixed by the seeded fee data; the asserted balance 623.00 equals the
		// deposit 1000.00 minus the total 377.00.
		assertEquals("377.00元", text(day, R.id.txt_feiyongheji));
		assertEquals("272.00元", text(day, R.id.txt_zifeiheji));
		assertEquals("623.00元", text(day, R.id.txt_dangriyue));
		assertEquals("1000.00元", text(day, R.id.txt_yujiaokuan));
		assertTrue(seen(day).containsAll(List.of("2024-03-01", "药品费", "65.00元", "一次性卫生材料", "12.00元")));
		// Row 1 is the day's second fee group; tapping it opens that group's items with quantity
		// and unit price.
		fees.performItemClick(null, 1, 1);
		cost_date_list items = open(cost_date_list.class, nextStarted());
		assertTrue(seen(items).containsAll(List.of("2024-03-01", "奥美拉唑注射液", "65.00元", "数量：2",
				"32.50元/支", "胃镜检查", "260.00元")));

		summary.findViewById(R.id.button_check_cost_history).performClick();
		Check_cost_history deposits = open(Check_cost_history.class, nextStarted());
		ListView paid = deposits.findViewById(R.id.list);
		// Deposits arrive asynchronously; waiting for two rows avoids checking a half-filled list.
		assertTrue(waitFor(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 2));
		assertTrue(seen(deposits).containsAll(List.of("2024-03-01 08:40:00", "1000.00元", "现金预交",
				"2024-03-02 14:10:00", "500.00元", "银行卡预交", "100001")));

		// 缴费查询's 住院缴费 tab lists the deposits stored, each once
		FragmentActivity query = open(PaymentQueryActivity.class, null);
		// The payment query pager is pager_query, and its page 1 is the inpatient tab; two rows
		// means each deposit shown above was stored once.
		Fragment inpatient = query.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_query + ":1");
		assertEquals(2, ((ListView) inpatient.getView().findViewById(R.id.lv_listview)).getCount());
	}

	@Test
	public void anAdmissionOfSomeoneElseAnUnknownOneOrNoneIsRefused() {
		logIn("1");
		BeHospitalizedLogActivity log = admissionScreen(2);
		// An empty number is refused before any request, so one idle in toast is enough to see the
		// message.
		query(log, 0, "");
		assertEquals("以上均为必填项，请填写完整信息！", toast());
		// The second person asking for the first person's admission is refused, and the server
		// stores no binding.
		query(log, 1, "ZY2403001");
		assertTrue(waitFor(() -> "您的信息有误！".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject bindings = server.data.getAsJsonObject("reports").getAsJsonObject("bindings");
		assertEquals(0, bindings.size());
		// An unknown number gives a not-found toast, starts nothing and leaves the screen open.
		query(log, 0, "ZY2409999");
		assertTrue(waitFor(() -> "未找到记录".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(nextStarted());
		assertFalse(log.isFinishing());

		// once 张三's admission is stored on the phone, 李梅's next try is refused the same way
		query(log, 0, "ZY2403001");
		assertTrue(waitFor(() -> nextStarted() != null));
		query(admissionScreen(2), 1, "ZY2403001");
		assertTrue(waitFor(() -> "您的信息有误！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(nextStarted());
		assertEquals("[ZY2403001]", bindings.keySet().toString());
	}

	/** Looking at the drop-down and closing it keeps the person; a stay not yet ended has no discharge date. */
	@Test
	public void aStayNotYetEndedQueriedAfterClosingTheDropDown() {
		// Blanks the discharge date of every admission on every card before login, so the app
		// fetches a stay that has not ended.
		for (JsonElement card : server.data.getAsJsonObject("reports").getAsJsonArray("cards")) {
			if (card.getAsJsonObject().has("admissions")) {
				card.getAsJsonObject().getAsJsonArray("admissions").forEach(a -> a.getAsJsonObject().addProperty("outdate", ""));
			}
		}
		logIn("1");
		BeHospitalizedLogActivity log = admissionScreen(2);
		// The drop-down is opened and cancelled without a pick, so the spinner keeps its first
		// person and the query goes out for that person.
		log.findViewById(R.id.talkactivity_spinner_personselect).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		((EditText) log.findViewById(R.id.editText1)).setText("ZY2403001");
		log.findViewById(R.id.imageView2).performClick();
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
		// The second summary screen gets the same extras as the first, so both must render the
		// blank discharge date the same way.
		Intent copy = new Intent(app(), CopyOfHospitalMessage.class).putExtras(next[0]);
		for (Activity summary : List.of(open(HospitalMessage.class, next[0]), open(CopyOfHospitalMessage.class, copy))) {
			assertEquals("2024-03-01", text(summary, R.id.txt_zhuyuanriqi));
			assertEquals("", text(summary, R.id.txt_chuyuanriqi));
		}
	}

	/** With the persons deleted (the provider tells the screen's loader), the spinner is left empty. */
	@Test
	public void withThePersonsDeletedTheSpinnerIsEmpty() {
		logIn("1");
		Spinner persons = admissionScreen(2).findViewById(R.id.talkactivity_spinner_personselect);
		// A delete with no selection removes every person through the provider; the screen's
		// loader is told of the change and reloads an empty list.
		app().getContentResolver().delete(PersonContentProvider.PERSON_CONTENT_URI, null, null);
		assertTrue(waitFor(() -> persons.getCount() == 0));
	}

	/** 预交款 on an admission's summary opens the top-up with its name, number and balance. */
	@Test
	public void prepaidOnTheSummaryOpensTheTopUpOfThatAdmission() {
		logIn("1");
		// The admission must first be bound through a query, since the summary screen and its
		// top-up button are reached only that way.
		query(admissionScreen(2), 0, "ZY2403001");
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
		open(HospitalMessage.class, next[0]).findViewById(R.id.button_prepaid).performClick();
		Account_prepaid prepaid = open(Account_prepaid.class, nextStarted());
		// The top-up screen shows its title, the person, the admission number and the balance
		// passed on from the summary.
		assertTrue(seen(prepaid).containsAll(List.of("就诊账号充值", "张三", "ZY2403001", "948.00")));
		prepaid.findViewById(R.id.prepaid_confirm).performClick();
		Intent topUp = nextStarted();
		Account_prepaid_next methods = open(Account_prepaid_next.class, topUp);
		assertTrue(seen(methods).containsAll(List.of("网上银行", "信用卡")));
		// Each back button on the methods screen must finish it; the same intent is opened again
		// to test the second button on a fresh instance.
		methods.findViewById(R.id.prepaid_online_back).performClick();
		assertTrue(methods.isFinishing());
		Account_prepaid_next card = open(Account_prepaid_next.class, topUp);
		card.findViewById(R.id.prepaid_master_back).performClick();
		assertTrue(card.isFinishing());
		// the second summary screen's 预交款 opens the same top-up
		Intent copy = new Intent(app(), CopyOfHospitalMessage.class).putExtras(next[0]);
		// The balance travels in the yue extra, so the extra is checked to confirm the copy
		// summary passes it on unchanged.
		open(CopyOfHospitalMessage.class, copy).findViewById(R.id.button_prepaid).performClick();
		assertEquals("948.00", open(Account_prepaid.class, nextStarted()).getIntent().getStringExtra("yue"));
	}
}

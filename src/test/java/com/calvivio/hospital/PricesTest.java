/*
 * Tests the price-lookup and settings screens end to end against the test server. Each price test
 * loads one data set through loadData, opens the list screen reached from a guide row, then drives
 * it the way a user would: typing a key, tapping the search button, tapping a row, and opening the
 * started screen with the intent it was given. Every tap is followed by draining the main looper,
 * so work posted by click handlers has run before any assertion. Checks read the shown texts, list
 * counts, toasts, the stored preferences and the record tables.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvivio.hospital.activity.AboutActivity;
import com.calvivio.hospital.activity.LookDrugActivity;
import com.calvivio.hospital.activity.ProjectActivity;
import com.calvivio.hospital.activity.ProjectListActivity;
import com.calvivio.hospital.activity.SetActivity;
import com.calvivio.hospital.activity.ewmActivity;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.service.LoadDataService;

/** Drug prices, fee-item prices, settings. */
public class PricesTest extends ServerTestBase {

	/**
	 * Runs every message queued on the main looper; without it, results posted from click handlers
	 * would not exist yet when the assertions read the screen.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the search box and taps the search button. */
	private static void search(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.editdoctor)).setText(text);
		// The search button, not the text change, triggers the lookup, so the idle after it is
		// what makes the new list or the started screen visible.
		activity.findViewById(R.id.imgdoctor).performClick();
		idle();
	}

	/** Taps the row at position and returns the started activity's intent. */
	private static Intent tapRow(ListView list, int position) {
		// The adapter builds the row view handed to the click listener, and the position doubles
		// as the row id; the screen the tap starts is taken from nextStarted, which may be null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return nextStarted();
	}

	/**
	 * Counts adapter entries rather than drawn children, so rows the list has not laid out still
	 * count.
	 */
	private static int rows(Activity activity) {
		return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount();
	}

	@Test
	public void drugPricesByTypeUnderLetterHeadersAndBySearch() {
		// The drug data must be loaded before the screen opens, since the screen reads it only
		// when it is created.
		loadData(LoadDataService.CMD_DRUGINFO);
		DrugInfoActivity drugs = open(DrugInfoActivity.class, guideRow(7));
		idle();
		ViewPager pager = (ViewPager) drugs.findViewById(R.id.pager);
		// Page 0 of the pager holds the first type's list; its letter headers and drug names
		// appear among the screen texts checked below.
		ListView western = (ListView) pager.getChildAt(0).findViewById(android.R.id.list);
		List<String> shown = texts(drugs);
		assertTrue(shown.toString(), shown.containsAll(List.of("西药", "中药", "中成药",
				"A", "阿莫西林胶囊", "B", "布洛芬缓释胶囊", "E", "二甲双胍片", "T")));

		Intent detail = tapRow(western, 1);
		assertEquals("1", detail.getStringExtra("type"));
		List<String> medicine = texts(open(MedicineActivity.class, detail));
		assertTrue(medicine.toString(), medicine.containsAll(List.of("布洛芬缓释胶囊",
				"规格：0.3g×20粒", "价格：18.00元/盒", "生产厂家：济民药业有限公司")));

		// A search from the drug screen starts a separate result screen instead of filtering in
		// place, so the result is opened from the next started intent.
		search(drugs, "丸");
		LookDrugActivity found = open(LookDrugActivity.class, nextStarted());
		assertEquals(2, rows(found));
		assertTrue(texts(found).containsAll(List.of("六味地黄丸", "复方丹参滴丸")));
		detail = tapRow((ListView) found.findViewById(R.id.list), 1);
		assertEquals("5", detail.getStringExtra("type"));
		assertTrue(texts(open(MedicineActivity.class, detail)).contains("价格：26.50元/瓶"));
	}

	@Test
	public void drugSearchRefusesAnEmptyKeyAndFindsNothingForAnUnknownOne() {
		loadData(LoadDataService.CMD_DRUGINFO);
		DrugInfoActivity drugs = open(DrugInfoActivity.class, guideRow(7));
		// An empty key is refused with a toast and starts nothing, which the null from nextStarted
		// confirms.
		search(drugs, "");
		assertEquals("请填写您要查找的信息！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// The result screen reads its key from the "key" extra, so it can be opened directly; a
		// key that matches nothing yields 0 rows, and a new search from that screen filters in
		// place to 3.
		LookDrugActivity found = open(LookDrugActivity.class,
				new Intent(drugs, LookDrugActivity.class).putExtra("key", "青霉素"));
		assertEquals(0, rows(found));
		search(found, "片");
		assertEquals(3, rows(found));
	}

	@Test
	public void feeItemPricesSearchAndDetail() {
		loadData(LoadDataService.CMD_Project);
		ProjectListActivity items = open(ProjectListActivity.class, guideRow(8));
		// The full list shows exactly one row per entry in the server's projects array, so adding
		// fixture items changes the expected count without edits here.
		assertEquals(server.data.getAsJsonArray("projects").size(), rows(items));

		search(items, "诊查费");
		assertEquals(3, rows(items));
		ProjectActivity item = open(ProjectActivity.class,
				tapRow((ListView) items.findViewById(R.id.list), 1));
		assertTrue(texts(item).containsAll(List.of("副主任医师诊查费", "10.00元/次", "诊查费", "未停用")));
	}

	@Test
	public void feeItemSearchShowsTheEmptyPanelAndAStoppedItemShowsStopped() {
		loadData(LoadDataService.CMD_Project);
		ProjectListActivity items = open(ProjectListActivity.class, guideRow(8));
		// A key with no match leaves 0 rows and shows the empty panel; the next matching search
		// hides it again.
		search(items, "核磁共振");
		assertEquals(0, rows(items));
		assertEquals(View.VISIBLE, items.findViewById(R.id.empty).getVisibility());

		search(items, "注射");
		assertEquals(View.GONE, items.findViewById(R.id.empty).getVisibility());
		ProjectActivity item = open(ProjectActivity.class,
				tapRow((ListView) items.findViewById(R.id.list), 0));
		assertTrue(texts(item).containsAll(List.of("肌肉注射（旧）", "2.00元/次", "已停用")));
		// An empty key on this screen is not refused: it restores the whole list.
		search(items, "");
		assertEquals(server.data.getAsJsonArray("projects").size(), rows(items));
	}

	/** A drug the server lists without its pinyin, a fee item without its unit: the rest of each list is kept. */
	@Test
	public void aDrugWithoutPinyinAndAnItemWithoutUnitKeepTheirWholeLists() {
		// Blanking the pinyin of the first drug and the unit of the first fee item must not make
		// either list drop its other entries.
		server.data.getAsJsonArray("drugs").get(0).getAsJsonObject().addProperty("py", "");
		server.data.getAsJsonArray("projects").get(0).getAsJsonObject().addProperty("dw", "");
		loadData(LoadDataService.CMD_DRUGINFO);
		loadData(LoadDataService.CMD_Project);
		DrugInfoActivity drugs = open(DrugInfoActivity.class, guideRow(7));
		search(drugs, "胶囊");
		LookDrugActivity found = open(LookDrugActivity.class, nextStarted());
		assertTrue(texts(found).containsAll(List.of("阿莫西林胶囊", "布洛芬缓释胶囊")));
		ProjectListActivity items = open(ProjectListActivity.class, guideRow(8));
		assertEquals(server.data.getAsJsonArray("projects").size(), rows(items));
	}

	@Test
	public void settingsOpenAboutAndTheQrCodeAndFeedbackStaysPut() {
		// Robolectric's setup drives the activity through create, start and resume, so its click
		// listeners are wired before the taps.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.txtgy).performClick();
		AboutActivity about = open(AboutActivity.class, nextStarted());
		// The about page is given to the WebView as data with a base URL; the check reads the last
		// such load and looks for the bundled image tag.
		String page = shadowOf((WebView) about.findViewById(R.id.w_arr)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<img  src=\"file:///android_asset/about.png\""));
		assertTrue(texts(about).contains("关于我们"));

		set.findViewById(R.id.txtewm).performClick();
		assertTrue(texts(open(ewmActivity.class, nextStarted())).contains("扫一扫"));

		// The feedback entry starts no screen, so nextStarted returns null.
		set.findViewById(R.id.txtfk).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void clearingRemovesEveryRecordAndTheReminderSwitchIsStored() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		RecordDataBase records = RecordDataBase.getInstance(set);
		ContentValues row = new ContentValues();
		// One ContentValues is inserted into both tables, so each holds a row before clearing.
		row.put("rq", "2024-05-01");
		records.insert(RecordDataBase.HypertensionTableName, row);
		records.insert(RecordDataBase.DiabetesmellitusTableName, row);
		set.findViewById(R.id.txtqc).performClick();
		assertEquals("数据已清除！", ShadowToast.getTextOfLatestToast());
		for (String table : new String[] { RecordDataBase.HypertensionTableName,
				RecordDataBase.DiabetesmellitusTableName }) {
			Cursor cursor = records.query(table, null, null, null, null);
			assertEquals(0, cursor.getCount());
			cursor.close();
		}
		// The database is reached through a getInstance call here and closed once the table checks
		// are done, before the reminder switch is tested.
		records.close();

		set.findViewById(R.id.imgkg).performClick();
		assertEquals("已关闭预约提醒！", ShadowToast.getTextOfLatestToast());
		// The switch is stored as an int under "type" in the "kg" preferences; the default -1
		// tells a missing value apart from 0 (off) and 1 (on), and each tap flips it.
		assertEquals(0, set.getSharedPreferences("kg", Context.MODE_PRIVATE).getInt("type", -1));
		set.findViewById(R.id.imgkg).performClick();
		assertEquals("已打开预约提醒！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, set.getSharedPreferences("kg", Context.MODE_PRIVATE).getInt("type", -1));
	}
}

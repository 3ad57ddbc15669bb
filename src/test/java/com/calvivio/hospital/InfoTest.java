/*
 * Covers the information screens: health news, favourites, the medical guide, the hospital
 * introduction and the map, all run against ServerTestBase's server. Each test builds its screens
 * with Robolectric and drives them by clicks, pager moves and menu items. It then asserts on list
 * rows, WebView data, map overlays, toasts and the HospitalDataBase rows the reader writes. Static
 * helpers find a pager page's fragment, count rows without footers, click a row and run the main
 * looper, and read what a WebView was last given. Results that arrive later are awaited through
 * waitFor inside assertTrue. Screens that a click starts are taken from nextStarted and built with
 * open.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.calvivio.hospital.activity.HospitalMapActivity;
import com.calvivio.hospital.activity.MapSearchActivity;
import com.calvivio.hospital.activity.MedicarePolicyActivity;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.service.LoadDataService;
import com.calvivio.hospital.thread.GetNewsListRunnable;

/** Health news, favourites, the medical guide, the hospital introduction and the map. */
public class InfoTest extends ServerTestBase {

	/** The fragment of a pager page (FragmentPagerAdapter's tag). */
	private static Fragment page(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position. For
		// a pager id of 7 and position 0 the tag is android:switcher:7:0. A page that has not been
		// created yet gives null.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Rows of a list, footers left out. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as 0, so waitFor can poll before loading ends. Footers
		// are subtracted, so ten articles plus one footer count as 10.
		return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
	}

	/**
	 * Passes the position as both the position and the row id. The idle then runs whatever the
	 * click queued on the main looper before the caller looks for a started screen.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a WebView was last given as data, "" when none. */
	private static String loaded(WebView web) {
		// ShadowWebView gives null until loadDataWithBaseURL has been called. Returning "" lets a
		// contains check inside waitFor just answer false instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Whether the map shows a layer of the type. */
	private static boolean shows(MapView map, Class<?> layer) {
		// isInstance also accepts subclasses of the given overlay type.
		return map.getOverlays().stream().anyMatch(layer::isInstance);
	}

	/** Opens an article of a column in the reader (the column's first page fetched first). */
	private static HealthDetailInfoActivity read(String classid, int index) {
		// Calls run directly instead of starting a thread, so the fetch with arguments 1 and 10
		// has finished on this thread before the reader is built. Its results go to a Handler on
		// the main looper.
		new GetNewsListRunnable(app(), classid, 1, 10, new Handler(Looper.getMainLooper())).run();
		// The index extra picks the article within the column. read("12", 0) and read("12", 2) are
		// used below as the first and last of column 12.
		Intent intent = new Intent(app(), HealthDetailInfoActivity.class).putExtra("title", "资讯")
				.putExtra("classid", classid).putExtra("first", "0").putExtra("index", index);
		return Robolectric.buildActivity(HealthDetailInfoActivity.class, intent).setup().get();
	}

	/** A news tab lists its column's first page; reading an article marks it read; the menu keeps it. */
	@Test
	public void healthNewsByColumnReadAndFavourite() {
		// The column list is loaded first, so the tab titles asserted next are present.
		loadData(LoadDataService.CMD_COLUMNLIST);
		HealthInfoActivity news = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
		assertTrue(texts(news).containsAll(Arrays.asList("医院新闻", "健康知识", "疾病预防", "养生保健")));
		ListView list = (ListView) page(news, 0).getView().findViewById(android.R.id.list);
		// The first tab must reach 10 article rows, with its footer left out of the count.
		assertTrue(waitFor(() -> rows(list) == 10));

		// Row 1 is the second article. The asserts below tie it to document N1502 of column 15.
		click(list, 1);
		HealthDetailInfoActivity reader = open(HealthDetailInfoActivity.class, nextStarted());
		assertTrue(texts(reader).contains("医院新闻"));
		assertEquals("本院开展世界高血压日义诊活动", reader.javaScript1.getTitle());
		HospitalDataBase db = HospitalDataBase.getInstance(reader);
		// Opening the article writes its read state "Y" under document N1502 and column 15.
		assertEquals("Y", db.getNewsReadState("N1502", "15"));

		shadowOf(reader).clickMenuItem(R.id.menu_favorite);
		assertEquals(reader.getString(R.string.favorite_sucess), ShadowToast.getTextOfLatestToast());
		// The favourite menu item both shows the success toast and stores the article as kept.
		assertTrue(db.getNewsFavoriteState("N1502", "15"));
		db.close();
	}

	/** My favourites (none, then two kept articles) and their reader's paging. */
	@Test
	public void favouritesAndTheirReader() {
		PersonalcenterActivity centre = Robolectric.buildActivity(PersonalcenterActivity.class).setup().get();
		// getpage(2) starts the favourites screen. With nothing kept yet, the notdata view must
		// become visible.
		centre.getpage(2);
		CollectActivity empty = open(CollectActivity.class, nextStarted());
		assertTrue(waitFor(() -> empty.findViewById(R.id.notdata).getVisibility() == View.VISIBLE));

		// Keeps the first and third articles of column 12 through the reader's menu, so the
		// favourites list below holds two rows.
		shadowOf(read("12", 0)).clickMenuItem(R.id.menu_favorite);
		shadowOf(read("12", 2)).clickMenuItem(R.id.menu_favorite);
		centre.getpage(2);
		CollectActivity collect = open(CollectActivity.class, nextStarted());
		ListView list = (ListView) collect.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows(list) == 2));
		assertTrue(texts(collect).contains("发热时应该注意什么"));

		// Row 1 is the second kept article, and it opens in CollectReadActivity.
		click(list, 1);
		CollectReadActivity reader = open(CollectReadActivity.class, nextStarted());
		assertTrue(texts(reader).contains("我的收藏"));
		assertEquals("发热时应该注意什么", reader.javaScript1.getTitle());
		// On that last kept article, slide_to_left only gives the end-of-list toast.
		// slide_to_right then shows the other kept article in the second frame.
		reader.findViewById(R.id.slide_to_left).performClick();
		assertEquals(reader.getString(R.string.newspage_endlist), ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.slide_to_right).performClick();
		assertEquals("春季如何预防过敏性鼻炎", reader.javaScript2.getTitle());
		// The second frame's WebView must have been given data that contains the news.getBody()
		// call.
		assertTrue(loaded((WebView) reader.findViewById(R.id.new_frame_2).findViewById(R.id.detail_page_webview))
				.contains("news.getBody()"));
	}

	/** The guide columns open the outpatient guide and its pages, the inpatient guide and the check guide's articles. */
	@Test
	public void medicalGuideColumnsOpenTheirGuides() {
		companionActivity guide = Robolectric.buildActivity(companionActivity.class).setup().get();
		ListView columns = (ListView) guide.findViewById(R.id.list);
		// The guide must list nine columns before any row is clicked.
		assertTrue(waitFor(() -> rows(columns) == 9));
		assertTrue(texts(guide).contains("门诊指南"));

		// Column 0 opens OutpatientActivity. Its three sub-rows each start HospitalizedActivity
		// with a "name" extra.
		click(columns, 0);
		OutpatientActivity outpatient = open(OutpatientActivity.class, nextStarted());
		ListView subs = (ListView) outpatient.findViewById(R.id.list);
		assertTrue(waitFor(() -> rows(subs) == 3));
		click(subs, 0);
		Intent intent = nextStarted();
		assertEquals("挂号须知", intent.getStringExtra("name"));
		WebView page = (WebView) open(HospitalizedActivity.class, intent).findViewById(R.id.w_hos);
		assertTrue(waitFor(() -> loaded(page).contains("挂号时间")));

		// Column 1 goes straight to HospitalizedActivity, without a sub-list in between.
		click(columns, 1);
		WebView inpatient = (WebView) open(HospitalizedActivity.class, nextStarted()).findViewById(R.id.w_hos);
		assertTrue(waitFor(() -> loaded(inpatient).contains("住院处")));

		click(columns, 2);
		MedicarePolicyActivity check = open(MedicarePolicyActivity.class, nextStarted());
		// The list is looked up inside the lambda because the view may not exist yet. It is
		// checked for null first, so rows is never given null.
		assertTrue(waitFor(() -> check.findViewById(android.R.id.list) != null
				&& rows((ListView) check.findViewById(android.R.id.list)) == 3));
		click((ListView) check.findViewById(android.R.id.list), 1);
		HealthDetailInfoActivity reader = open(HealthDetailInfoActivity.class, nextStarted());
		assertEquals("腹部B超检查须知", reader.javaScript1.getTitle());
	}

	/** The guide's other rows: the server's visiting-time page, the flow, exam packages, NCMS policies. */
	@Test
	public void theGuidesOtherRowsOpenTheirPages() {
		// Guide rows 3 to 6 open the hours, flow, exam-package and policy screens. Only the hours
		// page is awaited, because its text comes from the server.
		TimesActivity hours = open(TimesActivity.class, guideRow(3));
		assertTrue(waitFor(() -> loaded((WebView) hours.findViewById(R.id.w_tim)).contains("周一至周五")));
		assertTrue(texts(hours).contains("门诊时间"));
		FlowActivity flow = open(FlowActivity.class, guideRow(4));
		// No waitFor here: the flow page's data must already be in its WebView when setup returns.
		assertTrue(loaded((WebView) flow.findViewById(R.id.w_flow)).contains("取药"));
		HealthActivity exams = open(HealthActivity.class, guideRow(5));
		assertTrue(waitFor(() -> rows((ListView) exams.findViewById(android.R.id.list)) == 4));

		SeekMedicalAdviceActivity ncms = open(SeekMedicalAdviceActivity.class, guideRow(6));
		// The policies are on page 1 of this screen's pager.
		ListView policies = (ListView) page(ncms, 1).getView().findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows(policies) == 2));
		click(policies, 0);
		// Tapping the first policy starts a screen with classid "87".
		assertEquals("87", nextStarted().getStringExtra("classid"));
	}

	/** The introduction tabs; a transit plan chosen in MapSearchActivity opens the map tab drawing it. */
	@Test
	public void hospitalIntroductionAndAPlanChosenFromTheList() {
		HospitalIntroduce intro = Robolectric.buildActivity(HospitalIntroduce.class).setup().get();
		assertTrue(texts(intro).containsAll(Arrays.asList("医院介绍", "科室介绍", "交通指南", "地图导航")));
		WebView about = (WebView) page(intro, 0).getView().findViewById(R.id.w_pic);
		assertTrue(waitFor(() -> loaded(about).contains("综合性医院")));
		// Moving the pager and running the looper lets the adapter create page 2's fragment before
		// page(intro, 2) looks it up.
		intro.mPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The traffic tab loads a bundled asset by URL, not by data, so getLastLoadedUrl is
		// checked instead of loaded.
		assertEquals("file:///android_asset/traffic.png",
				shadowOf((WebView) page(intro, 2).getView().findViewById(R.id.w_pic)).getLastLoadedUrl());

		HospitalMapActivity map = Robolectric.buildActivity(HospitalMapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mine = (MapView) map.findViewById(R.id.bmapView);
		// The width is awaited too, because the tap below aims at the view's centre. A view of
		// size 0 would put the tap at 0,0.
		assertTrue(waitFor(() -> shows(mine, MyLocationOverlay.class) && mine.getWidth() > 0));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) { // tap my dot
			// The arguments are downTime 0, eventTime 0, the action, x and y at half the width and
			// height, and metaState 0.
			mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mine.getWidth() / 2f, mine.getHeight() / 2f, 0));
		}
		map.findViewById(R.id.btn_trafficloc).performClick();
		MapSearchActivity plans = open(MapSearchActivity.class, nextStarted());
		ListView list = (ListView) plans.findViewById(R.id.list);
		assertTrue(waitFor(() -> rows(list) == 2));
		// Each plan row is a map whose "name" has the form 方案1(x公里).
		String plan = (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("name");
		// The regex keeps only x. For example, 方案1(8.5公里) gives 8.5, which must be under 20. The
		// plan text is the failure message.
		assertTrue(plan, Double.parseDouble(plan.replaceAll("方案1\\((.*)公里\\)", "$1")) < 20);
		click(list, 1);
		Intent chosen = nextStarted();
		// Row 1 was chosen, so the intent carries id 1. getIntExtra's default of 0 makes a missing
		// extra fail this check.
		assertEquals(1, chosen.getIntExtra("id", 0));
		HospitalIntroduce onMap = open(HospitalIntroduce.class, chosen);
		// Opened with that intent, the introduction must switch itself to the map tab, index 3.
		assertEquals(3, onMap.mPager.getCurrentItem());
		MapView mapView = (MapView) page(onMap, 3).getView().findViewById(R.id.bmapView);
		assertTrue(waitFor(() -> shows(mapView, TransitOverlay.class)));
	}

	/** A start that the search does not know ends the wait for plans with a message. */
	@Test
	public void aStartTheSearchDoesNotKnowEndsTheWaitForPlans() {
		MapSearchActivity plans = open(MapSearchActivity.class, new Intent(app(), MapSearchActivity.class)
				.putExtra("stNode", "汉正街").putExtra("enNode", "中心医院(西北门)"));
		assertTrue(waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast())));
		// Once the message appears, the latest dialog must no longer be showing, and no plan rows
		// are listed.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows((ListView) plans.findViewById(R.id.list)));
	}

	/** Locate me (and tap the dot), find the hospital, list the transit plans, draw the one chosen. */
	@Test
	public void mapLocatesFindsTheHospitalAndDrawsAChosenPlan() {
		HospitalIntroduce intro = Robolectric.buildActivity(HospitalIntroduce.class).setup().get();
		intro.mPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		View map = page(intro, 3).getView();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Locating is awaited before the dot is tapped, and the view must already have a size.
		assertTrue(waitFor(() -> shows(mapView, MyLocationOverlay.class)));
		assertTrue(mapView.getWidth() > 0);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		}

		map.findViewById(R.id.btn_hploc).performClick();
		// btn_hploc must add a PoiOverlay to the map.
		assertTrue(waitFor(() -> shows(mapView, PoiOverlay.class)));
		map.findViewById(R.id.btn_myloc).performClick();
		// btn_myloc shows its toast at once, before any location arrives.
		assertEquals("正在定位…", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> shows(mapView, MyLocationOverlay.class)));

		map.findViewById(R.id.btn_trafficloc).performClick();
		ListView plans = (ListView) map.findViewById(R.id.list);
		// The plans list takes the map's place: the list becomes visible while the MapView is
		// GONE.
		assertTrue(waitFor(() -> plans.getVisibility() == View.VISIBLE && rows(plans) == 2));
		assertEquals(View.GONE, mapView.getVisibility());
		click(plans, 0);
		// Choosing a plan shows the map again at once, while the TransitOverlay is added later.
		assertEquals(View.VISIBLE, mapView.getVisibility());
		assertTrue(waitFor(() -> shows(mapView, TransitOverlay.class)));
	}

	/** Closing the introduction on its map tab stops locating and drops the map's layers. */
	@Test
	public void closingTheMapStopsLocating() {
		ActivityController<HospitalIntroduce> intro = Robolectric.buildActivity(HospitalIntroduce.class).setup();
		intro.get().mPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) page(intro.get(), 3).getView().findViewById(R.id.bmapView);
		assertTrue(waitFor(() -> shows(mapView, MyLocationOverlay.class)));
		// Takes the activity through pause, stop and destroy, in lifecycle order.
		intro.pause().stop().destroy();
		// Runs ten seconds of main-looper time, so any delayed or repeating task would come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// A next scheduled time of Duration.ZERO means nothing is left queued on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		assertTrue(mapView.getOverlays().isEmpty());
	}

	/** Paging ends at the last page; reading or keeping an article twice stores it once. */
	@Test
	public void pagingStopsAtTheLastPageAndReadOrKeptTwiceIsStoredOnce() {
		loadData(LoadDataService.CMD_COLUMNLIST);
		HealthInfoActivity news = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
		View tab = page(news, 0).getView();
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows(list) == 10));
		// One footer shows while more rows remain. After the footer's custom_btn loads the rest,
		// there are 12 rows and the footer is gone.
		assertEquals(1, list.getFooterViewsCount());
		tab.findViewById(R.id.custom_btn).performClick();
		assertTrue(waitFor(() -> rows(list) == 12));
		assertEquals(0, list.getFooterViewsCount());

		// The same article is opened twice, yet only one read row for N1302 may exist.
		read("13", 1);
		HealthDetailInfoActivity reader = read("13", 1);
		shadowOf(reader).clickMenuItem(R.id.menu_favorite);
		shadowOf(reader).clickMenuItem(R.id.menu_favorite);
		// The second favourite tap gives the already-kept toast and must not add a row.
		assertEquals(reader.getString(R.string.favorite_exist), ShadowToast.getTextOfLatestToast());
		HospitalDataBase db = HospitalDataBase.getInstance(reader);
		assertEquals(1, count(db.query(HospitalDataBase.NewsReadStatusTableName, null, "news_doc_uuid=?", new String[] { "N1302" }, null)));
		// This is the whole favourites table, which was empty apart from this article.
		assertEquals(1, count(db.query(HospitalDataBase.NewsFavoriteTableName, null, null, null, null)));
		db.close();
	}

	/** Paging past the first or the last article and then keeping one keeps the article shown. */
	@Test
	public void pagingPastEitherEndThenKeepingKeepsTheArticleShown() {
		HealthDetailInfoActivity first = read("12", 0), last = read("12", 2);
		// The titles are taken before the paging taps, so the query below matches the articles
		// first shown.
		String[] shown = { first.javaScript1.getTitle(), last.javaScript1.getTitle() };
		// slide_to_right on the first article only gives the head-of-list toast.
		first.findViewById(R.id.slide_to_right).performClick();
		assertEquals(first.getString(R.string.newspage_headlist), ShadowToast.getTextOfLatestToast());
		shadowOf(first).clickMenuItem(R.id.menu_favorite);
		last.findViewById(R.id.slide_to_left).performClick();
		assertEquals(last.getString(R.string.newspage_endlist), ShadowToast.getTextOfLatestToast());
		shadowOf(last).clickMenuItem(R.id.menu_favorite);
		HospitalDataBase db = HospitalDataBase.getInstance(last);
		// Each reader must have kept the article it showed: 2 favourite rows carry those two
		// titles.
		assertEquals(2, count(db.query(HospitalDataBase.NewsFavoriteTableName, null, "news_doc_title in (?, ?)", shown, null)));
		db.close();
	}

	/** A column the server does not know: its message, an empty page and list. */
	@Test
	public void aGuideColumnTheServerDoesNotKnow() {
		HospitalizedActivity page = open(HospitalizedActivity.class,
				new Intent(app(), HospitalizedActivity.class).putExtra("columnid", 99).putExtra("name", "停诊通知"));
		assertTrue(waitFor(() -> "栏目不存在".equals(ShadowToast.getTextOfLatestToast())));
		// The failed load leaves the WebView without any data, so loaded returns "".
		assertEquals("", loaded((WebView) page.findViewById(R.id.w_hos)));
		OutpatientActivity outpatient = open(OutpatientActivity.class,
				new Intent(app(), OutpatientActivity.class).putExtra("columnid", 99));
		// The outpatient list is done once its progressDialog is dismissed, even though it listed
		// nothing.
		assertTrue(waitFor(() -> !outpatient.progressDialog.isShowing()));
		assertEquals(0, rows((ListView) outpatient.findViewById(R.id.list)));
	}

	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		// Each cursor is closed once its count is read, so the assertions above leave no open
		// cursors.
		cursor.close();
		return n;
	}
}

package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.service.LoadDataService;

/** J26-J30: health news, favourites, the medical guide, the hospital introduction and the map. */
public class InfoTest extends ServerTestBase {

	/** The news column tabs, as the start stores them (LoadDataService cmd 1). */
	private static void loadColumns() {
		Intent intent = new Intent(app(), LoadDataService.class).putExtra("cmd", LoadDataService.CMD_COLUMNLIST);
		Robolectric.buildIntentService(LoadDataService.class, intent).create().handleIntent();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The fragment of a pager page (FragmentPagerAdapter's tag). */
	private static Fragment page(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Rows of a list, footers left out. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void healthNewsByColumnReadAndFavourite() {
		loadColumns();
		HealthInfoActivity news = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
		assertTrue(texts(news).containsAll(java.util.Arrays.asList("医院新闻", "健康知识", "疾病预防", "养生保健")));
		ListView list = (ListView) page(news, 0).getView().findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows(list) == 10));

		click(list, 1);
		HealthDetailInfoActivity reader = open(HealthDetailInfoActivity.class, nextStarted());
		assertTrue(texts(reader).contains("医院新闻"));
		assertEquals("本院开展世界高血压日义诊活动", reader.javaScript1.getTitle());
		HospitalDataBase db = HospitalDataBase.getInstance(reader);
		assertEquals("Y", db.getNewsReadState("N1102", "11"));

		shadowOf(reader).clickMenuItem(R.id.menu_favorite);
		assertEquals(reader.getString(R.string.favorite_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(db.getNewsFavoriteState("N1102", "11"));
		db.close();
	}
}

/*
 * Drives Splash from its disclaimer to the home screen against the server from ServerTestBase,
 * checking both the screens reached and the rows written to the local databases. Each test builds
 * a fresh Splash through openSplash, then picks a path with the dialog's buttons. The accepting
 * path runs the started services, waits for the next started intent and opens it by hand. The
 * other tests cut the network or stop the server before the click and look for an error dialog
 * instead.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import com.google.gson.JsonElement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calvivio.hospital.activity.CMActitvity;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.dao.RecordDataBase;

/** Splash, the disclaimer, the first-run init and the base data, up to the home screen. */
public class StartTest extends ServerTestBase {

	private Splash splash;

	/**
	 * Keeps the built activity in splash for the later checks and returns the disclaimer, taken as
	 * the latest dialog shown.
	 */
	private AlertDialog openSplash() {
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Closes the cursor after counting, so a query can be passed straight in; the cursor cannot be
	 * used afterwards.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void acceptingTheDisclaimerReachesHomeWithTheServersData() {
		// the second column list is slow to come, so the first-run set-up and the column job
		// (LoadDataService cmd 1) both fetch columns at once
		boolean[] slow = { true };
		server.handle("getColumnsList", f -> {
			// Only the first request for aid 4 is held back one second; the flag is cleared before
			// the pause, so a second request for aid 4 answers at once.
			if (f.get("aid").equals("4") && slow[0]) {
				slow[0] = false;
				LockSupport.parkNanos(1000000000L);
			}
			return server.data.getAsJsonObject("columns").getAsJsonArray(f.get("aid"));
		});
		openSplash().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedServices();
		Intent[] home = new Intent[1];
		assertTrue(waitFor(() -> (home[0] = nextStarted()) != null));
		assertEquals(CMActitvity.class.getName(), home[0].getComponent().getClassName());
		// getBoolean defaults to false, so a missing isFirst key counts as a set-up that did not
		// finish.
		assertTrue(splash.getSharedPreferences("First", Context.MODE_PRIVATE).getBoolean("isFirst", false));

		HospitalDataBase hospital = HospitalDataBase.getInstance(splash);
		List<String> served = new ArrayList<String>();
		for (String aid : new String[] { "3", "4" }) {
			for (JsonElement column : server.data.getAsJsonObject("columns").getAsJsonArray(aid)) {
				served.add(column.getAsJsonObject().get("classid").getAsString());
			}
		}
		// Served ids are listed aid 3 then aid 4 and stored ones are read by fid then _id, so
		// equality means each column arrived once, in that order, despite the overlapping fetches.
		List<String> stored = new ArrayList<String>();
		Cursor cursor = hospital.query(HospitalDataBase.ColumnsTableName, null, null, null, "fid, _id");
		while (cursor.moveToNext()) {
			stored.add(cursor.getString(cursor.getColumnIndex("tid")));
		}
		cursor.close();
		assertEquals(served, stored); // one set of each
		// Tapping imginformation on the home screen starts HealthInfoActivity, which nextStarted
		// then hands over to be opened.
		open(CMActitvity.class, home[0]).findViewById(R.id.imginformation).performClick();
		ViewPager tabs = open(HealthInfoActivity.class, nextStarted()).findViewById(R.id.pager);
		assertEquals(4, tabs.getAdapter().getCount());
		DoctorDataBase doctors = DoctorDataBase.getInstance(splash);
		assertEquals(server.data.getAsJsonArray("doctors").size(), count(doctors.query("select * from doctor")));
		assertTrue(count(doctors.query("select * from schedulingtab")) > 0);
		RecordDataBase records = RecordDataBase.getInstance(splash);
		// These two totals are fixed numbers, not sizes taken from server.data.
		assertEquals(6, count(records.query(RecordDataBase.RecordTypeTableName, null, null, null, null)));
		assertEquals(7, count(records.query(RecordDataBase.Alarmclock, null, null, null, null)));
	}

	@Test
	public void refusingTheDisclaimerExits() {
		openSplash().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs whatever the click left queued on the main looper before the activity's state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertTrue(!splash.getSharedPreferences("First", Context.MODE_PRIVATE).getBoolean("isFirst", false));
	}

	@Test
	public void noNetworkShowsTheConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		AlertDialog disclaimer = openSplash();
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Comparing by reference shows that a new dialog came up, not that the disclaimer is still
		// the latest.
		assertTrue(error != disclaimer && error.isShowing());
		assertEquals(splash.getString(R.string.title_NoCon), shadowOf(error).getTitle().toString());
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheConnectionError() {
		AlertDialog disclaimer = openSplash();
		server.stop();
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The error follows a failed request to the stopped server, so the test polls for a new
		// latest dialog instead of idling the looper once.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != disclaimer));
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.content_ConError),
				((TextView) error.findViewById(android.R.id.message)).getText().toString());
		// After the error no next screen was started.
		assertTrue(nextStarted() == null);
	}
}

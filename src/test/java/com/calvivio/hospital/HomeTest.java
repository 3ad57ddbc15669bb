/*
 * Checks the home screen, which is built fresh before each test. The tap helper clicks a tile or
 * row, runs the main looper, and takes the next started intent. It then checks that the intent
 * names the expected activity and builds that activity from it. The login rule is read from the
 * intent's "type" extra, with no login, a fresh one, and one whose stored time is a day old. The
 * back key is checked through the exit dialog's positive button.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.calvivio.hospital.activity.CMActitvity;
import com.calvivio.hospital.activity.DiagnosisAndTreatActivity;
import com.calvivio.hospital.activity.HealthManageActivity;
import com.calvivio.hospital.activity.PayActivity;
import com.calvivio.hospital.activity.SetActivity;
import com.calvivio.hospital.activity.consultmain;
import com.calvivio.hospital.activity.login;

/** The home screen's tiles and rows, the login rule, and back. */
public class HomeTest extends ServerTestBase {

	private CMActitvity home;

	@Before
	public void openHome() {
		// setup takes the activity through create, start and resume, so its views and click
		// listeners exist before any tap.
		home = Robolectric.buildActivity(CMActitvity.class).setup().get();
	}

	/** Taps a view of the home screen and opens the screen it starts, with its own layout. */
	private Intent tap(int id, Class<? extends Activity> expected) {
		home.findViewById(id).performClick();
		// Runs the tasks the click queued on the main looper, so any start they make is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Building the target from the same intent also fails the check when that screen cannot
		// create itself, not only when the wrong screen is named.
		Robolectric.buildActivity(expected, intent).setup();
		return intent;
	}

	@Test
	public void tilesAndRowsOpenTheirScreens() {
		tap(R.id.imgintroducetion, HospitalIntroduce.class);
		tap(R.id.imginformation, HealthInfoActivity.class);
		tap(R.id.imgreserve, companionActivity.class);
		tap(R.id.imginstall, SetActivity.class);
		tap(R.id.l_registration, AppointmentRegisterActivity.class);
		tap(R.id.l_personalcenter, PersonalcenterActivity.class);
		tap(R.id.l_consult, consultmain.class);
	}

	@Test
	public void theScreensThatNeedALoginOpenLoginWithoutOne() {
		// Each protected screen sends its own type to login: "1" for diagnosis, "10" for charges
		// and "2" for health.
		assertEquals("1", tap(R.id.l_diagnosis, login.class).getStringExtra("type"));
		assertEquals("10", tap(R.id.l_charge, login.class).getStringExtra("type"));
		assertEquals("2", tap(R.id.l_health, login.class).getStringExtra("type"));
	}

	@Test
	public void aLoginUnderTwentyMinutesOldOpensThem() {
		logIn("4");
		tap(R.id.l_diagnosis, DiagnosisAndTreatActivity.class);
		tap(R.id.l_charge, PayActivity.class);
		tap(R.id.l_health, HealthManageActivity.class);
	}

	@Test
	public void aLoginMadeADayAgoAtThisClockTimeAsksAgain() {
		logIn("4");
		// Takes a time 86400000 ms (24 hours) before now, formatted to the minute. The stored
		// stamp then has the same hour and minute as now and differs only in the date.
		String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 86400000L));
		// Overwrites the "time" entry in the "dl" preferences with that stamp. commit writes
		// before it returns, so the taps below read the new value.
		app().getSharedPreferences("dl", Context.MODE_PRIVATE).edit().putString("time", dayAgo).commit();
		assertEquals("1", tap(R.id.l_diagnosis, login.class).getStringExtra("type"));
		assertEquals("2", tap(R.id.l_health, login.class).getStringExtra("type"));
	}

	@Test
	public void backAsksBeforeExiting() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A single back press must leave the screen running; it only brings up the confirm dialog.
		assertTrue(!home.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the positive button's work takes effect before isFinishing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}

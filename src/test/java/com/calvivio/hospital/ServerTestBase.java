/*
 * Base for tests that run the app under Robolectric against a local test server. Before each test,
 * freshRun drops the database helpers that static fields kept from the previous test, and
 * startServer starts a new server and writes its URL into Contant.HostUrl; stopServer ends it
 * after the test. The helpers drive screens as a user would: open builds and resumes an activity,
 * nextStarted takes the next intent the app started, waitFor polls until worker threads have
 * answered, and texts collects what the window shows. logIn reads the SMS code back from the
 * server through AccountApi, so the full login path runs.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.Contant;
import com.calvivio.hospital.activity.CMActitvity;
import com.calvivio.hospital.activity.login;
import com.calvivio.hospital.dao.BaseSqlHelper;
import com.calvivio.hospital.service.LoadDataService;

import hospitalserver.AccountApi;
import hospitalserver.HospitalServer;

/**
 * Starts the replacement hospital server for each test, points the app's server setting at it,
 * and plays the host's part that Robolectric leaves out (services, waiting for worker threads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleepShadow.class)
public abstract class ServerTestBase {

	/**
	 * A new instance per test; tests read and change its data JSON to set up cases.
	 */
	protected HospitalServer server;

	/** The app's classes that keep a database helper in a static field. */
	private static final String[] DATABASE_HOLDERS = { "BeHospitalizedDataBase", "BeInHospitalDataBase",
			"ConsultDataBase", "DoctorDataBase", "HospitalDataBase", "MedicinesDataBase", "OutpatientsDataBase",
			"PaymentDataBase", "PersonDataBase", "PhysicalDataBase", "ProjectDataBase", "PublicConsultDataBase",
			"RecordDataBase", "DoctorContentProvider", "HospitalContentProvider", "PersonContentProvider" };

	/**
	 * Each test is a fresh run of the app: its data folder is new, so the database helpers that an
	 * earlier test left in static fields are dropped, and the content providers (created with the
	 * application, before this runs) get the new ones, as their onCreate does.
	 */
	@Before
	public void freshRun() throws Exception {
		for (String name : DATABASE_HOLDERS) {
			for (Field field : Class.forName("com.calvivio.hospital.dao." + name).getDeclaredFields()) {
				// Only static, non-final fields can hold a helper left from an earlier test; final
				// ones cannot be reset and are skipped.
				if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				if (BaseSqlHelper.class.isAssignableFrom(field.getType())) {
					// Plain holders get null so their next use creates a helper on the new data
					// folder; providers get a fresh getInstance at once, since their onCreate has
					// already run.
					field.set(null, name.endsWith("ContentProvider")
							? field.getType().getMethod("getInstance", Context.class).invoke(null, app()) : null);
				} else if (field.getName().equals("objectCount")) {
					// objectCount is put back to 0 alongside, so the count kept by the class
					// starts over with the helper.
					field.setInt(null, 0);
				}
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new HospitalServer().start();
		Contant.HostUrl = server.url();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs each LoadDataService start request that the app has made, as the host would. */
	protected static void runStartedServices() {
		Intent intent;
		// getNextStartedService takes each request off the queue, so the loop drains them all;
		// requests for other services are dropped unrun.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (LoadDataService.class.getName().equals(intent.getComponent().getClassName())) {
				// handleIntent runs the job synchronously on this thread.
				Robolectric.buildIntentService(LoadDataService.class, intent).create().handleIntent();
			}
		}
	}

	/** A first start as a user makes it: Splash, the disclaimer accepted, the host's part; the home screen. */
	protected static CMActitvity firstStart() {
		Robolectric.buildActivity(Splash.class).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedServices();
		Intent[] home = new Intent[1];
		// The home intent may come only after a worker thread finishes, so it is awaited rather
		// than read once.
		assertTrue(waitFor(() -> (home[0] = nextStarted()) != null));
		return open(CMActitvity.class, home[0]);
	}

	/** Runs one LoadDataService job (1 columns, 2 doctors and schedules, 3 drugs, 4 fee items). */
	protected static void loadData(int cmd) {
		Intent intent = new Intent(app(), LoadDataService.class).putExtra("cmd", cmd);
		Robolectric.buildIntentService(LoadDataService.class, intent).create().handleIntent();
	}

	/**
	 * Opens the screen an intent starts (a plain one when null), checking that it is the one
	 * expected, and lets the main looper deliver what it posted.
	 */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(app(), type);
		}
		// An intent without a component, such as one built from an action, is opened as given.
		if (intent.getComponent() != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		// setup takes the activity through create, start, resume and visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Lets worker threads run and the main looper deliver what they post, until done holds. */
	protected static boolean waitFor(BooleanSupplier done) {
		// A 20-second deadline with 50 ms sleeps allows about 400 checks before giving up and
		// returning false, which callers assert on.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	/** Opens the medical guide (home 就医指南), taps the row at position once the columns show, and returns what it started. */
	protected static Intent guideRow(int position) {
		// The columns load asynchronously, so the tap waits for the adapter.
		ListView columns = (ListView) open(companionActivity.class, null).findViewById(R.id.list);
		assertTrue(waitFor(() -> columns.getAdapter() != null));
		columns.performItemClick(columns, position, position);
		Intent started = nextStarted();
		assertNotNull(started);
		return started;
	}

	/**
	 * Logs in as the user does on the login screen opened with the type: phone, password, the SMS
	 * code the server sent. Returns the screen that login goes on to.
	 */
	protected Intent logIn(String type, String phone, String pass) {
		return logIn(open(login.class, new Intent(app(), login.class).putExtra("type", type)), phone, pass);
	}

	/** Logs in on a login screen that is already open; returns the screen that login goes on to. */
	protected Intent logIn(login screen, String phone, String pass) {
		((EditText) screen.findViewById(R.id.edtxt_zh)).setText(phone);
		((EditText) screen.findViewById(R.id.edtxt_mm)).setText(pass);
		screen.findViewById(R.id.txt_hqyzm).performClick();
		// The server issues the code, so the test waits until AccountApi has one recorded for this
		// phone before typing it.
		assertTrue(waitFor(() -> AccountApi.lastCode(server, phone) != null));
		((EditText) screen.findViewById(R.id.edtxt_yzm)).setText(AccountApi.lastCode(server, phone));
		screen.findViewById(R.id.imgdl).performClick();
		// The login screen finishes when login succeeds; waiting for that ensures the following
		// nextStarted sees the intent it started.
		assertTrue(waitFor(screen::isFinishing));
		return nextStarted();
	}

	/** Logs in with the seeded account 13800000001: 张三's card and his family member 李梅's. */
	protected Intent logIn(String type) {
		return logIn(type, "13800000001", "zs123456");
	}

	/** The activity that the app started last, or null. */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Every text that the activity's window shows, in view order. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Views that are not visible are skipped with all their children, so texts on hidden pages
		// or in GONE lists never count.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out so blank labels do not fill the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

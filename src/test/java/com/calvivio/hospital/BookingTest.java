/*
 * Walks the booking screens under Robolectric against the test server, then checks the server's
 * schedules and bookings in server.data and the local doctor tables with raw SQL counts. Before
 * each test, the image cache folder is emptied, data is synced, local bookings are cleared, and a
 * single top person is stored, whom the booking form fills in. The helpers find views by type
 * through the view tree, read rows of lists that have a header through the wrapped adapter, tap
 * children of the department tree, and build the extras the booking form reads. One test answers
 * photo requests from a JDK HttpServer whose replies are held part-way, to check two loaders
 * fetching one photo at once.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncImageLoader;
import com.calvivio.hospital.activity.LookForADoctorActivity;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.HospitalAppRunOnceInit;

/** Search slots, a doctor's profile, booking, my bookings, doctor search, departments. */
public class BookingTest extends ServerTestBase {

	/**
	 * ID number of the one person stored before each test. The booking form shows it masked, and
	 * the server's booking carries it in full.
	 */
	private static final String CARD = "420106198001011234";
	/**
	 * Computed once when the class loads, as an ISO date such as the slot() helper compares
	 * against.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	/** A fresh install after the start: the synced doctor tables, one saved person, no bookings. */
	@Before
	public void syncAndAddPerson() throws Exception {
		HospitalContant.RootPath = null;
		HospitalAppRunOnceInit.createPath();
		// The cache folder is emptied so the photo tests can count and size exactly the files
		// their own loads write.
		for (File cached : new File(HospitalContant.CachePath).listFiles()) {
			cached.delete();
		}
		// After the sync, local bookings are cleared, so each booking count starts at zero.
		loadData(2);
		DoctorDataBase doctors = DoctorDataBase.getInstance(app());
		doctors.delete(DoctorDataBase.BookRegisterTableName, null, null);
		doctors.close();
		PersonDataBase persons = PersonDataBase.getInstance(app());
		persons.delete(PersonDataBase.PersonTableName, null, null);
		ContentValues person = new ContentValues();
		person.put("realname", "张三");
		person.put("ID", CARD);
		person.put("mobilephonenum", "13800000001");
		// istop 1 makes this the main person, whom the booking form fills in.
		person.put("istop", 1);
		persons.insert(PersonDataBase.PersonTableName, person);
		persons.close();
	}

	private static Intent started() {
		Intent[] next = new Intent[1];
		// The started screen may come from a worker thread's reply, so the wait polls. The
		// one-element array carries the intent out of the lambda.
		assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that includes root itself. It returns the first view of that type in
		// child order, or null if there is none.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Row i of a list with a header, as the list shows it. */
	private static View row(ListView list, int i) {
		// getAdapter() returns the wrapper that adds the header, and the wrapped adapter's index i
		// is the i-th data row. This is also why the tests subtract one from getCount(): three
		// slots show a count of 4.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a child of the department tree, expanding its group first. */
	private static void tapDepartment(ExpandableListView tree, int group, int child) {
		// The group is expanded first, because a child of a collapsed group has no flat position
		// to click.
		tree.expandGroup(group);
		tree.performItemClick(null,
				tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private static Intent slotExtras(String ysbm, String dname, String date, String gzsd) {
		// Extras for the booking form: doctor id and name, department 101, date, time of day, fee
		// "16.0" and yybm.
		return new Intent(app(), SubActivity.class).putExtra("did", ysbm).putExtra("dname", dname)
				.putExtra("hid", "101").putExtra("hname", "心血管内科").putExtra("times", date)
				.putExtra("time", gzsd).putExtra("gh", "16.0").putExtra("yybm", "S");
	}

	/** Submits the booking form as it is filled and waits for the reply. */
	private static void submit(SubActivity form) {
		form.findViewById(R.id.textok).performClick();
		// The form is considered answered once textok is enabled again. A timeout is not asserted
		// here, so the next assertion is what fails.
		waitFor(() -> form.findViewById(R.id.textok).isEnabled());
	}

	private JsonObject slot(String ysbm, String date, String gzsd) {
		for (com.google.gson.JsonElement e : server.data.getAsJsonArray("schedules")) {
			JsonObject s = e.getAsJsonObject();
			// Schedules store a day offset from today, so day 1 matches TOMORROW. Returns null
			// when no slot matches.
			if (s.get("ysbm").getAsString().equals(ysbm) && s.get("gzsd").getAsString().equals(gzsd)
					&& LocalDate.now().plusDays(s.get("day").getAsInt()).toString().equals(date)) {
				return s;
			}
		}
		return null;
	}

	private static int localCount(String sql, String... args) {
		DoctorDataBase db = DoctorDataBase.getInstance(app());
		Cursor c = db.getReadableDatabase().rawQuery(sql, args);
		// Returns the first column of the first row, or -1 when the query returns no row.
		int n = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		db.close();
		return n;
	}

	@Test
	public void searchPicksADepartmentAndADoctorAndListsTheSlots() {
		AppointmentRegisterActivity form = open(AppointmentRegisterActivity.class,
				new Intent(app(), AppointmentRegisterActivity.class));
		form.findViewById(R.id.imghospital).performClick();
		Intent pickOffice = nextStarted();
		DoctorBookActivity offices = open(DoctorBookActivity.class, pickOffice);
		tapDepartment(find(offices.getWindow().getDecorView(), ExpandableListView.class), 0, 0);
		assertTrue(offices.isFinishing());
		// The department pick is handed back to the search form by hand, using the result code and
		// intent the picker set before finishing.
		shadowOf(form).receiveResult(pickOffice, shadowOf(offices).getResultCode(), shadowOf(offices).getResultIntent());
		assertEquals("心血管内科", ((EditText) form.findViewById(R.id.edithospital)).getText().toString());

		form.findViewById(R.id.imgdoctor).performClick();
		Intent pickDoctor = nextStarted();
		DoctorListActivity doctors = open(DoctorListActivity.class, pickDoctor);
		ListView list = find(doctors.getWindow().getDecorView(), ListView.class);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The doctor pick is returned the same way, with result code 200.
		shadowOf(form).receiveResult(pickDoctor, 200, shadowOf(doctors).getResultIntent());
		assertEquals("王建国", ((EditText) form.findViewById(R.id.editdoctor)).getText().toString());

		form.findViewById(R.id.textok).performClick();
		AppointmentDoctorActivity results = open(AppointmentDoctorActivity.class, nextStarted());
		ListView found = (ListView) results.findViewById(R.id.list);
		// Minus the header row, exactly one doctor matches the department and doctor picked.
		assertEquals(1, found.getAdapter().getCount() - 1);
		View doctor = row(found, 0);
		assertEquals("王建国", text(doctor, R.id.text_name));
		doctor.findViewById(R.id.iview).performClick();
		ReusterAtivity slots = open(ReusterAtivity.class, nextStarted());
		ListView times = (ListView) slots.findViewById(R.id.list);
		assertEquals(3, times.getAdapter().getCount() - 1);
		// The first slot is today afternoon, shown as the date followed by the time of day.
		assertEquals(LocalDate.now() + " 下午", text(row(times, 0), R.id.text_name));
		assertEquals("16.0元", text(row(times, 1), R.id.text_description));
	}

	/** In native graphics, so that the photo shown is compared with the server's, pixel by pixel. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileShowsTheDoctorHisPhotoAndHisSchedule() throws Exception {
		Bitmap served;
		// The photo is fetched straight from the server, so the profile's image can be compared
		// with it pixel by pixel.
		try (InputStream in = new URL(server.url() + "/photo?doctor=D001").openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		Intent intent = new Intent(app(), DoctorListActivity.class).putExtra("title", "心血管内科")
				.putExtra("officeid", "101").putExtra("type", 2);
		DoctorListActivity doctors = open(DoctorListActivity.class, intent);
		ListView list = find(doctors.getWindow().getDecorView(), ListView.class);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.getAdapter().getView(0, null, list).findViewById(R.id.img2).performClick();
		DoctorParticularActivity profile = open(DoctorParticularActivity.class, nextStarted());
		assertEquals("王建国", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("主任医师", ((TextView) profile.findViewById(R.id.txt_position)).getText().toString());
		assertEquals("高血压、冠心病", ((TextView) profile.findViewById(R.id.txt_begoodat)).getText().toString());
		ImageView photo = (ImageView) profile.findViewById(R.id.imageView1);
		assertTrue(waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(served)));
		// the list's row may still be fetching the same photo: once done, one file is cached
		assertTrue(waitFor(() -> new File(HospitalContant.CachePath).list().length == 1));

		ListView schedule = (ListView) profile.findViewById(android.R.id.list);
		assertEquals(3, schedule.getAdapter().getCount() - 1);
		// Row 1 of the schedule is tomorrow morning, and its button starts the booking form with
		// that doctor, date and time.
		row(schedule, 1).findViewById(R.id.iview).performClick();
		Intent book = nextStarted();
		assertEquals(SubActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("D001", book.getStringExtra("did"));
		assertEquals(TOMORROW, book.getStringExtra("times"));
		assertEquals("上午", book.getStringExtra("time"));
	}

	/**
	 * The list and the profile each load a doctor's photo with a loader of their own: both fetch it
	 * while its reply is still coming (held here: the second request is answered once the first has
	 * written part of the photo, the rest of both once the second has too) and both show it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void twoLoadsOfOnePhotoAtOnceBothShowIt() throws Exception {
		byte[] png;
		try (InputStream in = new URL(server.url() + "/photo?doctor=D001").openStream()) {
			png = in.readAllBytes();
		}
		// decoded from a file on the main thread first, as the loaders decode it in theirs
		File copy = File.createTempFile("served", ".png");
		copy.deleteOnExit();
		Files.write(copy.toPath(), png);
		Bitmap served = BitmapFactory.decodeFile(copy.getPath());
		// Bytes each request writes before it is held. Request 0 writes two thirds, request 1
		// writes one third, so their partial files have different sizes. Example: a 300-byte photo
		// gives 200 and 100.
		int[] firstPart = { png.length * 2 / 3, png.length / 3 };
		CountDownLatch secondGoes = new CountDownLatch(1);
		CountDownLatch restGoes = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		ExecutorService threads = Executors.newCachedThreadPool();
		HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		held.setExecutor(threads);
		held.createContext("/", exchange -> {
			// Requests are numbered in arrival order. The second one waits for secondGoes before
			// sending anything.
			int n = requests.getAndIncrement();
			try (OutputStream body = exchange.getResponseBody()) {
				if (n == 1) {
					secondGoes.await();
				}
				// The full length is announced up front, then only firstPart[n] bytes are written
				// and flushed before the handler waits for restGoes.
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.length);
				body.write(png, 0, firstPart[n]);
				body.flush();
				restGoes.await();
				body.write(png, firstPart[n], png.length - firstPart[n]);
			} catch (InterruptedException e) {
				// An interrupted wait closes the exchange instead of finishing the body.
				exchange.close();
			}
		});
		held.start();
		try {
			String url = "http://127.0.0.1:" + held.getAddress().getPort() + "/photo";
			List<Drawable> shown = new ArrayList<Drawable>();
			new AsyncImageLoader(HospitalContant.CachePath).loadData(url, (tag, photo) -> shown.add(photo));
			new AsyncImageLoader(HospitalContant.CachePath).loadData(url, (tag, photo) -> shown.add(photo));
			// A cache file with the first request's partial size shows the first loader writing
			// while its reply is still coming. Only then is the second reply let through.
			assertTrue(waitFor(() -> cachedFileOf(firstPart[0])));
			secondGoes.countDown();
			assertTrue(waitFor(() -> cachedFileOf(firstPart[1])));
			// Once both partial files exist, both bodies are finished. Both loaders must then
			// deliver a drawable equal to the served photo.
			restGoes.countDown();
			assertTrue(waitFor(() -> shown.size() == 2));
			for (Drawable photo : shown) {
				assertTrue(photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().sameAs(served));
			}
		} finally {
			// The latches are released again so that no handler thread stays blocked when the
			// server stops.
			secondGoes.countDown();
			restGoes.countDown();
			held.stop(0);
			threads.shutdownNow();
		}
	}

	/** Whether a file in the image cache folder holds that many bytes. */
	private static boolean cachedFileOf(long length) {
		// Compares exact byte lengths, so a partial download and the complete photo count as
		// different files.
		for (File file : new File(HospitalContant.CachePath).listFiles()) {
			if (file.length() == length) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bookingTakesAPlaceAndShowsTheQueueNumber() {
		Intent intent = new Intent(app(), ReusterAtivity.class).putExtra("hname", "心血管内科")
				.putExtra("hid", "101").putExtra("did", "D001").putExtra("dname", "王建国")
				.putExtra("times", TOMORROW).putExtra("type", 0);
		ReusterAtivity slots = open(ReusterAtivity.class, intent);
		row((ListView) slots.findViewById(R.id.list), 0).findViewById(R.id.iview).performClick();
		SubActivity form = open(SubActivity.class, nextStarted());
		// The stored card is shown with its first six characters kept and the rest masked.
		assertEquals("420106************", ((EditText) form.findViewById(R.id.editcard)).getText().toString());
		form.findViewById(R.id.textok).performClick();
		CompleteActivity done = open(CompleteActivity.class, started());
		// The completion text includes the queue number 6.
		assertTrue(texts(done).toString().contains("出示身份证以及6此预约号码取号"));

		// The slot's booked count goes up to 6. The booking keeps the person's card and name, and
		// one local row with its guid holds number 6 in state 0.
		assertEquals(6, slot("D001", TOMORROW, "上午").get("booked").getAsInt());
		JsonObject booking = server.data.getAsJsonArray("bookings").get(0).getAsJsonObject();
		assertEquals(CARD, booking.get("id").getAsString());
		assertEquals("张三", booking.get("rn").getAsString());
		assertEquals(1, localCount("select count(*) from bookregister where guid = ? and num = '6' and state = 0",
				booking.get("guid").getAsString()));
		done.findViewById(R.id.imageView1).performClick();
		assertEquals(ReserveActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myBookingsCancelsOneAndGivesThePlaceBack() {
		SubActivity form = open(SubActivity.class, slotExtras("D001", "王建国", TOMORROW, "上午"));
		submit(form);
		ReserveActivity mine = open(ReserveActivity.class, new Intent(app(), ReserveActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.list);
		View booked = list.getAdapter().getView(0, null, list);
		// My bookings lists the new booking with its queue number, and its date followed by the
		// time of day.
		assertEquals("6", text(booked, R.id.textnum));
		assertEquals(TOMORROW + " 上午", text(booked, R.id.texttime));
		booked.findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(() -> "取消预约成功！".equals(ShadowToast.getTextOfLatestToast())));

		// Cancelling gives the place back (booked 6 back to 5) and marks the server booking
		// "cancelled".
		assertEquals(5, slot("D001", TOMORROW, "上午").get("booked").getAsInt());
		assertEquals("cancelled", server.data.getAsJsonArray("bookings").get(0).getAsJsonObject()
				.get("state").getAsString());
		View cancelled = list.getAdapter().getView(0, null, list);
		cancelled.findViewById(R.id.imageView1).performClick();
		// A second cancel of the same row is refused with a toast instead of a request.
		assertEquals("已取消，请勿重复操作！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsDoctorsByKeywordAndOpensTheirProfile() {
		HospitalIntroduce intro = open(HospitalIntroduce.class, new Intent(app(), HospitalIntroduce.class));
		ExpandableListView tree = find(intro.getWindow().getDecorView(), ExpandableListView.class);
		View offices = (View) tree.getParent().getParent();
		((EditText) offices.findViewById(R.id.editdoctor)).setText("哮喘");
		offices.findViewById(R.id.imgdoctor).performClick();
		LookForADoctorActivity search = open(LookForADoctorActivity.class, nextStarted());
		ListView list = find(search.getWindow().getDecorView(), ListView.class);
		// The keyword search lists one doctor, and tapping the row opens that doctor's profile.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		DoctorParticularActivity profile = open(DoctorParticularActivity.class, nextStarted());
		assertEquals("张伟", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());

		// A new search on the results screen; a row's details button opens that row's doctor.
		((EditText) search.findViewById(R.id.editdoctor)).setText("儿童");
		search.findViewById(R.id.imgdoctor).performClick();
		// A new search from the results screen refills the same list, with two doctors this time.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		list.getAdapter().getView(1, null, list).findViewById(R.id.img2).performClick();
		profile = open(DoctorParticularActivity.class, nextStarted());
		assertEquals("黄晓燕", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
		ListView schedule = (ListView) profile.findViewById(android.R.id.list);
		// Minus the header row, this doctor has a single schedule row.
		assertEquals(1, schedule.getAdapter().getCount() - 1);
	}

	@Test
	public void departmentTreeOpensADepartmentsDescription() {
		HospitalIntroduce intro = open(HospitalIntroduce.class, new Intent(app(), HospitalIntroduce.class));
		ExpandableListView tree = find(intro.getWindow().getDecorView(), ExpandableListView.class);
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		// Group 1, child 1 opens the description screen of that department.
		tapDepartment(tree, 1, 1);
		OfficeInfoDetailActivity office = open(OfficeInfoDetailActivity.class, nextStarted());
		assertEquals("骨科", ((TextView) office.findViewById(R.id.title)).getText().toString());
		// The description is loaded into the WebView as data with a base URL.
		assertEquals("骨折、关节与脊柱疾病",
				shadowOf((WebView) office.findViewById(R.id.w_hos)).getLastLoadDataWithBaseURL().data);
	}

	/** A top-level department without sub-departments, 急诊科, whose own doctor has hours. */
	@Test
	public void aDepartmentWithoutSubDepartmentsLeavesTheOthersTheirOwn() {
		// A copy of the third doctor is moved to a new department 400, and a copy of the second
		// schedule is given to it.
		JsonObject doctor = server.data.getAsJsonArray("doctors").get(2).getAsJsonObject().deepCopy();
		doctor.addProperty("doctoruuid", "D009");
		doctor.addProperty("officeuuid", "400");
		server.data.getAsJsonArray("doctors").add(doctor);
		JsonObject hours = server.data.getAsJsonArray("schedules").get(1).getAsJsonObject().deepCopy();
		hours.addProperty("ysbm", "D009");
		server.data.getAsJsonArray("schedules").add(hours);
		JsonObject dept = new JsonObject();
		dept.addProperty("officeuuid", "400");
		dept.addProperty("name", "急诊科");
		dept.addProperty("description", "急危重症的救治");
		dept.addProperty("fatherofficeuuid", "0");
		JsonArray departments = new JsonArray();
		// The new top-level department (father "0") is inserted just before department 200 in the
		// server's list.
		for (JsonElement e : server.data.getAsJsonArray("departments")) {
			if (e.getAsJsonObject().get("officeuuid").getAsString().equals("200")) {
				departments.add(dept);
			}
			departments.add(e);
		}
		server.data.add("departments", departments);
		// Every table's update time is set far ahead, so that loadData(2) fetches all of them
		// again.
		for (String table : server.data.getAsJsonObject("tableUpdated").keySet()) {
			server.data.getAsJsonObject("tableUpdated").addProperty(table, "2099-01-01 00:00:00");
		}
		loadData(2);

		HospitalIntroduce intro = open(HospitalIntroduce.class, new Intent(app(), HospitalIntroduce.class));
		ExpandableListView tree = find(intro.getWindow().getDecorView(), ExpandableListView.class);
		// The new department adds a fourth group to the tree.
		assertEquals(4, tree.getExpandableListAdapter().getGroupCount());
		// Department groups sit one position later than in the other tests. The shifted taps must
		// still reach the same departments as before in both trees.
		tapDepartment(tree, 2, 1);
		assertEquals("骨科", nextStarted().getStringExtra("title"));

		DoctorBookActivity offices = open(DoctorBookActivity.class, new Intent(app(), DoctorBookActivity.class));
		tree = find(offices.getWindow().getDecorView(), ExpandableListView.class);
		tapDepartment(tree, 1, 0);
		assertEquals("心血管内科", shadowOf(offices).getResultIntent().getStringExtra("title"));
	}

	@Test
	public void aFullSlotIsRefusedOnScreenAndByTheServer() {
		Intent intent = new Intent(app(), ReusterAtivity.class).putExtra("hname", "心血管内科")
				.putExtra("hid", "101").putExtra("did", "D001").putExtra("dname", "王建国")
				.putExtra("times", LocalDate.now().toString()).putExtra("type", 0);
		ReusterAtivity slots = open(ReusterAtivity.class, intent);
		// Row 0 for today is full, so it toasts and starts nothing.
		row((ListView) slots.findViewById(R.id.list), 0).findViewById(R.id.iview).performClick();
		assertEquals("预约已满！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());

		// The local counts may be older than the server's: the server still refuses.
		SubActivity form = open(SubActivity.class, slotExtras("D001", "王建国", LocalDate.now().toString(), "下午"));
		submit(form);
		assertEquals("该时段预约已满！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server's count stays at 20, and no local booking is stored.
		assertEquals(20, slot("D001", LocalDate.now().toString(), "下午").get("booked").getAsInt());
		assertEquals(0, localCount("select count(*) from bookregister"));
	}

	@Test
	public void theSamePersonCannotBookOneSlotTwice() {
		SubActivity form = open(SubActivity.class, slotExtras("D002", "李秀英", TOMORROW, "下午"));
		submit(form);
		assertNotNull(started());
		// The same person submitting the same slot again is refused, and the booking count and
		// local rows stay at one booking.
		submit(form);
		assertEquals("您已预约过该时段，请勿重复预约！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, slot("D002", TOMORROW, "下午").get("booked").getAsInt());
		assertEquals(1, localCount("select count(*) from bookregister"));
	}

	@Test
	public void aLaterSyncShowsTheCountsThatBookingAndCancellingChanged() throws Exception {
		String count = "select yyys from schedulingtab where ysbm = 'D003'";
		// The local schedule table starts with 8 bookings for this doctor.
		assertEquals(8, localCount(count));
		// The sleep leaves at least one second between the last sync and the booking, which is the
		// resolution of the update times written in this file.
		Thread.sleep(1000);
		SubActivity form = open(SubActivity.class, slotExtras("D003", "张伟",
				LocalDate.now().plusDays(2).toString(), "上午"));
		submit(form);
		loadData(2);
		// After the next sync, the local count shows the booking (8 to 9), and after the cancel it
		// shows 8 again.
		assertEquals(9, localCount(count));

		ReserveActivity mine = open(ReserveActivity.class, new Intent(app(), ReserveActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.list);
		Thread.sleep(1000);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(() -> "取消预约成功！".equals(ShadowToast.getTextOfLatestToast())));
		loadData(2);
		assertEquals(8, localCount(count));
	}

	@Test
	public void anIncompleteFormIsRefusedBeforeAnyRequest() {
		AppointmentRegisterActivity search = open(AppointmentRegisterActivity.class,
				new Intent(app(), AppointmentRegisterActivity.class));
		// With neither department nor doctor chosen, the search is refused.
		search.findViewById(R.id.textok).performClick();
		assertEquals("请选择完整信息！", ShadowToast.getTextOfLatestToast());
		// Picking a doctor needs a department first.
		search.findViewById(R.id.imgdoctor).performClick();
		assertEquals("请选择科室！", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edithospital)).setText("眼科");
		search.findViewById(R.id.textok).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		// A department with no bookable slots gives a dialog and starts nothing.
		assertEquals("没有相关的预约信息，请重新选择！", shadowOf(none).getMessage().toString());
		assertEquals(null, nextStarted());

		SubActivity form = open(SubActivity.class, slotExtras("D001", "王建国", TOMORROW, "上午"));
		((EditText) form.findViewById(R.id.editname)).setText("");
		// An empty name stops the booking form before any request, so the server has no bookings.
		form.findViewById(R.id.textok).performClick();
		assertEquals("请填写完整信息！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, server.data.getAsJsonArray("bookings").size());
	}
}

/*
 * Robolectric tests of the consult screens against the in-process HospitalServer held in the
 * inherited server field. Each test builds activities by hand, taps views, advances the main
 * looper's clock and runs the queued ConsultService intents itself. It then checks two records:
 * the local consult rows read through the content provider, and the server's copy read through
 * ConsultApi. Helpers chain in a fixed order: chat, or myQuestions then reopen, opens a screen;
 * send or recordVoice queues a message; runConsultService delivers it; rows reads the result; poll
 * or the alarm fetches replies. A step that skips runConsultService leaves its message unsent.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbedor.tools.Contant;
import com.calvivio.hospital.activity.MyConsults;
import com.calvivio.hospital.activity.TalkActivity;
import com.calvivio.hospital.activity.TalkLogActivity;
import com.calvivio.hospital.activity.consultSubList;
import com.calvivio.hospital.activity.consultmain;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.service.ConsultService;
import com.calvivio.hospital.service.TimerReceiver;
import com.calvivio.hospital.thread.HospitalAppRunOnceInit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hospitalserver.ConsultApi;
import hospitalserver.HospitalServer;

/** The consult home and a department's questions, asking, my questions, the replies. */
public class ConsultTest extends ServerTestBase {

	/**
	 * The folders the splash screen makes; the login of the account (张三) with a family member
	 * (李梅), who has looked up her lab reports (JY20004).
	 */
	@Before
	public void firstStartAndLogIn() throws Exception {
		HospitalAppRunOnceInit.createPath();
		logIn("3");
		OutpatientsActivity reports = open(OutpatientsActivity.class, new Intent().putExtra("types", "0"));
		// The tag follows the ViewPager adapter's "android:switcher:<pager id>:<position>" form,
		// so position 1 is the second page, the family member's.
		View hers = reports.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		// The tap starts her report lookup. The wait below holds setup until her list is shown, so
		// the tests that allow her reports find one loaded.
		hers.findViewById(R.id.img_time_ok).performClick();
		assertTrue(waitFor(() -> hers.findViewById(R.id.list).getVisibility() == View.VISIBLE));
	}

	/** The device's media scanner, which the camera intent asks first: a scanned file keeps its address. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every method the same way: the argument is taken as a file path and returned
			// as a file Uri under EXTRA_STREAM, so the path the app asked about comes back
			// unchanged.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created, so Robolectric keeps it registered.
			return true;
		}

		/**
		 * Only call carries behaviour; query, getType, insert, delete and update give null or
		 * zero.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the ConsultService starts the app has made, as the host would. */
	private static void runConsultService() {
		Intent intent;
		// Each call removes one intent from the queue, so the loop drains it completely. Intents
		// for other services are taken off and dropped without being run.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (ConsultService.class.getName().equals(intent.getComponent().getClassName())) {
				// handleIntent runs the service's work on the test thread, so once this returns
				// the network call and its database write are done.
				Robolectric.buildIntentService(ConsultService.class, intent).create().handleIntent();
			}
		}
		// Runs whatever was posted to the main thread during the service work, so screens reflect
		// the result before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the chat of a department as its ask button does, for the first person. */
	private static TalkActivity chat() {
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class,
				new Intent(app(), TalkActivity.class).putExtra("department", "内科")).setup().get();
		// The person list fills after the screen is set up, so a send made before this wait would
		// have no one to ask for.
		assertTrue(waitFor(() -> ((Spinner) talk.findViewById(R.id.talkactivity_spinner_personselect)).getCount() > 0));
		return talk;
	}

	/** Opens my questions, with the list loaded. */
	private static MyConsults myQuestions() {
		MyConsults mine = Robolectric.buildActivity(MyConsults.class).setup().get();
		// Waits for exactly one row. Callers must have sent exactly one question, or the wait
		// fails.
		assertTrue(waitFor(() -> ((ListView) mine.findViewById(android.R.id.list)).getCount() == 1));
		return mine;
	}

	/** Taps my first question, which opens its chat. */
	private static TalkActivity reopen(MyConsults mine) {
		ListView list = mine.findViewById(android.R.id.list);
		// A null view is enough to fire the item listener. Robolectric only records the activity
		// it starts, so nextStarted collects that intent and the next line builds the activity
		// from it.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, nextStarted()).setup().get();
		ListView messages = talk.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> messages.getCount() > 1)); // the messages and the end button
		return talk;
	}

	/** Types a text in the chat, sends it and lets the service send it. */
	private static void send(TalkActivity talk, String text) {
		((TextView) talk.findViewById(R.id.talkactivity_edit_content)).setText(text);
		// Queues the message for ConsultService. Nothing reaches the server until the next line
		// drains the queue.
		talk.findViewById(R.id.talkactivity_image_send).performClick();
		runConsultService();
	}

	/** Records a voice in the chat: a tap starts, the recorder's file is written, a tap sends it. */
	private static String recordVoice(TalkActivity talk) throws Exception {
		// Opens the voice dialog. Its complete button starts the recording on the first tap and
		// stops it on the second.
		talk.findViewById(R.id.talkactivity_image_selectvoice).performClick();
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.voicedialog_imageview_complete);
		record.performClick();
		// Reads the private path where the recording is kept, so the test can put content there
		// before the upload.
		String file = ReflectionHelpers.getField(talk, "recordFile");
		// The recorder writes nothing under Robolectric, so bytes are placed at its path. Without
		// them the upload would have no file to send.
		Files.write(Paths.get(file), "#!AMR\n...".getBytes());
		// Moves the looper clock forward three seconds, giving the recording a length before it is
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.performClick();
		runConsultService();
		return file;
	}

	/**
	 * Taps the voice row of a list, which cannot be played until the player knows its file
	 * (5 s long); then plays it, stops it after 2 s, plays it again: the second play runs its
	 * whole length, not ended by the first one's countdown.
	 */
	private static void playVoiceRow(ListView list, int row, String file) {
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// The shadow player has no MediaInfo for this data source yet, so preparing fails. The app
		// must show its toast and open no player dialog.
		assertEquals("语音无法播放！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Registers a 5000 ms duration with no preparation delay for exactly this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(5000, 0));
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// The player dialog opened by the second tap.
		Dialog playing = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		playing.findViewById(R.id.playvoicedialog_imageview_complete).performClick();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// From the first play's start, 2 s plus 3.5 s is 5.5 s, past its 5 s end. From the second
		// play's start only 3.5 s have passed. A countdown left over from the first play would
		// have closed the dialog by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertTrue(playing.isShowing());
	}

	/** The local consult rows, in the order stored. */
	private static List<ContentValues> rows() {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// Sorting by _id returns the rows in insertion order, so index 0 is the first message
		// sent.
		Cursor cursor = app().getContentResolver().query(PersonContentProvider.CONSULT_CONTENT_URI, null, null,
				null, "_id");
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			// Copies every column of the current row, so callers can read any field by name.
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	/** The file the server serves back for a message. */
	private static byte[] served(JsonObject message) throws Exception {
		// A message's content is the server's address for the uploaded file. Opening it fetches
		// the bytes the server actually stored.
		try (InputStream in = new URL(message.get("content").getAsString()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The newest public questions, ten a page, the next page at the end; a department's. */
	@Test
	public void theHomeAndADepartmentListThePublicQuestionsPaged() {
		consultmain home = Robolectric.buildActivity(consultmain.class).setup().get();
		ListView list = home.findViewById(R.id.listView1);
		// Ten questions plus the footer view make eleven.
		assertTrue(waitFor(() -> list.getCount() == 11)); // a page and the footer
		assertTrue(texts(home).contains("患者:最近总是头晕乏力，血压140和90，需要吃药吗？"));
		// Selecting position 10, the footer, asks for the next page. The second page holds four
		// questions, and the footer goes away because that page is short.
		list.setSelection(10);
		assertTrue(waitFor(() -> list.getCount() == 14 && list.getFooterViewsCount() == 0));

		// The second department button must start the sub-list with the surgery department in its
		// extra.
		home.findViewById(R.id.consultmain_img_depart2).performClick();
		Intent intent = nextStarted();
		assertEquals("外科", intent.getStringExtra("department"));
		consultSubList surgery = Robolectric.buildActivity(consultSubList.class, intent).setup().get();
		ListView rows = surgery.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> rows.getCount() == 2));
		assertTrue(texts(surgery).contains("医生:可能是腹股沟疝，建议到普通外科门诊检查。"));
		// Position 1 is the second question. Its row must open the read-only thread with that
		// question's id.
		rows.performItemClick(null, 1, 0);
		intent = nextStarted();
		assertEquals(TalkLogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("pub-13", intent.getStringExtra("consultid"));

		consultSubList medicine = Robolectric.buildActivity(consultSubList.class,
				new Intent(app(), consultSubList.class).putExtra("department", "内科")).setup().get();
		ListView questions = medicine.findViewById(R.id.listView1);
		assertTrue(waitFor(() -> questions.getCount() == 11)); // a page and the footer
		// Here the second page holds a single question. Eleven questions with no footer still
		// count eleven, which shows the eleventh was added once and not twice.
		questions.setSelection(10);
		assertTrue(waitFor(() -> questions.getFooterViewsCount() == 0));
		assertEquals(11, questions.getCount()); // the eleventh question, once
	}

	/** A list reply without its data (the server busy) closes the loading and lists nothing. */
	@Test
	public void aListReplyWithoutDataClosesTheLoading() {
		JsonObject busy = new JsonObject();
		busy.addProperty("msg", "系统繁忙");
		// Replaces the list handler with a reply that has only a message and no data.
		server.handle("getConsultList", f -> busy);
		consultmain home = Robolectric.buildActivity(consultmain.class).setup().get();
		// The loading dialog must close even though no list arrives.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ((ListView) home.findViewById(R.id.listView1)).getCount());
	}

	/** A question for a family member in text, a photo and a voice, with her report allowed. */
	@Test
	public void aQuestionForAFamilyMemberGoesWithTextPhotoAndVoice() throws Exception {
		consultSubList medicine = Robolectric.buildActivity(consultSubList.class,
				new Intent(app(), consultSubList.class).putExtra("department", "内科")).setup().get();
		medicine.findViewById(R.id.consultsublist_image_question).performClick();
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, nextStarted()).setup().get();
		Spinner persons = talk.findViewById(R.id.talkactivity_spinner_personselect);
		// Two persons are listed: the account holder and the family member.
		assertTrue(waitFor(() -> persons.getCount() == 2));
		persons.setSelection(1);
		// Lets the selection listener run before the report switch is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		talk.findViewById(R.id.img_xx).performClick(); // the doctor may read her reports
		send(talk, "头痛三天");

		// Registered only now, just before the camera is chosen, so earlier steps run without it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		talk.findViewById(R.id.talkactivity_image_selectpic).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1)).performItemClick(null, 1, 0);
		Intent camera = shadowOf(talk).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40 by 30 JPEG at the output Uri, where a camera app would have saved the shot.
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app must take the photo from the output Uri it
		// chose.
		shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);
		runConsultService();

		talk.findViewById(R.id.talkactivity_image_selectvoice).performClick();
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.voicedialog_imageview_complete);
		record.performClick();
		byte[] voice = "#!AMR\n...".getBytes();
		Files.write(Paths.get((String) ReflectionHelpers.getField(talk, "recordFile")), voice);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.performClick();
		runConsultService();

		List<ContentValues> rows = rows();
		// Three rows: the text, the photo and the voice. Each must have a send status of 1.
		assertEquals(3, rows.size());
		for (ContentValues row : rows) {
			assertEquals(1, (int) row.getAsInteger("sendstatus"));
		}
		// The first row's consult id is used to fetch the whole consult from the server.
		JsonObject consult = ConsultApi.consult(server, rows.get(0).getAsString("consultid"));
		assertTrue(consult.get("personname").getAsString().startsWith("李梅,女,20岁"));
		JsonArray messages = consult.getAsJsonArray("messages");
		// The server receives the text with the chosen person's sex and age appended.
		assertEquals("头痛三天(女,20岁)", messages.get(0).getAsJsonObject().get("content").getAsString());
		// Messages keep send order: the photo, sent second, carries restype 2, and the voice, sent
		// third, carries 7.
		assertEquals("2", messages.get(1).getAsJsonObject().get("restype").getAsString());
		// The stored photo row holds a local path. Its bytes must equal what the server serves
		// back.
		assertArrayEquals(Files.readAllBytes(Paths.get(rows.get(1).getAsString("content"))),
				served(messages.get(1).getAsJsonObject()));
		assertEquals("7", messages.get(2).getAsJsonObject().get("restype").getAsString());
		assertArrayEquals(voice, served(messages.get(2).getAsJsonObject()));
		JsonArray allowed = consult.getAsJsonArray("allowed");
		assertEquals(1, allowed.size());
		// The allowed report is the one loaded in setup.
		assertEquals("JY20004", allowed.get(0).getAsJsonObject().get("outpatientid").getAsString());
	}

	/** My question in my questions, reopened with its messages; a thread as the server has it. */
	@Test
	public void myQuestionsReopenAQuestionAndAThreadShowsTheServersMessages() {
		send(chat(), "胸闷气短");
		MyConsults mine = myQuestions();
		// The row shows the department, an unanswered status and the text with sex and age
		// appended.
		assertTrue(texts(mine).containsAll(Arrays.asList("内科", "未回答", "胸闷气短(男,45岁)")));
		TalkActivity talk = reopen(mine);
		assertTrue(texts(talk).containsAll(Arrays.asList("胸闷气短(男,45岁)", "结束咨询")));

		// A public thread already on the server, opened by its id without any local rows.
		TalkLogActivity thread = Robolectric.buildActivity(TalkLogActivity.class,
				new Intent(app(), TalkLogActivity.class).putExtra("consultid", "pub-14")).setup().get();
		// Waits until the asker's name is drawn, which means the thread has loaded.
		assertTrue(waitFor(() -> texts(thread).contains("赵敏")));
		assertTrue(texts(thread).contains("孩子发烧38.5度，可以吃退烧药吗？"));
		assertTrue(texts(thread).contains("超过38.5度可按体重服用退烧药，持续高烧或精神差请及时就诊。"));
	}

	/**
	 * The minute alarm that Splash sets polls the server: the doctor's reply is stored once,
	 * notified, and marks the question answered; the doctor's end closes it at the next poll.
	 */
	@Test
	public void theMinuteAlarmBringsTheDoctorsReplyOnceWithANotification() throws Exception {
		send(chat(), "胸闷气短");
		String consultid = rows().get(0).getAsString("consultid");
		ConsultApi.reply(server, consultid, "请尽快到心内科门诊做心电图。");
		// Splash is only created, which schedules the alarm. The alarm is read, then the activity
		// is destroyed.
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).create();
		ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		splash.destroy();
		// 60000 ms is one minute.
		assertEquals(60000, alarm.getIntervalMs());
		// Two polls check duplicates: the second sees the same reply and must neither store nor
		// notify it again.
		for (int poll = 0; poll < 2; poll++) {
			// Firing the pending intent delivers the broadcast. Idling runs the receiver, which
			// queues the service.
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			runConsultService();
		}
		List<ContentValues> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("请尽快到心内科门诊做心电图。", rows.get(1).getAsString("content"));
		// The reply row carries the doctor's name.
		assertEquals("王建国", rows.get(1).getAsString("personname"));
		List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("您有新的回复！", shadowOf(shown.get(0)).getContentTitle());
		assertEquals(MyConsults.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(texts(myQuestions()).contains("已回答"));

		ConsultApi.closeByDoctor(server, consultid);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		runConsultService();
		// A consult the doctor ended is stored with status -1 after one more poll.
		assertEquals(-1, (int) rows().get(0).getAsInteger("status"));
	}

	/**
	 * An empty question is refused on the screen. A message the server does not take is marked
	 * failed, and a tap sends it again, with its reports allowed; once the doctor has ended the
	 * consult, the server refuses.
	 */
	@Test
	public void aMessageNotTakenIsMarkedFailedAndATapSendsItAgain() throws Exception {
		TalkActivity talk = chat();
		// Sending with the text box empty must be refused on the screen, with no row stored and no
		// service started.
		talk.findViewById(R.id.talkactivity_image_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows().isEmpty());
		assertNull(shadowOf(app()).getNextStartedService());

		((Spinner) talk.findViewById(R.id.talkactivity_spinner_personselect)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		talk.findViewById(R.id.img_xx).performClick(); // the doctor may read her reports
		// With the server stopped, the upload fails.
		server.stop(); // out of reach
		send(talk, "胸闷气短");
		// A failed send is kept locally with a send status of -1.
		assertEquals(-1, (int) rows().get(0).getAsInteger("sendstatus"));
		ListView list = talk.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> list.getChildAt(0) != null && list.getChildAt(0)
				.findViewById(R.id.talking_framelayout_image_fail).getVisibility() == View.VISIBLE));
		server = new HospitalServer().start(); // back
		// The new server listens at a new address, so the app's host address is pointed at it.
		Contant.HostUrl = server.url();
		// Tapping the failed row queues it again.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		runConsultService();
		assertEquals(1, (int) rows().get(0).getAsInteger("sendstatus"));
		String consultid = rows().get(0).getAsString("consultid");
		// The new server holds exactly the one resent message, and the resend carries the report
		// allowance with it.
		assertEquals(1, ConsultApi.consult(server, consultid).getAsJsonArray("messages").size());
		assertEquals(1, ConsultApi.consult(server, consultid).getAsJsonArray("allowed").size());

		// After the doctor's end the server refuses new messages: the row is marked -1 and the
		// server's message count stays at one.
		ConsultApi.closeByDoctor(server, consultid);
		send(talk, "需要复查吗？");
		assertEquals(-1, (int) rows().get(1).getAsInteger("sendstatus"));
		assertEquals(1, ConsultApi.consult(server, consultid).getAsJsonArray("messages").size());
	}

	/** Ending a consult from its chat closes it on the server and here; my questions show it closed. */
	@Test
	public void endingAConsultClosesItHereAndOnTheServer() {
		send(chat(), "胸闷气短");
		TalkActivity talk = reopen(myQuestions());
		ListView list = talk.findViewById(android.R.id.list);
		// The last child is the footer holding the end button.
		View footer = list.getChildAt(list.getChildCount() - 1);
		int[] at = new int[2];
		footer.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis(); // a finger's tap beside the end button does nothing
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and an up 3 px inside the footer's top-left corner go through the decor view,
			// so the real touch path handles them.
			talk.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 3, at[1] + 3, 0));
		}
		// A second passes, so any delayed tap handling would have run before the checks that
		// follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		talk.findViewById(R.id.talkingfootview_image_over).performClick();
		runConsultService();
		// The server marks the consult closed, and the local row is marked with status -1.
		assertTrue(ConsultApi.consult(server, rows().get(0).getAsString("consultid")).get("closed").getAsBoolean());
		assertEquals(-1, (int) rows().get(0).getAsInteger("status"));
		// The input bar is hidden and the end label is gone.
		assertTrue(waitFor(() -> talk.findViewById(R.id.talkactivity_ll_bottom).getVisibility() == View.GONE));
		assertFalse(texts(talk).contains("结束咨询"));
		assertTrue(texts(myQuestions()).contains("已关闭"));
	}

	/** Opening the person list after the first person was taken leaves him the one who asks. */
	@Test
	public void openingThePersonListKeepsThePersonWhoAsks() {
		TalkActivity talk = chat();
		// Opening the spinner draws both persons. The person asking must stay the one selected,
		// not the last one drawn.
		talk.findViewById(R.id.talkactivity_spinner_personselect).performClick(); // 张三 and 李梅 drawn
		shadowOf(Looper.getMainLooper()).idle();
		send(talk, "胸闷气短");
		JsonObject consult = ConsultApi.consult(server, rows().get(0).getAsString("consultid"));
		// The consult is asked for the account holder, and his sex and age are appended to the
		// text.
		assertTrue(consult.get("personname").getAsString().startsWith("张三,男,45岁"));
		assertEquals("胸闷气短(男,45岁)",
				consult.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
	}

	/** A recording cancelled, or ended by the minute's limit, leaves the next tap to record anew. */
	@Test
	public void aRecordingCancelledOrTimedOutLetsTheNextTapRecordAnew() throws Exception {
		TalkActivity talk = chat();
		talk.findViewById(R.id.talkactivity_image_selectvoice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		TextView tip = voice.findViewById(R.id.voicedialog_textview_tip);
		voice.findViewById(R.id.voicedialog_imageview_complete).performClick();
		// Cancelling after starting must reset the recording, so the next tap starts a new one.
		voice.findViewById(R.id.voicedialog_imageview_cancel).performClick();
		talk.findViewById(R.id.talkactivity_image_selectvoice).performClick();
		voice.findViewById(R.id.voicedialog_imageview_complete).performClick();
		// The tip shows the start text, which proves a new recording began.
		assertEquals("录音开始...", tip.getText().toString());
		String file = ReflectionHelpers.getField(talk, "recordFile");
		Files.write(Paths.get(file), "#!AMR\n...".getBytes());
		// 61 s passes the one-minute limit, so the recording stops and is queued without a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the limit sends it
		runConsultService();
		talk.findViewById(R.id.talkactivity_image_selectvoice).performClick();
		voice.findViewById(R.id.voicedialog_imageview_complete).performClick();
		// After the timed-out send, the next tap again starts a new recording instead of stopping
		// one.
		assertEquals("录音开始...", tip.getText().toString());
		// This recording is never stopped, so only the timed-out one is stored and sent.
		runConsultService();
		List<ContentValues> rows = rows();
		assertEquals(1, rows.size());
		// The voice row holds the local path of the recorded file.
		assertEquals(file, rows.get(0).getAsString("content"));
		assertEquals(1, (int) rows.get(0).getAsInteger("sendstatus"));
	}

	/** A voice in the chat and in the thread: one that cannot play is told; a stopped one does not cut the next. */
	@Test
	public void aVoiceThatCannotPlayIsToldAndOneStoppedEarlyDoesNotCutTheNext() throws Exception {
		TalkActivity talk = chat();
		String file = recordVoice(talk);
		// Row 0 of the chat list is the voice just sent.
		playVoiceRow(talk.findViewById(android.R.id.list), 0, file);

		String consultid = rows().get(0).getAsString("consultid");
		TalkLogActivity thread = Robolectric.buildActivity(TalkLogActivity.class,
				new Intent(app(), TalkLogActivity.class).putExtra("consultid", consultid)).setup().get();
		ListView list = thread.findViewById(android.R.id.list);
		// The thread lists the single voice message.
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		String served = ConsultApi.consult(server, consultid).getAsJsonArray("messages").get(0).getAsJsonObject()
				.get("content").getAsString();
		// The media info must be registered under the address the thread gives the player: the
		// served address with /res/ changed to /consults/res/.
		playVoiceRow(list, 0, served.replace("/res/", "/consults/res/"));
	}

	/** A patient's message drawn in a row that showed a doctor's reply shows its time: the thread and the chat. */
	@Test
	public void aPatientsMessageAfterTheDoctorsRepliesShowsItsTime() {
		TalkActivity talk = chat();
		send(talk, "胸闷气短");
		String consultid = rows().get(0).getAsString("consultid");
		ConsultApi.reply(server, consultid, "请尽快到心内科门诊做心电图。");
		ConsultApi.reply(server, consultid, "检查前不要剧烈运动。");
		ConsultApi.reply(server, consultid, "胸痛加重请立即到急诊。");
		// The poll stores the three replies. The next patient message is then drawn in rows that
		// had shown replies.
		poll();
		send(talk, "需要复查吗？");
		ConsultApi.reply(server, consultid, "一个月后复查。");
		poll();

		TalkLogActivity thread = Robolectric.buildActivity(TalkLogActivity.class,
				new Intent(app(), TalkLogActivity.class).putExtra("consultid", consultid)).setup().get();
		ListView list = thread.findViewById(android.R.id.list);
		// Two patient messages and four replies make six rows.
		assertTrue(waitFor(() -> list.getCount() == 6));
		assertTrue(patientsMessagesShowTheirTimes(list));
		// The same check is run on the chat reopened from my questions.
		assertTrue(patientsMessagesShowTheirTimes(reopen(myQuestions()).findViewById(android.R.id.list)));
	}

	/** The minute's poll for replies, as the alarm fires it. */
	private static void poll() {
		// Sends the broadcast that the alarm's pending intent sends, without going through the
		// alarm.
		app().sendBroadcast(new Intent(TimerReceiver.TIMER_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		runConsultService();
	}

	/**
	 * Scrolls a list down to its end and back up, 10 px at a time as a finger does; whether each
	 * patient's message on the screen on the way showed its time.
	 */
	private static boolean patientsMessagesShowTheirTimes(ListView list) {
		for (int dy : new int[] { 10, -10 }) {
			// Eighty steps of 10 px scroll 800 px down, then the same distance back up.
			for (int step = 0; step < 80; step++) {
				list.scrollListBy(dy);
				// Idling lets the list recycle and rebind its rows after each step.
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					View patients = row.findViewById(R.id.talking_text_leftcontent); // none in the footer
					// A visible patient message whose time view is hidden fails the check. Such a
					// row was last bound to a doctor's reply and kept that reply's hidden time.
					if (patients != null && patients.getVisibility() == View.VISIBLE
							&& row.findViewById(R.id.talking_text_lefttime).getVisibility() != View.VISIBLE) {
						return false;
					}
				}
			}
		}
		return true;
	}
}

/*
 * Drives the account screens under Robolectric against the test server and checks each outcome in
 * two places: the server's account data, read through AccountApi, and the local person table, read
 * by persons(). The helpers fill text fields, tap a view, and then let worker threads run until a
 * toast, a message popup or the screen's finish appears. SMS codes are read from the server only
 * after the screen toasts that the code was sent. Every test starts from the seeded account with
 * its main card and one family card. Before each test, the telephony service is given a known
 * device id, so that stored imei values can be compared with it.
 */
package com.calvivio.hospital;

import static com.calbedor.tools.android.CommonHelper.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.activity.AddRecordActivitv;
import com.calvivio.hospital.activity.HealthManageActivity;
import com.calvivio.hospital.activity.consultSubList;
import com.calvivio.hospital.activity.consultmain;
import com.calvivio.hospital.activity.login;
import com.calvivio.hospital.dao.PersonDataBase;

import hospitalserver.AccountApi;

/** Log in, register, family members, the person list, passwords, a new phone, the personal centre. */
public class AccountsTest extends ServerTestBase {

	/** The seeded account: 张三's main card and 李梅's family card. */
	private static final String PHONE = "13800000001", PASS = "zs123456";
	/**
	 * ID numbers of the seeded main and family cards. persons() always lists MAIN before FAMILY,
	 * because the main card is the top one.
	 */
	private static final String MAIN = "420106198001011234", FAMILY = "420106200501011228";
	/**
	 * Toast a screen shows once a code request has gone through. code() waits for it before it
	 * asks the server for the code.
	 */
	private static final String SENT = "验证信息已发出，请在一分钟内填写完成信息！";
	/** This phone's device id. */
	private static final String DEVICE = "865000000000001";

	/** The telephony service reports this phone's device id. */
	@Before
	public void playThePhone() {
		// Every screen that reads the device id during a test gets DEVICE. The registration and
		// recovery tests assert that the server stored exactly this value as the account's imei.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
	}

	/**
	 * Takes the next started intent and fails unless it targets the given screen, then returns it
	 * so the caller can open that screen or read its extras. If nothing was started, the null
	 * intent throws here instead of failing an assertion.
	 */
	private static Intent started(Class<? extends Activity> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * idsAndTexts alternates a view id (Integer) with the text for that field (String), so
	 * fill(form, R.id.editname, "a", R.id.editcard, "b") sets two fields. An odd count throws on
	 * the missing text.
	 */
	private static void fill(Activity screen, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/** Taps a view and lets the worker threads run until the screen toasts the text. */
	private static void tapUntilToast(Activity screen, int id, String toast) {
		// Clearing the toasts first stops a toast with the same text from an earlier step from
		// satisfying the wait before this tap has any effect.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// The expected text doubles as the assertion message, so a wait that gives up names the
		// toast it was waiting for.
		assertTrue(toast, waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Taps a view and waits for the message popup (layout popupwindow) with the text. */
	private static void tapUntilPopup(Activity screen, int id, String text) {
		// Dialogs are not reset here. A popup with the same text left by an earlier tap would pass
		// at once, which is why the card-check test calls ShadowDialog.reset() before repeating a
		// text.
		screen.findViewById(id).performClick();
		assertTrue(text, waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog may not exist yet, or may use a layout without textView1. Both
			// give null and keep the wait going.
			TextView shown = dialog == null ? null : (TextView) dialog.findViewById(R.id.textView1);
			return shown != null && text.equals(shown.getText().toString());
		}));
	}

	private static void tapUntilFinished(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Passes only once the screen has called finish(), which these forms do after the server
		// has accepted them.
		assertTrue(waitFor(screen::isFinishing));
	}

	/** Asks for an SMS code and reads it as the phone's owner would. */
	private String code(Activity screen, int button, String phone) {
		// Reading the code only after the sent toast ensures the server has already issued it.
		// lastCode gives the most recent code sent to that phone.
		tapUntilToast(screen, button, SENT);
		return AccountApi.lastCode(server, phone);
	}

	/** The local persons, main account first, each as its columns' values joined with "|". */
	private static List<String> persons(String... columns) {
		List<String> rows = new ArrayList<String>();
		PersonDataBase db = PersonDataBase.getInstance(app());
		// With no selection, every stored person is listed. "istop desc, _id" puts the top (main)
		// card first and the rest in insertion order. Example: after adding a member the rows read
		// MAIN|1, FAMILY|0, then the new card|0.
		Cursor c = db.query(PersonDataBase.PersonTableName, columns, null, null, "istop desc, _id");
		while (c.moveToNext()) {
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < columns.length; i++) {
				// Values are taken by position, so each row's fields follow the order of the
				// requested column names.
				values.add(c.getString(i));
			}
			rows.add(String.join("|", values));
		}
		// Cursor and database are both closed before the screens under test open the person table
		// again.
		c.close();
		db.close();
		return rows;
	}

	private static void clickRow(ListView list, int position) {
		// The row view is built from the adapter and clicked with its position as the id. The
		// looper is then idled so that any activity start or dialog posted by the click happens
		// before the caller asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject card(String phone, String cardid) {
		// Looks up the account by phone, then its card by ID number. The deletion test expects
		// null once a card is gone.
		return AccountApi.card(AccountApi.account(server, phone), cardid);
	}

	@Test
	public void logInStoresTheCardsAndTheCardIdAndGoesOnByType() {
		// Login type "2" leads on to HealthManageActivity. The intent and the "dl" preferences
		// both carry the main card's ID.
		Intent next = logIn("2", PHONE, PASS);
		assertEquals(HealthManageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MAIN, next.getStringExtra("cardid"));
		assertEquals(MAIN, app().getSharedPreferences("dl", Context.MODE_PRIVATE).getString("cardid", null));
		// After login, both cards are stored locally. Only the main card has istop 1, and each
		// password is kept as passwordHash(password, card ID); the family card holds the hash of
		// its seeded password "123456".
		assertEquals(Arrays.asList(MAIN + "|张三|1|" + passwordHash(PASS, MAIN) + "|100001",
				FAMILY + "|李梅|0|" + passwordHash("123456", FAMILY) + "|100002"),
				persons("ID", "realname", "istop", "password", "cid"));
	}

	@Test
	public void registerTheMainAccountThenLogInWithIt() {
		// Type "4" opens the plain login screen. imgzc on it starts the registration form checked
		// below.
		open(login.class, new Intent(app(), login.class).putExtra("type", "4")).findViewById(R.id.imgzc).performClick();
		PersonAddActivity form = open(PersonAddActivity.class, started(PersonAddActivity.class));
		assertEquals("注册", ((TextView) form.findViewById(R.id.title)).getText().toString());
		fill(form, R.id.editname, "赵强", R.id.editcard, "440301199202021216", R.id.editphone, "13700000004",
				R.id.editage, "33", R.id.editcid, "100004", R.id.editpass, "zq2024", R.id.editconfirmpassword, "zq2024");
		tapUntilFinished(form, R.id.imgok);
		assertEquals("注册成功，所有信息的录入将与赵强的信息绑定！", ShadowToast.getTextOfLatestToast());
		JsonObject account = AccountApi.account(server, "13700000004");
		// The new account's imei is the DEVICE set in playThePhone.
		assertEquals(DEVICE, account.get("imei").getAsString());
		assertEquals("100004", card("13700000004", "440301199202021216").get("sid").getAsString());
		// The main card entered at registration is stored as the single top person. seeadoctorid
		// holds the visit-card number typed into editcid, and the server keeps that number as the
		// card's sid.
		assertEquals(Arrays.asList("440301199202021216|1|100004|" + passwordHash("zq2024", "440301199202021216")), persons("ID", "istop", "seeadoctorid", "password"));
		logIn("4", "13700000004", "zq2024");
	}

	@Test
	public void addAFamilyMemberWithAnSmsCode() {
		logIn("4", PHONE, PASS);
		ListView list = open(PersonlistActivity.class, null).findViewById(R.id.list);
		// With two persons listed, position 2 is the row after them. It opens the add form with
		// type 1, as asserted below.
		clickRow(list, 2);
		Intent add = started(PersonAddActivity.class);
		assertEquals(1, add.getIntExtra("type", 0));
		PersonAddActivity form = open(PersonAddActivity.class, add);
		fill(form, R.id.editname, "刘洋", R.id.editcard, "110105201003031219", R.id.editphone, "13700000005",
				R.id.editage, "15", R.id.editcid, "100005");
		fill(form, R.id.edtxt_yzm, code(form, R.id.txt_hqyzm, "13700000005"));
		tapUntilFinished(form, R.id.imgok);
		assertEquals("刘洋", card(PHONE, "110105201003031219").get("realname").getAsString());
		// The added member joins at the bottom as a non-top card. The main card stays first.
		assertEquals(Arrays.asList(MAIN + "|1", FAMILY + "|0", "110105201003031219|0"), persons("ID", "istop"));
	}

	@Test
	public void editAPersonsPhoneAndAgeKeepsTheSex() {
		logIn("4", PHONE, PASS);
		ListView list = open(PersonlistActivity.class, null).findViewById(R.id.list);
		// Row 1 is the family card, because the main card is listed first.
		clickRow(list, 1);
		PersonUpdateActivity form = open(PersonUpdateActivity.class, started(PersonUpdateActivity.class));
		// An empty phone makes the code button refuse before any request is made.
		fill(form, R.id.editphone, "");
		tapUntilToast(form, R.id.txt_hqyzm, "请填写完整信息后点击验证码！");
		fill(form, R.id.editphone, "13700000009", R.id.editage, "21");
		fill(form, R.id.edtxt_yzm, code(form, R.id.txt_hqyzm, "13700000009"));
		tapUntilFinished(form, R.id.imgok);
		JsonObject card = card(PHONE, FAMILY);
		assertEquals("13700000009|21|1", card.get("mobilephonenum").getAsString() + "|"
				+ card.get("age").getAsString() + "|" + card.get("sex").getAsString());
		// Index 1 is the family card. Phone and age come from the form, while sex keeps its stored
		// "1", both locally and on the server.
		assertEquals(FAMILY + "|13700000009|21|1", persons("ID", "mobilephonenum", "age", "sex").get(1));
	}

	@Test
	public void personListMasksIdsDeletesAFamilyMemberAndOpensThePasswordChange() {
		logIn("4", PHONE, PASS);
		PersonlistActivity screen = open(PersonlistActivity.class, null);
		// The ID number is shown with its last four characters replaced by "****".
		assertTrue(texts(screen).contains("身份证号：42010620050101****"));
		ListView list = screen.findViewById(R.id.list);
		// Long-pressing the family row must consume the event (return true). The confirm that
		// follows deletes the card on the server and then locally.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		confirm();
		assertTrue(waitFor(() -> "删除资料成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(card(PHONE, FAMILY));
		assertEquals(Arrays.asList(MAIN), persons("ID"));

		// Long-pressing the main row instead offers a password change. Confirming it starts
		// ChangePasswordActivity with the card ID and the stored password hash.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		Intent change = started(ChangePasswordActivity.class);
		assertEquals(MAIN + "|" + passwordHash(PASS, MAIN), change.getStringExtra("card") + "|" + change.getStringExtra("pass"));
	}

	@Test
	public void changeThePasswordAfterASecondLoginRefusesAWrongOldOne() {
		firstStart();
		logIn("4", PHONE, PASS);
		// The second login finds the account already stored, so it updates the cards rather than
		// adding them again.
		logIn("4", PHONE, PASS); // the account is already stored: its cards are updated
		ListView list = open(PersonlistActivity.class, null).findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		ChangePasswordActivity screen = open(ChangePasswordActivity.class, started(ChangePasswordActivity.class));
		fill(screen, R.id.editoldpass, "zs000000", R.id.editnewpass, "zs888888", R.id.editconfirmpassword, "zs888888");
		tapUntilToast(screen, R.id.imgok, "原密码不正确！");
		// A wrong old password is refused on screen, and the server password does not change.
		assertEquals(PASS, AccountApi.account(server, PHONE).get("password").getAsString());
		fill(screen, R.id.editoldpass, PASS);
		tapUntilFinished(screen, R.id.imgok);
		assertEquals("zs888888", AccountApi.account(server, PHONE).get("password").getAsString());
		// The new password reaches both the server and the main card's local hash.
		assertEquals(MAIN + "|" + passwordHash("zs888888", MAIN), persons("ID", "password").get(0));
	}

	@Test
	public void retrieveAForgottenPasswordAfterASecondLogin() {
		logIn("4", PHONE, PASS);
		logIn("4", PHONE, PASS); // the account is already stored: its cards are updated, the main one stays on top
		open(login.class, new Intent(app(), login.class).putExtra("type", "4")).findViewById(R.id.txtzhmm).performClick();
		RetrievePasswordActivity form = open(RetrievePasswordActivity.class, started(RetrievePasswordActivity.class));
		fill(form, R.id.editcid, MAIN, R.id.editconfirmpassword, "100001");
		// With the phone field still empty, the code request is refused.
		tapUntilToast(form, R.id.txtyzm, "请填写完整信息后点击验证码！");
		fill(form, R.id.editphone, PHONE);
		fill(form, R.id.edityzm, code(form, R.id.txtyzm, PHONE));
		tapUntilFinished(form, R.id.imgok);
		assertEquals("密码重置成功，新密码将默认为123456！", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", AccountApi.account(server, PHONE).get("password").getAsString());
		// After the reset, the main card is still first and top, and its hash is that of the
		// default password "123456".
		assertEquals(MAIN + "|1|" + passwordHash("123456", MAIN), persons("ID", "istop", "password").get(0));
	}

	@Test
	public void recoverTheAccountOnANewPhone() {
		login screen = open(login.class, new Intent(app(), login.class).putExtra("type", "4"));
		fill(screen, R.id.edtxt_zh, "13900000003", R.id.edtxt_mm, "wf654321");
		// This account was registered with another device id, so the login screen refuses to send
		// it a code.
		tapUntilToast(screen, R.id.txt_hqyzm, "您的注册信息与您本机注册信息不符！");

		// txtbgsb, once confirmed, opens the form that re-binds the account to this phone.
		screen.findViewById(R.id.txtbgsb).performClick();
		confirm();
		ChangePersoninfoActivity form = open(ChangePersoninfoActivity.class, started(ChangePersoninfoActivity.class));
		// Tapping imggirl is what makes the stored sex "1" in the row checked below.
		form.findViewById(R.id.imggirl).performClick();
		fill(form, R.id.editname, "王芳", R.id.editcard, "310101197507071525", R.id.editphone, "13900000003",
				R.id.editage, "50", R.id.editcid, "100003", R.id.editpass, "wf654321", R.id.editconfirmpassword, "wf654321");
		fill(form, R.id.edtxt_yzm, code(form, R.id.txt_hqyzm, "13900000003"));
		tapUntilFinished(form, R.id.imgok);
		// Re-binding replaces the account's imei with this phone's DEVICE.
		assertEquals(DEVICE, AccountApi.account(server, "13900000003").get("imei").getAsString());
		assertEquals(Arrays.asList("310101197507071525|王芳|1|1|100003"), persons("ID", "realname", "sex", "istop", "seeadoctorid"));

		// Back on the first login screen, the same details now pass the device check, and the code
		// is sent.
		tapUntilToast(screen, R.id.txt_hqyzm, SENT);
	}

	@Test
	public void personalCentreOpensMyInfoFavouritesAndBookings() {
		PersonalcenterActivity centre = open(PersonalcenterActivity.class, null);
		assertTrue(texts(centre).containsAll(Arrays.asList("我的资料", "我的收藏", "我的预约")));
		ListView rows = centre.findViewById(R.id.list);
		clickRow(rows, 0);
		// Without a login, the "my info" row sends the user to the login screen with type "4".
		assertEquals("4", started(login.class).getStringExtra("type"));
		// After logging in through that screen, it goes on to the person list.
		assertEquals(PersonlistActivity.class.getName(), logIn("4", PHONE, PASS).getComponent().getClassName());
		clickRow(rows, 0);
		started(PersonlistActivity.class);
		clickRow(rows, 1);
		started(CollectActivity.class);
		clickRow(rows, 2);
		started(ReserveActivity.class);

		// a login on the day before, two minutes later in the day, stored as the app stores the time
		String format = PersonalcenterActivity.getStringDate().length() > 5 ? "yyyy-MM-dd HH:mm" : "HH:mm";
		// One day back and two minutes forward: with the date form this is almost a day ago, while
		// with "HH:mm" it is two minutes later than now in the day. Either way, the row must send
		// the user to the login screen again.
		String before = LocalDateTime.now().minusDays(1).plusMinutes(2).format(DateTimeFormatter.ofPattern(format));
		// commit() writes synchronously, so the next click already reads the earlier login time.
		app().getSharedPreferences("dl", Context.MODE_PRIVATE).edit().putString("time", before).commit();
		clickRow(rows, 0);
		started(login.class);
	}

	/** With no person stored: the list's add row offers no password change, the add form says so. */
	@Test
	public void withNoPersonStoredTheListAndTheAddFormSaySo() {
		ListView list = open(PersonlistActivity.class, null).findViewById(R.id.list);
		// With nothing stored, row 0 is the add row. Confirming its long-press dialog must start
		// no screen at all.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		assertNull(nextStarted());

		// Type 3 reaches a form whose submit refuses with a "no user information" toast, even
		// after a valid code.
		PersonAddActivity form = open(PersonAddActivity.class, new Intent(app(), PersonAddActivity.class).putExtra("type", 3));
		fill(form, R.id.editname, "刘洋", R.id.editcard, "110105201003031219", R.id.editphone, "13700000005",
				R.id.editage, "15", R.id.editcid, "100005");
		fill(form, R.id.edtxt_yzm, code(form, R.id.txt_hqyzm, "13700000005"));
		tapUntilToast(form, R.id.imgok, "暂无用户信息，请检查...");
	}

	/** The report screens' tabs show the persons of their titles after one is deleted and another added. */
	@Test
	public void reportTabsFollowThePersonsWhenTheScreensAreBack() {
		logIn("4", PHONE, PASS);
		Intent types = new Intent().putExtra("types", "0");
		// Both report screens are set up with types "0" and then paused and stopped, so that they
		// come back later as if the user returned to them.
		ActivityController<OutpatientsActivity> lab = Robolectric.buildActivity(OutpatientsActivity.class, types).setup();
		ActivityController<PhysicalExaminationActivity> exams = Robolectric.buildActivity(PhysicalExaminationActivity.class, types).setup();
		lab.pause().stop();
		exams.pause().stop();
		ListView list = open(PersonlistActivity.class, null).findViewById(R.id.list);
		// The family card at position 1 is deleted first. After that, position 1 is the add row,
		// which the click below relies on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		assertTrue(waitFor(() -> "删除资料成功！".equals(ShadowToast.getTextOfLatestToast())));
		clickRow(list, 1);
		PersonAddActivity form = open(PersonAddActivity.class, started(PersonAddActivity.class));
		fill(form, R.id.editname, "刘洋", R.id.editcard, "110105201003031219", R.id.editphone, "13700000005",
				R.id.editage, "15", R.id.editcid, "100005");
		fill(form, R.id.edtxt_yzm, code(form, R.id.txt_hqyzm, "13700000005"));
		tapUntilFinished(form, R.id.imgok);
		for (ActivityController<? extends FragmentActivity> screen : Arrays.asList(lab, exams)) {
			// Bringing each screen back and idling the looper lets it reload its persons before
			// the tab is read.
			screen.restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			// "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter
			// gives its pages, so this is the second tab, which must now show the newly added
			// person.
			Fragment page = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
			assertEquals("刘洋", ((TextView) page.getView().findViewById(R.id.txtname)).getText().toString());
		}
	}

	/** Right after a first login the record types are listed, and a blood-sugar record saves. */
	@Test
	public void afterAFirstLoginTheRecordTypesAreListedAndABloodSugarRecordSaves() {
		// After a first start, the health entry goes through the login screen. Logging in there
		// continues to HealthManageActivity.
		firstStart().findViewById(R.id.l_health).performClick();
		Intent next = logIn(open(login.class, started(login.class)), PHONE, PASS);
		open(HealthManageActivity.class, next).findViewById(R.id.img_add_record).performClick();
		AddRecordActivitv add = open(AddRecordActivitv.class, started(AddRecordActivitv.class));
		// The blood-sugar type is picked with the same helper the record tests use, then a value
		// is entered and saved.
		RecordsTest.pickType(add, "早餐后");
		fill(add, R.id.edixt, "6.8");
		tapUntilToast(add, R.id.imageView1, "数据添加完成且已同步！");
	}

	/** With no person stored, asking a question opens the registration, which registers. */
	@Test
	public void askingWithNoPersonStoredRegistersTheMainAccount() {
		// The consult path reaches the question button, which opens the registration form when no
		// person is stored.
		firstStart().findViewById(R.id.l_consult).performClick();
		open(consultmain.class, started(consultmain.class)).findViewById(R.id.consultmain_img_depart2).performClick();
		open(consultSubList.class, started(consultSubList.class)).findViewById(R.id.consultsublist_image_question).performClick();
		PersonAddActivity form = open(PersonAddActivity.class, started(PersonAddActivity.class));
		fill(form, R.id.editname, "赵强", R.id.editcard, "440301199202021216", R.id.editphone, "13700000004",
				R.id.editage, "33", R.id.editcid, "100004", R.id.editpass, "zq2024", R.id.editconfirmpassword, "zq2024");
		tapUntilFinished(form, R.id.imgok);
		assertEquals("注册成功，所有信息的录入将与赵强的信息绑定！", ShadowToast.getTextOfLatestToast());
		// Registering from here also stores the card as the single top person.
		assertEquals(Arrays.asList("440301199202021216|1"), persons("ID", "istop"));
	}

	@Test
	public void loginRefusesEmptyFieldsAWrongPasswordAndAWrongOrUsedCode() {
		login screen = open(login.class, new Intent(app(), login.class).putExtra("type", "4"));
		// With both fields empty, login stops at the phone-and-password prompt.
		tapUntilToast(screen, R.id.imgdl, "请填写手机号以及密码！");
		fill(screen, R.id.edtxt_zh, PHONE, R.id.edtxt_mm, PASS);
		// With phone and password but no code, login asks for every field.
		tapUntilToast(screen, R.id.imgdl, "以上信息均为必填，请填写完整信息！");
		String code = code(screen, R.id.txt_hqyzm, PHONE);
		fill(screen, R.id.edtxt_mm, "zs000000", R.id.edtxt_yzm, code);
		tapUntilPopup(screen, R.id.imgdl, "账号或密码填写错误，请检查！");
		// The wrong code is chosen so that it always differs from the real one: "111111" if the
		// real code is "000000", otherwise "000000".
		fill(screen, R.id.edtxt_mm, PASS, R.id.edtxt_yzm, code.equals("000000") ? "111111" : "000000");
		tapUntilPopup(screen, R.id.imgdl, "验证码有误，请检查！");
		fill(screen, R.id.edtxt_yzm, code);
		// The real code with the right password finishes the login screen.
		tapUntilFinished(screen, R.id.imgdl);

		login again = open(login.class, new Intent(app(), login.class).putExtra("type", "4"));
		// The same code on a second login is refused with the wrong-code popup, so a code works
		// once only.
		fill(again, R.id.edtxt_zh, PHONE, R.id.edtxt_mm, PASS, R.id.edtxt_yzm, code);
		tapUntilPopup(again, R.id.imgdl, "验证码有误，请检查！");
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerChecksTheNameAgainstTheCardAndRegistersACardOnce() {
		PersonAddActivity form = open(PersonAddActivity.class, null);
		fill(form, R.id.editname, "赵四", R.id.editcard, "440301199202021216", R.id.editphone, "13700000004",
				R.id.editage, "33", R.id.editcid, "100004", R.id.editpass, "zq2024", R.id.editconfirmpassword, "zq2024");
		// A name that does not match the card is refused before anything is stored.
		tapUntilPopup(form, R.id.imgok, "就诊卡号与姓名不符，请检查！");
		fill(form, R.id.editname, "李梅", R.id.editcard, FAMILY, R.id.editcid, "100002");
		// The seeded family card, with its own name and visit card, is refused as already
		// registered.
		tapUntilToast(form, R.id.imgok, "您填写的信息已注册，请检查！");
		// Neither refusal created the account or a local person.
		assertNull(AccountApi.account(server, "13700000004"));
		assertEquals(0, persons("ID").size());
	}

	@Test
	public void recoverRefusesAWrongCodeAndAsksForACodeAgainAfterAnEmptyField() {
		ChangePersoninfoActivity form = open(ChangePersoninfoActivity.class, null);
		fill(form, R.id.editname, "王芳", R.id.editcard, "310101197507071525", R.id.editage, "50",
				R.id.editcid, "100003", R.id.editpass, "wf654321", R.id.editconfirmpassword, "wf654321");
		// Without a phone, the code button refuses, even with every other field filled.
		tapUntilToast(form, R.id.txt_hqyzm, "请填写完整信息后点击验证码！");
		fill(form, R.id.editphone, "13900000003");
		String code = code(form, R.id.txt_hqyzm, "13900000003");
		// Any code other than the one sent is refused with the "expired" toast, and the form stays
		// open.
		fill(form, R.id.edtxt_yzm, code.equals("000000") ? "111111" : "000000");
		tapUntilToast(form, R.id.imgok, "您的验证码已过期请重新获取！");
		assertFalse(form.isFinishing());
		// The account keeps the device id it was seeded with, and nothing is stored locally.
		assertEquals("861234567890123", AccountApi.account(server, "13900000003").get("imei").getAsString());
		assertEquals(0, persons("ID").size());
	}

	/** The card check answers an error page: each form stops at its card prompt, nothing changes. */
	@Test
	public void aCardCheckErrorPageStopsEachFormAtTheCardPrompt() {
		logIn("4", PHONE, PASS);
		// From here on, the card check answers with an HTML error page instead of JSON.
		server.handle("idPerson_new", f -> "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
		PersonAddActivity add = open(PersonAddActivity.class, null);
		fill(add, R.id.editname, "赵强", R.id.editcard, "440301199202021216", R.id.editphone, "13700000004",
				R.id.editage, "33", R.id.editcid, "100004", R.id.editpass, "zq2024", R.id.editconfirmpassword, "zq2024");
		// The add form stops at its card-number popup.
		tapUntilPopup(add, R.id.imgok, "请输入正确就诊卡号");

		clickRow(open(PersonlistActivity.class, null).findViewById(R.id.list), 1);
		PersonUpdateActivity edit = open(PersonUpdateActivity.class, started(PersonUpdateActivity.class));
		fill(edit, R.id.editphone, "13700000009", R.id.edtxt_yzm, "000000");
		// Reset so that a popup from an earlier screen cannot count as this one.
		ShadowDialog.reset();
		tapUntilPopup(edit, R.id.txt_hqyzm, "请输入正确就诊卡id");
		// Reset again, because the submit popup has the same text as the code-button popup just
		// shown.
		ShadowDialog.reset();
		tapUntilPopup(edit, R.id.imgok, "请输入正确就诊卡id");

		ChangePersoninfoActivity recover = open(ChangePersoninfoActivity.class, null);
		fill(recover, R.id.editname, "王芳", R.id.editcard, "310101197507071525", R.id.editphone, "13900000003",
				R.id.editage, "50", R.id.editcid, "100003", R.id.editpass, "wf654321", R.id.editconfirmpassword,
				"wf654321", R.id.edtxt_yzm, "000000");
		// Same text as the edit form's popups, so those are cleared first.
		ShadowDialog.reset();
		tapUntilPopup(recover, R.id.imgok, "请输入正确就诊卡id");

		RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, null);
		fill(retrieve, R.id.editphone, PHONE, R.id.editcid, MAIN, R.id.editconfirmpassword, "100001", R.id.edityzm, "000000");
		tapUntilPopup(retrieve, R.id.imgok, "请输入正确就诊卡号");

		assertNull(AccountApi.account(server, "13700000004"));
		assertEquals(PASS, AccountApi.account(server, PHONE).get("password").getAsString());
		// No account was created, the password is unchanged, and both stored persons keep their
		// phones, main card first.
		assertEquals(Arrays.asList(PHONE, "13800000002"), persons("mobilephonenum"));
	}

	/** A card the check passes for a patient with no HIS id yet registers, with an empty sid. */
	@Test
	public void aCardWithoutAHisIdYetRegistersWithAnEmptySid() {
		// The check passes with a name that matches but with no HIS id in the reply.
		server.handle("idPerson_new", f -> JsonParser.parseString(
				"{\"code\":\"0\",\"msg\":\"\",\"date\":{\"inhospPatient\":{\"patientName\":\"赵强\"}}}"));
		PersonAddActivity form = open(PersonAddActivity.class, null);
		fill(form, R.id.editname, "赵强", R.id.editcard, "440301199202021216", R.id.editphone, "13700000004",
				R.id.editage, "33", R.id.editcid, "100004", R.id.editpass, "zq2024", R.id.editconfirmpassword, "zq2024");
		tapUntilFinished(form, R.id.imgok);
		// Registration still succeeds, and the card's sid is stored as an empty string.
		assertEquals("", card("13700000004", "440301199202021216").get("sid").getAsString());
	}
}

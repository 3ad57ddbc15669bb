/*
 * Covers the payment menu, outpatient payment, payment history and the UnionPay demo against
 * ServerTestBase's server. A login opens the menu, the payer screen lists the account's persons,
 * and the items screen totals what the chosen payer owes. The confirm screen then checks the items
 * again. UnionPay is played by building the result activity the app starts and feeding its result
 * back to the caller. Screens opened through openKept are kept and paused after each test.
 * Database tables are emptied before and after each test, and server orders are read as copies
 * taken under the server's lock.
 */
package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.activity.CMActitvity;
import com.calvivio.hospital.activity.OutpatientPayActivity1;
import com.calvivio.hospital.activity.OutpatientPayActivity2;
import com.calvivio.hospital.activity.OutpatientPayActivity3;
import com.calvivio.hospital.activity.OutpatientPayDetail;
import com.calvivio.hospital.activity.PayActivity;
import com.calvivio.hospital.activity.PaymentQueryActivity;
import com.calvivio.hospital.activity.PaymentResultActivity;
import com.calvivio.hospital.activity.paydemoActivity;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.dao.PaymentDataBase;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.dao.PersonDataBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayResultActivity;

/** The payment menu, outpatient payment through UnionPay, payment history, top-up. */
public class PayTest extends ServerTestBase {

	/** The app's databases are shared singletons that outlive a test: start and leave them empty. */
	@Before
	public void emptyTables() {
		// A delete with a null where clause removes every row. These four tables are the ones the
		// assertions below count or list.
		PersonDataBase.getInstance(app()).delete(PersonDataBase.PersonTableName, null, null);
		PaymentDataBase.getInstance(app()).delete(PaymentDataBase.PaymentListTableName, null, null);
		PaymentDataBase.getInstance(app()).delete(PaymentDataBase.PayOptionListTableName, null, null);
		BeInHospitalDataBase.getInstance(app()).delete(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null, null);
	}

	/** The screens opened by a test, paused at its end (a receipt stops polling then). */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void pauseScreensAndReset() {
		// Only screens opened through openKept are in this list. Those built directly with
		// Robolectric.buildActivity are not paused here.
		opened.forEach(ActivityController::pause);
		// Clears the scripted plug-in answer, so a test that sets none gets the plug-in's default,
		// the cancel seen in theDefaultUnionPayAnswerLeavesTheItemsUnpaid.
		UPPayAssistEx.setTestResult(null);
		emptyTables();
	}

	private <T extends Activity> T openKept(Class<T> type, Intent intent) {
		// buildActivity would build the given type whatever the intent names, so the intent's
		// target is checked first.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static int rows(Activity activity, int listId) {
		// getCount counts every adapter row, including rows scrolled out of view.
		return ((ListView) activity.findViewById(listId)).getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The server's orders, copied under its lock. */
	private JsonArray orders() {
		synchronized (server) {
			// deepCopy gives a snapshot, so later reads of it do not see orders the server changes
			// afterwards.
			return server.data.getAsJsonObject("pay").getAsJsonArray("orders").deepCopy();
		}
	}

	private JsonObject lastOrder() {
		JsonArray orders = orders();
		// The newest order is the last element. With no orders the index is -1 and get throws.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/**
	 * The payer screen, opened from the payment menu that login (type 10) goes on to: the logged-in
	 * account's persons, 张三 (self-pay, chosen first) and 李梅 (self-pay, nothing to pay).
	 */
	private OutpatientPayActivity1 payer() {
		// The intent logIn returns for type "10" must name PayActivity, which openKept checks.
		PayActivity menu = openKept(PayActivity.class, logIn("10"));
		menu.findViewById(R.id.l_pay_outpatient).performClick();
		OutpatientPayActivity1 payer = openKept(OutpatientPayActivity1.class, nextStarted());
		// getChildCount counts laid-out row views, so both persons must be on screen and not only
		// in the adapter.
		assertTrue(waitFor(() -> ((ListView) payer.findViewById(R.id.lv_outpationt_pay1)).getChildCount() == 2));
		return payer;
	}

	/** The chosen payer's unpaid items (all selected), opened by the payer screen's next button. */
	private OutpatientPayActivity2 items(OutpatientPayActivity1 payer, int count) {
		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		// The items screen is started only after a delay, so the start is awaited with peek. Peek
		// leaves the intent in place for nextStarted.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		OutpatientPayActivity2 items = openKept(OutpatientPayActivity2.class, nextStarted());
		// count differs per call: 3 items before a payment, and 2 after the first test's payment.
		assertTrue(waitFor(() -> rows(items, R.id.lv_outpationt_pay2) == count));
		return items;
	}

	/** The confirm screen of the chosen items, opened by the items screen's next button. */
	private OutpatientPayActivity3 confirmScreen(OutpatientPayActivity2 items) {
		items.findViewById(R.id.btn_outpatient2_next).performClick();
		OutpatientPayActivity3 confirm = openKept(OutpatientPayActivity3.class, nextStarted());
		// The confirm screen is ready once its latest dialog has closed.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return confirm;
	}

	/** Taps pay, plays the UnionPay plug-in the app starts, and hands its answer back. */
	private AlertDialog payThroughUnionPay(Activity activity, int payButton) {
		ShadowActivity shadow = shadowOf(activity);
		// Draining the for-result queue first means the wait below can only see the start caused
		// by this tap.
		while (shadow.getNextStartedActivityForResult() != null) {
			// earlier starts
		}
		activity.findViewById(payButton).performClick();
		assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
		Intent request = shadow.getNextStartedActivityForResult().intent;
		// The same intent must also be the next one nextStarted returns, so later nextStarted
		// calls see only the screens that follow.
		assertEquals(request, nextStarted());
		UPPayResultActivity plugin = openKept(UPPayResultActivity.class, request);
		// The plug-in activity has set its result by the end of setup. receiveResult hands that
		// code and intent to the app's onActivityResult, which leaves the result dialog read
		// below.
		shadow.receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		// The negative button is the one that goes on past the result. waitFor's condition is true
		// at once and its result is ignored.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void paymentMenuOpensOutpatientPaymentAndHistory() {
		CMActitvity home = Robolectric.buildActivity(CMActitvity.class).setup().get();
		home.findViewById(R.id.l_charge).performClick();
		// Without a login, the charge row starts login with type "10".
		assertEquals("10", nextStarted().getStringExtra("type"));
		PayActivity menu = openKept(PayActivity.class, logIn("10"));
		assertTrue(texts(menu).contains("诊疗缴费"));

		menu.findViewById(R.id.l_pay_outpatient).performClick();
		assertEquals(OutpatientPayActivity1.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.l_pay_hospitalized).performClick();
		// Inpatient payment only shows an alert and starts no screen.
		assertEquals("正在建设中，敬请期待!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		menu.findViewById(R.id.l_pay_query).performClick();
		assertEquals(PaymentQueryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void outpatientPaymentPaidThroughUnionPayShowsTheItemsPaid() {
		// 张三's items: the seeded paid registration fee is not offered; the two tests of one
		// project type are chosen together, and left out together
		OutpatientPayActivity2 items = items(payer(), 3);
		ListView list = items.findViewById(R.id.lv_outpationt_pay2);
		// All three offered items are selected at first, for a total of 44.10.
		assertEquals("44.10元", text(items, R.id.tv_total_totalmoney));
		list.performItemClick(null, 0, 0);
		// Clicking row 0 deselects it: 44.10 - 23.60 = 20.50 was that row's share.
		assertEquals("23.60元", text(items, R.id.tv_total_totalmoney));

		OutpatientPayActivity3 confirm = confirmScreen(items);
		// Only the one row still selected reaches the confirm screen.
		assertEquals(1, rows(confirm, R.id.lv_outpationt_pay3));
		assertEquals("23.60元", text(confirm, R.id.tv_outpatient3_total_money));
		UPPayAssistEx.setTestResult("success");
		AlertDialog result = payThroughUnionPay(confirm, R.id.btn_outpatient3_pay);
		assertEquals("银联支付成功！点击查看交易结果", shadowOf(result).getMessage());
		// The order turns "Y" after the success result. Its amount is in fen, so 23.60 yuan is
		// stored as 2360.
		assertTrue(waitFor(() -> "Y".equals(lastOrder().get("status").getAsString())));
		assertEquals(2360, lastOrder().get("amount").getAsInt());
		// The paid selection sends an empty xmdhs list and a cfdhs list holding only C2001.
		assertEquals("[] [\"C2001\"]", lastOrder().get("xmdhs") + " " + lastOrder().get("cfdhs"));
		ok(result);

		// the receipt asks the server for the order's lines; the tests left out are still offered
		PaymentResultActivity receipt = openKept(PaymentResultActivity.class, nextStarted());
		// The receipt fills its one line only after it has asked the server.
		assertTrue(waitFor(() -> rows(receipt, R.id.lv_outpatient_pay_detail) == 1));
		assertEquals(receipt.getString(R.string.pay_success_tip), text(receipt, R.id.tv_outpatient_pay_detail_result));
		assertEquals("FP00012002", text(receipt, R.id.tv_outpatient_pay_detail_number));
		// Exactly one pay-option row is stored with trading_result "Y" after the success.
		Cursor paid = PaymentDataBase.getInstance(app()).query(PaymentDataBase.PayOptionListTableName, null,
				"trading_result=?", new String[] { "Y" }, null);
		assertEquals(1, paid.getCount());
		paid.close();
		items(payer(), 2);
	}

	@Test
	public void onlySelfPayPatientsWithSomethingToPayGoOn() {
		// 王芳 (medical insurance) logs in on her own phone
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		// Logs in with type "10" under the other account and its password after the device id is
		// set.
		logIn("10", "13900000003", "wf654321");
		// The payer screen is opened with a null intent, so it runs without extras.
		OutpatientPayActivity1 insured = open(OutpatientPayActivity1.class, null);
		assertTrue(waitFor(() -> rows(insured, R.id.lv_outpationt_pay1) == 1));
		insured.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> "温馨提示：门诊缴费暂未对非自费病人开放".equals(ShadowToast.getTextOfLatestToast())));

		// 李梅 pays for herself and has nothing to pay
		OutpatientPayActivity1 payer = payer();
		ListView list = payer.findViewById(R.id.lv_outpationt_pay1);
		// Row 1 is the second person. Its row view is passed so the click has a real child to act
		// on.
		list.performItemClick(list.getChildAt(1), 1, 1);
		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> "无门诊缴费内容".equals(ShadowToast.getTextOfLatestToast())));
		// A null from nextStarted means the payer screen started nothing.
		assertNull(nextStarted());
	}

	/**
	 * A lookup reply without the patient refuses the payer; the items screen lists the items
	 * whatever the lookup answers, an object without the patient or an error page.
	 */
	@Test
	public void aLookupWithoutThePatientRefusesThePayerAndTheItemsStillList() {
		// The id_person lookup now answers an empty JSON object, which names no patient.
		server.handle("id_person", f -> new JsonObject());
		OutpatientPayActivity1 payer = payer();
		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> "温馨提示：门诊缴费暂未对非自费病人开放".equals(ShadowToast.getTextOfLatestToast())));
		Intent intent = new Intent(app(), OutpatientPayActivity2.class).putExtra("realname", "张三")
				.putExtra("cid", "100001");
		OutpatientPayActivity2 items = openKept(OutpatientPayActivity2.class, intent);
		assertTrue(waitFor(() -> rows(items, R.id.lv_outpationt_pay2) == 3));
		// Next, the lookup answers an HTML error body instead of JSON, and the items screen must
		// still list 3 items.
		server.handle("id_person", f -> "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
		OutpatientPayActivity2 again = openKept(OutpatientPayActivity2.class, intent);
		assertTrue(waitFor(() -> rows(again, R.id.lv_outpationt_pay2) == 3));
	}

	@Test
	public void theDefaultUnionPayAnswerLeavesTheItemsUnpaid() {
		OutpatientPayActivity1 payer = payer();
		OutpatientPayActivity3 confirm = confirmScreen(items(payer, 3));
		AlertDialog result = payThroughUnionPay(confirm, R.id.btn_outpatient3_pay);
		// With no scripted answer, the plug-in reports a cancel.
		assertEquals("用户取消了银联支付", shadowOf(result).getMessage());
		ok(result);
		assertNull(nextStarted());
		// After the cancel, the order on the server carries upPay "3" and keeps status "N".
		assertTrue(waitFor(() -> "3".equals(lastOrder().get("upPay").getAsString())));
		assertEquals("N", lastOrder().get("status").getAsString());

		// still unpaid: the same items are offered again, and nothing was stored as paid
		OutpatientPayActivity3 again = confirmScreen(items(payer, 3));
		assertEquals(3, rows(again, R.id.lv_outpationt_pay3));
		Cursor stored = PaymentDataBase.getInstance(app()).query(PaymentDataBase.PaymentListTableName, null,
				null, null, null);
		// The cancel stored no payment locally.
		assertEquals(0, stored.getCount());
		stored.close();
	}

	@Test
	public void aPaidItemIsDroppedAndAnEmptyChoiceIsRefused() {
		// the items screen refuses to go on with nothing chosen
		Intent intent = new Intent(app(), OutpatientPayActivity2.class).putExtra("realname", "张三")
				.putExtra("cid", "100001");
		OutpatientPayActivity2 items = Robolectric.buildActivity(OutpatientPayActivity2.class, intent).setup().get();
		assertTrue(waitFor(() -> rows(items, R.id.lv_outpationt_pay2) == 3));
		// With every row selected, tapping the select-all box clears them all and the total drops
		// to 0.00.
		items.findViewById(R.id.cb_outpationt_pay2_select).performClick();
		assertEquals("0.00元", text(items, R.id.tv_total_totalmoney));
		items.findViewById(R.id.btn_outpatient2_next).performClick();
		assertEquals("请选择缴费项", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// a chosen item that was paid meanwhile (the seeded registration fee) is dropped on confirm
		ArrayList<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		// The list is built by hand in the shape the items screen passes on. total_money 17.5 is
		// 5.00 + 12.50.
		chosen.add(item("挂号费", "X0901", "5.00"));
		chosen.add(item("血常规", "X1001", "12.50"));
		Intent stale = new Intent(app(), OutpatientPayActivity3.class).putExtra("list_all", chosen)
				.putExtra("total_money", 17.5).putExtra("realname", "张三").putExtra("cid", "100001");
		OutpatientPayActivity3 confirm = Robolectric.buildActivity(OutpatientPayActivity3.class, stale).setup().get();
		// Only X1001 is left after the confirm screen's check, so the shown total becomes 12.50.
		assertTrue(waitFor(() -> rows(confirm, R.id.lv_outpationt_pay3) == 1));
		assertEquals("12.50元", text(confirm, R.id.tv_outpatient3_total_money));
		// paid, only the item still offered is stored as paid
		UPPayAssistEx.setTestResult("success");
		ok(payThroughUnionPay(confirm, R.id.btn_outpatient3_pay));
		Cursor paid = PaymentDataBase.getInstance(app()).query(PaymentDataBase.PayOptionListTableName,
				new String[] { "number" }, null, null, null);
		assertTrue(paid.moveToFirst());
		// The one stored number is X1001, so the dropped item was never stored as paid.
		assertEquals("X1001 1", paid.getString(0) + " " + paid.getCount());
		paid.close();
	}

	/** Payers stored while the payer screen is open are listed once; a choice holds when rows scroll. */
	@Test
	public void morePayersThanTheScreenHoldsAreListedOnceAndKeepTheirChoice() {
		OutpatientPayActivity1 payer = payer();
		ListView list = payer.findViewById(R.id.lv_outpationt_pay1);
		// Ten persons are inserted through the content provider while the screen is open, making
		// 12 with the two already listed. For i = 0 the ID ends in 10 and the cid is "200010".
		for (int i = 0; i < 10; i++) {
			ContentValues person = new ContentValues();
			person.put("realname", "家人" + i);
			person.put("ID", "4201061990010100" + (10 + i));
			person.put("cid", "2000" + (10 + i));
			person.put("age", 30);
			app().getContentResolver().insert(PersonContentProvider.PERSON_CONTENT_URI, person);
		}
		assertTrue(waitFor(() -> list.getCount() >= 12));
		// After at least 12 rows appear, one more second of looper time runs. The count must then
		// still be exactly 12, so a second refresh that listed the rows again would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12, list.getCount());
		// Scrolls a quarter of the list's height at a time, at most 20 times, until row 11, the
		// last, is on screen.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < 11; i++) {
			list.scrollListBy(list.getHeight() / 4);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Row 0 is now off screen, so the check below reads its flag from the adapter's data, not
		// from a view.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 11);
		// The first payer stays chosen after its row scrolled away.
		assertEquals(true, ((Map<?, ?>) list.getItemAtPosition(0)).get("flag"));
		// getChildAt counts only on-screen rows, so row 11's view is at 11 minus the first visible
		// position.
		list.performItemClick(list.getChildAt(11 - list.getFirstVisiblePosition()), 11, 11);
		// Choosing row 11 clears every other payer: only position 11 has flag true.
		for (int i = 0; i < 12; i++) {
			assertEquals(i == 11, ((Map<?, ?>) list.getItemAtPosition(i)).get("flag"));
		}
	}

	private static Map<String, Object> item(String name, String number, String money) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("itemname", name);
		item.put("number", number);
		item.put("totalmoney", money);
		item.put("itemtype", 1.0);
		item.put("projecttype", "");
		// flag true marks the item as selected, like the items screen's own rows.
		item.put("flag", true);
		return item;
	}

	@Test
	public void historyTabsListPaymentsAndOpenTheirReceipts() {
		PayActivity menu = openKept(PayActivity.class, logIn("10"));
		ContentValues deposit = new ContentValues();
		// An inpatient deposit row is inserted directly, so the second tab has one entry of 2000.
		deposit.put("zyno", "ZY0001");
		deposit.put("cardno", "100001");
		deposit.put("jydate", "2024-02-20");
		deposit.put("lx", "预交金");
		deposit.put("money", "2000");
		BeInHospitalDataBase.getInstance(app()).insert(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, deposit);

		menu.findViewById(R.id.l_pay_query).performClick();
		FragmentActivity query = openKept(PaymentQueryActivity.class, nextStarted());
		// Both pager fragments must exist before their lists are read.
		assertTrue(waitFor(() -> tab(query, 0) != null && tab(query, 1) != null));
		ListView outpatient = tab(query, 0).getView().findViewById(R.id.lv_listview);
		assertTrue(waitFor(() -> outpatient.getCount() == 2));
		// The inpatient tab lists only the deposit inserted above.
		assertEquals(1, ((ListView) tab(query, 1).getView().findViewById(R.id.lv_listview)).getCount());
		assertTrue(texts(query).containsAll(List.of("门诊缴费", "住院缴费", "12.5元", "交易失败", "5元", "交易成功",
				"2024-02-20", "2000元")));

		// the cancelled payment's receipt asks again while it is not paid
		outpatient.performItemClick(null, 0, 0);
		PaymentResultActivity unpaid = openKept(PaymentResultActivity.class, nextStarted());
		assertTrue(waitFor(() -> rows(unpaid, R.id.lv_outpatient_pay_detail) == 1));
		// The unpaid receipt keeps asking. A dialog other than the one first seen shows that it
		// asked again.
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != asked));
		outpatient.performItemClick(null, 1, 1);
		PaymentResultActivity receipt = openKept(PaymentResultActivity.class, nextStarted());
		assertTrue(waitFor(() -> rows(receipt, R.id.lv_outpatient_pay_detail) == 1));
		// The paid receipt shows A001 once its line has loaded.
		assertEquals("A001", text(receipt, R.id.tv_outpatient_pay_detail_qn));

		OutpatientPayDetail detail = Robolectric.buildActivity(OutpatientPayDetail.class).setup().get();
		// Built with no intent extras, the detail screen lists nothing.
		assertEquals(0, rows(detail, R.id.lv_outpatient_pay_detail));
	}

	private static Fragment tab(FragmentActivity activity, int position) {
		// Uses the same FragmentPagerAdapter tag scheme as InfoTest's page, but on pager_query.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_query + ":" + position);
	}

	/** The UnionPay demo (which nothing starts); the top-up is ReportsTest's, from 预交款. */
	@Test
	public void theUnionPayDemo() {
		// the demo orders a 0.01 yuan UnionPay test payment, which the plug-in leaves unpaid
		paydemoActivity demo = Robolectric.buildActivity(paydemoActivity.class).setup().get();
		// button1 is the demo's pay button. It goes through the same plug-in path as the confirm
		// screen.
		AlertDialog result = payThroughUnionPay(demo, R.id.button1);
		assertEquals("用户取消了支付", shadowOf(result).getMessage());
		// An amount of 1 fen is the 0.01 yuan the demo orders, and the order stays "N".
		assertEquals(1, lastOrder().get("amount").getAsInt());
		assertEquals("N", lastOrder().get("status").getAsString());
	}
}

package com.calvivio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.activity.Account_prepaid;
import com.calvivio.hospital.activity.Account_prepaid_next;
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
import com.calvivio.hospital.dao.PersonDataBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayResultActivity;

/** J22-J25: the payment menu, outpatient payment through UnionPay, payment history, top-up. */
public class PayTest extends ServerTestBase {

	/** The app's databases are shared singletons that outlive a test: start and leave them empty. */
	@Before
	public void emptyTables() {
		PersonDataBase.getInstance(app()).delete(PersonDataBase.PersonTableName, null, null);
		PaymentDataBase.getInstance(app()).delete(PaymentDataBase.PaymentListTableName, null, null);
		PaymentDataBase.getInstance(app()).delete(PaymentDataBase.PayOptionListTableName, null, null);
		BeInHospitalDataBase.getInstance(app()).delete(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null, null);
	}

	/** The screens opened by a test, paused at its end (a receipt stops polling then). */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void pauseScreensAndReset() {
		opened.forEach(ActivityController::pause);
		UPPayAssistEx.setTestResult(null);
		emptyTables();
	}

	/** A person stored as login stores it; cid is the HIS patient id of pay.json. */
	private static void addPerson(String realname, String cid, String phone, int istop) {
		ContentValues person = new ContentValues();
		person.put("realname", realname);
		person.put("ID", "42010619800101" + cid);
		person.put("cid", cid);
		person.put("mobilephonenum", phone);
		person.put("sex", "0");
		person.put("age", 44);
		person.put("istop", istop);
		PersonDataBase.getInstance(app()).insert(PersonDataBase.PersonTableName, person);
	}

	private <T extends Activity> T openKept(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The server's orders, copied under its lock. */
	private JsonArray orders() {
		synchronized (server) {
			return server.data.getAsJsonObject("pay").getAsJsonArray("orders").deepCopy();
		}
	}

	private JsonObject lastOrder() {
		JsonArray orders = orders();
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/** The confirm screen of a payer's items, reached from the items screen with all selected. */
	private OutpatientPayActivity3 confirmScreen(String realname, String cid) {
		Intent intent = new Intent(app(), OutpatientPayActivity2.class).putExtra("realname", realname)
				.putExtra("cid", cid).putExtra("sex", "0").putExtra("age", 44);
		OutpatientPayActivity2 items = Robolectric.buildActivity(OutpatientPayActivity2.class, intent).setup().get();
		assertTrue(waitFor(() -> rows(items, R.id.lv_outpationt_pay2) > 0));
		items.findViewById(R.id.btn_outpatient2_next).performClick();
		OutpatientPayActivity3 confirm = openKept(OutpatientPayActivity3.class, nextStarted());
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return confirm;
	}

	/** Taps pay, plays the UnionPay plug-in the app starts, and hands its answer back. */
	private AlertDialog payThroughUnionPay(Activity activity, int payButton) {
		ShadowActivity shadow = shadowOf(activity);
		while (shadow.getNextStartedActivityForResult() != null) {
			// earlier starts
		}
		activity.findViewById(payButton).performClick();
		assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(request, nextStarted());
		UPPayResultActivity plugin = openKept(UPPayResultActivity.class, request);
		shadow.receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void j22PaymentMenuOpensOutpatientPaymentAndHistory() {
		addPerson("张三", "2001", "13800000001", 1);
		CMActitvity home = Robolectric.buildActivity(CMActitvity.class).setup().get();
		home.getSharedPreferences("dl", 0).edit().putString("time", CMActitvity.getStringDate()).commit();
		home.findViewById(R.id.l_charge).performClick();
		PayActivity menu = openKept(PayActivity.class, nextStarted());
		assertTrue(texts(menu).contains("诊疗缴费"));

		menu.findViewById(R.id.l_pay_outpatient).performClick();
		assertEquals(OutpatientPayActivity1.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.l_pay_hospitalized).performClick();
		assertEquals("正在建设中，敬请期待!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		menu.findViewById(R.id.l_pay_query).performClick();
		assertEquals(PaymentQueryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void j23OutpatientPaymentPaidThroughUnionPayShowsTheItemsPaid() {
		addPerson("张三", "2001", "13800000001", 1);
		OutpatientPayActivity1 payer = Robolectric.buildActivity(OutpatientPayActivity1.class).setup().get();
		assertTrue(waitFor(() -> rows(payer, R.id.lv_outpationt_pay1) == 1));
		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));

		// the items: the seeded paid registration fee is not offered; the two tests of one
		// project type are chosen together
		OutpatientPayActivity2 items = openKept(OutpatientPayActivity2.class, nextStarted());
		ListView list = items.findViewById(R.id.lv_outpationt_pay2);
		assertTrue(waitFor(() -> list.getCount() == 3));
		assertEquals("44.10元", text(items, R.id.tv_total_totalmoney));
		list.performItemClick(null, 0, 0);
		assertEquals("23.60元", text(items, R.id.tv_total_totalmoney));
		list.performItemClick(null, 1, 1);
		assertEquals("44.10元", text(items, R.id.tv_total_totalmoney));
		items.findViewById(R.id.btn_outpatient2_next).performClick();

		OutpatientPayActivity3 confirm = openKept(OutpatientPayActivity3.class, nextStarted());
		assertTrue(waitFor(() -> rows(confirm, R.id.lv_outpationt_pay3) == 3));
		assertEquals("44.10元", text(confirm, R.id.tv_outpatient3_total_money));
		UPPayAssistEx.setTestResult("success");
		AlertDialog result = payThroughUnionPay(confirm, R.id.btn_outpatient3_pay);
		assertEquals("银联支付成功！点击查看交易结果", shadowOf(result).getMessage());
		assertTrue(waitFor(() -> "Y".equals(lastOrder().get("status").getAsString())));
		assertEquals(4410, lastOrder().get("amount").getAsInt());
		ok(result);

		// the receipt asks the server for the order's lines
		PaymentResultActivity receipt = openKept(PaymentResultActivity.class, nextStarted());
		assertTrue(waitFor(() -> rows(receipt, R.id.lv_outpatient_pay_detail) == 3));
		assertEquals(receipt.getString(R.string.pay_success_tip), text(receipt, R.id.tv_outpatient_pay_detail_result));
		assertEquals("FP00012002", text(receipt, R.id.tv_outpatient_pay_detail_number));
		Cursor paid = PaymentDataBase.getInstance(app()).query(PaymentDataBase.PayOptionListTableName, null,
				"trading_result=?", new String[] { "Y" }, null);
		assertEquals(3, paid.getCount());
		paid.close();
	}

	@Test
	public void onlySelfPayPatientsWithSomethingToPayGoOn() {
		addPerson("李四", "2002", "13800000002", 1);
		addPerson("王五", "2003", "13800000003", 0);
		OutpatientPayActivity1 payer = Robolectric.buildActivity(OutpatientPayActivity1.class).setup().get();
		ListView list = payer.findViewById(R.id.lv_outpationt_pay1);
		assertTrue(waitFor(() -> list.getChildCount() == 2));

		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> "温馨提示：门诊缴费暂未对非自费病人开放".equals(ShadowToast.getTextOfLatestToast())));
		list.performItemClick(list.getChildAt(1), 1, 1);
		payer.findViewById(R.id.btn_outpatient1_next).performClick();
		assertTrue(waitFor(() -> "无门诊缴费内容".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(nextStarted());
	}

	@Test
	public void theDefaultUnionPayAnswerLeavesTheItemsUnpaid() {
		OutpatientPayActivity3 confirm = confirmScreen("张三", "2001");
		AlertDialog result = payThroughUnionPay(confirm, R.id.btn_outpatient3_pay);
		assertEquals("用户取消了银联支付", shadowOf(result).getMessage());
		ok(result);
		assertNull(nextStarted());
		assertTrue(waitFor(() -> "3".equals(lastOrder().get("upPay").getAsString())));
		assertEquals("N", lastOrder().get("status").getAsString());

		// still unpaid: the same items are offered again, and nothing was stored as paid
		OutpatientPayActivity3 again = confirmScreen("张三", "2001");
		assertEquals(3, rows(again, R.id.lv_outpationt_pay3));
		Cursor stored = PaymentDataBase.getInstance(app()).query(PaymentDataBase.PaymentListTableName, null,
				null, null, null);
		assertEquals(0, stored.getCount());
		stored.close();
	}

	@Test
	public void aPaidItemIsDroppedAndAnEmptyChoiceIsRefused() {
		// the items screen refuses to go on with nothing chosen
		Intent intent = new Intent(app(), OutpatientPayActivity2.class).putExtra("realname", "张三")
				.putExtra("cid", "2001");
		OutpatientPayActivity2 items = Robolectric.buildActivity(OutpatientPayActivity2.class, intent).setup().get();
		assertTrue(waitFor(() -> rows(items, R.id.lv_outpationt_pay2) == 3));
		items.findViewById(R.id.cb_outpationt_pay2_select).performClick();
		assertEquals("0.00元", text(items, R.id.tv_total_totalmoney));
		items.findViewById(R.id.btn_outpatient2_next).performClick();
		assertEquals("请选择缴费项", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// a chosen item that was paid meanwhile (the seeded registration fee) is dropped on confirm
		ArrayList<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		chosen.add(item("挂号费", "X0901", "5.00"));
		chosen.add(item("血常规", "X1001", "12.50"));
		Intent stale = new Intent(app(), OutpatientPayActivity3.class).putExtra("list_all", chosen)
				.putExtra("total_money", 17.5).putExtra("realname", "张三").putExtra("cid", "2001");
		OutpatientPayActivity3 confirm = Robolectric.buildActivity(OutpatientPayActivity3.class, stale).setup().get();
		assertTrue(waitFor(() -> rows(confirm, R.id.lv_outpationt_pay3) == 1));
		assertEquals("12.50元", text(confirm, R.id.tv_outpatient3_total_money));
	}

	private static Map<String, Object> item(String name, String number, String money) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("itemname", name);
		item.put("number", number);
		item.put("totalmoney", money);
		item.put("itemtype", 1.0);
		item.put("projecttype", "");
		item.put("flag", true);
		return item;
	}

	@Test
	public void j24HistoryTabsListPaymentsAndOpenTheirReceipts() {
		addPerson("张三", "2001", "13800000001", 1);
		ContentValues deposit = new ContentValues();
		deposit.put("zyno", "ZY0001");
		deposit.put("cardno", "2001");
		deposit.put("jydate", "2024-02-20");
		deposit.put("lx", "预交金");
		deposit.put("money", "2000");
		BeInHospitalDataBase.getInstance(app()).insert(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, deposit);

		FragmentActivity query = Robolectric.buildActivity(PaymentQueryActivity.class).setup().get();
		assertTrue(waitFor(() -> tab(query, 0) != null && tab(query, 1) != null));
		ListView outpatient = tab(query, 0).getView().findViewById(R.id.lv_listview);
		assertTrue(waitFor(() -> outpatient.getCount() == 2));
		assertEquals(1, ((ListView) tab(query, 1).getView().findViewById(R.id.lv_listview)).getCount());
		assertTrue(texts(query).containsAll(List.of("门诊缴费", "住院缴费", "12.5元", "交易失败", "5元", "交易成功",
				"2024-02-20", "2000元")));

		// the cancelled payment's receipt asks again while it is not paid
		outpatient.performItemClick(null, 0, 0);
		PaymentResultActivity unpaid = openKept(PaymentResultActivity.class, nextStarted());
		assertTrue(waitFor(() -> rows(unpaid, R.id.lv_outpatient_pay_detail) == 1));
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != asked));
		outpatient.performItemClick(null, 1, 1);
		PaymentResultActivity receipt = openKept(PaymentResultActivity.class, nextStarted());
		assertTrue(waitFor(() -> rows(receipt, R.id.lv_outpatient_pay_detail) == 1));
		assertEquals("A001", text(receipt, R.id.tv_outpatient_pay_detail_qn));

		OutpatientPayDetail detail = Robolectric.buildActivity(OutpatientPayDetail.class).setup().get();
		assertEquals(0, rows(detail, R.id.lv_outpatient_pay_detail));
	}

	private static Fragment tab(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_query + ":" + position);
	}

	/** J25: the UnionPay demo (which nothing starts); the top-up is ReportsTest's, from 预交款. */
	@Test
	public void j25TheUnionPayDemo() {
		// the demo orders a 0.01 yuan UnionPay test payment, which the plug-in leaves unpaid
		paydemoActivity demo = Robolectric.buildActivity(paydemoActivity.class).setup().get();
		AlertDialog result = payThroughUnionPay(demo, R.id.button1);
		assertEquals("用户取消了支付", shadowOf(result).getMessage());
		assertEquals(1, lastOrder().get("amount").getAsInt());
		assertEquals("N", lastOrder().get("status").getAsString());
	}
}

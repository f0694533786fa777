/*
 * Drives the payment screens end to end under Robolectric: the top-up form, the settle screen that
 * picks a payment method, the Alipay and Bank of China hand-offs, and the order list. Each test
 * logs in, launches a screen, taps its views and follows the started intents by hand, launching
 * each next screen with the intent the previous one started. The helpers cover the shared paths:
 * chargeForm waits for the balance, confirmTopUp returns the intent the confirm button starts, and
 * orderList reaches the list through the home grid. Background loads are awaited by condition, so
 * no fixed delays are needed.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1212;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.module.pay.boc.BocSuccessActivity;
import com.peldalin.selfplatform.module.pay.boc.BocWebActivity;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Card top-up, the payment-method screen, the Bank of China and Alipay hand-offs, the order list. */
public class PaymentTest extends AppTest {

	/**
	 * The first bound card of the logged-in user; the form preselects it and shows a 100.00
	 * balance for it.
	 */
	private static final String CARD1 = "100000000001";
	/**
	 * A second card, bound in the tests themselves through WebServiceController.bindCard; its
	 * balance shows as 50.00 and its order is D0002.
	 */
	private static final String CARD2 = "100000000002";

	/** The top-up form as the home cell opens it, once its card and balance have loaded. */
	private MobileChargeActivity chargeForm() throws Exception {
		final MobileChargeActivity a = launch(MobileChargeActivity.class);
		// The balance field reads "--" until the card lookup answers, so a test that reads it
		// earlier would see the placeholder.
		await(() -> !text(a, R.id.cardMoney).equals("--"));
		return a;
	}

	/** Confirms the top-up form with an amount: the intent it starts. */
	private Intent confirmTopUp(String amount) throws Exception {
		MobileChargeActivity a = chargeForm();
		((EditText) a.findViewById(R.id.mobile_charge)).setText(amount);
		a.findViewById(R.id.confirmRgtBtn).performClick();
		// Returns what next reports for the form, so a form that rejects the amount gives the
		// caller no intent to launch.
		return next(a);
	}

	private static String extra(Intent i, String key) {
		// getExtras is null for an intent without extras, so a missing bundle throws here instead
		// of returning null.
		return i.getExtras().getString(key);
	}

	/** The order list as the home screen opens it from its cell titled OrderPayActivity. */
	private OrderPayActivity orderList() throws Exception {
		// Going through the home grid checks the cell's wiring as well as the list screen.
		HomeActivity home = launch(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.home_layout);
		String title = home.getString(R.string.OrderPayActivity);
		// Each cell is inflated fresh with getView(i, null, grid) so its shown text can be matched
		// against the title; the first match is clicked and the loop stops.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (shown(cell).contains(title)) {
				grid.performItemClick(cell, i, 0);
				break;
			}
		}
		// If no cell carried the title, nothing was clicked and the class-name check below fails.
		Intent i = next(home);
		assertEquals(OrderPayActivity.class.getName(), i.getComponent().getClassName());
		return launch(OrderPayActivity.class, i);
	}

	private String awaitOrders(final OrderPayActivity a, final String orderNo) throws Exception {
		final View list = a.findViewById(R.id.payOrderLV);
		// The list fills in after a lookup; waiting for the order number ensures the returned text
		// includes that row.
		await(() -> shown(list).contains(orderNo));
		return shown(list);
	}

	@Test
	public void topUpFormShowsCardAndBalanceAndHandsOffTheChosenCard() throws Exception {
		login();
		// Binding a second card to the same record makes the card field open a choice dialog
		// instead of keeping the single card.
		ExT_Phr_CardBindRec second = new ExT_Phr_CardBindRec();
		second.setCardNo(CARD2);
		second.setCardType(1);
		second.setEhrId("E1001");
		WebServiceController.bindCard(second);
		MobileChargeActivity a = chargeForm();
		assertEquals("张三", text(a, R.id.login_name));
		assertEquals(CARD1, text(a, R.id.card_edit));
		assertEquals("100.00元", text(a, R.id.cardMoney));

		// two bound cards: the card field opens the single-choice dialog; the choice brings its balance
		a.findViewById(R.id.card_edit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Item 1 is the second card; the dialog closes on the choice and the balance reloads for
		// CARD2.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
		await(() -> text(a, R.id.cardMoney).equals("50.00元"));
		assertEquals(CARD2, text(a, R.id.card_edit));

		GridView grid = (GridView) a.findViewById(R.id.charge_view);
		// Grid cell 2 holds the 200 amount; tapping it fills the amount field, which the await
		// below checks.
		grid.getAdapter().getView(2, null, grid).performClick();
		await(() -> text(a, R.id.mobile_charge).equals("200"));

		a.findViewById(R.id.confirmRgtBtn).performClick();
		Intent i = next(a);
		assertEquals(MobileSettleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(CARD2, extra(i, "CardValue"));
		assertEquals("200", extra(i, "ChargeValue"));
		assertEquals("张三", extra(i, "Name"));
		// The top-up path always sends flag "6"; the registration path sends "1".
		assertEquals("6", extra(i, "flag"));
		assertEquals(CARD2, ((ExT_Phr_CardBindRec) i.getSerializableExtra("CardInfo")).getCardNo());
		// The form finishes once it hands off, so back from the settle screen does not return to
		// it.
		assertTrue(a.isFinishing());

		// the order list shows the orders of both cards
		final View orders = orderList().findViewById(R.id.payOrderLV);
		// D0001 belongs to CARD1 and D0002 to CARD2, so both cards' orders must be listed.
		await(() -> shown(orders).contains("订单号：D0001") && shown(orders).contains("订单号：D0002"));
	}

	@Test
	public void topUpFormAsksForAMissingCardOrAmount() throws Exception {
		login();
		MobileChargeActivity a = chargeForm();
		// The amount is still empty, so the amount check fires first, before the card check.
		a.findViewById(R.id.confirmRgtBtn).performClick();
		assertEquals(a.getString(R.string.no_money_input),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) a.findViewById(R.id.mobile_charge)).setText("50");
		((EditText) a.findViewById(R.id.card_edit)).setText("");
		a.findViewById(R.id.confirmRgtBtn).performClick();
		assertEquals(a.getString(R.string.no_card_input),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither failed check may start the settle screen.
		assertNull(next(a));
	}

	@Test
	public void alipayTopUpRecordsAnUnpaidOrderOnceAndShowsTheOutcome() throws Exception {
		login();
		final MobileSettleActivity s = launch(MobileSettleActivity.class, confirmTopUp("80"));
		assertEquals(CARD1, text(s, R.id.cardNum));
		assertEquals("张三", text(s, R.id.name));
		assertEquals("¥80", text(s, R.id.chargeNum));
		// The registration details block stays hidden on a top-up.
		assertEquals(View.GONE, s.findViewById(R.id.regist_layout).getVisibility());
		// PayType 0|1|2|3|4|…: Alipay, UnionPay, WeChat and the bank are offered; card payment is not
		for (int id : new int[] { R.id.zhifubao_layout, R.id.palpay_layout, R.id.weixin_layout, R.id.boc_layout }) {
			assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, s.findViewById(R.id.cardPay_layout).getVisibility());
		// Alipay is the preselected method.
		assertTrue(((CheckBox) s.findViewById(R.id.zhifubao_iv)).isChecked());

		// a second tap while the order is under way does nothing
		s.findViewById(R.id.payBtn).performClick();
		s.findViewById(R.id.payBtn).performClick();
		// A one-element array lets the await lambda store the intent it finds, since the lambda
		// can only capture effectively final locals.
		Intent[] pay = new Intent[1];
		await(() -> (pay[0] = next(s)) != null);
		assertEquals(ExternalPartner.class.getName(), pay[0].getComponent().getClassName());
		// The first intent was already taken, so a null here proves the second tap started
		// nothing.
		assertNull(next(s));
		String orderNo = extra(pay[0], "OrderNo");
		Product product = (Product) pay[0].getSerializableExtra("Product");
		assertEquals("预交金充值", product.getSubject());
		assertEquals("80", product.getPrice());
		assertEquals(GlobalSettings.INSTANCE.getHospitalName(), product.getBody());
		assertEquals(CARD1, extra(pay[0], "CardValue"));
		assertEquals("6", extra(pay[0], "Type"));

		final ExternalPartner alipay = launch(ExternalPartner.class, pay[0]);
		// The Alipay screen reports the order as unpaid once its status query returns.
		await(() -> text(alipay, R.id.ext_partner_status).equals(alipay.getString(R.string.pay_alipay_unpaid)));
		assertEquals(orderNo, text(alipay, R.id.ext_partner_order_no));

		// the order list shows it, unpaid, beside the card's earlier paid top-up; and only once
		OrderPayActivity orders = orderList();
		String rows = awaitOrders(orders, orderNo);
		// The row joins type, status, order number, card and name in this order; it must show
		// CARD1 and the name as entered on the form.
		assertTrue(rows, rows.contains("充值 | 未支付 | 订单号：" + orderNo + " | 卡号：" + CARD1 + "  张三"));
		assertTrue(rows, rows.contains("80.00元"));
		assertTrue(rows, rows.contains("订单号：D0001"));
		// "已支付" (paid) can only come from D0001, the card's earlier top-up, since the new order is
		// unpaid.
		assertTrue(rows, rows.contains("已支付"));
		// Equal first and last positions mean the order number occurs once, so the second tap did
		// not record a duplicate order.
		assertEquals(rows.indexOf(orderNo), rows.lastIndexOf(orderNo));
	}

	@Test
	public void registrationPaidOnlineRecordsARegistrationOrder() throws Exception {
		login();
		// Builds the 1212 source query by hand, as the doctor list would, to get a real G1417 for
		// the confirmation screen.
		Request<T1212> req = new Request<T1212>();
		req.getHeader().setFunCode(1212);
		req.getHeader().setAppCode("2");
		req.getHeader().setAppTypeCode("9");
		req.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		req.setBody(new T1212());
		req.getBody().setHospCode(WebUtil.HOSP_CODE);
		req.getBody().setDeptID("0101");
		req.getBody().setTypeID("1");
		List<G1417> sources = JsonUtil.toListObject(WebUtil.httpExecute(req, true), "Item", G1417.class,
				new TypeToken<List<G1417>>() {
				}.getType());
		// The first source from the query serves as the doctor; its order date, name and rank are
		// checked on the settle screen.
		G1417 dct = sources.get(0);
		G1211 dept = bean(G1211.class, "DeptID", "0101", "DeptName", "心血管内科");

		// as DoctorIntroActivity opens the confirmation
		Intent c = new Intent(RuntimeEnvironment.getApplication(), RegisterConfirmActivity.class);
		c.putExtra("Dct", dct);
		c.putExtra("Dept", dept);
		c.putExtra("OrderDate", dct.getOrderDate());
		final RegisterConfirmActivity confirm = launch(RegisterConfirmActivity.class, c);
		// The online-pay button is enabled only after the confirmation screen's own load
		// completes.
		await(() -> confirm.findViewById(R.id.reg_confirm_btn_online).isEnabled());
		confirm.findViewById(R.id.reg_confirm_btn_online).performClick();
		Intent i = next(confirm);
		assertEquals("1", extra(i, "flag"));

		final MobileSettleActivity s = launch(MobileSettleActivity.class, i);
		// On a registration the top-up block is hidden, the reverse of the top-up case.
		assertEquals(View.GONE, s.findViewById(R.id.settle_layout).getVisibility());
		assertEquals("中心医院", text(s, R.id.register_confirm_hospital));
		assertEquals("张三", text(s, R.id.personDct));
		assertEquals("男", text(s, R.id.sex));
		assertEquals("心血管内科", text(s, R.id.departmentTV));
		assertEquals(dct.getRegSourceName(), text(s, R.id.doctor));
		// The time shows as the source's order date followed by "上午" (morning).
		assertEquals(dct.getOrderDate() + "上午", text(s, R.id.rgtTime));
		assertEquals("14.00元", text(s, R.id.amount));
		assertEquals(dct.getRankName(), text(s, R.id.doctorRank));

		s.findViewById(R.id.payBtn).performClick();
		Intent[] pay = new Intent[1];
		await(() -> (pay[0] = next(s)) != null);
		assertEquals(ExternalPartner.class.getName(), pay[0].getComponent().getClassName());
		String orderNo = extra(pay[0], "OrderNo");

		// The registration order must appear in the same list as top-ups, labelled "挂号"
		// (registration) and unpaid.
		String rows = awaitOrders(orderList(), orderNo);
		assertTrue(rows, rows.contains("挂号 | 未支付 | 订单号：" + orderNo));
		assertTrue(rows, rows.contains("15.00元"));
	}

	@Test
	public void bankOfChinaPageAnswersUnpaidAndReturnsToTheApp() throws Exception {
		login();
		final MobileSettleActivity s = launch(MobileSettleActivity.class, confirmTopUp("60"));
		// Choosing the bank clears the Alipay checkbox, so only one method stays selected.
		s.findViewById(R.id.boc_layout).performClick();
		assertFalse(((CheckBox) s.findViewById(R.id.zhifubao_iv)).isChecked());
		s.findViewById(R.id.payBtn).performClick();
		Intent i = next(s);
		assertEquals(BocWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("张三", i.getStringExtra("name"));
		assertEquals(CARD1, i.getStringExtra("cardNum"));
		assertEquals("60", i.getStringExtra("chargeNum"));
		// The settle screen finishes on the bank hand-off.
		assertTrue(s.isFinishing());

		final BocWebActivity boc = launch(BocWebActivity.class, i);
		final WebView web = (WebView) boc.findViewById(R.id.boc_web_view);
		// The bank page is loaded as data with a base URL, so the test waits for the WebView
		// shadow to record that load.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The page must carry the unpaid status, the card and the amount passed in the intent.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("未支付") && page.contains(CARD1) && page.contains("60"));

		// the page's link back to the merchant, followed in the WebView
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(m.find());
		// Inside an HTML attribute "&" is written as "&amp;", so it is unescaped to give the URL
		// the client would receive.
		String back = m.group(1).replace("&amp;", "&");
		// The client must intercept the return URL instead of letting the WebView load it;
		// returning true means it handled the URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
		Intent r = next(boc);
		assertEquals(BocSuccessActivity.class.getName(), r.getComponent().getClassName());
		assertTrue(boc.isFinishing());

		BocSuccessActivity done = launch(BocSuccessActivity.class, r);
		// An unpaid answer shows "充值失败" (top-up failed).
		assertEquals("充值失败", text(done, R.id.orderStatus));
		// Order numbers of the bank flow start with "BOC".
		assertTrue(text(done, R.id.orderNum).startsWith("BOC"));
		assertEquals(CARD1, text(done, R.id.cardNum));
		assertEquals("张三", text(done, R.id.name));
		assertEquals("60", text(done, R.id.chargeNum));
		done.findViewById(R.id.confirmBtn).performClick();
		// Confirming on the result screen leads back to the home screen.
		assertEquals(HomeActivity.class.getName(), next(done).getComponent().getClassName());
	}

	@Test
	public void orderListOffersBindingWithoutCardAndClosesWhenTheLookupFails() throws Exception {
		login();
		// the family member without a card
		List<T_Phr_BaseInfo> family = WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser());
		// Index 1 of the family list is the member without a bound card; switching the current
		// account to it makes the order list find no card.
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(family.get(1));
		OrderPayActivity a = orderList();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(shown(d.getWindow().getDecorView()).contains(a.getString(R.string.core_no_card_bind_now)));
		// The dialog's right button opens the binding screen for a result, which is how the list
		// learns about the new card.
		d.findViewById(R.id.dialog_base_right).performClick();
		IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HosCardOperationActivity.class.getName(), bind.intent.getComponent().getClassName());
		// the binding screen binds a card and answers RESULT_OK: its orders load
		ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
		card.setCardNo(CARD2);
		card.setCardType(1);
		card.setEhrId(family.get(1).getEhrID());
		WebServiceController.bindCard(card);
		// Delivers RESULT_OK to the list as the binding screen would; the list then reloads and
		// shows CARD2's order D0002.
		shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
		assertTrue(awaitOrders(a, "D0002").contains("卡号：" + CARD2));

		// With the server stopped, the order lookup of the next list fails.
		server.stop();
		final OrderPayActivity failed = orderList();
		await(() -> failed.getString(R.string.msg_service_disconnected).equals(toast()));
		// The screen stays open while the disconnect toast shows.
		assertFalse(failed.isFinishing());
		// The screen finishes only after the main looper advances by one second, so the close is
		// delayed rather than immediate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(failed.isFinishing());
	}
}

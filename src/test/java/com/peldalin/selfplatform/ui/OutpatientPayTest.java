/*
 * Runs outpatient payment end to end against the web service. It covers recipe listing and
 * selection, card balance, payment methods chosen by hospital params, card and online payment,
 * recipe and payment detail screens, monthly payment records and the records menu. Helpers read
 * list rows straight from adapters, follow started intents into launched activities, and read the
 * latest dialog's content. Many tests change shared state before launching, such as card bindings,
 * the current family account, hospital params and paid recipes, so the order of steps within each
 * test matters.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.request.OrderQuery;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.response.OrderQueryResult;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Outpatient payment: recipes, their lines, payment records and details, the records menu. */
@Config(qualifiers = "w360dp-h640dp")
public class OutpatientPayTest extends AppTest {

	/** As await, letting frames pass too, so that lists lay out their rows. */
	private void frames(final Callable<Boolean> condition) throws Exception {
		// Each poll advances the main looper by 20 ms before evaluating the condition, so layouts
		// and posted work run between checks.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	private static String shown(Activity a) {
		// Joins the text of the whole window, including list rows and views outside the lists.
		return shown(a.getWindow().getDecorView());
	}

	/** The row of a list, as the list's adapter gives it (the list shows only the first rows). */
	private static View row(Activity a, int listId, int position) {
		return row(a, listId, position, null);
	}

	/** As row, bound into a row the list recycles (scrolling). */
	private static View row(Activity a, int listId, int position, View recycled) {
		View v = a.findViewById(listId);
		// Accepts either a plain ListView or a PullToRefreshListView, whose inner list holds the
		// adapter.
		ListView lv = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
		// Offsetting by getHeaderViewsCount makes position 0 the first data row rather than a
		// header.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), recycled, lv);
	}

	/** Moves 李芳's card to 张三 on the stand-in: he then holds two cards. */
	private static void secondCard() throws Exception {
		ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
		card.setCardNo("100000000003");
		card.setCardType(1);
		card.setEhrId("E2001");
		card.setHospitalCode("10001");
		// The card is unbound from E2001 and only then bound to E1001, with the same record
		// reused; the unbind call names the current holder.
		WebServiceController.unBindCard(card);
		card.setEhrId("E1001");
		WebServiceController.bindCard(card);
	}

	private RecipeActivity recipes(final String total) throws Exception {
		final RecipeActivity a = launch(RecipeActivity.class);
		// The total label is written after the recipes load, so it marks the end of loading; for
		// example, total 129.00 waits for the full label built from it.
		frames(() -> text(a, R.id.tFee).equals("总额：" + total + "元"));
		return a;
	}

	private <T extends Activity> T follow(Activity from, Class<T> clz) throws Exception {
		// The one-element array lets the polling lambda keep the intent it found.
		final Intent[] i = new Intent[1];
		await(() -> (i[0] = next(from)) != null);
		// The started intent must target clz before it is launched as that activity.
		assertEquals(clz.getName(), i[0].getComponent().getClassName());
		return launch(clz, i[0]);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has been shown or the latest one is no longer showing;
		// otherwise it returns the dialog's content text.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_base_content)).getText().toString();
	}

	@Test
	public void paysSelectedRecipesFromCard() throws Exception {
		login();
		// Both recipes start selected: 55.00 + 74.00 gives the 129.00 total.
		final RecipeActivity a = recipes("129.00");
		String s = shown(a);
		assertTrue(s, s.contains("张三 | 卡号： | 100000000001 | 余额： | 100.00元"));
		assertTrue(s, s.contains("R0001") && s.contains("55.00元") && s.contains("R0002") && s.contains("74.00元"));
		// R0001 has no doctor; its row, recycled for R0002, shows R0002's
		s = shown(row(a, R.id.recipeLV, 1, row(a, R.id.recipeLV, 0)));
		assertTrue(s, s.contains("医生： | 陈刚"));

		// With 129.00 due and 100.00 on the card, payment is refused with a recharge toast and
		// MobileChargeActivity is started.
		a.findViewById(R.id.recipeBtn).performClick();
		assertEquals("余额不足，请充值", toast());
		assertEquals(MobileChargeActivity.class.getName(), next(a).getComponent().getClassName());

		((CheckBox) row(a, R.id.recipeLV, 1).findViewById(R.id.checkBox)).performClick();
		// Unticking the second recipe drops 74.00, leaving 55.00, which the 100.00 balance covers.
		frames(() -> text(a, R.id.tFee).equals("总额：55.00元"));
		a.findViewById(R.id.recipeBtn).performClick();
		await(() -> "缴费成功！".equals(toast()));

		final RecipeActivity again = recipes("74.00");
		s = shown(again);
		// After reloading, the balance is 100.00 − 55.00 = 45.00, R0001 is gone and the total is
		// 74.00.
		assertTrue(s, s.contains("余额： | 45.00元") && !s.contains("R0001"));
	}

	@Test
	public void recipeSelectionAndMethodsFollowParams() throws Exception {
		login();
		// RecipePayType 2 allows one recipe at a time: only the first starts selected at 55.00,
		// and ticking the second selects it alone at 74.00.
		GlobalSettings.INSTANCE.getHospitalParams().put("RecipePayType", "2");
		final RecipeActivity one = recipes("55.00");
		((CheckBox) row(one, R.id.recipeLV, 1).findViewById(R.id.checkBox)).performClick();
		frames(() -> text(one, R.id.tFee).equals("总额：74.00元"));
		assertFalse(((CheckBox) row(one, R.id.recipeLV, 0).findViewById(R.id.checkBox)).isChecked());

		// RecipePayType 0 selects every recipe and locks the boxes, so the total is 129.00 and the
		// checkboxes are not clickable.
		GlobalSettings.INSTANCE.getHospitalParams().put("RecipePayType", "0");
		RecipeActivity all = recipes("129.00");
		assertFalse(row(all, R.id.recipeLV, 1).findViewById(R.id.checkBox).isClickable());
		String s = shown(all);
		assertTrue(s, s.contains("就诊卡余额支付 | 支付宝 | 银联支付 | 微信支付 | 中国银行 | 总额"));

		// PayType 7 hides the card payment row and preselects the zhifubao option.
		GlobalSettings.INSTANCE.getHospitalParams().put("PayType", "7");
		RecipeActivity alipay = launch(RecipeActivity.class);
		assertEquals(View.GONE, alipay.findViewById(R.id.cardPay_layout).getVisibility());
		assertTrue(((CheckBox) alipay.findViewById(R.id.zhifubao_iv)).isChecked());
		assertFalse(((CheckBox) alipay.findViewById(R.id.cardPay_iv)).isChecked());

		GlobalSettings.INSTANCE.getHospitalParams().put("PayType", "0");
		// PayType 0 hides the whole mobile settlement block.
		assertEquals(View.GONE, launch(RecipeActivity.class).findViewById(R.id.mobile_settle).getVisibility());
	}

	@Test
	public void paysRecipesOnline() throws Exception {
		login();
		RecipeActivity a = recipes("129.00");
		// Choosing zhifubao routes payment through ExternalPartner instead of the card balance.
		a.findViewById(R.id.zhifubao_layout).performClick();
		// a second tap while the order is under way does nothing
		a.findViewById(R.id.recipeBtn).performClick();
		a.findViewById(R.id.recipeBtn).performClick();
		final ExternalPartner p = follow(a, ExternalPartner.class);
		await(() -> !text(p, R.id.ext_partner_memo).isEmpty());
		// follow consumed one start; null here shows that the second tap queued no other.
		assertNull(next(a));
		String orderNo = text(p, R.id.ext_partner_order_no);
		assertEquals("支付未完成", text(p, R.id.ext_partner_status));
		assertEquals("129.00元", text(p, R.id.ext_partner_price));

		// Queries the server directly with function code 1016 for this card's orders in status 0,
		// parsing the Item list.
		Request<OrderQuery> q = new Request<OrderQuery>();
		q.getHeader().setFunCode(1016);
		q.setBody(new OrderQuery());
		q.getBody().setHospCode(WebUtil.HOSP_CODE);
		q.getBody().setCardNo("100000000001");
		q.getBody().setOrderStatus("0");
		List<OrderQueryResult> orders = JsonUtil.toListObject(WebUtil.httpExecute(q, true), "Item",
				OrderQueryResult.class, new TypeToken<List<OrderQueryResult>>() {}.getType());
		// There is exactly one such order: the one the screen shows, of business type 4, for the
		// full 129.00.
		assertEquals(1, orders.size());
		assertEquals(orderNo, orders.get(0).getOrderNo());
		assertEquals("4", orders.get(0).getBusinessType());
		assertEquals("0", orders.get(0).getOrderStatus());
		assertEquals(129.0, orders.get(0).getAmount(), 0.001);
	}

	@Test
	public void withTwoCardsRecipesUseTheFirstAndRecordsShowBoth() throws Exception {
		login();
		secondCard();
		String s = shown(recipes("129.00"));
		// With two cards bound, the recipe screen still uses the first one and its 100.00 balance.
		assertTrue(s, s.contains("卡号： | 100000000001 | 余额： | 100.00元"));

		final PayActivity a = launch(PayActivity.class);
		// One step back in the start month brings records from both cards into range.
		a.findViewById(R.id.month_select_start_prev).performClick();
		frames(() -> shown(a).contains("门诊西药费") && shown(a).contains("胸部正位片"));
	}

	@Test
	public void aMemberBindsACardFromRecipesAndSeesItsLines() throws Exception {
		login();
		T_Phr_BaseInfo child = new T_Phr_BaseInfo();
		child.setEhrID("E1002");
		child.setName("张小雨");
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(child);
		final RecipeActivity a = launch(RecipeActivity.class);
		// The member has no card yet, so the screen opens a dialog whose right button starts
		// HosCardOperationActivity for a result.
		await(() -> dialogText() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HosCardOperationActivity.class.getName(), bind.intent.getComponent().getClassName());
		// the binding screen binds 王五's card to her and answers RESULT_OK
		ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
		card.setCardNo("100000000004");
		card.setCardType(1);
		card.setEhrId("E1002");
		WebServiceController.bindCard(card);
		// Delivering RESULT_OK makes the recipe screen reload with the new card, whose recipes
		// total 49.00.
		shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
		frames(() -> text(a, R.id.tFee).equals("总额：49.00元"));
		assertEquals("100000000004", text(a, R.id.cardID));

		row(a, R.id.recipeLV, 0).findViewById(R.id.detailBtn).performClick();
		final RecipeDetailActivity d = follow(a, RecipeDetailActivity.class);
		frames(() -> shown(d).contains("清创缝合"));
		// the line without a unit, bound into the recycled row of the line with one
		String s = shown(row(d, R.id.recipeDetailLV, 1, row(d, R.id.recipeDetailLV, 0)));
		assertTrue(s, s.startsWith("清创缝合 | 数量： | 1 | 单价："));
	}

	@Test
	public void showsRecipeLines() throws Exception {
		login();
		RecipeActivity a = recipes("129.00");
		row(a, R.id.recipeLV, 0).findViewById(R.id.detailBtn).performClick();
		final RecipeDetailActivity d = follow(a, RecipeDetailActivity.class);
		// The detail of R0001 lists its number, department and 55.00 total, and each line with
		// quantity, unit, price and amount, for example 2 × 12.50 = 25.00.
		frames(() -> shown(d).contains("心电图检查"));
		String s = shown(d);
		assertTrue(s, s.contains("单据号： | R0001") && s.contains("心血管内科") && s.contains("总金额： | 55.00元"));
		assertTrue(s, s.contains("阿司匹林肠溶片 | 数量： | 2 | 盒 | 单价： | 12.50 | 金额： | 25.00"));

		// Launched with no intent, the detail screen lists all pending lines under the
		// StayPayActivity title, with no recipe number and the 129.00 total.
		final RecipeDetailActivity stay = launch(RecipeDetailActivity.class);
		frames(() -> shown(stay).contains("换药"));
		s = shown(stay);
		assertEquals(stay.getString(R.string.StayPayActivity), stay.getTitle());
		assertTrue(s, !s.contains("单据号") && s.contains("129.00元") && s.contains("心电图检查"));

		// A second account with no recipe lines gets the empty text instead of a list.
		login("13800000002", "654321");
		final RecipeDetailActivity none = launch(RecipeDetailActivity.class);
		await(() -> none.findViewById(R.id.recipeDetailTV).getVisibility() == View.VISIBLE);
		assertEquals("暂无处方明细", text(none, R.id.recipeDetailTV));
	}

	@Test
	public void listsPaymentRecordsByMonth() throws Exception {
		login();
		final RecipeActivity r = recipes("129.00");
		((CheckBox) row(r, R.id.recipeLV, 1).findViewById(R.id.checkBox)).performClick();
		frames(() -> text(r, R.id.tFee).equals("总额：55.00元"));
		// Paying R0001 alone creates a record in the current month.
		r.findViewById(R.id.recipeBtn).performClick();
		await(() -> "缴费成功！".equals(toast()));

		final PayActivity a = launch(PayActivity.class);
		frames(() -> shown(a).contains("门诊处方"));
		String s = shown(a);
		// The current month shows only that payment; the older record appears after the start
		// month steps back twice.
		assertTrue(s, s.contains("门诊处方 | 55.00元 | 执行科室：心血管内科") && !s.contains("检验费"));
		a.findViewById(R.id.month_select_start_prev).performClick();
		a.findViewById(R.id.month_select_start_prev).performClick();
		frames(() -> shown(a).contains("检验费"));

		// Tapping a record starts PayDetailActivity with the record as the Pay extra, of type
		// G1910.
		row(a, R.id.payLV, 0).performClick();
		Intent i = next(a);
		assertEquals(PayDetailActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getSerializableExtra("Pay") instanceof com.peldalin.selfplatform.module.net.response.G1910);

		T_Phr_BaseInfo child = new T_Phr_BaseInfo();
		child.setEhrID("E1002");
		child.setName("张小雨");
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(child);
		PayActivity noCard = launch(PayActivity.class);
		await(() -> dialogText() != null);
		// For a member without a card, the records screen offers binding through the same dialog
		// as the recipe screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		assertEquals(HosCardOperationActivity.class.getName(), next(noCard).getComponent().getClassName());
	}

	@Test
	public void showsPaymentDetail() throws Exception {
		login();
		final PayActivity a = launch(PayActivity.class);
		// The previous month holds the P0001 record.
		a.findViewById(R.id.month_select_start_prev).performClick();
		frames(() -> shown(a).contains("门诊西药费"));
		row(a, R.id.payLV, 0).performClick();
		final PayDetailActivity pay = follow(a, PayDetailActivity.class);
		frames(() -> shown(pay).contains("布洛芬缓释胶囊"));
		String s = shown(pay);
		assertEquals("门诊西药房", pay.getTitle());
		assertTrue(s, s.contains("单据号 | P0001 | 金额 | 30.00元 | 收费日期"));
		// Each line shows name, amount, specification and quantity × unit price: 2 × 15.00 =
		// 30.00.
		assertTrue(s, s.contains("布洛芬缓释胶囊 | 30.00元 | 0.3g*20粒 | 2盒 × 15.00元"));

		final ECheckNavActivity nav = launch(ECheckNavActivity.class);
		final ExpandableListView list = (ExpandableListView) nav.findViewById(android.R.id.list);
		await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// The child view is built from the adapter with no convertView, and its detail button
		// opens PayDetailActivity for that examination, titled with its name.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.item_echeck_nav_detail)
				.performClick();
		final PayDetailActivity recipe = follow(nav, PayDetailActivity.class);
		frames(() -> shown(recipe).contains("肝胆胰脾"));
		assertEquals("腹部彩超", recipe.getTitle());
		assertTrue(shown(recipe).contains("P0002 | 金额 | 120.00元 | 缴费日期"));
	}

	@Test
	public void recordsMenuOpensItsScreens() throws Exception {
		login();
		RecordQueryActivity a = launch(RecordQueryActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.recordLV);
		// The first three menu positions open the report, recipe and payment detail screens, in
		// that order.
		Class<?>[] targets = { ReportActivity.class, RecipeActivity.class, PayDetailActivity.class };
		Intent i = null;
		for (int pos = 0; pos < targets.length; pos++) {
			lv.performItemClick(null, pos, pos);
			i = next(a);
			assertEquals(targets[pos].getName(), i.getComponent().getClassName());
		}
		// The payment detail intent carries no extras; launched that way, the screen finds no data
		// and says so in a dialog.
		assertNull(i.getExtras());
		launch(PayDetailActivity.class, i);
		await(() -> dialogText() != null);
		assertEquals("没有查到数据，请重新查询！", dialogText());
	}
}

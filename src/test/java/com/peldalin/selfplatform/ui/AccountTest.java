/*
 * Drives the account screens through Robolectric against the HospitalServer from AppTest: it types
 * into fields and clicks buttons, then checks toasts, field errors, started screens and the data
 * left on the server and in the local database. Activities are started through the start helper,
 * which records their controllers so closeAll can destroy them in reverse order after each test.
 * Replies from the server arrive on worker threads, so steps that wait for one poll with await,
 * while checks made before any request is sent read the result directly.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.service.DataService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Account and cards: login, sign-up and passwords, the home gate, the personal centre, binding cards, SMS unbinding, family members. */
public class AccountTest extends AppTest {

	/**
	 * Controllers of the activities started through start, oldest first; close removes entries,
	 * which is what ends the loop in closeAll.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Destroys what the test started, so no screen stays registered on EventBus for the next test. */
	@After
	public void closeAll() {
		while (!started.isEmpty()) {
			// Takes the newest entry each time, so screens close in the reverse of their start
			// order.
			close(started.get(started.size() - 1).get());
		}
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
		// The first click has a password but no phone, the second a phone but no password; both
		// are refused before any request, which the missing progress dialog shows.
		final LoginActivity login = start(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_et_password, "123456");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("手机号不能为空！", toast());
		assertNull(ShadowDialog.getLatestDialog()); // no request under way

		type(login, R.id.login_et_user, "13800000001");
		type(login, R.id.login_et_password, "");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("密码不能为空！", toast());
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.login_et_password, "000000");
		login.findViewById(R.id.login_btn_login).performClick();
		// A wrong password does reach the server, so its toast is awaited, and the screen must
		// stay open and logged out.
		await(() -> "手机号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(GlobalSettings.INSTANCE.isIsLogined());

		type(login, R.id.login_et_password, "123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// Success finishes the screen with RESULT_OK, sets the global login, stores the MD5 of the
		// password and the family account in the local database, and starts DataService.
		await(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(GlobalSettings.INSTANCE.isIsLogined());
		assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
		assertEquals(MD5Util.string2MD5("123456"), DBController.INSTANCE.getUser().getUserPwd());
		assertEquals("E1001", DBController.INSTANCE.getFamilyAccount().getEhrID());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DataService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void signUpRefusesARegisteredPhoneThenTheNewPhoneLogsIn() throws Exception {
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.login_btn_register).performClick();
		final RegisterActivity r = start(next(login));
		// The first commit uses a phone the server already has; the second changes only the phone
		// and keeps the code and passwords typed before.
		type(r, R.id.register_et_phone, "13800000001");
		smsCode(r);
		type(r, R.id.register_et_password, "888888");
		type(r, R.id.register_et_password_again, "888888");
		r.findViewById(R.id.register_btn_commit).performClick();
		await(() -> "该手机号已注册".equals(toast()));

		type(r, R.id.register_et_phone, "13800000009");
		r.findViewById(R.id.register_btn_commit).performClick();
		await(() -> r.isFinishing());
		assertEquals(r.getString(R.string.msg_success_register), toast());
		assertTrue(logIn("13800000009", "888888"));
		// A freshly signed-up account logs in with an empty member name rather than null.
		assertEquals("", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
	}

	@Test
	public void recoveryChecksTheCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.login_btn_forgetpassword).performClick();
		final PwdFindPhoneActivity f = start(next(login));
		type(f, R.id.register_et_phone, "13800000002");
		String code = smsCode(f);
		// Picks whichever of two fixed codes differs from the real one, so the typed code is
		// always wrong; the error is set on the field at once, with no reply to wait for.
		type(f, R.id.register_code, code.equals("000000") ? "111111" : "000000");
		type(f, R.id.register_et_password, "777777");
		type(f, R.id.register_et_password_again, "777777");
		f.findViewById(R.id.register_btn_commit).performClick();
		EditText codeView = (EditText) f.findViewById(R.id.register_code);
		assertEquals(f.getString(R.string.msg_error_validation_code), String.valueOf(codeView.getError()));

		codeView.setText(code);
		f.findViewById(R.id.register_btn_commit).performClick();
		await(() -> f.isFinishing());
		// After the reset the old password is refused and only the new one logs in.
		assertFalse(logIn("13800000002", "654321"));
		assertEquals("手机号或密码错误", toast());
		assertTrue(logIn("13800000002", "777777"));
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneThenTheNewOneLogsIn() throws Exception {
		assertTrue(logIn("13800000001", "123456"));
		HospitalPersonalActivity p = start(new Intent(app(), HospitalPersonalActivity.class));
		p.findViewById(R.id.hos_personal_modify_pwd).performClick();
		final PasswordModifiyActivity m = start(next(p));
		// A wrong old password is refused by the server; the correct one finishes the screen and
		// the new password's MD5 is saved locally.
		type(m, R.id.password_modify_et_old, "000000");
		type(m, R.id.password_modify_et_new, "999999");
		type(m, R.id.password_modify_et_again, "999999");
		m.findViewById(R.id.password_modify_btn_commit).performClick();
		await(() -> "原密码错误".equals(toast()));

		type(m, R.id.password_modify_et_old, "123456");
		m.findViewById(R.id.password_modify_btn_commit).performClick();
		await(() -> m.isFinishing());
		assertEquals(MD5Util.string2MD5("999999"), DBController.INSTANCE.getUser().getUserPwd());
		assertTrue(logIn("13800000001", "999999"));
	}

	@Test
	public void ownInfoEditShowsAfterANewStart() throws Exception {
		assertTrue(logIn("13800000001", "123456"));
		final HosPersonalInfoActivity info = start(new Intent(app(), HosPersonalInfoActivity.class));
		EditText name = (EditText) info.findViewById(R.id.hos_personal_info_real_name);
		// An empty name is refused on the field before anything is sent.
		name.setText("");
		info.findViewById(R.id.family_add).performClick();
		assertEquals(info.getString(R.string.msg_empty_name), String.valueOf(name.getError()));
		name.setText("张三丰");
		info.findViewById(R.id.family_add).performClick();
		await(() -> info.isFinishing());

		// a new start: nothing in memory, the saved login is restored
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);
		start(new Intent(app(), SplashActivity.class));
		HospitalPersonalActivity p = start(new Intent(app(), HospitalPersonalActivity.class));
		assertEquals("张三丰", text(p, R.id.hos_personal_user));
	}

	@Test
	public void homeGateSendsCellsToLoginExceptTheFreeOnes() throws Exception {
		HomeActivity home = start(new Intent(app(), HomeActivity.class));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_layout);
		List<Class<?>> free = Arrays.<Class<?>> asList(HealthEduActivity.class, HealthBaikeActivity.class,
				MapNavActivity.class, SmartTreatActivity.class, HospitalIntroductionActivity.class);
		int freeOpened = 0, gated = 0, blanks = 0;
		// Each cell is built with getView and clicked; its tag is the class it opens, or null for
		// a blank cell.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			Object clz = cell.getTag();
			grid.performItemClick(cell, i, 0);
			// Both start queues are read for every cell, so a start recorded for one cell is never
			// taken for the next.
			IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
			Intent opened = next(home);
			if (clz == null) {
				blanks++;
				assertNull(opened);
			} else if (free.contains(clz)) {
				freeOpened++;
				assertEquals(((Class<?>) clz).getName(), opened.getComponent().getClassName());
			} else {
				gated++;
				assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(38177, r.requestCode);
			}
			// The same click must not have started anything else.
			assertNull(next(home));
		}
		// All five listed free screens must be found, plus at least one gated cell and one blank
		// cell.
		assertEquals(5, freeOpened);
		assertTrue(gated > 0 && blanks > 0);
	}

	@Test
	public void personalCentreOpensItsRowsAndLogsOut() throws Exception {
		login();
		// login only sets memory, so the user and family account are saved here for the personal
		// centre to read.
		DBController.INSTANCE.saveUser(GlobalSettings.INSTANCE.getCurrentUser());
		DBController.INSTANCE.saveFamilyAccount(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
		HospitalPersonalActivity p = start(new Intent(app(), HospitalPersonalActivity.class));
		assertEquals("张三", text(p, R.id.hos_personal_user));
		int[] rows = { R.id.hos_personal_modify_userinfo, R.id.hos_personal_modify_pwd, R.id.hos_personal_bind,
				R.id.hos_personal_check_report, R.id.hos_personal_outpatient_fee, R.id.hos_personal_register_fee,
				R.id.hos_personal_family_manage, R.id.personal_setting };
		Class<?>[] screens = { HosPersonalInfoActivity.class, PasswordModifiyActivity.class,
				HosCardOperationActivity.class, ReportActivity.class, PayActivity.class, RegisterInfoActivity.class,
				FamilyManageActivity.class, SettingActivity.class };
		// rows and screens are paired by index, so a row added to one array needs its screen at
		// the same place in the other.
		for (int i = 0; i < rows.length; i++) {
			p.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(p).getComponent().getClassName());
		}
		// a session no longer logged in gets the login screen only
		GlobalSettings.INSTANCE.setIsLogined(false);
		p.findViewById(R.id.hos_personal_modify_pwd).performClick();
		assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());
		assertNull(next(p));
		GlobalSettings.INSTANCE.setIsLogined(true);

		final List<Intent> received = new ArrayList<Intent>();
		// The receiver collects logout broadcasts; LocalBroadcastManager delivers them through the
		// main looper, hence the idle after confirming.
		IntentFilter filter = new IntentFilter("com.peldalin.phr.ACTION_BORADCAST_LOGOUT");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		p.findViewById(R.id.hos_personal_logout).performClick();
		// The first click only shows a confirmation dialog; its right button does the logout.
		assertTrue(GlobalSettings.INSTANCE.isIsLogined()); // it asks first
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertTrue(p.isFinishing());
		assertFalse(GlobalSettings.INSTANCE.isIsLogined());
		assertNull(GlobalSettings.INSTANCE.getCurrentUser());
		// After logout the splash screen must send the user to login for a result.
		SplashActivity splash = start(new Intent(app(), SplashActivity.class));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// without HasFamilyManagement the family row is not offered
		login();
		// A hospital parameter of "0" must hide the family row of a newly started personal centre.
		GlobalSettings.INSTANCE.getHospitalParams().put("HasFamilyManagement", "0");
		p = start(new Intent(app(), HospitalPersonalActivity.class));
		assertEquals(View.GONE, p.findViewById(R.id.hos_personal_family_manage).getVisibility());
	}

	@Test
	public void bindAndUnbindACardOfAFamilyMember() throws Exception {
		login();
		// Index 1 is the family member other than the logged-in one, who has no card at first.
		T_Phr_BaseInfo member = WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser()).get(1);
		final FamilyModifyActivity modify = start(
				new Intent(app(), FamilyModifyActivity.class).putExtra("key_family_memer", member));
		await(() -> "还没有绑定诊疗卡，立刻去绑定".equals(text(modify, R.id.family_modify_card)));
		modify.findViewById(R.id.family_modify_card).performClick();
		Intent toCard = next(modify);
		final HosCardOperationActivity bind = start(toCard);
		await(() -> bind.findViewById(R.id.hos_card_operation_binding).getVisibility() == View.VISIBLE);
		assertEquals("张小雨", text(bind, R.id.hos_card_bind_name));

		// Binding with an empty card number sets an error on the input and sends nothing.
		bind.findViewById(R.id.hos_card_bind_binding).performClick();
		EditText cardNo = (EditText) bind.findViewById(R.id.hos_card_bind_card_input);
		assertEquals(bind.getString(R.string.msg_empty_card), String.valueOf(cardNo.getError()));
		cardNo.setText("100000000002");
		bind.findViewById(R.id.hos_card_bind_binding).performClick();
		await(() -> bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

		// the screens that list the member's cards show it
		close(bind);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		await(() -> "100000000002".equals(text(modify, R.id.family_modify_card)));
		final HosCardOperationActivity unbind = start(toCard);
		await(() -> unbind.findViewById(R.id.hos_card_operation_unbind).getVisibility() == View.VISIBLE);
		// The unbind screen shows the bound card number in groups of four digits.
		assertEquals("1000 0000 0002", text(unbind, R.id.hos_card_bind_binded));

		unbind.findViewById(R.id.hos_card_bind_ubind).performClick();
		await(() -> unbind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
		assertTrue(WebServiceController.getCarBindingRecs(member).isEmpty());
	}

	@Test
	public void memberWithoutNameCompletesPersonalInfoBeforeTheCard() throws Exception {
		// This account's member has no name, so the card screen first asks through its dialog to
		// complete the personal info, opened for a result with request code 1.
		login("13800000003", "111111");
		final HosCardOperationActivity card = start(new Intent(app(), HosCardOperationActivity.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		IntentForResult r = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(HosPersonalInfoActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1, r.requestCode);
		assertEquals(View.GONE, card.findViewById(R.id.hos_card_operation_unbind).getVisibility());

		final HosPersonalInfoActivity info = start(r.intent);
		type(info, R.id.hos_personal_info_real_name, "赵六");
		info.findViewById(R.id.family_add).performClick();
		await(() -> info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		// Delivering RESULT_OK back to the card screen makes it show the new name and then load
		// the card list.
		shadowOf(card).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals("赵六", text(card, R.id.hos_card_bind_name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		await(() -> card.findViewById(R.id.hos_card_operation_unbind).getVisibility() == View.VISIBLE);
		assertEquals("1000 0000 0005", text(card, R.id.hos_card_bind_binded));
	}

	@Test
	public void unbindWithTheSmsCode() throws Exception {
		login();
		final CardUnbindingActivity a = start(unbindIntent());
		assertTrue(text(a, R.id.card_unbind_hint).contains("就诊卡：100000000001"));
		final TextView resend = (TextView) a.findViewById(R.id.card_unbind_resend);
		resend.performClick();
		// Asking for a code disables the resend view with a 60-second countdown text; the code
		// typed is the last one the server issued.
		await(() -> !resend.isEnabled());
		assertEquals("60秒后重新获取", resend.getText().toString());
		type(a, R.id.card_unbind_code, server.lastAuthCode());
		a.findViewById(R.id.card_unbind_btn_unbind).performClick();
		await(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(WebServiceController.getCarBindingRecs(GlobalSettings.INSTANCE.getCurrentFamilyAccount()).isEmpty());
	}

	@Test
	public void unbindChecksTheCodeAndTakesTheLatestOne() throws Exception {
		login();
		final CardUnbindingActivity a = start(unbindIntent());
		final EditText code = (EditText) a.findViewById(R.id.card_unbind_code);
		final View unbind = a.findViewById(R.id.card_unbind_btn_unbind);
		final TextView resend = (TextView) a.findViewById(R.id.card_unbind_resend);
		// The unbind button starts disabled; the code field is typed into and cleared, so it is
		// empty when clicked.
		assertFalse(unbind.isEnabled());
		code.setText("1");
		code.setText("");
		unbind.performClick();
		assertEquals(a.getString(R.string.msg_empty_validation_code), toast());

		code.setText("123456");
		// A code typed before any code was requested is refused on the field.
		unbind.performClick();
		assertEquals("请先获取验证码!", String.valueOf(code.getError()));

		resend.performClick();
		await(() -> !resend.isEnabled());
		String first = server.lastAuthCode();
		code.setText(first.equals("000000") ? "111111" : "000000");
		unbind.performClick();
		assertEquals(a.getString(R.string.msg_error_validation_code), String.valueOf(code.getError()));

		// 58 seconds into the countdown resend is still disabled; 3 more seconds enable it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(resend.isEnabled());
		resend.performClick();
		await(() -> !resend.isEnabled());
		// The newest code is typed, then the clock moves just past five minutes, so that code is
		// refused as expired and the screen stays open.
		code.setText(server.lastAuthCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
		unbind.performClick();
		assertEquals(a.getString(R.string.msg_error_validation_expired), String.valueOf(code.getError()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void editAFamilyMemberWithAnIdCard() throws Exception {
		login();
		final FamilyManageActivity manage = start(new Intent(app(), FamilyManageActivity.class));
		final ListView list = (ListView) manage.findViewById(R.id.family_manage_list);
		// The list is polled until both members have loaded; row 1 is the member who is not the
		// main one.
		await(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_family_manage_edit_layout).performClick();
		final FamilyModifyActivity modify = start(next(manage));
		type(modify, R.id.hos_personal_info_real_name, "张小雪");
		type(modify, R.id.family_add_phone, "13900000009");
		modify.findViewById(R.id.hos_personal_info_id_card).performClick();
		// An ID number fills sex and birth date from its digits and hides the manual sex choice.
		idCardDialog("43010220160101001X");
		assertEquals("男", text(modify, R.id.family_add_sex));
		assertEquals("2016年01月01日", text(modify, R.id.hos_personal_info_birth));
		assertEquals(View.GONE, modify.findViewById(R.id.hos_personal_info_sex).getVisibility());

		modify.findViewById(R.id.family_add).performClick();
		await(() -> modify.isFinishing());
		assertEquals(modify.getString(R.string.msg_success_modifying), toast());
		// Read back from the server: the saved sex is "1" and the birth date is the one taken from
		// the ID.
		T_Phr_BaseInfo saved = member("E1002");
		assertEquals("张小雪 13900000009 43010220160101001X 1 2016-01-01", saved.getName() + " " + saved.getSelfPhone()
				+ " " + saved.getIDCard() + " " + saved.getSex() + " " + day(saved));
		// The family list must refresh to show the new name.
		await(() -> shown(list).contains("家庭成员：张小雪"));
	}

	@Test
	public void editRefusesBadInputAndTakesSexAndBirthDateWithoutIdCard() throws Exception {
		login();
		final FamilyModifyActivity modify = start(
				new Intent(app(), FamilyModifyActivity.class).putExtra("key_family_memer", member("E1002")));
		View save = modify.findViewById(R.id.family_add);
		// Saving unchanged data is refused with a toast.
		save.performClick();
		assertEquals("数据没有改变", toast());

		EditText phone = (EditText) modify.findViewById(R.id.family_add_phone);
		phone.setText("1380000");
		save.performClick();
		assertEquals(modify.getString(R.string.msg_error_phone), String.valueOf(phone.getError()));
		phone.setText("13800000001");

		modify.findViewById(R.id.hos_personal_info_id_card).performClick();
		// This ID differs from the accepted one only in its last character and is refused on save.
		idCardDialog("430102201601010010");
		save.performClick();
		assertEquals(modify.getString(R.string.msg_error_id_card), toast());

		modify.findViewById(R.id.hos_personal_info_id_card).performClick();
		// An empty ID brings back the sex choice, and the birth date is then picked through
		// DateTimePickerDialog.
		idCardDialog("");
		assertEquals(View.VISIBLE, modify.findViewById(R.id.hos_personal_info_sex).getVisibility());
		modify.findViewById(R.id.hos_personal_info_birth).performClick();
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		picker.setCurrentDate(new GregorianCalendar(2016, 0, 1).getTimeInMillis());
		picker.findViewById(R.id.dialog_base_right).performClick();
		assertEquals("2016年01月01日", text(modify, R.id.hos_personal_info_birth));
		modify.findViewById(R.id.hos_personal_info_male).performClick();
		save.performClick();
		await(() -> modify.isFinishing());
		T_Phr_BaseInfo saved = member("E1002");
		// Saved with an empty ID, sex "1" from the male choice and the picked birth date.
		assertEquals(" 1 2016-01-01", saved.getIDCard() + " " + saved.getSex() + " " + day(saved));
	}

	@Test
	public void familyListDeletesAfterConfirmingButNotTheMainMember() throws Exception {
		login();
		final FamilyManageActivity manage = start(new Intent(app(), FamilyManageActivity.class));
		final ListView list = (ListView) manage.findViewById(R.id.family_manage_list);
		await(() -> list.getAdapter().getCount() == 2);
		// Row 0 is the main member; its edit and delete areas are not clickable, and clicking them
		// starts nothing and shows no dialog.
		View main = list.getAdapter().getView(0, null, list);
		for (int id : new int[] { R.id.item_family_manage_edit_layout, R.id.item_family_manage_delete_layout }) {
			assertFalse(main.findViewById(id).isClickable());
			main.findViewById(id).performClick();
		}
		assertNull(next(manage));
		assertNull(ShadowDialog.getLatestDialog());

		list.getAdapter().getView(1, null, list).findViewById(R.id.item_family_manage_delete_layout).performClick();
		assertEquals(2, list.getAdapter().getCount()); // nothing deleted before the confirmation
		// Only the confirmation's right button deletes; the list then drops to one row and the
		// server keeps one member.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_right).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(manage.getString(R.string.sucess_action_delete), toast());
		assertEquals(1, WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser()).size());
	}

	// ------------------------------------------------------------ helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component, so intents taken from next can be started
		// as they are.
		Class<T> clz = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(clz, intent);
		// Recorded before setup, so closeAll still destroys the activity if setup throws.
		started.add(c);
		return c.setup().get();
	}

	private void close(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				started.remove(c);
				// The controller is removed before pause, stop and destroy, so the loop in
				// closeAll always moves on.
				c.pause().stop().destroy();
				return;
			}
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen; true when it went through. */
	private boolean logIn(String phone, String password) throws Exception {
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_et_user, phone);
		type(login, R.id.login_et_password, password);
		login.findViewById(R.id.login_btn_login).performClick();
		// Captured right after the click, when the latest dialog is the login progress; logIn
		// waits for it to close before reading whether the screen finished.
		final Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		return login.isFinishing();
	}

	/** Asks for the SMS code on a sign-up or recovery screen, types it in and returns it. */
	private String smsCode(Activity a) throws Exception {
		// Works on any screen that has register_resend and register_code views, which sign-up and
		// recovery both have.
		final View resend = a.findViewById(R.id.register_resend);
		resend.performClick();
		await(() -> !resend.isEnabled());
		type(a, R.id.register_code, server.lastAuthCode());
		return server.lastAuthCode();
	}

	/** Types into the ID-card dialog and confirms. */
	private static void idCardDialog(String idCard) {
		// The ID-card dialog's input is android.R.id.text1 and its confirm button is
		// dialog_base_right.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(android.R.id.text1)).setText(idCard);
		dialog.findViewById(R.id.dialog_base_right).performClick();
	}

	private static T_Phr_BaseInfo member(String ehrId) throws Exception {
		for (T_Phr_BaseInfo m : WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser())) {
			if (ehrId.equals(m.getEhrID())) {
				return m;
			}
		}
		// Null when no member has that EhrID.
		return null;
	}

	private static String day(T_Phr_BaseInfo m) {
		return CommonUtils.phareDateFormat("yyyy-MM-dd", m.getBirthDay());
	}

	private static Intent unbindIntent() {
		// A card record for the logged-in account's family account E1001, sent with the phone the
		// SMS code goes to.
		ExT_Phr_CardBindRec rec = new ExT_Phr_CardBindRec();
		rec.setCardNo("100000000001");
		rec.setCardType(1);
		rec.setEhrId("E1001");
		rec.setHospitalCode("10001");
		return new Intent(app(), CardUnbindingActivity.class).putExtra("key_hos_card_unbind", rec)
				.putExtra("key_hos_card_unbind_phone", "13800000001");
	}
}

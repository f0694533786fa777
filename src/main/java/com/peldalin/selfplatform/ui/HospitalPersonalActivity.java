/*
 * Personal centre screen that routes the user to account, card, report, fee, family and settings
 * screens. Each time the screen starts, it refreshes the displayed user name from the current
 * family account. initViews hides the family-management entry unless the hospital params enable
 * it. Every click first checks login and sends a logged-out user to the login screen. Logout
 * clears the global session, sends a local logout broadcast and closes this screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.DemoGenerator;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

public class HospitalPersonalActivity extends BaseActivity {

	private TextView mUser;
	/**
	 * The divider and the layout are hidden together, so no stray divider remains when the entry
	 * is off.
	 */
	View mFamilyManageDivider;
    View mFamilyManageLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_personal);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on every return to this screen, so a name changed while another screen was open shows
	 * up here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		final T_Phr_BaseInfo familyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        
		// The name is shown only when it is non-empty and not the text "null"; every other case
		// shows the same generic label, with or without a phone number.
		if (!TextUtils.isEmpty(familyMember.getName()) && !"null".equalsIgnoreCase(familyMember.getName())){
			mUser.setText(GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
		} else if (!TextUtils.isEmpty(familyMember.getSelfPhone()) && !"null".equalsIgnoreCase(familyMember.getSelfPhone())){
			mUser.setText("用户");
		} else {
			mUser.setText("用户");
		}
	}

	@Override
	protected void initViews() {
		mUser = (TextView) findViewById(R.id.hos_personal_user);
		mFamilyManageDivider = findViewById(R.id.hos_personal_family_manage_divider);
        mFamilyManageLayout = findViewById(R.id.hos_personal_family_manage);
        
        // The family-management entry stays visible only when the hospital params list the
        // "HasFamilyManagement" function.
        if (!HospitalParams.hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "HasFamilyManagement")) {
            mFamilyManageDivider.setVisibility(View.GONE);
            mFamilyManageLayout.setVisibility(View.GONE);
        }
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		// Without a login only the login screen opens, not the chosen screen.
		if (!GlobalSettings.INSTANCE.isIsLogined()) {
			openActivity(LoginActivity.class);
			return;
		}

		// Maps each entry's view id to the screen it opens; logout asks for confirmation first.
		switch (v.getId()) {
		case R.id.hos_personal_modify_userinfo:
			openActivity(HosPersonalInfoActivity.class);
			break;

		case R.id.hos_personal_modify_pwd:
			openActivity(PasswordModifiyActivity.class);
			break;

		case R.id.hos_personal_bind:
			openActivity(HosCardOperationActivity.class);
			break;

		case R.id.hos_personal_check_report:
			openActivity(ReportActivity.class);
			break;

		case R.id.hos_personal_outpatient_fee:
			openActivity(PayActivity.class);
			break;

		case R.id.hos_personal_register_fee:
			openActivity(RegisterInfoActivity.class);
			break;

		case R.id.hos_personal_logout:
			showLogoutDialog();
			break;

		case R.id.hos_personal_family_manage:
			openActivity(FamilyManageActivity.class);
			break;

		case R.id.personal_setting:
			openActivity(SettingActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Cancel only dismisses the dialog; confirm performs the logout.
	 */
	private void showLogoutDialog() {
		final BaseDialog logoutDialog = new BaseDialog(this);
		logoutDialog.showHeader(true);
		logoutDialog.showFooter(true);
		logoutDialog.setTitle("用户注销");
		logoutDialog.setContent("你确定要注销吗？");
		logoutDialog.setTwoButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutDialog.dismiss();
			}
		}, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DemoGenerator.logout();

				// The user, the login flag and the family account are cleared before the
				// broadcast, so receivers of the logout action already see the logged-out state.
				GlobalSettings.INSTANCE.setCurrentUser(null);
				GlobalSettings.INSTANCE.setIsLogined(false);
				GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);

				logoutDialog.dismiss();
				final Intent intent = new Intent();
				intent.setAction("com.peldalin.phr.ACTION_BORADCAST_LOGOUT");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// LocalBroadcastManager delivers only to receivers registered inside this app's
				// process.
				LocalBroadcastManager.getInstance(HospitalPersonalActivity.this.getBaseContext()).sendBroadcast(intent);

				// Closes with the default transition, unlike the slide animation used by the back
				// and home paths.
				HospitalPersonalActivity.this.finish();
			}
		});

		logoutDialog.show();
	}
}

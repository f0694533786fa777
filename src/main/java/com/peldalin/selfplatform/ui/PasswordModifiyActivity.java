/*
 * Changes the logged-in user's password. The commit button checks that both new entries match,
 * then runs the account-service call in a blocking background task. On success the stored user
 * record gets the MD5 of the new password and the screen closes. On failure a toast shows the
 * service message, or a generic disconnection text.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 修改密码 (个人中心的一行)：原密码、两次新密码，账户服务核对原密码后设新密码 (9011)，
 * 保存的登录随之换成新密码的 MD5 (如 LoginActivity 所存)。
 */
public class PasswordModifiyActivity extends BaseActivity {

	private EditText mEtOld = null;
	private EditText mEtNew = null;
	private EditText mEtAgain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.screens_title_password_modify);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mEtOld = (EditText) findViewById(R.id.password_modify_et_old);
		mEtNew = (EditText) findViewById(R.id.password_modify_et_new);
		mEtAgain = (EditText) findViewById(R.id.password_modify_et_again);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.password_modify_btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mismatch puts an error on the repeat field and nothing is sent. The old
				// password is passed exactly as typed.
				if (RegisterActivity.samePassword(mEtNew, mEtAgain)) {
					modifyPasswordAsync(mEtOld.getText().toString(), mEtNew.getText().toString());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void modifyPasswordAsync(final String oldPwd, final String pwd) {
		// Captured once on the UI thread, so the background call and the success step act on the
		// same user object.
		final T_UserInfo user = GlobalSettings.INSTANCE.getCurrentUser();
		doForcableAsyncTask(this, getText(R.string.dialog_loading_operation), new AsyncCallback<Boolean>() {

			@Override
			public Boolean callAsync() throws Exception {
				return WebServiceController.modifyPassword(user.getMobilePhone(), oldPwd, pwd);
			}

			@Override
			public void onPostCall(Boolean result) {
				//MD5加密存储密码
				user.setUserPwd(MD5Util.string2MD5(pwd));
				// Written to the local database after the hash is set; without this step the saved
				// login keeps the old password hash.
				DBController.INSTANCE.saveUser(user);
				showToast(R.string.msg_success_modifying);
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}

			@Override
			public void onCallFailed(Exception exception) {
				// An exception without a message falls back to a fixed string resource.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}
}

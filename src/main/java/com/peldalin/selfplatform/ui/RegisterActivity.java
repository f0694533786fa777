/*
 * Collects a phone number, an SMS code and a password entered twice, then runs commit in a
 * blocking background task. The resend button first fetches a code from the service and starts a
 * ValidateCodeService with it. The commit button checks the typed code against that service and
 * compares the two passwords before calling commit. Subclasses override commit to change the
 * service call, and the string id it returns is shown as a toast on success before the screen
 * closes.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

/**
 * 注册 (登录界面的按钮)：手机号、短信验证码 (如 CardUnbindingActivity 般校验)、两次密码，
 * 账户服务建立账户，之后在登录界面用新手机号和密码登录。
 * 找回密码 (PwdFindPhoneActivity) 是同一界面，只换了服务调用 (commit)。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegisterActivity.class.getSimpleName();

	private EditText mEtPhone = null;
	private ShakableEditText mSetCode = null;
	private EditText mEtPassword = null;
	private EditText mEtPasswordAgain = null;
	/**
	 * Stays null until the first code arrives; after that the same object is reused and restarted
	 * for each later code.
	 */
	private ValidateCodeService mCodeService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.screens_title_register);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mEtPhone = (EditText) findViewById(R.id.register_et_phone);
		mSetCode = (ShakableEditText) findViewById(R.id.register_code);
		mEtPassword = (EditText) findViewById(R.id.register_et_password);
		mEtPasswordAgain = (EditText) findViewById(R.id.register_et_password_again);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.register_resend).setOnClickListener(this);
		findViewById(R.id.register_btn_commit).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		// 手机号为空或格式不对时既不发验证码也不提交
		if (TextUtils.isEmpty(mEtPhone.getText())) {
			mEtPhone.setError(getText(R.string.msg_empty_phone));
		} else if (!TextUtil.matchPhone(mEtPhone.getText().toString())) {
			mEtPhone.setError(getText(R.string.msg_error_phone));
		} else if (v.getId() == R.id.register_resend) {
			// Reached only with a non-empty, well-formed phone number, because the phone checks
			// run for both buttons. Only the resend button gets here, so its view is cast to
			// ValidateButton.
			getValidationCode((ValidateButton) v);
		} else if (CardUnbindingActivity.validate(this, mSetCode, mCodeService)
				&& samePassword(mEtPassword, mEtPasswordAgain)) {
			// Reached only when the code check passed and then, by short-circuit order, the two
			// passwords matched.
			commitAsync(mEtPhone.getText().toString(), mEtPassword.getText().toString());
		}
	}

	/**
	 * 两次输入的密码一致 (修改密码也用)
	 */
	static boolean samePassword(EditText password, EditText again) {
		// Compares the exact strings, so two empty entries count as equal.
		if (password.getText().toString().equals(again.getText().toString())) {
			return true;
		}
		// The error goes on the repeat field and takes its text from that field's own context, so
		// this static method needs no activity.
		again.setError(again.getContext().getText(R.string.msg_error_password_differ));
		return false;
	}

	/**
	 * 账户服务调用：注册 (9009)。返回成功时的提示
	 */
	protected int commit(String phone, String password) throws Exception {
		// Runs on the background thread inside commitAsync; any exception thrown here goes to
		// onCallFailed.
		WebServiceController.register(phone, password);
		return R.string.msg_success_register;
	}

	private void commitAsync(final String phone, final String password) {
		doForcableAsyncTask(this, getText(R.string.dialog_loading_operation), new AsyncCallback<Integer>() {

			@Override
			public Integer callAsync() throws Exception {
				return commit(phone, password);
			}

			@Override
			public void onPostCall(Integer result) {
				// result is a string resource id chosen by commit, so each subclass decides its
				// own success text.
				showToast(result);
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}

			@Override
			public void onCallFailed(Exception exception) {
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getValidationCode(final ValidateButton v) {
		final String phone = mEtPhone.getText().toString();
		doForcableAsyncTask(this, getString(R.string.msg_mobile_send), new AsyncCallback<T_Phone_AuthCode>() {

			@Override
			public T_Phone_AuthCode callAsync() throws Exception {
				return WebServiceController.getValidationCode(phone);
			}

			@Override
			public void onPostCall(T_Phone_AuthCode result) {
				if (result != null) {
					if (mCodeService == null) {
						mCodeService = new ValidateCodeService();
					}
					// start receives the code from the service reply, and the service is later
					// handed to CardUnbindingActivity.validate on commit. A null reply gets an
					// error toast instead.
					mCodeService.start(result.getAuthCode());
					v.sendBlockMessage();
				} else {
					showToast(R.string.msg_error_cannot_get_code_1);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "" + exception.getLocalizedMessage());
				// Here an empty message also falls back to the fixed text, whereas commitAsync
				// checks only for null.
				if (TextUtils.isEmpty(exception.getLocalizedMessage())) {
					showToast(R.string.msg_error_cannot_get_code_2);
				} else {
					showToast(exception.getLocalizedMessage());
				}
			}
		});
	}
}

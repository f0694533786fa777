/*
 * Signs a user in with a phone number and password and sets up the session. initViews inflates the
 * login ViewStub and finds the fields inside it, then initEvents wires one shared click listener
 * to the login, register and forgot-password buttons. authenticate checks for empty input and runs
 * the login call in a cancellable task. On success it saves the user and family account locally,
 * starts DataService to sync, and records both in GlobalSettings. The activity then finishes with
 * RESULT_OK, and first opens HomeActivity when SplashActivity started it.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.beans.Response;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.DataService;

public class LoginActivity extends BaseActivity {

	public final static String TAG = LoginActivity.class.getSimpleName();

	private ViewStub mRoot = null;

	private EditText mEtUser = null;
	private EditText mEtPassword = null;
	private Button mBtnLogin = null;
	private Button mBtnRegister = null;
	private Button mBtnForgetPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		this.setContentView(R.layout.actiivty_login);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void authenticate(final String username, final String password) {
		// Empty input is rejected here with a toast, before any network work or progress dialog
		// starts.
		if (TextUtils.isEmpty(username)) {
			showToast("手机号不能为空！");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空！");
			return;
		}

		doCancellableAsyncTask(this, "登陆中...", new AsyncCallback<Response>() {
			@Override
			public Response callAsync() throws Exception {
				// Throwing lets onCallFailed show the disconnection message instead of attempting
				// the call.
				if ( !NetworkUtil.isServiceAvaliable(LoginActivity.this)) {
					throw new Exception(getString(R.string.msg_service_disconnected));
				}
				return WebServiceController.login(username, password, false);
			}

			@Override
			public void onPostCall(Response result) {
				final Response response = result;
				boolean saveUser = false, saveFamilyAccount = false;
				T_UserInfo userInfo;
				T_Phr_BaseInfo phrBaseInfo;

				if (response != null) {
					userInfo = response.getUserInfo();
					phrBaseInfo = response.getPhr_BaseInfo();
					// Both parts must be present; if either is missing the login counts as failed
					// and the activity stays open with RESULT_CANCELED.
					if (userInfo != null && phrBaseInfo != null) {
						//MD5加密存储密码
						userInfo.setUserPwd(MD5Util.string2MD5(password));
						saveUser = DBController.INSTANCE.saveUser(userInfo);
						saveFamilyAccount = DBController.INSTANCE
								.saveFamilyAccount(phrBaseInfo);
						// The single & still requires both saves to succeed; both calls have
						// already run by this point.
						if (saveUser & saveFamilyAccount) {
							Logger.d(TAG, "登录成功");
							setResult(RESULT_OK);
							syncData();
							GlobalSettings.INSTANCE.setIsLogined(true);
							GlobalSettings.INSTANCE
									.setCurrentUser(userInfo);
							GlobalSettings.INSTANCE
									.setCurrentFamilyAccount(phrBaseInfo);


						} else {
							setResult(RESULT_CANCELED);
							showToast("登录失败了,请稍后再试~");
							return;
						}
					} else {
						setResult(RESULT_CANCELED);
						showToast("登录失败了,请稍后再试~");
						return;
					}
					// getCallingActivity is non-null only when this screen was started for a
					// result; when the caller is SplashActivity, HomeActivity is opened before
					// finishing, while other callers just receive the result.
					if (getCallingActivity() != null && (getCallingActivity().getClassName().equals(SplashActivity.class.getName()))){
						openActivity(HomeActivity.class);
					}
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				} else {
					// A null response leaves the user on this screen to retry.
					showToast(R.string.login_login_failed);
					setResult(RESULT_CANCELED);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "onCallFailed", exception);
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}

			}
		});
	}

	@Override
	protected void initViews() {
		mRoot = (ViewStub) this.findViewById(R.id.login_vs_hospital);
		// A ViewStub can inflate only once, so initViews must run a single time; the input views
		// are looked up inside the inflated layout v.
		View v = mRoot.inflate();
		mEtUser = (EditText) v.findViewById(R.id.login_et_user);
		mEtPassword = (EditText) v.findViewById(R.id.login_et_password);
		mBtnLogin = (Button) v.findViewById(R.id.login_btn_login);
		mBtnRegister = (Button) v.findViewById(R.id.login_btn_register);
		mBtnForgetPassword = (Button) v.findViewById(R.id.login_btn_forgetpassword);

	}

	@Override
	protected void initEvents() {
		mBtnLogin.setOnClickListener(mButtonClickListener);
		mBtnRegister.setOnClickListener(mButtonClickListener);
		mBtnForgetPassword.setOnClickListener(mButtonClickListener);
		mEtUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the phone number also clears the password field.
				if (TextUtils.isEmpty(mEtUser.getText())) {
					mEtPassword.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Created when the activity object is constructed, so it already exists when initEvents
	 * attaches it; the clicked button's id selects the action.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_login:
				authenticate(mEtUser.getText().toString(), mEtPassword
						.getText().toString());
				break;
			case R.id.login_btn_register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.login_btn_forgetpassword:
				openActivity(PwdFindPhoneActivity.class);
				break;
			}
		}
	};

	private void syncData() {
		Intent intent = new Intent(this,
				DataService.class);
		// DataService receives the LocalBroadcastManager through this static setter before the
		// service is started.
		DataService.setLocalBroadcastmanager(
				LocalBroadcastManager.getInstance(this));
		intent.setAction("com.peldalin.phr.ACTION_SERVICE_DATA");
		startService(intent);
	}

}

/*
 * Lets the user unbind the card record passed in the launching intent, once a verification code
 * has been checked. initViews reads the record and phone number from the extras and shows a hint.
 * The resend button calls getValidationCode, which fetches a code for mPhone and starts
 * mCodeService with it. The unbind button runs validate against mCodeService, then calls
 * unBindCard on a background task and reports RESULT_OK or RESULT_CANCELED to the caller. The
 * static validate takes its views and service as arguments, so it can be called without an
 * instance of this activity.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

/**
 * 就诊卡解绑Activity
 */
@Deprecated
public class CardUnbindingActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = CardUnbindingActivity.class.getSimpleName();
	
	private TextView mTvHint = null;
	private ShakableEditText mSetCode = null;
	private ValidateButton mVbCodeGet = null;
	private Button mBtnUnbind = null;
	/**
	 * Created on the first successful code fetch and reused after that; while it is null no code
	 * has been requested, and validate reports that as an error.
	 */
	private ValidateCodeService mCodeService = null;
	/**
	 * Filled from the intent extras only when key_hos_card_unbind is present; mPhone is read in
	 * the same branch.
	 */
	private ExT_Phr_CardBindRec mRec = null;
	private String mPhone = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_unbind);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mTvHint = (TextView) findViewById(R.id.card_unbind_hint);
		mSetCode = (ShakableEditText) findViewById(R.id.card_unbind_code);
		mVbCodeGet = (ValidateButton) findViewById(R.id.card_unbind_resend);
		mBtnUnbind = (Button) findViewById(R.id.card_unbind_btn_unbind);
		// Unbind starts disabled, and the text watcher enables it once the code field has any
		// text.
		mBtnUnbind.setEnabled(false);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if(b!=null){
			if(b.containsKey("key_hos_card_unbind")){
				mRec = (ExT_Phr_CardBindRec) b.get("key_hos_card_unbind");
				mPhone = b.getString("key_hos_card_unbind_phone");
			}
			// Card types are 1-based against this array: a card type of 1 picks types[0], the
			// first entry of card_type.
			String[] types = getResources().getStringArray(R.array.card_type);
			mTvHint.setText(getString(R.string.card_unbinding_hint, mRec.getCardNo(), types[(mRec.getCardType()-1)]));
		}else{
			// Without extras there is no record to unbind, so the screen closes with the slide
			// animation.
			finish(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void initEvents() {
		mVbCodeGet.setOnClickListener(this);
		mBtnUnbind.setOnClickListener(this);
		mSetCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher only ever enables the button, so clearing the field leaves it
				// enabled; validate's empty check then handles that case.
				if(!TextUtils.isEmpty(s)){
					mBtnUnbind.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_unbind_resend://获取验证码
			getValidationCode(v);
			break;
		case R.id.card_unbind_btn_unbind://解绑就诊卡
			unBind();
			break;
		}
	}
	
	/**
	 * 解绑
	 */
	private void unBind(){
		// validate runs first, so no network call is made until a fetched, matching and unexpired
		// code has been entered.
		if(validate()){
			doForcableAsyncTask(this, "解除中...", new AsyncCallback<Boolean>() {
				
				@Override
				public Boolean callAsync() throws Exception {
					return WebServiceController.unBindCard(mRec);
				}
				
				@Override
				public void onPostCall(Boolean result) {
					// On true the screen finishes with RESULT_OK; on false it stays open with
					// RESULT_CANCELED set, so backing out still tells the caller nothing changed.
					if(result){
						showToast(R.string.msg_success_unbind);
						setResult(RESULT_OK);
						finish(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						showToast(R.string.msg_error_unbind);
						setResult(RESULT_CANCELED);
					}
				}
				
				@Override
				public void onCallFailed(Exception exception) {
					// A failed call only logs and shows a toast; no result is set and the screen
					// stays open.
					String msg = exception.getLocalizedMessage();
					Logger.e(TAG, ""+msg);
					showToast(R.string.msg_error_unbind);
				}
			});
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getValidationCode(final View v){
		doForcableAsyncTask(this, getString(R.string.msg_mobile_send), new AsyncCallback<T_Phone_AuthCode>() {
			
			@Override
			public T_Phone_AuthCode callAsync() throws Exception {
				return WebServiceController.getValidationCode(mPhone);
			}
			
			@Override
			public void onPostCall(T_Phone_AuthCode result) {
				if(result!=null){
					// Later fetches reuse the same service and call start again with the new code.
					if(mCodeService==null){
						mCodeService = new ValidateCodeService();
					}
					// v is the resend button passed from onClick, which is why the cast is to
					// ValidateButton.
					mCodeService.start(result.getAuthCode());
					((ValidateButton)v).sendBlockMessage();
				}else{
					showToast(R.string.msg_error_cannot_get_code_1);
				}
			}
			
			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, ""+exception.getLocalizedMessage());
				// The server's message is shown when there is one; an empty or null message falls
				// back to a generic string.
				if(TextUtils.isEmpty(exception.getLocalizedMessage())){
					showToast(R.string.msg_error_cannot_get_code_2);
				}else{
					showToast(exception.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * 验证数据合法性
	 */
	public boolean validate(){
		return validate(this, mSetCode, mCodeService);
	}

	/**
	 * 验证码的合法性：已获取、正确、未过期（注册、找回密码也用）
	 */
	static boolean validate(BaseActivity a, ShakableEditText mSetCode, ValidateCodeService mCodeService){
		// Checks run in a fixed order and stop at the first failure: empty, no code fetched,
		// mismatch, expired. For example, a correct but expired code passes isValid and then gets
		// the expired error. Only the empty case shakes the field and shows a toast; the others
		// set an inline error.
		boolean flag = false;
		if(TextUtils.isEmpty(mSetCode.getText().toString())){//验证码是否为空
			mSetCode.shakeText();
			a.showToast(R.string.msg_empty_validation_code);
		}else if(mCodeService==null){
			mSetCode.setError("请先获取验证码!");
		}else if(!mCodeService.isValid(mSetCode.getText().toString())){//验证码是否正确
			mSetCode.setError(a.getString(R.string.msg_error_validation_code));
		}else if(mCodeService.isExpired()){//验证码是否过期
			mSetCode.setError(a.getString(R.string.msg_error_validation_expired));
		}else{
			flag = true;
		}
		return flag;
	}
}

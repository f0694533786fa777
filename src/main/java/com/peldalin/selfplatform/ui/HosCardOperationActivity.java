/*
 * Shows the hospital card bound to one family member and lets the user bind a new card or unbind
 * the current one. onCreate takes the member from the intent extra, or else from the current
 * family account. With no name it asks the user to complete their personal info first; otherwise
 * it fetches the bound cards and switches between the bind form and the unbind view. Binding and
 * unbinding each run a web service call as an async task and close the screen on success. Any
 * change sets a flag, so the member is posted once as a sticky EventBus event when the screen is
 * left.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HosCardOperationActivity extends BaseActivity {

	private static final String TAG = HosCardOperationActivity.class.getSimpleName();

	private EditText mEtCardNo;

	private TextView mTvName;

	private TextView mTvbindedCard;

	private String mEmptyText;

	private Button mBtnBind;

	/**
	 * Member whose card is shown and sent in web calls; it may be replaced in onActivityResult
	 * once the personal-info screen saves the current account.
	 */
	private T_Phr_BaseInfo mCurrentFamilyMember;
	
	/**
	 * Exactly one of these two layouts is made visible by setNoCard once the card load succeeds.
	 */
	private View mLayoutBind;
	private View mLayoutunBind;
	
	/**
	 * Set after a successful bind, unbind or personal-info save; notifyFamilyChanges clears it
	 * after posting.
	 */
	private boolean mIsStatusChanged = false;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_card_operation);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		initEvents();
		final Intent intent = getIntent();
		if (null != intent) {
			// getSerializableExtra returns null when the extra is absent, which leads to the
			// fallback below.
			mCurrentFamilyMember = (T_Phr_BaseInfo) getIntent().getSerializableExtra("key_card_binder");
		}
		
		if (mCurrentFamilyMember == null) {
			mCurrentFamilyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		}

		// The name is set before the check, so with an empty name the label is blank and cards are
		// not loaded until the dialog path returns.
		mTvName.setText(mCurrentFamilyMember.getName());
		if (TextUtils.isEmpty(mCurrentFamilyMember.getName())) {
			showCompletePersonalDialog();
		} else {
			loadBindedCardAsync();
		}
	}
	@Override
	protected void onDestroy() {
		notifyFamilyChanges();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mTvName = (TextView) findViewById(R.id.hos_card_bind_name);
		mTvbindedCard = (TextView) findViewById(R.id.hos_card_bind_binded);
		mEtCardNo = (EditText) findViewById(R.id.hos_card_bind_card_input);
		mBtnBind = (Button) findViewById(R.id.hos_card_bind_binding);
		mLayoutBind = findViewById(R.id.hos_card_operation_binding);
		mLayoutunBind = findViewById(R.id.hos_card_operation_unbind);
		mEmptyText = getString(R.string.hos_bind_empty_card);

		// Both layouts start hidden, so neither form shows before the card load decides which one
		// applies.
		mLayoutBind.setVisibility(View.GONE);
		mLayoutunBind.setVisibility(View.GONE);
		// Message 4097 reloads the bound card and MSG_FINISH closes the screen. Returning false leaves
		// nothing else consuming the message.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// reload the bound card
				case 4097:
					loadBindedCardAsync();
					break;
				// delayed finish
				case MSG_FINISH:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * true shows the bind form (no card bound); false shows the unbind view with the card number.
	 */
	public void setNoCard(boolean isNoCard) {
		if (isNoCard) {
			mLayoutBind.setVisibility(View.VISIBLE);
			mLayoutunBind.setVisibility(View.GONE);
		} else {
			mLayoutBind.setVisibility(View.GONE);
			mLayoutunBind.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void initEvents() {

	}

	/**
	 * Binding runs only after validate passes; unbinding uses the record stored in the card view's
	 * tag.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hos_card_bind_binding:
			if (validate()) {
				bindingCardAysnc();
			}
			break;

		case R.id.hos_card_bind_ubind:
			unBind();
			break;
		}
	}

	/**
	 * Cancel closes the screen; confirm opens the personal-info screen with request code 1, whose
	 * RESULT_OK return is handled in onActivityResult.
	 */
	private void showCompletePersonalDialog() {
		final BaseDialog baseDialog = new BaseDialog(this);
		// Touching outside does not dismiss it, so the user has to pick one of the two buttons.
		baseDialog.setCanceledOnTouchOutside(false);
		baseDialog.setTitle(getString(R.string.dialog_title_prompt));
		baseDialog.setContent("绑定诊疗卡需要完善个人信息，立即完善？");
		baseDialog.showHeader(true);
		baseDialog.showFooter(true);

		baseDialog.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		baseDialog.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final Bundle bundle = new Bundle();
				openActivityForResult(HosPersonalInfoActivity.class, 1);
			}
		});
		baseDialog.show();
	}

	private void loadBindedCardAsync() {
		doCancellableAsyncTask(this, getString(R.string.dialog_content_loading),
				new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
						return WebServiceController.getCarBindingRecs(mCurrentFamilyMember);
					}

					@Override
					public void onPostCall(List<ExT_Phr_CardBindRec> result) {

						if (result != null && !result.isEmpty()) {
							// Only the first record is shown; it is also kept as the view's tag so
							// unBind can send the same record back.
							final ExT_Phr_CardBindRec cardinfo = result.get(0);
							mTvbindedCard.setText(cardinfo.getCardNoFormat());
							mTvbindedCard.setTag(cardinfo);
							setNoCard(false);
						} else {
							setNoCard(true);
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						Logger.e(TAG,"onCallFailed",exception);

						if (null != exception.getLocalizedMessage()) {
							showToast(exception.getLocalizedMessage());
						} else {
							showToast(R.string.msg_service_disconnected);
						}

						// The screen closes 1000 ms later through MSG_FINISH, which leaves time
						// for the toast to appear.
						mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
					}
				});
	}

	/**
	 * Checks only that the card number is non-empty; on failure the error is shown on the field
	 * and focus moves there.
	 */
	public boolean validate() {
		boolean valid = true;
		if (TextUtils.isEmpty(mEtCardNo.getText())) {
			mEtCardNo.setError(getText(R.string.msg_empty_card));
			mEtCardNo.requestFocus();
			valid = false;
		}

		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Logger.d(TAG, "onActivityResult");
			// The personal-info screen saves the current family account. A copy of it read from
			// the extra is replaced by the saved one.
			if (mCurrentFamilyMember.getEhrID().equals(GlobalSettings.INSTANCE.getCurrentFamilyAccountId())) {
				mCurrentFamilyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
			}
			mTvName.setText(mCurrentFamilyMember.getName());
			// The card list is reloaded 600 ms later through message 4097, using the possibly
			// updated member.
			mHandler.sendEmptyMessageDelayed(4097, 600L);
			//标记一下，通知更新家庭列表
			mIsStatusChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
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
			notifyFamilyChanges();
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A sticky post is kept by EventBus, so a subscriber that registers later still receives the
	 * member.
	 */
	private void notifyFamilyChanges() {
		if (mIsStatusChanged) {
			EventBus.getDefault().postSticky(mCurrentFamilyMember);
			// Posted once: the home button and onDestroy both call this.
			mIsStatusChanged = false;
		}
	}

	/**
	 * Builds a record from the typed card number, card type 1, the member's EhrID and the hospital
	 * code. A true result returns RESULT_OK and closes the screen; false only shows a toast and
	 * leaves the form open.
	 */
	private void bindingCardAysnc() {
		doForcableAsyncTask(this, "绑定中，请稍后...", new AsyncCallback<Boolean>() {

			@Override
			public Boolean callAsync() throws Exception {
				final ExT_Phr_CardBindRec mCardRec = new ExT_Phr_CardBindRec();
				mCardRec.setCardNo(mEtCardNo.getText().toString());
				mCardRec.setCardType(1);
				mCardRec.setEhrId(mCurrentFamilyMember.getEhrID());
				mCardRec.setHospitalCode(WebUtil.HOSP_CODE);
				return WebServiceController.bindCard(mCardRec);
			}

			@Override
			public void onPostCall(Boolean result) {
				if (result) {
					mIsStatusChanged = true;
					showToast("绑定成功");
					setResult(RESULT_OK);
					finish(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					showToast("绑定失败，请稍后再试！");
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "" + exception.getLocalizedMessage());
				if (null != exception.getLocalizedMessage()) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * Sends the record that loadBindedCardAsync stored as the card view's tag. Unlike binding, a
	 * thrown exception shows the fixed unbind error rather than the exception's message.
	 */
	private void unBind() {
		doForcableAsyncTask(this, "解除中...", new AsyncCallback<Boolean>() {

			@Override
			public Boolean callAsync() throws Exception {
				final ExT_Phr_CardBindRec rec = (ExT_Phr_CardBindRec) mTvbindedCard.getTag();
				return WebServiceController.unBindCard(rec);
			}

			@Override
			public void onPostCall(Boolean result) {
				if (result) {
					mIsStatusChanged = true;
					showToast(R.string.msg_success_unbind);
					setResult(RESULT_OK);
					finish(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					showToast(R.string.msg_error_unbind);
					// The screen stays open after RESULT_CANCELED, so the user can try again.
					setResult(RESULT_CANCELED);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				final String msg = exception.getLocalizedMessage();
				Logger.e(TAG, "" + msg);
				showToast(R.string.msg_error_unbind);
			}
		});
	}
}

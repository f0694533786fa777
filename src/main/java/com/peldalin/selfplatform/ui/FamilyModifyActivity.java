/*
 * An Android screen for editing a family member's profile that arrives in the launching Intent:
 * phone, name, ID card, sex and birth date, and it also shows the member's bound medical card.
 * onCreate fills the views from the member in initViews, attaches listeners in initEvents, then
 * loads the card bindings asynchronously, and a member event on EventBus reloads them after a
 * delay. Text watchers, the sex radio listener and the ID dialog set mIsChanged. onClick then
 * validates and submits the edited member, posts it on EventBus and finishes. When a valid ID card
 * is present, sex and birth date are derived from it and the manual controls are hidden or
 * disabled.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.validator.CardValidator;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class FamilyModifyActivity extends BaseActivity {

	private static final String TAG = FamilyModifyActivity.class.getSimpleName();
	public static String KEY_BIND_PHONE ="key_bind_phone";


	/**
	 * Member being edited, read from the Intent in initViews; modifyFamilyInfoAsync writes the
	 * edited values into this same object before sending it.
	 */
	T_Phr_BaseInfo mFamilyMember;
	
	/**
	 * A validate(id, 5) result of 0 is treated as a valid ID card everywhere in this class.
	 */
	CardValidator validator = new CardValidator();

	// Views
	TextView mTvTitle;
	EditText mEtName;
	/**
	 * Its tag holds the raw ID string, which validation and saving read, while its text is only
	 * for display.
	 */
	TextView mTvIDCard;
	TextView mTvSex;
	TextView mTvModifyMedicalCard;
	EditText mEtAddPhone;
	View mDividerBottom;
	View mLayoutCardInfo;
	
	/**
	 * Its tag holds the birth date that is saved when no ID card is given.
	 */
	TextView mTvBirth;
	
	private RadioGroup mRgSex = null;
	private RadioButton mRbMale = null;
	private RadioButton mRbFemale = null;

	/**
	 * First non-null binding record from the most recent card load.
	 */
	ExT_Phr_CardBindRec mCardInfo;

	/**
	 * 1 for male and 2 for female, as set by the radio listener; also used as a 1-based index into
	 * the sex_type array.
	 */
	int mSex;
	
	/**
	 * Gates saving in onClick; set by the text watcher, the radio listener and confirming the ID
	 * dialog.
	 */
	boolean mIsChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_add_new);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addHomeButton();
		// initViews fills and checks the views before initEvents adds the listeners, so the
		// initial values do not set mIsChanged.
		initViews();
		initEvents();
		// Depends on mFamilyMember having been read in initViews.
		loadCardBindingAsync(mFamilyMember);
		
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Reloads the card binding shortly after a member event is posted.
	 */
	public void onEvent(T_Phr_BaseInfo member) {
		// Reloads for mFamilyMember and ignores the posted member; mHandler is created in
		// initViews. The isFinishing check skips the reload after a successful save has finished
		// the screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					loadCardBindingAsync(mFamilyMember);
				}
			}
		}, 600);
	}
	
	@Override
	protected void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key is spelled as the sender uses it.
			mFamilyMember = (T_Phr_BaseInfo) intent.getSerializableExtra("key_family_memer");

			mTvTitle = (TextView) findViewById(R.id.title);
			mEtName = (EditText) findViewById(R.id.hos_personal_info_real_name);
			mTvIDCard = (TextView) findViewById(R.id.hos_personal_info_id_card);
			mTvSex = (TextView) findViewById(R.id.family_add_sex);
			mTvModifyMedicalCard = (TextView) findViewById(R.id.family_modify_card);
			mEtAddPhone = (EditText) findViewById(R.id.family_add_phone);
			mDividerBottom = findViewById(R.id.divider_bottom);
			mLayoutCardInfo = findViewById(R.id.family_modify_card_info_layout);
			
			mTvBirth = (TextView) findViewById(R.id.hos_personal_info_birth);
			
			mRgSex = (RadioGroup) findViewById(R.id.hos_personal_info_sex);
			mRbMale = (RadioButton) findViewById(R.id.hos_personal_info_male);
			mRbFemale = (RadioButton) findViewById(R.id.hos_personal_info_female);

			mTvTitle.setText("完善信息可得到更多专业的服务");
			
			mDividerBottom.setVisibility(View.VISIBLE);
			mLayoutCardInfo.setVisibility(View.VISIBLE);

			// 手机号
			mEtAddPhone.setText(mFamilyMember.getSelfPhone());
			// If this member's phone is the logged-in user's own number, the field is made
			// non-clickable and loses focus.
			if (mFamilyMember.getSelfPhone().equals(GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone())) {
				mEtAddPhone.setClickable(false);
				mEtAddPhone.clearFocus();
			}
			// 姓名
			mEtName.setText(mFamilyMember.getName());
			// 身份证
			mTvIDCard.setText(mFamilyMember.getIDCard());
			mTvIDCard.setTag(mFamilyMember.getIDCard());
			
			// 性别
			CharSequence[] sex_array =  getResources().getTextArray(R.array.sex_type);
			// Sex is 1-based, so sex 1 reads sex_array[0] and sex 2 reads sex_array[1].
			int sexindex = mFamilyMember.getSex().intValue();
			mTvSex.setText(sex_array[sexindex - 1]);
			mSex = mFamilyMember.getSex();
			
			// With an ID card, birth is derived from it and parsed back into a date for the tag; a
			// parse failure is only printed and leaves the tag unset.
			if (!TextUtil.isEmpty(mFamilyMember.getIDCard())) {
				String birth = CommonUtils.getBirthFromIDCard(mFamilyMember.getIDCard());
				mTvBirth.setText(birth);
				try {
					mTvBirth.setTag(CommonUtils.stringPhaseDate(birth, "yyyy年MM月dd日"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				mRgSex.setVisibility(View.GONE);
				mTvIDCard.setVisibility(View.VISIBLE);
				mTvSex.setVisibility(View.VISIBLE);
				mTvBirth.setClickable(false);
				
			} else {
				// Without an ID card, the stored birthday is shown, and any sex other than 1
				// checks the female button.
				mTvBirth.setText(CommonUtils.phareDateFormat("yyyy年MM月dd日", mFamilyMember.getBirthDay()));
				mTvBirth.setTag(mFamilyMember.getBirthDay());
				if (mFamilyMember.getSex().intValue() == 1) {
					mRbMale.setChecked(true);
				} else {
					mRbFemale.setChecked(true);
				}
				
				mRgSex.setVisibility(View.VISIBLE);
				mTvSex.setVisibility(View.GONE);
				mTvBirth.setClickable(true);
			}
			
			// MSG_FINISH closes the screen; onCallFailed in loadCardBindingAsync sends it
			// delayed so the error toast shows first.
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_FINISH:
						finish(R.anim.push_right_in, R.anim.push_right_out);
						break;
					}
					// Returning false lets the Handler run its own handleMessage after this
					// callback.
					return false;
				}
			});

		} else {
			showToast(R.string.msg_error_common);
			finish();
		}
	}

	/**
	 * Confirming stores the entered text as both the text and the tag of the ID view, even if it
	 * is invalid. A valid ID derives sex and birth, a non-empty invalid one re-enables the manual
	 * controls, and an empty one also clears the birth text. The birth tag is not changed here
	 * because saving derives birth from any non-empty ID.
	 */
	private void showIDCardInputDialog() {
		BaseDialog dlg = new BaseDialog(this);
		dlg.setTitle("请输入身份证号码");
		View dialogContentView = dlg.setDialogContentView(R.layout.dialog_item_input);
		final EditText idCardText = (EditText) dialogContentView.findViewById(android.R.id.text1);
		dlg.showHeader(true);
		dlg.showFooter(true);
		dlg.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mIsChanged = true;
				mTvIDCard.setText(idCardText.getText().toString());
				mTvIDCard.setTag(idCardText.getText().toString());

				// 身份证号码填入，性别必须与之一致，设置为不可见
				if (!TextUtils.isEmpty(idCardText.getText())) {
					if (validator.validate(idCardText.getText().toString(), 5) == 0) {
						// 获取性别数组资源
						try {
							mSex = CommonUtils.getSexFromIdCard(idCardText.getText().toString());
							
							CharSequence[] sex_array = getResources().getTextArray(R.array.sex_type);
							// mSex is used as a 1-based index; an exception anywhere in this block
							// is only printed, so the views keep whatever was set before it.
							CharSequence sex = sex_array[mSex - 1];
							mTvSex.setText(sex);

							mRgSex.setVisibility(View.GONE);
							mTvSex.setVisibility(View.VISIBLE);

							mTvBirth.setText(CommonUtils.getBirthFromIDCard(idCardText.getText().toString()));
							mTvBirth.setClickable(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mTvSex.setVisibility(View.GONE);
						mRgSex.setVisibility(View.VISIBLE);
						mTvBirth.setClickable(true);
					}
				} else {
					mTvSex.setVisibility(View.GONE);
					mRgSex.setVisibility(View.VISIBLE);
					mTvBirth.setClickable(true);
					mTvBirth.setText("");
				}

			}
		});
		dlg.show();
	}
	
	@Override
	protected void initEvents() {
		// Birth text changes from the date picker or the ID dialog also pass through this watcher
		// and mark the form as changed.
		mTvBirth.addTextChangedListener(mTextWatcher);
		mEtName.addTextChangedListener(mTextWatcher);
		mEtAddPhone.addTextChangedListener(mTextWatcher);

		mTvIDCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIDCardInputDialog();
			}
		});
		mTvBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birth date can only be picked when no valid ID card is given
				if (validator.validate((String) mTvIDCard.getTag(), 5) != 0) {
					showBirthDialog();
				}
			}
		});
		
		mRbFemale.setOnCheckedChangeListener(mChangeListener);
		mRbMale.setOnCheckedChangeListener(mChangeListener);
		
	}
	/**
	 * Both buttons report each change, so mIsChanged is set on uncheck as well, but only the newly
	 * checked button sets mSex.
	 */
	private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIsChanged = true;
			if (isChecked) {
				if (buttonView.getId() == R.id.hos_personal_info_male) {
					mSex = 1;
				} else {
					mSex = 2;
				} 
			}
		}
	};
	
	/**
	 * callAsync throws when the service is unreachable, otherwise it fetches the member's binding
	 * records. onPostCall shows the first non-null record's card number, or a prompt to bind when
	 * the list is null or empty. If every record is null, the text is left as it was. A failure
	 * shows a toast and then closes the screen one second later through MSG_FINISH.
	 */
	private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
		doCancellableAsyncTask(FamilyModifyActivity.this, getText(R.string.dialog_content_loading),
				new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
						if (!NetworkUtil.isServiceAvaliable(FamilyModifyActivity.this)) {
							throw new Exception(getString(R.string.msg_service_disconnected));
						}
						return WebServiceController.getCarBindingRecs(mMember);
					}

					@Override
					public void onPostCall(List<ExT_Phr_CardBindRec> result) {
						if (result != null && !result.isEmpty()) {
							for (ExT_Phr_CardBindRec cardInfo : result) {
								if (cardInfo != null) {
									mCardInfo = cardInfo;
									mTvModifyMedicalCard.setText(cardInfo.getCardNo());
									break; // 只取一张卡的信息
								}
							}
						} else {
							mTvModifyMedicalCard.setText("还没有绑定诊疗卡，立刻去绑定");
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						String msg = exception.getLocalizedMessage();
						if (msg != null) {
							showToast(msg);
						} else {
							showToast(R.string.msg_service_disconnected);
						}
						mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
					}

				});
	}


	/**
	 * The card text opens the card-binding screen for this member. The save button submits only
	 * when something changed and validate passes.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.family_modify_card) {
			// 跳转到绑定就诊卡
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_card_binder", mFamilyMember);
			openActivity(HosCardOperationActivity.class, bundle);
		} else if (id == R.id.family_add) {
			if (!mIsChanged) {
				showToast("数据没有改变");
			} else if (validate()) {
				modifyFamilyInfoAsync();
			}
		}
	}

	/**
	 * Birth comes from the ID card when one is set, otherwise from the birth tag. mFamilyMember is
	 * changed in place before the call, so the edits stay in the object even if the server rejects
	 * them.
	 */
	private void modifyFamilyInfoAsync() {
		doForcableAsyncTask(FamilyModifyActivity.this, getText(R.string.dialog_loading_operation),
				new AsyncCallback<Boolean>() {

			T_Phr_BaseInfo baseinfo;
			
					@Override
					public Boolean callAsync() throws Exception {
						baseinfo = mFamilyMember;
						// 手机号
						baseinfo.setSelfPhone(mEtAddPhone.getText().toString());
						
						// 真实姓名
						baseinfo.setName(mEtName.getText().toString());
						
						// 性别
						baseinfo.setSex(mSex);

						// 身份证号
						String idCard = (String) mTvIDCard.getTag();
						baseinfo.setIDCard(idCard);
						
						// 出生日期
						if (!TextUtils.isEmpty(idCard)) {
							// Reads the ID view's text rather than its tag; both are set to the
							// same string in initViews and in the ID dialog.
							baseinfo.setBirthDay(CommonUtils.stringPhaseDate(CommonUtils.getBirthFromIDCard(mTvIDCard.getText().toString()), "yyyy年MM月dd日"));
						} else {
							baseinfo.setBirthDay((Date)mTvBirth.getTag());
						}
						
						return WebServiceController.modifyFamilyInfo(baseinfo);
					}

					@Override
					public void onPostCall(Boolean result) {
						// A null result counts as a failure, the same as false.
						if (result != null && result) {
							showToast(R.string.msg_success_modifying);
							// If the edited member is the currently selected family account, the
							// global copy and the saved login are replaced too.
							if (GlobalSettings.INSTANCE.getCurrentFamilyAccountId().equals(baseinfo.getEhrID())) {
								GlobalSettings.INSTANCE.setCurrentFamilyAccount(baseinfo);
								DBController.INSTANCE.saveFamilyAccount(baseinfo);
							}
							// Lets other subscribers refresh with the edited member.
							EventBus.getDefault().post(baseinfo);
							finish(R.anim.push_left_in,R.anim.push_left_out);
						} else {
							showToast("修改失败，请稍后再试!");
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						// Unlike a failed card load, a failed save leaves the screen open so the
						// user can retry.
						if (exception.getLocalizedMessage() != null) {
							showToast(exception.getLocalizedMessage());
						} else {
							showToast(R.string.msg_service_disconnected);
						}
					}

				});
	}

	/**
	 * Confirming sets the birth text, which fires the text watcher and so marks the form as
	 * changed.
	 */
	private void showBirthDialog() {
		final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, DateTimePicker.Mode.date);
		dateTimePickerDialog.setTitle("请选择出生日期");
		dateTimePickerDialog.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dateTimePickerDialog.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTvBirth.setText(dateTimePickerDialog.getCurrentDateTimeString());
				mTvBirth.setTag(dateTimePickerDialog.getCurrentDate().getTime());
				dialog.dismiss();
			}
		});
		dateTimePickerDialog.show();
	}

	/**
	 * Checks in this order and reports only the first failure: empty phone, phone pattern, empty
	 * name, empty birth, then a non-empty invalid ID (shown as a toast). An empty ID card passes.
	 * The local validator shadows the field of the same name.
	 */
	public boolean validate() {
		boolean isValid = false;
		CardValidator validator = new CardValidator();
		String idCard = (String) mTvIDCard.getTag();
		
		if (TextUtils.isEmpty(mEtAddPhone.getText())) {
			mEtAddPhone.setError(getText(R.string.msg_empty_phone));
		} else if (!TextUtil.matchPhone(mEtAddPhone.getText().toString())) {
			mEtAddPhone.setError(getText(R.string.msg_error_phone));
		} else if (TextUtils.isEmpty(mEtName.getText())) {
			mEtName.setError(getText(R.string.msg_empty_name));
		} else if (TextUtils.isEmpty(mTvBirth.getText())) {
			mTvBirth.setError(getText(R.string.msg_empty_birth));
		} else if (!TextUtils.isEmpty(idCard) && validator.validate(idCard, 5) != 0) {
			showToast(R.string.msg_error_id_card);
		} else {
			isValid = true;
		}
		
		return isValid;
	}
	
	/**
	 * Any edit sets mIsChanged, even one that restores the original text; only onTextChanged does
	 * work.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIsChanged = true;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}

/*
 * Shows one patient's hospitalization fee items for a single chosen day. onCreate runs initViews,
 * which must set mMember from the global family account before loadCardInfoAsync fetches that
 * member's bound cards. The first non-null card is kept in mCardInfo and triggers getFeeListAsync.
 * getFeeListAsync sends a function-2210 request whose start and end dates are both the text on
 * mBtnDate, then fills the department, total fee and list adapter. The date button is both the
 * display and the query source: picking a new day rewrites its text and, once a card is known,
 * reloads the list.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T2210;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2210;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.HospitalFeeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HospitalizationFeeActivity extends BaseActivity {
    private final static String TAG = HospitalizationFeeActivity.class.getSimpleName();

    private ListView mExLvItems;
    private TextView mTvPatientName;
    private TextView mTvDepartName;
    private TextView mTvFee;
    private Button mBtnDate;

    private T_Phr_BaseInfo mMember;
    private ExT_Phr_CardBindRec mCardInfo;
    /**
     * Replaced with a new instance on every successful load, and kept so that a later failed load
     * can clear the rows still shown.
     */
    HospitalFeeAdapter mAdapter;

    private View mEmptyView;
    private View mLoadignView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_fee);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initEvents();
        loadCardInfoAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        mExLvItems = (ListView) this.findViewById(R.id.hospital_fee_list);
        mTvPatientName = (TextView)findViewById(R.id.hospital_fee_user_name);
        mTvDepartName = (TextView)findViewById(R.id.hospital_fee_dept_name);
        mTvFee = (TextView)findViewById(R.id.hospital_fee_cash);
        mBtnDate = (Button)findViewById(R.id.hospital_fee_time);
        mEmptyView = findViewById(R.id.empty_text);
        mLoadignView = findViewById(R.id.loadingView);
        // Starts on today's date in the yyyy-MM-dd form that getFeeListAsync later sends as the
        // query date; the tag stays null until a day is picked.
        mBtnDate.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date()));
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // Precondition: a current family account must be set, otherwise this dereference fails
        // before any request is made.
        mTvPatientName.setText(mMember.getName());
        // The list switches to mEmptyView whenever the adapter is missing or has no rows,
        // including before the first load.
        mExLvItems.setEmptyView(mEmptyView);
    }

    @Override
    protected void initEvents() {
        mBtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelectDialog();
            }
        });
    }

    private void showDateSelectDialog() {
        final DateTimePickerDialog dpDialog = new DateTimePickerDialog(this, DateTimePicker.Mode.date);
        dpDialog.setTitle("选择日期");
        // The tag holds the Calendar from the last confirmed pick, so the dialog reopens on that
        // day; before any pick the dialog keeps its own starting date.
        if (mBtnDate.getTag() != null) {
            Calendar selectedDate = (Calendar) mBtnDate.getTag();
            dpDialog.setCurrentDate(selectedDate.getTimeInMillis());
        }
        // Caps the selection at the current moment, so future days cannot be queried.
        dpDialog.setMaxDate(Calendar.getInstance().getTimeInMillis());
        dpDialog.setLeftButton(getString(R.string.dialog_cofirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnDate.setText(CommonUtils.phareDateFormat("yyyy-MM-dd",
                                dpDialog.getCurrentDate().getTime()));
                        mBtnDate.setTag(dpDialog.getCurrentDate());
                        // Before the card lookup finishes there is nothing to query with; the new
                        // text is still used, because the card load's own fee request reads the
                        // button when it runs.
                        if (mCardInfo != null)
                            getFeeListAsync();
                        dialog.dismiss();
                    }
                });

        dpDialog.show();
    }

    private void loadCardInfoAsync() {

        doProgressAsyncTask(mLoadignView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // Without the service, the thrown message reaches onCallFailed and is shown as a
                // toast.
                if (NetworkUtil.isServiceAvaliable(HospitalizationFeeActivity.this)) {
                    return WebServiceController.getCarBindingRecs(mMember);
                }
                throw new Exception(getString(R.string.msg_service_disconnected));
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // No bound card: the user either opens the card-binding screen or this screen
                // closes, and no fee request is made.
                if (result == null || result.isEmpty()) {
                    //弹出对话框提示用户是否绑定
                    CommonUtils.showNoCardDialog(HospitalizationFeeActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean yesOrNo) {
                            if (yesOrNo) {
                                openActivity(HosCardOperationActivity.class);
                            } else {
                                finish();
                            }
                        }
                    });
                    return;
                }

                // Use the first non-null card; nothing is loaded if there is none
                for (ExT_Phr_CardBindRec cardInfo : result) {
                    if (null == cardInfo) {
                        continue;
                    }
                    mCardInfo = cardInfo;
                    getFeeListAsync();
                    break;
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                String msg = exception.getLocalizedMessage();
                // Concatenating with an empty string keeps a null message loggable, as the text
                // null.
                Logger.e(TAG, "" + msg);

                // A null or empty message produces no toast, only the log line.
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
            }
        });
    }

    private void getFeeListAsync() {
        doProgressAsyncTask(mLoadignView, new AsyncCallback<G2210>() {
            @Override
            public G2210 callAsync() throws Exception {
                T2210 t2210 = new T2210();
                // Both ends of the range come from the same string, so each request covers exactly
                // one day.
                String date = mBtnDate.getText().toString();
                t2210.setHospCode(WebUtil.HOSP_CODE);
                t2210.setCardNo(mCardInfo.getCardNo());
                t2210.setStartDate(date);
                t2210.setEndDate(date);
                t2210.setCardType(String.valueOf(mCardInfo.getCardType()));
                t2210.setTerminalNo(WebUtil.TERMINAL_NO());
                Request<T2210> request = new Request<T2210>();
                request.setHeader(new THeader());
                request.getHeader().setAppCode("2");
                request.getHeader().setAppTypeCode("phr");
                request.getHeader().setFunCode(2210);
                request.getHeader().setReqTime(
                        CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date())
                );

                request.setBody(t2210);

                JSONObject bodyData = WebUtil.execute(request, false);
                // The summary object is parsed from the whole body; its item list comes from the
                // nested Items object below and is attached with setItems.
                G2210 g2210 = JsonUtil.toObject(bodyData, G2210.class, "Items");
                Type listType = new TypeToken<List<G2210.GItem>>(){}.getType();
                List<G2210.GItem> items = new ArrayList<G2210.GItem>();
                // getJSONObject throws a JSONException when Items is missing, which ends in
                // onCallFailed and the no-record toast, like the null-list case below.
                bodyData = bodyData.getJSONObject("Items");
                items = JsonUtil.toListObject(bodyData, "Item", G2210.GItem.class, listType);
                if (items == null) {

                    // Thrown with a message, so onCallFailed treats it as no records rather than
                    // as a lost connection.
                    throw new Exception("数据异常，没有记录！");
                }
                // remove(null) drops only the first null on each call, so this loops until none
                // remain; for example [a, null, b, null] takes two passes and leaves [a, b].
                while (items.contains(null)) {
                    items.remove(null);
                }

                g2210.setItems(items);

                return g2210;
            }

            @Override
            public void onPostCall(G2210 result) {
                if (result != null) {
                    mTvDepartName.setText(result.getDepName());
                    mTvFee.setText(CommonUtils.formatCash(Double.valueOf(result.getTotalFee())) + getString(R.string.moneyUnit));
                    // A fresh adapter replaces any previous one, so rows from an earlier date
                    // never mix with the new day's items.
                    mAdapter = new HospitalFeeAdapter(HospitalizationFeeActivity.this, result.getItems());
                    mExLvItems.setAdapter(mAdapter);

                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                // A non-null message is read as an empty or unreadable result: the no-record toast
                // shows and the previous day's rows are cleared so they are not taken for the new
                // date. A null message is reported as a lost connection instead.
                if (exception.getLocalizedMessage() != null) {
                    showToast(R.string.msg_no_record);
                    if (mAdapter != null)
                         mAdapter.clear();
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }
}

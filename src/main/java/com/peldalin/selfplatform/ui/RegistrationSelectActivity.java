/*
 * Drives the screen where a patient picks same-day registration or an appointment before choosing
 * a department. On creation it reads the hospital parameter map to decide which of the two buttons
 * and which notice text to show, and whether sub-hospitals exist and how deep the department tree
 * is. A button click either opens a department activity directly or, in sub-hospital mode, first
 * fetches the sub-hospital list (function 1017) and asks the user to pick one. When dates must be
 * chosen before departments, the appointment path fetches bookable dates (function 1412) and shows
 * a string picker whose callback opens the department activity. A bottom notice panel toggles
 * between a fixed height and filling the remaining space.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1017;
import com.peldalin.selfplatform.module.net.request.T1412;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.SubHosSelectDialog;

import hotchemi.stringpicker.StringPickerDialog;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 挂号选择Activity
 * 
 * 挂号选择界面</br>
 */
public class RegistrationSelectActivity extends BaseActivity implements StringPickerDialog.OnClickListener {
    /**
     * Log tag used by both async failure handlers.
     */
    public static final String TAG = RegistrationSelectActivity.class.getSimpleName();

    /**
     * Cast to ScrollView wherever scrolling is controlled, so the layout must declare this id as a
     * ScrollView.
     */
    private View             mRegisterNotice = null;    // 底部挂号信息
    /**
     * Refilled, not replaced, by each successful date fetch, so only the latest fetch's dates are
     * offered.
     */
    private List<String>     mDaysRange      = null;    // 预约时间
    private TextView         mTvNotice       = null;
    private Button           mBtnRegist      = null;    // 当日号
    private Button           mBtnAppoint     = null;    // 预约号
    /**
     * Set once from the hospital parameters; decides whether a button click first fetches
     * sub-hospitals.
     */
    private boolean          mHasSubHospital = false;   // 是否是分院模式
    /**
     * 1 opens DepartAlphabetActivity, 2 opens DepartExpandableActivity, and any other value keeps
     * the expandable default.
     */
    private int              mDepthOfDept    = 1;       // 部门树深度
    /**
     * Stays null until the sub-hospital dialog is confirmed; the date picker callback forwards it
     * only in sub-hospital mode.
     */
    private G1017            mSelectedSubHos = null;    // 当前选中分院
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up its views, and initViews must run
        // before handleHospitalParams changes their visibility and text.
        setContentView(R.layout.activity_registration_select);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        handleHospitalParams();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 获取屏幕密度
     */
    private float getDensity() {
        // Converts dp sizes to pixels; for example, density 2.0 turns the 240 dp notice height
        // into 480 px.
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        
        return dm.density;
    }

    @Override
    protected void initViews() {
        mTvNotice = (TextView) findViewById(R.id.regsit_select_notice);
        mBtnRegist = (Button) findViewById(R.id.regist_select_regist);
        mBtnAppoint = (Button) findViewById(R.id.regist_select_appointment);
        mRegisterNotice = findViewById(R.id.register_notice_container);
        
        // The notice panel starts collapsed at 240 dp and does not scroll, matching the collapse
        // branch of handleCollapse.
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                                              LinearLayout.LayoutParams.MATCH_PARENT, (int)(240 * getDensity()));
        mRegisterNotice.setLayoutParams(prams);
        containerScrollEnable(false);
    }
    
    @Override
    protected void initEvents() {
        // do nothing.
    }
    
    private void handleHospitalParams() {
        try {
            // 默认显示当日号 & 预约号
            Map<String, String> paramsMap = GlobalSettings.INSTANCE.getHospitalParams();
            // The "1002" flag controls the same-day button and "1001" the appointment button; both
            // may be shown together.
            List<String> paramsVal = HospitalParams.getShowFields(paramsMap.get("MobileFunctionList"));
            
            if (HospitalParams.isShow("1002", paramsVal)) {
                mBtnRegist.setVisibility(View.VISIBLE);
                // With "1002" but not "1001", only the same-day button stays and the plain notice
                // is used; with both, both buttons stay and the notice_regst text is used.
                if (!HospitalParams.isShow("1001", paramsVal)) {
                    mBtnAppoint.setVisibility(View.GONE);
                    mTvNotice.setText(getString(R.string.regist_select_notice_content));
                } else {
                    mTvNotice.setText(getString(R.string.regist_select_notice_content_regst));
                }
            } else {
                // 只显示预约号
                mBtnRegist.setVisibility(View.GONE);
                // With no "1002", the appointment button keeps its layout visibility and only the
                // same-day button is hidden.
                mTvNotice.setText(getString(R.string.regist_select_notice_content_regst));
            }
            
            // These run after the visibility checks, so if an earlier step throws they keep their
            // defaults, but the activity is finishing anyway.
            mHasSubHospital = HospitalParams.hasSubHospitals(paramsMap);
            mDepthOfDept = HospitalParams.getDepthOfDept(paramsMap);
        } catch (Exception e) {
            // Any exception while reading parameters closes the screen; the toast appears only
            // when the exception carries a message.
            if (e.getLocalizedMessage() != null) {
                showToast(e.getLocalizedMessage());
            }
            finish();
        }
    }

    /**
     * The clicked view is carried through the fetch and into the dialog so the confirm handler can
     * tell which button started the flow.
     */
    private void getSubHospitalInfoAsync(final View cllickedView) {
        doCancellableAsyncTask(this, getText(R.string.dialog_content_loading),
            new AsyncCallback<List<G1017>>() {
                @Override
                public List<G1017> callAsync() throws Exception {
                    /* ----------请求体头部--------- */
                    Request<T1017> request = new Request<T1017>();
                    request.setHeader(new THeader());
                    // Header fields follow the same pattern as the 1412 request below: function
                    // code, fixed app codes and the current time as request time.
                    request.getHeader().setFunCode(1017); // 获取分院信息
                    request.getHeader().setAppTypeCode("9");
                    request.getHeader().setAppCode("2");
                    request.getHeader().setReqTime(
                        CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                    /* ----------请求体正文--------- */
                    request.setBody(new T1017());
                    request.getBody().setHospCode(WebUtil.HOSP_CODE);// 医院 代码
                    request.getBody().setTerminalNo(WebUtil.TERMINAL_NO()); // 终端代码

                    // 执行请求
                    JSONObject bodyData = WebUtil.execute(request, true);
                    // Gson needs a TypeToken to keep the generic element type for the list read
                    // from the "Item" key of the response body.
                    Type lt = new TypeToken<List<G1017>>() {}.getType();
                    return JsonUtil.toListObject(bodyData, 
                            "Item", G1017.class, lt);
                }

                @Override
                public void onPostCall(List<G1017> result) {
                    // A null or empty list shows a toast and no dialog is opened.
                    if (result == null || result.isEmpty()) {
                        showToast("没有查询到分院信息");
                    }
                    else {
                        CommonUtils.removeNull(result);
                        showSubHospitalDialog(result, cllickedView);
                    }
                }

                @Override
                public void onCallFailed(Exception exception) {
                    // The log label reads getDate even here, the same as the date fetch, so both
                    // failures share one label.
                    Logger.e(TAG, "getDate#onCallFailed", exception);
                    if (exception.getLocalizedMessage() != null) {
                        showToast(exception.getLocalizedMessage());
                    }
                    else {
                        showToast(R.string.msg_service_disconnected);
                    }
                }
        }); // end of doCancellableAsyncTask(...);
    }
    
    private void showSubHospitalDialog(List<G1017> subHospitals, final View cllickedView) {
        final SubHosSelectDialog ssDlg = new SubHosSelectDialog(this, subHospitals);
        ssDlg.show(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen sub-hospital is stored globally in WebUtil for later requests, in the
                // field for the date picker callback, and as the action bar subtitle.
                mSelectedSubHos = ssDlg.getSelected();
                WebUtil.setSubHospCode(mSelectedSubHos.getSubHospCode());
                getSupportActionBar().setSubtitle(mSelectedSubHos.getHospName());
                
                // 分院参数传递
                Bundle b = new Bundle();
                Class<?> nextActivityClz = DepartExpandableActivity.class; // 默认联级
                int id = cllickedView.getId();
                // The branching mirrors onBtnClick, except that this path also adds the selected
                // sub-hospital to the extras.
                if (id == R.id.regist_select_regist) {
                    // 当日挂号
                    b.putBoolean("is_type_regist", true);
                } else if (id == R.id.regist_select_appointment) {
                    // 预约
                    if (HospitalParams.isShowDateBeforeDepartSelect()) {
                        // This branch returns before dialog.dismiss, and the department screen is
                        // opened later by onClick(String) once a date is picked.
                        getAppointMentDate();
                        return;
                    } else {
                        b.putBoolean("is_type_regist", false);
                    }
                }
                b.putParcelable("key_sub_hospital", mSelectedSubHos);
                // With depth 1, the alphabet list replaces the default expandable one; with depth
                // 2, it stays expandable.
                if (mDepthOfDept == 1)
                    nextActivityClz = DepartAlphabetActivity.class;
                else if (mDepthOfDept == 2)
                    nextActivityClz = DepartExpandableActivity.class;
                openActivity(nextActivityClz, b);      
                
                dialog.dismiss();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right animation when leaving, matching the up-button path in
        // onOptionsItemSelected.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation closes the screen with the slide-right transition, then the super call
            // still runs for every item.
            finish(R.anim.push_right_in, R.anim.push_right_out);
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Serves as the click handler for the notice toggle and both booking buttons; any id other
     * than the toggle is treated as a booking click.
     */
    public void onBtnClick(View v) {
        
        int id = v.getId();
        if (id == R.id.regiser_notice_bottom) {
            CheckedTextView expandable = (CheckedTextView) v;
            // The checked state is read before it is flipped, so a checked toggle means this click
            // collapses the panel and an unchecked one expands it.
            handleCollapse(expandable.isChecked());
            expandable.setChecked(!expandable.isChecked());
        } else {
            if (mHasSubHospital) {
                getSubHospitalInfoAsync(v);
            } else {
                Bundle b = new Bundle();
                Class<?> nextActivityClz = DepartExpandableActivity.class; // 默认联级
                
                // Same-day sets is_type_regist to true; an appointment sets it to false unless
                // dates must be picked first, in which case the date fetch takes over and nothing
                // opens here.
                if (id == R.id.regist_select_regist) {
                    // 挂号
                    b.putBoolean("is_type_regist", true);
                } else if (id == R.id.regist_select_appointment) {
                    // 预约
                    if (HospitalParams.isShowDateBeforeDepartSelect()) {
                        getAppointMentDate();
                        return;
                    } else {
                        b.putBoolean("is_type_regist", false);
                    }
                }
                
                if (mDepthOfDept == 1)
                    nextActivityClz = DepartAlphabetActivity.class;
                else if (mDepthOfDept == 2)
                    nextActivityClz = DepartExpandableActivity.class;
                openActivity(nextActivityClz, b);
            }
        }
    }
    
    private void showDateSelectDialog() {
        StringPickerDialog dialog = new StringPickerDialog();
        Bundle bundle = new Bundle();    
        String[] values = null;
        // If every returned entry was null the range is empty, so the picker falls back to a
        // single value, today's date in yyyy-MM-dd form.
        if (mDaysRange != null && !mDaysRange.isEmpty()) {
            values = mDaysRange.toArray(new String[0]);
        }
        else {
            values = new String[] { CommonUtils.phareDateFormat(
                "yyyy-MM-dd", new Date()) };
        }
        // The picker reads its values from the arguments under a key taken from string resources,
        // so both sides must use the same resource.
        bundle.putStringArray(getString(R.string.string_picker_dialog_values),
            values);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "");
    }

    private void getAppointMentDate() {
        doCancellableAsyncTask(this,
            getString(R.string.dialog_loading_appointment_get),
                new AsyncCallback<List<G1412>>() {

                    @Override
                    public List<G1412> callAsync() throws Exception {
                        // 请求体头部
                        Request<T1412> request = new Request<T1412>();
                        request.setHeader(new THeader());
                        // 功能代码
                        request.getHeader().setFunCode(1412);
                        // Type id is fixed at "2" and the department id left null, so dates are
                        // requested without naming a department.
                        request.getHeader().setAppTypeCode("9");
                        request.getHeader().setAppCode("2");
                        // 使用当前系统时间
                        request.getHeader().setReqTime(
                            CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss",
                                new Date()));

                        // 填充请求体正文
                        request.setBody(new T1412());
                        request.getBody().setDeptID(null);
                        request.getBody().setTypeID("2");
                        request.getBody().setHospCode(WebUtil.HOSP_CODE);
                        // The sub-hospital code is added only when WebUtil already holds one, as
                        // it does after the sub-hospital dialog is confirmed.
                        if (WebUtil.SUB_HOSP_CODE != null)
                            request.getBody().setSubHospCode(WebUtil.SUB_HOSP_CODE);
                        request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                        // 执行请求
                        JSONObject bodyData = WebUtil.execute(request, true);
                        Type lt = new TypeToken<List<G1412>>() {}.getType();
                        return JsonUtil.toListObject(bodyData,
                            "Item", G1412.class, lt);
                    }

                    @Override
                    public void onPostCall(List<G1412> result) {
                        if (result == null || result.isEmpty()) {
                            showToast("没有查询到可预约的时间");
                        }
                        else {
                            // The list is created on first use and cleared on later ones; null
                            // entries from the server are skipped.
                            if (mDaysRange == null) {
                                mDaysRange = new LinkedList<String>();
                            }
                            else {
                                mDaysRange.clear();
                            }
                            for (G1412 g : result) {
                                if (g != null)
                                    mDaysRange.add(g.getOrderDate());
                            }
                            // Opens the picker, which calls back into onClick(String) with the
                            // chosen date.
                            showDateSelectDialog();
                        }
                    }

                    @Override
                    public void onCallFailed(Exception exception) {
                        Logger.e(TAG, "getDate#onCallFailed", exception);
                        if (exception.getLocalizedMessage() != null) {
                            showToast(exception.getLocalizedMessage());
                        }
                        else {
                            showToast(R.string.msg_service_disconnected);
                        }
                    }
                });
    }

    private void containerScrollEnable(final boolean shouldScroll) {
        ((ScrollView) mRegisterNotice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !shouldScroll;
            }
        });
    }
    
    private void handleCollapse(boolean iscollapse) {
        // Collapsing first scrolls back to the top, so the fixed 240 dp panel shows the start of
        // the notice; older API levels use scrollTo instead of setScrollY.
        if (iscollapse) {
            // 收起, 滚动至顶部, 固定高度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((ScrollView)mRegisterNotice).setScrollY(0);
            } else {
                ((ScrollView)mRegisterNotice).scrollTo(0, 0);
            }
            LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int)(240 * getDensity()));
            mRegisterNotice.setLayoutParams(prams);
        } else {
            // 展开, 高度=0, 权重=1
            LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            mRegisterNotice.setLayoutParams(prams);
        }
        // Scrolling is allowed only while the panel is expanded.
        containerScrollEnable(!iscollapse);
        mRegisterNotice.invalidate();
    }
    
    /**
     * Called by StringPickerDialog with the selected date, so the screen opened here is always an
     * appointment with key_order_date set.
     */
    @Override
    public void onClick(String value) {
        // 分院参数传递
        Bundle b = new Bundle();
        Class<?> nextActivityClz = DepartExpandableActivity.class; // 默认联级
        // 预约日期
        b.putBoolean("is_type_regist", false);
        b.putString("key_order_date", value);
        if (mHasSubHospital) {
            b.putParcelable("key_sub_hospital", mSelectedSubHos);
        }
        
        // Same depth rule as the button paths: 1 opens the alphabet list, 2 or anything else opens
        // the expandable tree.
        if (mDepthOfDept == 1)
            nextActivityClz = DepartAlphabetActivity.class;
        else if (mDepthOfDept == 2)
            nextActivityClz = DepartExpandableActivity.class;

        openActivity(nextActivityClz, b);
    }
    
}

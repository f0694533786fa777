/*
 * Lists the register sources of one department for same-day registration or for an appointment.
 * initViews reads the intent extras and picks the path. Registration sends request 1212 and labels
 * the result with today's date. Appointment either uses a passed orderDate or first loads the open
 * dates with request 1412, then loads sources for one date with request 1413; picking another date
 * in the StringPickerDialog reloads through onClick. Each successful load refills doctorList,
 * builds a new DoctorExpandAdapter and expands every group. An ErrorDataType posted on the default
 * EventBus while the screen is registered shows a toast and closes it.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1212;
import com.peldalin.selfplatform.module.net.request.T1412;
import com.peldalin.selfplatform.module.net.request.T1413;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.adapter.DoctorExpandAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import hotchemi.stringpicker.StringPickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DoctorActivity extends BaseActivity implements StringPickerDialog.OnClickListener {

    private ExpandableListView listView;
    /**
     * Read from the "Dept" extra and dereferenced without a null check in initViews and in every
     * request, so callers must always supply it.
     */
    private G1211 g1211; //科室信息
    private TextView hospitalDpt;
    private DoctorExpandAdapter adapter;
    /**
     * Read from "Is_type_regist", which defaults to true. True takes the request 1212 path with
     * the date button hidden; false takes the appointment path.
     */
    boolean isTypeRegist; //挂号类型
    private View loadingView;
    /**
     * One list reused across loads: each successful reply clears and refills it before it is
     * handed to a new adapter.
     */
    private List<G1417> doctorList;
    private TextView mEmptyText; //空项目显示
    /**
     * Shows the chosen appointment date. It is hidden in registration mode and when a fixed
     * orderDate was passed in.
     */
    private Button mBtnDate;

    /**
     * 时间范围
     */
    private List<String> mDaysRange = null;
    /**
     * 号别ID
     */
    private int typeID; //号别

    /**
     * When non-null in appointment mode, only this date is queried and the date list request is
     * skipped.
     */
    String orderDate;//挂号日期

    /**
     * Optional "key_sub_hospital" parcelable. When present, its hospital name prefixes the header
     * and it is passed to each adapter.
     */
    G1017 mSubHos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        // Created before initViews, because initViews starts the load whose reply is written into
        // this list.
        doctorList = new ArrayList<G1417>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        initViews();
        // Paired with the unregister in onDestroy, so the bus stops delivering ErrorDataType
        // events once the screen is gone.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called by EventBus for each posted ErrorDataType. The message depends on the mode, and the
     * screen closes with the same slide animation as the back paths.
     */
    public void onEvent(ErrorDataType errorDataType) {
        if (isTypeRegist) {
            showToast(R.string.msg_error_regist_data);
        } else {
            showToast(R.string.msg_error_appoint_data);
        }
        finish(R.anim.push_right_in, R.anim.push_right_out);

    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingview);
        hospitalDpt = (TextView) findViewById(R.id.hospitalDpt);
        Intent intent = getIntent();
        // A missing extra means registration mode, because the default is true.
        isTypeRegist = intent.getBooleanExtra("Is_type_regist", true); //false 表示预约
        typeID = intent.getIntExtra("TypeID", 1);
        g1211 = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("orderDate");
        mSubHos = intent.getParcelableExtra("key_sub_hospital");
        if (mSubHos != null) {
            hospitalDpt.setText("【" + mSubHos.getHospName() + " - " + g1211.getDeptName() + "】");
        } else {
            hospitalDpt.setText("【" + g1211.getDeptName() + "】");
        }
        listView = (ExpandableListView) findViewById(R.id.doctorList);
        mEmptyText = (TextView) findViewById(R.id.text_empty);
        listView.setEmptyView(mEmptyText);
        mBtnDate = (Button) findViewById(R.id.doctor_day_select);
        if (isTypeRegist) {
            mBtnDate.setEnabled(false);
            mBtnDate.setVisibility(View.GONE);
            initRegistData(); //从服务器获得数据
        } else {
            // With no date passed in, the open dates are fetched first and the date button stays
            // visible so the user can change the date.
            if (orderDate == null)
                getAppointMentDate();
            else {
                // The same date is passed as begin and end, so only that one day is requested.
                initApointmentData(orderDate, orderDate);
                mBtnDate.setVisibility(View.GONE);
            }
        }


    }

    @Override
    protected void initEvents() {
        listView.setOnGroupClickListener(mOnGoupClickListner);
    }

    /**
     * Sends request 1412 for the department, number type and hospital, and reads the "Item" array
     * as G1412 dates. On success it fills mDaysRange in reply order, shows the first date on the
     * button and loads sources for it.
     */
    private void getAppointMentDate() {
        AsyncCallback<List<G1412>> call = new AsyncCallback<List<G1412>>() {

            @Override
            public List<G1412> callAsync() throws Exception {
                Request<T1412> request = new Request<T1412>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1412);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1412());
                request.getBody().setDeptID(g1211.getDeptID());
                request.getBody().setTypeID(String.valueOf(typeID));
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                // The sub-hospital code is sent only when WebUtil has one set.
                if (WebUtil.SUB_HOSP_CODE != null) {
                    request.getBody().setSubHospCode(WebUtil.SUB_HOSP_CODE);
                }
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                JSONObject json = WebUtil.execute(request, true);
                Type type = new TypeToken<List<G1412>>() {
                }.getType();
                List<G1412> items = JsonUtil.toListObject(json, "Item", G1412.class, type);
                // Null entries are dropped, so a reply of nulls alone counts as no dates.
                CommonUtils.removeNull(items);
                return items;
            }

            @Override
            public void onPostCall(List<G1412> result) {

                // An empty reply shows a toast and the empty text; no source request follows.
                if (result == null || result.isEmpty()) {
                    showToast(R.string.msg_empty_no_appointment);
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    // The list is cleared rather than appended to, so a repeated load does not
                    // duplicate dates.
                    if (mDaysRange == null) {
                        mDaysRange = new LinkedList<String>();
                    } else {
                        mDaysRange.clear();
                    }
                    for (G1412 g : result) {
                        if (g !=null)
                        mDaysRange.add(g.getOrderDate());
                    }
                    // get(0) always has an element here, because result is non-empty and its nulls
                    // were removed in callAsync.
                    mBtnDate.setText(mDaysRange.get(0));
                    initApointmentData(mDaysRange.get(0), mDaysRange.get(0));
                }

            }

            @Override
            public void onCallFailed(Exception e) {
                // Failure leaves the list empty and shows the empty text.
                Logger.e("DoctorActivity", "getDate#onCallFailed", e);
                showToast(R.string.msg_service_disconnected);
                mEmptyText.setVisibility(View.VISIBLE);
            }
        };
        AsyncTasks.doSilAsyncTask(loadingView, call);
    }

    /**
     * Sends request 1413. beginTime fills OrderDate, BeginDate and Date, and endTime fills
     * EndDate; every caller in this class passes one date twice. The reply's "Item" array becomes
     * G1417 sources.
     */
    public void initApointmentData(final  String beginTime,final  String endTime) {
        AsyncCallback<List<G1417>> call = new AsyncCallback<List<G1417>>() {

            @Override
            public List<G1417> callAsync() throws Exception {
                Request<T1413> request = new Request<T1413>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1413);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1413());
                request.getBody().setTypeID(String.valueOf(typeID));
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                if (WebUtil.SUB_HOSP_CODE != null) {
                    request.getBody().setSubHospCode(WebUtil.SUB_HOSP_CODE);
                }
                request.getBody().setDeptID(g1211.getDeptID());
                request.getBody().setOrderDate(beginTime);
                request.getBody().setBeginDate(beginTime);
                request.getBody().setEndDate(endTime);
                request.getBody().setDate(beginTime);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                JSONObject json = WebUtil.execute(request, true);
                Type type = new TypeToken<List<G1417>>() {
                }.getType();
                List<G1417> items = JsonUtil.toListObject(json, "Item", G1417.class, type);
                // List.remove(Object) drops only the first null, so it loops until none is left.
                // For example, [a, null, b, null] becomes [a, b] after two passes.
                while (items.contains(null)) {
                    items.remove(null);
                }
                return items;
            }

            @Override
            public void onPostCall(List<G1417> result) {

                // clearData empties the adapter already on the list, so sources of an earlier date
                // do not stay on screen.
                if (result == null || result.size() <= 0) {
                    clearData();
                } else {
                    doctorList.clear();
                    for (G1417 g1417 : result) {
                        if (g1417 != null)
                            doctorList.add(g1417);
                    }
                    // beginTime becomes the one date entry given to the adapter.
                    generateNewAdapter(doctorList, beginTime);
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                // Appending "" keeps the log call working when the exception has no message.
                Logger.e("DoctorActivity", e.getLocalizedMessage() + "");
                mEmptyText.setVisibility(View.VISIBLE);
                clearData();
            }
        };
        AsyncTasks.doSilAsyncTask(loadingView, call);
    }


    /**
     * Builds a fresh adapter for each load instead of updating the old one, then expands all
     * groups. Clicks on groups are consumed, so the groups stay open.
     */
    private void generateNewAdapter(List<G1417> result, String beginTime) {

        List<String> datas = new LinkedList<String>();
        datas.add(beginTime);
        adapter = new DoctorExpandAdapter(result, datas, this, typeID, g1211, isTypeRegist, mSubHos);

        listView.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener(mOnGoupClickListner);
        // The registration-specific empty text is used only in registration mode. Appointment mode
        // keeps the layout's text.
        if (adapter.getGroupCount() <= 0) {
            if (isTypeRegist) {
                mEmptyText.setText(R.string.text_empty_no_doctor_registered);
            }
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returning true marks the click as handled, so ExpandableListView skips its own collapse and
     * groups stay as expandGroup left them.
     */
    private ExpandableListView.OnGroupClickListener mOnGoupClickListner = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            //数组为空也不关闭List
            return true;

        }
    };

    /**
     * Sends request 1212 with department, type and hospital. Unlike the appointment requests, it
     * has no sub-hospital code and uses app type code "5" rather than "9".
     */
    public void initRegistData() {
        AsyncCallback<List<G1417>> call = new AsyncCallback<List<G1417>>() {

            @Override
            public List<G1417> callAsync() throws Exception {

                Request<T1212> request = new Request<T1212>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1212);
                request.getHeader().setAppTypeCode("5");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1212());
                request.getBody().setTypeID(String.valueOf(typeID));
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setDeptID(g1211.getDeptID());
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                JSONObject json = WebUtil.execute(request, true);
                Type type = new TypeToken<List<G1417>>() {
                }.getType();
                List<G1417> items = JsonUtil.toListObject(json, "Item", G1417.class, type);
                while (items.contains(null)) {
                    items.remove(null);
                }
                return items;
            }

            @Override
            public void onPostCall(List<G1417> result) {
                // Today's date is taken when the reply arrives, not when the request was sent, and
                // it labels the adapter's single date.
                String nowString = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date()); //获得当前时间的字符串类型;
                if (result == null || result.size() <= 0) {
                    clearData();
                } else {
                    doctorList.clear();
                    for (G1417 g1417 : result) {
                        if (g1417 != null)
                            doctorList.add(g1417);
                    }
                    // mDaysRange is replaced with a list holding only today, so the picker would
                    // offer just that one date.
                    mDaysRange = new LinkedList<String>();
                    mDaysRange.add(nowString);
                    generateNewAdapter(doctorList, nowString);
                }

            }

            @Override
            public void onCallFailed(Exception e) {
                Logger.e("DoctorActivity", e.getLocalizedMessage() + "");
                // Unlike the appointment path, a failure here shows no toast and no empty text; it
                // only clears the list.
                clearData();
            }
        };
        AsyncTasks.doSilAsyncTask(loadingView, call);
    }

    /**
     * Does nothing before the first adapter is set. The cast holds because generateNewAdapter is
     * the only place here that sets an adapter.
     */
    public void clearData() {
        if (listView.getExpandableListAdapter() != null) {
            ((DoctorExpandAdapter) listView.getExpandableListAdapter()).clear();
        }
    }

    /**
     * Has the View-argument signature of a layout onClick handler. It offers the loaded dates, or
     * today's date in yyyy-MM-dd form when none are loaded.
     */
    public void onDateSelectClick(View view) {
        StringPickerDialog dialog = new StringPickerDialog();
        Bundle args = new Bundle();
        String[] values;
        if (mDaysRange != null && !mDaysRange.isEmpty()) {
            values = mDaysRange.toArray(new String[0]);
        } else {
            values = new String[]{CommonUtils.phareDateFormat("yyyy-MM-dd", new Date())};
        }
        // The key comes from a string resource, the name under which StringPickerDialog reads its
        // values.
        args.putStringArray(getString(R.string.string_picker_dialog_values), values);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "DoctorActivity");
    }

    /**
     * Called by StringPickerDialog with the chosen date. The button text changes at once, before
     * the reload's reply arrives.
     */
    @Override
    public void onClick(String value) {
        initApointmentData(value, value);
        mBtnDate.setText(value);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide-out animation matches the finish calls
        // elsewhere.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes with the same animation, and the item is still passed to
                // super.
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty marker type used only as an event class: posting an instance closes this screen while
     * it is registered.
     */
    public static class ErrorDataType {

    }
}

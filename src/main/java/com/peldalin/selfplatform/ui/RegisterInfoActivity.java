/*
 * Shows a patient's registration and appointment records for one chosen month, in up to two
 * swipeable list tabs. Hospital feature flags decide which tabs exist. The month range lives in
 * static fields that the static request builders read. Loader 0 (registrations) and loader 1
 * (appointments) are restarted when the month, the tab or a local "RegisterInfo" broadcast
 * changes. Each loader fetches the bound card on a background thread if it has none, makes sure
 * the global current patient is loaded, then queries the records service. Loaders report card,
 * patient and failure states through EventBus RegisterEvent posts, which the activity turns into
 * toasts, a no-card dialog or a cached card record.
 */
package com.peldalin.selfplatform.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T1310;
import com.peldalin.selfplatform.module.net.request.T1510;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1310;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.AppointmentAdapter;
import com.peldalin.selfplatform.ui.adapter.RegisterAdapter;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the tab pager and month picker, owns loader ids 0 and 1, and receives loader status
 * through EventBus; the nested fragments reach back into it through getCardInfo and
 * mIsAppointEnabled.
 */
public class RegisterInfoActivity extends BaseActivity {

    /**
     * Month range shared through getStartDate/getEndDate with the static request builders running
     * on loader threads; being static, the last value written by any instance is what every loader
     * sends.
     */
    private static String mStrDateStart;
    private static String mStrDateEnd;

    private MonthSelectWidget mMonthSelectWidget;

    // 未绑定卡或未获取到卡信息时为null
    private ExT_Phr_CardBindRec mCardInfo = null;

    /**
     * Written only by handleHospitalParams, which onCreate calls before initTabHost so the tab set
     * is built from the final flags.
     */
    private boolean mIsRegistEnabled = false;
    private boolean mIsAppointEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserved_record);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The local "RegisterInfo" broadcast reloads both lists through updateData; onDestroy
        // unregisters this same receiver instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("RegisterInfo");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Order matters: the flags must exist before tabs are added, tabs before
        // initViews/initEvents touch the pager, and the widget must be found before
        // updateMonthWidget uses it.
        handleHospitalParams();
        initTabHost(savedInstanceState);
        initViews();
        initEvents();

        // Registers onEvent(String) and onEventMainThread(RegisterEvent); loaders post from
        // background threads, so only the MainThread variant may touch views.
        EventBus.getDefault().register(this);
        // Seeds mStrDateStart/mStrDateEnd from the widget and picks its max date for the tab that
        // is current at start-up, possibly the one restored from the saved state.
        updateMonthWidget(mTabHost.getCurrentTabTag().equalsIgnoreCase("tag_appointment"));
    }

    /**
     * Builds the tabs from the feature flags; the adapter's position order (register first, then
     * appointment) is what updateData and the month listener rely on when casting fragments.
     */
    private void initTabHost(Bundle savedInstanceState) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        View tabs = findViewById(android.R.id.tabs);
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // The tab strip is hidden whenever either feature is off, so a single list is shown
        // without a header.
        if (mIsRegistEnabled) {
            mTabsAdapter.addTab(mTabHost.newTabSpec("tag_regist").setIndicator("挂号记录"), RegisterFragment.class, null);
        } else {
            tabs.setVisibility(View.GONE);
        }
        if (mIsAppointEnabled) {
            mTabsAdapter.addTab(mTabHost.newTabSpec("tag_appointment").setIndicator("预约记录"), AppointmentFragment.class, null);
        } else {
            tabs.setVisibility(View.GONE);
        }

        // Restored only after the tabs are added, because setCurrentTabByTag can only select a tag
        // that already exists.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    /**
     * EventBus calls this for every posted String and treats it as a tab tag; "tag_appointment"
     * lifts the month widget's limit to the next month, and any other tag caps it at today. Both
     * lists are then reloaded with the new range.
     */
    public void onEvent(String tabId) {
        updateMonthWidget(tabId.equalsIgnoreCase("tag_appointment"));
        updateData();
    }

    /**
     * Destroying a loader before restarting it drops its cached result, so onCreateLoader runs
     * again and rereads the card from getCardInfo.
     */
    private void updateData() {
        if (mIsRegistEnabled) {
            getSupportLoaderManager().destroyLoader(0);
            // Loader id 0 is always the register list and id 1 the appointment list. The casts
            // depend on tab order: when registering is enabled its fragment is at position 0 and
            // appointments (if enabled) at 1; otherwise appointments are at 0.
            getSupportLoaderManager().restartLoader(0, null, (RegisterFragment)mTabsAdapter.getCurrentItem(0));
            if (mIsAppointEnabled) {
                getSupportLoaderManager().destroyLoader(1);
                getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment)mTabsAdapter.getCurrentItem(1));
            }
        } else {
            getSupportLoaderManager().destroyLoader(1);
            getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment)mTabsAdapter.getCurrentItem(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by initTabHost on recreation to reselect the same tab.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; leaving either one registered would keep the
        // destroyed activity reachable from the broadcast manager or EventBus.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Set in initTabHost; updateData and the month listener read them to reach fragments by pager
     * position.
     */
    TabHost mTabHost;
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;

    @Override
    protected void initViews() {
        mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);
        // Closes the screen when DIALOG_NO_CARD_FINISH arrives, which the no-card dialog schedules
        // one second after the user declines to bind. Returning false leaves the message
        // unconsumed.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case DIALOG_NO_CARD_FINISH:
                    finish(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                }
                return false;
            }
        });
    }

    private void handleHospitalParams() {
        // Reads the hospital's "MobileFunctionList" setting; code "1002" enables the registration
        // tab and "1001" the appointment tab. Both default to false, so an absent code hides its
        // tab.
        List<String> params = HospitalParams.getShowFields(GlobalSettings.INSTANCE.getHospitalParams().get("MobileFunctionList"));
        if (HospitalParams.isShow("1002", params)) {
            mIsRegistEnabled = true;
        }
        if (HospitalParams.isShow("1001", params)) {
            mIsAppointEnabled = true;
        }
    }

    /**
     * Static so the static request builders can read the range without holding an activity
     * reference; both values are null until updateMonthWidget or the month listener runs.
     */
    public static String getStartDate() {
        return mStrDateStart;
    }

    public static String getEndDate() {
        return mStrDateEnd;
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null until a loader posts a successful RegisterEvent carrying a card, and again after
     * onActivityResult; fragments pass this value into each new loader.
     */
    public ExT_Phr_CardBindRec getCardInfo() {
        return mCardInfo;
    }

    @Override
    protected void initEvents() {
        mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {

            @Override
            public void onMonthSelect(String start, String end) {
                // Dates are stored before the loaders restart because the request builders read
                // them through the static getters during loading.
                mStrDateStart = start;
                mStrDateEnd = end;
                // Same restart pattern as updateData, with the same position-to-fragment mapping.
                if (mIsRegistEnabled) {
	                getSupportLoaderManager().destroyLoader(0);
	                getSupportLoaderManager().restartLoader(0, null, (RegisterFragment)mTabsAdapter.getCurrentItem(0));
	                if (mIsAppointEnabled) {
	                    getSupportLoaderManager().destroyLoader(1);
	                    getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment)mTabsAdapter.getCurrentItem(1));
	                }
                } else {
                	getSupportLoaderManager().destroyLoader(1);
                	getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment)mTabsAdapter.getCurrentItem(0));
                }
            }
        });
        mTabHost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets the widget's upper bound and copies its current selection into the static range, so the
     * range is valid even before the user picks a month.
     */
    private void updateMonthWidget(boolean isAppoint) {
        if (!isAppoint) {
            mMonthSelectWidget.setMaxDate(new Date());
        } else {
            // 3600 * 24 * 1000 = 86,400,000 ms, which still fits in an int before widening to
            // long.
            long dayUnit = 3600 * 24 * 1000;
            // 预约记录可查到下个月，最大日期设为当前月最后一天的后一天
            Calendar c = Calendar.getInstance();
            // 获取当前月最后一天
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Example: on the 10th of a 30-day month, c moves to the 30th at the current clock
            // time, and adding one day gives the 1st of the next month at that time.
            long nextMonth = c.getTimeInMillis() + dayUnit;
            mMonthSelectWidget.setMaxDate(new Date(nextMonth));
            // Only the appointment branch resets the selection to today; the registration branch
            // keeps whatever month was already selected.
            mMonthSelectWidget.setCurrentDate(new Date());
        }
        // getCurrentSelectDate gives a two-element array: index 0 is the start date and index 1
        // the end date.
        String[] startEnd = mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart = startEnd[0];
        mStrDateEnd = startEnd[1];
    }

    public void onEventMainThread(RegisterEvent event) {
        // The switch runs only for non-success statuses; a success of any type just caches the
        // card.
        if (event.status != RegisterEvent.RESULT_EVENT_SUCCESSFUL) {
            switch (event.type) {
            // 卡信息事件
            case RegisterEvent.TYPE_EVENT_CARDINFO:
                // EMPTY means no bound card: the user may bind one through
                // HosCardOperationActivity (request code 1, handled in onActivityResult), or else
                // the screen closes after a 1,000 ms delay.
                if (event.status == RegisterEvent.RESULT_EVENT_EMPTY) {
                    CommonUtils.showNoCardDialog(this, new INoCardCallback() {

                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind) {
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            } else {
                                mHandler.sendEmptyMessageDelayed(DIALOG_NO_CARD_FINISH, 1000);
                            }
                        }
                    });
                } else
                if (event.status == RegisterEvent.RESULT_EVENT_FAIL) {
                    // FAIL for card info covers an unreachable service and a thrown card lookup;
                    // the toast shows the message the loader set.
                    showToast(event.msg);
                }
                break;
            // 获取就诊人事件
            case RegisterEvent.TYPE_EVENT_PATIET:
                if (event.status == RegisterEvent.RESULT_EVENT_FAIL) {
                    showToast(event.msg);
                }
                break;
            // 获取记录列表事件
            case RegisterEvent.TYPE_EVENT_REGISTER_INFO:
                // For record events an EMPTY status is silent, and any other non-success status
                // shows its message.
                if (event.status != RegisterEvent.RESULT_EVENT_EMPTY) {
                    showToast(event.msg);
                }
                break;
            }
        } else {
            Logger.d("onEventMain", "cardinfo");
            // event.data is always the card record here, as both loaders put cardinfo into
            // successful events.
            mCardInfo = (ExT_Phr_CardBindRec) event.data;
        }
    }

    /**
     * Looks up the patient for a card: builds a 1011 request with this card's number, a fixed card
     * type of 1 and the header fields, sends it with WebUtil.execute, and maps the whole JSON
     * reply onto G1011 with Gson. Network or parse errors propagate to the caller.
     */
    private static G1011 getPaitent(ExT_Phr_CardBindRec cardInfo) throws Exception {
        T1011 t1011 = new T1011();
        t1011.setHospCode(WebUtil.HOSP_CODE);    // 医院代码
        t1011.setCardNo(cardInfo.getCardNo());                        // 就诊卡卡号；
        t1011.setCardType(String.valueOf(1));    // 数字型；就诊卡类型；
        t1011.setTerminalNo(WebUtil.TERMINAL_NO());             // 终端号
        t1011.setNote("123");

        Request<T1011> request = new Request<T1011>();
        request.setHeader(new THeader());
        request.getHeader().setAppCode("2");                        // 数字型；必需, 终端代码;
        request.getHeader().setAppTypeCode("phr");                    // 字符型；必需, 渠道代码;
        request.getHeader().setFunCode(1011);
        request.getHeader().setReqTime(CommonUtils.phareDateFormat(
                "yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(t1011);

        JSONObject result = WebUtil.execute(request, false);
        Gson gson = new Gson();
        return gson.fromJson(result.toString(), G1011.class);

    }

    /**
     * Returns the first binding record of the current family account, or null when the list is
     * null or empty. The loaders treat null as "no card" and exceptions as a service failure.
     */
    private static ExT_Phr_CardBindRec getCard() throws Exception {
        // 获取绑定卡信息
        List<ExT_Phr_CardBindRec> cardInfoList =
            WebServiceController.getCarBindingRecs(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        return ((cardInfoList == null || cardInfoList.isEmpty()) ? null
                : cardInfoList.get(0));
    }
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Clears the cached card and destroys both loaders so the next loader created calls
        // getCard again and picks up a card bound in the child activity.
        mCardInfo = null;
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().destroyLoader(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the registration records (function 1310) for the static month range. The card
     * number and type are sent only when a card with a non-null number is given. The "Item" array
     * of the reply is turned into a list of G1310.
     */
    private static List<G1310> getRegisertInfo(ExT_Phr_CardBindRec cardInfo) throws Exception {
        Request<T1310> request = new Request<T1310>();
        request.setHeader(new THeader());
        request.getHeader().setFunCode(1310);                // 1310平台功能代码
        request.getHeader().setAppTypeCode("9");            // 字符型；必需,渠道代码
        request.getHeader().setAppCode("2");                // 数字型；必需, 终端代码;
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(new T1310());
        request.getBody().setVisitStartDate(getStartDate()); // 字符型；必需; 就诊开始日期 统计年月第一天
        request.getBody().setVisitEndDate(getEndDate());    // 字符型；必需; 就诊截止日期 统计年月第最后一天；
        request.getBody().setHospCode(WebUtil.HOSP_CODE);    // 字符型；必需;医院代码
        request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());             // 必需;终端号
        // Omitting the card fields lets the request go out with only the date, hospital and
        // terminal values.
        if (cardInfo != null && cardInfo.getCardNo() != null) {                           // 非必需;就诊卡卡号；  
            request.getBody().setCardNo(cardInfo.getCardNo());
            request.getBody().setCardType("" + cardInfo.getCardType());    // 非必需;数字型；就诊卡类型；
        }

        JSONObject bodyData = WebUtil.httpExecute(request, true);
        Type listType = new TypeToken<List<G1310>>(){}.getType();
        return JsonUtil.toListObject(bodyData, "Item", G1310.class, listType);
    }

    /**
     * Same shape as getRegisertInfo but for function 1510. It also sends the global current
     * patient's ID when one is loaded, plus the fixed corp code "1001".
     */
    private static List<G1510> getAppointInfo(ExT_Phr_CardBindRec cardInfo) throws Exception {
        Request<T1510> request = new Request<T1510>();
        request.setHeader(new THeader());
        request.getHeader().setFunCode(1510);                // 1510平台功能代码
        request.getHeader().setAppTypeCode("9");            // 字符型；必需,渠道代码
        request.getHeader().setAppCode("2");                // 数字型；必需, 终端代码;
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(new T1510());
        request.getBody().setVisitStartDate(getStartDate()); // 字符型；必需; 就诊开始日期 统计年月第一天
        request.getBody().setVisitEndDate(getEndDate());    // 字符型；必需; 就诊截止日期 统计年月第最后一天；
        request.getBody().setHospCode(WebUtil.HOSP_CODE);    // 字符型；必需;医院代码
        // Loaders set the global patient before calling this, but a null patient simply leaves
        // PatientID unset.
        G1011 p = GlobalSettings.INSTANCE.getCurPatientInfo();
        if (p != null) {
        	request.getBody().setPatientID(p.getPatientID());
        }
        request.getBody().setCorpCode("1001");
        request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());             // 必需;终端号
        if (cardInfo != null && cardInfo.getCardNo() != null) {                           // 非必需;就诊卡卡号；  
            request.getBody().setCardNo(cardInfo.getCardNo());
            request.getBody().setCardType("" + cardInfo.getCardType());    // 非必需;数字型；就诊卡类型；
        }

        JSONObject bodyData = WebUtil.httpExecute(request, true);
        Type listType = new TypeToken<List<G1510>>(){}.getType();
        return JsonUtil.toListObject(bodyData, "Item", G1510.class, listType);
    }

    /**
     * List tab for registration records. It shows its own loading and empty views, and its loader
     * callbacks (id 0) clear the list when a load starts and refill it when the load ends.
     */
    public static class RegisterFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<G1310>> {
        List<G1310> mInfos = null;
        RegisterAdapter mAdapter = null;
        private ExT_Phr_CardBindRec mCardInfo = null;
        private View mLoadingContainer = null;
        private TextView mEmptyText = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            Logger.d("regist", "onCreateView");
            View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
            mEmptyText = (TextView) v.findViewById(android.R.id.empty);
            mLoadingContainer = v.findViewById(R.id.progressContainer);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Logger.d("regist", "onActivityCreated");
            // The list and adapter are created here, not in onCreateView, because the overridden
            // setListAdapter reads mAdapter and needs the view hierarchy to exist.
            mInfos = new ArrayList<G1310>();
            mAdapter = new RegisterAdapter(getActivity(), mInfos);
            setListAdapter(mAdapter);
            // Shows the spinner until the first onLoadFinished.
            setListShown(false);

            setEmptyText("没有挂号记录!");
            ListView lv = getListView();
            lv.setDivider(null);

            // initLoader reuses an existing loader 0 and its cached data if there is one;
            // updateData and the month listener use restartLoader when they need a fresh query.
            getLoaderManager().initLoader(0, null, this);
        }

        /**
         * Ignores the argument and always attaches mAdapter to the list view.
         */
        @Override
        public void setListAdapter(ListAdapter adapter) {
            ListView v = getListView();
            v.setAdapter(mAdapter);
        }

        /**
         * Position 0 is the registration list, as the UpdateEvent field notes; events for other
         * positions are ignored.
         */
        public void onEvent(UpdateEvent event) {
            if (event.pos == 0) {
                getLoaderManager().restartLoader(0, null, this);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Replaces ListFragment's own toggling with this layout's views: when shown, the empty
         * text appears only if mInfos has no rows; the list view itself is never hidden.
         */
        @Override
        public void setListShown(boolean shown) {
            if (shown) {
                if (mInfos.isEmpty()) {
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    mEmptyText.setVisibility(View.GONE);
                }
                mLoadingContainer.setVisibility(View.GONE);
            } else {
                mLoadingContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The text is hidden until setListShown(true) finds the list empty, so it does not flash
         * during loading.
         */
        @Override
        public void setEmptyText(CharSequence text) {
            mEmptyText.setText(text);
            mEmptyText.setVisibility(View.GONE);
        }

        /**
         * Clears the old rows and shows the spinner before the new load begins. The loader is
         * given the card cached in the activity, possibly null, which makes it look the card up.
         */
        @Override
        public Loader<List<G1310>> onCreateLoader(int id, Bundle args) {
            Logger.d("regist", "onCreateLoader");
            mCardInfo = ((RegisterInfoActivity) getActivity()).getCardInfo();
            mInfos.clear();
            mAdapter.notifyDataSetChanged();
            setListShown(false);
            mEmptyText.setVisibility(View.GONE);
            // The third argument is true only when the appointment tab is absent, so that exactly
            // one loader shows the no-card dialog.
            return new RegisterLoader(getActivity(), mCardInfo, !((RegisterInfoActivity) getActivity()).mIsAppointEnabled);
        }

        /**
         * A null result (failure or no card) leaves the list empty and shows the empty text; error
         * messages come through RegisterEvent instead.
         */
        @Override
        public void onLoadFinished(Loader<List<G1310>> loader, List<G1310> data) {
            Logger.d("regist", "onLoadFinished");
            mInfos.clear();
            if (data != null && !data.isEmpty()) {
                // remove(null) drops one null per pass, so [a, null, b, null] needs two passes to
                // become [a, b].
                while (data.contains(null)) {
                    data.remove(null);
                }
                mInfos.addAll(data);
            }
            mAdapter.notifyDataSetChanged();
            setListShown(true);
        }

        /**
         * Drops the rows so the adapter no longer shows data from a destroyed loader.
         */
        @Override
        public void onLoaderReset(Loader<List<G1310>> loader) {
            mInfos.clear();
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Background loader for registration records. It caches its last result in mInfos so a
     * restarted fragment gets data again without a new network call.
     */
    private static class RegisterLoader extends AsyncTaskLoader<List<G1310>> {

        private List<G1310> mInfos = null;
        private ExT_Phr_CardBindRec mCardInfo = null;
        // True without an appointment tab, whose loader would otherwise report a missing card.
        private boolean mReportsNoCard = false;

        public RegisterLoader(Context context, ExT_Phr_CardBindRec cardinfo, boolean reportsNoCard) {
            super(context);
            mCardInfo = cardinfo;
            mReportsNoCard = reportsNoCard;
        }

        /**
         * Runs off the main thread and returns null on every failure or missing card. Each outcome
         * is reported by posting a RegisterEvent, which the activity handles on the main thread.
         */
        @Override
        public List<G1310> loadInBackground() {
            List<G1310> result = null;

            RegisterEvent event = new RegisterEvent();
            ExT_Phr_CardBindRec cardinfo = mCardInfo;
            // With no cached card, a card lookup is needed; the service check comes first, so
            // being offline gives a FAIL event instead of an exception.
            if (cardinfo == null) {
                try {
                    if (!NetworkUtil.isServiceAvaliable(getContext())) {
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    cardinfo = getCard();
                } catch (Exception e) {
                    event.status = RegisterEvent.RESULT_EVENT_FAIL;
                    event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                    event.msg = getContext().getString(R.string.msg_service_disconnected);
                    EventBus.getDefault().post(event);
                    return result;
                }
            }
            if (cardinfo != null) {
                // The patient is fetched only once per process through GlobalSettings; the
                // appointment request later depends on this global value.
                if (GlobalSettings.INSTANCE.getCurPatientInfo() == null) {
                    G1011 patient = null;
                    try {
                        patient = getPaitent(cardinfo);
                    } catch (Exception e) {
                        Logger.e(RegisterInfoActivity.class.getSimpleName(), "RegisterLoader#getPaitent", e);
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.type = RegisterEvent.TYPE_EVENT_PATIET;
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    // A null reply from the patient lookup is reported as the no-patient message
                    // rather than a network failure.
                    if (patient == null) {
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.msg = getContext().getString(R.string.msg_empty_no_patient);
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    GlobalSettings.INSTANCE.setCurPatientInfo(patient);
                }
                // Success is posted before the record query, so the activity caches the card even
                // if the query below fails.
                event.data = cardinfo;
                event.status = RegisterEvent.RESULT_EVENT_SUCCESSFUL;
                EventBus.getDefault().post(event);
                try {
                    // On failure the message of the exception is preferred, falling back to the
                    // generic disconnected text when there is none.
                    result = getRegisertInfo(cardinfo);
                } catch (Exception e) {
                    Logger.e(RegisterInfoActivity.class.getSimpleName(), "RegisterLoader#getRegisertInfo", e);
                    event.status = RegisterEvent.RESULT_EVENT_FAIL;
                    event.type = RegisterEvent.TYPE_EVENT_REGISTER_INFO;
                    if (e.getLocalizedMessage() != null) {
                        event.msg = e.getLocalizedMessage();
                    } else {
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                    }
                    EventBus.getDefault().post(event);
                }
                return result;
            } else {
                // No bound card. An empty event with the no-card message is posted. Without an
                // appointment tab it is a card-info event, which the activity answers with the
                // no-card dialog; with one, the appointment loader's event does that.
                event.status = RegisterEvent.RESULT_EVENT_EMPTY;
                if (mReportsNoCard) {
                    event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                }
                event.msg = getContext().getString(R.string.msg_empty_no_card);
                EventBus.getDefault().post(event);
                return result;
            }
        }

        /**
         * Keeps the latest result for onStartLoading and passes it on only while started; a
         * stopped loader just holds it.
         */
        @Override
        public void deliverResult(List<G1310> data) {
            mInfos = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Cancels any running load and drops the cache, so the next start performs a full load.
         */
        @Override
        protected void onReset() {
            super.onReset();
            Logger.d("tag_regist", "onReset");
            onStopLoading();
            mInfos = null;
        }

        /**
         * Delivers the cached result at once if there is one, and starts a background load when
         * there is no cache or the content was flagged as changed.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (mInfos != null) {
                deliverResult(mInfos);
            }
            if (mInfos == null || takeContentChanged()) {
                forceLoad();
            }
        }

        /**
         * Cancels the background task when the loader stops; it does not clear the cache.
         */
        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            cancelLoad();
        }

    }

    /**
     * List tab for appointment records. It mirrors RegisterFragment with loader id 1, and also
     * hands the card to its adapter once records arrive.
     */
    public static class AppointmentFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<G1510>> {
        private List<G1510> mInfos = null;
        AppointmentAdapter mAdapter = null;
        private ExT_Phr_CardBindRec mCardInfo = null;
        private View mLoadingContainer = null;
        private TextView mEmptyText = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            Logger.d("appoint", "onCreateView");
            View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
            mEmptyText = (TextView) v.findViewById(android.R.id.empty);
            mLoadingContainer = v.findViewById(R.id.progressContainer);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Logger.d("appoint", "onActivityCreated");
            mInfos = new ArrayList<G1510>();
            // The adapter gets the hosting BaseActivity, so this fragment must be inside a
            // BaseActivity subclass.
            mAdapter = new AppointmentAdapter(mInfos, (BaseActivity)getActivity());
            setListAdapter(mAdapter);
            ListView lv = getListView();
            lv.setDivider(null);

            setEmptyText("没有预约记录!");
            setListShown(false);
            // Loader 1 is shared with updateData and the month listener, which restart it by that
            // id.
            getLoaderManager().initLoader(1, null, this);
        }

        @Override
        public void setListShown(boolean shown) {
            if (shown) {
                if (mInfos.isEmpty()) {
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    mEmptyText.setVisibility(View.GONE);
                }
                mLoadingContainer.setVisibility(View.GONE);
            } else {
                mLoadingContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setListAdapter(ListAdapter adapter) {
            ListView v = getListView();
            v.setAdapter(mAdapter);
        }

        @Override
        public void setEmptyText(CharSequence text) {
            mEmptyText.setText(text);
            mEmptyText.setVisibility(View.GONE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Same reset as the register tab. The card is read from the activity when the loader is
         * created, so a card cached by a later load is seen only after a restart.
         */
        @Override
        public Loader<List<G1510>> onCreateLoader(int id, Bundle args) {
            Logger.d("appoint", "onCreateLoader");
            mCardInfo = ((RegisterInfoActivity)getActivity()).getCardInfo();
            mInfos.clear();
            mAdapter.notifyDataSetChanged();
            setListShown(false);
            mEmptyText.setVisibility(View.GONE);
            // No no-card flag is passed here: this loader always posts its missing-card event as
            // card info.
            return new AppointmentLoader(getActivity(), mCardInfo);
        }

        @Override
        public void onLoadFinished(Loader<List<G1510>> loader,
                List<G1510> data) {
            Logger.d("appoint", "onLoadFinished");
            mInfos.clear();
            if (data != null && !data.isEmpty()) {
                while (data.contains(null)) {
                    data.remove(null);
                }
                mInfos.addAll(data);
                // If the loader was built before any card was cached, the card posted by a
                // successful load is read from the activity now so the adapter gets it.
                if (mCardInfo == null) {
                    mCardInfo = ((RegisterInfoActivity)getActivity()).getCardInfo();
                }
                mAdapter.setCardInfo(mCardInfo);
            }
            mAdapter.notifyDataSetChanged();
            setListShown(true);
        }

        /**
         * Clears the adapter directly, while RegisterFragment clears its backing list instead.
         */
        @Override
        public void onLoaderReset(Loader<List<G1510>> loader) {
            mAdapter.clear();
        }

    }

    /**
     * Background loader for appointment records, with the same caching lifecycle as
     * RegisterLoader. Unlike it, this loader keeps a card it looked up, and posts success only
     * when records exist.
     */
    private static class AppointmentLoader extends AsyncTaskLoader<List<G1510>> {

        private List<G1510> mInfos = null;
        private ExT_Phr_CardBindRec mCardInfo = null;

        public AppointmentLoader(Context context, ExT_Phr_CardBindRec card) {
            super(context);
            mCardInfo = card;
        }

        @Override
        public List<G1510> loadInBackground() {
            List<G1510> result = null;

            RegisterEvent event = new RegisterEvent();

            ExT_Phr_CardBindRec cardinfo = mCardInfo;
            // After the lookup the card is stored in mCardInfo, so later forced loads of this same
            // loader skip getCard.
            if (cardinfo == null) {
                try {
                    if (!NetworkUtil.isServiceAvaliable(getContext())) {
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    cardinfo = getCard();
                    mCardInfo = cardinfo;
                } catch (Exception e) {
                    event.status = RegisterEvent.RESULT_EVENT_FAIL;
                    event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                    if (e.getLocalizedMessage() != null) {
                        event.msg = e.getLocalizedMessage();
                    } else {
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                    }
                    EventBus.getDefault().post(event);
                    return result;
                }
            }
            if (cardinfo != null) {
                if (GlobalSettings.INSTANCE.getCurPatientInfo() == null) {
                    G1011 patient = null;
                    try {
                        patient = getPaitent(cardinfo);
                    } catch (Exception e) {
                        Logger.e(RegisterInfoActivity.class.getSimpleName(), "AppointmentLoader#getPaitent", e);
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.type = RegisterEvent.TYPE_EVENT_PATIET;
                        if (e.getLocalizedMessage() != null) {
                            event.msg = e.getLocalizedMessage();
                        } else {
                            event.msg = getContext().getString(R.string.msg_service_disconnected);
                        }
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    if (patient == null) {
                        event.status = RegisterEvent.RESULT_EVENT_FAIL;
                        event.type = RegisterEvent.TYPE_EVENT_PATIET;
                        event.msg = getContext().getString(R.string.msg_empty_no_patient);
                        EventBus.getDefault().post(event);
                        return result;
                    }
                    GlobalSettings.INSTANCE.setCurPatientInfo(patient);
                }
                // A failed record query returns null at once; a successful but empty one is also
                // turned into null below.
                try {
                    result = getAppointInfo(cardinfo);
                } catch (Exception e) {
                    Logger.e(RegisterInfoActivity.class.getSimpleName(), "AppointmentLoader#getAppointInfo", e);
                    event.status = RegisterEvent.RESULT_EVENT_FAIL;
                    event.type = RegisterEvent.TYPE_EVENT_REGISTER_INFO;
                    if (e.getLocalizedMessage() != null) {
                        event.msg = e.getLocalizedMessage();
                    } else {
                        event.msg = getContext().getString(R.string.msg_service_disconnected);
                    }
                    EventBus.getDefault().post(event);
                    return null;
                }
                // Success carries the card to the activity only when at least one record came
                // back; with no records the activity's card cache is left unchanged.
                if (result != null && !result.isEmpty()) {
                    event.status = RegisterEvent.RESULT_EVENT_SUCCESSFUL;
                    event.type = RegisterEvent.TYPE_EVENT_REGISTER_INFO;
                    event.data = cardinfo;
                    EventBus.getDefault().post(event);
                } else {
                    result = null;
                }
                return result;
            } else {
                // Always typed as card info, so the activity shows the no-card dialog whenever
                // this loader finds no bound card.
                event.status = RegisterEvent.RESULT_EVENT_EMPTY;
                event.type = RegisterEvent.TYPE_EVENT_CARDINFO;
                EventBus.getDefault().post(event);
                return result;
            }
        }

        @Override
        public void deliverResult(List<G1510> data) {
            mInfos = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            mInfos = null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (mInfos != null) {
                deliverResult(mInfos);
            }
            if (mInfos == null || takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            cancelLoad();
        }

    }

    /**
     * Message from the loaders to the activity; type says which step it concerns, status whether
     * it succeeded, was empty or failed.
     */
    private static class RegisterEvent {
        public static final int TYPE_EVENT_CARDINFO = 10;
        public static final int TYPE_EVENT_PATIET = 11;
        public static final int TYPE_EVENT_REGISTER_INFO = 12;

        /**
         * The activity checks SUCCESSFUL first; EMPTY and FAIL are then told apart within each
         * type.
         */
        public static final int RESULT_EVENT_SUCCESSFUL = 0;
        public static final int RESULT_EVENT_EMPTY = 1;
        public static final int RESULT_EVENT_FAIL = 2;

        public String msg;
        public int status;
        public int type;

        /**
         * Holds the card record (ExT_Phr_CardBindRec) on successful events; the activity casts it
         * without checking.
         */
        public Object data;
    }

    /**
     * Names which list should reload; RegisterFragment acts only on pos 0.
     */
    private static class UpdateEvent {
        public int pos ; // 0:挂号记录 1:预约记录
    }

    /**
     * Any intent with the "RegisterInfo" action reloads both lists; the intent's contents are
     * ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    /**
     * Message id for mHandler, sent after the no-card dialog is declined to close the activity.
     */
    private static final int DIALOG_NO_CARD_FINISH = 0x2001;
}

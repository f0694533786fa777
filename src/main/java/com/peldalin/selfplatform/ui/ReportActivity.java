/*
 * Shows the current family member's reports for a chosen date range, gathered across all of that
 * member's bound cards. On creation and on each month selection, loadCardBindingAsync fetches the
 * member's card bindings in the background. Its success callback clears reportList once and calls
 * initData for each non-null card. initData sends a 1011 request to get a patient ID, then a 2110
 * request with that ID and the mStrDateStart/mStrDateEnd range, and appends the results to the
 * list behind the adapter. With no cards a dialog offers binding; a failed binding lookup shows a
 * toast and finishes the screen after a second through mHandler.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T2110;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.ReportAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

    private LinearLayout startLayout;
    private LinearLayout endLayout;
    /**
     * Seeded from the widget's current selection in initViews and replaced on each month
     * selection; initData's background task reads these when it builds its request, not when it is
     * started.
     */
    private String mStrDateStart;
    private String mStrDateEnd;
    private List<String> dateList;
    /**
     * This same list instance is handed to ReportAdapter, so it is only ever changed in place and
     * followed by notifyDataSetChanged; assigning a new list would detach it from the adapter.
     */
    private List<G2110> reportList;
    private PullToRefreshListView report_lv;

    /**
     * Read once here; later month selections reuse this member rather than asking GlobalSettings
     * again.
     */
    private T_Phr_BaseInfo mMember;
    private MonthSelectWidget mMonthSelectWidget;
    private View loadingView;
    private TextView mEmptyText;
    private ReportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dateList = new ArrayList<>();
        String[] date = getResources().getStringArray(R.array.dateType);
        for (String dateStr : date) {
            dateList.add(dateStr);
        }

        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // initViews must come first: initEvents attaches to mMonthSelectWidget, and the load below
        // uses loadingView, reportList and adapter, all assigned there.
        initViews();
        initEvents();

        loadCardBindingAsync(mMember);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the exit slides right, the same animation the up button
        // uses.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes with the slide-out animation but still falls through to the superclass
                // result.
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        startLayout = (LinearLayout) this.findViewById(R.id.date_start_Layout);
        endLayout = (LinearLayout) this.findViewById(R.id.date_end_layout);
        loadingView = this.findViewById(R.id.loadingview);
        mEmptyText = (TextView) this.findViewById(R.id.text_empty);

        report_lv = (PullToRefreshListView) this.findViewById(R.id.reportLV);
        mMonthSelectWidget = (MonthSelectWidget) this.findViewById(R.id.month_select);

        // Index 0 holds the start date and index 1 the end date, the same order onMonthSelect
        // delivers.
        String[] range = mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart = range[0];
        mStrDateEnd = range[1];

        reportList = new ArrayList<>();
        adapter = new ReportAdapter(reportList, this);
        report_lv.setAdapter(adapter);
        // While the adapter holds no rows, mEmptyText is shown instead of the list; the no-card
        // path changes its text.
        report_lv.setEmptyView(mEmptyText);

        // MSG_FINISH closes the screen with the slide-out animation. The failure path posts it
        // with a one-second delay so the toast is seen first.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

    }

    @Override
    protected void initEvents() {
        mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {
            @Override
            public void onMonthSelect(String startDate, String endDate) {

                mStrDateStart = startDate;
                mStrDateEnd = endDate;

                // The bindings are fetched again instead of reused, so each new range starts from
                // the clear in onPostCall.
                loadCardBindingAsync(mMember);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameter hides the field of the same name; both callers pass that field.
     */
    private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
        doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // Checked inside the background call so an unavailable service is routed to
                // onCallFailed like any other error.
                if (!NetworkUtil.isServiceAvaliable(ReportActivity.this)) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }
                return WebServiceController.getCarBindingRecs(mMember);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // Cleared once here, so the reports of every card queried below add up.
                reportList.clear();
                // Notifying right after the clear removes rows from the previous range even when
                // no card follows or before any card's request returns.
                adapter.notifyDataSetChanged();
                if (result != null && !result.isEmpty()) {
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            initData(cardInfo);
                        }
                    }
                } else {
                    CommonUtils.showNoCardDialog(ReportActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean yes) {
                            if (yes) {
                                // Request code 1; onActivityResult here only delegates to super,
                                // so this screen does not reload its cards when the binding screen
                                // returns.
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            } else {
                                mEmptyText.setText(R.string.msg_empty_no_card);
                                mEmptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                String exceptionMsg = e.getLocalizedMessage();
                Logger.e("ReportActivity", "" + exceptionMsg);
                showToast(R.string.msg_service_disconnected);
                // Delayed by 1000 ms so the toast is visible before MSG_FINISH closes the screen.
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }

    /**
     * Called only from initData's callAsync, so the request runs on the background task. The card
     * type is always sent as "1" here, while the 2110 request uses the card's own type.
     */
    private G1011 getpatientInfo(ExT_Phr_CardBindRec cardBindRec) throws Exception {
        T1011 content = new T1011();
        content.setCardNo(cardBindRec.getCardNo());
        content.setHospCode(WebUtil.HOSP_CODE);
        content.setCardType(String.valueOf(1));
        content.setTerminalNo(WebUtil.TERMINAL_NO());
        content.setNote("123");
        Request<T1011> request = new Request<T1011>();
        request.setHeader(new THeader());
        request.getHeader().setAppCode("2");
        request.getHeader().setFunCode(1011);
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        request.setBody(content);

        JSONObject result = WebUtil.httpExecute(request, false);
        Gson gson = new Gson();
        // Gson maps the whole response object onto G1011.
        return gson.fromJson(result.toString(), G1011.class);
    }

    public void initData(final ExT_Phr_CardBindRec cardInfo) {
        // One independent task runs per card, and rows are appended as each task finishes, so list
        // order follows completion order rather than card order.
        AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<List<G2110>>() {
            @Override
            public List<G2110> callAsync() throws Exception {
                // The patient lookup must finish first because its patient ID goes into the 2110
                // body; a null G1011 leaves the patient ID unset.
                G1011 g1011 = getpatientInfo(cardInfo);

                Request<T2110> request = new Request<T2110>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(2110);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new T2110());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                // A card without a number leaves both card fields unset. Concatenating with ""
                // turns the card type into its string form, for example 2 becomes "2".
                if (cardInfo != null && cardInfo.getCardNo() != null) {
                    request.getBody().setCardNo(cardInfo.getCardNo());
                    request.getBody().setCardType("" + cardInfo.getCardType());
                }
                if (g1011 != null) {
                    request.getBody().setPatientID(g1011.getPatientID());
                }
                // Taken from the fields at the moment this background code runs, so a range chosen
                // in between is the one that is sent.
                request.getBody().setStartDate(mStrDateStart);
                request.getBody().setEndDate(mStrDateEnd);
                request.getBody().setNote("123");

                JSONObject jsContent = WebUtil.httpExecute(request, true);
                Type type = new TypeToken<List<G2110>>() {
                }.getType();
                // Converts the Item entry of the response into a list of G2110 using the generic
                // list type built above.
                return JsonUtil.toListObject(jsContent, "Item", G2110.class, type);
            }

            @Override
            public void onPostCall(List<G2110> listG2110) {
                // Each card's reports are added to the list that loadCardBindingAsync cleared.
                // Null entries are dropped, so the adapter never receives them.
                if (listG2110 != null && listG2110.size() > 0) {
                    for (G2110 g2110 : listG2110) {
                        if (g2110 != null) {
                            reportList.add(g2110);
                        }
                    }
                }

                // Called even when nothing was added, so the empty view state is refreshed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCallFailed(Exception e) {
                Logger.e("ReportActivity", "" + e.getLocalizedMessage());
                // The list is cleared only when the error carries a message.
                if (e.getLocalizedMessage() != null) {
                    showToast(e.getLocalizedMessage());

                    // This also removes rows that other cards' tasks have already added.
                    reportList.clear();
                    adapter.notifyDataSetChanged();
                } else
                    showToast(R.string.msg_service_disconnected);
            }
        });
    }
}

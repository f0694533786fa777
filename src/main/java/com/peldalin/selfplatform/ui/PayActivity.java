/*
 * Lists the payment records of the current family account across all its bound cards, for a date
 * range chosen in a MonthSelectWidget. onCreate fills dateList from the dateType array and reads
 * the account. initViews then takes the widget's initial start and end dates before the first card
 * load. loadCardBindingAsync fetches the bound cards, clears payList and runs initData for each
 * non-null card. Each of those silent tasks queries the records in the current range and adds them
 * to payList. Every month selection stores the new range and repeats the whole card load, and a
 * failed card load closes the screen through mHandler.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1610;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.PayAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private PayAdapter adapter;
    private List<T_Phr_BaseInfo> memberList;
    private List<ExT_Phr_CardBindRec> cardList;
    /**
     * Given to the adapter once in initViews, then only changed in place, each time followed by
     * notifyDataSetChanged.
     */
    private List<G1910> payList;
    private TextView mEmptyText;
    private View loadingView;
    /**
     * Holds the entries of the dateType string array in their resource order, copied one by one in
     * onCreate.
     */
    private List<String> dateList;
    private ArrayAdapter<String> dateAdapter;


    /**
     * Together with mStrDateEnd, this is the range sent with every payment query. Both are set
     * from the widget in initViews and replaced together on each month selection.
     */
    private String mStrDateStart;
    private String mStrDateEnd;
    private MonthSelectWidget mMonthSelectWidget;
    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private T_Phr_BaseInfo mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        memberList = new ArrayList<T_Phr_BaseInfo>();
        cardList = new ArrayList<ExT_Phr_CardBindRec>();
        dateList = new ArrayList<>();
        String[] dateType = getResources().getStringArray(R.array.dateType);
        for (String dateStr : dateType) {
            dateList.add(dateStr);
        }
        mMember= GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // initViews must come before initEvents and the first load. initEvents registers on the
        // widget that initViews finds, and the load's callbacks use payList, the adapter and
        // mHandler.
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);

    }


    @Override
    protected void initViews() {

        startLayout = (LinearLayout) findViewById(R.id.date_start_Layout);
        endLayout = (LinearLayout) findViewById(R.id.date_end_layout);
        mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);
        // The widget's current selection is a two-element array with the start at index 0 and the
        // end at index 1. It is read here so the first query has a range before any selection is
        // made.
        String[] startEnd=mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart=startEnd[0];
        mStrDateEnd=startEnd[1];
        loadingView = findViewById(R.id.loadingview);
        dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        mEmptyText = (TextView) findViewById(R.id.text_empty);
        listView = (PullToRefreshListView) findViewById(R.id.payLV);
        payList = new ArrayList<G1910>();
        adapter = new PayAdapter(payList, this);
        listView.setAdapter(adapter);
        // mEmptyText is registered as the list's empty view, and the callbacks below also set its
        // visibility themselves.
        listView.setEmptyView(mEmptyText);
        // MSG_FINISH closes the screen with the slide-out animation. onCallFailed in
        // loadCardBindingAsync posts the same code, so the two values must change together.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {
        mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {
            @Override
            public void onMonthSelect(String start,String end) {
                mStrDateStart =start ;
                mStrDateEnd = end;
                // The whole card list is fetched again instead of reusing the previous cards, so a
                // new range also picks up cards bound in the meantime.
                loadCardBindingAsync(mMember);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
        doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                if (!NetworkUtil.isServiceAvaliable(PayActivity.this)) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }
                return WebServiceController.getCarBindingRecs(mMember);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // A null or empty card list leads to the no-card dialog instead of any payment
                // query.
                if (result != null && !result.isEmpty()) {
                    // Each non-null card starts its own payment query. payList is cleared here
                    // once, and every reply adds its records, so the list shows every card's.
                    payList.clear();
                    adapter.notifyDataSetChanged();
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            initData(cardInfo);
                        }
                    }
                    // Hidden at once, although the per-card replies are still pending. Each reply
                    // shows it again if there are still no records.
                    mEmptyText.setVisibility(View.GONE);
                } else {
                    CommonUtils.showNoCardDialog(PayActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind) {
                                // The binding screen is started without a request code, so
                                // returning from it does not reload the cards.
                                openActivity(HosCardOperationActivity.class);
                            } else {
                                mEmptyText.setVisibility(View.VISIBLE);
                                mEmptyText.setText(R.string.msg_empty_no_card);
                            }
                        }
                    });

                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                String msg = exception.getLocalizedMessage();
                Logger.e("PayActivity", msg + "");
                // A null or empty message shows no toast here, but the screen still closes a
                // second later.
                if (!TextUtils.isEmpty(msg)){
                    showToast(msg);
                }
                // close the screen shortly after the failure
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }


    public void initData(final ExT_Phr_CardBindRec cardInfo) {
        // Runs without the progress handling of the card load. One task starts per card, and their
        // results are added in the order the tasks complete.
        AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<List<G1910>>() {

            @Override
            public List<G1910> callAsync() throws Exception {
                Request<T1610> request = new Request<T1610>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1910);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1610());

                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                if (cardInfo != null && cardInfo.getCardNo() != null) {
                    request.getBody().setCardNo(cardInfo.getCardNo());
                    // Card number and type are set only for a card that has a number.
                    // Concatenation turns the type into text, so a numeric type of 1 becomes "1".
                    request.getBody().setCardType(cardInfo.getCardType() + "");
                }
                // The dates are read when the task runs, not when it is created, so a selection
                // made before the task starts is already used.
                request.getBody().setStartDate(mStrDateStart);
                request.getBody().setEndDate(mStrDateEnd);
                JSONObject bodyData = WebUtil.execute(request, true);
                Type listType = new TypeToken<List<G1910>>() {
                }.getType();
                // The "Item" array of the reply body becomes G1910 objects, using the list type
                // that the TypeToken above captures.
                return JsonUtil.toListObject(bodyData, "Item", G1910.class, listType);
            }

            @Override
            public void onPostCall(List<G1910> result) {
                // A null or empty reply shows the empty text while no other card's records are
                // shown.
                if (result != null && result.size() > 0) {
                    for (G1910 g1910 : result) {
                        if (g1910 != null) {
                            payList.add(g1910);
                        }
                    }
                    mEmptyText.setVisibility(View.GONE);
                } else if (payList.isEmpty()) {
                    mEmptyText.setVisibility(View.VISIBLE);}
                // The adapter is notified after every reply, whichever branch ran above.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onCallFailed(Exception exception) {
                Logger.e("PayActivity", exception.getLocalizedMessage() + "");
                // When a message is present, one card's failure clears the records already shown
                // for every card and shows the empty text. Without a message, only the generic
                // toast appears and the list stays as it is.
                if (exception.getLocalizedMessage() != null) {
                    showToast(exception.getLocalizedMessage());
                    payList.clear();
                    adapter.notifyDataSetChanged();
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }
}

/*
 * Shows the orders of the current family account, gathered from every card bound to it. onCreate
 * reads the account and builds the list and adapter. loadCardBindingAsync then fetches the card
 * bindings with a progress view, and each non-null card starts initData, a silent task that sends
 * one order query and adds its results to orderList. With no cards, a dialog offers to bind one,
 * and an OK return with request code 1 loads the cards again. A failed card load shows a toast and
 * closes the screen through mHandler.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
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
import com.peldalin.selfplatform.module.net.request.OrderQuery;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.OrderQueryResult;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.OrderpayAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {
    private OrderpayAdapter adapter;
    private TextView mEmptyText;
    private PullToRefreshListView orderPay_lv;
    /**
     * Given to the adapter once in initViews, then only changed in place, each time followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<OrderQueryResult> orderList;
    private View loadingView;
    /**
     * Read once in onCreate. Its ID card number goes into every order query, whichever card the
     * query is for.
     */
    private T_Phr_BaseInfo mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        mMember= GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // initViews must run before the first load, because the load's callbacks use the adapter,
        // mEmptyText and mHandler that it creates.
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        orderPay_lv = (PullToRefreshListView) findViewById(R.id.payOrderLV);
        mEmptyText = (TextView) findViewById(R.id.text_empty);
        orderList = new ArrayList<>();
        adapter = new OrderpayAdapter(orderList, this);
        orderPay_lv.setAdapter(adapter);
        // MSG_FINISH closes the screen with the slide-out animation. onCallFailed in
        // loadCardBindingAsync posts the same code, so the two values must change together.
        mHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Handler.Callback defines.
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the binding screen reloads the cards. A cancelled binding leaves
        // the screen as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCardBindingAsync(mMember);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the closing activity uses the slide-out
        // animation instead of the default one.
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

    private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
        doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // The check runs on the worker thread before the call, so a missing service
                // arrives in onCallFailed as an exception, and that closes the screen.
                if (!NetworkUtil.isServiceAvaliable(OrderPayActivity.this)) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }
                return WebServiceController.getCarBindingRecs(mMember);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // Each non-null card starts its own order query. orderList is cleared here once,
                // and every reply adds its orders, so the list shows every card's.
                if (result != null && !result.isEmpty()) {
                    orderList.clear();
                    // The adapter is notified right after clearing, so the old orders disappear
                    // before any per-card reply arrives.
                    adapter.notifyDataSetChanged();
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            initData(cardInfo);
                        }
                    }
                } else {
                    // A null or empty card list offers to bind a card. Request code 1 marks the
                    // result coming back from the binding screen, which reloads the cards.
                    CommonUtils.showNoCardDialog(OrderPayActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind) {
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
            public void onCallFailed(Exception exception) {
                String msg = exception.getLocalizedMessage();
                // Appending an empty string turns a null message into the text "null", so the log
                // call always receives a string.
                Logger.e("OrderPayActivity", msg + "");

                showToast(R.string.msg_service_disconnected);
                // close the screen shortly after the error toast
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }

    public void initData(final ExT_Phr_CardBindRec cardInfo) {
        // Runs without the progress handling of the card load. One such task starts per card, and
        // their results are added in the order the tasks complete.
        AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<List<OrderQueryResult>>() {

            @Override
            public List<OrderQueryResult> callAsync() throws Exception {
                Request<OrderQuery> request = new Request<OrderQuery>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1016);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                // The header carries fixed codes and the time the request was built, formatted as
                // yyyy-MM-dd HH:mm:ss.
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new OrderQuery());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setOrderNo(null);

                request.getBody().setIDCardNo(mMember.getIDCard());
                request.getBody().setCardNo(cardInfo.getCardNo());
                if (cardInfo != null && cardInfo.getCardNo() != null) {
                    request.getBody().setCardNo(cardInfo.getCardNo());
                }
                JSONObject bodyData = WebUtil.httpExecute(request, true);
                Type listType = new TypeToken<List<OrderQueryResult>>() {
                }.getType();
                // The "Item" array of the reply body becomes OrderQueryResult objects, using the
                // generic list type that the TypeToken above captures.
                return JsonUtil.toListObject(bodyData, "Item", OrderQueryResult.class, listType);
            }

            @Override
            public void onPostCall(List<OrderQueryResult> result) {
                // A reply adds its orders to those of the other cards. Null entries are dropped.
                if (result != null) {
                    for (OrderQueryResult order : result) {
                        if (order != null) {
                            orderList.add(order);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Worked case with two cards: the first returns an empty list and the second
                    // returns 3 orders. After the first reply the empty text shows, and after the
                    // second it hides with 3 rows.
                    mEmptyText.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (orderList.isEmpty()) {
                    mEmptyText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCallFailed(Exception exception) {
                Logger.e("OrderPayActivity", exception.getLocalizedMessage() + "");
                // Unlike a failed card load, a failed order query leaves the screen open and keeps
                // the orders of the other cards.
                if (exception.getLocalizedMessage() != null) {
                    showToast(exception.getLocalizedMessage());
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }
}

/*
 * Shows the current family member's charge orders in a pull-to-refresh list. When the view is
 * created, the member's bound cards are fetched in the background. If none come back, a dialog
 * lets the user open card binding or see an empty-state message. Otherwise the shared orderList is
 * cleared and one order query is started per non-null card, each adding its orders to that list
 * behind the adapter. A failed card lookup shows a toast and finishes the hosting activity, while
 * a failed order query only shows a toast; both paths cast the host to BaseActivity.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.peldalin.selfplatform.ui.HosCardOperationActivity;
import com.peldalin.selfplatform.ui.adapter.OrderpayAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** 收费记录 */
public class ChargeListFragment extends ListFragment {
    private PullToRefreshListView orderPay_lv;

    /**
     * Read once in onCreate, so this fragment keeps querying the same member even if the global
     * current account changes later; its ID card number goes into every order query.
     */
    private T_Phr_BaseInfo mMember;

    /**
     * The adapter is built on this same list, so adding or clearing here followed by
     * notifyDataSetChanged is how rows change; a new list is made on every onCreateView.
     */
    private List<OrderQueryResult> orderList;

    private OrderpayAdapter adapter;

    /**
     * Passed as the progress view to both the card lookup and every order query.
     */
    private View loadingView;

    private TextView mEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, which hands it to loadCardBindingAsync.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_order_pay, container, false);
        loadingView = layout.findViewById(R.id.loadingView);
        orderPay_lv = (PullToRefreshListView) layout.findViewById(R.id.payOrderLV);
        mEmptyText = (TextView) layout.findViewById(R.id.text_empty);
        orderList = new ArrayList<OrderQueryResult>();
        adapter = new OrderpayAdapter(orderList, getActivity());
        orderPay_lv.setAdapter(adapter);
        // The card lookup, and through it all order queries, restarts each time the view is
        // created.
        loadCardBindingAsync(mMember);
        initEvents();
        return layout;
    }

    protected void initEvents() {
    }

    /**
     * The parameter shadows the field of the same name and receives the same value.
     */
    private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
        ((BaseActivity) getActivity()).doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // Thrown on the background thread so it reaches onCallFailed, which shows a toast
                // and closes the activity.
                if (NetworkUtil.isServiceAvaliable(getActivity()) == false)
                    throw new Exception(getString(R.string.msg_service_disconnected));
                return WebServiceController.getCarBindingRecs(mMember);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // A null reply and an empty list are both treated as having no bound card.
                if (result == null || result.isEmpty()) {
                    CommonUtils.showNoCardDialog(getActivity(), new INoCardCallback() {

                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind)
                                ((BaseActivity) getActivity()).openActivityForResult(HosCardOperationActivity.class, 1);
                            else {
                                mEmptyText.setText(R.string.msg_empty_no_card);
                                mEmptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // One order query is started per non-null card. orderList is cleared here
                    // once, and each query adds its orders when it returns.
                    orderList.clear();
                    // Notified right after clearing so old rows vanish before any order query
                    // replies.
                    adapter.notifyDataSetChanged();
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        // Null records are skipped, so two valid cards among three records start
                        // two queries.
                        if (cardInfo != null)
                            initData(cardInfo);
                    }
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                String msg = exception.getLocalizedMessage();
                // Concatenating with "" keeps a null message from reaching the logger as null.
                Logger.e("OrderPayActivity", "" + msg);
                ((BaseActivity) getActivity()).showToast(R.string.msg_service_disconnected);
                ((BaseActivity) getActivity()).finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Queries orders for one card with function code 1016 and order status "5", then parses the
     * reply's "Item" array. Calls for several cards run independently, so the rows follow the
     * order in which their replies are handled.
     */
    public void initData(final ExT_Phr_CardBindRec cardInfo) {
        AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<List<OrderQueryResult>>() {

            @Override
            public List<OrderQueryResult> callAsync() throws Exception {
                Request<OrderQuery> request = new Request<OrderQuery>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1016);
                request.getHeader().setAppTypeCode("5");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new OrderQuery());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setOrderNo(null);
                request.getBody().setIDCardNo(mMember.getIDCard());
                // The card number comes from the bound record; cardInfo is already dereferenced
                // here.
                request.getBody().setCardNo(cardInfo.getCardNo());
                request.getBody().setOrderStatus("5");
                if (cardInfo != null && cardInfo.getCardNo() != null)
                    request.getBody().setCardNo(cardInfo.getCardNo());
                JSONObject BodyData = WebUtil.httpExecute(request, true);
                // The anonymous TypeToken subclass keeps the generic List<OrderQueryResult> type
                // at runtime for parsing.
                Type lt = new TypeToken<List<OrderQueryResult>>() {
                }.getType();
                return JsonUtil.toListObject(BodyData, "Item", OrderQueryResult.class, lt);
            }

            @Override
            public void onPostCall(List<OrderQueryResult> result) {
                // The orders are added to those of the other cards. Null entries are dropped so the
                // adapter never receives a null row.
                if (result != null) {
                    for (OrderQueryResult order : result) {
                        if (order != null)
                            orderList.add(order);
                    }
                    adapter.notifyDataSetChanged();
                    // Visibility follows the most recent reply: a non-null but empty list hides
                    // the empty text, while a null reply shows it even if earlier cards added
                    // orders.
                    mEmptyText.setVisibility(View.GONE);
                } else
                    mEmptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCallFailed(Exception exception) {
                Logger.e("OrderPayActivity", "" + exception.getLocalizedMessage());
                // The exception's own message is preferred; the generic disconnected text is used
                // only when it is null.
                if (exception.getLocalizedMessage() != null)
                    ((BaseActivity) getActivity()).showToast(exception.getLocalizedMessage());
                else
                    ((BaseActivity) getActivity()).showToast(R.string.msg_service_disconnected);
            }
        });
    }

}

/*
 * Shows check records for every hospital card bound to the current family account.
 * loadCardBindingAsync first checks the service and loads the bindings. With no cards, a dialog
 * offers to bind one; otherwise each non-null card starts its own request 1615, whose records are
 * appended to the one shared adapter with all groups expanded. If loading the bindings fails, the
 * inherited mHandler receives MSG_FINISH after one second and the screen closes.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.peldalin.selfplatform.module.net.request.T1615;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.ECheckNavAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ECheckNavActivity extends BaseActivity {

    private static final String TAG = ECheckNavActivity.class.getSimpleName();

    private View mLoadingView;
    private ExpandableListView mExCheckNavList;
    private TextView mEmptyText;
    /**
     * One adapter shared by the replies of all cards. Records are only appended and never cleared
     * here.
     */
    private ECheckNavAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_expandable_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initEvents();

        loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
    }


    /**
     * 绑定控件
     */
    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.progressContainer);
        mExCheckNavList = (ExpandableListView) findViewById(android.R.id.list);
        mExCheckNavList.setGroupIndicator(null);
        mEmptyText = (TextView) findViewById(android.R.id.empty);
        mEmptyText.setText(R.string.msg_no_record);
        mEmptyText.setVisibility(View.GONE);
        // Starts with an empty list, so the empty view governs the screen until a reply adds
        // records.
        mAdapter = new ECheckNavAdapter(ECheckNavActivity.this, new ArrayList<G1615>());
        mExCheckNavList.setEmptyView(mEmptyText);
        mExCheckNavList.setAdapter(mAdapter);
        mExCheckNavList.setGroupIndicator(null);
        // MSG_FINISH finishes the screen. Returning false lets the Handler's own handleMessage
        // run as well.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {

    }


    /**
     * Fetches the records for one card, sending its number, its type as text and the hospital
     * code. Nulls are removed later in onPostCall, not here.
     */
    private void getCheckNavListAsync(final ExT_Phr_CardBindRec cardInfo) {

        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1615>>() {
            @Override
            public List<G1615> callAsync() throws Exception {

                Request<T1615> reqObj = new Request<T1615>();
                reqObj.setHeader(new THeader());
                reqObj.getHeader().setFunCode(1615);
                reqObj.getHeader().setAppCode("2");
                reqObj.getHeader().setAppTypeCode("9");
                reqObj.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                reqObj.setBody(new T1615());
                reqObj.getBody().setCardNo(cardInfo.getCardNo());
                reqObj.getBody().setCardType(String.valueOf(cardInfo.getCardType()));
                reqObj.getBody().setHospCode(WebUtil.HOSP_CODE);
                reqObj.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                JSONObject json = WebUtil.httpExecute(reqObj, true);
                final Type type = new TypeToken<List<G1615>>() {
                }.getType();
                return JsonUtil.toListObject(json, "Item", G1615.class, type);
            }

            @Override
            public void onPostCall(List<G1615> g1615List) {
                // The null check runs before nulls are removed. A reply of [null] passes it,
                // shrinks to nothing and adds no records, and no toast is shown.
                if (g1615List != null && !g1615List.isEmpty()) {
                    CommonUtils.removeNull(g1615List);
                    mAdapter.addAll(g1615List);
                } else {
                    // Runs once for each card without records, so two such cards give two toasts.
                    showToast(R.string.msg_no_record);
                    mAdapter.notifyDataSetChanged();
                }

                // Every group is expanded after each reply, including groups added by earlier
                // cards.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mExCheckNavList.expandGroup(i);
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                // The exception's own message is preferred, with the disconnected text as the
                // fallback.
                if (e.getLocalizedMessage() != null) {
                    showToast(e.getLocalizedMessage());
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }

    /**
     * The service check throws inside callAsync, so a missing connection follows the same failure
     * path as a failed request.
     */
    private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                boolean result = NetworkUtil.isServiceAvaliable(ECheckNavActivity.this); //网络连接情况
                if (!result) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }
                return WebServiceController.getCarBindingRecs(mMember);//获得绑定的卡信息
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> cardBindRecs) {
                // A null or empty binding list opens the no-card dialog. Choosing to bind starts
                // HosCardOperationActivity with request code 1; declining shows the no-card text.
                if (cardBindRecs == null || cardBindRecs.isEmpty()) {
                    CommonUtils.showNoCardDialog(ECheckNavActivity.this, new INoCardCallback() {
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
                } else {
                    // Null bindings are skipped, and each remaining card sends its own request
                    // into the same adapter.
                    for (ExT_Phr_CardBindRec cardInfo : cardBindRecs) {
                        if (cardInfo != null) {
                            getCheckNavListAsync(cardInfo);
                        }
                    }
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                String errorMsg = e.getLocalizedMessage();
                // Appending "" keeps the log call working when the message is null.
                Logger.e(TAG, errorMsg + "");
                showToast(R.string.msg_service_disconnected);
                // The delay leaves the toast visible before the handler callback finishes the
                // screen.
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }
}

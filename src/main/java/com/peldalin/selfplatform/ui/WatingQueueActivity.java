/*
 * Shows the current family member's queue entries for their first bound hospital card, with the
 * time of the last refresh. onCreate reads the hospital parameter flags, builds the views and
 * loads the card bindings. The first non-null binding is stored in mCardInfo, and that triggers
 * getQueueListAsync. getQueueListAsync merges a drug-queue request (only when enabled) with a
 * second queue request, sorts the result and refills the shared list behind the adapter. A single
 * refresh button or a popup menu is wired, depending on a flag; the menu can also open a
 * department screen for tomorrow's date, going through a sub-hospital picker when the hospital has
 * sub-hospitals.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1017;
import com.peldalin.selfplatform.module.net.request.T1216;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.G1613;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.WaitingQueueAdapter;
import com.peldalin.selfplatform.ui.adapter.WaitingQueueWordAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.SubHosSelectDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WatingQueueActivity extends BaseActivity {

    public static final String TAG = WatingQueueActivity.class.getSimpleName();

    /**
     * Starts null and is set only by loadCardBindingAsync. Both refresh paths check it before
     * calling getQueueListAsync, because the two request builders read its card number and type
     * directly.
     */
    ExT_Phr_CardBindRec mCardInfo;

    ListView mLvQueueList;
    TextView mTvRefreshTime;
    TextView mEmptyText;
    private View mLoadingView;
    private CheckedTextView mPopMenuButton;
    private Button mBtnRefresh;
    BaseAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter in initViews and is then only cleared and
     * refilled in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<GBodyDatable> mQueueList;

    private PopupMenu.OnDismissListener mOnDismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            // Undoes the checked state that the popup button's click handler set, so the toggle
            // look follows the menu's open state.
            mPopMenuButton.setChecked(false);
        }
    };

    //PopupMenu弹出菜单选中时回调
    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener
            = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Mirrors the refresh button: with a card already known, only the queue is reloaded;
            // otherwise the bindings are reloaded, and on success that also fetches the queue.
            if (itemId == R.id.menu_refresh) {
                if (mCardInfo != null)
                    getQueueListAsync();
                else
                    loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());

            } else if (itemId == R.id.menu_depart_queue) {  //查看科室就诊人数

                // With sub-hospitals, the user must first pick one in a dialog; otherwise the
                // department screen opens directly, without a key_sub_hospital extra.
                if (mHasSubHospital) {
                    getSubHospitalInfoAsync();
                } else {
                    Bundle b = new Bundle();

                    b.putBoolean("is_type_regist", false);
                    // 24*3600*1000 = 86,400,000 ms, which fits in an int, so the product does not
                    // overflow before being added to the long timestamp; the date string is
                    // formatted from now plus one day.
                    long tomorrow=new Date().getTime()+24*3600*1000;
                    b.putString("key_order_date", CommonUtils.phareDateFormat("yyyy-MM-dd",new Date(tomorrow)));
                    b.putSerializable("key_next_activity", WaitingQueueDepartActivity.class);
                    openActivity(DepartExpandableActivity.class,b);
                }
            }
            // Returns false from every branch, so PopupMenu treats no item click as consumed.
            return false;
        }


    };
    private G1017 mSelectedSubHos = null;
    private boolean mHasSubHospital = false;
    /**
     * Defaults to 1 until handleHospitalParams overwrites it from the hospital parameters.
     */
    private int mDepthOfDept = 1;
    private boolean mHasDeptQueue = false;
    private boolean mHasDrugQueue = false;

    /**
     * Builds a function-1017 request carrying the hospital code and terminal number, and parses
     * the reply's "Item" array into G1017 objects. A non-empty result goes to the picker dialog; a
     * null or empty one only shows a toast. On failure it logs, then shows the exception's
     * message, or the generic disconnected text when that message is null.
     */
    private void getSubHospitalInfoAsync() {
        doCancellableAsyncTask(this, getText(R.string.dialog_content_loading), new AsyncCallback<List<G1017>>() {
            @Override
            public List<G1017> callAsync() throws Exception {

                Request<T1017> request = new Request<T1017>();
                request.setHeader(new THeader());
                // The app type "9" and app code "2" header values are repeated verbatim in every
                // request this class builds.
                request.getHeader().setFunCode(1017);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1017());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                JSONObject bodyData = WebUtil.execute(request, true);

                // The anonymous TypeToken subclass keeps the generic List<G1017> type that erasure
                // would otherwise drop, so Gson-based parsing can know the element type.
                Type lt = new TypeToken<List<G1017>>() {
                }.getType();
                return JsonUtil.toListObject(bodyData, "Item", G1017.class, lt);
            }

            @Override
            public void onPostCall(List<G1017> result) {
                if (result != null && !result.isEmpty()) {
                    CommonUtils.removeNull(result);
                    //选择就诊的分院
                    showSubHospitalDialog(result);

                } else {
                    showToast("没有查询到分院信息");
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                Logger.e(TAG, "getDate#onCallFailed", exception);
                if (exception.getLocalizedMessage() != null)
                    showToast(exception.getLocalizedMessage());
                else
                    showToast(R.string.msg_service_disconnected);
            }
        });
    }

    /**
     * Must run before initViews and initEvents, which choose the adapter, the visible button and
     * the listeners from these flags; onCreate keeps that order.
     */
    private void handleHospitalParams() {
        Map<String, String> paramsMap = GlobalSettings.INSTANCE.getHospitalParams();
        mHasSubHospital = HospitalParams.hasSubHospitals(paramsMap);
        mDepthOfDept = HospitalParams.getDepthOfDept(paramsMap);
        mHasDeptQueue = HospitalParams.hasDeptQueue(paramsMap);
        mHasDrugQueue = HospitalParams.hasDrugQueue(paramsMap);
    }

    /**
     * Cancel only dismisses. Confirm stores the selected sub-hospital and picks the department
     * screen by depth: 1 opens the alphabet screen, while 2 or any other value, e.g. 3, opens the
     * expandable screen. The bundle carries the non-registration flag, the sub-hospital,
     * tomorrow's date and the activity to open next.
     */
    private void showSubHospitalDialog(final List<G1017> subHospitals) {
        final SubHosSelectDialog ssDlg = new SubHosSelectDialog(this, subHospitals);
        ssDlg.show(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                        dialog.dismiss();
                    }
                }
                , getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedSubHos = ssDlg.getSelected();
                        Class<?> deptselclz;
                        if (mDepthOfDept == 1) {
                            deptselclz = DepartAlphabetActivity.class;
                        } else if (mDepthOfDept == 2) {
                            deptselclz = DepartExpandableActivity.class;
                        } else {
                            deptselclz = DepartExpandableActivity.class;
                        }

                        Bundle b = new Bundle();
                        b.putBoolean("is_type_regist", false);
                        b.putParcelable("key_sub_hospital", mSelectedSubHos);
                        long tomorrow=new Date().getTime()+24*3600*1000;
                        b.putString("key_order_date", CommonUtils.phareDateFormat("yyyy-MM-dd",new Date(tomorrow)));
                        b.putSerializable("key_next_activity", WaitingQueueDepartActivity.class);
                        openActivity(deptselclz, b);

                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wating_queue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Order matters: the flags are read first, then the views and listeners that depend on
        // them are set up, and the card load comes last because it uses mLoadingView and may fill
        // the list.
        handleHospitalParams();
        initViews();
        initEvents();
        loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void initViews() {

        mTvRefreshTime = (TextView) findViewById(R.id.waiting_queue_refresh_time);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mLvQueueList = (ListView) findViewById(R.id.waiting_queue_list);
        mLoadingView = findViewById(R.id.loadingview);
        mPopMenuButton = (CheckedTextView) findViewById(R.id.waiting_queue_menu);
        mBtnRefresh = (Button) findViewById(R.id.waiting_queue_refresh);

        mQueueList = new ArrayList<>();
        // With a drug queue, WaitingQueueAdapter is used. Otherwise the word adapter is used, and
        // the list gets a 1-pixel gray divider.
        if (mHasDrugQueue) {
            mAdapter = new WaitingQueueAdapter(this, mQueueList);
        } else {
            mAdapter = new WaitingQueueWordAdapter(this, mQueueList);
            mLvQueueList.setDivider(getResources().getDrawable(R.color.darker_gray));
            mLvQueueList.setDividerHeight(1);
        }
        mLvQueueList.setAdapter(mAdapter);
        // The empty text stays visible while mQueueList is empty, which includes the time before
        // the first load finishes.
        mLvQueueList.setEmptyView(mEmptyText);

        // Placeholder until updateTime first runs, which happens after a successful load or a
        // failure that carries a message.
        mTvRefreshTime.setText("--:--");

        // Exactly one of the two controls is visible. initEvents tests the same flag, so only the
        // visible control gets a listener.
        if (mHasDeptQueue) {  //有科室候诊定义，显示弹出按钮
            mBtnRefresh.setVisibility(View.GONE);
            mPopMenuButton.setVisibility(View.VISIBLE);
        } else {  //单科室，显示刷新按钮
            mBtnRefresh.setVisibility(View.VISIBLE);
            mPopMenuButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {

        if (!mHasDeptQueue) {
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCardInfo != null)
                        getQueueListAsync();
                    else
                        loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
                }
            });
        } else {
            //设置弹出菜单事件
            mPopMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the checked look on each click; the dismiss listener clears it again
                    // when the menu closes.
                    mPopMenuButton.setChecked(!mPopMenuButton.isChecked());
                    PopupMenu popMenu = new PopupMenu(WatingQueueActivity.this, v);
                    /* 强制显示icon */
                    try {
                        // Uses reflection to find PopupMenu's private field named mPopup and call
                        // setForceShowIcon(true) on the object it holds, so menu items show icons.
                        // Any failure, such as the field or method not existing, is caught and
                        // printed, and the menu still opens without icons.
                        Field[] fields = popMenu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popMenu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //将我们自定义的menu文件加载到弹出menu中
                    MenuInflater inflater = popMenu.getMenuInflater();
                    inflater.inflate(R.menu.menu_queue, popMenu.getMenu());
                    // A new PopupMenu is built on every click, so the listeners and the inflated
                    // menu are attached fresh each time.
                    popMenu.setOnDismissListener(mOnDismissListener);
                    popMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
                    //显示
                    popMenu.show();
                }
            });
        }
    }

    /**
     * 更新时间
     */
    private void updateTime() {
        mTvRefreshTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    private void getQueueListAsync() {
        // Requires mCardInfo to be set. The drug query runs only when mHasDrugQueue is true; the
        // second query always runs. Each failure is captured separately, so one successful query
        // is enough to show results.
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<GBodyDatable>>() {
            @Override
            public List<GBodyDatable> callAsync() throws Exception {

                List<GBodyDatable> result = new ArrayList<>();

                Exception drugException = null;
                Exception checkException = null;
                // 查询药
                if (mHasDrugQueue) {
                    try {
                        result.addAll(getDrugQueueList());
                    } catch (Exception e) {
                        drugException = e;
                    }
                }
                //查询检查
                try {
                    result.addAll(getQueueList());
                } catch (Exception e) {
                    checkException = e;
                }

                // Sorting uses GBodyDatable's natural ordering. Example: the drug query throws and
                // the other returns two entries, so two entries are shown and the drug error is
                // dropped. If the result is empty, the drug exception is rethrown first; if both
                // queries succeeded with no items, an empty list is returned.
                if (!result.isEmpty()) {
                    CommonUtils.removeNull(result);
                    Collections.sort(result);
                } else {
                    if (drugException != null) {
                        throw drugException;
                    } else if (checkException != null) {
                        throw checkException;
                    }
                }
                return result;
            }

            @Override
            public void onPostCall(List<GBodyDatable> result) {
                // Clears before refilling, so a null or empty result leaves the list showing the
                // empty view rather than stale entries.
                mQueueList.clear();
                if (result != null && !result.isEmpty()) {
                    mQueueList.addAll(result);
                }
                updateTime();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCallFailed(Exception exception) {

                // Only a failure that carries a message clears the list and stamps the time. A
                // message-less failure shows the generic text and keeps the previous entries and
                // refresh time.
                if (exception.getLocalizedMessage() != null) {
                    showToast(exception.getLocalizedMessage());
                    mQueueList.clear();
                    mAdapter.notifyDataSetChanged();
                    updateTime();
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }

    /**
     * Uses function code 1613 but reuses the T1216 body type, filled with the card number and type
     * from mCardInfo; the reply's "Item" array is parsed into G1613 objects.
     */
    private List<G1613> getDrugQueueList() throws Exception {


        Request<T1216> request = new Request<T1216>();
        request.setHeader(new THeader());
        request.getHeader().setFunCode(1613);
        request.getHeader().setAppTypeCode("9");
        request.getHeader().setAppCode("2");
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(new T1216());
        request.getBody().setCardNo(mCardInfo.getCardNo());
        // The card type is sent as its String form, e.g. 1 becomes "1".
        request.getBody().setCardType(String.valueOf(mCardInfo.getCardType()));
        request.getBody().setHospCode(WebUtil.HOSP_CODE);
        request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

        JSONObject bodyData = WebUtil.execute(request, true);

        Type lt = new TypeToken<List<G1613>>() {
        }.getType();
        return JsonUtil.toListObject(bodyData, "Item", G1613.class, lt);
    }

    /**
     * Same request as getDrugQueueList except for function code 1216, with the reply parsed into
     * G1216 objects.
     */
    private List<G1216> getQueueList() throws Exception {

        Request<T1216> request = new Request<T1216>();
        request.setHeader(new THeader());
        request.getHeader().setFunCode(1216);
        request.getHeader().setAppTypeCode("9");
        request.getHeader().setAppCode("2");
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(new T1216());
        request.getBody().setCardNo(mCardInfo.getCardNo());
        request.getBody().setCardType(String.valueOf(mCardInfo.getCardType()));
        request.getBody().setHospCode(WebUtil.HOSP_CODE);
        request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

        JSONObject bodyData = WebUtil.execute(request, true);

        Type lt = new TypeToken<List<G1216>>() {
        }.getType();
        return JsonUtil.toListObject(bodyData, "Item", G1216.class, lt);
    }

    /**
     * Throws the disconnected message before any request when the service check fails. On success,
     * the first non-null record becomes mCardInfo and the queue is fetched. A null or empty result
     * opens the no-card dialog: agreeing opens the card screen with request code 1, and declining
     * shows the no-card text in the empty view.
     */
    private void loadCardBindingAsync(final T_Phr_BaseInfo
                                              member) {
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                if (!NetworkUtil.isServiceAvaliable(WatingQueueActivity.this)) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }

                return WebServiceController.getCarBindingRecs(member);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {

                if (result != null && !result.isEmpty()) {
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            mCardInfo = cardInfo;
                            getQueueListAsync();
                            return;
                        }
                    }
                    // A non-empty list that holds only nulls returns here, without the no-card
                    // dialog and without loading anything.
                    return;
                }
                CommonUtils.showNoCardDialog(WatingQueueActivity.this, new INoCardCallback() {
                    @Override
                    public void isBindNow(boolean isBind) {
                        if (isBind)
                            openActivityForResult(HosCardOperationActivity.class, 1);
                        else {
                            mEmptyText.setText(R.string.msg_empty_no_card);
                            mEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }

            @Override
            public void onCallFailed(Exception exception) {

                // The message is only logged; the toast always uses the generic disconnected text,
                // whatever the cause.
                String msg = exception.getLocalizedMessage();
                Logger.e(TAG, "" + msg);
                //服务不可用
                showToast(R.string.msg_service_disconnected);

            }
        });
    }
}

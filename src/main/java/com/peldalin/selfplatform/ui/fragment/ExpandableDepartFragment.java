/*
 * Shows the hospital's departments as an expandable list and opens a doctor screen, or another
 * chosen activity, when a child department is tapped. DepartLoader fetches the top-level list once
 * the activity is created, using one of three request types picked by the PHR and registration
 * flags. The adapter groups the result. When the hospital parameter enables it, tapping an empty
 * group fetches that group's sub-departments in the background before expanding it. The order
 * date, sub-hospital and registration flag are set before loading and shared by the loader, the
 * child requests and the click intent.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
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
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1211;
import com.peldalin.selfplatform.module.net.request.T1411;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.DoctorActivity;
import com.peldalin.selfplatform.ui.adapter.DepartExpandableAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ExpandableDepartFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<G1211>> {

    private static final String TAG = ExpandableDepartFragment.class
            .getSimpleName();
    private View mLoadingContainer = null;
    private TextView mEmptyText = null;

    /**
     * Activity opened when a child is tapped; null means DoctorActivity. It is also overwritten
     * from the arguments when they carry key_is_from_phr.
     */
    private Class<?> mNextClz = null;
    /**
     * Picks the registration request (function 1211) over the appointment request (1411), both for
     * the loader and for lazy child loads.
     */
    private boolean mIsTypeRegist = true;
    /**
     * Order date copied into every request body; while null the date is left unset and the
     * two-argument loader constructor is used.
     */
    private String mDateOrderStr = null;

    /**
     * Filled from the arguments in onCreateLoader; when true the loader uses the function 1031
     * request and ignores mIsTypeRegist.
     */
    boolean mIsDataFromPhr = false;
    private G1017 mSubHospital = null;
    /**
     * Set only by handleHospParams; while false no group click listener is installed, so groups
     * expand with whatever children the adapter already holds.
     */
    private boolean mNeedDynamicLoading = false;

    DepartExpandableAdapter mAdapter = null;

    /**
     * Mirror of the last loaded top-level list; setListShown reads it to decide whether to show
     * the empty text.
     */
    List<G1211> mDatas = null;

    /**
     * These factories set fields directly instead of an arguments Bundle, so values passed here
     * never appear in getArguments().
     */
    public static ExpandableDepartFragment newInstance(boolean isTypeRegist) {
        ExpandableDepartFragment fragment = new ExpandableDepartFragment();
        fragment.mIsTypeRegist = isTypeRegist;
        return fragment;
    }

    public static ExpandableDepartFragment newInstance(boolean isTypeRegist,
                                                       String orderDate, Class<?> nextClz) {
        ExpandableDepartFragment fragment = new ExpandableDepartFragment();
        fragment.mIsTypeRegist = isTypeRegist;
        fragment.mNextClz = nextClz;
        fragment.mDateOrderStr = orderDate;
        return fragment;
    }

    public static ExpandableDepartFragment newInstance(boolean isTypeRegist,
                                                       String orderDate) {
        ExpandableDepartFragment fragment = new ExpandableDepartFragment();
        fragment.mIsTypeRegist = isTypeRegist;
        fragment.mDateOrderStr = orderDate;
        return fragment;
    }

    /**
     * The value set here reaches lazy child requests and the child-click intent, but the top-level
     * loader takes its sub-hospital code only from the key_sub_hospital argument.
     */
    public void setSubHospCode(G1017 info) {
        mSubHospital = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_depart_expandable,
                container, false);
        mEmptyText = (TextView) layout.findViewById(android.R.id.empty);
        mLoadingContainer = layout.findViewById(R.id.progressContainer);

        return layout;
    }

    /**
     * Only logs; taps on departments are handled by the child click listener installed in
     * setListAdapter.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Logger.d(TAG, "onListItemClick");

    }

    /**
     * Dynamic loading is on only when IsDynamicLoadingSubDepts equals "1", ignoring case; any
     * exception while reading parameters leaves the flag at its previous value, false on first
     * use.
     */
    private void handleHospParams() {
        try {
            mNeedDynamicLoading = "1"
                    .equalsIgnoreCase(HospitalParams.getValue(
                            GlobalSettings.INSTANCE.getHospitalParams(),
                            "IsDynamicLoadingSubDepts"));
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 处理医院参数设置，是否启用动态加载子科室信息？
         */
        handleHospParams();

        // mDatas must exist before setListShown runs, because the overridden setListShown
        // dereferences it.
        mDatas = new ArrayList<G1211>();

        mAdapter = new DepartExpandableAdapter(getActivity());
        // handleHospParams has already run here, so the group click listener is attached only if
        // dynamic loading is enabled.
        setListAdapter(mAdapter);

        setEmptyText("没有科室");

        setListShown(false);
        setHasOptionsMenu(true);
        // A single loader with ID 0 serves the fragment; an existing loader is restarted instead
        // of reused, so a fresh request is always issued.
        int loaderID = 0;
        Loader<List<G1211>> loader = getLoaderManager()
                .getLoader(loaderID);
        // 如果没有Loader,创建一个并调用startLoading()方法
        if (null == loader) {
            getLoaderManager().initLoader(loaderID, null, this);
            // 否则重新启动Loader
        } else {
            getLoaderManager().restartLoader(loaderID, null, this);
        }

    }

    /**
     * Stores the text but keeps it hidden; setListShown(true) reveals it only when mDatas is
     * empty.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        mEmptyText.setText(text);
        mEmptyText.setVisibility(View.GONE);
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        // Requires the fragment layout's list view to be an ExpandableListView, or this cast
        // throws.
        ExpandableListView elv = (ExpandableListView) getListView();
        elv.setGroupIndicator(null);
        elv.setAdapter(adapter);

        if (mNeedDynamicLoading) {
            elv.setOnGroupClickListener(mOnGroupClickListener);
        }

        // The department is read from the tapped child view's tag, so every child view must carry
        // a G1211 tag. The extras carry the registration flag, the order date, the optional
        // sub-hospital and this class's simple name as the caller.
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // do something when a list item is clicked
                Intent i = new Intent();
                G1211 depart = (G1211) v.getTag();
                i.putExtra("Is_type_regist", mIsTypeRegist);
                i.putExtra("Dept", depart);
                i.putExtra("TypeID", 2);
                i.putExtra("orderDate", mDateOrderStr);
                if (mSubHospital != null) {
                    i.putExtra("key_sub_hospital", mSubHospital);
                }
                i.putExtra("key_caller_spec",
                        ExpandableDepartFragment.class.getSimpleName());
                i.setClass(getActivity(), mNextClz == null ? DoctorActivity.class
                        : mNextClz);
                getActivity().startActivity(i);
                return false;
            }
        });

    }

    /**
     * 展开点击事件
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        // A group that already has children, or is already expanded, falls through to the default
        // toggle by returning false. A collapsed empty group returns true to suppress the default
        // expand, and it is expanded in onPostCall once its children arrive.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            boolean isExpanded = parent.isGroupExpanded(groupPosition);

            boolean hasNoChild = mAdapter.getChildrenCount(groupPosition) == 0;

            // Children already loaded or group expanded: default handling
            if (!hasNoChild || isExpanded) {
                return false;
            }

            loadChildDataAtPos(
                    parent,
                    groupPosition,
                    v.findViewById(R.id.expand_group_loading_view),
                    mIsTypeRegist);
            return true;
        }
    };

    /**
     * Runs the child request through AsyncTasks, passing the group's loading view along. The
     * parent department ID comes from the adapter group at groupPos, and isRegist picks the
     * registration or the appointment request.
     */
    private void loadChildDataAtPos(final ExpandableListView parent,
                                    final int groupPos, View loadingView, final boolean isRegist) {
        AsyncTasks.doAsyncTask(loadingView,
                new AsyncCallback<List<G1211>>() {
                    @Override
                    public List<G1211> callAsync() throws Exception {

                        G1211 group = (G1211) mAdapter
                                .getGroup(groupPos);

                        /**
                         * 这里认定是从已经创建的条件下来拿到 子科室代码的
                         */
                        String subHosCode = null;
                        // The sub-hospital code comes from mSubHospital, set either by
                        // setSubHospCode or from the arguments, and stays null when neither was
                        // given.
                        if (mSubHospital != null) {
                            subHosCode = mSubHospital.getSubHospCode();
                        }

                        return isRegist ? getRegistDepart(
                                mDateOrderStr,
                                subHosCode,
                                group.getDeptID()) : getAppointDepart(
                                mDateOrderStr,
                                subHosCode,
                                group.getDeptID());
                    }

                    @Override
                    public void onPostCall(List<G1211> result) {
                        // Null entries are stripped before the children go to the adapter. The
                        // group is expanded even when nothing came back, so it opens empty.
                        if (result != null && !result.isEmpty()) {
                            CommonUtils.removeNull(result);

                            mAdapter.updateLazyChildren(result, groupPos);
                        }
                        parent.expandGroup(groupPos);

                    }

                    // On failure the error is only logged; the group stays collapsed, and a later
                    // tap retries because it still has no children.
                    @Override
                    public void onCallFailed(Exception he) {
                        Logger.e(TAG,
                                "loadChildDataAtPos#onCallFailed", he);
                    }
                });
    }

    /**
     * Replaces ListFragment's own progress handling with the layout's progress container and the
     * custom empty text.
     */
    @Override
    public void setListShown(boolean shown) {
        ExpandableListView elv = (ExpandableListView) getListView();
        if (shown) {
            if (mDatas.isEmpty()) {
                mEmptyText.setVisibility(View.VISIBLE);
            } else {
                mEmptyText.setVisibility(View.GONE);
            }

            // 显示内容
            elv.setVisibility(View.VISIBLE);
            // 隐藏progress bar
            mLoadingContainer.setVisibility(View.GONE);
        } else {
            // 隐藏内容
            elv.setVisibility(View.GONE);
            // 显示progress bar
            mLoadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the loader from the fields, then lets arguments override them. key_is_from_phr
     * switches to the PHR request and also sets mNextClz from key_next_activity. key_sub_hospital
     * supplies the parcelable sub-hospital whose code filters the top-level request.
     */
    @Override
    public Loader<List<G1211>> onCreateLoader(int id, Bundle args) {
        DepartLoader loader;
        if (mDateOrderStr == null) {
            loader = new DepartLoader(getActivity(), mIsTypeRegist);
        } else {
            loader = new DepartLoader(getActivity(), mIsTypeRegist, mDateOrderStr);
        }

        Bundle data = getArguments();
        if (null != data) {
            if (data.containsKey("key_is_from_phr")) {
                mIsDataFromPhr = data.getBoolean("key_is_from_phr",
                        false);
                loader.setDataFromPhr(mIsDataFromPhr);
                mNextClz = (Class<?>) data
                        .getSerializable("key_next_activity");
            }

            if (data.containsKey("key_sub_hospital")) {
                mSubHospital = data
                        .getParcelable("key_sub_hospital");
                loader.setSubHospitalCode(mSubHospital.getSubHospCode());
            }

        }
        return loader;
    }

    /**
     * A null or empty result clears mDatas and skips groupBy, so the empty text appears. The list
     * is revealed only while resumed; otherwise the progress container stays visible. The adapter
     * is posted on EventBus for any subscriber after every load.
     */
    @Override
    public void onLoadFinished(Loader<List<G1211>> loader, List<G1211> datas) {

        mDatas.clear();
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);

            mAdapter.groupBy(datas);

        }

        mAdapter.notifyDataSetChanged();

        if (isResumed()) {
            setListShown(true);
        }

        EventBus.getDefault().post(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<G1211>> loader) {
        mDatas = null;
    }

    /**
     * Static nested loader, so it holds no reference to the fragment. It caches the last result in
     * mDeparts, redelivers it on restart and fetches again only when there is no cache or the
     * content changed.
     */
    private static class DepartLoader extends AsyncTaskLoader<List<G1211>> {

        private List<G1211> mDeparts = null;
        private boolean mIsTypeRegist = true;
        private String mOrderDate = null;
        private boolean mIsDataFromPhr = false;
        private String mSubHospCode = null;

        public DepartLoader(Context context, boolean isTypeRegist) {
            super(context);
            mIsTypeRegist = isTypeRegist;
        }

        public DepartLoader(Context context, boolean isTypeRegist,
                            String orderDate) {
            super(context);
            mIsTypeRegist = isTypeRegist;
            mOrderDate = orderDate;
        }

        public void setDataFromPhr(boolean isFromPhr) {
            mIsDataFromPhr = isFromPhr;
        }

        public void setSubHospitalCode(String subHosCode) {
            mSubHospCode = subHosCode;
        }

        /**
         * PHR variant of the department request: function code 1031, app type "9", no parent
         * department, so top-level departments. The JSON response's "Item" array is parsed into
         * G1211 objects using the TypeToken list type.
         */
        private List<G1211> getDepartFromPhr() throws Exception {
            Request<T1211> req = new Request<T1211>();
            req.setHeader(new THeader());
            req.getHeader().setFunCode(1031);
            req.getHeader().setAppTypeCode("9");
            req.getHeader().setAppCode("2");
            req.getHeader().setReqTime(
                    CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss",
                            new Date()));
            req.setBody(new T1211());
            req.getBody().setHospCode(WebUtil.HOSP_CODE);
            if (mOrderDate != null) {
                req.getBody().setDate(mOrderDate);
            }

            req.getBody().setSubHospCode(mSubHospCode);
            req.getBody().setHospCode(WebUtil.HOSP_CODE);
            req.getBody().setParDeptID(null);
            req.getBody().setPinYinCode(null);
            req.getBody().setNote("123");

            JSONObject response = WebUtil.httpExecute(req, true);
            Type listType = new TypeToken<List<G1211>>() {
            }.getType();

            return JsonUtil.toListObject(response,
                    "Item", G1211.class, listType);
        }

        /**
         * The PHR flag takes precedence over the registration flag. Any exception is logged and
         * posted on EventBus, and null is returned, which onLoadFinished treats as an empty list.
         */
        @Override
        public List<G1211> loadInBackground() {
            List<G1211> departs = null;
            try {
                if (mIsDataFromPhr) {
                    departs = getDepartFromPhr();
                } else {
                    if (mIsTypeRegist) {
                        departs = getRegistDepart(mOrderDate, mSubHospCode,
                                null);

                    } else {
                        departs = getAppointDepart(mOrderDate, mSubHospCode,
                                null);
                    }
                }
            } catch (Exception ae) {
                Logger.e(TAG, "loadInBackground", ae);
                EventBus.getDefault().post(ae);
            }

            return departs;
        }

        /**
         * The result is cached even while stopped, so onStartLoading can hand it over later
         * without another request.
         */
        @Override
        public void deliverResult(final List<G1211> departs) {

            mDeparts = departs;
            if (isStarted()) {
                super.deliverResult(mDeparts);
            }
        }

        @Override
        protected void onReset() {

            // Cancels any running load and drops the cache, so the next start issues a new
            // request.
            super.onReset();
            onStopLoading();
            // release useless resources.
            mDeparts = null;

        }

        // start at creating loader and restarting loader
        @Override
        protected void onStartLoading() {

            super.onStartLoading();
            if (mDeparts != null) {
                super.deliverResult(mDeparts);
            }

            // deliver a loading request when departs is null or data is changed.
            if (mDeparts == null || takeContentChanged()) {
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
     * Registration request: function code 1211, app type "5", type ID "2", plus the terminal
     * number. The loader passes a null parent department ID, while lazy child loading passes the
     * tapped group's department ID.
     */
    private static List<G1211> getRegistDepart(String orderdate,
                                               String subHosCode, String parentDeptID) throws Exception {

        Request<T1211> req = new Request<T1211>();
        req.setHeader(new THeader());
        req.getHeader().setFunCode(1211);
        req.getHeader().setAppTypeCode("5");
        req.getHeader().setAppCode("2");
        req.getHeader().setReqTime(
                CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        req.setBody(new T1211());
        req.getBody().setHospCode(WebUtil.HOSP_CODE);
        if (orderdate != null) {
            req.getBody().setDate(orderdate);
        }

        req.getBody().setTypeID("2");
        req.getBody().setSubHospCode(subHosCode);
        req.getBody().setHospCode(WebUtil.HOSP_CODE);
        req.getBody().setParDeptID(parentDeptID);
        req.getBody().setPinYinCode(null);
        req.getBody().setNote("123");
        req.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

        JSONObject response = WebUtil.httpExecute(req, true);
        Type listType = new TypeToken<List<G1211>>() {
        }.getType();

        return JsonUtil.toListObject(response,
                "Item", G1211.class, listType);

    }

    /**
     * Appointment request: function code 1411, same header fields as the registration request but
     * a T1411 body, with no type ID or terminal number. The response is parsed through the same
     * "Item" array into G1211 objects.
     */
    private static List<G1211> getAppointDepart(String orderdate,
                                                String subHosCode, String parentDeptID) throws Exception {
        Request<T1411> req = new Request<T1411>();
        req.setHeader(new THeader());
        req.getHeader().setFunCode(1411);
        req.getHeader().setAppTypeCode("5");
        req.getHeader().setAppCode("2");
        req.getHeader().setReqTime(
                CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        req.setBody(new T1411());
        if (orderdate != null) {
            req.getBody().setDate(orderdate);
        }

        req.getBody().setSubHospCode(subHosCode);
        req.getBody().setHospCode(WebUtil.HOSP_CODE);
        req.getBody().setParDeptID(parentDeptID);
        req.getBody().setPinYinCode(null);
        req.getBody().setNote("123");

        JSONObject response = WebUtil.httpExecute(req, true);
        Type listType = new TypeToken<List<G1211>>() {
        }.getType();

        return JsonUtil.toListObject(response,
                "Item", G1211.class, listType);
    }
}

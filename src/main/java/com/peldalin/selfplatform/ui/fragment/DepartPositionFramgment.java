/*
 * Lists hospital departments with their locations. The backing list is created in onCreate and
 * wrapped by an ArrayAdapter in onCreateView. Once the activity is created, the list is loaded
 * through the host's progress task. getDepartFromPhr builds a request with function code 1031,
 * sends it, and parses the reply's "Item" array into G1211 records. On success the list is
 * replaced and the adapter notified; on failure an error is shown and the rows stay as they were.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1211;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DepartPositionFramgment extends BaseFragment {
    View mLoadingView;
    ListView mLvDeptPosList;
    DepartPosAdapter mAdapter;
    TextView mTvEmpty;
    /**
     * ArrayAdapter keeps a reference to the list it is given, so changes here reach the adapter
     * once notifyDataSetChanged is called. Allocating it in onCreate lets it outlive a recreated
     * view.
     */
    private List<G1211> mDeptList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeptList = new ArrayList<G1211>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_depart_position, container, false);
        mLvDeptPosList = (ListView) v.findViewById(R.id.depart_pos_position_list);
        mLoadingView = v.findViewById(R.id.layout_loading);
        mTvEmpty = (TextView) v.findViewById(R.id.empty_text);
        // The empty view appears whenever the adapter has no items, which covers both an empty
        // reply and a failed first load.
        mLvDeptPosList.setEmptyView(mTvEmpty);
        mAdapter = new DepartPosAdapter(getActivity(), mDeptList);
        mLvDeptPosList.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started once the activity is attached, so getBaseActivity can reach the host; a
        // recreated activity triggers another load.
        loadDepartAsync();
    }

    private void loadDepartAsync() {
        getBaseActivity().doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1211>>() {

            @Override
            public List<G1211> callAsync() throws Exception {
                return getDepartFromPhr();
            }

            @Override
            public void onPostCall(List<G1211> result) {
                // Cleared before the null and empty check, so either case leaves an empty list and
                // shows the empty view instead of stale rows.
                mDeptList.clear();
                if (result != null && !result.isEmpty()) {
                    mDeptList.addAll(result);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCallFailed(Exception exception) {
                CommonUtils.showError(getBaseActivity(), exception);
                // The list is unchanged here; notifying only refreshes the view from its current
                // contents.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the background thread inside callAsync; parent department and pinyin code are sent
     * as null, and the note is fixed at "123".
     */
    private List<G1211> getDepartFromPhr() throws Exception {
        Request<T1211> request = new Request<T1211>();
        request.setHeader(new THeader());
        request.getHeader().setFunCode(1031);
        request.getHeader().setAppTypeCode("9");
        request.getHeader().setAppCode("2");
        request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

        request.setBody(new T1211());
        request.getBody().setHospCode(WebUtil.HOSP_CODE);
        request.getBody().setParDeptID(null);
        request.getBody().setPinYinCode(null);
        request.getBody().setNote("123");

        JSONObject BodyData = WebUtil.httpExecute(request, true);

        Type lt = new TypeToken<List<G1211>>() {
        }.getType();
        return JsonUtil.toListObject(BodyData, "Item", G1211.class, lt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the two TextViews of a row view so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView dept, pos;
    }

    private class DepartPosAdapter extends ArrayAdapter<G1211> {

        public DepartPosAdapter(Context context, List<G1211> objects) {
            // The resource id is 0 because getView always inflates item_depart_pos itself, so
            // ArrayAdapter's default row creation is never used.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_depart_pos, parent, false);
                holder = new ViewHolder();
                // item_depart_pos must use the platform ids text1 and text2, or these fields stay
                // null and setText fails.
                holder.dept = (TextView) convertView.findViewById(android.R.id.text1);
                holder.pos = (TextView) convertView.findViewById(android.R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            G1211 deptInfo = getItem(position);
            holder.dept.setText(deptInfo.getDeptName());
            // A null location is set to "" so a recycled row doesn't keep the previous
            // department's location.
            if (deptInfo.getLocation() != null) {
                holder.pos.setText(deptInfo.getLocation());
            } else {
                holder.pos.setText("");
            }
            return convertView;
        }

    }
}

/*
 * Shows one hospital's profile. onCreateView binds every view, and onActivityCreated then starts
 * the load. The load first looks in the app-wide memory cache under a fixed key and fills the
 * views at once on a hit. On a miss it sends a request with function code 1013 through the host
 * BaseActivity's progress task, fills the views from the first record of the reply and caches that
 * record, so later instances skip the network. setValue writes each field, and addLink turns the
 * website, and a phone number with no spaces, into underlined text that starts a view intent when
 * clicked.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.cache.AppMemoryCache;
import com.peldalin.selfplatform.common.interfaces.IHyperlinkText;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1013;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1013;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class HospitalIntroductionFragment extends Fragment {

    private ImageView mIvHosLogo;
    private TextView mTvHosName;
    private TextView mTvHosDetails;
    private TextView mTvHosAddress;
    private TextView mTvHosLevel;
    private TextView mTvHosTraffic;
    private TextView mTvHosWebsite;
    private TextView mTvHosFeature;
    private TextView mTvHosPhone;
    private ProgressBar mProgressBar;
    private View mContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate because setValue and the visibility changes
        // use the views bound in onCreateView, which runs before this callback.
        loadHospitalInfoAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_hospital_introduction, null);
        mIvHosLogo = (ImageView) v.findViewById(R.id.hos_intro_logo);
        mTvHosName = (TextView) v.findViewById(R.id.hos_intro_tv_hos_name);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mTvHosDetails = (TextView) v.findViewById(R.id.hos_intro_details);
        mTvHosAddress = (TextView) v.findViewById(R.id.hos_intro_tv_hos_address);
        mTvHosLevel = (TextView) v.findViewById(R.id.hos_intro_tv_hos_level);
        mTvHosTraffic = (TextView) v.findViewById(R.id.hos_intro_tv_traffic);
        mTvHosWebsite = (TextView) v.findViewById(R.id.hos_intro_website);
        mTvHosFeature = (TextView) v.findViewById(R.id.hos_intro_feature);
        mTvHosPhone = (TextView) v.findViewById(R.id.hos_intro_phone);
        mContainer = v.findViewById(R.id.hos_intro_container);

        return v;
    }

    private void setValue(G1013.HospitalInfo info) {
        // Logo
        ImageLoader.getInstance().displayImage(info.getLogoPic(), mIvHosLogo);
        mTvHosName.setText(info.getHospitalName());
        mTvHosAddress.setText(info.getAddress());
        mTvHosTraffic.setText(info.getTrafficGuide());
        mTvHosFeature.setText(info.getFeature());

        String[] array = getResources().getStringArray(R.array.hospital_level);
        // The level is 1-based against the hospital_level array, so a level of 1 picks array[0].
        // It must lie between 1 and the array length, or the index throws.
        mTvHosLevel.setText(array[info.getHospitaLevel() - 1]);
        mTvHosWebsite.setText(info.getHomePage());
        addLink(mTvHosWebsite, Intent.ACTION_VIEW, null);
        mTvHosPhone.setText(info.getPhoneNumber());
        // Splitting on single spaces counts the numbers. "123 456" gives 2 parts and stays plain
        // text, while "12345" gives 1 part and becomes a tel: link.
        if (mTvHosPhone.getText().toString().split(" ").length == 1) {  //有多个电话时不加下划线
            addLink(mTvHosPhone, Intent.ACTION_VIEW, "tel:");
        }


        mTvHosDetails.setText(info.getIntroduction());
    }

    /**
     * Underlines the view's whole current text, from 0 to its length. On click, the intent's data
     * is read from the view at that moment. With extra "tel:", "12345" becomes the URI
     * "tel:12345"; any other extra parses the text itself, so the website text must be a full URI
     * for the view intent to resolve.
     */
    private void addLink(final TextView v, final String action, final String extra) {
        TextUtil.addUnderlineText(getActivity(), v, 0, v.getText().length(), new IHyperlinkText() {
            @Override
            public void hyperlinkClick() {
                Intent i = new Intent();
                i.setAction(action);
                if ("tel:".equals(extra)) {
                    i.setData(Uri.parse(extra + v.getText().toString()));
                } else {
                    i.setData(Uri.parse(v.getText().toString()));
                }
                getActivity().startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assumes the host activity is a BaseActivity; any other host makes this cast throw
     * ClassCastException.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    private void loadHospitalInfoAsync() {
        AppMemoryCache cache = GlobalSettings.INSTANCE.getAppMemoryCache();
        if (cache.containsKey("key_cache_hospital_info")) {
            setValue((G1013.HospitalInfo) cache.get("key_cache_hospital_info"));
            // The cache branch hides the progress bar and shows the content itself, because no
            // async task runs here to change them.
            mProgressBar.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            // The result goes to onPostCall, and a thrown exception goes to onCallFailed. Both
            // show the same toast when no data arrives.
            this.getBaseActivity().doProgressAsyncTask(mProgressBar, new AsyncCallback<G1013>() {

                @Override
                public G1013 callAsync() throws Exception {
                    Request<T1013> request = new Request<T1013>();
                    T1013 t1013 = new T1013();
                    t1013.setHospCode(WebUtil.HOSP_CODE);
                    t1013.setTerminalNo(WebUtil.TERMINAL_NO());
                    t1013.setNote("123");
                    request.setBody(t1013);

                    THeader header = new THeader();
                    header.setAppCode("2");
                    header.setFunCode(1013);
                    // The request is stamped with the current time in "yyyy-MM-dd HH:mm:ss" form.
                    header.setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                    header.setAppTypeCode("phr");
                    request.setHeader(header);
                    return WebUtil.getHospitalInfo(request);
                }

                @Override
                public void onPostCall(G1013 result) {
                    if (result != null) {
                        // Only the first record is used, so the reply body must hold at least one
                        // element, or get(0) throws.
                        G1013.HospitalInfo info = result.getBody().get(0);
                        setValue(info);
                        mContainer.setVisibility(View.VISIBLE);

                        // Caching after display makes the next load take the cache branch with no
                        // request.
                        GlobalSettings.INSTANCE.getAppMemoryCache().put("key_cache_hospital_info", info);
                    } else {
                        // A null result leaves the content container as it was and only shows the
                        // disconnect message.
                        getBaseActivity().showToast(R.string.msg_service_disconnected);
                    }
                }

                @Override
                public void onCallFailed(Exception exception) {
                    getBaseActivity().showToast(R.string.msg_service_disconnected);
                }
            });
        }


    }
}

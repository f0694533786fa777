/*
 * Shows the home screen as a grid of feature entries and opens the activity class held in each
 * tapped cell's view tag. Five entries open directly; all others first check the login state and
 * send the user to LoginActivity when not logged in. On platforms where Version.isGeJELLY_BEAN()
 * holds, a scroll listener shows one of three arrow buttons with a glitter animation when
 * scrolling stops, depending on whether the grid is at its top, its bottom or in between. Older
 * platforms hide all three arrows.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.Version;
import com.peldalin.selfplatform.ui.HealthEduActivity;
import com.peldalin.selfplatform.ui.HospitalIntroductionActivity;
import com.peldalin.selfplatform.ui.LoginActivity;
import com.peldalin.selfplatform.ui.MapNavActivity;
import com.peldalin.selfplatform.ui.SmartTreatActivity;
import com.peldalin.selfplatform.ui.adapter.HomeLayoutAdapter;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;
import com.peldalin.selfplatform.ui.base.BaseFragment;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    protected HomeLayoutAdapter mHomeLayoutAdapter;
    protected GridView mHomeLayout;

    private ImageButton mIbIndicatorUp;
    private ImageButton mIbIndicatorcenter;
    private ImageButton mIbIndicatorDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so its root gets no layout params from a container.
        View layout = View.inflate(getActivity(), R.layout.fragment_home, null);
        mHomeLayout = (GridView) layout.findViewById(R.id.home_layout);
        mIbIndicatorUp = (ImageButton) layout.findViewById(R.id.home_grd_indicator_up);
        mIbIndicatorcenter = (ImageButton) layout.findViewById(R.id.home_grd_indicator_center);
        mIbIndicatorDown = (ImageButton) layout.findViewById(R.id.home_grd_indicator_down);
        // 默认设置为不显示
        mIbIndicatorUp.setVisibility(View.GONE);
        mIbIndicatorcenter.setVisibility(View.GONE);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHomeLayoutAdapter = new HomeLayoutAdapter(getActivity());

        mHomeLayout.setAdapter(mHomeLayoutAdapter);
        mHomeLayout.setOnItemClickListener(this);

        if (Version.isGeJELLY_BEAN()) {
            mHomeLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            	/**
            	 * @desc 在Jelly Bean版本后进行滑动位置检测的监听器
            	 */
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Logger.d(TAG, "onScrollStateChanged,"
                            + mHomeLayout.getMeasuredHeight());
                    // Indicators are recomputed only when scrolling comes to rest, not during a
                    // fling.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // 1. get value of different type.
                        float mTopY = mHomeLayout.getChildAt(0).getY();
                        float mBottomY = mHomeLayout.getChildAt(mHomeLayout
                                .getChildCount() - 1).getY();
                        int columnHeight = mHomeLayout.getColumnWidth();

                        // With six or fewer cells on screen, all three arrows are hidden.
                        if (mHomeLayout.getChildCount() <= 6) {
                            mIbIndicatorUp.setVisibility(View.GONE);
                            mIbIndicatorcenter.setVisibility(View.GONE);
                            mIbIndicatorDown.setVisibility(View.GONE);
                        }// 功能项位于顶部的时候
                        else if (mHomeLayout.getFirstVisiblePosition() == 0 && mTopY == 0) {
                            // 显示指导方向标
                            mIbIndicatorUp.setVisibility(View.GONE);
                            mIbIndicatorcenter.setVisibility(View.GONE);
                            mIbIndicatorDown.setVisibility(View.VISIBLE);
                            // 添加上下晃眼动画
                            mIbIndicatorDown.startAnimation(AnimationUtils
                                    .loadAnimation(getActivity(),
                                            R.anim.glitter));
                        }// 功能项滑动到底部的时候
                        else if (mBottomY + columnHeight
                                - mHomeLayout.getMeasuredHeight() < 1) {
                            // 显示指导方向标
                            mIbIndicatorUp.setVisibility(View.VISIBLE);
                            mIbIndicatorcenter.setVisibility(View.GONE);
                            mIbIndicatorDown.setVisibility(View.GONE);
                            // 添加上下晃眼动画
                            mIbIndicatorUp.startAnimation(AnimationUtils
                                    .loadAnimation(getActivity(),
                                            R.anim.glitter));
                        }// 当既没有滑动到顶部，也没有滑动到底部的时候
                        else {
                            // 显示指导方向标
                            mIbIndicatorUp.setVisibility(View.GONE);
                            mIbIndicatorcenter.setVisibility(View.VISIBLE);
                            mIbIndicatorDown.setVisibility(View.GONE);
                            // 添加上下晃眼动画
                            mIbIndicatorcenter.startAnimation(AnimationUtils
                                    .loadAnimation(getActivity(),
                                            R.anim.glitter));
                        }

                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });
        } else // for early android platform
        {
            mIbIndicatorUp.setVisibility(View.GONE);
            mIbIndicatorcenter.setVisibility(View.GONE);
            mIbIndicatorDown.setVisibility(View.GONE);
        }
    }

    /**
     * To check if the user is logged in. If not, switching to the login
     * page; or OK.
     */
    private boolean CheckAutentication() {
        boolean flag;
        // 判断是否已经登录？
        if (GlobalSettings.INSTANCE.isIsLogined()) {
            flag = true;
        } else {
            getBaseActivity().openActivityForResult(LoginActivity.class,
                    38177);
            flag = false;
        }
        return flag;
    }

    /**
     * The tag is compared by identity with Class objects, and a cell with no tag does nothing. A
     * protected feature is not opened after a successful login from this method; the user has to
     * tap again.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long id) {
        Object clz = view.getTag();
        if (clz == null) {
            return;
        }
        // 这些功能无需登录
        if (clz == HealthEduActivity.class
                || clz == HealthBaikeActivity.class
                || clz == MapNavActivity.class
                || clz == SmartTreatActivity.class
                || clz == HospitalIntroductionActivity.class) {
            getBaseActivity().openActivity((Class) view.getTag());
            return;
        }
        // 判断是否已经登录？
        if (CheckAutentication()) {
            getBaseActivity().openActivity((Class) view.getTag());
        }
    }
}

/*
 * Builds a four-tab screen in which TabsAdapter ties a TabHost to a ViewPager. Each tab shows one
 * fragment class, which the adapter creates from the class and the optional argument bundle passed
 * to addTab.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.DepartPositionFramgment;
import com.peldalin.selfplatform.ui.fragment.DoctorAsDepartListFragment;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;
import com.peldalin.selfplatform.ui.fragment.HospitalIntroductionFragment;

/**
 * 医院介绍：四个标签页 (医院介绍、科室位置、医生介绍、科室介绍)，与 PriceQueryActivity 一样经 TabsAdapter 切换。
 * 不需要登录。
 */
public class HospitalIntroductionActivity extends BaseActivity {

	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_host);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.hptTitle);

		initTabHost();
		initViews();
		initEvents();
	}

	private void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run on a TabHost obtained with findViewById before tabs are added, so it
		// comes before the adapter is created.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Tabs appear in the order of the addTab calls below, and the tag strings identify each
		// tab.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// 医院介绍
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_hospital_intro")
				.setIndicator(getString(R.string.screens_tab_hospital_intro)), HospitalIntroductionFragment.class, null);
		// 科室位置
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_depart_position")
				.setIndicator(getString(R.string.screens_tab_depart_position)), DepartPositionFramgment.class, null);
		// 医生介绍
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_doctors")
				.setIndicator(getString(R.string.screens_tab_doctors)), DoctorAsDepartListFragment.class, null);
		// 科室介绍：1031 的科室，点科室打开 RichTextActivity（1032 的简介）
		Bundle args = new Bundle();
		// Only this tab gets arguments: a flag, and the activity class to open when an entry is
		// picked, passed as a Serializable Class object.
		args.putBoolean("key_is_from_phr", true);
		args.putSerializable("key_next_activity", RichTextActivity.class);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_depart_intro")
				.setIndicator(getString(R.string.screens_tab_depart_intro)), ExpandableDepartFragment.class, args);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so these slide animations
		// replace the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

/*
 * Shows two price-lookup tabs, drug prices and medical-service prices. Both are the same
 * PriceQueryFragment, told apart by the "key_price_type" argument: 1 for drugs, 2 for medical
 * items. TabsAdapter links the TabHost with the ViewPager. initTabHost must run after
 * setContentView, because it looks up both views.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.PriceQueryFragment;

public class PriceQueryActivity extends BaseActivity {
	private static final String TAG = PriceQueryActivity.class.getSimpleName();

	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_host);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initTabHost(savedInstanceState);
		initViews();
		initEvents();
	}

	private void initTabHost(Bundle savedInstanceState) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before adding tabs to a TabHost found by ID rather than hosted by a
		// TabActivity.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		//药品查询
		Bundle args1 = new Bundle();
		// The fragment reads this value to choose what to query. Tabs appear in the order they are
		// added, so drugs come first.
		args1.putInt("key_price_type", 1);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_durg_price")
				.setIndicator("药价查询"), PriceQueryFragment.class, args1);

		//医疗查询
		Bundle args2 = new Bundle();
		args2.putInt("key_price_type", 2);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab_medical_price")
				.setIndicator("医疗查询"), PriceQueryFragment.class, args2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}

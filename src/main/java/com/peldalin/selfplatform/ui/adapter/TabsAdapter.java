/*
 * Couples a TabHost and a ViewPager in both directions, so a tap on a tab turns the page and a
 * swipe selects the tab. The constructor installs this object as the pager's adapter and as both
 * listeners. addTab then registers each page's Fragment class and arguments in the same order the
 * tabs are added, so a tab index equals a page position. Pages are created lazily through getItem
 * and remembered per position in instantiateItem, so callers can reach the live Fragment.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 TabHost 的标签和 ViewPager 的页面连在一起：点标签翻页，翻页切换标签。
 * 每次切换标签都在默认 EventBus 上发送该标签的 tag（String）。
 */
public class TabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	/**
	 * Index i matches TabHost tab i and ViewPager page i because addTab appends to both together.
	 */
	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
	// 已创建的页面 Fragment，按位置
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	/**
	 * Fragment class and arguments for one page; getItem turns them into a new instance.
	 */
	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * 标签本身不带内容，内容由 ViewPager 显示
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// TabHost needs content for each tab, so an empty zero-size view is supplied while the
			// pager shows the real page.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Content must be set before TabHost.addTab; the dummy view keeps the TabHost's own
		// content area empty.
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		mTabHost.addTab(tabSpec);
		// Tells the pager that its page count grew, so the new page can be shown.
		notifyDataSetChanged();
	}

	/**
	 * 该位置上当前存活的 Fragment；页面尚未创建时为 null
	 */
	public Fragment getCurrentItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// FragmentPagerAdapter calls this only when no Fragment exists yet for the position; args
		// may be null.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 新建或恢复的 Fragment 都经过这里
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Records every fragment, including ones the FragmentManager restores, so getCurrentItem
		// can find it; entries are replaced, never removed.
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Moves the pager to the tab's index before posting, so subscribers run after the page
		// switch was requested.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		// Posts the tag string on every tab change, whether it came from a tap or from
		// onPageSelected.
		EventBus.getDefault().post(tabId);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 只在标签确有变化时切换，避免同一标签再次触发 onTabChanged
		if (mTabHost.getCurrentTab() != position) {
			// This fires onTabChanged, which sets the pager to the same position it already has,
			// so the round trip ends there.
			mTabHost.setCurrentTab(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

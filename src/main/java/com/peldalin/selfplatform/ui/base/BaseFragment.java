/*
 * Fragment base that exposes its host activity cast to BaseActivity, so subclasses can use its
 * navigation, toast and task helpers.
 */
package com.peldalin.selfplatform.ui.base;

import android.support.v4.app.Fragment;

/**
 * 放在 BaseActivity 中的 Fragment 的基类。
 */
public class BaseFragment extends Fragment {

	public BaseActivity getBaseActivity() {
		// Throws ClassCastException if the host is not a BaseActivity, and returns null while
		// detached.
		return (BaseActivity) getActivity();
	}
}

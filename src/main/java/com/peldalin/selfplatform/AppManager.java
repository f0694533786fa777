/*
 * Process-wide registry of open Activity objects behind one shared instance. Screens register and
 * unregister themselves, and killAllActivity finishes every registered one. All three mutators
 * lock that same instance, so the list is never changed from two threads at once.
 */
package com.peldalin.selfplatform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的界面（BaseActivity 在 onCreate 加入、onDestroy 移除），可一次全部关闭。
 */
public class AppManager {

	private static final AppManager INSTANCE = new AppManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		// Duplicates are skipped, so a screen registered twice still needs only one removal.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** 关闭所有打开着的界面 */
	public synchronized void killAllActivity() {
		// Copying and clearing before the loop means finish() is called on a snapshot.
		// removeActivity calls that arrive later from destroyed screens find nothing left to
		// remove and cannot disturb this iteration.
		List<Activity> all = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}

/*
 * Runs a one-shot sync on a worker thread when started with ACTION_SERVICE_DATA: it fetches the
 * current user's family members, picks the one matching the current family account and saves it to
 * the local database. The user and family account are read from GlobalSettings before the thread
 * starts. The completion broadcast goes out after the sync whether it saved, skipped or failed, so
 * a receiver waiting for it always hears back. Any other start stops the service at once.
 */
package com.peldalin.selfplatform.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;

import java.util.List;

/**
 * 登录后的数据同步（action com.peldalin.phr.ACTION_SERVICE_DATA）：
 * 从服务端取账户的家庭成员，把当前家庭成员的最新资料存入本地数据库，
 * 完成后用 setLocalBroadcastmanager 给的 LocalBroadcastManager 发出同名广播，然后停止。
 */
public class DataService extends Service {

	public static final String ACTION_SERVICE_DATA = "com.peldalin.phr.ACTION_SERVICE_DATA";

	private static final String TAG = DataService.class.getSimpleName();

	/**
	 * Static, so the manager given to setLocalBroadcastmanager is shared by every instance; while
	 * it is null no completion broadcast is sent.
	 */
	private static LocalBroadcastManager sLocalBroadcastManager;

	public static void setLocalBroadcastmanager(LocalBroadcastManager manager) {
		sLocalBroadcastManager = manager;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null || !ACTION_SERVICE_DATA.equals(intent.getAction())) {
			// stopSelf with a startId only stops the service when no later start has arrived.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final T_UserInfo user = GlobalSettings.INSTANCE.getCurrentUser();
		final T_Phr_BaseInfo current = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					syncFamilyAccount(user, current);
				} catch (Exception e) {
					Logger.e(TAG, "sync failed", e);
				}
				if (sLocalBroadcastManager != null) {
					sLocalBroadcastManager.sendBroadcast(new Intent(ACTION_SERVICE_DATA));
				}
				// Each worker stops with its own startId, so an earlier thread finishing does not
				// end a service that a later start is still using.
				stopSelf(startId);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	/**
	 * 当前家庭成员（没有时为主成员）的服务端资料存入本地
	 */
	private void syncFamilyAccount(T_UserInfo user, T_Phr_BaseInfo current) throws Exception {
		if (user == null) {
			return;
		}
		List<T_Phr_BaseInfo> members = WebServiceController.getFamilyMembers(user);
		if (members == null) {
			return;
		}
		// With current null the first non-null member is taken; with a current whose EhrID is null
		// nothing matches and nothing is saved.
		T_Phr_BaseInfo found = null;
		for (T_Phr_BaseInfo member : members) {
			if (member == null) {
				continue;
			}
			if (current == null || (current.getEhrID() != null && current.getEhrID().equals(member.getEhrID()))) {
				found = member;
				break;
			}
		}
		if (found != null) {
			// init runs with the application context before every save, so the save does not rely
			// on the database having been set up elsewhere.
			DBController.INSTANCE.init(getApplicationContext());
			DBController.INSTANCE.saveFamilyAccount(found);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

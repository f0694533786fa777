/*
 * Base for the app's screens. onCreate initializes GlobalSettings and registers the activity with
 * AppManager, and onDestroy unregisters it, so AppManager tracks live screens. Helpers wrap
 * navigation with fixed slide animations (left-slide on open, right-slide on close), show toasts
 * from any thread, and hand background work to AsyncTasks with either a dialog or an inline
 * progress view. mHandler runs on the main looper and closes the screen on MSG_FINISH, so a
 * delayed message can end it later.
 */
package com.peldalin.selfplatform.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppManager;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;

/**
 * 所有界面的基类（AppCompat，带 ActionBar）。
 * onCreate 先调用 GlobalSettings.INSTANCE.init(this)；子类在自己的 onCreate 中 setContentView 并调用 initViews / initEvents。
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** 延时关闭界面的消息（默认 mHandler 处理它） */
	protected static final int MSG_FINISH = 8193;

	/**
	 * 主线程 Handler；子类可以换成自己的。默认的处理 MSG_FINISH：带右滑动画关闭界面。
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// For example, mHandler.sendEmptyMessageDelayed(MSG_FINISH, delay) closes the screen
			// after the delay; other messages return false so they get default handling.
			if (msg.what == MSG_FINISH) {
				finish(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so settings are ready before any work in the superclass's
		// onCreate.
		GlobalSettings.INSTANCE.init(this);
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, the reverse of the order used in onCreate.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	/** ActionBar 左上角显示返回 */
	public void addHomeButton() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/** 左上角返回：带右滑动画关闭界面 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Skips a second finish when a tap arrives while the screen is already closing; the
			// event is still reported as handled.
			if (!isFinishing()) {
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 关闭界面并使用给定的切换动画 */
	public void finish(int enterAnim, int exitAnim) {
		finish();
		// overridePendingTransition must follow finish() to change the closing animation.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void openActivity(Class<?> clz) {
		openActivity(clz, null);
	}

	public void openActivity(Class<?> clz, Bundle bundle) {
		Intent intent = new Intent(this, clz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Left-slide in on open, the counterpart of the right-slide used when closing.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void openActivityForResult(Class<?> clz, int requestCode) {
		// This overload passes no extras, unlike openActivity with a Bundle.
		startActivityForResult(new Intent(this, clz), requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/** 显示提示；msg 为 null 时不显示。可在任意线程调用。 */
	public void showToast(final String msg) {
		if (msg == null) {
			return;
		}
		// On the main thread the toast is shown at once; from any other thread it is posted
		// through runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 带可取消进度框的后台任务（取消后不再回调） */
	public <T> void doCancellableAsyncTask(Context context, CharSequence message, AsyncCallback<T> callback) {
		// The CharSequence is converted to a String, and null stays null. The final true makes the
		// progress dialog cancellable.
		AsyncTasks.doAsyncTask(context, message == null ? null : message.toString(), callback, true);
	}

	/** 带不可取消进度框的后台任务 */
	public <T> void doForcableAsyncTask(Context context, CharSequence message, AsyncCallback<T> callback) {
		// Same call with false, so the progress dialog cannot be cancelled.
		AsyncTasks.doAsyncTask(context, message == null ? null : message.toString(), callback, false);
	}

	/** 后台任务，进行时显示 progressView（可为 null），结束后隐藏 */
	public <T> void doProgressAsyncTask(View progressView, AsyncCallback<T> callback) {
		AsyncTasks.doSilAsyncTask(progressView, callback);
	}
}

/*
 * Runs a callback's work on a shared pool of daemon threads and delivers the outcome back on the
 * main thread. The doAsyncTask overloads first show a progress dialog or a loading view, and every
 * entry point then calls run. run executes callAsync and captures the result or the exception. It
 * then posts one main-thread step that hides the UI, drops the outcome if the dialog was
 * cancelled, and otherwise calls onCallFailed or onPostCall.
 */
package com.peldalin.selfplatform.module.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台任务：callAsync 在后台线程执行，onPostCall / onCallFailed 通过主线程的 Handler 回到主线程。
 * 任务要在主线程发起（会显示进度框或加载视图）。
 */
public class AsyncTasks {

	private static final String TAG = AsyncTasks.class.getSimpleName();

	/**
	 * Cached pool: idle threads are reused, and new ones are named AsyncTasks-1, AsyncTasks-2 and
	 * so on. They are daemons, so they do not block JVM shutdown.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int mCount;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTasks-" + (++mCount));
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 带进度框的任务。
	 * 
	 * @param message 进度框文字，null 时为"加载中…"
	 * @param cancelable 进度框能否取消；取消后不再回调
	 */
	public static <T> void doAsyncTask(Context context, String message, AsyncCallback<T> callback,
			boolean cancelable) {
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		ProgressDialog dialog = null;
		// A finishing Activity gets no dialog and dialog stays null; any other context still shows
		// one.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message != null ? message : context.getString(R.string.core_loading));
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling only sets the flag; callAsync keeps running and its result is discarded
			// later.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancelled.set(true);
				}
			});
			dialog.show();
		}
		run(callback, null, dialog, cancelled);
	}

	/** 任务进行时显示 loadingView（可为 null），结束后隐藏 */
	public static <T> void doAsyncTask(View loadingView, AsyncCallback<T> callback) {
		run(callback, loadingView, null, new AtomicBoolean(false));
	}

	/** 没有进度框的任务：只显示/隐藏 loadingView（可为 null） */
	public static <T> void doSilAsyncTask(View loadingView, AsyncCallback<T> callback) {
		run(callback, loadingView, null, new AtomicBoolean(false));
	}

	private static <T> void run(final AsyncCallback<T> callback, final View loadingView,
			final ProgressDialog dialog, final AtomicBoolean cancelled) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				// Only Exception is caught; an Error thrown here ends the worker without any
				// callback.
				try {
					result = callback.callAsync();
				} catch (Exception e) {
					error = e;
				}
				final T r = result;
				final Exception err = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						// The loading view and dialog are cleared before the cancel check, so the
						// UI is reset even for a cancelled task.
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						if (dialog != null) {
							dismiss(dialog);
						}
						if (cancelled.get()) {
							return;
						}
						if (err != null) {
							Logger.e(TAG, "callAsync failed", err);
							callback.onCallFailed(err);
						} else {
							callback.onPostCall(r);
						}
					}
				});
			}
		});
	}

	private static void dismiss(ProgressDialog dialog) {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// 界面已经销毁，窗口不在了
		}
	}
}

package com.peldalin.selfplatform.module.net;

/**
 * 后台任务的回调，见 AsyncTasks。
 */
public interface AsyncCallback<T> {

	/** 在后台线程执行（网络请求等） */
	T callAsync() throws Exception;

	/** callAsync 成功返回后，在主线程调用 */
	void onPostCall(T result);

	/** callAsync 抛出异常时，在主线程调用 */
	void onCallFailed(Exception exception);
}

/*
 * Builds a fresh HttpClient for each SelfAsyncTask fetch of the payment page. Each client has
 * fixed timeouts and a single-connection manager that knows only the plain http scheme.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 中行支付页面用的 HttpClient。SelfAsyncTask 每次用完都会关闭它的连接管理器，
 * 所以每次调用都新建一个。
 * 连接管理器只注册 http：HttpClient 默认的 https 工厂（org.apache.http.conn.ssl）与 Android 平台自带的
 * 同名旧类冲突，类初始化即失败。
 */
public class DemoHttp {

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	/** 读取超时（毫秒） */
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	public static HttpClient getCustomClient(Context context) {
		// The connection request timeout (the wait to lease the manager's one connection) reuses
		// the 15-second connect limit. Reading a response may stall for up to 30 seconds between
		// packets.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.build();
		// With only "http" registered, an https gateway URL has no socket factory, and the request
		// fails before connecting.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.build();
	}
}

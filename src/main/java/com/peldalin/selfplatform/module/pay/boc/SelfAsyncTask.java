/*
 * Runs an HTTP GET off the main thread and shows the reply as HTML in a WebView. doInBackground
 * takes a URL and a list of name-value pairs, and doGet appends them as a query string and
 * executes the request. onPostExecute passes any non-null result to a Handler, which loads it into
 * the WebView. A null result is dropped, so the WebView keeps its previous content.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 自定义AsyncTask联网——建立异步任务
 *
 */
public class SelfAsyncTask extends AsyncTask<Object, Integer, String> {
	private static int BUFFSIZE = 1024 * 8;
	private static boolean flag_sign = true;

	public static String JSESSIONID = null;
	/**
	 * Written by every doInBackground call, so tasks running at the same time overwrite one
	 * another's value.
	 */
	public static String url = null;
	/** WebView */
	private WebView webView;

	// Handler处理异步信息
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result is rendered as HTML into the WebView this task was constructed with.
			String result = (String) msg.obj;
			// 从网络获取结果
			webView.loadDataWithBaseURL(null,result,"text/html","UTF-8","http://www.baidu.com/");

		}
	};

	private Context mContext;

	/**
	 * Construct on a thread with a Looper, because the Handler field binds to the constructing
	 * thread.
	 */
	public SelfAsyncTask(WebView webView, Context context) {
		this.webView = webView;
		this.mContext = context;
	}

	/***
	 * @param serverURI
	 *            请求地址
	 * @return String请求返回内容，请求失败时为null
	 */
	public static String doGet(String serverURI,
                               List<NameValuePair> nameValuePairList, Context mContext,
                               Handler mHandler_sign) {
		StringBuilder server = new StringBuilder();
		// The "?" is always appended, so an empty list gives a URL ending in "?". The pairs (" a
		// ", "1") and ("b", "2 ") give "?a=1&b=2". A null name or value throws here, before the
		// try block, so that exception propagates instead of being returned.
		server.append("?");
		int nameValuePairListSize = nameValuePairList.size();
		int i = 0;
		for (NameValuePair n : nameValuePairList) {
			String name = n.getName();
			name = name.trim();
			server.append(name);
			server.append("=");
			String value = n.getValue();
			value = value.trim();
			server.append(value);
			i++;
			// The counter leaves out the separator after the last pair.
			if (i < nameValuePairListSize)
				server.append("&");
		}

		serverURI += server.toString();

		Log.i("url", serverURI);
		HttpClient client = null;
		try {
			HttpGet httpGet = new HttpGet(serverURI);
			client = DemoHttp.getCustomClient(mContext);
			HttpResponse httpResponse = client.execute(httpGet);

			// 接受返回的参数信息
			String responseText = null;

			// 接受网络访问状态码
			int webStatusCode = -1;
			webStatusCode = httpResponse.getStatusLine().getStatusCode();
			String reasonPhrase = httpResponse.getStatusLine()
					.getReasonPhrase();
			// 接受相应内容
			HttpEntity responseEntity = httpResponse.getEntity();
			// Only status 200 reads the body; any other status leaves responseText null, and the
			// caller receives that null.
			if (webStatusCode == 200) {
				responseText = EntityUtils.toString(responseEntity, "UTF-8");
				Log.i("HttpGet", "HttpGet方式请求成功，返回数据如下：" + responseText);
				byte[] bytes = responseText.getBytes();
				responseText = new String(bytes, "UTF-8");
			} else {
				Log.i("HttpPost", "HttpPost方式请求失败");
			}
			return responseText;

		} catch (ClientProtocolException e) {
			// Failures are returned as the exception's message instead of being thrown, so a
			// non-null message reaches onPostExecute and is rendered like a normal reply.
			return e.getMessage();
		} catch (Throwable e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			// Shutting down in finally releases the connection manager on every path, including
			// the early returns above.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected String doInBackground(Object... args) {
		// 取出第一个参数
		url = (String) args[0];
		// 取出第二个参数
		List<NameValuePair> nameValuePairList = (List<NameValuePair>) (args[1]);
		// Expects args[0] to be the URL string and args[1] a List of NameValuePair; any other type
		// fails with ClassCastException on the background thread.
		return doGet(url, nameValuePairList, mContext, mHandler);
	}

	@Override
	protected void onPreExecute() {

	}

	/** 将请求结果交给Handler显示 */
	@Override
	protected void onPostExecute(String result) {
		// 从网络获取结果
		if (null != result) {
			// 新建Message信息
			Message msg = new Message();
			// 指定多线程操作接受的消息
			msg.obj = result;
			// 传递消息
			mHandler.sendMessage(msg);
		}
	}
}

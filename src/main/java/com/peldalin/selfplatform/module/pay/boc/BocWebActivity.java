/*
 * Shows a payment page in a WebView and turns the page's final redirect into a result screen.
 * onCreate reads the three card extras and the return URL resource, then wires the WebViewClient
 * before loadPayPage starts the request, so the return URL is already known when any redirect
 * arrives. loadPayPage resolves the gateway address against WebUtil.SERVER_URL and hands
 * SelfAsyncTask the encoded parameters, including the return URL itself. handleUrl watches every
 * navigation: a URL that begins with that return URL has its query values forwarded to
 * BocSuccessActivity, and this screen closes.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 中国银行网页支付：用 SelfAsyncTask 取银行的支付页面（地址为设置 boc_gateway_url，相对于 WebUtil.SERVER_URL），
 * 显示在 WebView 中；页面回到 App 的返回地址（设置 boc_return_url）时，带着地址中的结果打开 BocSuccessActivity。
 * 由 MobileSettleActivity 打开，extras："name"、"cardNum"、"chargeNum"。
 */
public class BocWebActivity extends BaseActivity {

	private static final String TAG = BocWebActivity.class.getSimpleName();

	private WebView mWebView;

	private String mName;
	private String mCardNum;
	private String mChargeNum;
	/**
	 * Read once in onCreate and used in two places: as the returnUrl parameter sent to the gateway
	 * and as the prefix handleUrl matches. Because both come from this one field, they always
	 * agree.
	 */
	private String mReturnUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boc_web);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.pay_title_boc);

		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mCardNum = intent.getStringExtra("cardNum");
		mChargeNum = intent.getStringExtra("chargeNum");
		// Must be set before initEvents and loadPayPage, because handleUrl calls startsWith on it
		// and that call would throw on null.
		mReturnUrl = getString(R.string.boc_return_url);

		initViews();
		initEvents();
		loadPayPage();
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.boc_web_view);
	}

	@Override
	protected void initEvents() {
		// Both overloads route to handleUrl. Older platform versions call the String overload; the
		// WebResourceRequest overload is used from API 24 on.
		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(url);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleUrl(request.getUrl().toString());
			}
		});
	}

	/** 用 SelfAsyncTask 取支付页面；参数值先做 URL 编码（SelfAsyncTask 原样拼接） */
	private void loadPayPage() {
		String gatewayUrl;
		try {
			// java.net.URL resolves the resource value as a relative reference. A plain path is
			// appended to the server URL's directory, a path with a leading slash replaces the
			// server path, and a full URL is kept as is. A malformed result ends the screen with
			// the disconnection message.
			gatewayUrl = new URL(new URL(WebUtil.SERVER_URL), getString(R.string.boc_gateway_url)).toString();
		} catch (MalformedURLException e) {
			Logger.e(TAG, "loadPayPage", e);
			showToast(R.string.msg_service_disconnected);
			finish(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}

		// An absent extra is encoded as an empty string, so all four names are always sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", encode(mName)));
		params.add(new BasicNameValuePair("cardNum", encode(mCardNum)));
		params.add(new BasicNameValuePair("chargeNum", encode(mChargeNum)));
		params.add(new BasicNameValuePair("returnUrl", encode(mReturnUrl)));
		new SelfAsyncTask(mWebView, this).execute(gatewayUrl, params);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Trims first, then percent-encodes as UTF-8; for example " 12 34 " becomes "12+34".
			// If UTF-8 were unsupported, the trimmed raw text would be returned instead.
			return URLEncoder.encode(value.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value.trim();
		}
	}

	/**
	 * 页面跳到返回地址时打开结果页并关闭本页；其它地址照常在 WebView 中打开。
	 */
	private boolean handleUrl(String url) {
		// This is a plain prefix match: any URL starting with the return URL, with or without a
		// query or path suffix, counts as the end of payment. Everything else, including null,
		// returns false so the WebView loads it itself.
		if (url == null || !url.startsWith(mReturnUrl)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(this, BocSuccessActivity.class);
		// getQueryParameter decodes each value and yields null for a missing name, so absent
		// fields reach BocSuccessActivity as null extras.
		intent.putExtra("orderStatus", uri.getQueryParameter("orderStatus"));
		intent.putExtra("orderNum", uri.getQueryParameter("orderNum"));
		intent.putExtra("cardNum", uri.getQueryParameter("cardNum"));
		intent.putExtra("name", uri.getQueryParameter("name"));
		intent.putExtra("chargeNum", uri.getQueryParameter("chargeNum"));
		startActivity(intent);
		// Returning true keeps the WebView from loading the return URL, whose page is replaced by
		// the result screen.
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}

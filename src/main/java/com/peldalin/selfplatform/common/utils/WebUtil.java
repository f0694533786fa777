/*
 * Every server call goes through post, which serialises the request with Gson, sends it as UTF-8
 * JSON, and checks the reply Header before anything is returned. httpExecute and execute then hand
 * back the Body or its Items object, while getHospitalInfo maps the whole reply onto G1013. The
 * static endpoint fields must be set before the first call, normally by GlobalSettings.init,
 * because the URL is built from SERVER_URL on every request. Failures of any kind reach the caller
 * as a plain Exception carrying a readable message, from a bad HTTP status to a non-zero
 * ResultCode.
 */
package com.peldalin.selfplatform.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1013;
import com.peldalin.selfplatform.module.net.response.G1013;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 医院平台（以及账户服务）的传输层：每个请求都以 JSON POST 到 SERVER_URL + "api"。
 * <p>
 * 请求：{"Header":{"AppCode","AppTypeCode","FunCode","ReqTime"},"Body":{...}}（Gson，字段名即键，null 不输出）；
 * 应答：{"Header":{"ResultCode","ResultMsg"},"Body":{...}}，ResultCode 为 "0" 表示成功，
 * 否则抛出带 ResultMsg 的 Exception。
 */
public class WebUtil {

	private static final String TAG = WebUtil.class.getSimpleName();

	/** 服务器地址，以 "/" 结尾（GlobalSettings.init 从 settings.xml 设置，仍为 null 时） */
	public static String SERVER_URL;

	/** 医院代码 */
	public static String HOSP_CODE;

	/** 当前选择的分院代码，可为 null */
	public static String SUB_HOSP_CODE;

	private static String sTerminalNo;

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	/**
	 * The connection gives up after 15 s, and each read waits at most 30 s.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** 终端编号 */
	public static String TERMINAL_NO() {
		return sTerminalNo;
	}

	public static void setTerminalNo(String terminalNo) {
		sTerminalNo = terminalNo;
	}

	public static void setSubHospCode(String subHospCode) {
		SUB_HOSP_CODE = subHospCode;
	}

	/** 与 httpExecute 相同 */
	public static JSONObject execute(Request<?> request, boolean items) throws Exception {
		return httpExecute(request, items);
	}

	/**
	 * 发送请求。
	 * 
	 * @param items true: 返回 Body 中的 "Items" 对象（列表在其 "Item" 下；没有时为空对象）；
	 *            false: 返回 Body 本身
	 */
	public static JSONObject httpExecute(Request<?> request, boolean items) throws Exception {
		JSONObject reply = post(request);
		// A missing Body becomes an empty object, so callers can use opt lookups without null
		// checks.
		JSONObject body = reply.optJSONObject("Body");
		if (body == null) {
			body = new JSONObject();
		}
		if (items) {
			JSONObject result = body.optJSONObject("Items");
			return result == null ? new JSONObject() : result;
		}
		return body;
	}

	/** FunCode 1013：整个应答按 G1013 解析（其 Body 是 HospitalInfo 数组） */
	public static G1013 getHospitalInfo(Request<T1013> request) throws Exception {
		JSONObject reply = post(request);
		return GSON.fromJson(reply.toString(), G1013.class);
	}

	/** POST 请求，检查应答头，返回整个应答 */
	private static JSONObject post(Request<?> request) throws Exception {
		String json = GSON.toJson(request);
		// 只记 FunCode：请求和应答里可能有密码、验证码
		String funCode = request.getHeader() == null ? "?" : String.valueOf(request.getHeader().getFunCode());
		Logger.d(TAG, "POST FunCode " + funCode);
		// A null SERVER_URL produces the text "nullapi", which URL rejects, so init must have run
		// first.
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + "api").openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The body is encoded before connecting so its exact byte count is known. Fixed-length
			// streaming needs that count, which differs from the character count for Chinese text.
			byte[] data = json.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 fails before the body is read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("服务器错误（HTTP " + code + "）");
			}
			String text = read(conn.getInputStream());
			JSONObject reply = new JSONObject(text);
			JSONObject header = reply.optJSONObject("Header");
			// A missing Header or ResultCode counts as failure, since only the string "0" passes.
			String resultCode = header == null ? null : header.optString("ResultCode", null);
			if (!"0".equals(resultCode)) {
				Logger.d(TAG, "FunCode " + funCode + " ResultCode " + resultCode);
				String msg = header == null ? null : header.optString("ResultMsg", null);
				// An empty or missing ResultMsg is replaced by a generic message, so the user
				// always sees some text.
				throw new Exception(msg != null && msg.length() > 0 ? msg : "服务器返回错误");
			}
			return reply;
		} finally {
			// disconnect runs on success and on every exception path.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			// Bytes are collected first and decoded once, so multi-byte UTF-8 characters split
			// across 4096-byte reads still decode correctly.
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

/*
 * Account client. Each public method fills a small request body, wraps it with request() in a
 * THeader carrying its function code, posts it through WebUtil.httpExecute, and then either maps
 * the returned JSON or returns TRUE. Errors surface only as the Exception that httpExecute throws,
 * so the Boolean methods never return false. List calls pass true and read the "Item" entries,
 * while single-result and action calls pass false. No state is kept between calls, because every
 * request gets a new header and body.
 */
package com.peldalin.selfplatform.module.net.webservice;

import com.google.gson.reflect.TypeToken;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.beans.Response;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.THeader;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 账户（PHR）服务：登录、就诊卡绑定、短信验证码、家庭成员、注册和密码。
 * 与医院平台同一地址、同一 JSON 传输（WebUtil），AppTypeCode "phr"，FunCode 9001-9011。
 * 所有方法都是网络请求，须在后台线程（AsyncCallback.callAsync）中调用；失败时抛出带服务器信息的 Exception。
 */
public class WebServiceController {

	/**
	 * One code per public method, written into THeader.FunCode. Codes 9009 to 9011 all go through
	 * password().
	 */
	private static final int FUN_LOGIN = 9001;
	private static final int FUN_CARD_LIST = 9002;
	private static final int FUN_CARD_BIND = 9003;
	private static final int FUN_CARD_UNBIND = 9004;
	private static final int FUN_AUTH_CODE = 9005;
	private static final int FUN_MEMBER_MODIFY = 9006;
	private static final int FUN_MEMBER_DELETE = 9007;
	private static final int FUN_MEMBER_LIST = 9008;
	private static final int FUN_REGISTER = 9009;
	private static final int FUN_PWD_FIND = 9010;
	private static final int FUN_PWD_MODIFY = 9011;

	/** 9001 请求体 */
	private static class LoginBody {
		String Phone;
		String Password;
	}

	/** 9002、9007 请求体 */
	private static class EhrBody {
		String EhrID;
	}

	/** 9005 请求体 */
	private static class PhoneBody {
		String Phone;
	}

	/** 9008 请求体 */
	private static class UserBody {
		Long UserId;
	}

	/** 9009-9011 请求体（OldPassword 只有 9011 有） */
	private static class PasswordBody {
		String Phone;
		/**
		 * Left null by register and findPassword, which pass null for oldPwd.
		 */
		String OldPassword;
		String Password;
	}

	/**
	 * 登录（9001），密码以明文发送。手机号或密码错误时抛出"手机号或密码错误"。
	 * 
	 * @param flag 不使用（账户服务只收明文密码）
	 */
	public static Response login(String user, String pwd, boolean flag) throws Exception {
		LoginBody body = new LoginBody();
		body.Phone = user;
		body.Password = pwd;
		// Called with false, like every single-object call here. The result is mapped to the
		// imported beans Response, not to the Response class in the response package.
		JSONObject json = WebUtil.httpExecute(request(FUN_LOGIN, body), false);
		return JsonUtil.toObject(json, Response.class);
	}

	/** 成员绑定的就诊卡（9002），没有时为空列表 */
	public static List<ExT_Phr_CardBindRec> getCarBindingRecs(T_Phr_BaseInfo member) throws Exception {
		EhrBody body = new EhrBody();
		body.EhrID = member.getEhrID();
		JSONObject items = WebUtil.httpExecute(request(FUN_CARD_LIST, body), true);
		// An anonymous TypeToken subclass keeps the List element type that erasure would otherwise
		// drop, so JsonUtil gets the full List<ExT_Phr_CardBindRec> type.
		Type type = new TypeToken<List<ExT_Phr_CardBindRec>>() {
		}.getType();
		// Elements are taken from the "Item" entry of the returned JSON, together with the element
		// class.
		return JsonUtil.toListObject(items, "Item", ExT_Phr_CardBindRec.class, type);
	}

	/** 绑定就诊卡（9003）：成功返回 true；卡号不存在或已被绑定时抛出服务器信息 */
	public static Boolean bindCard(ExT_Phr_CardBindRec rec) throws Exception {
		// The whole bind record is the body. The reply is discarded, and reaching the next line
		// means the server accepted it.
		WebUtil.httpExecute(request(FUN_CARD_BIND, rec), false);
		return Boolean.TRUE;
	}

	/** 解绑就诊卡（9004）：成功返回 true；该卡没有绑定在此成员时抛出服务器信息 */
	public static Boolean unBindCard(ExT_Phr_CardBindRec rec) throws Exception {
		WebUtil.httpExecute(request(FUN_CARD_UNBIND, rec), false);
		return Boolean.TRUE;
	}

	/** 向手机发送短信验证码（9005），返回该验证码 */
	public static T_Phone_AuthCode getValidationCode(String phone) throws Exception {
		PhoneBody body = new PhoneBody();
		body.Phone = phone;
		JSONObject json = WebUtil.httpExecute(request(FUN_AUTH_CODE, body), false);
		return JsonUtil.toObject(json, T_Phone_AuthCode.class);
	}

	/** 修改成员信息（9006）：成功返回 true */
	public static Boolean modifyFamilyInfo(T_Phr_BaseInfo member) throws Exception {
		// Sends the entire member object as the body, whereas deletion sends only the member's
		// EhrID.
		WebUtil.httpExecute(request(FUN_MEMBER_MODIFY, member), false);
		return Boolean.TRUE;
	}

	/** 删除家庭成员（9007）：成功返回 true；账户的主成员不能删除 */
	public static Boolean deleteFamilyMember(T_Phr_BaseInfo member) throws Exception {
		EhrBody body = new EhrBody();
		body.EhrID = member.getEhrID();
		WebUtil.httpExecute(request(FUN_MEMBER_DELETE, body), false);
		return Boolean.TRUE;
	}

	/** 账户的家庭成员（9008），主成员在前 */
	public static List<T_Phr_BaseInfo> getFamilyMembers(T_UserInfo user) throws Exception {
		UserBody body = new UserBody();
		// Only the account's user ID is sent, and the member list is rebuilt from the reply each
		// time.
		body.UserId = user.getUserId();
		JSONObject items = WebUtil.httpExecute(request(FUN_MEMBER_LIST, body), true);
		Type type = new TypeToken<List<T_Phr_BaseInfo>>() {
		}.getType();
		return JsonUtil.toListObject(items, "Item", T_Phr_BaseInfo.class, type);
	}

	/** 注册（9009）：建立账户和它姓名为空的主成员；手机号已注册时抛出服务器信息 */
	public static Boolean register(String phone, String pwd) throws Exception {
		// Registration has no old password, so OldPassword stays null in the body.
		return password(FUN_REGISTER, phone, null, pwd);
	}

	/** 找回密码（9010）：给手机号的账户设新密码；手机号未注册时抛出服务器信息 */
	public static Boolean findPassword(String phone, String pwd) throws Exception {
		return password(FUN_PWD_FIND, phone, null, pwd);
	}

	/** 修改密码（9011）：原密码不对时抛出服务器信息 */
	public static Boolean modifyPassword(String phone, String oldPwd, String pwd) throws Exception {
		return password(FUN_PWD_MODIFY, phone, oldPwd, pwd);
	}

	/**
	 * Three functions share one body shape. Only funCode and whether oldPwd is null differ between
	 * them.
	 */
	private static Boolean password(int funCode, String phone, String oldPwd, String pwd) throws Exception {
		PasswordBody body = new PasswordBody();
		body.Phone = phone;
		body.OldPassword = oldPwd;
		body.Password = pwd;
		WebUtil.httpExecute(request(funCode, body), false);
		return Boolean.TRUE;
	}

	/**
	 * Builds a fresh header on each call, so ReqTime is the moment this request was built, in the
	 * pattern THeader documents.
	 */
	private static <T> Request<T> request(int funCode, T body) {
		THeader header = new THeader();
		// AppCode "2" and AppTypeCode "phr" are the same for every account call. Only FunCode
		// changes from call to call.
		header.setAppCode("2");
		header.setAppTypeCode("phr");
		header.setFunCode(funCode);
		header.setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		Request<T> request = new Request<T>();
		request.setHeader(header);
		request.setBody(body);
		return request;
	}
}

/*
 * STAND-IN, not part of the app: it stands in for the hospital's platform (the FunCode JSON protocol,
 * POST /api), the account ("PHR") service (FunCodes 9001-9011 on the same address) and the Bank of
 * China payment gateway page (GET /boc/pay), none of which can be had here.
 * Its seed data is stubs/server/standin/data.json (read afresh at every start, relative to the working
 * directory = the project root); the run's changes live in memory only. The gateway page never reports
 * a payment as made.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class HospitalServer {

	static final String DATA_FILE = "stubs/server/standin/data.json";
	static final String DEFAULT_RETURN_URL = "http://127.0.0.1/boc/return";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** 业务失败：ResultCode "1"，消息作为 ResultMsg */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	private final HttpServer server;
	private final JsonObject data;
	private final String today = format("yyyy-MM-dd", new Date());
	private final Random random = new Random();
	private int seq = 1000;
	/** 不带 ParDeptID 的 1211/1411 给全部科室（子科室不按需加载、或只有一层科室的医院）；否则只给一级科室（data.json 的 AllDepartsAtOnce） */
	public boolean allDepartsAtOnce;
	private volatile String lastAuthCode;
	/** The body of the latest request of each FunCode, as the app sent it. */
	public final Map<Integer, JsonObject> lastBodies = new ConcurrentHashMap<Integer, JsonObject>();

	/** Starts the stand-in on 127.0.0.1 (port 0 = a free port) with fresh seed data. */
	public static HospitalServer start(int port) {
		try {
			return new HospitalServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HospitalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Stand-in hospital server at http://127.0.0.1:" + s.getPort() + "/ (POST /api, GET /boc/pay)");
	}

	private HospitalServer(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		allDepartsAtOnce = data.get("AllDepartsAtOnce").getAsBoolean();
		// 种子里的日期是相对今天的天数（Day），在此换成日期
		dated("Sources", "OrderDate", "");
		dated("Registrations", "RegDate", "");
		dated("Appointments", "OrderDate", "");
		dated("PaidItems", "Date", " 10:30:00");
		dated("LabReports", "SendTime", " 08:30:00");
		dated("LabReports", "RepTime", " 11:00:00");
		dated("CheckReports", "RepTime", " 10:00:00");
		dated("InpatientFees", "Date", "");
		dated("Orders", "CreateTime", " 09:00:00");
		for (String queue : new String[] { "ClinicQueues", "DrugQueues" }) {
			for (JsonObject q : all(queue)) {
				q.addProperty("QueueTime", today + " " + str(q, "Time"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		});
		server.createContext("/boc/pay", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleBocPay(ex);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleApi(HttpExchange ex) throws IOException {
		JsonObject header = new JsonObject();
		JsonElement body = new JsonObject();
		try {
			JsonObject req = JsonParser.parseString(readBody(ex)).getAsJsonObject();
			JsonObject reqHeader = req.has("Header") ? req.getAsJsonObject("Header") : null;
			if (reqHeader == null || !reqHeader.has("FunCode")) {
				throw new Fail("缺少功能代码FunCode");
			}
			JsonObject reqBody = req.has("Body") && req.get("Body").isJsonObject() ? req.getAsJsonObject("Body")
					: new JsonObject();
			lastBodies.put(reqHeader.get("FunCode").getAsInt(), reqBody);
			body = dispatch(reqHeader.get("FunCode").getAsInt(), reqBody);
			header.addProperty("ResultCode", "0");
			header.addProperty("ResultMsg", "成功");
		} catch (Fail f) {
			header.addProperty("ResultCode", "1");
			header.addProperty("ResultMsg", f.getMessage());
		} catch (RuntimeException e) {
			header.addProperty("ResultCode", "1");
			header.addProperty("ResultMsg", "请求数据有误：" + e.getMessage());
		}
		JsonObject reply = new JsonObject();
		reply.add("Header", header);
		reply.add("Body", body);
		send(ex, "application/json; charset=UTF-8", GSON.toJson(reply));
	}

	/** 中国银行网关页：显示订单，只回答“未支付”，“返回商户”链到 App 的返回地址 */
	private void handleBocPay(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String name = q.get("name"), cardNum = q.get("cardNum"), chargeNum = q.get("chargeNum");
		String returnUrl = q.containsKey("returnUrl") ? q.get("returnUrl") : DEFAULT_RETURN_URL;
		String orderNum = "BOC" + format("yyyyMMddHHmmss", new Date()) + (++seq);
		// The return link always carries orderStatus=2, with an order number made here from the
		// clock and a counter, whatever the request holds. The page offers no payment step and
		// moves no money, so the app only ever comes back with an unpaid order, unlike a real bank
		// gateway page, where the payer can complete the payment.
		String link = returnUrl + (returnUrl.contains("?") ? "&" : "?") + "orderStatus=2&orderNum=" + enc(orderNum)
				+ "&cardNum=" + enc(cardNum) + "&name=" + enc(name) + "&chargeNum=" + enc(chargeNum);
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>中国银行网上支付</title></head><body>"
				+ "<h3>中国银行网上支付（模拟网关）</h3>"
				+ "<p>订单号：" + esc(orderNum) + "</p>"
				+ "<p>姓名：" + esc(name) + "</p>"
				+ "<p>卡号：" + esc(cardNum) + "</p>"
				+ "<p>金额：" + esc(chargeNum) + " 元</p>"
				+ "<p>支付状态：未支付</p>"
				+ "<p><a href=\"" + esc(link) + "\">返回商户</a></p></body></html>";
		send(ex, "text/html; charset=UTF-8", html);
	}

	private JsonElement dispatch(int funCode, JsonObject b) throws Fail {
		if (funCode < 9000) {
			String hosp = need(b, "HospCode");
			if (!hosp.equals(str(data, "HospCode"))) {
				throw new Fail("医院代码错误：" + hosp);
			}
		}
		switch (funCode) {
		case 9001: return login(b);
		case 9002: return boundCards(b);
		case 9003: return bindCard(b, true);
		case 9004: return bindCard(b, false);
		case 9005: return authCode(b);
		case 9006: return modifyMember(b);
		case 9007: return deleteMember(b);
		case 9008: return familyMembers(b);
		case 9009: return registerUser(b);
		case 9010: return setPassword(b, false);
		case 9011: return setPassword(b, true);
		case 1011: return patient(b);
		case 1013: return hospitalInfo();
		case 1015: return createOrder(b);
		case 1016: return orders(b);
		case 1017: return items(all("SubHospitals"), "SubHospCode", "HospName");
		case 1031: // 科室位置：全部科室
			return items(all("Departments"), "DeptID", "DeptName", "ParDeptID", "PinYinCode", "Introduction", "Location");
		case 1211:
		case 1411: return departments(b);
		case 1032: return department(b);
		case 1033: return listed("Doctors", "RecordId", str(b, "RecordId"),
				"RecordId", "Name", "DoctorClass", "Profession", "Specify", "Remind", "ImageUrl");
		case 1034: return listed("DoctorClasses", "DoctorClassId", str(b, "DoctorClassId"),
				"DoctorClassId", "DoctorClassName");
		case 1212: return sources(b, true);
		case 1412: return bookableDates();
		case 1413: return sources(b, false);
		case 1214: return register(b);
		case 1414: return appoint(b);
		case 1511: return cancelAppointment(b);
		case 1216: return cardItems(b, "ClinicQueues", null, null, null, QUEUE_FIELDS);
		case 1217: return departmentQueue(b);
		case 1613: return cardItems(b, "DrugQueues", null, null, null,
				"QueueTime", "QueueNo", "CurrentNo", "WaitCount", "WindowName");
		case 1310: return cardItems(b, "Registrations", "RegDate", "VisitStartDate", "VisitEndDate",
				"RegID", "DeptName", "DoctName", "RankName", "RegDate", "RegSourceName", "TimeRegion", "TotalRegFee");
		case 1510: return cardItems(b, "Appointments", "OrderDate", "VisitStartDate", "VisitEndDate",
				"OrderID", "RegSourceID", "DeptName", "DoctName", "RankName", "OrderDate", "TimeRegion",
				"TotalRegFee", "OrderStatus", "OrderIdentity");
		case 1610: return unpaidRecipes(b);
		case 1611: return recipeLines(b);
		case 1612: return payRecipes(b);
		case 1615: return pendingExams(b);
		case 1910: return paidItems(b);
		case 1911: return paidItemLines(b);
		case 2110: return cardItems(b, "LabReports", "RepTime", "StartDate", "EndDate",
				"RepNo", "RepName", "RepType", "RepTypeName", "SendDeptName", "SendTime", "RepDeptName",
				"RepDoctName", "CheckDoctName", "RepTime");
		case 2111: return labReportLines(b);
		case 2210: return inpatientFees(b);
		case 2510: return cardItems(b, "CheckReports", "RepTime", "StartDate", "EndDate",
				"RepNo", "RepName", "RepDeptName", "RepTypeName", "RepTime");
		case 2511: return checkReport(b);
		case 2610: return prices(b);
		default: throw new Fail("不支持的功能代码：" + funCode);
		}
	}

	private static final String[] QUEUE_FIELDS = { "QueueTime", "QueueNo", "CurrentNo", "WaitCount", "DeptName",
			"DoctName", "Location" };

	// ---------------------------------------------------------------- account (PHR) service

	private JsonObject login(JsonObject b) throws Fail {
		String phone = need(b, "Phone"), password = need(b, "Password");
		JsonObject user = find("Users", "MobilePhone", phone);
		if (user == null || !password.equals(str(user, "Password"))) {
			throw new Fail("手机号或密码错误");
		}
		JsonObject r = new JsonObject();
		r.add("UserInfo", pick(user, "UserId", "MobilePhone", "EhrId"));
		r.add("Phr_BaseInfo", memberView(find("Members", "EhrID", str(user, "EhrId"))));
		return r;
	}

	private JsonObject boundCards(JsonObject b) throws Fail {
		String ehrId = member(need(b, "EhrID"));
		JsonArray list = new JsonArray();
		for (JsonObject c : all("Cards")) {
			if (ehrId.equals(str(c, "EhrId"))) {
				JsonObject v = pick(c, "CardNo", "CardType", "EhrId");
				v.addProperty("HospitalCode", str(data, "HospCode"));
				list.add(v);
			}
		}
		return items(list);
	}

	/** 9003 绑卡 / 9004 解绑 */
	private JsonObject bindCard(JsonObject b, boolean bind) throws Fail {
		String ehrId = member(need(b, "EhrId"));
		JsonObject card = find("Cards", "CardNo", need(b, "CardNo"));
		if (card == null) {
			throw new Fail("卡号不存在");
		}
		String owner = str(card, "EhrId");
		if (bind) {
			if (owner != null && !owner.equals(ehrId)) {
				throw new Fail("该卡已被绑定");
			}
			card.addProperty("EhrId", ehrId);
		} else {
			if (!ehrId.equals(owner)) {
				throw new Fail("该卡未绑定到该成员");
			}
			card.remove("EhrId");
		}
		return new JsonObject();
	}

	/** 短信验证码：不发短信，直接返回 */
	private JsonObject authCode(JsonObject b) throws Fail {
		JsonObject r = new JsonObject();
		r.addProperty("Phone", need(b, "Phone"));
		lastAuthCode = String.format("%06d", random.nextInt(1000000));
		r.addProperty("AuthCode", lastAuthCode);
		return r;
	}

	/** The SMS code last sent, as the phone would receive it. */
	public String lastAuthCode() {
		return lastAuthCode;
	}

	private JsonObject modifyMember(JsonObject b) throws Fail {
		JsonObject m = find("Members", "EhrID", member(need(b, "EhrID")));
		for (String key : new String[] { "Name", "IDCard", "SelfPhone", "Sex", "BirthDay" }) {
			if (b.has(key) && !b.get(key).isJsonNull()) {
				m.add(key, b.get(key));
			}
		}
		return new JsonObject();
	}

	private JsonObject deleteMember(JsonObject b) throws Fail {
		String ehrId = member(need(b, "EhrID"));
		if (find("Users", "EhrId", ehrId) != null) {
			throw new Fail("账户本人不能删除");
		}
		remove("Members", find("Members", "EhrID", ehrId));
		for (JsonObject c : all("Cards")) {
			if (ehrId.equals(str(c, "EhrId"))) {
				c.remove("EhrId");
			}
		}
		return new JsonObject();
	}

	private JsonObject familyMembers(JsonObject b) throws Fail {
		JsonObject user = find("Users", "UserId", need(b, "UserId"));
		if (user == null) {
			throw new Fail("用户不存在");
		}
		JsonArray list = new JsonArray();
		list.add(memberView(find("Members", "EhrID", str(user, "EhrId"))));
		for (JsonObject m : all("Members")) {
			if (str(user, "UserId").equals(str(m, "UserId")) && !str(user, "EhrId").equals(str(m, "EhrID"))) {
				list.add(memberView(m));
			}
		}
		return items(list);
	}

	/** 9009 注册：新账户，主成员如种子里的 13800000003：姓名为空，性别 1（App 读性别不接受空值） */
	private JsonObject registerUser(JsonObject b) throws Fail {
		String phone = need(b, "Phone"), password = need(b, "Password");
		if (find("Users", "MobilePhone", phone) != null) {
			throw new Fail("该手机号已注册");
		}
		long userId = 0;
		for (JsonObject u : all("Users")) {
			userId = Math.max(userId, u.get("UserId").getAsLong());
		}
		JsonObject user = new JsonObject(), m = new JsonObject();
		user.addProperty("UserId", ++userId);
		user.addProperty("MobilePhone", phone);
		user.addProperty("Password", password);
		user.addProperty("EhrId", "E" + userId);
		m.addProperty("EhrID", "E" + userId);
		m.addProperty("UserId", userId);
		m.addProperty("Name", "");
		m.addProperty("SelfPhone", phone);
		m.addProperty("Sex", 1);
		data.getAsJsonArray("Users").add(user);
		data.getAsJsonArray("Members").add(m);
		return new JsonObject();
	}

	/** 9010 找回密码 / 9011 修改密码（核对原密码） */
	private JsonObject setPassword(JsonObject b, boolean change) throws Fail {
		JsonObject user = find("Users", "MobilePhone", need(b, "Phone"));
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		if (change && !need(b, "OldPassword").equals(str(user, "Password"))) {
			throw new Fail("原密码错误");
		}
		user.addProperty("Password", need(b, "Password"));
		return new JsonObject();
	}

	private String member(String ehrId) throws Fail {
		if (find("Members", "EhrID", ehrId) == null) {
			throw new Fail("成员不存在：" + ehrId);
		}
		return ehrId;
	}

	private static JsonObject memberView(JsonObject m) {
		return pick(m, "EhrID", "Name", "IDCard", "SelfPhone", "Sex", "BirthDay");
	}

	// ---------------------------------------------------------------- hospital, departments, doctors

	private JsonArray hospitalInfo() {
		JsonArray list = new JsonArray();
		list.add(data.getAsJsonObject("HospitalInfo"));
		return list;
	}

	/** 1211/1411：ParDeptID 的下级科室；ParDeptID 为空给顶级科室 */
	private JsonObject departments(JsonObject b) throws Fail {
		String parent = str(b, "ParDeptID");
		if (!isEmpty(parent)) {
			dept(parent);
		}
		JsonArray list = new JsonArray();
		for (JsonObject d : all("Departments")) {
			if (isEmpty(parent) ? allDepartsAtOnce || isEmpty(str(d, "ParDeptID")) : parent.equals(str(d, "ParDeptID"))) {
				list.add(deptView(d));
			}
		}
		return items(list);
	}

	private JsonObject department(JsonObject b) throws Fail {
		JsonArray list = new JsonArray();
		list.add(deptView(dept(need(b, "DeptID"))));
		return items(list);
	}

	private JsonObject dept(String deptId) throws Fail {
		JsonObject d = find("Departments", "DeptID", deptId);
		if (d == null) {
			throw new Fail("科室不存在：" + deptId);
		}
		return d;
	}

	private static JsonObject deptView(JsonObject d) {
		return pick(d, "DeptID", "DeptName", "ParDeptID", "PinYinCode", "Introduction", "Location");
	}

	// ---------------------------------------------------------------- sources, registration, appointment

	/** 1212 当日号源（sameDay）/ 1413 某日的预约号源 */
	private JsonObject sources(JsonObject b, boolean sameDay) throws Fail {
		String deptId = str(dept(need(b, "DeptID")), "DeptID");
		String date = today;
		if (!sameDay) {
			date = day(b, "OrderDate");
			if (date == null) {
				date = day(b, "Date");
			}
			if (date == null) {
				throw new Fail("缺少必填项：OrderDate");
			}
		}
		String typeId = str(b, "TypeID");
		JsonArray list = new JsonArray();
		for (JsonObject s : all("Sources")) {
			String d = str(s, "OrderDate");
			if (date.equals(d) && (sameDay || d.compareTo(today) > 0) && deptId.equals(str(s, "DeptID"))
					&& (isEmpty(typeId) || typeId.equals(str(s, "TypeID")))) {
				list.add(sourceView(s));
			}
		}
		return items(list);
	}

	/** 1412 可预约日期：明天起 AppointDays 天（当天有没有号源由 1413 给出） */
	private JsonObject bookableDates() {
		Calendar c = Calendar.getInstance();
		JsonArray list = new JsonArray();
		for (int i = 0; i < data.get("AppointDays").getAsInt(); i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			JsonObject o = new JsonObject();
			o.addProperty("OrderDate", format("yyyy-MM-dd", c.getTime()));
			list.add(o);
		}
		return items(list);
	}

	private JsonObject sourceView(JsonObject s) {
		JsonObject v = pick(s, "RegSourceID", "DeptID", "DoctID", "TypeID", "TimeRegion", "HaveCount", "RegFee",
				"TotalRegFee", "OrderDate");
		String region = str(s, "TimeRegion");
		v.addProperty("HospCode", str(data, "HospCode"));
		v.addProperty("DeptName", str(find("Departments", "DeptID", str(s, "DeptID")), "DeptName"));
		v.addProperty("StartTime", "2".equals(region) ? "14:00" : "08:00");
		v.addProperty("EndTime", "1".equals(region) ? "12:00" : "17:30");
		JsonObject doctor = find("Doctors", "RecordId", str(s, "DoctID"));
		if (doctor != null) {
			v.addProperty("RegSourceName", str(doctor, "Name"));
			v.addProperty("RankName", str(doctor, "Profession"));
			v.addProperty("Specify", str(doctor, "Specify"));
		} else {
			v.addProperty("RegSourceName", "普通门诊");
			v.addProperty("RankName", "普通号");
		}
		return v;
	}

	/** 取号：余号减一；没有余号则失败 */
	private JsonObject takeSource(JsonObject b) throws Fail {
		String id = need(b, "RegSourceID");
		JsonObject s = find("Sources", "RegSourceID", id);
		if (s == null) {
			throw new Fail("号源不存在：" + id);
		}
		int left = s.get("HaveCount").getAsInt();
		if (left <= 0) {
			throw new Fail("号源已满");
		}
		s.addProperty("HaveCount", left - 1);
		return s;
	}

	/** 记录里的号源信息（科室、医生、级别、时段、费用） */
	private JsonObject recordFrom(JsonObject s, JsonObject card) {
		JsonObject v = sourceView(s);
		JsonObject r = pick(v, "RegSourceID", "TypeID", "DeptName", "RankName", "RegSourceName", "TimeRegion",
				"TotalRegFee");
		if (v.has("Specify")) {
			r.add("DoctName", v.get("RegSourceName"));
		}
		r.addProperty("CardNo", str(card, "CardNo"));
		return r;
	}

	/** 1214 当日挂号 */
	private JsonObject register(JsonObject b) throws Fail {
		JsonObject card = card(b);
		JsonObject s = find("Sources", "RegSourceID", need(b, "RegSourceID"));
		if (s != null && !today.equals(str(s, "OrderDate"))) {
			throw new Fail("该号源不是当日号源");
		}
		s = takeSource(b);
		JsonObject r = recordFrom(s, card);
		r.addProperty("RegID", nextId("R"));
		r.addProperty("RegDate", today);
		data.getAsJsonArray("Registrations").add(r);
		JsonObject reply = new JsonObject();
		reply.addProperty("RegID", str(r, "RegID"));
		reply.addProperty("WaitTreatNo", String.valueOf(count("Registrations", "RegSourceID", str(s, "RegSourceID"))));
		reply.addProperty("TreatLocation", str(find("Departments", "DeptID", str(s, "DeptID")), "Location"));
		return reply;
	}

	/** 1414 预约挂号 */
	private JsonObject appoint(JsonObject b) throws Fail {
		JsonObject card = card(b);
		JsonObject s = find("Sources", "RegSourceID", need(b, "RegSourceID"));
		if (s != null && str(s, "OrderDate").compareTo(today) <= 0) {
			throw new Fail("该号源不可预约");
		}
		s = takeSource(b);
		JsonObject r = recordFrom(s, card);
		r.addProperty("OrderID", nextId("A"));
		r.addProperty("OrderDate", str(s, "OrderDate"));
		r.addProperty("OrderStatus", "1");
		r.addProperty("OrderIdentity", String.format("%06d", random.nextInt(1000000)));
		data.getAsJsonArray("Appointments").add(r);
		int waitNo = 0;
		for (JsonObject a : all("Appointments")) {
			if (str(s, "RegSourceID").equals(str(a, "RegSourceID")) && "1".equals(str(a, "OrderStatus"))) {
				waitNo++;
			}
		}
		JsonObject reply = pick(r, "OrderID", "OrderIdentity");
		reply.addProperty("WaitTreatNo", String.valueOf(waitNo));
		reply.addProperty("TreatLocation", str(find("Departments", "DeptID", str(s, "DeptID")), "Location"));
		return reply;
	}

	/** 1511 取消预约：状态置 "2"，号源余号加一 */
	private JsonObject cancelAppointment(JsonObject b) throws Fail {
		JsonObject a = find("Appointments", "OrderID", need(b, "OrderID"));
		String cardNo = str(b, "CardNo");
		if (a == null || (!isEmpty(cardNo) && !cardNo.equals(str(a, "CardNo")))) {
			throw new Fail("预约记录不存在");
		}
		if (!"1".equals(str(a, "OrderStatus"))) {
			throw new Fail("该预约已取消");
		}
		a.addProperty("OrderStatus", "2");
		JsonObject s = find("Sources", "RegSourceID", str(a, "RegSourceID"));
		if (s != null) {
			s.addProperty("HaveCount", s.get("HaveCount").getAsInt() + 1);
		}
		return new JsonObject();
	}

	/** 1217 科室候诊队列 */
	private JsonObject departmentQueue(JsonObject b) throws Fail {
		String deptId = str(dept(need(b, "DeptID")), "DeptID");
		JsonArray list = new JsonArray();
		for (JsonObject q : all("ClinicQueues")) {
			if (deptId.equals(str(q, "DeptID"))) {
				list.add(pick(q, QUEUE_FIELDS));
			}
		}
		return items(list);
	}

	// ---------------------------------------------------------------- patient, recipes, payments, orders

	private JsonObject patient(JsonObject b) throws Fail {
		JsonObject card = card(b);
		JsonObject r = pick(card, "PatientID", "PatientName");
		r.addProperty("Money", money(card.get("Money").getAsDouble()));
		return r;
	}

	private JsonObject unpaidRecipes(JsonObject b) throws Fail {
		String cardNo = str(card(b), "CardNo");
		JsonArray list = new JsonArray();
		for (JsonObject recipe : all("Recipes")) {
			JsonObject reg = find("Registrations", "RegID", str(recipe, "RegID"));
			if (!recipe.get("Paid").getAsBoolean() && cardNo.equals(str(reg, "CardNo"))) {
				JsonObject v = pick(reg, "RegID", "DeptName", "DoctName", "RegDate", "RegSourceID", "RegSourceName",
						"TypeID");
				v.addProperty("TotalFee", total(recipe));
				list.add(v);
			}
		}
		return items(list);
	}

	/** 1611 处方明细：按 RegID 给该处方的明细；没有 RegID 给该卡全部未缴处方的明细 */
	private JsonObject recipeLines(JsonObject b) throws Fail {
		List<JsonObject> recipes = new ArrayList<JsonObject>();
		String regId = str(b, "RegID");
		if (!isEmpty(regId)) {
			recipes.add(recipe(regId));
		} else {
			String cardNo = str(card(b), "CardNo");
			for (JsonObject recipe : all("Recipes")) {
				JsonObject reg = find("Registrations", "RegID", str(recipe, "RegID"));
				if (!recipe.get("Paid").getAsBoolean() && cardNo.equals(str(reg, "CardNo"))) {
					recipes.add(recipe);
				}
			}
		}
		double sum = 0;
		JsonArray details = new JsonArray();
		for (JsonObject recipe : recipes) {
			sum += total(recipe);
			for (JsonObject line : lines(recipe)) {
				JsonObject d = pick(line, "ItemName");
				d.addProperty("Unit", str(line, "Units"));
				d.addProperty("UnitPrice", money(line.get("Price").getAsDouble()));
				d.addProperty("Quantity", str(line, "Quantity"));
				d.addProperty("Fee", money(fee(line)));
				details.add(d);
			}
		}
		JsonObject detailList = new JsonObject();
		detailList.add("RecipeDetail", details);
		JsonObject recipeList = new JsonObject();
		recipeList.add("RecipeDetailList", detailList);
		JsonObject itemsObj = new JsonObject();
		itemsObj.add("RecipeList", recipeList);
		JsonObject r = new JsonObject();
		r.addProperty("TotalFee", money(sum));
		r.add("Items", itemsObj);
		return r;
	}

	/** 1612 从卡余额缴处方（RegID 以 "|" 或 "," 连接） */
	private JsonObject payRecipes(JsonObject b) throws Fail {
		JsonObject card = card(b);
		List<JsonObject> recipes = new ArrayList<JsonObject>();
		double sum = 0;
		for (String regId : need(b, "RegID").split("[|,]")) {
			if (regId.trim().isEmpty()) {
				continue;
			}
			JsonObject recipe = recipe(regId.trim());
			JsonObject reg = find("Registrations", "RegID", regId.trim());
			if (!str(card, "CardNo").equals(str(reg, "CardNo"))) {
				throw new Fail("处方不属于该卡：" + regId);
			}
			if (recipe.get("Paid").getAsBoolean()) {
				throw new Fail("处方已缴费：" + regId);
			}
			if (!recipes.contains(recipe)) {
				recipes.add(recipe);
				sum += total(recipe);
			}
		}
		if (recipes.isEmpty()) {
			throw new Fail("缺少必填项：RegID");
		}
		double money = card.get("Money").getAsDouble();
		if (money + 0.001 < sum) {
			throw new Fail("余额不足");
		}
		card.addProperty("Money", Math.round((money - sum) * 100) / 100.0);
		String now = format("yyyy-MM-dd HH:mm:ss", new Date());
		for (JsonObject recipe : recipes) {
			recipe.addProperty("Paid", true);
			JsonObject reg = find("Registrations", "RegID", str(recipe, "RegID"));
			JsonObject item = new JsonObject();
			item.addProperty("ItemID", str(recipe, "RegID"));
			item.addProperty("CardNo", str(card, "CardNo"));
			item.addProperty("ItemName", "门诊处方");
			item.addProperty("ExecDeptName", str(reg, "DeptName"));
			item.addProperty("Date", now);
			item.add("Lines", recipe.get("Lines"));
			data.getAsJsonArray("PaidItems").add(item);
		}
		JsonObject r = new JsonObject();
		r.addProperty("TranSerNo", "T" + format("yyyyMMddHHmmss", new Date()) + (++seq));
		r.addProperty("ReceiptNo", nextId("F"));
		return r;
	}

	private JsonObject recipe(String regId) throws Fail {
		JsonObject recipe = find("Recipes", "RegID", regId);
		if (recipe == null) {
			throw new Fail("处方不存在：" + regId);
		}
		return recipe;
	}

	private JsonObject paidItems(JsonObject b) throws Fail {
		String cardNo = str(card(b), "CardNo");
		String start = day(b, "StartDate"), end = day(b, "EndDate");
		JsonArray list = new JsonArray();
		for (JsonObject item : all("PaidItems")) {
			if (cardNo.equals(str(item, "CardNo")) && inRange(str(item, "Date"), start, end)) {
				JsonObject v = pick(item, "ItemID", "ItemName", "ExecDeptName", "Date");
				v.addProperty("ItemFee", money(total(item)));
				list.add(v);
			}
		}
		return items(list);
	}

	/** 1911 缴费明细（ItemID 也可以是 1615 的 RecipeNo）；没有该项给空表 */
	private JsonObject paidItemLines(JsonObject b) throws Fail {
		JsonObject item = find("PaidItems", "ItemID", need(b, "ItemID"));
		JsonArray list = new JsonArray();
		if (item != null) {
			for (JsonObject line : lines(item)) {
				JsonObject v = pick(line, "ItemName", "Standard", "Units");
				v.addProperty("Quantity", str(line, "Quantity"));
				v.addProperty("Price", money(line.get("Price").getAsDouble()));
				v.addProperty("Fee", money(fee(line)));
				list.add(v);
			}
		}
		return items(list);
	}

	/** 1615 检查导航：该卡已缴费、待执行（有执行地点）的检查 */
	private JsonObject pendingExams(JsonObject b) throws Fail {
		String cardNo = str(card(b), "CardNo");
		JsonArray list = new JsonArray();
		for (JsonObject item : all("PaidItems")) {
			if (cardNo.equals(str(item, "CardNo")) && item.has("ExecLocation")) {
				JsonObject v = new JsonObject();
				v.addProperty("RecipeNo", str(item, "ItemID"));
				v.addProperty("RecipeName", str(item, "ItemName"));
				v.addProperty("TotalFee", money(total(item)));
				v.addProperty("PaymentTime", str(item, "Date"));
				v.addProperty("ExecLocation", str(item, "ExecLocation"));
				list.add(v);
			}
		}
		return items(list);
	}

	/** 1015 下单：记为未支付 */
	private JsonObject createOrder(JsonObject b) throws Fail {
		JsonObject card = card(b);
		String type = need(b, "BusinessType");
		double amount = Double.parseDouble(need(b, "Amount"));
		if (amount <= 0) {
			throw new Fail("金额有误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("OrderNo", "D" + format("yyyyMMddHHmmss", new Date()) + (++seq));
		o.addProperty("CardNo", str(card, "CardNo"));
		o.addProperty("BusinessType", type);
		o.addProperty("Amount", amount);
		o.addProperty("OrderStatus", "0");
		o.addProperty("CreateTime", format("yyyy-MM-dd HH:mm:ss", new Date()));
		o.addProperty("UserName", isEmpty(str(b, "UserName")) ? str(card, "PatientName") : str(b, "UserName"));
		o.addProperty("IDCardNo", str(b, "IDCardNo"));
		o.addProperty("Account", str(b, "Account"));
		o.addProperty("BusXML", str(b, "BusXML"));
		data.getAsJsonArray("Orders").add(o);
		return pick(o, "OrderNo");
	}

	/** 1016 订单：按卡号（没有卡号时按身份证号），可按订单号、状态过滤 */
	private JsonObject orders(JsonObject b) throws Fail {
		String cardNo = str(b, "CardNo"), idCard = str(b, "IDCardNo");
		String orderNo = str(b, "OrderNo"), status = str(b, "OrderStatus");
		if (!isEmpty(cardNo)) {
			card(b);
		} else if (isEmpty(idCard)) {
			throw new Fail("缺少必填项：CardNo");
		}
		JsonArray list = new JsonArray();
		for (JsonObject o : all("Orders")) {
			boolean owner = isEmpty(cardNo) ? idCard.equals(str(o, "IDCardNo")) : cardNo.equals(str(o, "CardNo"));
			if (owner && (isEmpty(orderNo) || orderNo.equals(str(o, "OrderNo")))
					&& (isEmpty(status) || status.equals(str(o, "OrderStatus")))) {
				list.add(pick(o, "OrderNo", "BusinessType", "Amount", "OrderStatus", "CreateTime", "CardNo", "UserName"));
			}
		}
		return items(list);
	}

	// ---------------------------------------------------------------- reports, inpatient fees, prices

	private JsonObject labReportLines(JsonObject b) throws Fail {
		JsonObject report = find("LabReports", "RepNo", need(b, "RepNo"));
		if (report == null) {
			throw new Fail("报告不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject line : lines(report)) {
			list.add(pick(line, "ItemName", "Result", "Units", "Reference", "Flag"));
		}
		return items(list);
	}

	private JsonObject checkReport(JsonObject b) throws Fail {
		JsonObject report = find("CheckReports", "RepNo", need(b, "RepNo"));
		if (report == null) {
			throw new Fail("报告不存在");
		}
		JsonArray list = new JsonArray();
		list.add(pick(report, "RepTypeName", "RepDeptName", "Discription", "Result", "RepTime"));
		return items(list);
	}

	/** 2210 住院费用：日期范围内各日的费用明细；没有明细则失败 */
	private JsonObject inpatientFees(JsonObject b) throws Fail {
		String cardNo = str(card(b), "CardNo");
		String start = day(b, "StartDate"), end = day(b, "EndDate");
		JsonArray list = new JsonArray();
		String depName = null;
		double sum = 0;
		for (JsonObject fees : all("InpatientFees")) {
			if (cardNo.equals(str(fees, "CardNo")) && inRange(str(fees, "Date"), start, end)) {
				depName = str(fees, "DepName");
				for (JsonObject line : lines(fees)) {
					JsonObject v = pick(line, "ItemName", "Standard", "Units");
					v.addProperty("Price", money(line.get("Price").getAsDouble()));
					v.addProperty("Number", str(line, "Quantity"));
					v.addProperty("ItemFee", money(fee(line)));
					list.add(v);
					sum += fee(line);
				}
			}
		}
		if (list.size() == 0) {
			throw new Fail("没有住院费用记录");
		}
		JsonObject r = items(list);
		r.addProperty("DepName", depName);
		r.addProperty("TotalFee", money(sum));
		return r;
	}

	private JsonObject prices(JsonObject b) throws Fail {
		String type = need(b, "Type");
		String keyword = str(b, "Keyword");
		JsonArray list = new JsonArray();
		for (JsonObject p : all("Prices")) {
			if (type.equals(str(p, "Type")) && (isEmpty(keyword) || str(p, "ItemName").contains(keyword.trim()))) {
				list.add(pick(p, "ItemName", "Standard", "Units", "Price"));
			}
		}
		return items(list);
	}

	// ---------------------------------------------------------------- helpers

	/** 按卡（CardNo，或 PatientID）取的记录，可按日期范围过滤 */
	private JsonObject cardItems(JsonObject b, String listName, String dateField, String startKey, String endKey,
			String... fields) throws Fail {
		String cardNo = str(card(b), "CardNo");
		String start = startKey == null ? null : day(b, startKey);
		String end = endKey == null ? null : day(b, endKey);
		JsonArray list = new JsonArray();
		for (JsonObject o : all(listName)) {
			if (cardNo.equals(str(o, "CardNo")) && (dateField == null || inRange(str(o, dateField), start, end))) {
				list.add(pick(o, fields));
			}
		}
		return items(list);
	}

	/** 请求里的卡：CardNo，没有时按 PatientID */
	private JsonObject card(JsonObject b) throws Fail {
		String cardNo = str(b, "CardNo");
		if (!isEmpty(cardNo)) {
			JsonObject c = find("Cards", "CardNo", cardNo);
			if (c == null) {
				throw new Fail("就诊卡不存在：" + cardNo);
			}
			return c;
		}
		String patientId = str(b, "PatientID");
		if (!isEmpty(patientId)) {
			JsonObject c = find("Cards", "PatientID", patientId);
			if (c == null) {
				throw new Fail("病人不存在：" + patientId);
			}
			return c;
		}
		throw new Fail("缺少必填项：CardNo");
	}

	/** 单个列表对象：所有明细之和 */
	private static double total(JsonObject withLines) {
		double sum = 0;
		for (JsonObject line : lines(withLines)) {
			sum += fee(line);
		}
		return Math.round(sum * 100) / 100.0;
	}

	private static double fee(JsonObject line) {
		return line.get("Price").getAsDouble() * line.get("Quantity").getAsDouble();
	}

	private static List<JsonObject> lines(JsonObject o) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : o.getAsJsonArray("Lines")) {
			r.add(e.getAsJsonObject());
		}
		return r;
	}

	private int count(String listName, String key, String value) {
		int n = 0;
		for (JsonObject o : all(listName)) {
			if (value.equals(str(o, key))) {
				n++;
			}
		}
		return n;
	}

	private void dated(String listName, String field, String time) {
		Calendar c = Calendar.getInstance();
		for (JsonObject o : all(listName)) {
			c.setTime(new Date());
			c.add(Calendar.DAY_OF_MONTH, o.get("Day").getAsInt());
			o.addProperty(field, format("yyyy-MM-dd", c.getTime()) + time);
		}
	}

	private List<JsonObject> all(String listName) {
		if (!data.has(listName)) {
			data.add(listName, new JsonArray());
		}
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(listName)) {
			r.add(e.getAsJsonObject());
		}
		return r;
	}

	private JsonObject find(String listName, String key, String value) {
		for (JsonObject o : all(listName)) {
			if (value != null && value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private void remove(String listName, JsonObject o) {
		Iterator<JsonElement> it = data.getAsJsonArray(listName).iterator();
		while (it.hasNext()) {
			if (it.next() == o) {
				it.remove();
			}
		}
	}

	private JsonObject items(List<JsonObject> list, String... fields) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(pick(o, fields));
		}
		return items(array);
	}

	private static JsonObject items(JsonArray list) {
		JsonObject item = new JsonObject();
		item.add("Item", list);
		JsonObject r = new JsonObject();
		r.add("Items", item);
		return r;
	}

	/** 列表，给了 value 时只取 key 等于它的 */
	private JsonObject listed(String listName, String key, String value, String... fields) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : all(listName)) {
			if (isEmpty(value) || value.equals(str(o, key))) {
				r.add(o);
			}
		}
		return items(r, fields);
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k) && !o.get(k).isJsonNull()) {
				r.add(k, o.get(k));
			}
		}
		return r;
	}

	private static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
			return null;
		}
		return o.get(key).getAsString();
	}

	private static String need(JsonObject b, String key) throws Fail {
		String v = str(b, key);
		if (isEmpty(v)) {
			throw new Fail("缺少必填项：" + key);
		}
		return v;
	}

	/** 请求里的日期 "yyyy-MM-dd"（可带时间）；没给为 null */
	private static String day(JsonObject b, String key) throws Fail {
		String v = str(b, key);
		if (isEmpty(v)) {
			return null;
		}
		if (!v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			throw new Fail("日期格式错误：" + key + "=" + v);
		}
		return v.substring(0, 10);
	}

	private static boolean inRange(String dateTime, String start, String end) {
		String d = dateTime.substring(0, 10);
		return (start == null || d.compareTo(start) >= 0) && (end == null || d.compareTo(end) <= 0);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private String nextId(String prefix) {
		return prefix + (++seq);
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> r = new HashMap<String, String>();
		if (rawQuery == null) {
			return r;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return r;
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

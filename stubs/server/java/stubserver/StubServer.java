// Stand-in for the app's web server, which can't be had here: it answers the form posts the app
// makes (a "mode" pair and its fields) with JSON computed from data kept in memory. Its mails are
// printed and kept in `mails`, not sent.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Data.Availability;
import stubserver.Data.Company;
import stubserver.Data.Person;
import stubserver.Data.Post;
import stubserver.Data.Roster;
import stubserver.Data.SentPayslip;
import stubserver.Data.SlotRequest;
import stubserver.Data.Store;

public class StubServer {

	public volatile String maintenance;
	public volatile int versionMin, versionMax;
	/** Every mail it would send, "To: ...\nSubject: ...\n\nbody". */
	public final List<String> mails = new CopyOnWriteArrayList<>();

	private final Data db;
	private final HttpServer http;
	private final Random random = new Random();

	private StubServer(Data db, int port) throws java.io.IOException {
		this.db = db;
		this.maintenance = db.maintenance;
		this.versionMin = db.versionMin;
		this.versionMax = db.versionMax;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static StubServer start(int port) {
		try {
			Data db = Data.load(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
			StubServer server = new StubServer(db, port);
			server.http.start();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://localhost:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String pushIdOf(String companyId, String empid) {
		Person p = db.person(companyId, empid);
		return p == null ? null : p.pushId;
	}

	public synchronized String companyIdByName(String name) {
		for (Company c : db.companies.values()) if (c.name.equals(name)) return c.id;
		return null;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server listening at " + server.url());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String reply;
		try {
			Map<String, String> f = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), f);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), f);
			reply = dispatch(f).toString();
		} catch (Exception e) {
			e.printStackTrace();
			reply = "{\"status\":\"failed\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject dispatch(Map<String, String> f) throws Exception {
		String mode = f.getOrDefault("mode", "");
		if (mode.isEmpty() && f.containsKey("reset")) return resetPassword(f.get("reset"));
		switch (mode) {
		case "init": return init(f);
		case "forgotPassword": return forgotPassword(f);
		case "fetchUserCompanies": return fetchUserCompanies(f);
		case "new_company": return newCompany(f);
		case "pushid_registration": return pushidRegistration(f);
		case "checkEmail": return ok().put("status", db.memberships(f.getOrDefault("email", "").trim()).isEmpty() ? "available" : "exists");
		case "getStaffList": return getStaffList(f);
		case "getDashboardData": return getDashboardData(f);
		case "saveStaff": return saveStaff(f);
		case "editStaff": return f.containsKey("password") ? editPassword(f) : editStaff(f);
		case "deleteStaff": return deleteStaff(f);
		case "getRosters": return getRosters(f);
		case "getRosterTotals": return getRosterTotals(f);
		case "saveRoster": return saveRoster(f);
		case "updateRoster": return updateRoster(f);
		case "deleteRoster": return deleteRoster(f);
		case "declineRoster": return declineRoster(f);
		case "approveRosterDecline": return approveRosterDecline(f);
		case "denyRosterDecline": return denyRosterDecline(f);
		case "cancelDecline": return cancelDecline(f);
		case "requestOpenSlot": return requestOpenSlot(f);
		case "approveSlotRequest": return approveSlotRequest(f);
		case "copyRosters": return copyRosters(f);
		case "getAvailabilities": return getAvailabilities(f);
		case "addAvailability": return addAvailability(f);
		case "deleteAvailability": return deleteAvailability(f);
		case "copyAvailability": return copyAvailability(f);
		case "getPayslips": return getPayslips(f);
		case "changeBackpay": return changeBackpay(f);
		case "sendPayslip": return sendPayslip(f);
		case "getReports": return getReports(f);
		case "exportReports": return exportReports(f);
		case "getWallMessages": return getWallMessages(f);
		case "sendWallMessage": return sendWallMessage(f);
		case "sendFeedback": return sendFeedback(f);
		default: return failed();
		}
	}

	// ---- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject failed() throws JSONException {
		return new JSONObject().put("status", "failed");
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static String str(Map<String, String> f, String key) {
		String value = f.get(key);
		return value == null ? "" : value.trim();
	}

	private static int intOf(Map<String, String> f, String key, int fallback) {
		try {
			return Integer.parseInt(str(f, key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private Company company(Map<String, String> f) {
		return db.company(f.get("company_id"));
	}

	private static String time(LocalTime t) {
		return t.format(Data.TIME);
	}

	private static List<Integer> storeIds(String text) {
		List<Integer> ids = new ArrayList<>();
		for (String s : text.split(",")) if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
		return ids;
	}

	private String newPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	private void mail(String to, String subject, String body) {
		String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
		mails.add(mail);
		System.out.println("[stub server mail]\n" + mail + "\n[end of mail]");
	}

	/** Gives a person a password if their email has none yet, and mails it. */
	private void welcome(Person p, Company c) {
		String key = p.email.toLowerCase();
		if (db.passwords.containsKey(key)) {
			mail(p.email, "You were added to " + c.name, "Hello " + p.firstName + ",\n\nYou were added to " + c.name
					+ ". Log in with your email and your existing password.");
			return;
		}
		String password = newPassword();
		db.passwords.put(key, Data.md5(password));
		mail(p.email, "Your account at " + c.name, "Hello " + p.firstName + ",\n\nYou were added to " + c.name
				+ ".\nEmail: " + p.email + "\nPassword: " + password);
	}

	private static boolean overlaps(LocalTime from1, LocalTime to1, LocalTime from2, LocalTime to2) {
		return from1.isBefore(to2) && from2.isBefore(to1);
	}

	/** "overlap" (same store), "overlap_store" (another store) or null. */
	private String overlap(String companyId, String empid, LocalDate date, LocalTime from, LocalTime to, int storeId, Roster except) {
		String found = null;
		for (Roster r : db.rosters) {
			if (r == except || !r.companyId.equals(companyId) || !r.empid.equals(empid) || !r.date.equals(date) || !Pay.held(r.status)) continue;
			if (!overlaps(from, to, r.from, r.to)) continue;
			if (r.storeId == storeId) return "overlap";
			found = "overlap_store";
		}
		return found;
	}

	// ---- login, settings, company, push

	private JSONObject init(Map<String, String> f) throws JSONException {
		JSONObject reply = ok().put("sm", maintenance).put("version_android_min", String.valueOf(versionMin))
				.put("version_android_max", String.valueOf(versionMax));
		if (f.containsKey("email") && f.containsKey("password")) reply.put("login_response", login(f));
		return reply;
	}

	private JSONObject login(Map<String, String> f) throws JSONException {
		String email = str(f, "email");
		String hash = db.passwords.get(email.toLowerCase());
		if (hash == null || !hash.equalsIgnoreCase(str(f, "password"))) return failed();
		List<Person> members = db.memberships(email);
		Person chosen = null;
		for (Person p : members) if (p.companyId.equals(f.get("company_id"))) chosen = p;
		if (chosen == null && members.size() == 1) chosen = members.get(0);
		if (chosen == null && members.size() > 1) return status("pending_selection").put("companies", companies(members));
		if (chosen == null) return failed();
		if (chosen.activatedOn.isEmpty()) chosen.activatedOn = Data.now();
		Company c = db.company(chosen.companyId);
		JSONObject employee = personJson(chosen);
		dashboard(c, chosen, employee);
		return ok().put("company_details", companyJson(c)).put("employee_details", employee);
	}

	private JSONArray companies(List<Person> members) throws JSONException {
		JSONArray list = new JSONArray();
		for (Person p : members) {
			Company c = db.company(p.companyId);
			list.put(new JSONObject().put("company_id", c.id).put("logo", c.logo).put("name", c.name));
		}
		return list;
	}

	private static JSONObject companyJson(Company c) throws JSONException {
		JSONArray stores = new JSONArray();
		for (Store s : c.stores) stores.put(new JSONObject().put("id", s.id).put("code", s.code).put("description", s.description));
		return new JSONObject().put("company_id", c.id).put("company_abn", c.abn).put("company_name", c.name)
				.put("company_logo", c.logo).put("schedule_type", c.scheduleType).put("weekStartsOn", c.weekStartsOn)
				.put("timezone", c.timezone)
				.put("payrates", new JSONObject().put("max_payrate", c.maxPayrate).put("min_payrate", c.minPayrate)
						.put("sundayPayrate", c.sundayPayrate).put("saturdayPayrate", c.saturdayPayrate))
				.put("payslip_format", c.payslipFormat).put("hasRosterBreaks", c.hasRosterBreaks)
				.put("working_hours", new JSONObject().put("start", c.workStart).put("end", c.workEnd))
				.put("stores", stores);
	}

	private static JSONObject personJson(Person p) throws JSONException {
		JSONArray stores = new JSONArray();
		for (int id : p.stores) stores.put(id);
		return new JSONObject().put("empid", p.empid).put("firstName", p.firstName).put("middleName", p.middleName)
				.put("lastName", p.lastName).put("email", p.email).put("phone", p.phone)
				.put("payrate", String.valueOf(p.payrate)).put("position", String.valueOf(p.position))
				.put("contact_image", p.contactImage).put("claimTaxFreeThreshold", p.claimTaxFreeThreshold)
				.put("tfn", p.tfn).put("addedOn", p.addedOn).put("activatedOn", p.activatedOn).put("stores", stores);
	}

	/** Puts stats (previous, current, next pay period) and next_up for one person into the reply. */
	private void dashboard(Company c, Person p, JSONObject into) throws JSONException {
		JSONObject stats = new JSONObject();
		String[] names = { "previous", "current", "next" };
		for (int i = 0; i < 3; i++) {
			LocalDate[] range = Pay.period(c, i - 1);
			JSONObject emp = Pay.report(db, c, range[0], range[1], -1, p.empid).getJSONObject("employees").optJSONObject(p.empid);
			stats.put(names[i], new JSONObject().put("total_time_float", emp == null ? "0" : String.valueOf(emp.getDouble("total_time")))
					.put("total_pay", emp == null ? "0" : String.valueOf(emp.getDouble("total_pay"))));
		}
		List<Roster> next = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now();
		for (Roster r : db.rosters)
			if (r.companyId.equals(c.id) && r.empid.equals(p.empid) && Pay.held(r.status) && r.date.atTime(r.from).isAfter(now)) next.add(r);
		next.sort(Comparator.comparing((Roster r) -> r.date.atTime(r.from)));
		JSONArray nextUp = new JSONArray();
		for (Roster r : next)
			nextUp.put(new JSONObject().put("rosterId", r.id).put("childRosterId", r.id).put("storeId", r.storeId)
					.put("rosterDate", r.date.toString()).put("fromTime", time(r.from)).put("toTime", time(r.to)));
		into.put("stats", stats).put("next_up", nextUp);
	}

	private JSONObject forgotPassword(Map<String, String> f) throws JSONException {
		String email = str(f, "email");
		if (!db.passwords.containsKey(email.toLowerCase())) return failed();
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		db.resets.put(token, email.toLowerCase());
		mail(email, "Reset your password", "Open this link to get a new password:\n" + url() + "?reset=" + token);
		return ok();
	}

	private JSONObject resetPassword(String token) throws JSONException {
		String email = db.resets.remove(token);
		if (email == null) return failed();
		String password = newPassword();
		db.passwords.put(email, Data.md5(password));
		mail(email, "Your new password", "Your new password: " + password);
		return ok().put("message", "A new password was mailed to " + email);
	}

	private JSONObject fetchUserCompanies(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "empid"));
		return ok().put("companies", p == null ? new JSONArray() : companies(db.memberships(p.email)));
	}

	private JSONObject newCompany(Map<String, String> f) throws JSONException {
		JSONObject cj = new JSONObject(f.get("company"));
		JSONObject aj = new JSONObject(f.get("admin"));
		String email = aj.optString("email", "").trim();
		if (cj.optString("name", "").trim().isEmpty() || email.isEmpty()) return failed();
		Company c = new Company();
		c.id = String.valueOf(db.nextCompanyId++);
		c.name = cj.getString("name").trim();
		c.abn = cj.optString("abn", "");
		Object logo = cj.opt("logo");
		c.logo = logo instanceof String ? (String) logo : "";
		c.timezone = cj.optString("timezone", "");
		c.payslipFormat = cj.optString("payslipFormat", "1");
		c.hasRosterBreaks = cj.optString("hasRosterBreaks", "1");
		c.scheduleType = Math.max(0, Math.min(2, cj.optInt("scheduleType", 0)));
		c.weekStartsOn = Math.max(0, Math.min(6, cj.optInt("weekStartsOn", 0)));
		c.sundayPayrate = cj.optDouble("sundayPayrate", 0);
		c.saturdayPayrate = cj.optDouble("saturdayPayrate", 0);
		c.workStart = cj.optInt("workingHoursStart", 7);
		c.workEnd = cj.optInt("workingHoursEnd", 21);
		c.minPayrate = 0;
		c.maxPayrate = Math.max(100, Math.max(c.saturdayPayrate, c.sundayPayrate));
		JSONArray stores = cj.optJSONArray("stores");
		for (int i = 0; stores != null && i < stores.length(); i++) {
			Store s = new Store();
			s.id = (int) db.nextStoreId++;
			s.code = stores.getJSONObject(i).optString("code", "");
			s.description = stores.getJSONObject(i).optString("description", "");
			c.stores.add(s);
		}
		db.companies.put(c.id, c);
		Person admin = new Person();
		admin.empid = String.valueOf(db.nextEmpid++);
		admin.companyId = c.id;
		admin.email = email;
		admin.firstName = aj.optString("firstName", "").trim();
		admin.middleName = aj.optString("middleName", "").trim();
		admin.lastName = aj.optString("lastName", "").trim();
		admin.phone = aj.optString("phone", "").trim();
		admin.payrate = aj.optDouble("payrate", 0);
		admin.position = 1;
		admin.claimTaxFreeThreshold = aj.optInt("claimTaxFreeThreshold", 1);
		admin.addedOn = Data.now();
		for (Store s : c.stores) admin.stores.add(s.id);
		db.people.add(admin);
		welcome(admin, c);
		return ok();
	}

	private JSONObject pushidRegistration(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (p == null) return failed();
		p.pushId = f.get("pushid");
		return ok();
	}

	private JSONObject sendFeedback(Map<String, String> f) throws JSONException {
		if (company(f) == null || str(f, "message").isEmpty()) return failed();
		System.out.println("[stub server feedback] company " + f.get("company_id") + ", empid " + f.get("byEmpid") + ": " + str(f, "message"));
		return ok();
	}

	// ---- staff

	private JSONObject getStaffList(Map<String, String> f) throws JSONException {
		Company c = company(f);
		if (c == null) return failed();
		JSONArray staff = new JSONArray();
		for (Person p : db.staff(c.id)) staff.put(personJson(p));
		return ok().put("staff", staff).put("pending_staff", new JSONArray());
	}

	private JSONObject getDashboardData(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (c == null || p == null) return failed();
		JSONObject reply = ok();
		dashboard(c, p, reply);
		return reply;
	}

	private void readStaffFields(Map<String, String> f, Person p) {
		p.firstName = str(f, "firstName");
		p.middleName = str(f, "middleName");
		p.lastName = str(f, "lastName");
		p.phone = str(f, "phone");
		p.tfn = str(f, "tfn");
		p.payrate = str(f, "payrate").isEmpty() ? 0 : Double.parseDouble(str(f, "payrate"));
		p.claimTaxFreeThreshold = intOf(f, "claimTaxFreeThreshold", p.claimTaxFreeThreshold);
		p.stores = storeIds(str(f, "stores"));
		if (f.containsKey("contact_image")) p.contactImage = str(f, "contact_image");
	}

	private JSONObject saveStaff(Map<String, String> f) throws JSONException {
		Company c = company(f);
		String email = str(f, "email");
		int position = intOf(f, "position", 0);
		if (c == null || email.isEmpty() || position < 1 || position > 5) return failed();
		for (Person other : db.staff(c.id)) if (other.email.equalsIgnoreCase(email)) return failed();
		Person p = new Person();
		p.empid = String.valueOf(db.nextEmpid++);
		p.companyId = c.id;
		p.email = email;
		p.position = position;
		p.addedOn = Data.now();
		readStaffFields(f, p);
		db.people.add(p);
		welcome(p, c);
		return ok();
	}

	private JSONObject editStaff(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (p == null) return failed();
		readStaffFields(f, p);
		String positionStatus = "success";
		int position = intOf(f, "position", p.position);
		if (position >= 1 && position <= 5 && position != p.position) {
			int otherAdmins = 0;
			for (Person other : db.staff(p.companyId)) if (other != p && other.position == 1 && !other.activatedOn.isEmpty()) otherAdmins++;
			if (p.position == 1 && otherAdmins == 0) positionStatus = "failed";
			else p.position = position;
		}
		return ok().put("position_status", positionStatus);
	}

	private JSONObject editPassword(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		String password = str(f, "password");
		if (p == null || password.isEmpty()) return failed();
		db.passwords.put(p.email.toLowerCase(), password.toLowerCase());
		return ok();
	}

	private JSONObject deleteStaff(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (p == null) return failed();
		if (p.position == 1) {
			int admins = 0;
			for (Person other : db.staff(p.companyId)) if (other.position == 1) admins++;
			if (admins <= 1) return status("The only admin cannot be deleted");
		}
		db.people.remove(p);
		db.rosters.removeIf(r -> r.companyId.equals(p.companyId) && r.empid.equals(p.empid));
		db.availabilities.removeIf(a -> a.empid.equals(p.empid));
		for (Roster r : db.rosters) r.slotRequests.removeIf(s -> s.empid.equals(p.empid));
		return ok();
	}

	// ---- rosters

	private Store store(Company c, Map<String, String> f) {
		Store s = c.store(intOf(f, "storeid", -1));
		return s != null ? s : c.stores.isEmpty() ? null : c.stores.get(0);
	}

	private double totalTime(Company c, int storeId, LocalDate from, LocalDate to) {
		double total = 0;
		for (Roster r : db.rosters)
			if (r.companyId.equals(c.id) && r.storeId == storeId && !r.date.isBefore(from) && !r.date.isAfter(to) && Pay.held(r.status))
				total += Pay.hours(r);
		return Pay.round(total);
	}

	private JSONObject declineStub(Roster r) throws JSONException {
		return new JSONObject().put("declineId", r.declineId).put("note", r.note).put("respondedByEmpid", r.respondedBy)
				.put("timeRequest", r.timeRequest).put("timeResponse", r.timeResponse)
				.put("isEditable", r.status == 0 ? "1" : "0").put("numDeclines", String.valueOf(r.numDeclines));
	}

	private static JSONObject slotRequestJson(SlotRequest s) throws JSONException {
		return new JSONObject().put("empid", s.empid).put("timestamp", s.timestamp).put("isApproved", s.approved);
	}

	private JSONObject rosterJson(Roster r) throws JSONException {
		JSONObject json = new JSONObject().put("childRosterId", String.valueOf(r.id)).put("empid", r.empid)
				.put("fromTime", time(r.from)).put("toTime", time(r.to)).put("rosterStatus", String.valueOf(r.status))
				.put("breakTimeDeducted", r.breakDeducted).put("locked", db.locked(r.companyId, r.empid, r.date));
		if (r.status == 0 || r.status == 2 || r.status == 3) {
			JSONArray requests = new JSONArray();
			for (SlotRequest s : r.slotRequests) requests.put(slotRequestJson(s));
			json.put("acceptDeclineStub", declineStub(r)).put("slotRequestsStub", requests);
		}
		return json;
	}

	private JSONObject getRosters(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Store store = c == null ? null : store(c, f);
		if (store == null) return failed();
		LocalDate[] week = Pay.week(c, intOf(f, "dateRangeOffset", 0));
		LocalDate today = LocalDate.now();
		JSONArray days = new JSONArray();
		for (LocalDate d = week[0]; !d.isAfter(week[1]); d = d.plusDays(1)) {
			List<Roster> list = new ArrayList<>();
			for (Roster r : db.rosters) if (r.companyId.equals(c.id) && r.storeId == store.id && r.date.equals(d)) list.add(r);
			list.sort(Comparator.comparing((Roster r) -> r.from).thenComparingLong(r -> r.id));
			JSONArray rosters = new JSONArray();
			for (Roster r : list) rosters.put(rosterJson(r));
			JSONObject avl = new JSONObject();
			for (Person p : db.staff(c.id)) {
				if (!p.stores.contains(store.id)) continue;
				JSONArray slots = new JSONArray();
				for (Availability a : sortedAvailabilities(p.empid, d))
					slots.put(new JSONObject().put("fromTime", time(a.from)).put("toTime", time(a.to)));
				if (slots.length() > 0) avl.put(p.empid, slots);
			}
			days.put(new JSONObject().put("date", d.toString()).put("rosterid", store.id + "-" + d)
					.put("timeline", d.compareTo(today) < 0 ? -1 : d.equals(today) ? 0 : 1)
					.put("roster", rosters).put("availabilities", avl));
		}
		return ok().put("total_time", totalTime(c, store.id, week[0], week[1])).put("fromDate", week[0].toString())
				.put("toDate", week[1].toString()).put("storeid", store.id).put("all_rosters", days);
	}

	private JSONObject getRosterTotals(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Store store = c == null ? null : store(c, f);
		if (store == null) return failed();
		LocalDate[] week = Pay.week(c, intOf(f, "dateRangeOffset", 0));
		return ok().put("total_time", totalTime(c, store.id, week[0], week[1]));
	}

	private JSONObject saveRoster(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Store store = c == null ? null : c.store(intOf(f, "storeid", -1));
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (store == null || p == null) return failed();
		Roster r = new Roster();
		r.companyId = c.id;
		r.storeId = store.id;
		r.empid = p.empid;
		r.date = LocalDate.parse(str(f, "rosterDate"));
		r.from = LocalTime.parse(str(f, "timeFrom"));
		r.to = LocalTime.parse(str(f, "timeTo"));
		if (!r.from.isBefore(r.to)) return failed();
		if (db.locked(c.id, p.empid, r.date)) return status("locked");
		String overlap = overlap(c.id, p.empid, r.date, r.from, r.to, store.id, null);
		if (overlap != null) return status(overlap);
		r.id = db.nextRosterId++;
		r.breakDeducted = Pay.breakDeducted(c, r);
		db.rosters.add(r);
		return ok().put("childRosterId", String.valueOf(r.id)).put("breakTimeDeducted", r.breakDeducted);
	}

	private JSONObject updateRoster(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.roster(c.id, str(f, "childRosterId"));
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (r == null || p == null) return failed();
		LocalDate date = f.containsKey("rosterDate") ? LocalDate.parse(str(f, "rosterDate")) : r.date;
		Store store = c.store(intOf(f, "storeid", r.storeId));
		LocalTime from = LocalTime.parse(str(f, "timeFrom")), to = LocalTime.parse(str(f, "timeTo"));
		if (store == null || !from.isBefore(to)) return failed();
		if (db.locked(c.id, r.empid, r.date) || db.locked(c.id, p.empid, date)) return status("locked");
		String overlap = overlap(c.id, p.empid, date, from, to, store.id, r);
		if (overlap != null) return status(overlap);
		r.empid = p.empid;
		r.date = date;
		r.storeId = store.id;
		r.from = from;
		r.to = to;
		r.breakDeducted = Pay.breakDeducted(c, r);
		return ok();
	}

	private JSONObject deleteRoster(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.roster(c.id, str(f, "childRosterId"));
		if (r == null) return failed();
		if (db.locked(c.id, r.empid, r.date)) return status("locked");
		db.rosters.remove(r);
		return ok();
	}

	private JSONObject declineRoster(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.roster(c.id, str(f, "childRosterId"));
		if (r == null || !(r.status == -1 || r.status == 1 || r.status == 3)) return failed();
		if (db.locked(c.id, r.empid, r.date)) return status("locked");
		r.status = 0;
		r.declineId = String.valueOf(db.nextDeclineId++);
		r.note = str(f, "note");
		r.timeRequest = Data.now();
		r.timeResponse = "";
		r.respondedBy = "";
		r.numDeclines++;
		r.slotRequests.clear();
		return ok().put("acceptDeclineStub", declineStub(r));
	}

	private JSONObject approveRosterDecline(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.rosterByDecline(c.id, str(f, "declineId"));
		if (r == null || !(r.status == 0 || r.status == 3)) return failed();
		r.status = 2;
		r.respondedBy = str(f, "byEmpid");
		r.timeResponse = Data.now();
		return ok();
	}

	private JSONObject denyRosterDecline(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.rosterByDecline(c.id, str(f, "declineId"));
		if (r == null || !(r.status == 0 || r.status == 2)) return failed();
		if (r.status == 2) {
			String overlap = overlap(c.id, r.empid, r.date, r.from, r.to, r.storeId, r);
			if (overlap != null) return status(overlap);
		}
		r.status = 3;
		r.respondedBy = str(f, "byEmpid");
		r.timeResponse = Data.now();
		r.slotRequests.clear();
		return ok();
	}

	private JSONObject cancelDecline(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.roster(c.id, str(f, "childRosterId"));
		if (r == null || r.status != 0) return failed();
		r.status = 1;
		return ok();
	}

	private JSONObject requestOpenSlot(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.rosterByDecline(c.id, str(f, "declineid"));
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (r == null || p == null || r.status != 2 || p.empid.equals(r.empid)) return failed();
		for (SlotRequest s : r.slotRequests) if (s.empid.equals(p.empid)) return status("duplicate");
		SlotRequest s = new SlotRequest();
		s.empid = p.empid;
		s.timestamp = Data.now();
		r.slotRequests.add(s);
		return ok().put("slot_request", slotRequestJson(s));
	}

	private JSONObject approveSlotRequest(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Roster r = c == null ? null : db.rosterByDecline(c.id, str(f, "declineid"));
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (r == null || p == null || r.status != 2) return failed();
		SlotRequest request = null;
		for (SlotRequest s : r.slotRequests) if (s.empid.equals(p.empid)) request = s;
		if (request == null) return failed();
		if (db.locked(c.id, p.empid, r.date)) return status("locked");
		String overlap = overlap(c.id, p.empid, r.date, r.from, r.to, r.storeId, null);
		if (overlap != null) return status(overlap);
		request.approved = true;
		r.status = 4;
		r.respondedBy = str(f, "byEmpid");
		r.timeResponse = Data.now();
		Roster stub = new Roster();
		stub.id = db.nextRosterId++;
		stub.companyId = c.id;
		stub.storeId = r.storeId;
		stub.empid = p.empid;
		stub.date = r.date;
		stub.from = r.from;
		stub.to = r.to;
		stub.breakDeducted = Pay.breakDeducted(c, stub);
		db.rosters.add(stub);
		return ok().put("new_stub", new JSONObject().put("childRosterId", String.valueOf(stub.id)).put("empid", stub.empid)
				.put("fromTime", time(stub.from)).put("toTime", time(stub.to)).put("breakTimeDeducted", stub.breakDeducted));
	}

	private JSONObject copyRosters(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Store store = c == null ? null : c.store(intOf(f, "storeid", -1));
		if (store == null) return failed();
		LocalDate[] week = Pay.week(c, intOf(f, "dateRangeOffset", 0));
		int copied = 0;
		for (Roster r : new ArrayList<>(db.rosters)) {
			if (!r.companyId.equals(c.id) || r.storeId != store.id || r.date.isBefore(week[0]) || r.date.isAfter(week[1]) || !Pay.held(r.status)) continue;
			LocalDate date = r.date.plusDays(7);
			if (db.person(c.id, r.empid) == null || db.locked(c.id, r.empid, date)) continue;
			if (overlap(c.id, r.empid, date, r.from, r.to, store.id, null) != null) continue;
			Roster copy = new Roster();
			copy.id = db.nextRosterId++;
			copy.companyId = c.id;
			copy.storeId = store.id;
			copy.empid = r.empid;
			copy.date = date;
			copy.from = r.from;
			copy.to = r.to;
			copy.breakDeducted = Pay.breakDeducted(c, copy);
			db.rosters.add(copy);
			copied++;
		}
		return ok().put("copied", copied);
	}

	// ---- availabilities

	private List<Availability> sortedAvailabilities(String empid, LocalDate date) {
		List<Availability> list = new ArrayList<>();
		for (Availability a : db.availabilities) if (a.empid.equals(empid) && a.date.equals(date)) list.add(a);
		list.sort(Comparator.comparing((Availability a) -> a.from));
		return list;
	}

	private JSONObject getAvailabilities(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (c == null || p == null) return failed();
		JSONArray sequence = new JSONArray();
		JSONObject weeks = new JSONObject();
		for (int w = 0; w < 2; w++) {
			LocalDate[] week = Pay.week(c, w);
			JSONObject days = new JSONObject();
			for (LocalDate d = week[0]; !d.isAfter(week[1]); d = d.plusDays(1)) {
				JSONArray slots = new JSONArray();
				for (Availability a : sortedAvailabilities(p.empid, d))
					slots.put(new JSONObject().put("avlId", a.id).put("fromTime", time(a.from)).put("toTime", time(a.to)));
				days.put(d.toString(), slots);
				sequence.put(d.toString());
			}
			weeks.put(w == 0 ? "current" : "next", days);
		}
		return ok().put("availabilities", weeks.put("sequence", sequence));
	}

	private JSONObject addAvailability(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (c == null || p == null) return failed();
		Availability a = new Availability();
		a.companyId = c.id;
		a.empid = p.empid;
		a.date = LocalDate.parse(str(f, "date"));
		a.from = LocalTime.parse(str(f, "fromTime"));
		a.to = LocalTime.parse(str(f, "toTime"));
		if (!a.from.isBefore(a.to)) return failed();
		for (Availability other : sortedAvailabilities(p.empid, a.date))
			if (overlaps(a.from, a.to, other.from, other.to)) return status("overlap");
		a.id = String.valueOf(db.nextAvlId++);
		db.availabilities.add(a);
		return ok().put("id", a.id);
	}

	private JSONObject deleteAvailability(Map<String, String> f) throws JSONException {
		String company = str(f, "company_id");
		String id = str(f, "avlId");
		return db.availabilities.removeIf(a -> a.companyId.equals(company) && a.id.equalsIgnoreCase(id)) ? ok() : failed();
	}

	private JSONObject copyAvailability(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (c == null || p == null) return failed();
		LocalDate[] current = Pay.week(c, 0), next = Pay.week(c, 1);
		db.availabilities.removeIf(a -> a.empid.equals(p.empid) && !a.date.isBefore(next[0]) && !a.date.isAfter(next[1]));
		for (Availability a : new ArrayList<>(db.availabilities)) {
			if (!a.empid.equals(p.empid) || a.date.isBefore(current[0]) || a.date.isAfter(current[1])) continue;
			Availability copy = new Availability();
			copy.id = String.valueOf(db.nextAvlId++);
			copy.companyId = c.id;
			copy.empid = p.empid;
			copy.date = a.date.plusDays(7);
			copy.from = a.from;
			copy.to = a.to;
			db.availabilities.add(copy);
		}
		return ok();
	}

	// ---- payslips and reports

	private JSONObject getPayslips(Map<String, String> f) throws JSONException {
		Company c = company(f);
		if (c == null) return failed();
		LocalDate[] period = Pay.period(c, intOf(f, "dateRangeOffset", 0));
		return Pay.report(db, c, period[0], period[1], -1, null);
	}

	private JSONObject changeBackpay(Map<String, String> f) throws JSONException {
		Person p = db.person(str(f, "company_id"), str(f, "empid"));
		if (p == null) return failed().put("message", "Unknown employee");
		double total;
		try {
			total = Double.parseDouble(str(f, "total_pay")) + Double.parseDouble(str(f, "new_backpay"));
		} catch (NumberFormatException e) {
			return failed().put("message", "Invalid backpay");
		}
		JSONObject reply = ok().put("total_pay", Pay.round(total));
		Pay.figures(reply, p, total);
		return reply;
	}

	private JSONObject sendPayslip(Map<String, String> f) throws JSONException {
		JSONObject data = new JSONObject(f.get("data"));
		Company c = db.company(data.optString("company_id", null));
		Person p = c == null ? null : db.person(c.id, data.optString("empid", ""));
		if (p == null) return failed();
		LocalDate from = LocalDate.parse(data.getString("dateFrom")), to = LocalDate.parse(data.getString("dateTo"));
		if (from.isAfter(LocalDate.now())) return failed();
		if (db.payslip(c.id, p.empid, from, to) != null) return status("yes");
		if (p.activatedOn.isEmpty()) return status("user_activation_pending");
		double backpay = data.optDouble("backPay", 0);
		double total = data.optDouble("totalAmount", 0) + backpay;
		JSONObject figures = new JSONObject();
		Pay.figures(figures, p, total);
		SentPayslip sent = new SentPayslip();
		sent.companyId = c.id;
		sent.empid = p.empid;
		sent.from = from;
		sent.to = to;
		sent.backpay = backpay;
		sent.timestamp = Data.now();
		db.payslips.add(sent);
		StringBuilder body = new StringBuilder();
		body.append(c.name).append(" (ABN ").append(c.abn).append(")\nPayslip for ").append(p.name())
				.append(", ").append(from).append(" to ").append(to).append("\n\n");
		JSONArray stores = data.optJSONArray("store_data");
		for (int i = 0; stores != null && i < stores.length(); i++) {
			JSONObject s = stores.getJSONObject(i);
			Store store = c.store(s.optInt("storeid", -1));
			body.append(store == null ? s.optString("storeid") : store.description).append(": weekdays ")
					.append(s.optDouble("weekdayTime", 0)).append(" h ").append(Pay.round(s.optDouble("weekdayPay", 0)))
					.append(", Saturday ").append(s.optDouble("saturdayTime", 0)).append(" h ").append(Pay.round(s.optDouble("saturdayPay", 0)))
					.append(", Sunday ").append(s.optDouble("sundayTime", 0)).append(" h ").append(Pay.round(s.optDouble("sundayPay", 0))).append('\n');
		}
		body.append("\nTotal hours: ").append(Pay.round(data.optDouble("totalHours", 0)))
				.append("\nTotal: ").append(Pay.round(total)).append(" (backpay ").append(Pay.round(backpay)).append(")")
				.append("\nWithholding: ").append(figures.getDouble("pay_withholding"))
				.append("\nGross pay: ").append(figures.getDouble("gross_pay"))
				.append("\nSuperannuation: ").append(figures.getDouble("super_annuation"));
		mail(p.email, "Payslip " + from + " to " + to, body.toString());
		return ok().put("timestamp", sent.timestamp);
	}

	/** reportDateFrom..reportDateTo when both are sent, else the current week. */
	private LocalDate[] reportRange(Company c, Map<String, String> f) {
		if (!str(f, "reportDateFrom").isEmpty() && !str(f, "reportDateTo").isEmpty())
			return new LocalDate[] { LocalDate.parse(str(f, "reportDateFrom")), LocalDate.parse(str(f, "reportDateTo")) };
		return Pay.week(c, 0);
	}

	private JSONObject getReports(Map<String, String> f) throws JSONException {
		Company c = company(f);
		if (c == null) return failed();
		int storeId = c.store(intOf(f, "storeid", -1)) == null ? -1 : intOf(f, "storeid", -1);
		LocalDate[] range = reportRange(c, f);
		if (range[0].isAfter(range[1])) return failed();
		return Pay.report(db, c, range[0], range[1], storeId, null).put("storeid", storeId);
	}

	private JSONObject exportReports(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person by = db.person(str(f, "company_id"), str(f, "byEmpid"));
		if (c == null || by == null) return failed();
		int storeId = c.store(intOf(f, "storeid", -1)) == null ? -1 : intOf(f, "storeid", -1);
		LocalDate[] range = reportRange(c, f);
		JSONObject report = Pay.report(db, c, range[0], range[1], storeId, null);
		StringBuilder body = new StringBuilder();
		body.append(c.name).append(", ").append(storeId == -1 ? "All Stores" : c.store(storeId).description)
				.append(", ").append(range[0]).append(" to ").append(range[1]).append("\n\nName, hours, pay\n");
		JSONObject employees = report.getJSONObject("employees");
		for (Iterator<String> it = employees.keys(); it.hasNext();) {
			String empid = it.next();
			Person p = db.person(empid);
			JSONObject e = employees.getJSONObject(empid);
			body.append(p == null ? empid : p.name()).append(", ").append(e.getDouble("total_time")).append(", ")
					.append(e.getDouble("total_pay")).append('\n');
		}
		body.append("\nTotal, ").append(report.getDouble("total_time")).append(", ").append(report.getDouble("total_pay"));
		mail(by.email, "Reports " + range[0] + " to " + range[1], body.toString());
		return ok().put("message", "Reports sent to " + by.email);
	}

	// ---- wall

	private JSONObject getWallMessages(Map<String, String> f) throws JSONException {
		Company c = company(f);
		if (c == null) return failed();
		List<Post> list = new ArrayList<>();
		for (Post p : db.posts) if (p.companyId.equals(c.id)) list.add(p);
		list.sort(Comparator.comparingLong((Post p) -> p.activity).reversed());
		JSONArray feed = new JSONArray();
		for (Post p : list) {
			JSONArray comments = new JSONArray();
			for (Post comment : p.comments)
				comments.put(new JSONObject().put("id", comment.id).put("message", comment.message).put("time", comment.time).put("empid", comment.empid));
			feed.put(new JSONObject().put("id", p.id).put("message", p.message).put("time", p.time).put("empid", p.empid).put("comments", comments));
		}
		return ok().put("newsfeed", feed);
	}

	private JSONObject sendWallMessage(Map<String, String> f) throws JSONException {
		Company c = company(f);
		Person by = db.person(str(f, "company_id"), str(f, "empid"));
		String message = str(f, "message");
		if (c == null || by == null || message.isEmpty()) return failed();
		String parentId = str(f, "parentid");
		Post parent = null;
		if (!parentId.isEmpty() && !parentId.equals("-1")) {
			for (Post p : db.posts) if (p.companyId.equals(c.id) && p.id.equals(parentId)) parent = p;
			if (parent == null) return failed();
		}
		Post post = new Post();
		post.id = String.valueOf(db.nextPostId++);
		post.companyId = c.id;
		post.empid = by.empid;
		post.message = message;
		post.time = Data.now();
		post.activity = db.activity++;
		if (parent == null) db.posts.add(post);
		else {
			parent.comments.add(post);
			parent.activity = post.activity;
		}
		return ok().put("id", post.id).put("time", post.time);
	}
}

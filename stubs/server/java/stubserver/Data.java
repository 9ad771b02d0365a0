// Stand-in for the app's web server, which can't be had here: its data, kept in memory and first
// read from the seed file (stubs/server/seed.json).
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Data {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final class Store {
		int id;
		String code, description;
	}

	static final class Company {
		String id, name, abn, logo = "", timezone = "";
		int scheduleType, weekStartsOn;
		String payslipFormat = "1", hasRosterBreaks = "1";
		double workStart, workEnd, minPayrate, maxPayrate, saturdayPayrate, sundayPayrate;
		final List<Store> stores = new ArrayList<>();

		Store store(int id) {
			for (Store s : stores) if (s.id == id) return s;
			return null;
		}
	}

	/** One person's membership of one company; empids are unique across the server. */
	static final class Person {
		String empid, companyId, email, firstName = "", middleName = "", lastName = "", phone = "";
		String contactImage = "", tfn = "", addedOn = "", activatedOn = "", pushId;
		double payrate;
		int position, claimTaxFreeThreshold;
		List<Integer> stores = new ArrayList<>();

		String name() {
			return (firstName + " " + (middleName.isEmpty() ? "" : middleName + " ") + lastName).trim();
		}
	}

	static final class SlotRequest {
		String empid, timestamp;
		boolean approved;
	}

	static final class Roster {
		long id;
		String companyId, empid;
		int storeId;
		LocalDate date;
		LocalTime from, to;
		int status = -1;
		boolean breakDeducted;
		String declineId = "", note = "", timeRequest = "", timeResponse = "", respondedBy = "";
		int numDeclines;
		final List<SlotRequest> slotRequests = new ArrayList<>();
	}

	static final class Availability {
		String id, companyId, empid;
		LocalDate date;
		LocalTime from, to;
	}

	static final class Post {
		String id, companyId, empid, message, time;
		long activity;
		final List<Post> comments = new ArrayList<>();
	}

	static final class SentPayslip {
		String companyId, empid, timestamp;
		LocalDate from, to;
		double backpay;
	}

	String maintenance = "no";
	int versionMin = 1, versionMax = 1;
	final Map<String, Company> companies = new LinkedHashMap<>();
	final List<Person> people = new ArrayList<>();
	/** Lower-case email to MD5 hex: one password per person, whatever the company. */
	final Map<String, String> passwords = new HashMap<>();
	final List<Roster> rosters = new ArrayList<>();
	final List<Availability> availabilities = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<SentPayslip> payslips = new ArrayList<>();
	/** Reset token to lower-case email, for forgotPassword's link. */
	final Map<String, String> resets = new HashMap<>();
	long nextEmpid = 1, nextStoreId = 1, nextCompanyId = 1, nextRosterId = 1001, nextAvlId = 1,
			nextDeclineId = 1, nextPostId = 1, activity = 1;

	static Data load(Path seed) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		Data db = new Data();
		db.maintenance = json.optString("maintenance", "no");
		db.versionMin = json.optInt("version_android_min", 1);
		db.versionMax = json.optInt("version_android_max", 1);
		JSONArray companies = json.getJSONArray("companies");
		for (int i = 0; i < companies.length(); i++) {
			JSONObject c = companies.getJSONObject(i);
			Company company = new Company();
			company.id = c.getString("id");
			company.name = c.getString("name");
			company.abn = c.optString("abn", "");
			company.logo = c.optString("logo", "");
			company.timezone = c.optString("timezone", "");
			company.scheduleType = c.optInt("schedule_type", 0);
			company.weekStartsOn = c.optInt("weekStartsOn", 0);
			company.payslipFormat = c.optString("payslip_format", "1");
			company.hasRosterBreaks = c.optString("hasRosterBreaks", "1");
			JSONObject hours = c.getJSONObject("working_hours");
			company.workStart = hours.getDouble("start");
			company.workEnd = hours.getDouble("end");
			JSONObject rates = c.getJSONObject("payrates");
			company.minPayrate = rates.getDouble("min_payrate");
			company.maxPayrate = rates.getDouble("max_payrate");
			company.saturdayPayrate = rates.getDouble("saturdayPayrate");
			company.sundayPayrate = rates.getDouble("sundayPayrate");
			JSONArray stores = c.getJSONArray("stores");
			for (int j = 0; j < stores.length(); j++) {
				Store store = new Store();
				store.id = stores.getJSONObject(j).getInt("id");
				store.code = stores.getJSONObject(j).getString("code");
				store.description = stores.getJSONObject(j).getString("description");
				company.stores.add(store);
				db.nextStoreId = Math.max(db.nextStoreId, store.id + 1);
			}
			db.companies.put(company.id, company);
			db.nextCompanyId = Math.max(db.nextCompanyId, Long.parseLong(company.id) + 1);
		}
		JSONArray people = json.getJSONArray("people");
		for (int i = 0; i < people.length(); i++) {
			JSONObject p = people.getJSONObject(i);
			Person person = new Person();
			person.empid = p.getString("empid");
			person.companyId = p.getString("company_id");
			person.email = p.getString("email");
			person.firstName = p.optString("firstName", "");
			person.middleName = p.optString("middleName", "");
			person.lastName = p.optString("lastName", "");
			person.phone = p.optString("phone", "");
			person.tfn = p.optString("tfn", "");
			person.payrate = p.optDouble("payrate", 0);
			person.position = p.getInt("position");
			person.claimTaxFreeThreshold = p.optInt("claimTaxFreeThreshold", 1);
			person.addedOn = p.optString("addedOn", now());
			person.activatedOn = p.optString("activatedOn", person.addedOn);
			JSONArray stores = p.getJSONArray("stores");
			for (int j = 0; j < stores.length(); j++) person.stores.add(stores.getInt(j));
			db.people.add(person);
			db.nextEmpid = Math.max(db.nextEmpid, Long.parseLong(person.empid) + 1);
			if (p.has("password")) db.passwords.put(person.email.toLowerCase(), md5(p.getString("password")));
		}
		return db;
	}

	Company company(String id) {
		return id == null ? null : companies.get(id);
	}

	Person person(String companyId, String empid) {
		for (Person p : people) if (p.empid.equals(empid) && p.companyId.equals(companyId)) return p;
		return null;
	}

	Person person(String empid) {
		for (Person p : people) if (p.empid.equals(empid)) return p;
		return null;
	}

	List<Person> staff(String companyId) {
		List<Person> list = new ArrayList<>();
		for (Person p : people) if (p.companyId.equals(companyId)) list.add(p);
		return list;
	}

	List<Person> memberships(String email) {
		List<Person> list = new ArrayList<>();
		for (Person p : people) if (p.email.equalsIgnoreCase(email)) list.add(p);
		return list;
	}

	Roster roster(String companyId, String id) {
		for (Roster r : rosters) if (r.companyId.equals(companyId) && String.valueOf(r.id).equals(id)) return r;
		return null;
	}

	Roster rosterByDecline(String companyId, String declineId) {
		if (declineId == null || declineId.isEmpty()) return null;
		for (Roster r : rosters) if (r.companyId.equals(companyId) && r.declineId.equals(declineId)) return r;
		return null;
	}

	SentPayslip payslip(String companyId, String empid, LocalDate from, LocalDate to) {
		for (SentPayslip s : payslips)
			if (s.companyId.equals(companyId) && s.empid.equals(empid) && s.from.equals(from) && s.to.equals(to)) return s;
		return null;
	}

	/** A roster is locked once a payslip covering its date has been sent to its person. */
	boolean locked(String companyId, String empid, LocalDate date) {
		for (SentPayslip s : payslips)
			if (s.companyId.equals(companyId) && s.empid.equals(empid) && !date.isBefore(s.from) && !date.isAfter(s.to))
				return true;
		return false;
	}

	static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

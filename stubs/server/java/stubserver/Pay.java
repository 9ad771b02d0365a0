// Stand-in for the app's web server, which can't be had here: its weeks, pay periods and pay
// figures.
package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Data.Company;
import stubserver.Data.Person;
import stubserver.Data.Roster;
import stubserver.Data.SentPayslip;

final class Pay {

	/** Flat withholding when the person claims the tax-free threshold. */
	static final double WITHHOLDING_RATE_THRESHOLD_CLAIMED = 0.15;
	/** Flat withholding when the person does not claim it. */
	static final double WITHHOLDING_RATE_NO_THRESHOLD = 0.30;
	static final double SUPER_RATE = 0.095;
	/** A roster longer than this many hours gets a break deducted, if the company has roster breaks. */
	static final double BREAK_AFTER_HOURS = 5;
	static final double BREAK_HOURS = 0.5;

	static final int SCHEDULE_WEEKLY = 0, SCHEDULE_HALF_MONTH = 1, SCHEDULE_MONTHLY = 2;

	private Pay() {
	}

	/** Sunday 0 .. Saturday 6, as the company's weekStartsOn counts. */
	static int dayIndex(LocalDate date) {
		return date.getDayOfWeek().getValue() % 7;
	}

	/** Calendar day numbers, the keys of day_breakup: 1 Sunday .. 7 Saturday. */
	static int dayKey(LocalDate date) {
		return dayIndex(date) + 1;
	}

	/** The company's roster week holding today, moved by offset weeks: {from, to}. */
	static LocalDate[] week(Company c, int offset) {
		LocalDate today = LocalDate.now();
		LocalDate start = today.minusDays((dayIndex(today) - c.weekStartsOn + 7) % 7).plusWeeks(offset);
		return new LocalDate[] { start, start.plusDays(6) };
	}

	/** The company's pay period holding today, moved by offset periods: {from, to}. */
	static LocalDate[] period(Company c, int offset) {
		LocalDate today = LocalDate.now();
		switch (c.scheduleType) {
		case SCHEDULE_HALF_MONTH: {
			int index = today.getYear() * 24 + (today.getMonthValue() - 1) * 2 + (today.getDayOfMonth() > 15 ? 1 : 0) + offset;
			LocalDate month = LocalDate.of(Math.floorDiv(index, 24), Math.floorMod(index, 24) / 2 + 1, 1);
			if (index % 2 == 0) return new LocalDate[] { month, month.withDayOfMonth(15) };
			return new LocalDate[] { month.withDayOfMonth(16), month.withDayOfMonth(month.lengthOfMonth()) };
		}
		case SCHEDULE_MONTHLY: {
			LocalDate month = today.withDayOfMonth(1).plusMonths(offset);
			return new LocalDate[] { month, month.withDayOfMonth(month.lengthOfMonth()) };
		}
		default:
			return week(c, offset);
		}
	}

	/** Statuses that the person still holds: active, leave requested, decline cancelled, leave denied. */
	static boolean held(int status) {
		return status == -1 || status == 0 || status == 1 || status == 3;
	}

	/** Statuses that are paid: active, decline cancelled, leave denied. */
	static boolean paid(int status) {
		return status == -1 || status == 1 || status == 3;
	}

	static boolean breakDeducted(Company c, Roster r) {
		return "1".equals(c.hasRosterBreaks) && span(r) > BREAK_AFTER_HOURS;
	}

	static double span(Roster r) {
		return ChronoUnit.MINUTES.between(r.from, r.to) / 60.0;
	}

	static double hours(Roster r) {
		return span(r) - (r.breakDeducted ? BREAK_HOURS : 0);
	}

	static double rate(Company c, Person p, LocalDate date) {
		if (date.getDayOfWeek() == DayOfWeek.SATURDAY) return c.saturdayPayrate;
		if (date.getDayOfWeek() == DayOfWeek.SUNDAY) return c.sundayPayrate;
		return p.payrate;
	}

	static double round(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	/** pay_withholding, gross_pay and super_annuation for a total that already holds any backpay. */
	static void figures(JSONObject into, Person p, double total) throws JSONException {
		double withholding = total * (p.claimTaxFreeThreshold == 1 ? WITHHOLDING_RATE_THRESHOLD_CLAIMED : WITHHOLDING_RATE_NO_THRESHOLD);
		into.put("pay_withholding", round(withholding));
		into.put("gross_pay", round(total - withholding));
		into.put("super_annuation", round(total * SUPER_RATE));
	}

	/**
	 * The getPayslips / getReports reply for from..to: paid rosters of the company, of one store
	 * (or all with -1) and of one person (or all with null).
	 */
	static JSONObject report(Data db, Company c, LocalDate from, LocalDate to, int storeId, String empid) throws JSONException {
		Map<String, JSONObject> employees = new LinkedHashMap<>();
		Map<Integer, JSONObject> storeTotals = new LinkedHashMap<>();
		double totalPay = 0, totalTime = 0;
		for (Person p : db.staff(c.id)) {
			if (empid != null && !empid.equals(p.empid)) continue;
			JSONObject breakup = new JSONObject();
			double empPay = 0, empTime = 0;
			for (Data.Store store : c.stores) {
				if (storeId != -1 && store.id != storeId) continue;
				JSONObject days = new JSONObject();
				double storePay = 0, storeTime = 0;
				for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
					double time = 0;
					for (Roster r : db.rosters)
						if (r.companyId.equals(c.id) && r.empid.equals(p.empid) && r.storeId == store.id && r.date.equals(d) && paid(r.status))
							time += hours(r);
					if (time == 0) continue;
					double pay = time * rate(c, p, d);
					String key = String.valueOf(dayKey(d));
					JSONObject day = days.optJSONObject(key);
					if (day == null) day = new JSONObject().put("pay", 0.0).put("time", 0.0);
					days.put(key, day.put("pay", round(day.getDouble("pay") + pay)).put("time", round(day.getDouble("time") + time)));
					storePay += pay;
					storeTime += time;
				}
				if (storeTime == 0) continue;
				breakup.put(String.valueOf(store.id), new JSONObject().put("total_time", round(storeTime)).put("total_pay", round(storePay)).put("day_breakup", days));
				JSONObject st = storeTotals.get(store.id);
				if (st == null) storeTotals.put(store.id, st = new JSONObject().put("total_pay", 0.0).put("total_time", 0.0));
				st.put("total_pay", round(st.getDouble("total_pay") + storePay)).put("total_time", round(st.getDouble("total_time") + storeTime));
				empPay += storePay;
				empTime += storeTime;
			}
			SentPayslip sent = storeId == -1 ? db.payslip(c.id, p.empid, from, to) : null;
			if (empTime == 0 && sent == null) continue;
			double total = empPay + (sent == null ? 0 : sent.backpay);
			JSONObject emp = new JSONObject().put("total_pay", round(total)).put("total_time", round(empTime)).put("store_breakup", breakup);
			figures(emp, p, total);
			JSONObject status = new JSONObject().put("exists", sent != null);
			if (sent != null) status.put("timestamp", sent.timestamp);
			emp.put("status", status);
			if (sent != null) emp.put("backpay", sent.backpay);
			employees.put(p.empid, emp);
			totalPay += total;
			totalTime += empTime;
		}
		JSONObject employeesJson = new JSONObject();
		for (Map.Entry<String, JSONObject> e : employees.entrySet()) employeesJson.put(e.getKey(), e.getValue());
		JSONObject storeTotalsJson = new JSONObject();
		for (Map.Entry<Integer, JSONObject> e : storeTotals.entrySet()) storeTotalsJson.put(String.valueOf(e.getKey()), e.getValue());
		return new JSONObject().put("status", "success").put("total_pay", round(totalPay)).put("total_time", round(totalTime))
				.put("fromDate", from.toString()).put("toDate", to.toString())
				.put("employees", employeesJson).put("store_totals", storeTotalsJson);
	}
}

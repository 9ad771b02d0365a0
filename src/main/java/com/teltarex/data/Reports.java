/*
 * Wraps one reporting period: its from and to dates as strings, plus per-employee reports and
 * per-store totals parsed from nested objects.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Reports {
	private String fromDate;
	private String toDate;
	private EmployeeReports employeeReports;
	private StoreTotals storeTotals;
	
	public Reports(JSONObject reportsJSON){
		// Keys are read in order, so a missing key leaves its field and every later field null.
		// For example, without "employees", getStoreTotals also returns null.
		try {
			this.fromDate = reportsJSON.getString("fromDate");
			this.toDate = reportsJSON.getString("toDate");
			
			this.employeeReports = new EmployeeReports(reportsJSON.getJSONObject("employees"));
			this.storeTotals = new StoreTotals(reportsJSON.getJSONObject("store_totals"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public StoreTotals getStoreTotals() {
		return storeTotals;
	}
	
	public EmployeeReports getEmployeeReports(){
		return employeeReports;
	}
}

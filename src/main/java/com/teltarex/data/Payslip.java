/*
 * Carries one employee's payslip for a date range, with every value fixed at construction, and
 * turns it into a JSON object. getJSON writes each field under its own field name, except the
 * store reports, which go under "store_data" as built by StoreReports.getStoreBreakupJson. The
 * getters return the stored values unchanged.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Payslip {
	
	private String company_id;
	private String byEmpid;
	private String companyName;
	private String companyABN;
	private String empid;
	private String empName;
	
	private String dateFrom;
	private String dateTo;
	private double totalHours;
	private double totalAmount;
	
	private double backPay;
	private double payWithholding;
	private double grossPay;
	private double superAnnuation;
	
	private StoreReports storeReports;
	
	/**
	 * Stores every value as given with no checks; storeReports must be non-null before getJSON is
	 * called.
	 */
	public Payslip(String company_id,
			String byEmpid,
			String companyName,
			String companyABN,
			String empid,
			String empName,
			String dateFrom,
			String dateTo,
			double totalHours,
			double totalAmount,
			double backPay,
			double payWithholding,
			double grossPay,
			double superAnnuation,
			StoreReports storeReports) {
		super();
		this.company_id = company_id;
		this.byEmpid = byEmpid;
		this.companyName = companyName;
		this.companyABN = companyABN;
		this.empid = empid;
		this.empName = empName;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.totalHours = totalHours;
		this.totalAmount = totalAmount;
		this.backPay = backPay;
		this.payWithholding = payWithholding;
		this.grossPay = grossPay;
		this.superAnnuation = superAnnuation;
		this.storeReports = storeReports;
	}
	
	/**
	 * Amounts go in as JSON numbers and text as strings, and JSONObject.put drops a key whose
	 * value is null. A NaN or infinite amount makes put throw JSONException, which is caught and
	 * printed, so the returned object holds only the keys put before it. For example, a NaN
	 * grossPay leaves out grossPay, superAnnuation and store_data.
	 */
	public JSONObject getJSON(){
		JSONObject payslipJSON = new JSONObject();
		
		try {
			payslipJSON.put("company_id", company_id);
			payslipJSON.put("byEmpid", byEmpid);
			payslipJSON.put("companyName", companyName);
			payslipJSON.put("companyABN", companyABN);
			payslipJSON.put("empid", empid);
			payslipJSON.put("empName", empName);
			payslipJSON.put("dateFrom", dateFrom);
			payslipJSON.put("dateTo", dateTo);
			payslipJSON.put("totalHours", totalHours);
			payslipJSON.put("totalAmount", totalAmount);
			payslipJSON.put("backPay", backPay);
			payslipJSON.put("payWithholding", payWithholding);
			payslipJSON.put("grossPay", grossPay);
			payslipJSON.put("superAnnuation", superAnnuation);
			
			payslipJSON.put("store_data", storeReports.getStoreBreakupJson());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payslipJSON;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getByEmpid() {
		return byEmpid;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyABN() {
		return companyABN;
	}

	public String getEmpid() {
		return empid;
	}

	public String getEmpName() {
		return empName;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public double getTotalHours() {
		return totalHours;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public double getBackPay() {
		return backPay;
	}

	public double getPayWithholding() {
		return payWithholding;
	}

	public double getGrossPay() {
		return grossPay;
	}

	public double getSuperAnnuation() {
		return superAnnuation;
	}

	public StoreReports getStoreReports() {
		return storeReports;
	}
	
}

/*
 * Parses one employee's pay report from a JSON stub. It reads totals and a per-store breakup, then
 * the payslip figures and status that only some reports carry. Each group is read in its own try
 * block, so a failure in one does not undo the other.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {
	
	public static final int SUNDAY_AMOUNT = 0;
	public static final int SATURDAY_AMOUNT = 1;
	public static final int WEEKDAY_AMOUNT = 2;
	public static final int HOLIDAY_AMOUNT = 3;
	
	private String empid;
	private float totalPay = 0;
	private float totalTime = 0;
	
	private float payWithholding = 0;
	private float grossPay = 0;
	private float superAnnuation = 0;
	private float backpay = 0;
	
	private boolean isPayslipSent = false;
	private String payslipSentTime = null;
	
	private StoreReports store_breakup;
	
	public Report(String empid, JSONObject reportStub){
		this.empid = empid;
		try {
			// If total_pay is missing, total_time and store_breakup are not read either, so both
			// totals stay 0 and getStore_breakup returns null.
			this.totalPay = (float)reportStub.getDouble("total_pay");
			this.totalTime = (float)reportStub.getDouble("total_time");
			
			store_breakup= new StoreReports(reportStub.getJSONObject("store_breakup"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// payslip fields are optional in the report
		try{
			// Keys are read in order, and the first missing one ends the block while keeping what
			// was already read. For example, without super_annuation, payWithholding and grossPay
			// are set, but superAnnuation stays 0 and isPayslipSent stays false.
			this.payWithholding = (float)reportStub.getDouble("pay_withholding");
			this.grossPay = (float)reportStub.getDouble("gross_pay");
			this.superAnnuation = (float)reportStub.getDouble("super_annuation");
			
			JSONObject payslip_status = reportStub.getJSONObject("status");
			isPayslipSent = payslip_status.getBoolean("exists");
			
			// The sent time and backpay are read only when the status says a payslip exists;
			// otherwise backpay stays 0.
			if(isPayslipSent){
				payslipSentTime = payslip_status.getString("timestamp");
				this.backpay = (float)reportStub.getDouble("backpay");
			}
		}catch(JSONException e){
		}
	}
	
	public String getEmpid(){
		return empid;
	}

	public float getTotalHours() {
		return totalTime;
	}
	
	public float getTotalAmt(){
		return totalPay;
	}

	public float getPayWithholding() {
		return payWithholding;
	}

	public float getGrossPay() {
		return grossPay;
	}

	public float getSuperAnnuation() {
		return superAnnuation;
	}

	public StoreReports getStore_breakup() {
		return store_breakup;
	}

	public boolean isPayslipSent() {
		return isPayslipSent;
	}

	public String getPayslipSentTime() {
		return payslipSentTime;
	}
	
	/**
	 * Marks the payslip as sent and overwrites backpay; the withholding, gross and super figures
	 * are left as they are.
	 */
	public void setPayslipSent(String payslipSentTime, float backPay){
		this.isPayslipSent = true;
		this.payslipSentTime = payslipSentTime;
		this.backpay = backPay;
	}

	public float getBackpay() {
		return backpay;
	}

	public void setBackpay(float backpay) {
		this.backpay = backpay;
	}
}

package com.teltarex.interfaces;

import org.json.JSONObject;

public interface PayslipCallbacks {
	/**
	 * Called when the payslip has been sent
	 * @param response {@link JSONObject} response from server
	 */
	public void onPayslipSent(JSONObject response);
	
	public void onBackpayChanged(JSONObject response,double backpay);
	
	
}

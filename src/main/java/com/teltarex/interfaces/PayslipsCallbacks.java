package com.teltarex.interfaces;

import org.json.JSONObject;

public interface PayslipsCallbacks {

	/**
	 * Here backpay is an int, unlike the double in PayslipCallbacks.onBackpayChanged.
	 */
	public void onPayslipsFetched(JSONObject response, int backpay);

	public void onPayslipFetchDialogFinish(String startDate,String endDate,int mode);
	
}

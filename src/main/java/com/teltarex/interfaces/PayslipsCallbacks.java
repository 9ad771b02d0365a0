/*
 * Receives fetched payslip JSON with its range offset, and a date range chosen in a dialog.
 */
package com.teltarex.interfaces;

import org.json.JSONObject;

public interface PayslipsCallbacks {

	public void onPayslipsFetched(JSONObject response, int dateRangeOffset);

	public void onPayslipFetchDialogFinish(String fromDate,String toDate,int dateRangeOffset);
	
}

/*
 * Receives fetched and exported report JSON, plus a from date, to date and store id from a fetch
 * dialog.
 */
package com.teltarex.interfaces;

import org.json.JSONObject;

public interface ReportsCallbacks {

	public void onReportsFetched(JSONObject response);

	public void onReportFetchDialogFinish(String fromDate,String toDate,int storeid);

	public void onReportsExported(JSONObject response);
	
}

package com.teltarex.interfaces;

import org.json.JSONObject;

public interface ReportsCallbacks {

	public void onReportsFetched(JSONObject response);

	/**
	 * mode is passed through from the fetch dialog along with the date range.
	 */
	public void onReportFetchDialogFinish(String startDate,String endDate,int mode);

	public void onReportsExported(JSONObject response);
	
}

package com.teltarex.interfaces;

import org.json.JSONObject;

/**
 * Each result callback receives the raw server JSON and leaves parsing to the implementer.
 */
public interface AvailabilityCallbacks {
	/**
	 * Called when availability values are fetched from server
	 * @param response {@link JSONObject} response from server
	 */
	public void onAvailabiliesFetched(JSONObject response);
	
	/**
	 * Called when Add Availability dialog is dismissed 
	 * @param fromTime String start time
	 * @param toTime String end time
	 * @param date String date to which availability is added
	 */
	
	public void onAddAvailabilityDialogDismissed(String fromTime,String toTime,String date);
	
	/**
	 * Called when added availability is submitted to server
	 * @param response {@link JSONObject} response from server
	 * @param date String date of the availability
	 * @param startTime String start time
	 * @param endTime String end time
	 */
	public void onAvailabilitySubmitted(JSONObject response,String date,String startTime,String endTime);
	
	/**
	 * Called when added availability is deleted
	 * @param response {@link JSONObject} response from server
	 * @param date String date of the availability
	 * @param avlId String id of the availability
	 */
	public void onAvailabilityDeleted(JSONObject response,String date,String avlId);
	
	/**
	 * Called when availability is copied
	 * @param response {@link JSONObject} response from server
	 */
	public void onAvailabiliesCopied(JSONObject response);
	
}

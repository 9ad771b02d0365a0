package com.teltarex.interfaces;

import org.json.JSONObject;

public interface RosterCallbacks {
	/**
	 * Called when rosters are fetched from server
	 * @param response {@link JSONObject} response from server
	 * @param dateRangeOffset offset of the fetched date range from the current one
	 */
	public void onRosterFetched(JSONObject response,int dateRangeOffset);
	
	/**
	 * Receives the roster totals response as raw JSON.
	 */
	public void onRosterTotalsFetched(JSONObject response);
	
	/**
	 * Receives the server response to a copy-rosters request.
	 */
	public void onCopyRostersResponse(JSONObject response);
	
	/**
	 * Called when 'Save Roster' dialog is dismissed 
	 */
	
	public void onSaveRosterDialogFinish(String timeFrom,String timeTo,String empid);
	
	/**
	 * Called when new roster save response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onSaveRoster(JSONObject response);
	
	/**
	 * Called when approve roster response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onApproveResponse(JSONObject response);
	
	/**
	 * Called when 'Cancel Roster Decline' dialog is dismissed
	 */
	public void onCancelRosterDeclineDialogFinish();
	
	/**
	 * Called when 'Cancel Roster Decline' request response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onCancelRosterDeclineResponse(JSONObject response);
	
	/**
	 * Called when update roster response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onUpdateRoster(JSONObject response);
	
	
	/**
	 * Receives the server response to a roster deletion.
	 */
	public void onDeleteRoster(JSONObject response);
	
	/**
	 * Called when 'Update Roster' dialog is dismissed
	 */
	
	public void onUpdateRosterDialogFinish(String timeFrom,String timeTo,String empid);
	
	/**
	 * Called when 'Delete Roster' dialog is dismissed
	 */
	
	public void onDeleteRosterDialogFinish();
	
	/**
	 * Called when 'Decline Roster' dialog is dismissed
	 */
	
	public void onDeclineRosterDialogFinish(String note);
	
	/**
	 * Called when decline roster request response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	public void onRosterDeclineResponse(JSONObject response);
	
	/**
	 * Called when deny response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	public void onDenyResponse(JSONObject response);

	/**
	 * Called when the roster filter is changed
	 */
	public void onRosterFilterChanged(boolean newFilterState);
	
	/**
	 * Called when 'Fetch Roster' dialog is dismissed
	 */
	
	public void onRosterFetchDialogFinish(String fromDate,String toDate,int storeid,int dateRangeOffset);
	
	/**
	 * Called when 'Request Slot' dialog is dismissed
	 */
	
	public void onRequestSlotDialogFinish();
	
	/**
	 * Called when Slot Request response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	public void onSlotRequestResponse(JSONObject response);
	
	/**
	 * Called when Approve Slot Request response is received from server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onApproveSlotResponse(JSONObject response);
	
	/**
	 * Called when 'Approve Slot Request' dialog is dismissed
	 */
	
	public void onApproveSlotRequestDialogFinished(String empid,String declineId);
	
}

/*
 * Receives a staff-deletion reply with the affected list position, and a password-change reply
 * carrying the employee id.
 */
package com.teltarex.interfaces;

import org.json.JSONObject;

public interface StaffListCallbacks {

	public void onDeleteStaffCompleted(JSONObject response,int position);
	
	/**
	 * The signature matches SettingsCallbacks.
	 */
	public void onPasswordChangedResponse(JSONObject response,String empid);
	
}

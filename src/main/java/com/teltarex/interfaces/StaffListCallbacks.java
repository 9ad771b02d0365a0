package com.teltarex.interfaces;

import org.json.JSONObject;

public interface StaffListCallbacks {

	public void onDeleteStaffCompleted(JSONObject response,int id);
	
	/**
	 * The signature matches SettingsCallbacks, but here the String is an email, not a new
	 * password.
	 */
	public void onPasswordChangedResponse(JSONObject response,String passwordChangeEmail);
	
}

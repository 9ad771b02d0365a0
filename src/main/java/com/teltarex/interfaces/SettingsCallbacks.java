/*
 * Receives JSON for a user's companies, and a password-change reply along with its employee id.
 */
package com.teltarex.interfaces;

import org.json.JSONObject;

public interface SettingsCallbacks {

	public void onUserCompaniesFetched(JSONObject response);
	
	public void onPasswordChangedResponse(JSONObject response,String empid);
	
}

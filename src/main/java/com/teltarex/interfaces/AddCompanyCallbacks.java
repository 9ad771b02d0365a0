package com.teltarex.interfaces;

import org.json.JSONObject;

/**
 * Receives the server result after a company is added, as raw JSON.
 */
public interface AddCompanyCallbacks {

	/**
	 * Called when a new company has been added
	 * @param response JSONObject response from server
	 */
	
	public void onCompanyAdded(JSONObject response);
	
}

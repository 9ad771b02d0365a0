package com.teltarex.interfaces;

import org.json.JSONObject;

/**
 * Receives staff statistics as unparsed JSON from the server.
 */
public interface ProfileCallbacks {

	/**
	 * Called when staff statistics are fetched
	 * @param staffStats {@link JSONObject} staff statistics
	 */
	
	public void onStaffStatsFetched(JSONObject staffStats);
	
}

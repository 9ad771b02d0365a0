package com.teltarex.interfaces;

import org.json.JSONObject;

/**
 * Receives the server result of a feedback submission as raw JSON.
 */
public interface FeedbackCallbacks {

	/**
	 * Called when feedback is submitted to server
	 * @param response {@link JSONObject} response from server
	 */
	
	public void onFeedbackSubmitted(JSONObject response);
	
}

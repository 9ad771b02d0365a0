package com.teltarex.interfaces;

import org.json.JSONObject;

/**
 * Covers login, initialization and password reset results. Each receives unparsed server JSON.
 */
public interface InitializeCallbacks {

	/**
	 * Called when response of login is received from server
	 * @param jo Response from server as JSONObject
	 */

	public void onLoginCompleted(JSONObject jo);

	/**
	 * Called when initialization data has been received from server
	 * @param jo Response from server as JSONObject
	 */

	public void onInitCompleted(JSONObject jo);
	
	/**
	 * Called when response for forgot password has been received from server
	 * @param jo Response from server as JSONObject
	 * @param email email for which the password is reset
	 */

	public void onForgotPasswordResponse(JSONObject jo,String email);
}

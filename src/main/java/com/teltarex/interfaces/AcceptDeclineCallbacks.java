/*
 * Single-method listener that receives one JSONObject for an accept or decline.
 */
package com.teltarex.interfaces;

import org.json.JSONObject;

public interface AcceptDeclineCallbacks {
	
	public void onAcceptDeclineFetched(JSONObject response);	

}

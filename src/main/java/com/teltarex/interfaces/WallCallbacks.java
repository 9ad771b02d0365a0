package com.teltarex.interfaces;

import org.json.JSONObject;

public interface WallCallbacks {

	/**
	 * Called when wall fetch is completed from server
	 * @param jo {@link JSONObject} object containing wall posts received from server
	 */

	public void onWallFetched(JSONObject jo);

	/**
	 * Called when wall comments for the post are fetched from server
	 * @param jo {@link JSONObject} object containing comments received from server
	 */

	public void onWallCommentReceived(JSONObject jo);

	/**
	 * Called when a wall comment has been sent
	 */
	
	public void onWallCommentSent(JSONObject jo,String text,String wallPostId);
	
	/**
	 * Called when Post Message dialog is dismissed
	 */
	
	public void onWallPostDialogDismiss(String text);
	
}

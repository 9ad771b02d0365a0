package com.teltarex.interfaces;

public interface onNewWallComment{

	/**
	 * Takes a boolean, so it overloads WallCallbacks.onWallCommentSent instead of clashing with
	 * it.
	 */
	public void onWallCommentSent(boolean isNewComment);
	
}

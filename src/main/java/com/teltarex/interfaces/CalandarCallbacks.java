package com.teltarex.interfaces;

import java.util.Date;

/**
 * Delivers a Date object rather than a formatted string.
 */
public interface CalandarCallbacks{

	/**
	 * Called when a date is selected
	 * @param dt Date selected
	 */
	
	public void onDateSelected(Date dt);
	
}

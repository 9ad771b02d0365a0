package com.teltarex.data;

/**
 * Ordinals run from SUNDAY at 0 to SATURDAY at 6.
 */
public enum Days {
	SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY;
}

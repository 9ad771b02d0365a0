/*
 * Declares no methods, so it can serve only as a marker type.
 */
package com.teltarex.interfaces;

public interface OnStaffAdded {

	

}

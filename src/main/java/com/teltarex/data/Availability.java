/*
 * One availability window for an employee. Its from and to times are kept as their first five
 * characters, or both are null when it is built without JSON.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Availability {
	private String fromTime, toTime, empid;
	
	public Availability(String empid, JSONObject availability) throws JSONException {
		super();
		setId(empid);
		if(availability!=null) {
			// For example, "09:30:00" is stored as "09:30".
			setFromTime(availability.getString("fromTime").substring(0, 5));
			setToTime(availability.getString("toTime").substring(0, 5));
		} else {
			setFromTime(null);
			setToTime(null);
		}
	}

	/**
	 * Copies the three fields; since they are strings, the two objects stay independent.
	 */
	public Availability(Availability availability) {
		empid = availability.empid;
		fromTime = availability.fromTime;
		toTime = availability.toTime;
	}

	public String getId() {
		return empid;
	}

	public void setId(String id) {
		this.empid = id;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
}

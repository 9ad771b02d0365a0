/*
 * One availability window with an id and from and to times, which are trimmed to their first five
 * characters when read from JSON. It can report its length in hours.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeAvailability {
	private String avlId, fromTime, toTime;

	public EmployeeAvailability(JSONObject availability) throws JSONException {
		super();
		// Without JSON, the id stays null and both times are null.
		if(availability!=null) {
			setId(availability.getString("avlId"));
			setFromTime(availability.getString("fromTime").substring(0, 5));
			setToTime(availability.getString("toTime").substring(0, 5));
		} else {
			setFromTime(null);
			setToTime(null);
		}
	}

	public EmployeeAvailability(String id, String from, String to) {
		setId(id);
		setFromTime(from);
		setToTime(to);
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

	@Override
	public String toString() {
		// For example, "09:30 - 17:15".
		return fromTime+" - "+toTime;
	}

	/**
	 * Subtracts hours and minutes separately, so negative minutes still combine; "09:30" to
	 * "17:15" gives 8 + (15 − 30) / 60 = 7.75.
	 */
	public float getHours() {
		String fromTime[] = this.fromTime.split(":");
		String toTime[] = this.toTime.split(":");
		float hours = Float.parseFloat(toTime[0]) - Float.parseFloat(fromTime[0]);
		float minutes = (Float.parseFloat(toTime[1]) - Float
				.parseFloat(fromTime[1])) / Float.valueOf(60);
		float shiftHours = hours + minutes;
		shiftHours = shiftHours * 100 / 100;
		return shiftHours;
	}

	public String getId() {
		return avlId;
	}

	public void setId(String id) {
		this.avlId = id;
	}

}

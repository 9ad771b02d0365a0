/*
 * Holds one roster alert read from JSON (roster and child roster ids, store id, date, and start
 * and end times), exposed only through getters.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterAlert {
	private long rosterId;
	private long childRosterId;
	private int storeId;
	private String rosterDate;
	private String fromTime;
	private String toTime;
	
	public RosterAlert(JSONObject data) {
		// Keys are read in order, and a missing or mistyped one stops the rest, so later fields
		// keep 0 or null. For example, without storeId, rosterDate and both times are null.
		try {
			this.rosterId = data.getLong("rosterId");
			this.childRosterId = data.getLong("childRosterId");
			this.storeId = data.getInt("storeId");
			this.rosterDate = data.getString("rosterDate");
			this.fromTime = data.getString("fromTime");
			this.toTime = data.getString("toTime");			
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getRosterId() {
		return rosterId;
	}

	public long getChildRosterId() {
		return childRosterId;
	}

	public int getStoreId() {
		return storeId;
	}

	public String getRosterDate() {
		return rosterDate;
	}

	public String getFromTime() {
		return fromTime;
	}

	public String getToTime() {
		return toTime;
	}
}

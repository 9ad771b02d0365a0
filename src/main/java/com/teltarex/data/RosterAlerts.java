/*
 * Keeps the current roster alerts in one static list that setRosterAlerts replaces each time it is
 * called, and builds a one-line label for each alert by index.
 */
package com.teltarex.data;

import com.teltarex.helper.DateTimeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RosterAlerts {
	public static ArrayList<RosterAlert> rosterAlerts = null;
	
	public static void setRosterAlerts(JSONArray data){
		rosterAlerts = new ArrayList<RosterAlert>();
		
		for(int i=0; i<data.length(); i++){
			try {
				rosterAlerts.add(new RosterAlert(data.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getCount(){
		// Returns 0 before the first setRosterAlerts call, whereas getDescription needs that call
		// to have happened first.
		return rosterAlerts == null ? 0 : rosterAlerts.size();
	}

	/**
	 * The first alert is prefixed "Next up: " and the rest get a symbol prefix. The date becomes
	 * "Today" or "Tomorrow" when it matches the system date or the day after it, and is otherwise
	 * formatted as a short day and date. The store description comes from Stores.getStoreById,
	 * whose result must be non-null.
	 */
	public static String getDescription(int i) {
		RosterAlert rosterAlert = RosterAlerts.rosterAlerts.get(i);
		
		String upNext = "\u2911 ";
		if(i==0){
			upNext = "Next up: ";
		}
		
		String date = rosterAlert.getRosterDate();
		
		if(DateTimeHelper.getSystemDate().equals(date)){
			date = "Today";	
		}else if(DateTimeHelper.addDaysToDate(DateTimeHelper.getSystemDate(), 1).equals(date)){
			date = "Tomorrow";
		}else{
			date = DateTimeHelper.getFormattedDate(date, DateTimeHelper.DAY_DATE_SHORT);
		}
		
		String time = DateTimeHelper.getFormattedDate(rosterAlert.getRosterDate()+" "+rosterAlert.getFromTime(), DateTimeHelper.TIME_12_HOUR);
		
		return upNext + date+" "+time+" at "+Stores.getStoreById(rosterAlert.getStoreId()).description;
	}
}

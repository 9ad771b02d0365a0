/*
 * Holds company settings and the schedule type, plus static roster hours shared across the app
 * that setWorkingHours overwrites from JSON. The day count and maximum working hours both follow
 * from scheduleType.
 */
package com.teltarex.data;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Company {
	public static final int WEEKLY=0,FORTNIGNTLY=1, MONTHLY=2;
	public static final double MAX_WORKING_HOURS = 9;
	public static Company self;
	/**
	 * Hours of the day as numbers; these defaults stay until setWorkingHours replaces them.
	 */
	public static double rosterStartTime = 7;//7am
	public static double rosterEndTime = 21;//9pm
	
	public Bitmap logo;
	public String id, name, abn;
	
	public boolean hasRosterBreaks;
	public int scheduleType;
	public double minPayrate, maxPayrate;
	public double saturdayPayrate, sundayPayrate;
	public boolean showPayslipCalculations;
	
	public void setWorkingHours(JSONObject timings) {

		try {
			// If "end" is missing, the start is already updated while the end keeps its old value.
			Company.rosterStartTime = timings.getDouble("start");
			Company.rosterEndTime = timings.getDouble("end");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public int getNumDaysInCurrentRange() {
		switch(scheduleType) {
		case WEEKLY:
			return 7;
		case FORTNIGNTLY:
			return 15;
		case MONTHLY:
			return 30;
		}
		// Any other scheduleType gives 0 days, and so 0 maximum hours.
		return 0;
	}
	
	public double getMaxWorkingHoursForRange() {
		// For example, a fortnight gives 15 × 9 = 135 hours and a week gives 63.
		return getNumDaysInCurrentRange()*MAX_WORKING_HOURS;
	}

	public String getSchedule() {
		String schedule = "";
		switch (scheduleType) {
		case WEEKLY:
			schedule = "Week";
			break;
		case FORTNIGNTLY:
			schedule = "Fortnight";
			break;
		case MONTHLY:
			schedule = "Month";
			break;
		}
		return schedule;
	}
}

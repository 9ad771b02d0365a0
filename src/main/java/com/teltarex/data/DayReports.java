/*
 * Parses pay and time totals per day from JSON keyed by day numbers, Sunday 1 to Saturday 7. It
 * sums them by day type, folding Monday to Friday into one WEEKDAY bucket.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DayReports {
	public final static int MONDAY = 2;
	public final static int TUESDAY = 3;
	public final static int WEDNESDAY = 4;
	public final static int THURSDAY = 5;
	public final static int FRIDAY = 6;
	public final static int SATURDAY = 7;
	public final static int SUNDAY = 1;
	public final static int WEEKDAY = 8;
	public final static int TIME = 0;
	public final static int PAY = 1;

	private ArrayList<DayReport> day_data = new ArrayList<DayReports.DayReport>();
	
	public DayReports(JSONObject dayBreakupJSON) {
			Iterator<?> iterator = dayBreakupJSON.keys();
			while (iterator.hasNext()) {
				String dayType = (String) iterator.next();
				try {
					JSONObject temp = dayBreakupJSON.getJSONObject(dayType);
					// A day whose object fails to parse is printed and skipped, and the other days
					// are still kept.
					day_data.add(new DayReport(dayType, temp));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

	/**
	 * Because day types are folded, asking for MONDAY to FRIDAY returns 0, since those days count
	 * under WEEKDAY. For example, days 2 and 3 with pay 100 and 50 give getDayData(PAY, WEEKDAY) =
	 * 150. Any dataType other than TIME returns pay.
	 */
	public double getDayData(int dataType, int dayType) {
	double val = 0;
	for(int i=0;i<day_data.size(); i++) {
		if(day_data.get(i).getDayType() == dayType ) {
			val += (dataType==TIME)? day_data.get(i).getTime() : day_data.get(i).getPay();
	}
	}	
	return val;
	}	

	public class DayReport {		
			private int day;
			private double pay = 0, time = 0;
			public DayReport(String dayType, JSONObject data) throws JSONException {
				day = Integer.parseInt(dayType);
				pay = data.getDouble("pay");
				time = data.getDouble("time");
			}
			public int getDayType() {
				// Days 2 to 6 fold into WEEKDAY; SUNDAY and SATURDAY stay as they are.
				return (day > SUNDAY && day < SATURDAY )? WEEKDAY:day; 
			}
			public int getDay() {
				return day;
			} 
			public double getPay() {
				return pay;
			}
			public double getTime() {
				return time;
			}
		}
}

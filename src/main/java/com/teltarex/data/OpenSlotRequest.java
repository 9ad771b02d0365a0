/*
 * Holds one employee's request for an open slot: the employee id, the raw timestamp string and an
 * approval flag. When built from JSON, it also holds the timestamp parsed as "yyyy-MM-dd
 * HH:mm:ss", which getDate and getTime reformat as a weekday-day-month date and a 24-hour time.
 */
package com.teltarex.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSlotRequest {
	private String empid;
	private String timeStamp;
	private boolean isApproved;
	
	private Date dateTime;
	
	/**
	 * The formatters use the US locale, so day and month names do not follow the device language.
	 */
	SimpleDateFormat formatTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	SimpleDateFormat formatDate = new SimpleDateFormat("EEE, dd MMM", Locale.US);
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.US);
	
	/**
	 * Leaves dateTime null, so getTime and getDate work only on objects whose time was parsed from
	 * JSON or copied from such a source.
	 */
	public OpenSlotRequest(String empid, String timestamp) {
		super();
		setEmpid(empid);
		setTimeStamp(timestamp);
	}
	
	/**
	 * Copy constructor.
	 */
	public OpenSlotRequest(OpenSlotRequest source) {
		this(source.empid, source.timeStamp);
		isApproved = source.isApproved;
		dateTime = source.dateTime;
	}

	/**
	 * A missing key stops parsing at that point and leaves later fields at their defaults. An
	 * unparseable timestamp keeps the string but leaves dateTime null.
	 */
	public OpenSlotRequest(JSONObject data){
		try {
			this.setEmpid(data.getString("empid"));
			this.setTimeStamp(data.getString("timestamp"));
			this.setApproved(data.getBoolean("isApproved"));
			
			try {
				this.dateTime = formatTimestamp.parse(getTimeStamp());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getEmpid() {
		return empid;
	}

	public void setEmpid(String empid) {
		this.empid = empid;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isApproved() {
		return isApproved;
	}

	public void setApproved(boolean isApproved) {
		this.isApproved = isApproved;
	}
	
	/**
	 * Formats dateTime as hours and minutes, so a timestamp ending "14:05:30" gives "14:05".
	 */
	public String getTime(){
		return formatTime.format(dateTime);
	}
	
	public String getDate(){
		return formatDate.format(dateTime);
	}
}

/*
 * Holds one accept/decline record: who responded, a note, the request and response timestamps, an
 * editable flag and a decline count. It is built from a server JSON object or copied from another
 * instance. Its two time getters turn "date time" stamps into a short date plus hours and minutes.
 */
package com.teltarex.data;

import com.teltarex.helper.DateTimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptDecline {
	private String declineId, note, respondedByEmpid, timeRequest, timeResponse;
	private boolean isEditable = false;
	private int declineCount;
	
	/**
	 * A null source leaves every field at its default: null strings, not editable and zero
	 * declines.
	 */
	public AcceptDecline(AcceptDecline acceptDeclineStub) {
		if (acceptDeclineStub != null) {
			declineId = acceptDeclineStub.declineId;
			note = acceptDeclineStub.note;
			respondedByEmpid = acceptDeclineStub.respondedByEmpid;
			timeRequest = acceptDeclineStub.timeRequest;
			timeResponse = acceptDeclineStub.timeResponse;
			isEditable = acceptDeclineStub.isEditable;
			declineCount = acceptDeclineStub.declineCount;
		}
	}

	public AcceptDecline(JSONObject stub) {

		// Keys are read in order, so a missing key stops here; the fields before it stay set and
		// the rest keep their defaults.
		try {
			setDeclineId(stub.getString("declineId"));
			setNote(stub.getString("note"));
			setRespondedByEmpid(stub.getString("respondedByEmpid"));
			setTimeRequest(stub.getString("timeRequest"));
			setTimeResponse(stub.getString("timeResponse"));
			// Only the string "1" marks the record editable; any other value gives false.
			setEditable(stub.getString("isEditable").equals("1") ? true : false);
			setDeclineCount(Integer.parseInt(stub.getString("numDeclines")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDeclineId() {
		return declineId;
	}

	public void setDeclineId(String declineId) {
		this.declineId = declineId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getRespondedByEmpid() {
		return respondedByEmpid;
	}

	public void setRespondedByEmpid(String respondedByEmpid) {
		this.respondedByEmpid = respondedByEmpid;
	}

	public String getTimeRequest() {
		return timeRequest;
	}

	public void setTimeRequest(String timeRequest) {
		this.timeRequest = timeRequest;
	}

	public String getTimeResponse() {
		return timeResponse;
	}

	public void setTimeResponse(String timeResponse) {
		this.timeResponse = timeResponse;
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * This setter is private, so the flag changes only through the JSON or copy constructor.
	 */
	private void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getRequestTime() {
		System.out.println("req"+getTimeRequest());
		// Expects the date and time joined by one space, with the time as hours:minutes:seconds;
		// for example "<date> 14:05:30" gives the formatted date followed by ", 14:05", with the
		// seconds dropped.
		String dateAndTime[] = getTimeRequest().split(" ");
		String time[] = dateAndTime[1].split(":");
		return DateTimeHelper.getFormattedDate(dateAndTime[0], DateTimeHelper.SHORT_DATE) + ", "
				+ time[0] + ":" + time[1];
	}

	public String getResponseTime() {
		// No response time, or the text "null", means no response has been recorded.
		if(getTimeResponse() == null || getTimeResponse().equalsIgnoreCase("null"))			
			return "Not Responded";
		// Once a response exists, it is split the same way as the request time.
		String dateAndTime[] = getTimeResponse().split(" ");
		String time[] = dateAndTime[1].split(":");
		return DateTimeHelper.getFormattedDate(dateAndTime[0], DateTimeHelper.SHORT_DATE) + ", "
				+ time[0] + ":" + time[1];
	}

	public int getDeclineCount() {
		return declineCount;
	}

	public void setDeclineCount(int declineCount) {
		this.declineCount = declineCount;
	}
}

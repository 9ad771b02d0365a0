/*
 * Holds one shift assignment: the employee, start and end times as hour:minute strings, a status
 * code from the constants below, and breaktime and lock flags. For the decline statuses it also
 * holds the decline details and the open-slot requests. It is built from JSON or copied from
 * another roster, and updateRoster reassigns the employee and times in place. getTimeAndRange
 * turns the two times into a label giving the shift length and its range.
 */
package com.teltarex.data;

import com.teltarex.generic.Commons;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roster class stores single roster data.
 */
public class Roster {

	/**
	 * Values of rosterStatus.
	 */
	public static final int ROSTER_DECLINED = 0;
	public static final int ROSTER_DECLINE_CANCELLED = 1;
	public static final int ROSTER_DECLINE_APPROVED = 2;
	public static final int ROSTER_DECLINE_DENIED = 3;
	public static final int ROSTER_ACTIVE = -1;
	public static final int ROSTER_SLOT_APPROVED = 4;

	public static float ROSTER_LIST_WIDTH = 0;

	private String childRosterId, forEmpid;
	private String fromTime, toTime;

	private boolean isBreaktimeDeducted;
	private boolean isLocked;
	private int rosterStatus;

	/**
	 * Both stay null until set. The JSON constructor puts an empty request list here for every
	 * roster whose status parses, and an acceptDeclineStub only for the three decline statuses.
	 */
	private AcceptDecline acceptDeclineStub = null;
	private OpenSlotRequests openSlotRequests = null;

	/**
	 * Copies ids, times, status, the breaktime and lock flags, a new AcceptDecline and new
	 * OpenSlotRequests.
	 */
	public Roster(Roster source){
		this.childRosterId = source.childRosterId;
		this.forEmpid = source.forEmpid;
		this.fromTime = source.fromTime;
		this.toTime = source.toTime;
		this.rosterStatus = source.rosterStatus;
		this.isBreaktimeDeducted = source.isBreaktimeDeducted;
		this.isLocked = source.isLocked;
		this.acceptDeclineStub = new AcceptDecline(source.acceptDeclineStub);
		// OpenSlotRequests' copy constructor copies each request and turns a null source into an
		// empty list, so the copy always has its own non-null request list.
		this.openSlotRequests = new OpenSlotRequests(source.openSlotRequests);
	}
	
	public Roster(JSONObject roster) {
		try {
			this.setChildRosterId(roster.getString("childRosterId"));
			this.setForEmpid(roster.getString("empid"));
			this.setFromTime(roster.getString("fromTime"));
			this.setToTime(roster.getString("toTime"));
			// The status arrives as a string. A non-numeric value throws NumberFormatException,
			// which the JSONException catch does not handle, so the exception leaves the
			// constructor.
			this.setRosterStatus(Integer.parseInt(roster
					.getString("rosterStatus")));

			// Set before the status check so a roster with no decline data still has an empty,
			// non-null request list. A JSONException on an earlier key skips this line and leaves
			// the list null.
			openSlotRequests = new OpenSlotRequests();
			this.isBreaktimeDeducted = roster.getBoolean("breakTimeDeducted");
			this.isLocked = roster.getBoolean("locked");

			// Only ROSTER_DECLINED, ROSTER_DECLINE_APPROVED and ROSTER_DECLINE_DENIED carry an
			// acceptDeclineStub and slotRequestsStub, and both keys are then required.
			if (this.getRosterStatus() == ROSTER_DECLINED || this.getRosterStatus() == ROSTER_DECLINE_APPROVED || this.getRosterStatus() == ROSTER_DECLINE_DENIED) {
				this.setAcceptDeclineStub(new AcceptDecline(roster
						.getJSONObject("acceptDeclineStub")));

				this.setOpenSlotRequests(new OpenSlotRequests(roster
						.getJSONArray("slotRequestsStub")));
			} else {
				this.setAcceptDeclineStub(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return the childRosterId
	 */
	public String getChildRosterId() {
		return childRosterId;
	}

	/**
	 * @param childRosterId the childRosterId to set
	 */
	public void setChildRosterId(String childRosterId) {
		this.childRosterId = childRosterId;
	}

	public String getForEmpid() {
		return forEmpid;
	}

	public void setForEmpid(String forEmpid) {
		this.forEmpid = forEmpid;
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

	public int getRosterStatus() {
		return rosterStatus;
	}

	public void setRosterStatus(int rosterStatus) {
		this.rosterStatus = rosterStatus;
	}

	public AcceptDecline getAcceptDeclineStub() {
		return acceptDeclineStub;
	}

	public void setAcceptDeclineStub(AcceptDecline acceptDeclineStub) {
		this.acceptDeclineStub = acceptDeclineStub;
	}

	/**
	 * @return the openSlotRequests
	 */
	public OpenSlotRequests getOpenSlotRequests() {
		return openSlotRequests;
	}

	/**
	 * @param openSlotRequests
	 *            the openSlotRequests to set
	 */
	public void setOpenSlotRequests(OpenSlotRequests openSlotRequests) {
		this.openSlotRequests = openSlotRequests;
	}

	public void addOpenSlotRequest(OpenSlotRequest stub) {
		// Created on first use, because a roster whose data stopped parsing early has none.
		if (openSlotRequests == null) {
			openSlotRequests = new OpenSlotRequests();
		}
		openSlotRequests.addOpenSlotRequest(stub);
	}

	/**
	 * Converts both times to decimal hours and passes the difference to Commons.getFormattedTime.
	 * For example, "09:30" to "17:15" gives 9.5 and 17.25, so a length of 7.75 followed by " [
	 * 09:30 - 17:15 ]". Each time needs an hour part and a minute part, or the array index throws.
	 */
	public String getTimeAndRange() {
		String fromTime = this.getFromTime();
		String toTime = this.getToTime();

		String[] from = fromTime.split(":");
		String[] to = toTime.split(":");

		Float fromFloat = Float.parseFloat(from[0])
				+ Float.parseFloat(from[1]) / 60f;
		Float toFloat = Float.parseFloat(to[0]) + Float.parseFloat(to[1]) / 60f;

		return Commons.getFormattedTime(toFloat - fromFloat)
				+ " [ " + fromTime + " - " + toTime + " ]";
	}

	/**
	 * Changes only the employee and the times, keeping status, flags and slot requests, and always
	 * returns true.
	 */
	public boolean updateRoster(String empid, String fromTime, String toTime) {
		this.setForEmpid(empid);
		this.setFromTime(fromTime);
		this.setToTime(toTime);

		return true;
	}

	/**
	 * @return the isBreaktimeDeducted
	 */
	public boolean isBreaktimeDeducted() {
		return isBreaktimeDeducted;
	}

	/**
	 * @return the isLocked
	 */
	public boolean isLocked() {
		return isLocked;
	}
}

/*
 * Holds one day of roster data: its date, roster id, timeline value, a list of roster blocks and
 * the day's availabilities. The JSON constructor reads all five from one object, and the copy
 * constructor rebuilds every block and the availabilities so that the two days share no list.
 * Blocks are added by addChild or addChildRosterData and removed by position. If a key is missing,
 * parsing stops at that key and later fields keep their defaults; for example, a missing date
 * leaves rosters null.
 */
package com.teltarex.data;

import com.teltarex.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterDay {

    private String rosterDate = null;     // This is the date for this particular Day's Roster
    private String rosterid = null;
    private List<Roster> rosters = null;  // this holds the child roster data for the sub blocks
    /**
     * Stays -2 only when the JSON constructor fails before it reads "timeline".
     */
    private int timeline = -2;
    private Availabilities availabilities = null;

    /**
     * Copies each Roster and the Availabilities through their copy constructors, so adding or
     * removing blocks on the copy leaves the source list unchanged; the source's rosters list must
     * not be null.
     */
    public RosterDay(RosterDay day) {
        rosterDate = day.rosterDate;
        rosterid = day.rosterid;
        timeline = day.timeline;
        rosters = new ArrayList<Roster>();
        for (int i = 0; i < day.rosters.size(); i++) {
            rosters.add(new Roster(day.rosters.get(i)));
        }
        availabilities = new Availabilities(day.availabilities);
    }

    public RosterDay(JSONObject rosterData) {
        try {

            rosterDate = rosterData.getString("date");
            rosterid = rosterData.getString("rosterid");
            timeline = rosterData.getInt("timeline");

            rosters = new ArrayList<Roster>();
            // Blocks keep the order of the JSON "roster" array, and the array is looked up again
            // on every pass.
            for (int i = 0; i < rosterData.getJSONArray("roster").length(); i++) {
                rosters.add(new Roster(rosterData.getJSONArray("roster").getJSONObject(i)));
            }

            // A missing "availabilities" key throws from getJSONObject into the outer catch;
            // setAvailabilities only catches failures inside the Availabilities constructor.
            setAvailabilities(rosterData.getJSONObject("availabilities"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRosterDate() {
        return rosterDate;
    }

    public int getChildRosterCount() {
        return rosters.size();
    }

    /**
     * Appends with no duplicate check, so the same block JSON added twice gives two blocks.
     */
    public void addChild (JSONObject newRosterBlock) {
        rosters.add(new Roster(newRosterBlock));
    }

    public Roster getRoster(int pos) {
        return rosters.get(pos);
    }

    public String getRosterId() {
        return rosterid;
    }

    /**
     * Each new block starts unlocked with rosterStatus ROSTER_ACTIVE. The method always returns
     * true; only a JSON put failure escapes.
     */
    public boolean addChildRosterData(String childRosterId, String empid, String fromTime, String toTime, boolean isBreakTimeDeducted) throws JSONException {

        JSONObject newRosterBlock = new JSONObject();
        newRosterBlock.put("childRosterId", childRosterId);
        newRosterBlock.put("empid", empid);
        newRosterBlock.put("fromTime", fromTime);
        newRosterBlock.put("toTime", toTime);
        newRosterBlock.put("breakTimeDeducted", isBreakTimeDeducted);
        newRosterBlock.put("locked",false);
        newRosterBlock.put("rosterStatus", Roster.ROSTER_ACTIVE);

        rosters.add(new Roster(newRosterBlock));

        return true;
    }

    /**
     * An index outside 0..count-1 throws IndexOutOfBoundsException; otherwise later blocks shift
     * down by one.
     */
    public boolean deleteChildRosterData(int i) {
        rosters.remove(i);
        return true;
    }

    public Availabilities getAvailabilities() {
        return availabilities;
    }

    public void setAvailabilities(JSONObject availabilitiesJSON) {
        try {
            availabilities = new Availabilities(availabilitiesJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reformats the stored date string with the DAY_DATE pattern of DateTimeHelper.
     */
    public String getDayDate() {
        return DateTimeHelper.getFormattedDate(getRosterDate(), DateTimeHelper.DAY_DATE);
    }

    public int getTimeline() {
        return timeline;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }
}

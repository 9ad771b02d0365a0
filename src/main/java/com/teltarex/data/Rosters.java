/*
 * Holds the RosterDay list for a date range, built one day per element of a JSON array or
 * deep-copied from another Rosters. Days are found by position or by date string, and isEmpty
 * looks through the blocks of every day.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Rosters {

    private List<RosterDay> rostersforRange = null;

    public Rosters(Rosters rosters) {
        rostersforRange = new ArrayList<RosterDay>();
        for (int i = 0; i < rosters.rostersforRange.size(); i++) {
            rostersforRange.add(new RosterDay(rosters.rostersforRange.get(i)));
        }
    }

    public Rosters(JSONArray rosterJSON) {
        rostersforRange = new ArrayList<RosterDay>();

        // An element that is not a JSON object is skipped, so the list can be shorter than the
        // array.
        for (int i = 0; i < rosterJSON.length(); i++) {
            try {
                rostersforRange.add(new RosterDay(rosterJSON.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the internal list itself, so changes to it change this object.
     */
    public List<RosterDay> getRostersForCurrentRange() {
        return rostersforRange;
    }

    public RosterDay getRostersForIndex(int pos) {
        return rostersforRange.get(pos);
    }

    /**
     * Scans in order, returns the first day whose date string is exactly equal, and returns null
     * when none matches.
     */
    public RosterDay getRostersForDate(String date) {
        for (int i = 0; i < rostersforRange.size(); i++) {
            if (rostersforRange.get(i).getRosterDate().equals(date)) {
                return rostersforRange.get(i);
            }
        }
        return null;
    }

    /**
     * True when every day has zero blocks, which includes the case of no days at all.
     */
    public boolean isEmpty() {
        for (int i = 0; i < rostersforRange.size(); i++) {
            if (rostersforRange.get(i).getChildRosterCount() > 0) {
                return false;
            }
        }
        return true;
    }
}

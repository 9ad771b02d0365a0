/*
 * Reads time and pay totals for the "previous", "current" and "next" periods from one JSON object.
 * Each value is stored as a string and parsed to a float. A JSONException stops the reads at the
 * missing key and leaves the fields not yet set at 0; a non-numeric string throws
 * NumberFormatException out of the constructor.
 */
package com.teltarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
    private float prevTime, currTime, nextTime, prevAmt, currAmt, nextAmt;
    public static Stats self;
    public static final String KEY_STAT_TIME = "total_time_float";
    public static final String KEY_STAT_PAY = "total_pay";

    public Stats(JSONObject stats) {
        try {
            JSONObject prev = stats.getJSONObject("previous");
            JSONObject curr = stats.getJSONObject("current");
            JSONObject next = stats.getJSONObject("next");

            // The value is read as a string and then parsed, so "7.5" becomes 7.5f.
            prevTime = Float.parseFloat(prev.getString(KEY_STAT_TIME));
            currTime = Float.parseFloat(curr.getString(KEY_STAT_TIME));
            nextTime = Float.parseFloat(next.getString(KEY_STAT_TIME));

            prevAmt = Float.parseFloat(prev.getString(KEY_STAT_PAY));
            currAmt = Float.parseFloat(curr.getString(KEY_STAT_PAY));
            nextAmt = Float.parseFloat(next.getString(KEY_STAT_PAY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public float getPrevTime() {
        return prevTime;
    }

    public float getCurrTime() {
        return currTime;
    }

    public float getNextTime() {
        return nextTime;
    }

    public float getPrevAmt() {
        return prevAmt;
    }

    public float getCurrAmt() {
        return currAmt;
    }

    public float getNextAmt() {
        return nextAmt;
    }

}

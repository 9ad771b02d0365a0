/*
 * Turns a JSON object keyed by store id into a list of StoreReport entries, each holding total
 * time, total pay and a DayReports breakup. getStoreBreakupJson flattens these into a JSON array
 * with one object per store, holding Sunday, Saturday and weekday time and pay. Entries keep the
 * order in which keys() returns the store ids, and that same order sets the index used by
 * getStoresData.
 */
package com.teltarex.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreReports {
    private ArrayList<StoreReport> stores_data;

    /**
     * Any value that is not a JSON object throws JSONException out of the constructor, and a store
     * id key that is not an integer throws NumberFormatException from StoreReport.
     */
    public StoreReports(JSONObject storeBreakupJSON) throws JSONException {
        stores_data = new ArrayList<>();

        Iterator<?> iterator = storeBreakupJSON.keys();

        while(iterator.hasNext()) {
            String storeid_str = (String)iterator.next();
            JSONObject storeReportJSON = storeBreakupJSON.getJSONObject(storeid_str);
            stores_data.add(new StoreReport(storeid_str, storeReportJSON));
        }

    }

    public StoreReport getStoresData(int i) {
        return stores_data.get(i);
    }

    public int getStoreReportCount() {
        return stores_data.size();
    }

    /**
     * A store without a day breakup has an empty one, so its day figures are 0.
     */
    public JSONArray getStoreBreakupJson() {
        JSONArray storeBreakupJSON = new JSONArray();
        try {
            for (int i = 0; i < stores_data.size(); i++) {
                StoreReport storeReportStub = stores_data.get(i);
                DayReports dayBreakup = storeReportStub.getDay_breakup();
                JSONObject storeData = new JSONObject();

                // The id is written as a string, so store 12 becomes "12".
                storeData.put("storeid", "" + storeReportStub.getStoreid());
                // Each getDayData call pairs a measure (TIME or PAY) with a day group (SUNDAY,
                // SATURDAY or WEEKDAY).
                storeData.put("sundayTime", dayBreakup.getDayData(DayReports.TIME, DayReports.SUNDAY));
                storeData.put("sundayPay", dayBreakup.getDayData(DayReports.PAY, DayReports.SUNDAY));
                storeData.put("saturdayTime", dayBreakup.getDayData(DayReports.TIME, DayReports.SATURDAY));
                storeData.put("saturdayPay", dayBreakup.getDayData(DayReports.PAY, DayReports.SATURDAY));
                storeData.put("weekdayTime", dayBreakup.getDayData(DayReports.TIME, DayReports.WEEKDAY));
                storeData.put("weekdayPay", dayBreakup.getDayData(DayReports.PAY, DayReports.WEEKDAY));

                storeBreakupJSON.put(storeData);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return storeBreakupJSON;

    }

    /**
     * An inner (non-static) class, so each instance is tied to the enclosing StoreReports.
     */
    public class StoreReport {

        private int storeid;
        private double totalPay = 0;
        private double totalTime = 0;
        /**
         * Starts as an empty breakup, and the constructor only replaces it with a new DayReports,
         * so getDay_breakup never returns null.
         */
        private DayReports day_breakup = new DayReports(new JSONObject());
        /**
         * Totals and the day breakup are read in separate try blocks, so a missing day_breakup
         * still keeps the totals and leaves the empty one. If total_time is missing, totalPay is
         * never read and stays 0.
         */
        public StoreReport(String storeid, JSONObject data) {
            // The id is parsed before any JSON read; a key such as "abc" throws
            // NumberFormatException and no report is built.
            this.storeid = Integer.parseInt(storeid);
            try{
                totalTime = data.getDouble("total_time");
                totalPay = data.getDouble("total_pay");
            } catch(JSONException e) {
                e.printStackTrace();
            }
            try {
                day_breakup = new DayReports(data.getJSONObject("day_breakup"));
            } catch(JSONException e) {
                // A missing breakup is only logged at debug level and is not treated as an error.
                Log.d("StoreReports", "Day reports not found");
            }

        }

        public int getStoreid() {
            return storeid;
        }

        public double getTotalPay() {
            return totalPay;
        }

        public double getTotalTime() {
            return totalTime;
        }

        public DayReports getDay_breakup() {
            return day_breakup;
        }
    }
}

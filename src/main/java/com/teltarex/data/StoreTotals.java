/*
 * Builds a list of per-store pay and time totals from a JSON object whose keys are store ids. Each
 * entry is parsed by the inner StoreTotal, and an entry whose value is not a JSON object is
 * skipped after its stack trace is printed.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreTotals {

    private ArrayList<StoreTotal> storeTotals;

    public StoreTotals(JSONObject jsonObject) {
        storeTotals = new ArrayList<>();

        Iterator<?> storeids = jsonObject.keys();
        while(storeids.hasNext()) {
            String storeid = (String)storeids.next();
            try {
                storeTotals.add(new StoreTotal(storeid, jsonObject.getJSONObject(storeid)));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<StoreTotal> getStoreTotals() {
        return storeTotals;
    }

    public class StoreTotal {
        private int storeid;
        private double total_pay;
        private double total_time;

        public StoreTotal(String storeid, JSONObject jsonObject) {
            // A store id that is not an integer throws NumberFormatException, which this
            // constructor and StoreTotals do not catch.
            this.storeid = Integer.parseInt(storeid);
            try {
                // If total_pay is missing, total_time is never read and both stay 0.
                total_pay = jsonObject.getDouble("total_pay");
                total_time = jsonObject.getDouble("total_time");
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        public int getStoreid() {
            return storeid;
        }

        public double getTotal_pay() {
            return total_pay;
        }

        public double getTotal_time() {
            return total_time;
        }
    }


}

/*
 * Keeps a static, process-wide list of stores loaded from a JSON array of objects with id, code
 * and description. Callers find a store by id or by position. getStoreArray builds the description
 * labels for a picker, with an optional "All Stores" first entry that moves each store's position
 * up by one.
 */
package com.teltarex.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stores {
    /**
     * Null until setStores runs; each later call replaces the whole list.
     */
    private static ArrayList<Store> stores = null;

    public static void setStores(JSONArray storesJSON) {
        stores = new ArrayList<>();

        for(int i = 0; i < storesJSON.length(); i++) {
            try {
                JSONObject tempStore = storesJSON.getJSONObject(i);
                // An entry missing "id", "code" or "description" is skipped, so positions follow
                // only the entries that parsed.
                stores.add(new Store(tempStore.getInt("id"), tempStore.getString("code"), tempStore.getString("description")));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans in order and returns the first store with a matching id, or null when none matches or
     * nothing is loaded yet.
     */
    public static Store getStoreById(int id) {
        if(stores != null) {
            for(int i = 0; i < stores.size(); i++) {
                Store temp = stores.get(i);
                if(temp.id == id) return temp;
            }
            return null;
        } else {
            return null;
        }
    }

    public static Store getStoreByIndex(int index) {
        return stores == null ? null : stores.get(index);
    }

    public static int getCount() {
        // Returns -1 rather than 0 so that "not loaded" can be told apart from an empty list.
        return stores == null ? -1 : stores.size();
    }

    public static ArrayList<String> getStoreArray(boolean hasAllStoresOption) {
        ArrayList<String> storeArray = new ArrayList<>();
        if(hasAllStoresOption) storeArray.add("All Stores");

        // Before the stores are loaded, getCount returns -1 and the loop does not run, so the
        // result is empty or holds only "All Stores".
        for(int i = 0; i < Stores.getCount(); i++) {
            storeArray.add(Stores.getStoreByIndex(i).description);
        }
        return storeArray;
    }


}

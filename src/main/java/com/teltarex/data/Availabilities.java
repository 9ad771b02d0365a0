/*
 * Collects availability windows per employee from a JSON object keyed by employee id. It then
 * appends one placeholder without times for each staff id in FragmentStaff.employees. getPosition
 * finds an entry's index by id and times, and the copy constructor makes an independent duplicate.
 */
package com.teltarex.data;

import com.teltarex.mobiroster.FragmentStaff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Availabilities {
	private List<Availability> availabilities = new ArrayList<Availability>();
	private Map<String, String[]> listData;

	public Availabilities(JSONObject availabilitiesJSON) throws JSONException {
		Iterator<?> iterator = availabilitiesJSON.keys();
		ArrayList<String> listIDs = FragmentStaff.employees.getStaffIdsList();
		listData = new HashMap<String, String[]>();
		while (iterator.hasNext()) {
			String empid = (String) iterator.next();
			JSONArray empAvailability = availabilitiesJSON.getJSONArray(empid);
			for (int i = 0; i < empAvailability.length(); i++) {
				Availability avl = new Availability(empid, (JSONObject) empAvailability.get(i));
				availabilities.add(avl);
				String times[] = { avl.getFromTime(), avl.getToTime() };
				// There is one key per employee, so when an employee has several windows the last
				// one parsed is the one kept.
				listData.put(empid, times);
			}
		}
		// Placeholders come after every parsed entry, so a search by id reaches the real windows
		// first.
		for (int i = 0; i < listIDs.size(); i++) {
			availabilities.add(new Availability(listIDs.get(i), null));
		}
	}

	public Availabilities(Availabilities availabilities) {
		listData = new HashMap<String, String[]>();
		for (int i = 0; i < availabilities.availabilities.size(); i++) {
			this.availabilities.add(new Availability(availabilities.availabilities.get(i)));
		}
		Iterator<String> iterator = availabilities.listData.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The arrays are cloned so that changing the copy's times leaves the source untouched.
			listData.put(key, availabilities.listData.get(key).clone());
		}
	}

	public int getPosition(String empid, String fromTime, String toTime) {
		for (int i = 0; i < availabilities.size(); i++) {
			Availability avl = availabilities.get(i);
			// Callers pass times with seconds, which the stored five-character times lack, hence
			// the appended ":00". A placeholder matches its id whatever times are passed.
			if (avl.getId().equals(empid)
					&& (avl.getFromTime() == null
						|| avl.getToTime() == null
						|| (avl.getFromTime() + ":00").equals(fromTime)
						&& (avl.getToTime() + ":00").equals(toTime)))
				return i;
		}
		// No match gives 0, the same value as a match at the first index.
		return 0;
	}

	public Availability getAvailability(int position) {
		return availabilities.get(position);
	}

	public List<Availability> getAvailabilities() {
		return availabilities;
	}
}

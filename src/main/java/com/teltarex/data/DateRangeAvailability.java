/*
 * Groups one employee's availability windows by date from a JSON object whose keys are dates. It
 * keeps the dates in a list so they can be read by position. Windows can later be added to or
 * removed from a date already read.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateRangeAvailability {

	Map<String,List<EmployeeAvailability>> empAvailabilities=null;
	
	List<String> dates=new ArrayList<String>();
	
	public DateRangeAvailability(String empid, JSONObject availabilities) {
		empAvailabilities=new HashMap<String, List<EmployeeAvailability>>();
		Iterator<?> iterator = availabilities.keys();
		while (iterator.hasNext()) {			
			String date = (String) iterator.next();
			// The date is registered before its array is parsed, so a date whose array fails still
			// appears, with whatever windows were read before the failure.
			empAvailabilities.put(date,new ArrayList<EmployeeAvailability>());
			dates.add(date);
			
			try {
				JSONArray avl = availabilities.getJSONArray(date);				
				for(int i=0;i<avl.length();i++)
					empAvailabilities.get(date).add(new EmployeeAvailability(avl.getJSONObject(i)));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<EmployeeAvailability> getAvailabilitiesForDate(String key) {
		return empAvailabilities.get(key);
	}

	public String getDate(int position) {
		return dates.get(position);
	}

	public int getCount() {
		// dates starts as an empty list, so this gives 0 before any date is read and otherwise the
		// number of dates.
		return dates==null ? 0 : dates.size();
	}

	/**
	 * Removes at most the first entry whose id matches ignoring case and returns true; an unknown
	 * date or id does nothing and returns false.
	 */
	public boolean deleteById(String dt, String id) {
		for(int i=0;empAvailabilities.get(dt)!=null && i<empAvailabilities.get(dt).size();i++) {
			if(empAvailabilities.get(dt).get(i).getId().equalsIgnoreCase(id)) {
				empAvailabilities.get(dt).remove(i);
				return true;
			}
		}
		return false;
	}

	public void addAvailability(String avlId, String date, String fromTime,
			String toTime) {
		// The date must be one of the keys read by the constructor; this does not create a new
		// date.
		empAvailabilities.get(date).add(new EmployeeAvailability(avlId,fromTime,toTime));		
	}
}

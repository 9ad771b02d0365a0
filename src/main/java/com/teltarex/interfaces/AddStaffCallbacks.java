package com.teltarex.interfaces;

import com.teltarex.data.Employee;

import java.util.ArrayList;

import org.json.JSONObject;

public interface AddStaffCallbacks {
	
	/**
	 * Called when the response to saving staff details is received
	 * @param response {@link JSONObject} response from server
	 * @param emp {@link Employee} object of the saved employee
	 */
	public void onStaffAdded(JSONObject response,Employee emp);
	
	/**
	 * Called when stores for employee are selected
	 * @param storeArray {@link ArrayList}<{@link Integer}> array of the stores selected
	 */
	public void onStoresSelected(ArrayList<Integer> storeArray);
	
}

/*
 * Builds one Report per key of the employees JSON object, using the key as the employee id and its
 * value as that employee's report data, and returns the list through getAllReports.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeReports {
	ArrayList<Report> empReports = null;
	
	public EmployeeReports(JSONObject data){
		empReports = new ArrayList<Report>();
		
		Iterator<?> empids = data.keys();
		
		while(empids.hasNext()){
			String empid = (String) empids.next();
			try {
				// An entry whose value is not a JSON object is printed and skipped, so the list
				// can hold fewer reports than the JSON has keys.
				empReports.add(new Report(empid, data.getJSONObject(empid)));
			} catch (NumberFormatException | JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Report getEmployeeReport(int emppid){
		return null;
	}
	
	public ArrayList<Report> getAllReports(){
		return empReports;
	}
}

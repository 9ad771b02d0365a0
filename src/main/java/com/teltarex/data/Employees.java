/*
 * Holds the staff in one static list, fills it from JSON staff entries, and lets callers look
 * staff up by position, id or name and edit the list in place. Each constructor call replaces the
 * list for every instance and for the static getActiveStaffCount, so all callers see the newest
 * parse. Lookups return -1, "-1" or null when nothing matches.
 */
package com.teltarex.data;

import android.content.Context;

import com.teltarex.mobiroster.FragmentNavigationDrawer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Employees {
	private static List<Employee> employees = null;
	
	public Employees(Context context, JSONArray staff, JSONArray pending_staff){
		
		employees = new ArrayList<Employee>();
		
		for(int i=0; i<staff.length(); i++){
			
			try {
				JSONObject emp = staff.getJSONObject(i);
				
				emp.getString("position").equals("5");
				
				String contact_image = null;
				
				// contact_image is optional, so a missing key leaves it null and the employee is
				// still added.
				try{
					contact_image = emp.getString("contact_image");
				}catch(JSONException e){
				}
				
				// Any other missing key, or a store that is not an integer, throws JSONException
				// and that employee is skipped. A non-numeric payrate or position throws
				// NumberFormatException, which this catch does not handle, so it ends the
				// constructor.
				JSONArray storesJSON = emp.getJSONArray("stores");
				ArrayList<Integer> stores = new ArrayList<Integer>();
				for(int j=0; j<storesJSON.length(); j++){
					stores.add(storesJSON.getInt(j));
				}
				this.addStaff(new Employee(emp.getString("empid"), emp.getString("firstName"),
						emp.getString("middleName"), emp.getString("lastName"),
						emp.getString("email"), emp.getString("phone"), 
						Float.parseFloat(emp.getString("payrate")), 
						Integer.parseInt(emp.getString("position")), contact_image,
						emp.getInt("claimTaxFreeThreshold"), emp.getString("tfn"),
						emp.getString("addedOn"), emp.getString("activatedOn"), stores));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getStaffIdFromIndex(int pos){
		return employees.get(pos).getEmpid();
	}
	
	/**
	 * Counts employees before the first pending one. For example, [active, active, pending,
	 * active] gives 2, and a list with no pending staff gives its size. It equals the active count
	 * only when pending entries sit at the end.
	 */
	public static int getActiveStaffCount(){
		int i;
		for(i=0; i<employees.size(); i++){
			if(employees.get(i).isPending()){
				return i;
			}
		}
		return i;
	}
	
	/**
	 * Returns the id of the first employee whose name matches exactly, or the string "-1".
	 */
	public String getStaffIdFromName(String name){
		for(int i=0; i<employees.size(); i++){
			if(employees.get(i).getName().equals(name)){
				return employees.get(i).getEmpid();
			}
		}
		
		return "-1";
	}
	
	public int getStaffIndexFromId(String empid){
		for(int i=0; i<employees.size(); i++){
			if(employees.get(i).getEmpid().equals(empid)){
				return i;
			}
		}
		return -1;
	}
	
	public Employee getStaffByIndex(int index){
		return employees.get(index);
	}
	
	public Employee getStaffById(String empid){
		Employee employee = null;
		// An unknown id gives index -1, get throws, and the catch turns that into a null result.
		try{
			employee = employees.get(getStaffIndexFromId(empid));
		}catch(Exception e){
		}
		return employee;
	}
	
	public void addStaff(Employee data){
		employees.add(data);
	}
	
	/**
	 * The edited employee must already be in the list by id, because an index of -1 makes set
	 * throw. When isSelf is true, Employee.self is replaced and the navigation drawer is refreshed
	 * before the list entry is swapped.
	 */
	public void editStaff(Employee editedEmployee){
		if(editedEmployee.isSelf()){
			Employee.self = editedEmployee;
			FragmentNavigationDrawer.refreshNavigationDrawer();
		}
		employees.set(getStaffIndexFromId(editedEmployee.getEmpid()), editedEmployee);
	}
	
	public void deleteStaff(int index){
		employees.remove(index);
	}
	
	/**
	 * Returns the live static list, so a caller's changes show up in every lookup.
	 */
	public List<Employee> getEmployeesList(){
		return employees;
	}
	
	/**
	 * Ids and names both skip pending employees and keep list order, so getStaffIdsList().get(k)
	 * and getStaffNamesList().get(k) refer to the same employee.
	 */
	public ArrayList<String> getStaffIdsList(){
		ArrayList<String> staffIds = new ArrayList<String>();
		
		for(int i=0; i<employees.size(); i++){
			if(!employees.get(i).isPending()){
				staffIds.add(employees.get(i).getEmpid());
			}
		}
		return staffIds;
	}
	
	public ArrayList<String> getStaffNamesList(){
		ArrayList<String> staffNames = new ArrayList<String>();
		
		for(int i=0; i<employees.size(); i++){
			if(!employees.get(i).isPending()){
				staffNames.add(employees.get(i).getName());
			}
		}
		return staffNames;
	}
}

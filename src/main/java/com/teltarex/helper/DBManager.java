/*
 * Wraps a database helper built from DBContract.DB_NAME and loads employees, given as a JSON
 * array, into the employee table. addEmployees opens a writable handle itself before inserting,
 * and close releases the helper's connection.
 */
package com.teltarex.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager{

	private SQLiteDatabase database;

	private DBHelper dbHelper;

	public DBManager (Context context) {
		dbHelper = new DBHelper(context,DBContract.DB_NAME,null,1);
	}

	/**
	 * Must run before any SQL is issued, because database stays null until this assigns it;
	 * addEmployees calls it on its own.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	
	public void close(){
		dbHelper.close();
	}
	
	
	public void addEmployees(JSONArray staff){
		open();
		String position;
		String claimTax;
		
		// Each element has its own try, so a missing field skips only that employee, prints its
		// stack trace and lets the loop go on.
		for(int i=0;i<staff.length();i++){
			try {
				JSONObject emp=staff.getJSONObject(i);
				position=emp.getString("position");
				// For example, position "5" gives claimTax "1", while "3" gives "0".
				claimTax=(position.equals("5")?"1":"0");
				
				try{
					String imageEncoded=emp.getString("contact_image");
				}catch(JSONException e){}
				
				JSONArray storesJSON=emp.getJSONArray("stores");
				ArrayList<Integer> stores=new ArrayList<Integer>();
				for(int j=0;j<storesJSON.length();j++){
					stores.add(storesJSON.getInt(j));
				}
				// Values are passed as bound arguments to the ? placeholders rather than joined
				// into the SQL text.
				database.execSQL("insert into employee "
						+ "( "
						+ "first_name , "
						+ "middle_name , "
						+ "last_name , "
						+ "email , "
						+ "position , "
						+ "claim_tax "
						+ ")  "
						+ "values ( ?,?,?,?,?,? )",
						new Object[]{
						emp.getString("firstName"),
						emp.getString("middleName"),
						emp.getString("lastName"),
						emp.getString("email"),
						Integer.parseInt(emp.getString("position")),
						Integer.parseInt(claimTax)
						});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	}
}

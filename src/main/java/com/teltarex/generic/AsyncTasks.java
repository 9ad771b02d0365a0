/*
 * Runs each server request the app makes on its own AsyncTask, one static method per request. Each
 * method builds an anonymous task and starts it at once. Most tasks first show a modal
 * ProgressDialog on the given context. The background step then builds form pairs that begin with
 * a "mode" key, usually adds the company id from Company.self and often an employee id from
 * Employee.self, and hands the list to Server.makeHttpRequest. When the response arrives, the
 * dialog is dismissed and the JSONObject, which may be null, goes to a handler: either the calling
 * activity, reached by casting context, or the screen in Commons.gotoFragment, reached by casting
 * to a fragment type. A ClassCastException from that cast is caught, so the response is dropped
 * when the target is of another type.
 */
package com.teltarex.generic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.mobiroster.AddCompanyActivity;
import com.teltarex.mobiroster.AddStaffActivity;
import com.teltarex.mobiroster.AvailabilityActivity;
import com.teltarex.mobiroster.FeedbackActivity;
import com.teltarex.mobiroster.FragmentMyProfile;
import com.teltarex.mobiroster.FragmentPayslips;
import com.teltarex.mobiroster.FragmentReports;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.FragmentWall;
import com.teltarex.mobiroster.PayslipActivity;
import com.teltarex.mobiroster.SettingsActivity;
import com.teltarex.mobiroster.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A holder of static task launchers with no instance state. Each call creates a fresh task, so two
 * calls to the same method run as two independent requests, and their handlers fire in whatever
 * order the responses complete.
 */
public class AsyncTasks {
	
	/**
	 * Sends the "init" request and passes the result to SplashActivity.onInitCompleted. This is
	 * one of three methods here that return the started task (execute returns the task itself), so
	 * the caller can keep it to cancel it or check its status. No progress dialog is shown, so
	 * onPreExecute is empty.
	 */
	public static AsyncTask<Void, Object, JSONObject> asyncInit(final Context context, final String sEmail, final String sPassword, final String company_id){
		return new AsyncTask<Void, Object, JSONObject>() {
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
		        // The list starts with capacity 1 but grows as more pairs are added. Its order is
		        // the order in which fields are passed to Server.makeHttpRequest.
		        List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "init"));
		        // Credentials are sent only when both email and password are non-null. For
		        // example, email "a@b" with a null password sends just mode=init, and company_id
		        // is then left out even if it was given.
		        if(!(sEmail==null || sPassword==null)){
		        	data.add(new BasicNameValuePair("email", sEmail));
		        	data.add(new BasicNameValuePair("password", sPassword));
		        	// company_id is nested inside the credentials check, so it is sent only with
		        	// both credentials present and only when it is non-null itself.
		        	if(company_id != null){
		        		data.add(new BasicNameValuePair("company_id", company_id));
		        	}
		        }
		        // Runs on the worker thread. Its return value, null included, is what
		        // onPostExecute receives on the UI thread.
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// Only a SplashActivity context gets the result. Any other context type throws
				// ClassCastException here, which is caught, so the response is discarded without
				// notice.
				try{
					((SplashActivity) context).onInitCompleted(json);
				}
				catch(ClassCastException e){
					
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Loads the companies linked to empid and hands them to
	 * SettingsActivity.onUserCompaniesFetched. The started task is returned to the caller.
	 */
	public static AsyncTask<Void, Object, JSONObject> asyncFetchUserCompanies(final Context context, final String empid)
	{
		return new AsyncTask<Void, Object, JSONObject>() {
			
			// Set in onPreExecute and read in onPostExecute. Both run on the UI thread, so no
			// synchronization is needed.
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				// Shown before doInBackground starts. Passing true makes the dialog indeterminate:
				// a spinner with no progress value.
				dialog = ProgressDialog.show(context, "", "Loading your companies...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "fetchUserCompanies"));
		        // empid is passed as given. A null empid still adds the pair, with a null value.
		        data.add(new BasicNameValuePair("empid", empid));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// The dismiss is not guarded, so this relies on onPreExecute having created the
				// dialog, which it always does in this task.
				dialog.dismiss();
				
				try{
					((SettingsActivity) context).onUserCompaniesFetched(json);
				}
				catch(final ClassCastException e){
					
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends a forgot-password request for email and returns the started task. The same email is
	 * handed back to SplashActivity.onForgotPasswordResponse so the handler knows which address
	 * the response belongs to.
	 */
	public static AsyncTask<Void, Object, JSONObject> asyncForgotPassword(final Context context, final String email)
	{
		return new AsyncTask<Void, Object, JSONObject>() {
			
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Requesting...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "forgotPassword"));
		        data.add(new BasicNameValuePair("email", email));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// The dialog goes away before the handler runs, whether json is null or not.
				dialog.dismiss();
				
				try{
					((SplashActivity) context).onForgotPasswordResponse(json, email);
				}
				catch(final ClassCastException e){
					
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches the company's staff list. With showProgress false the task runs without a dialog,
	 * which lets the caller refresh in the background.
	 */
	public static void asyncFetchStaffList(final Context context, final boolean showProgress)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				// When showProgress is false, dialog stays null for the task's whole life.
				if(showProgress){
					dialog = ProgressDialog.show(context, "", "Loading...", true);
				}
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getStaffList"));
		        // Company.self.id is read on the worker thread when the task runs, not when
		        // asyncFetchStaffList is called. A change to Company.self in between therefore
		        // affects which company is queried.
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// The showProgress check keeps dismiss off the null dialog. The surrounding catch
				// keeps a failing dismiss from stopping the rest of the method.
				try{
					if(showProgress)
						dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				Log.d("asyncFetchStaffList", "Response recieved");
				// A null response shows a long toast and skips the handler, so
				// FragmentStaff.onStaffListFetched only ever sees a non-null JSONObject.
				if(json==null){
					Log.d("asyncFetchStaffList", "Null returned from server");
					Toast.makeText(context, "Status not available", Toast.LENGTH_LONG).show();
				}
				else{
					try{
						// Unlike the other handlers, this one is a static call on FragmentStaff
						// rather than a cast of Commons.gotoFragment. Any exception it throws is
						// caught and ignored.
						FragmentStaff.onStaffListFetched(json);
					}
					catch(final Exception e){}
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Loads dashboard figures for the signed-in employee in the current company. No dialog is
	 * shown, so this can run alongside other requests without blocking the screen.
	 */
	public static void asyncFetchStaffStats(final Context context)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getDashboardData"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        // Employee.self must already be set when the task runs, because getEmpid is called
		        // on it here on the worker thread.
		        data.add(new BasicNameValuePair("empid", Employee.self.getEmpid()));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				Log.d("asyncFetchStaffStats", "Response recieved");
				try{
					// As in the staff list, a null response becomes a toast and the fragment
					// handler only sees non-null data.
					if(json==null){
						Log.d("asyncFetchStaffStats", "Null returned from server");
						Toast.makeText(context, "Status not available", Toast.LENGTH_LONG).show();
					}
					else{
						((FragmentMyProfile) Commons.gotoFragment).onStaffStatsFetched(json);
						
					}
				}
				catch(final ClassCastException e){}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Uploads a new staff member built from formData and reports back to
	 * AddStaffActivity.onStaffAdded with both the response and the same formData object.
	 */
	public static void asyncAddStaff(final Context context, final Employee formData)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Uploading! Please wait...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				// Only the "mode" pair has to come first; the remaining fields are named pairs in
				// no required order.
				data.add(new BasicNameValuePair("mode", "saveStaff"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				
				// Non-string getters are turned into text by concatenating with an empty string.
				// For example, a numeric payrate of 25.5 is sent as "25.5".
				data.add(new BasicNameValuePair("claimTaxFreeThreshold", formData.getClaimTaxFreeThreshold()+""));
				data.add(new BasicNameValuePair("email", formData.getEmail()));
				data.add(new BasicNameValuePair("firstName", formData.getFirstName()));
				data.add(new BasicNameValuePair("payrate", formData.getPayrate()+""));
				data.add(new BasicNameValuePair("position", formData.getPosition()+""));
				data.add(new BasicNameValuePair("stores", formData.getStoreIdsString()));
				data.add(new BasicNameValuePair("middleName", formData.getMiddleName()));
				data.add(new BasicNameValuePair("lastName", formData.getLastName()));
				data.add(new BasicNameValuePair("phone", formData.getPhone()));
				// The contact image is always included in an add request, using whatever
				// getContactImageString returns for this form.
				data.add(new BasicNameValuePair("contact_image", formData.getContactImageString()));
				data.add(new BasicNameValuePair("tfn", formData.getTFN()));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					// Setting the field to null after dismissing means the finished task no longer
					// refers to the dialog. Both steps share one catch, so if dismiss throws, the
					// field is not cleared.
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				// Both the add and edit flows use the same activity callback, onStaffAdded, so the
				// activity has to tell them apart from formData or the response.
				try{
					((AddStaffActivity) context).onStaffAdded(json, formData);
				}
				catch(final ClassCastException e){}

				Log.d("asyncAddStaff", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends changes to an existing employee, identified by formData's empid. isImageEdited decides
	 * whether the contact image is part of the request at all.
	 */
	public static void asyncEditStaff(final Context context, final boolean isImageEdited, final Employee formData)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Uploading! Please wait...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "editStaff"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("empid", formData.getEmpid()));
				
				// With isImageEdited false, no contact_image key is sent. A true flag with a null
				// image sends an empty string instead of the encoded image.
				if(isImageEdited){
					if(formData.getContact_image() == null){
						data.add(new BasicNameValuePair("contact_image", ""));
					}
					else{
						data.add(new BasicNameValuePair("contact_image", formData.getContactImageString()));
					}
				}
				
				// The field order differs from asyncAddStaff, but each value is still a separate
				// named pair, so the order carries no meaning.
				data.add(new BasicNameValuePair("position", formData.getPosition()+""));
				data.add(new BasicNameValuePair("stores", formData.getStoreIdsString()));
				data.add(new BasicNameValuePair("firstName", formData.getFirstName()));
				data.add(new BasicNameValuePair("middleName", formData.getMiddleName()));
				data.add(new BasicNameValuePair("lastName", formData.getLastName()));
				data.add(new BasicNameValuePair("payrate", formData.getPayrate()+""));
				
				data.add(new BasicNameValuePair("phone", formData.getPhone()));
				
				data.add(new BasicNameValuePair("tfn", formData.getTFN()));
				data.add(new BasicNameValuePair("claimTaxFreeThreshold", formData.getClaimTaxFreeThreshold()+""));

				return Server.makeHttpRequest(data, false);
			}

			// Cleans up in the same way as asyncAddStaff and reuses its onStaffAdded callback.
			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				try{
					((AddStaffActivity) context).onStaffAdded(json, formData);
				}
				catch(final ClassCastException e){}

				Log.d("asyncEditStaff", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Reuses the "editStaff" mode with only empid and password, so no other staff field goes into
	 * this request. isSelf picks which screen receives the result.
	 */
	public static void asyncEditPassword(final Context context, final String empid, final String password, final boolean isSelf)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Updating! Please wait...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "editStaff"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("empid", empid));
				// The password is passed as given, as a plain form value, to
				// Server.makeHttpRequest.
				data.add(new BasicNameValuePair("password", password));
				
				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				// When the user changes their own password, the result goes to the
				// SettingsActivity behind context. Otherwise it goes to the FragmentStaff
				// currently held in Commons.gotoFragment. In both cases empid is passed back to
				// the handler.
				if(isSelf){
					try{
						((SettingsActivity) context).onPasswordChangedResponse(json, empid);
					}
					catch(final ClassCastException e){
						
					}
				}
				else{
					try{
						((FragmentStaff) Commons.gotoFragment).onPasswordChangedResponse(json, empid);
					}
					catch(final ClassCastException e){
						
					}
				}

				Log.d("asyncEditPassword", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	
	/**
	 * Deletes the staff member empid. position is never sent to the server; it is only handed back
	 * to the fragment's handler.
	 */
	public static void asyncDeleteStaff(final Context context, final String empid, final int position)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			
			ProgressDialog pDialog;

			@Override
			protected void onPreExecute() {
				// The field here is named pDialog, but it is used just like dialog in the other
				// tasks.
				pDialog = ProgressDialog.show(context, "", "Deleting...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "deleteStaff"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("empid", empid));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				pDialog.dismiss();
				
				// Commons.gotoFragment is read when the response arrives. If it does not hold a
				// FragmentStaff at that moment, the cast fails and the result is discarded.
				try{
					((FragmentStaff) Commons.gotoFragment).onDeleteStaffCompleted(json, position);
				}
				catch(final ClassCastException e){
					
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches rosters for one store over a date range chosen by dateRangeOffset. The offset is
	 * sent to the server and also passed back to onRosterFetched, so the fragment can match the
	 * response to the range it asked for.
	 */
	public static void asyncFetchRosters(final Context context, final int dateRangeOffset, final int storeid){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Loading...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getRosters"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        // Integers become decimal text. For example, an offset of -1 is sent as "-1" and a
		        // storeid of 12 as "12".
		        data.add(new BasicNameValuePair("dateRangeOffset", dateRangeOffset+""));
		        data.add(new BasicNameValuePair("storeid", storeid+""));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// The try lets a failing dismiss be ignored so that the fragment callback below
				// still runs.
				try{
					dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				
				try{
					((FragmentRosters) Commons.gotoFragment).onRosterFetched(json, dateRangeOffset);
				}
				catch(final ClassCastException e){}
				Log.d("fetchRosters", "Response recieved");
				
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches only the totals for the same store and offset the roster fetch uses. No dialog is
	 * shown, so this can run quietly next to asyncFetchRosters.
	 */
	public static void asyncFetchRosterTotals(final Context context, final int dateRangeOffset, final int storeid)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getRosterTotals"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("dateRangeOffset", dateRangeOffset+""));
		        data.add(new BasicNameValuePair("storeid", storeid+""));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// The totals go to the FragmentRosters in Commons.gotoFragment. Unlike
				// onRosterFetched, the offset is not passed back.
				try{
					((FragmentRosters) Commons.gotoFragment).onRosterTotalsFetched(json);
				}
				catch(final ClassCastException e){
					
				}
				Log.d("asyncFetchRosterTotalss", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches payslips for the company over the range chosen by dateRangeOffset. There is no store
	 * or employee filter in this request.
	 */
	public static void asyncFetchPayslips(final Context context, final int dateRangeOffset){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Loading...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getPayslips"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("dateRangeOffset", dateRangeOffset+""));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				try{
					dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				
				// dateRangeOffset is handed back with the payslip response, as it is for rosters.
				try{
					((FragmentPayslips) Commons.gotoFragment).onPayslipsFetched(json, dateRangeOffset);
				}
				catch(final ClassCastException e){}
				Log.d("asyncFetchPayslips", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches reports for one store, optionally limited by a date range.
	 */
	public static void asyncFetchReports(final Context context, final int storeid, final String fromDate, final String toDate)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Loading...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getReports"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("storeid", storeid+""));
		        // The range is all-or-nothing: if either date is null, neither date is sent. For
		        // example, fromDate "2020-01-01" with a null toDate sends no range at all.
		        if(!(fromDate==null || toDate==null)){
		        	data.add(new BasicNameValuePair("reportDateFrom", fromDate));
		        	data.add(new BasicNameValuePair("reportDateTo", toDate));
		        }
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				try{
					dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				
				try{
					((FragmentReports) Commons.gotoFragment).onReportsFetched(json);
				}
				catch(final ClassCastException e){}
				Log.d("asyncFetchReports", "Response recieved");
				
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Asks the server to export reports for a store and optional date range, tagging the request
	 * with the signed-in employee as byEmpid.
	 */
	public static void asyncExportReports(final Context context, final int storeid, final String fromDate, final String toDate)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Exporting reports...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "exportReports"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("storeid", storeid+""));
		        data.add(new BasicNameValuePair("byEmpid", Employee.self.getEmpid()));
		        // Uses the same both-or-neither rule for the dates as asyncFetchReports.
		        if(!(fromDate==null || toDate==null)){
		        	data.add(new BasicNameValuePair("reportDateFrom", fromDate));
		        	data.add(new BasicNameValuePair("reportDateTo", toDate));
		        }
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				try{
					dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				
				// The export result goes to onReportsExported, a different handler from the one
				// that receives fetched reports.
				try{
					((FragmentReports) Commons.gotoFragment).onReportsExported(json);
				}
				catch(final ClassCastException e){}
				Log.d("asyncFetchReports", "Response recieved");
				
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Creates a roster entry for empid at storeid on rosterDate, recording the signed-in employee
	 * as the author.
	 */
	public static void asyncSaveRoster(final Context context, final String timeFrom, final String timeTo, final String empid, final int storeid, final String rosterDate)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Updating...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "saveRoster"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("byEmpid", Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("storeid", storeid+""));
		        data.add(new BasicNameValuePair("rosterDate", rosterDate));
		        data.add(new BasicNameValuePair("empid", empid));
		        // A seconds part is added to each time. For example, "09:30" is sent as
		        // "09:30:00", so callers pass times without seconds.
		        data.add(new BasicNameValuePair("timeFrom", timeFrom+":00"));
		        data.add(new BasicNameValuePair("timeTo", timeTo+":00"));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				try{
					dialog.dismiss();
				}
				catch(final Exception e){
					
				}
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					// A null response shows a "Network error" toast and skips the fragment, so
					// onSaveRoster only sees non-null data.
					if(json==null){
						Log.d("asyncSaveRoster", "Null returned from server");
						Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
					}
					else{
						((FragmentRosters) Commons.gotoFragment).onSaveRoster(json);
					}
				}
				catch(final ClassCastException e){}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Updates the existing roster entry childRosterId. Unlike asyncSaveRoster, the times are sent
	 * exactly as passed, with no ":00" added, so the caller must supply them in their final form.
	 */
	public static void asyncUpdateRoster(final Context context, final String timeFrom, final String timeTo, final String empid, final String rosterDate, final int storeid, final String childRosterId)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Updating...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "updateRoster"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("childRosterId", childRosterId));
				data.add(new BasicNameValuePair("rosterDate", rosterDate));
				data.add(new BasicNameValuePair("storeid", storeid+""));
				// The key here is spelled "byEmpId". It is sent exactly as written.
				data.add(new BasicNameValuePair("byEmpId", Employee.self.getEmpid()));
				data.add(new BasicNameValuePair("empid", empid));
				data.add(new BasicNameValuePair("timeFrom", timeFrom));
				data.add(new BasicNameValuePair("timeTo", timeTo));
				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// The dismiss is not wrapped in a try here, unlike in asyncSaveRoster.
				dialog.dismiss();
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					((FragmentRosters) Commons.gotoFragment).onUpdateRoster(json);
				}
				catch(final ClassCastException e){}
			}
		}.execute(null, null, null);
	}

	/**
	 * Deletes the roster entry childRosterId for the current company, recording the signed-in
	 * employee.
	 */
	public static void asyncDeleteRoster(final Context context, final String childRosterId)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Deleting...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "deleteRoster"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("byEmpid", Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("childRosterId", childRosterId));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				Log.d("asyncSaveRoster", "Response recieved");
				// The fragment receives the raw response, null included, and decides what to do
				// with it.
				try{
					((FragmentRosters) Commons.gotoFragment).onDeleteRoster(json);
				}
				catch(final ClassCastException e){}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches the company's wall messages, with or without a dialog depending on showProgress.
	 */
	public static void asyncFetchWallposts(final Context context, final boolean showProgress){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				// The same showProgress flag guards both creating and dismissing the dialog, so
				// dismiss is never called while dialog is null.
				if(showProgress)
					dialog = ProgressDialog.show(context, "", "Loading...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getWallMessages"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				if(showProgress)
					dialog.dismiss();
				
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					// A null response is only logged; no toast is shown and the wall is left as it
					// was.
					if(json==null){
						Log.d("asyncSaveRoster", "Null returned from server");
					}
					else{
						((FragmentWall) Commons.gotoFragment).onWallFetched(json);
					}
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Posts comment to the wall as the signed-in employee. parentId links the post to an existing
	 * one, and it is sent as given.
	 */
	public static void asyncSendWallComment(final Context context, final String comment, final String parentId){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", "Sending...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "sendWallMessage"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        // Concatenating with an empty string turns the empid into text, so a null result
		        // would be sent as the text "null".
		        data.add(new BasicNameValuePair("empid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("parentid", parentId));
		        data.add(new BasicNameValuePair("message", comment));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					if(json==null){
						Log.d("asyncSaveRoster", "Null returned from server");
					}
					else{
						((FragmentWall) Commons.gotoFragment).onWallCommentSent(json, comment, parentId);
					}
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends free-text feedback for the current company from the signed-in employee and hands the
	 * response to FeedbackActivity.
	 */
	public static void asyncSendFeedback(final Context context, final String message){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", "Sending...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "sendFeedback"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("byEmpid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("message", message));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncSendFeedback", "Response recieved");
				// Only a FeedbackActivity context receives the result. For any other context the
				// response is dropped.
				try{
					((FeedbackActivity) context).onFeedbackSubmitted(json);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches availabilities for the employee empid, which may differ from the signed-in employee,
	 * and reports back to AvailabilityActivity.
	 */
	public static void asyncFetchAvailability(final Context context, final String empid){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Fetching your Availability\n\nPlease wait...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "getAvailabilities"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("empid", empid));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncSendFeedback", "Response recieved");
				try{
					((AvailabilityActivity) context).onAvailabiliesFetched(json);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Deletes the availability avlId. curDate is never sent; it is only passed back, with avlId,
	 * to onAvailabilityDeleted.
	 */
	public static void asyncDeleteAvailability(final Context context, final String avlId, final String curDate){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Deleting...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "deleteAvailability"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("avlId", avlId));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					((AvailabilityActivity) context).onAvailabilityDeleted(json, curDate, avlId);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Adds an availability from fromTime to toTime on date for the signed-in employee. All three
	 * strings are sent unchanged and also passed back to the handler.
	 */
	public static void asyncAddAvailability(final Context context, final String fromTime, final String toTime, final String date){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Adding...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "addAvailability"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("empid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("fromTime", fromTime));
		        data.add(new BasicNameValuePair("toTime", toTime));
		        data.add(new BasicNameValuePair("date", date));
		        
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncSaveRoster", "Response recieved");
				try{
					((AvailabilityActivity) context).onAvailabilitySubmitted(json, date, fromTime, toTime);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Declines the roster entry childRosterId with a note, as the signed-in employee. The dialog
	 * text calls this a leave request.
	 */
	public static void asyncDeclineRoster(final Context context, final String childRosterId, final String note){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Requesting leave...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "declineRoster"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("byEmpid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("childRosterId", childRosterId));
		        data.add(new BasicNameValuePair("note", note));
		        
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncDeclineRoster", "Response recieved");
				try{
					((FragmentRosters) Commons.gotoFragment).onRosterDeclineResponse(json);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Approves the decline identified by declineId, recording the signed-in employee as the
	 * approver.
	 */
	public static void asyncApproveRosterDecline(final Context context, final String declineId){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Approving leave request...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "approveRosterDecline"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("byEmpid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("declineId", declineId));
		        
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncApproveRosterDecline", "Response recieved");
				try{
					((FragmentRosters) Commons.gotoFragment).onApproveResponse(json);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Mirrors asyncApproveRosterDecline with a different mode value and the onDenyResponse
	 * handler.
	 */
	public static void asyncDenyRosterDecline(final Context context, final String declineId){
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Rejecting leave request...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "denyRosterDecline"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("byEmpid", ""+Employee.self.getEmpid()));
		        data.add(new BasicNameValuePair("declineId", declineId));
		        
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				
				Log.d("asyncDenyRosterDecline", "Response recieved");
				try{
					((FragmentRosters) Commons.gotoFragment).onDenyResponse(json);
				}
				catch(final ClassCastException e){}	
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Withdraws a decline, identified by the roster entry childRosterId rather than by a decline
	 * id, and sends no employee id.
	 */
	public static void asyncCancelDeclineRoster(final Context context, final String childRosterId)
	{
		new AsyncTask<Void, Object, JSONObject>() {
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Cancelling leave request...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);	        
		        data.add(new BasicNameValuePair("mode", "cancelDecline"));
		        data.add(new BasicNameValuePair("company_id", Company.self.id));
		        data.add(new BasicNameValuePair("childRosterId", childRosterId));
		        return Server.makeHttpRequest(data, false);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				dialog.dismiss();
				Log.d("asyncDeclineRoster", "Response recieved");
				try{
					((FragmentRosters) Commons.gotoFragment).onCancelRosterDeclineResponse(json);
				}
				catch(final ClassCastException e){}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends a whole payslip as one serialized JSON value under the "data" key. No company_id or
	 * employee id is added here, so whatever the server needs must already be inside dataJSON.
	 */
	public static void asyncSendPayslip(final Context context, final JSONObject dataJSON)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Sending Payslip...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "sendPayslip"));
				// toString flattens dataJSON to compact JSON text at the moment the task runs, so
				// changes the caller makes to dataJSON before then are included.
				data.add(new BasicNameValuePair("data", dataJSON.toString()));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				try{
					((PayslipActivity) context).onPayslipSent(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncSendPayslip", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Asks the server to copy the signed-in employee's availabilities. No dates or ids are passed
	 * beyond the company and employee.
	 */
	public static void asyncCopyAvailability(final Context context)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Duplicating Availabilities...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "copyAvailability"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("empid", Employee.self.getEmpid()+""));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				try{
					((AvailabilityActivity) context).onAvailabiliesCopied(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncCopyAvailability", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Asks for the open slot left by the decline declineId, on behalf of the signed-in employee.
	 * The key is sent in lower case, as "declineid".
	 */
	public static void asyncRequestOpenSlot(final Context context, final String declineId)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Requesting Slot...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "requestOpenSlot"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("empid", Employee.self.getEmpid()+""));
				data.add(new BasicNameValuePair("declineid", declineId));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				try{
					((FragmentRosters) Commons.gotoFragment).onSlotRequestResponse(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncRequestOpenSlot", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Approves employee empid's request for the slot freed by declineId. byEmpid records the
	 * approver, taken from Employee.self.
	 */
	public static void asyncApproveSlotRequest(final Context context, final String empid, final String declineId)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Approving request...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "approveSlotRequest"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("byEmpid", Employee.self.getEmpid()+""));
				data.add(new BasicNameValuePair("empid", empid));
				data.add(new BasicNameValuePair("declineid", declineId));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				try{
					((FragmentRosters) Commons.gotoFragment).onApproveSlotResponse(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncApproveSlotRequest", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Asks the server to copy the rosters for storeid in the range given by dateRangeOffset. The
	 * signed-in employee is recorded as the author.
	 */
	public static void asyncCopyRosters(final Context context, final int storeid, final int dateRangeOffset)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Duplicating rosters to next week...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "copyRosters"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("byEmpid", Employee.self.getEmpid()+""));
				data.add(new BasicNameValuePair("dateRangeOffset", dateRangeOffset+""));
				data.add(new BasicNameValuePair("storeid", storeid+""));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				try{
					dialog.dismiss(); 
					dialog = null;
				}
				catch(final Exception e){
					
				}
				
				try{
					((FragmentRosters) Commons.gotoFragment).onCopyRostersResponse(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncCopyRosters", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Registers a new company and its admin, sending each JSONObject as serialized text. This is
	 * the only request here that passes true as the second argument to Server.makeHttpRequest.
	 */
	public static void asyncAddCompany(final Context context, final JSONObject jsonCompany, final JSONObject jsonAdmin)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Adding Company. Please wait!", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// No company_id is sent, because Company.self is not used by this request.
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "new_company"));
				data.add(new BasicNameValuePair("company", jsonCompany.toString()));
				data.add(new BasicNameValuePair("admin", jsonAdmin.toString()));

				return Server.makeHttpRequest(data, true);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				dialog.dismiss();
				
				try{
					((AddCompanyActivity) context).onCompanyAdded(json);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncActivateUser", "Response recieved");
			}
		}.execute(null, null, null);
	}

	/**
	 * Submits a new backpay amount and total pay for empid so the payslip can be recalculated.
	 * backpay is also passed back to PayslipActivity.onBackpayChanged.
	 */
	public static void asyncChangeBackpay(final Context context, final String empid, final double backpay, final double totalAmount)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, "", "Recalculating payslip. Please wait!", true);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "changeBackpay"));
				data.add(new BasicNameValuePair("company_id", Company.self.id));
				data.add(new BasicNameValuePair("empid", empid));
				// Doubles are turned into text by Double.toString. For example, 100 is sent as
				// "100.0" and 12.5 as "12.5".
				data.add(new BasicNameValuePair("new_backpay", backpay+""));
				data.add(new BasicNameValuePair("total_pay", totalAmount+""));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				dialog.dismiss();
				
				try{
					((PayslipActivity) context).onBackpayChanged(json, backpay);
				}
				catch(final ClassCastException e){
					
				}

				Log.d("asyncActivateUser", "Response recieved");
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Sends only mode and email. It shows no dialog, and the response is logged on arrival without
	 * being passed to any other code.
	 */
	public static void asyncCheckEmail(final Context context, final String email, final int mode)
	{
		new AsyncTask<Void, Object, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				// Like the other tasks, this builds the request on the worker thread, so the email
				// is read only when the task actually runs.
				List<NameValuePair> data = new ArrayList<NameValuePair>(1);
				data.add(new BasicNameValuePair("mode", "checkEmail"));
				data.add(new BasicNameValuePair("email", email));

				return Server.makeHttpRequest(data, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				
				if(mode==0){
					
				}
				else{
					
				}

				Log.d("asyncCheckEmail", "Response recieved");
			}
		}.execute(null, null, null);
	}

}

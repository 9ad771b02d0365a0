/*
 * Shows the company staff list and lets the signed-in user act on one employee: call, text, change
 * password, edit or delete. Data is held in static fields, so the static fetch callback and the
 * list survive the view being rebuilt. onCreateView either starts a fetch or reuses cached
 * employees. The fetch reply goes to onStaffListFetched, which builds the Employees set and calls
 * resetStaffListAdapter, and that method attaches the row click handler. A tapped row opens an
 * operations menu chosen by the user's role. Server replies to delete and password requests return
 * through the StaffListCallbacks methods.
 */
package com.teltarex.mobiroster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.StaffAdapter;
import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.data.Employees;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.interfaces.StaffListCallbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStaff extends Fragment implements StaffListCallbacks {

	private static final String ARG_SECTION_NUMBER = "section_number";
	protected static final String TAG = "FragmentStaff";
	/**
	 * Single instance kept across calls to newInstance, so the fragment's data outlives one view.
	 */
	protected static FragmentStaff fragment = null;
	static AlertDialog.Builder builderChangePwd = null;
	/**
	 * Set in onCreateView and used by the static methods and listeners, which have no view of
	 * their own.
	 */
	static Context context = null;
	private static ListView listStaff = null;
	/**
	 * Holds the operations menu so that the listener inside it can close the menu before acting on
	 * a choice.
	 */
	static AlertDialog dialog = null;
	/**
	 * The change-password dialog, kept here so the Done button's listener can dismiss it after a
	 * valid entry.
	 */
	static AlertDialog dialogCreatePwd = null;
	/**
	 * Null means the staff list has not been fetched yet; staffDataFetched and onCreateView both
	 * test this.
	 */
	public static Employees employees = null;
	private static StaffAdapter staffAdapter = null;
	private View rootView = null;

	/**
	 * Returns the shared instance of this fragment, creating it for the given
	 * section number if needed.
	 */
	public static FragmentStaff newInstance(int sectionNumber) {

		// Only the first call builds the fragment and stores the section number. For example,
		// newInstance(2) followed by newInstance(5) returns the same object, still holding section
		// 2.
		if(fragment == null){
			fragment = new FragmentStaff();
			employees = null;
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_staff_list, container,
				false);
		context = rootView.getContext();
		listStaff = (ListView) rootView.findViewById(R.id.listStaff);
		setHasOptionsMenu(true);
		
		// With no data, the async fetch fills the list later through onStaffListFetched. With
		// cached data, the list is drawn at once.
		if(employees == null)
		{
			AsyncTasks.asyncFetchStaffList(context, true);
		}
		else
		{
			resetStaffListAdapter(context);
			listStaff.setAdapter(staffAdapter);
			setClickEvents();
		}
		
		return rootView;
	}
	
	/**
	 * Static so the fetch task can deliver its reply without an instance. It reads the "staff" and
	 * "pending_staff" arrays and relies on context being set by an earlier onCreateView.
	 */
	public static void onStaffListFetched(JSONObject response) {

		JSONArray staff = null, pending_staff = null;
		try {
			staff = response.getJSONArray("staff");
			pending_staff = response.getJSONArray("pending_staff");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		employees = new Employees(context,staff,pending_staff);
		// Rebuilds the adapter over the new data; that call also reattaches the row click handler.
		resetStaffListAdapter(context);
	}

	private static void setClickEvents(){
		
		if(listStaff != null)
		{
			Log.d(TAG, "Click events added");
			listStaff
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							
							// Rows at index getActiveStaffCount() or above get no menu. With a
							// count of 3, rows 0 to 2 open the menu and row 3 is ignored.
							if(position >= Employees.getActiveStaffCount())
							{
								Log.d(TAG,"ignored");
							}
							else
							{
								Log.d(TAG,"Item clicked");
	
								LayoutInflater inflater = (LayoutInflater) context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								ListView list = (ListView) inflater.inflate(
										R.layout.dialog_staff_operations, parent, false);
								ArrayAdapter<String> staffOperationsAdapter = null;
								// The menu entries come from the signed-in user's role. The switch
								// below acts only on the tapped index, so the order of each string
								// array must match cases 0 to 4.
								if(Employee.self.isAdmin()){
									staffOperationsAdapter = new ArrayAdapter<String>(context,
											R.layout.template_staff_operations, context
											.getResources().getStringArray(
											R.array.admin_operations));
								}
								else if(Employee.self.isManager() || Employee.self.isStaff()){
									staffOperationsAdapter = new ArrayAdapter<String>(context,
											R.layout.template_staff_operations, context
											.getResources().getStringArray(
											R.array.staff_operations));
								}
								
								staffOperationsAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								list.setAdapter(staffOperationsAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int pos, long id) {
	
										// This is the static operations menu, closed before the
										// chosen action starts. position still refers to the staff
										// row tapped earlier.
										dialog.cancel();
										switch (pos) {
	
										case 0:
	
											// Builds a tel: URI from the trimmed phone number.
											// ACTION_CALL dials directly and needs the CALL_PHONE
											// permission.
											String number = "tel:"
													+ employees.getStaffByIndex(
															position).getPhone()
															.trim();
											Intent callIntent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse(number));
											context.startActivity(callIntent);
											break;
	
										case 1:
	
											Intent smsIntent = new Intent(
													Intent.ACTION_VIEW);
	
											// Opens the messaging app with the employee's trimmed
											// number passed in the "address" extra.
											smsIntent.setType("vnd.android-dir/mms-sms");
											smsIntent
													.putExtra(
															"address",
															employees
																	.getStaffByIndex(
																			position)
																	.getPhone()
																	.trim());
											context.startActivity(smsIntent);
											break;
	
										case 2:
	
											builderChangePwd = new AlertDialog.Builder(
													context);
	
											View viewChangePwd = LayoutInflater
													.from(context)
													.inflate(
															R.layout.dialog_change_password,
															null);
	
											final EditText txtNewPwd = (EditText) viewChangePwd
													.findViewById(R.id.txtNewPassword);
											final EditText txtNewPwdConfirm = (EditText) viewChangePwd
													.findViewById(R.id.txtNewPasswordConfirm);
											Button btnDone = (Button) viewChangePwd
													.findViewById(R.id.btnDone);
	
											btnDone.setOnClickListener(new View.OnClickListener() {
	
												@Override
												public void onClick(View v) {
	
													String strPwd = txtNewPwd
															.getText().toString()
															.trim();
													String strPwdConfirm = txtNewPwdConfirm
															.getText()
															.toString().trim();
	
													// Checks run in order: empty, shorter than six, then
													// mismatch. Each failure shows a toast and refocuses
													// the first field, leaving the dialog open. Both
													// fields are trimmed first, so " abcde " counts as 5
													// characters and fails the length check.
													if (strPwd.isEmpty()) {
														Toast.makeText(context,
																"Password cannot be empty",
																Toast.LENGTH_SHORT)
																.show();
														txtNewPwd.requestFocus();
													} else if (strPwd.length() < 6) {
														Toast.makeText(
																context,
																"Password must be atleast six characters",
																Toast.LENGTH_SHORT)
																.show();
														txtNewPwd.requestFocus();
													} else if (!strPwd
															.equals(strPwdConfirm)) {
														Toast.makeText(context,
																"Passwords don't match",
																Toast.LENGTH_SHORT)
																.show();
														txtNewPwd.requestFocus();
													} else {
														// Sends the result of Commons.getMD5Hash, not the
														// typed text. The reply comes back through
														// onPasswordChangedResponse with this empid.
														AsyncTasks
																.asyncEditPassword(
																		context,
																		employees
																				.getStaffByIndex(
																						position)
																				.getEmpid(),
																		Commons.getMD5Hash(strPwd),
																		false);
														dialogCreatePwd
																.dismiss();
													}
												}
											});
	
											builderChangePwd.setView(viewChangePwd);
	
											dialogCreatePwd = builderChangePwd
													.create();
											dialogCreatePwd.show();								
	
											break;
	
										case 3:
	
											// Reuses AddStaffActivity in edit mode, identified by
											// the "editStaff" flag and the employee's empid.
											Intent intent = new Intent(context,
													AddStaffActivity.class);
											intent.putExtra("editStaff", true);
											intent.putExtra("empid", employees
													.getStaffByIndex(position)
													.getEmpid());
											context.startActivity(intent);
	
											break;
	
										case 4:
	
											AlertDialog.Builder builder = new AlertDialog.Builder(
													context);
											builder.setTitle("Delete Staff");
	
											View dialogView = LayoutInflater
													.from(context)
													.inflate(
															R.layout.dialog_simple_text,
															null);
											TextView txtMsg = (TextView) dialogView
													.findViewById(R.id.textItem);
											// The confirmation text names the employee, their
											// email and Company.self.name, so Company.self must be
											// loaded by this point.
											txtMsg.setText("Are you sure you want to delete "
													+ employees
															.getStaffByIndex(
																	position)
															.getName()
													+ " ("
													+ employees
															.getStaffByIndex(
																	position)
															.getEmail()
													+ ") from "
													+ Company.self.name + "?");
											txtMsg.setTypeface(Commons
													.getTypefaceLight(context));
	
											builder.setView(dialogView);
	
											builder.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
	
															// Passes the row position through, so
															// onDeleteStaffCompleted can remove that same row
															// when the server replies.
															AsyncTasks
																	.asyncDeleteStaff(
																			context,
																			employees
																					.getStaffByIndex(
																							position)
																					.getEmpid(),
																			position);
															dialog.cancel();
														}
													});
											builder.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
											Dialog dialog = builder.create();
											dialog.show();
	
											break;
										}
	
									}
	
								});
	
								// The menu list is shown inside a cancelable dialog and stored in
								// the static field that the list's listener closes.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setView(list);
								builder.setCancelable(true);
								dialog = builder.create();
								dialog.show();
							}
	
						}
	
					});
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.staff_list, menu);
		// Only admins see the add-staff action.
		if(!Employee.self.isAdmin())
		{
			MenuItem mnuAddStaff = menu.findItem(R.id.action_add_staff);
			mnuAddStaff.setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnFlag = true;

		int itemID = item.getItemId();
		switch(itemID) {

			case R.id.action_add_staff:

				Intent intent = new Intent(context, AddStaffActivity.class);
				startActivity(intent);
				break;

			case R.id.action_refresh_staff:

				// Fetches the list again; the reply takes the same path through
				// onStaffListFetched.
				AsyncTasks.asyncFetchStaffList(context, true);
				break;

			default:

				returnFlag = super.onOptionsItemSelected(item);
				break;
		}

		return returnFlag;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Reattaches the current adapter when a started activity returns, so changes made there
		// are drawn.
		if (listStaff != null) {
			listStaff.setAdapter(staffAdapter);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Needs employees to be non-null. It does nothing when context is null, for example before any
	 * onCreateView has run. Each call makes a new adapter and reattaches the click handler.
	 */
	public static void resetStaffListAdapter(Context context) {

		if (context != null) {
			staffAdapter = new StaffAdapter(
					context, employees.getEmployeesList());

			staffAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			staffAdapter.setNotifyOnChange(true);
			if (listStaff != null) {
				listStaff.setAdapter(staffAdapter);
			}
			
			setClickEvents();
		}
	}
	
	/**
	 * FragmentWall uses this to decide whether it must load the staff list before the wall.
	 */
	public static boolean staffDataFetched(){
		
		if(employees == null)
			return false;
		else return true;
	}

	@Override
	public void onDeleteStaffCompleted(JSONObject response, int position) {
		
		Log.d(TAG, "Response recieved");

		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Failed",
					Toast.LENGTH_LONG).show();

		}
		else
		{

			try {

				// The server's status string is shown as it is; only "success" changes the local
				// list.
				Toast.makeText(context,
						response.getString("status"), Toast.LENGTH_LONG)
						.show();
				if (response.getString("status").equals("success")) {
					employees.deleteStaff(position);
					resetStaffListAdapter(context);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onPasswordChangedResponse(JSONObject response, String empid) {

		Log.d(TAG, "Response recieved");

		if (response == null) {

			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Failed",
					Toast.LENGTH_LONG).show();

		}
		else
		{

			try {
				if (response.getString("status").equals("success")) {

					Toast.makeText(context,
							"Password for " + employees.getStaffById(empid).getName() + " changed successfully", Toast.LENGTH_LONG).show();

					// When the changed password is the signed-in user's own, the cache is cleared
					// and the app restarts at SplashActivity, ending this activity.
					if(empid.equals(Employee.self.getEmpid()))
					{
						Commons.clearCache(getActivity());
						startActivity(new Intent(getActivity(),
								SplashActivity.class));
						getActivity().finish();
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}
}

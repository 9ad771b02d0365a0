/*
 * Builds the edit dialog for one existing roster: a list of availabilities to pick an employee
 * from, and two quarter-hour time spinners that share one adapter, preset to the roster's own
 * employee and times. onCreateDialog sets the target fragment, then modifyRoster calls
 * initAlertDialog, which inflates the view and fills the adapters before the spinner selections
 * are set. The chosen list row is kept in static fields, so every instance shares it. Update sends
 * both times and the id of the availability at that row to the target FragmentRosters.
 */
package com.teltarex.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltarex.adapters.AvailabilitiesAdapter;
import com.teltarex.data.Availabilities;
import com.teltarex.data.Availability;
import com.teltarex.data.Company;
import com.teltarex.data.Roster;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;
import java.util.List;

public class DialogModifyRoster extends DialogFragment {
	
	Context context;
	private Fragment fragment;
	private Spinner spnTimeFrom;
	private Spinner spnTimeTo;
	private AlertDialog dialog;
	private AlertDialog.Builder builder1;
	private Availabilities availabilities = null;
	/**
	 * Shared by all instances and kept between dialogs; Update reads it, so it must already have
	 * been set by initAlertDialog or by a row click.
	 */
	private static int mSelectedItem = ListView.INVALID_POSITION;
	private ArrayAdapter<Availability> empAdapter;
	private ArrayAdapter<String> timeAdapter;
	private static ListView spnEmp;
	private Roster childRoster;
	
	public DialogModifyRoster(Context c, Fragment f, Roster childRoster, Availabilities avails){
		this.context 	= c;
		this.fragment 	= f;
		this.childRoster= childRoster;
		this.availabilities = avails;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogModifyRoster() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		setTargetFragment(fragment, 0);
		return modifyRoster();
	}

	private AlertDialog modifyRoster() {
		initAlertDialog();

		String childFromTime = childRoster.getFromTime();
		String childToTime = childRoster.getToTime();
		
		// ArrayAdapter.getPosition matches whole labels, so the roster times go through
		// getShortTime to compare against the labels built in fillSpinnerData.
		spnTimeFrom.setSelection(timeAdapter.getPosition(DateTimeHelper.getShortTime(childFromTime)));
		spnTimeTo.setSelection(timeAdapter.getPosition(DateTimeHelper.getShortTime(childToTime)));
	
		// Add the update button
		builder1.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The labels are sent back exactly as shown, and the availability comes from the
				// static row index, not from the list's own selection.
				String timeFrom = spnTimeFrom.getSelectedItem().toString();
				String timeTo = spnTimeTo.getSelectedItem().toString();
				
				((FragmentRosters) getTargetFragment()).onUpdateRosterDialogFinish(timeFrom, timeTo, availabilities.getAvailability(getmSelectedItem()).getId());
				dialog.cancel();
			}
		});
		
		dialog = builder1.create();

		return dialog;
	}

	private void initAlertDialog() {
		builder1 = new AlertDialog.Builder(context);
		View viewDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_add_roster, null);

		spnEmp = (ListView) viewDialog.findViewById(R.id.spnEmp);
		spnTimeFrom = (Spinner) viewDialog.findViewById(R.id.spnTimeFrom);
		spnTimeTo = (Spinner) viewDialog.findViewById(R.id.spnTimeTo);
		
		fillSpinnerData();
		
		builder1.setTitle("Select Employee and Roster Time");
		builder1.setView(viewDialog);
		builder1.setCancelable(true);

		spnTimeFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Both spinners share timeAdapter, whose labels run in ascending time order, so
				// comparing positions compares times: a From at the same or a later position than
				// To disables Update. Enabling it also needs a list row other than the first.
				if(position >= spnTimeTo.getSelectedItemPosition())
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				else
					if(spnEmp.getSelectedItemPosition() != 0)
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnTimeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// Mirror of the From check: To must sit strictly after From.
				if(position <= spnTimeFrom.getSelectedItemPosition())
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				else
					if(spnEmp.getSelectedItemPosition() != 0)
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});		
		
		// Finds the row that matches the roster's employee and times, so the list opens on the
		// current assignment; setmSelectedItem scrolls to it only when it is above 0.
		int pos = availabilities.getPosition(childRoster.getForEmpid(), childRoster.getFromTime(), childRoster.getToTime());
		System.out.println("position is : " + pos);
		setmSelectedItem(pos);
		
	}

	private void fillSpinnerData() {
		// Set Employees Spinner
		empAdapter = new AvailabilitiesAdapter(context, AvailabilitiesAdapter.EDIT_ROSTER, availabilities.getAvailabilities());
		empAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnEmp.setAdapter(empAdapter);
		spnEmp.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A row click records the index, redraws the rows, enables Update when the times already
		// form a valid range, and copies the row's own From and To times into the spinners.
		spnEmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d("Availabilities", "int:" + position+ "\tlong:" + id);
				setmSelectedItem(position);
				
				empAdapter.notifyDataSetChanged();
				
				if(spnTimeTo.getSelectedItemPosition() > spnTimeFrom.getSelectedItemPosition()){
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
				
				TextView txtFrom = (TextView) view.findViewById(R.id.txtFrom);
				TextView txtTo = (TextView) view.findViewById(R.id.txtTo);
				
				String from = txtFrom.getText().toString();
				String to = txtTo.getText().toString();
				
				// A row with an empty From label leaves the spinners as they are.
				if(!from.equals("")){
					spnTimeFrom.setSelection(timeAdapter.getPosition(from));
					spnTimeTo.setSelection(timeAdapter.getPosition(to));
				}
					
			}
		});

		// Create a standard roster time array and fill the spinner with the values	
		List<String> timeArray = new ArrayList<String>();

		// Adds a label every 15 minutes from the start hour up to but not including the end hour,
		// then appends the end hour itself. With start 9 and end 11 this gives 09:00, 09:15
		// through 10:45, then 11:00: nine entries.
		for(double i = Company.rosterStartTime; i < Company.rosterEndTime; i++)
			for(int j = 0; j < 60; j += 15)
				timeArray.add(((int)i < 10 ? "0" : "") + (int)i + ":" + (j == 0 ? "00" : j));
		
		timeArray.add(((int)Company.rosterEndTime < 10 ? "0" : "") + (int)Company.rosterEndTime + ":00");
		
		timeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, timeArray);
		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnTimeFrom.setAdapter(timeAdapter);
		spnTimeTo.setAdapter(timeAdapter);
		
		spnTimeFrom.setSelection(0);
		// The default range is the whole day, first entry to last, until modifyRoster moves both
		// spinners to the roster's times.
		spnTimeTo.setSelection(timeAdapter.getCount() - 1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list is static for setmSelectedItem: let it go with the closed dialog and its activity.
		spnEmp = null;
	}

	public static int getmSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * Stores the row and, when a list is showing and the row is past the first, posts a smooth
	 * scroll so it runs later on the list's message queue rather than inside the current call.
	 */
	public static void setmSelectedItem(final int mSelectedItem) {
		DialogModifyRoster.mSelectedItem = mSelectedItem;
		if ((spnEmp != null) && (mSelectedItem > 0)) { 
			spnEmp.post(new Runnable() {
				@Override
				public void run() {
					spnEmp.smoothScrollToPosition(mSelectedItem);
				}
			});
		}
	}
}

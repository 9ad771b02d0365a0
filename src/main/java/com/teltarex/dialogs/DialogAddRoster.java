/*
 * Builds a "New Roster" dialog where the user picks an employee from a list of availabilities and
 * a quarter-hour time range, then passes both to the target FragmentRosters. onCreateDialog opens
 * it only when the three-argument constructor supplied a context. addRoster calls initAlertDialog,
 * which inflates the layout and calls fillSpinnerData to bind the employee list and the two time
 * spinners. The three selection listeners disable Save for an empty or reversed range and
 * re-enable it only once an employee is picked, sharing the static mSelectedItem and the field
 * dialog with the Save handler.
 */
package com.teltarex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.AvailabilitiesAdapter;
import com.teltarex.data.Availabilities;
import com.teltarex.data.Availability;
import com.teltarex.data.Company;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;
import java.util.List;

public class DialogAddRoster extends DialogFragment {

	Context context;
	private Fragment fragment;
	private ArrayAdapter<Availability> empAdapter;
	private ListView spnEmp;
	private Spinner spnTimeFrom, spnTimeTo;
	private ArrayAdapter<String> timeAdapter;
	private AlertDialog.Builder builder1;
	private AlertDialog dialog;
	private Availabilities availabilities = null;
	/**
	 * Position of the picked employee in availabilities, -1 while none is picked; static, so every
	 * instance of this class reads the same value.
	 */
	private static int mSelectedItem = -1;

	@SuppressLint("ValidFragment")
	public DialogAddRoster(Context c, Fragment f, Availabilities availabilities) {
		context = c;
		fragment = f;
		this.availabilities = availabilities;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogAddRoster() {
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		// Save reaches the caller through getTargetFragment, so the target is set before the
		// dialog is built; it must be a FragmentRosters, or the cast in Save throws.
		this.setTargetFragment(fragment, 0);
		return addRoster();
	}

	private AlertDialog addRoster() {

		initAlertDialog();

		builder1.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Guards the lookup below, which needs a real index into availabilities.
						if (mSelectedItem == -1) {
							Toast.makeText(context, "Select employee",
									Toast.LENGTH_SHORT).show();
						} else {
							String timeFrom = spnTimeFrom.getSelectedItem()
									.toString();

							String timeTo = spnTimeTo.getSelectedItem()
									.toString();
							
							((FragmentRosters) getTargetFragment())
									.onSaveRosterDialogFinish(
											timeFrom,
											timeTo,
											availabilities
													.getAvailability(
															getmSelectedItem())
													.getId());
							dialog.cancel();
						}
					}
				});
		dialog = builder1.create();
		return dialog;
	}

	@SuppressLint("InflateParams")
	private void initAlertDialog() {
		builder1 = new AlertDialog.Builder(context);

		View viewDialog = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_add_roster, null);

		spnEmp = (ListView) viewDialog.findViewById(R.id.spnEmp);
		spnTimeFrom = (Spinner) viewDialog.findViewById(R.id.spnTimeFrom);
		spnTimeTo = (Spinner) viewDialog.findViewById(R.id.spnTimeTo);
		fillSpinnerData();
		builder1.setTitle("New Roster");
		builder1.setView(viewDialog);
		builder1.setCancelable(true);

		spnTimeFrom
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Positions in the shared time list order the times, so a start at or
						// after the end means an empty or reversed range.
						if (position >= spnTimeTo.getSelectedItemPosition()) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							// Enabling here also needs a picked employee.
							if (mSelectedItem != -1)
								dialog.getButton(DialogInterface.BUTTON_POSITIVE)
										.setEnabled(true);
						}
					}

					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});

		spnTimeTo
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						if (position <= spnTimeFrom.getSelectedItemPosition())
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						else {
							if (mSelectedItem != -1)
								dialog.getButton(DialogInterface.BUTTON_POSITIVE)
										.setEnabled(true);
						}
					}

					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
	}

	private void fillSpinnerData() {
		empAdapter = new AvailabilitiesAdapter(context,
				AvailabilitiesAdapter.ADD_ROSTER,
				availabilities.getAvailabilities());

		empAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnEmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				DialogAddRoster.setmSelectedItem(position);
				
				// Picking an employee enables Save only if the current range is already valid;
				// with the preselected full range it enables it at once.
				if(spnTimeTo.getSelectedItemPosition() > spnTimeFrom.getSelectedItemPosition() && mSelectedItem != -1)
					dialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(true);
				else
					dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
				// These views are looked up in the clicked row, so the row layout from
				// AvailabilitiesAdapter must contain txtFrom and txtTo.
				TextView txtFrom = (TextView) view.findViewById(R.id.txtFrom);
				TextView txtTo = (TextView) view.findViewById(R.id.txtTo);

				String from = txtFrom.getText().toString();
				String to = txtTo.getText().toString();

				// An empty start text leaves the spinners as they are; otherwise both jump to the
				// row's times, which must be strings in the time list, since getPosition returns
				// -1 for a missing one. Each setSelection then fires the spinner listeners, which
				// re-check the range.
				if (!from.equals("")) {
					spnTimeFrom.setSelection(timeAdapter.getPosition(from));
					spnTimeTo.setSelection(timeAdapter.getPosition(to));
				}

				// Redraws the employee rows after the pick.
				empAdapter.notifyDataSetChanged();
			}
		});

		List<String> timeArray = new ArrayList<String>();
		String hour, min;
		// Quarter-hour entries for each whole hour before rosterEndTime; with start 8 and end 12
		// this yields "08:00" to "11:45", and the line after the loop adds "12:00" for 17 entries.
		for (double i = Company.rosterStartTime; i < Company.rosterEndTime; i++) {
			for (int j = 0; j < 60; j += 15) {
				hour = ((int) i < 10 ? "0" : "") + (int) i;
				min = (j == 0 ? "00" : j) + "";
				timeArray.add(hour + ":" + min);
			}
		}

		hour = ((int) Company.rosterEndTime < 10 ? "0" : "")
				+ (int) Company.rosterEndTime;
		min = "00";
		timeArray.add(hour + ":" + min);

		timeAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, timeArray);

		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTimeFrom.setAdapter(timeAdapter);
		spnTimeTo.setAdapter(timeAdapter);
		// The full range is preselected, so picking an employee whose row shows no times can
		// enable Save straight away.
		spnTimeFrom.setSelection(0);
		spnTimeTo.setSelection(timeAdapter.getCount() - 1);
		spnEmp.setAdapter(empAdapter);
	}

	public static int getmSelectedItem() {
		return mSelectedItem;
	}

	public static void setmSelectedItem(int mSelectedItem) {
		DialogAddRoster.mSelectedItem = mSelectedItem;
	}
}

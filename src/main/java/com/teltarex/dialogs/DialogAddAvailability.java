/*
 * Lets the user pick a start and end time, in quarter-hour steps, for an availability on a given
 * date, and hands the pair back to the hosting AvailabilityActivity. The constructor builds and
 * shows a separate AlertDialog from a Builder rather than showing this object itself.
 * initAlertDialog inflates the layout and fills both spinners from one shared time list, and Save
 * reads the two selections. Listeners on both spinners disable Save whenever the end is not after
 * the start; they use the field dialog, which the constructor assigns before showing.
 */
package com.teltarex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.teltarex.data.Company;
import com.teltarex.mobiroster.AvailabilityActivity;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;
import java.util.List;

public class DialogAddAvailability extends AlertDialog {

	private Context context;
	Spinner spnTimeFrom, spnTimeTo;
	ArrayAdapter<String> timeAdapter;
	Builder builder1;
	AlertDialog dialog;
	private static int mSelectedItem = -1;
	String date;

	public DialogAddAvailability(Context context, final String date) {
		super(context);
		this.context = context;
		this.date = date;
		initAlertDialog();
		// The Save listener is attached after initAlertDialog returns, because that method creates
		// builder1 anew.
		builder1.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String timeFrom = spnTimeFrom.getSelectedItem()
								.toString();

						String timeTo = spnTimeTo.getSelectedItem().toString();

						((AvailabilityActivity) context)
								.onAddAvailabilityDialogDismissed(timeFrom,
										timeTo, date);
						dialog.cancel();
					}
				});
		dialog = builder1.create();
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void initAlertDialog() {
		builder1 = new Builder(context);
		View viewDialog = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_add_availability, null);

		spnTimeFrom = (Spinner) viewDialog.findViewById(R.id.spnTimeFrom);
		spnTimeTo = (Spinner) viewDialog.findViewById(R.id.spnTimeTo);
		fillSpinnerData();
		builder1.setTitle("Select Time Range");
		builder1.setView(viewDialog);
		builder1.setCancelable(true);

		spnTimeFrom
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Both spinners share one ordered list, so comparing positions compares
						// times; equal positions mean an empty range and disable Save too.
						if (position >= spnTimeTo.getSelectedItemPosition()) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
						} else
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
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
						else
							dialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(true);
					}

					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
	}

	private void fillSpinnerData() {
		List<String> timeArray = new ArrayList<String>();
		String hour, min;
		// Whole hours from rosterStartTime up to but not including rosterEndTime, four entries
		// each; with start 9 and end 17 this gives "09:00" through "16:45", 32 entries.
		for (double i = Company.rosterStartTime; i < Company.rosterEndTime; i++) {
			for (int j = 0; j < 60; j += 15) {
				hour = ((int) i < 10 ? "0" : "") + (int) i;
				min = (j == 0 ? "00" : j) + "";
				timeArray.add(hour + ":" + min);
			}
		}

		// The closing hour is added alone with ":00", so that example list ends with "17:00" as
		// its 33rd entry.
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
		// The end spinner starts on that last entry while the start spinner stays on the first, so
		// the whole range is preselected and Save starts enabled.
		spnTimeTo.setSelection(timeArray.size() - 1);
	}

	public static int getmSelectedItem() {
		return mSelectedItem;
	}

	public static void setmSelectedItem(int mSelectedItem) {
		DialogAddAvailability.mSelectedItem = mSelectedItem;
	}
}

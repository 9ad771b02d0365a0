/*
 * Shows a calendar for choosing the From or To date of a range and sends a newly picked date to
 * the target FragmentReports. onCreateDialog builds a view-only AlertDialog around a DatePicker's
 * CalendarView with spinners and week numbers hidden. initDatePicker parses both stored dates,
 * shows the one named by whichDate and installs the change listener, which reports the pick and
 * then dismisses. The dialog has no buttons and cannot be cancelled, so picking a different day is
 * what closes it.
 */
package com.teltarex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.teltarex.mobiroster.FragmentReports;
import com.teltarex.mobiroster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogCalandar extends DialogFragment {
	private Context context;
	private Fragment fragment;
	CalendarView calendarView;
	private AlertDialog dialog;
	private String fromDate;
	/**
	 * Both dates are "yyyy-MM-dd" strings; initDatePicker parses both, whichever one is shown.
	 */
	private String toDate;
	public static final int FROM = 0;
	public static final int TO = 1;
	/**
	 * Chooses which fragment callback the listener calls; only this mode is handled.
	 */
	public static final int FOR_REPORTS = 0;
	private DatePicker datePicker;
	private int mode;
	/**
	 * FROM or TO picks the date shown first, the title word and the stored date that a pick is
	 * compared with.
	 */
	private int whichDate;

	@SuppressLint("ValidFragment")
	public DialogCalandar(Context c, Fragment f, String from, String to, int m,
			int which) {
		context = c;
		fragment = f;
		fromDate = from;
		toDate = to;
		mode = m;
		whichDate = which;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogCalandar() {
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		this.setTargetFragment(fragment, 0);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_calendar, null);

		datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);

		calendarView = datePicker.getCalendarView();

		datePicker.setSpinnersShown(false);
		calendarView.setShowWeekNumber(false);

		// setSelectedWeekBackgroundColor needs API 16, hence the version check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// hides the highlight of the selected week
			datePicker.getCalendarView().setSelectedWeekBackgroundColor(Color.TRANSPARENT);
		}
		initDatePicker();
		builder1.setTitle("Select " + (whichDate == FROM ? "From" : "To")
				+ " Date");
		builder1.setView(rootView);
		// With no buttons and no cancelling, back presses and outside taps leave it open; only the
		// dismiss in the listener closes it.
		builder1.setCancelable(false);
		dialog = builder1.create();
		return dialog;
	}

	private void initDatePicker() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);

		Calendar calFrom = Calendar.getInstance();
		Calendar calTo = Calendar.getInstance();
		Date dateFrom = null, dateTo = null;

		try {
			dateFrom = simpleDateFormat.parse(fromDate);
			dateTo = simpleDateFormat.parse(toDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		calFrom.setTime(dateFrom);

		calTo.setTime(dateTo);

		if (whichDate == FROM)
			calendarView.setDate(calFrom.getTimeInMillis());
		else if (whichDate == TO)
			calendarView.setDate(calTo.getTimeInMillis());

		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				// The month is zero-based, so one is added, and no part is padded: month index 2
				// and day 7 end the string with "-3-7", which is why sourceFormat uses "yyyy-M-d".
				String dt = year + "-" + (month + 1) + "-" + dayOfMonth;

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.US);
				SimpleDateFormat sourceFormat = new SimpleDateFormat(
						"yyyy-M-d", Locale.US);

				Date selectedDate;

				try {
					selectedDate = sourceFormat.parse(dt);
					System.out.println(selectedDate);

					// same date selected. Ignore.
					if (dateFormat.format(selectedDate).equals(
							whichDate == FROM ? fromDate : toDate)) {
						System.out.println("same date picked. Ignored");
						return;
					}

					// Other modes skip the callback but still close the dialog.
					if (mode == FOR_REPORTS)
						((FragmentReports) getTargetFragment())
								.onDateSelected(selectedDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Also reached after a ParseException, so a failed parse closes the dialog without
				// notifying the fragment.
				dialog.dismiss();
			}
		});
	}
}

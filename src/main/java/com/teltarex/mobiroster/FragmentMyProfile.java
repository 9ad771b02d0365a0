/*
 * Shows the signed-in employee's profile: name, email and position from Employee.self, a list of
 * upcoming rosters, and three bars comparing hours for the previous, current and next schedule
 * period. onCreateView requests staff stats, and also the staff list if FragmentStaff has none. It
 * shows two spinners and draws the alerts and bars from whatever RosterAlerts and Stats already
 * hold. onStaffStatsFetched replaces both, redraws them and hides the spinners. Bar widths need
 * the reference bar's measured width, so the first bar drawing waits for a layout pass.
 */
package com.teltarex.mobiroster;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.data.RosterAlerts;
import com.teltarex.data.Stats;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.interfaces.ProfileCallbacks;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyProfile extends Fragment implements ProfileCallbacks {

	private static final String ARG_SECTION_NUMBER = "section_number";
	View rootView;
	TextView lblName;
	TextView lblEmail;
	TextView lblPosition;
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	/**
	 * Static, so it holds the most recent instance created by newInstance.
	 */
	private static Fragment fragment = null;
	LinearLayout barReference;
	SharedPreferences pref = null;
	/**
	 * A bar whose scaled width is 0 gets this many pixels. The same amount is subtracted from the
	 * reference width before scaling.
	 */
	private static final int MIN_GRAPH_WIDTH = 10;
	private Context context;

	public static Fragment newInstance(int sectionNumber) {
		fragment = new FragmentMyProfile();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_staff_profile, container,
				false);
		getActivity().setTitle("");
		setHasOptionsMenu(true);
		pref = Commons.getSharedPreferences(rootView.getContext());
		context = this.rootView.getContext();

		if (FragmentStaff.staffDataFetched() == false) {
			AsyncTasks.asyncFetchStaffList(context, true);
		}

		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);

		// Must run after the progress bars are found, because it makes them visible.
		refreshStatsAndRosterAlerts();

		lblName = (TextView) rootView.findViewById(R.id.lblName);
		lblEmail = (TextView) rootView.findViewById(R.id.lblEmail);
		lblPosition = (TextView) rootView.findViewById(R.id.lblPosition);

		setValues();
		lblName.setTypeface(Commons.getTypefaceLight(context));
		lblEmail.setTypeface(Commons.getTypefaceRegular(context));
		lblPosition.setTypeface(Commons.getTypefaceBold(context));

		barReference = (LinearLayout) rootView
				.findViewById(R.id.layoutReferenceBar);

		// Bar widths depend on the reference bar's measured width
		ViewTreeObserver vto = barReference.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				setBarGraphs();
				// removeGlobalOnLayoutListener is the name used before API 16. The listener
				// removes itself after its first call, so later redraws come only from
				// onStaffStatsFetched.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					barReference.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					barReference.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
			}
		});

		setRosterAlerts();

		return rootView;
	}

	private void refreshStatsAndRosterAlerts() {
		progressBar1.setVisibility(View.VISIBLE);
		progressBar2.setVisibility(View.VISIBLE);
		AsyncTasks.asyncFetchStaffStats(context);
	}

	private void setValues() {
		lblName.setText(Employee.self.getName());
		lblPosition.setText("(" + Employee.self.getPositionString() + ")");
		lblEmail.setText(Employee.self.getEmail());
	}

	private void setRosterAlerts() {
		TextView mainRosterAlert = (TextView) rootView
				.findViewById(R.id.mainRosterAlert);
		mainRosterAlert.setTypeface(Commons.getTypefaceLight(context));
		LinearLayout layoutRosterAlerts = (LinearLayout) rootView
				.findViewById(R.id.layoutRosterAlerts);
		// Clears the rows first so that a redraw does not duplicate them.
		layoutRosterAlerts.removeAllViews();
		// The first alert fills the fixed main label and each later alert gets its own inflated
		// row. With 3 alerts, index 0 goes to the main label and indexes 1 and 2 become rows.
		switch (RosterAlerts.getCount()) {
		case 0:
			mainRosterAlert.setText("No upcoming Rosters");
			break;
		default:
			mainRosterAlert.setText(RosterAlerts.getDescription(0));
			for (int i = 1; i < RosterAlerts.getCount(); i++) {
				TextView temp = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.template_roster_alert, null);
				temp.setText(RosterAlerts.getDescription(i));
				temp.setTypeface(Commons.getTypefaceLight(context));
				layoutRosterAlerts.addView(temp);
			}
			break;

		}
	}

	@Override
	public void onResume() {
		// Reloads the labels from Employee.self each time the fragment resumes.
		setValues();
		super.onResume();
	}

	private void setBarGraphs() {
		TextView prevHead = (TextView) rootView.findViewById(R.id.prevHead);
		TextView currHead = (TextView) rootView.findViewById(R.id.currHead);
		TextView nextHead = (TextView) rootView.findViewById(R.id.nextHead);

		prevHead.setText("PREVIOUS "
				+ Company.self.getSchedule().toUpperCase(Locale.US));
		currHead.setText("CURRENT "
				+ Company.self.getSchedule().toUpperCase(Locale.US));
		nextHead.setText("NEXT "
				+ Company.self.getSchedule().toUpperCase(Locale.US)
				+ " (forecast)");

		TextView lt = (TextView) rootView.findViewById(R.id.statLastTime);
		TextView ct = (TextView) rootView.findViewById(R.id.statCurrentTime);
		TextView nt = (TextView) rootView.findViewById(R.id.statNextTime);
		double flt = Stats.self.getPrevTime();
		double fct = Stats.self.getCurrTime();
		double fnt = Stats.self.getNextTime();

		double maxTimeValEmp = Math.max(flt, Math.max(fct, fnt));

		double maxTimeVal = Company.self.getMaxWorkingHoursForRange();

		// The scale is the largest of the three hour values and the company maximum, so no bar
		// exceeds maxWidth.
		maxTimeVal = Math.max(maxTimeVal, maxTimeValEmp);

		double maxWidth = barReference.getWidth() - MIN_GRAPH_WIDTH;
		lt.setText(Commons.getFormattedTime(flt));
		ct.setText(Commons.getFormattedTime(fct));
		nt.setText(Commons.getFormattedTime(fnt));

		View blt = rootView.findViewById(R.id.barPrevTime);
		View bct = rootView.findViewById(R.id.barCurrentTime);
		View bnt = rootView.findViewById(R.id.barNextTime);

		// For example, with a 310 px reference bar, maxWidth is 300. With a maximum of 40 hours,
		// 20 hours gives a 150 px bar.
		int bltVal = (int) ((flt / maxTimeVal) * maxWidth);
		int bctVal = (int) ((fct / maxTimeVal) * maxWidth);
		int bntVal = (int) ((fnt / maxTimeVal) * maxWidth);

		ViewGroup.LayoutParams param;
		param = blt.getLayoutParams();
		// A bar whose width scales to 0 still gets a visible stub.
		param.width = bltVal == 0 ? MIN_GRAPH_WIDTH : bltVal;
		blt.setLayoutParams(param);

		param = bct.getLayoutParams();
		param.width = bctVal == 0 ? MIN_GRAPH_WIDTH : bctVal;
		bct.setLayoutParams(param);

		param = bnt.getLayoutParams();
		param.width = bntVal == 0 ? MIN_GRAPH_WIDTH : bntVal;
		bnt.setLayoutParams(param);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the labels when a started activity returns.
		setValues();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStaffStatsFetched(JSONObject response) {
		try {
			// If the "stats" or "next_up" key is missing, the redraw is skipped, but the spinners
			// below are still hidden.
			Stats.self = new Stats(response.getJSONObject("stats"));
			RosterAlerts.setRosterAlerts(response.getJSONArray("next_up"));
			setRosterAlerts();
			setBarGraphs();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressBar1.setVisibility(View.GONE);
		progressBar2.setVisibility(View.GONE);
	}
}

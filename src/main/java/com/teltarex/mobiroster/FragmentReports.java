/*
 * Shows work reports for a date range and store, with totals of time and, for admins, of pay.
 * Fetches go out through AsyncTasks and return through the ReportsCallbacks methods. A successful
 * response sets the static range and store, fills the labels and list, and builds the Reports that
 * getreports hands out. Tapping the header opens an overlay that edits a temporary range and the
 * store row in StoreAdapter.mSelectedItem, with dates picked in DialogCalandar and checked in
 * onDateSelected; Done fetches with those values. The static range, store and reports outlive each
 * fragment instance, so a new view refetches the last committed query.
 */
package com.teltarex.mobiroster;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.ReportsMainAdapter;
import com.teltarex.adapters.StoreAdapter;
import com.teltarex.data.Employee;
import com.teltarex.data.Reports;
import com.teltarex.data.Stores;
import com.teltarex.dialogs.DialogCalandar;
import com.teltarex.generic.AnimatedLinearLayout;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.OrientationUtils;
import com.teltarex.interfaces.CalandarCallbacks;
import com.teltarex.interfaces.ReportsCallbacks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReports extends Fragment implements ReportsCallbacks, CalandarCallbacks{
	
	private TextView 		lblDateRange, lblStore, lblTotalTime, lblTotalPay;
	private LinearLayout 	layoutTotalStats, layoutMain;
	private Button 			btnOverlayDone, btnOverlayCancel;
	private AnimatedLinearLayout 	layoutDialogOverlay, layoutNull;
	private ListView 		listViewReports, spnStores;
	private Animation 		animSlideUp, animSlideDown, animFadeIn, animFadeOut;
	
	/* Top Overlay Dialog items */
	private TextView txtFromDate, txtToDate;
	
	private StoreAdapter storesAdapter;
	
	private View rootView;
	private Context context;
	
	private ReportsMainAdapter reportsAdapter = null;
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	protected static final String TAG = "FragmentReports";
	
	/**
	 * Working copy of the range while the overlay is open, copied from the committed range when
	 * the header is tapped; onDateSelected parses and writes these in yyyy-MM-dd form.
	 */
	private String tempFromDate, tempToDate;
	/**
	 * Which bound the open calendar edits; set just before DialogCalandar is shown and read back
	 * in onDateSelected.
	 */
	private int selectedField;
	
	/**
	 * Static, so the last fetched reports stay reachable through getreports after this fragment's
	 * view is gone.
	 */
	private static Reports reports = null;
	
	/**
	 * Null until the first successful fetch, so the first request sends null dates and the range
	 * shown comes from the response; storeid -1 means all stores.
	 */
	private static String fromDate = null, toDate = null;
	private static Integer storeid = -1;
	
	/**
	 * Kept in a field so the button listeners can dismiss it; create() assigns it before show(),
	 * so it is set by the time a button is pressed.
	 */
	AlertDialog dialog;
	
	private static final String msg = "FROM date cannot be greater than TO date";
	
	public static final int FROM_DATE 	= 0;
	public static final int TO_DATE 	= 1;
	
	public FragmentReports() {
		
	}
	
	/**
	 * The section number is only stored in the arguments; nothing in this class reads it back.
	 */
	public static FragmentReports newInstance(int sectionNumber) {

		FragmentReports fragment = new FragmentReports();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_report, container, false);

		context = rootView.getContext();
		setHasOptionsMenu(true);
		
		animFadeIn  = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
		layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
		
		layoutNull = (AnimatedLinearLayout) rootView.findViewById(R.id.layoutNull);
		layoutNull.setInAnimation(animFadeIn);
		layoutNull.setOutAnimation(animFadeOut);
		
		// Starts in the empty state; onReportsFetched switches to the list only when a response
		// has at least one report.
		layoutMain.setVisibility(View.INVISIBLE);
		layoutNull.setVisibility(View.VISIBLE);
		
		lblTotalTime 	 = (TextView) rootView.findViewById(R.id.lblTotalTime);
		lblTotalPay 	 = (TextView) rootView.findViewById(R.id.lblTotalPay);
		layoutTotalStats = (LinearLayout) rootView.findViewById(R.id.layoutTotalStats);
		layoutTotalStats.setVisibility(View.INVISIBLE);
		
		listViewReports = (ListView) rootView.findViewById(R.id.listReports);
		
		lblDateRange = (TextView) rootView.findViewById(R.id.lblDateRange);
		lblStore 	 = (TextView) rootView.findViewById(R.id.lblStore);
		lblDateRange.setTypeface(Commons.getTypefaceLight(context));
		lblStore.setTypeface(Commons.getTypefaceRegular(context));

		LinearLayout layoutHead = (LinearLayout) rootView.findViewById(R.id.layoutStoreDates);
		layoutHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No overlay until a fetch has set the dates it edits.
				if (fromDate == null) return;
				tempFromDate = fromDate;
				tempToDate	 = toDate;
				
				// Row 0 of the store list is the all-stores entry, so storeid -1 maps to it. Done reads
				// the selected row, so it starts at the shown store.
				StoreAdapter.mSelectedItem = (storeid == -1) ? 0 : storesAdapter.getPosition(Stores.getStoreById(storeid).description);
				storesAdapter.notifyDataSetChanged();
				spnStores.setSelection(StoreAdapter.mSelectedItem);
				
				setDateLables();
				
				showOverlayDialog();
			}
		});

		// The overlay must be set up before initReports, because its store adapter is what the
		// header click reads from.
		initOverlayDialog();
		
		initReports();
		
		return rootView;
	}// onCreateView Ends here
	
	/**
	 *  Initializes the top overlay-dialog
	 */
	private void initOverlayDialog() {
		layoutDialogOverlay = (AnimatedLinearLayout) rootView.findViewById(R.id.layoutDialogOverlay);
		btnOverlayDone 		= (Button) layoutDialogOverlay.findViewById(R.id.btnOverlayDone);
		btnOverlayCancel 	= (Button) layoutDialogOverlay.findViewById(R.id.btnOverlayCancel);
		
		btnOverlayCancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// Underline the cancel text
	
		animSlideUp   = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		
		layoutDialogOverlay.setInAnimation(animSlideDown);
		layoutDialogOverlay.setOutAnimation(animSlideUp);
		
		btnOverlayDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 sends -1; any other row r maps to store index r - 1, so row 3 asks for
				// getStoreByIndex(2). The committed range and store change only when the response
				// arrives.
				AsyncTasks.asyncFetchReports(context, (StoreAdapter.mSelectedItem == 0) ? -1 : Stores.getStoreByIndex(StoreAdapter.mSelectedItem -1).id, tempFromDate, tempToDate);
				hideOverlayDialog();
			}
		});
		
		btnOverlayCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOverlayDialog();
			}
		});
		
		/* Views in the overlay-dialog */
		txtFromDate	   = (TextView) layoutDialogOverlay.findViewById(R.id.txtDateFrom);
		txtToDate 	   = (TextView) layoutDialogOverlay.findViewById(R.id.txtDateTo);
		spnStores 	   = (ListView) layoutDialogOverlay.findViewById(R.id.spnStores);
		
		fillSpinnerData();
		
		// Set fonts of required views in the dialog
		txtFromDate.setTypeface(Commons.getTypefaceRegular(context));
		txtToDate.setTypeface(Commons.getTypefaceRegular(context));
		
		txtFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedField = FROM_DATE;
				// Both bounds go to the calendar along with which one is being edited.
				new DialogCalandar(context, Commons.gotoFragment, tempFromDate, tempToDate, DialogCalandar.FOR_REPORTS, FROM_DATE).show(getFragmentManager(), "");
			}
		});
		txtToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedField = TO_DATE;
				new DialogCalandar(context, Commons.gotoFragment, tempFromDate, tempToDate, DialogCalandar.FOR_REPORTS, TO_DATE).show(getFragmentManager(), "");
			}
		});
		
		// GONE rather than INVISIBLE, so the overlay takes no space until showOverlayDialog.
		layoutDialogOverlay.setVisibility(View.GONE);
	}
	
	/**
	 * Show the top overlay dialog
	 */
	private void showOverlayDialog() {
		layoutDialogOverlay.setVisibility(View.VISIBLE);
		
		// Lock the device in portrait mode
		OrientationUtils.lockOrientationPortrait(getActivity());
		
		// Set while the overlay shows; hideOverlayDialog clears it and unlocks the orientation, so
		// each show needs a matching hide.
		Commons.isOverlayOn = true;
	}
	
	/**
	 * Hide the top overlay dialog
	 */
	public void hideOverlayDialog() {
		layoutDialogOverlay.setVisibility(View.GONE);
		
		// again unlock the device
		OrientationUtils.unlockOrientation(getActivity());
		
		Commons.isOverlayOn = false;
	}
	
	/**
	 * Show the temporary FROM and TO dates in the overlay dialog
	 */
	private void setDateLables() {
		txtFromDate.setText(DateTimeHelper.getFormattedDate(tempFromDate, DateTimeHelper.LONG_DATE));
		txtToDate.setText(DateTimeHelper.getFormattedDate(tempToDate, DateTimeHelper.LONG_DATE));
	}
	
	/**
	 * Fill the spinner data & Restore it's previous state also
	 */
	private void fillSpinnerData() {
		
		
		// Built with the argument true, giving the list whose row 0 the Done handler treats as all
		// stores.
		storesAdapter = new StoreAdapter(context, Stores.getStoreArray(true));
		storesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnStores.setAdapter(storesAdapter);
		
		// Resets the shared selection to row 0 each time the view is built; the header click later
		// moves it to the shown store.
		StoreAdapter.mSelectedItem = 0;
		spnStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        	// The selection is only recorded here; nothing is fetched until Done is pressed.
	        	StoreAdapter.mSelectedItem = position;
	        	storesAdapter.notifyDataSetChanged();
	        	
	        	System.out.println(StoreAdapter.mSelectedItem);
	        }
	    });
        
		// Restore it's previous state
        spnStores.post(new Runnable() {
            @Override
            public void run() {
            	spnStores.smoothScrollToPosition(StoreAdapter.mSelectedItem);
            }
        });
	}
	
	/**
	 *  Get the reports from server
	 */
	private void initReports() {
		// Sends the committed static values, so refresh and a recreated view repeat the last
		// successful query.
		AsyncTasks.asyncFetchReports(context, storeid, fromDate, toDate);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.report, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh_report) {

			initReports();

		} else if (id == R.id.action_export_report) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_text, null);
			
			TextView txtMsg = (TextView) view.findViewById(R.id.textItem);
			txtMsg.setText("Email reports to " + Employee.self.getEmail());
			txtMsg.setTypeface(Commons.getTypefaceLight(context));
			
			builder.setView(view);
			builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Exports the committed range and store, not values still being edited in the
					// overlay.
					AsyncTasks.asyncExportReports(context, storeid, fromDate, toDate);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();
			
			dialog.show();
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onReportsFetched(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				String status = response.getString("status");
				if (status.equals("success")) {

					lblTotalPay.setText(Commons.moneyFormat(response.getDouble("total_pay")));
					lblTotalTime.setText(Commons.getFormattedTime(response.getDouble("total_time")));
					
					// Pay is filled in first and then hidden for non-admins, leaving only the
					// total time shown.
					if (!Employee.self.isAdmin())
						lblTotalPay.setVisibility(View.GONE);
					
					layoutTotalStats.setVisibility(View.VISIBLE);
					
					// These locals shadow the static fields, which is why the assignments below
					// qualify them with the class name.
					String fromDate = response.getString("fromDate");
					String toDate   = response.getString("toDate");
					int storeid 	= response.getInt("storeid");
					
					FragmentReports.fromDate= fromDate;
					FragmentReports.toDate	= toDate; 
					FragmentReports.storeid	= storeid; 
					
					// Store id -1 shows as all stores; any other id is looked up for its
					// description.
					lblStore.setText((storeid == -1) ? "All Stores" : Stores.getStoreById(storeid).description);
					lblDateRange.setText(DateTimeHelper.getFormattedDate(fromDate, DateTimeHelper.LONG_DATE) + "  -  " +
							DateTimeHelper.getFormattedDate(toDate, DateTimeHelper.LONG_DATE));
					
					reports = new Reports(response);
					
					// Skips the list update if the list view has not been found.
					if (listViewReports != null) {
						// Show the Null-Layout if there is no report available
						if (reports.getEmployeeReports().getAllReports().isEmpty()) {
							layoutMain.setVisibility(View.INVISIBLE);
							layoutNull.setVisibility(View.VISIBLE);
						}
						else {
							layoutMain.setVisibility(View.VISIBLE);
							layoutNull.setVisibility(View.INVISIBLE);
							
							reportsAdapter = new ReportsMainAdapter(context, reports.getEmployeeReports().getAllReports(), true);
							listViewReports.setAdapter(reportsAdapter);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onReportFetchDialogFinish(String fromDate, String toDate,
			int storeid) {
		// Fetches with the values passed in; the statics are updated only when that fetch
		// succeeds.
		AsyncTasks.asyncFetchReports(context, storeid, fromDate, toDate);
	}
	
	public static Reports getreports(){
		return reports;
	}
	@Override
	public void onDateSelected(Date selectedDate) {
		
		// Formatting and then parsing back in the same pattern drops the time of day, so the
		// compareTo calls below compare whole days.
		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String selectedDateString = targetFormat.format(selectedDate);
		
		Date from = null, to = null;
		try {
			selectedDate  = targetFormat.parse(selectedDateString);
			from = targetFormat.parse(tempFromDate);
			to   = targetFormat.parse(tempToDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// FROM must be strictly before TO: choosing TO's own day gives compareTo 0, is rejected
		// with a toast, and leaves tempFromDate as it was.
		if (selectedField == FROM_DATE) {				// FROM date is selected
			if (selectedDate.compareTo(to) >= 0) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			tempFromDate = selectedDateString;
		}
		else if (selectedField == TO_DATE) {				// TO date is selected
			// TO must be strictly after FROM; choosing FROM's own day is likewise rejected.
			if (selectedDate.compareTo(from) <= 0) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			tempToDate = selectedDateString;
		}
		
		// Reached only when the date was accepted, so the labels always show the current temporary
		// range.
		setDateLables();
	}

	@Override
	public void onReportsExported(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				// Unlike onReportsFetched, which does nothing on a non-success status, this tells
				// the user that the export failed.
				String status = response.getString("status");
				if (status.equals("success")) {
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Failed to export reports", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

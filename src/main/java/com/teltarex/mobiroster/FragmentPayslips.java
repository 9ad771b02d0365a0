/*
 * Shows a payslip report for one date range, with its total time, total pay and a list of entries.
 * Fetches start through AsyncTasks with a range offset, and a reply is handled in
 * onPayslipsFetched, which fills the totals, the range label and the list. Tapping the header
 * opens an overlay whose arrows move a temporary copy of the range. Done refetches with that copy
 * and Cancel drops it. The committed range, offset, report and adapter are static, so every
 * instance shares them, and they are read through the static getters.
 */
package com.teltarex.mobiroster;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.ReportsMainAdapter;
import com.teltarex.data.Employee;
import com.teltarex.data.Reports;
import com.teltarex.generic.AnimatedLinearLayout;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.OrientationUtils;
import com.teltarex.interfaces.PayslipsCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for Payslips Tab Screen
 *
 */
public class FragmentPayslips extends Fragment implements PayslipsCallbacks {
	/**
	 * Bundle key under which newInstance stores the section number.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Static so that getPayslips and resetPayslipsList can reach the last report and its adapter
	 * without an instance.
	 */
	private static Reports payslips = null;
	private static ReportsMainAdapter payslipsAdapter = null;

	/**
	 * Steps away from the starting range, 0 at first. isFuture treats any positive value as a
	 * future range. It is changed only by a successful reply in onPayslipsFetched.
	 */
	private static int dateRangeOffset = 0;
	/**
	 * Null until the first successful reply, which is why the header click checks fromDate before
	 * opening the overlay.
	 */
	private static String fromDate;
	private static String toDate;

	public static final int FROM_DATE = 0;
	public static final int TO_DATE = 1;

	private TextView lblTotalTime;
	private TextView lblTotalPay;
	private TextView lblDateRange;
	private LinearLayout layoutTotalStats;

	private LinearLayout layoutMain;
	private AnimatedLinearLayout layoutNull;
	private ListView listViewPayslips;

	private Context context;
	private View rootView;

	private Button btnOverlayDone;
	private Button btnOverlayCancel;

	private TextView txtFromDate;
	private TextView txtToDate;
	private ImageView imgLeft;
	private ImageView imgRight;
	/**
	 * Working copy of the offset that the overlay arrows change. It is committed only through a
	 * later successful fetch.
	 */
	private int tempDateRangeOffset;

	private AnimatedLinearLayout layoutDialogOverlay;

	private Animation animSlideUp;
	private Animation animSlideDown;
	private Animation animFadeIn;
	private Animation animFadeOut;

	protected static final String TAG = "FragmentPayslips";

	/**
	 * Working copies of the range shown in the overlay. Cancel leaves the committed fromDate and
	 * toDate untouched.
	 */
	public String tempFromDate;
	public String tempToDate;

	public FragmentPayslips(){	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentPayslips newInstance(int sectionNumber) {
		FragmentPayslips fragment = new FragmentPayslips();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 * Inflate the fragment view and attach event listeners and initialize
	 * variables
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_payslip, container, false);
		context = rootView.getContext();
		// Without this call, onCreateOptionsMenu is never invoked and the refresh icon does not
		// appear.
		setHasOptionsMenu(true);

		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
		layoutNull = (AnimatedLinearLayout) rootView.findViewById(R.id.layoutNull);
		layoutNull.setInAnimation(animFadeIn);
		layoutNull.setOutAnimation(animFadeOut);
		// The placeholder stays visible until a reply with at least one report arrives.
		layoutMain.setVisibility(View.INVISIBLE);
		layoutNull.setVisibility(View.VISIBLE);

		lblTotalTime = (TextView) rootView.findViewById(R.id.lblTotalTime);
		lblTotalPay = (TextView) rootView.findViewById(R.id.lblTotalPay);
		layoutTotalStats = (LinearLayout) rootView.findViewById(R.id.layoutTotalStats);
		// Totals stay hidden until a reply with status "success" fills them.
		layoutTotalStats.setVisibility(View.INVISIBLE);

		listViewPayslips = (ListView) rootView.findViewById(R.id.listReports);
		lblDateRange = (TextView) rootView.findViewById(R.id.lblDateRange);
		lblDateRange.setTypeface(Commons.getTypefaceLight(context));

		LinearLayout layoutHead = (LinearLayout) rootView.findViewById(R.id.layoutStoreDates);
		layoutHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No overlay until a fetch has set the dates it edits.
				if (fromDate == null) return;
				// The overlay edits copies, so Cancel can discard the changes simply by hiding the
				// overlay.
				tempFromDate = fromDate;
				tempToDate = toDate;
				tempDateRangeOffset = dateRangeOffset;

				setDateLables();
				showOverlayDialog();
			}
		});

		// Starts an asynchronous fetch for the committed offset; the view is returned without
		// waiting for it.
		initReports();

		animSlideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		initOverlayDialog();

		return rootView;
	}

	/*
	 * Initializes the overlay dialog for showing dates .
	 */
	private void initOverlayDialog() {
		layoutDialogOverlay = (AnimatedLinearLayout) rootView.findViewById(R.id.layoutDialogOverlay);
		btnOverlayDone = (Button) layoutDialogOverlay.findViewById(R.id.btnOverlayDone);
		btnOverlayCancel = (Button) layoutDialogOverlay.findViewById(R.id.btnOverlayCancel);
		btnOverlayCancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		animSlideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		// The overlay slides down when shown and slides up when hidden.
		layoutDialogOverlay.setInAnimation(animSlideDown);
		layoutDialogOverlay.setOutAnimation(animSlideUp);

		btnOverlayDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only tempDateRangeOffset matters to the fetch. For example, two left taps from
				// offset 0 fetch offset -2. The label and the committed values change only when
				// the reply succeeds.
				onPayslipFetchDialogFinish(tempFromDate, tempToDate, tempDateRangeOffset);
				hideOverlayDialog();
			}
		});

		btnOverlayCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOverlayDialog();
			}
		});

		txtFromDate = (TextView) layoutDialogOverlay.findViewById(R.id.txtDateFrom);
		txtToDate = (TextView) layoutDialogOverlay.findViewById(R.id.txtDateTo);
		imgLeft = (ImageView) layoutDialogOverlay.findViewById(R.id.imgLeft);
		imgRight = (ImageView) layoutDialogOverlay.findViewById(R.id.imgRight);

		imgLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The offset and the temporary dates move by one step together, so the dates shown
				// match the offset that Done will fetch.
				tempDateRangeOffset--;
				setTextDates(-1);
			}
		});

		imgRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tempDateRangeOffset++;
				setTextDates(1);
			}
		});

		txtFromDate.setTypeface(Commons.getTypefaceRegular(context));
		txtToDate.setTypeface(Commons.getTypefaceRegular(context));

		// The overlay starts hidden and appears only through showOverlayDialog.
		layoutDialogOverlay.setVisibility(View.GONE);
	}

	/*
	 * Shows the overlay dialog
	 */
	private void showOverlayDialog() {
		layoutDialogOverlay.setVisibility(View.VISIBLE);
		// Orientation stays locked to portrait while the overlay is open, and hideOverlayDialog
		// undoes both the lock and the shared isOverlayOn flag.
		OrientationUtils.lockOrientationPortrait(getActivity());
		Commons.isOverlayOn = true;
	}

	/*
	 * Hides the overlay dialog
	 */
	public void hideOverlayDialog() {
		layoutDialogOverlay.setVisibility(View.GONE);
		OrientationUtils.unlockOrientation(getActivity());
		Commons.isOverlayOn = false;
	}

	/*
	 * Sets the date lables for the overlay.
	 */
	private void setTextDates(int indicator) {
		// getRangeDates returns the shifted range as a pair, with element 0 as the new start and
		// element 1 as the new end, for an indicator of -1 or 1.
		String dates[] = DateTimeHelper.getRangeDates(tempFromDate, tempToDate, indicator);
		tempFromDate = dates[0];
		tempToDate = dates[1];
		setDateLables();
	}

	/*
	 * Sets the date values for labels in Overlay
	 */
	private void setDateLables() {
		txtFromDate.setText(DateTimeHelper.getFormattedDate(tempFromDate, DateTimeHelper.LONG_DATE));
		txtToDate.setText(DateTimeHelper.getFormattedDate(tempToDate, DateTimeHelper.LONG_DATE));
	}

	/*
	 * Initialize the payslips list by fetching data from server.
	 */
	private void initReports() {
		// The committed offset is used, so a refresh reloads the range currently shown rather than
		// any unconfirmed overlay choice.
		AsyncTasks.asyncFetchPayslips(context, dateRangeOffset);
	}

	/*
	 * Add the refesh icon to the ActionBar
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.report, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * Event listener for ActionBar Icon clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh_report:
			initReports();
			break;
		default:
			break;
		}
		// The result of super is returned, so the refresh click is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Event listener for fetching payslips list from server.
	 */
	@Override
	public void onPayslipsFetched(JSONObject report, int dateRangeOffset) {
		// A null reply only shows a toast, and the previous report, labels and list stay as they
		// were.
		if (report == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				// A status other than "success" is ignored without notice. If a key is missing,
				// getString or getDouble throws, and any labels already set before the throw stay
				// changed.
				if (report.getString("status").equals("success")) {

					lblTotalPay.setText(Commons.moneyFormat((report.getDouble("total_pay"))));
					lblTotalTime.setText(Commons.getFormattedTime((report.getDouble("total_time"))));

					// Total pay is shown only to admins, but the total time is always filled.
					if (!Employee.self.isAdmin()) lblTotalPay.setVisibility(View.GONE);

					layoutTotalStats.setVisibility(View.VISIBLE);

					// These locals shadow the static fields, which is why the assignments below
					// name the class explicitly.
					String fromDate = report.getString("fromDate");
					String toDate = report.getString("toDate");

					FragmentPayslips.fromDate = fromDate;
					FragmentPayslips.toDate = toDate;
					// The committed offset is the one this reply was fetched for. The stored dates
					// and offset change only on a "success" reply.
					FragmentPayslips.dateRangeOffset = dateRangeOffset;

					lblDateRange.setText(DateTimeHelper.getFormattedDate(fromDate, DateTimeHelper.LONG_DATE) + "  -  " + DateTimeHelper.getFormattedDate(toDate, DateTimeHelper.LONG_DATE));

					payslips = new Reports(report);
					if (listViewPayslips != null) {

						// With an empty list the placeholder returns, and the previous adapter
						// object is left in payslipsAdapter.
						if (payslips.getEmployeeReports().getAllReports().isEmpty()) {
							layoutMain.setVisibility(View.INVISIBLE);
							layoutNull.setVisibility(View.VISIBLE);
						} else {
							layoutMain.setVisibility(View.VISIBLE);
							layoutNull.setVisibility(View.INVISIBLE);
							payslipsAdapter = new ReportsMainAdapter(context, payslips.getEmployeeReports().getAllReports(), false);
							listViewPayslips.setAdapter(payslipsAdapter);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onPayslipFetchDialogFinish(String fromDate, String toDate, int dateRangeOffset) {
		// Only the offset reaches the fetch. The date arguments are not used here, because the
		// server reply supplies the dates.
		AsyncTasks.asyncFetchPayslips(context, dateRangeOffset);
	}

	public static Reports getPayslips() {
		return payslips;
	}

	public static boolean isFuture() {
		// For example, offset 1 gives true, while 0 or -1 gives false.
		return dateRangeOffset > 0;
	}

	public static int getDateRangeOffset() {
		return dateRangeOffset;
	}

	public static void resetPayslipsList() {
		System.out.println("payslips refreshed");
		// payslipsAdapter is set only after a successful reply with at least one report, so this
		// call needs one to have arrived first.
		payslipsAdapter.notifyDataSetChanged();
	}

}

/*
 * Shows a store's rosters for a date range as an expandable list and sends each roster action to
 * the server through the AsyncTasks helpers. The store, date range offset and range dates are
 * static fields shared by every instance, and onRosterFetched overwrites them from a successful
 * reply. Group and child clicks record groupClicked and childClicked and open dialogs. The
 * dialog-finish callbacks then send requests built from those indices, and the matching response
 * callbacks patch the loaded Rosters model in place, rebuild the adapter and often refetch the
 * hour total. A slide-down overlay edits a temporary range and store, and a day switcher steps the
 * day filter.
 */
package com.teltarex.mobiroster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.RosterMainAdapter;
import com.teltarex.adapters.StoreAdapter;
import com.teltarex.data.AcceptDecline;
import com.teltarex.data.Days;
import com.teltarex.data.Employee;
import com.teltarex.data.OpenSlotRequest;
import com.teltarex.data.Roster;
import com.teltarex.data.RosterFilter;
import com.teltarex.data.Rosters;
import com.teltarex.data.Stores;
import com.teltarex.dialogs.DialogAddRoster;
import com.teltarex.dialogs.DialogModifyRoster;
import com.teltarex.dialogs.DialogRosterFilter;
import com.teltarex.dialogs.DialogRosterFunctions;
import com.teltarex.generic.AnimatedLinearLayout;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.OrientationUtils;
import com.teltarex.interfaces.RosterCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RosterCallbacks receiver, so its dialog-finish methods start requests and its
 * response methods apply the replies to allRosters.
 */
public class FragmentRosters extends Fragment implements RosterCallbacks {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Public constants for the two ends of a date range; nothing in this class reads them.
	 */
	public static final int FROM_DATE = 0;
	public static final int TO_DATE = 1;

	/**
	 * Set once, when the class is first initialised, from the first store in Stores, so the store
	 * list must already hold an entry at index 0 by then; later, successful fetches overwrite it.
	 */
	private static Integer storeid = Stores.getStoreByIndex(0).id;
	/**
	 * Static like the store id, but onCreateView sets it back to 0, so each new view starts at the
	 * base range while the last committed store is kept.
	 */
	private static int dateRangeOffset = 0;
	private static String fromDate;
	private static String toDate;
	/**
	 * Position of the tapped group, used as the index passed to getRostersForIndex by every later
	 * dialog and response callback.
	 */
	private int groupClicked;
	/**
	 * Roster index within the tapped group: the list child position minus one, because child row 0
	 * of each group is never treated as a roster.
	 */
	private int childClicked;
	/**
	 * Values sent with the last save or update request, kept so that onSaveRoster and
	 * onUpdateRoster can apply the same values to the local model when the server replies with
	 * success.
	 */
	private String selectedEmpid, selectedFromTime, selectedToTime;
	private Rosters allRosters = null;
	private ExpandableListView expandableListRosters;
	private LinearLayout layoutStoreDates, layoutTotalStats, layoutMain;
	private AnimatedLinearLayout layoutNull;
	private TextView lblDateRange, lblStore, lblTotalTime;
	private ProgressBar progressRosterTotals;
	private OnClickListener listener;
	private Animation animFadeIn, animFadeOut, animSlideUp, animSlideDown;
	protected static final String TAG = "FragmentRosters";
	/**
	 * Working copies of the range and offset that the overlay's arrows change; they reach the
	 * static fields only through a successful fetch.
	 */
	public String tempFromDate, tempToDate;
	private int tempDateRangeOffset;
	private Context context;
	private Menu menu;
	private View rootView;
	/**
	 * Rebuilt from scratch by resetRosterAdapter(false); it is null until the first successful
	 * fetch.
	 */
	private RosterMainAdapter rosterAdapter = null;
	/* Showing an overlay for Day switch layout */
	private AnimatedLinearLayout layoutDaySwitcher;
	private TextView lblDayDateRange, lblDayStore;
	private ImageView btnPrevDay, btnNextDay;
	/* Dialog overlay objects */
	private AnimatedLinearLayout layoutDialogOverlay;
	private Button btnOverlayDone, btnOverlayCancel;
	private TextView txtFromDate, txtToDate;
	private ListView spnStores;
	private ImageView imgLeft, imgRight;
	private StoreAdapter storesAdapter;
	private AlertDialog dialog;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentRosters newInstance(int sectionNumber) {
		// The section number goes into the argument bundle, which the framework keeps when it
		// recreates the fragment.
		FragmentRosters fragment = new FragmentRosters();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_roster, container, false);
		context = rootView.getContext();
		// Resets the shared offset so that a freshly created view fetches the base range of the
		// committed store.
		dateRangeOffset = 0;

		setHasOptionsMenu(true);

		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
		layoutNull = (AnimatedLinearLayout) rootView
				.findViewById(R.id.layoutNull);
		layoutNull.setInAnimation(animFadeIn);
		layoutNull.setOutAnimation(animFadeOut);

		Button btnShowLayoutMain = (Button) layoutNull
				.findViewById(R.id.btnShowLayoutMain);
		btnShowLayoutMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutMain.setVisibility(View.VISIBLE);
				layoutNull.setVisibility(View.GONE);
			}
		});
		// The list stays hidden, and the empty layout shows, until resetRosterAdapter sees loaded
		// rosters; the button in the empty layout can reveal the main layout by hand.
		layoutMain.setVisibility(View.INVISIBLE);
		layoutNull.setVisibility(View.VISIBLE);

		lblTotalTime = (TextView) rootView.findViewById(R.id.lblTotalTime);
		progressRosterTotals = (ProgressBar) rootView
				.findViewById(R.id.progressRosterTotals);
		layoutTotalStats = (LinearLayout) rootView
				.findViewById(R.id.layoutTotalStats);
		layoutTotalStats.setVisibility(View.INVISIBLE);

		expandableListRosters = (ExpandableListView) rootView
				.findViewById(R.id.expandableListRosters);
		// Removes the default expand arrow, since resetRosterAdapter expands every group anyway.
		expandableListRosters.setGroupIndicator(null);

		layoutStoreDates = (LinearLayout) rootView
				.findViewById(R.id.layoutStoreDates);
		lblDateRange = (TextView) rootView.findViewById(R.id.lblDateRange);
		lblStore = (TextView) rootView.findViewById(R.id.lblStore);

		lblDateRange.setTypeface(Commons.getTypefaceLight(context));
		lblStore.setTypeface(Commons.getTypefaceRegular(context));

		// One listener is shared by the store/date bar and both day-switcher labels, so any of
		// them opens the same overlay, seeded from the committed range and store.
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No overlay until a fetch has set the dates it edits.
				if (fromDate == null) return;
				tempFromDate = fromDate;
				tempToDate = toDate;
				tempDateRangeOffset = dateRangeOffset;
				// Done reads StoreAdapter.mSelectedItem, so it starts at the committed store; a
				// tapped row changes it.
				StoreAdapter.mSelectedItem = storesAdapter.getPosition(Stores
						.getStoreById(storeid).description);
				storesAdapter.notifyDataSetChanged();
				spnStores.setSelection(StoreAdapter.mSelectedItem);
				setDateLables();
				showOverlayDialog();
			}
		};

		// The listener must be created before initDaySwitchLayout runs, because that method reads
		// the listener field when it attaches it to the day-switcher labels; run earlier, it would
		// attach null.
		layoutStoreDates.setOnClickListener(listener);

		// Loaded before initDaySwitchLayout, which uses these instances; initOverlayDialog loads
		// fresh instances into the same fields, so the overlay and the day switcher each hold
		// their own animation objects.
		animSlideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

		/* Initialise overlay for day switch layout */
		initDaySwitchLayout();
		initOverlayDialog();

		// When the staff list is not loaded yet, the roster fetch waits behind a blocking progress
		// dialog; otherwise it starts at once.
		if (!FragmentStaff.staffDataFetched()) {
			// The background step is empty; the task exists for its callbacks, which put the staff
			// request before the roster fetch and keep the progress dialog up in between.
			AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
				ProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", "Loading...",
							true);
					// Started on the UI thread under this dialog. The serial executor runs it
					// before this task's doInBackground.
					AsyncTasks.asyncFetchStaffList(context, false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread, after the staff list reply has been handled.
					initRosters();
					dialog.dismiss();
				}
			};
			// The parameters are ignored; doInBackground takes no input.
			async.execute(null, null, null);
		} else {
			initRosters();
		}

		return rootView;
	}

	private void initOverlayDialog() {
		layoutDialogOverlay = (AnimatedLinearLayout) rootView
				.findViewById(R.id.layoutDialogOverlay);
		btnOverlayDone = (Button) layoutDialogOverlay
				.findViewById(R.id.btnOverlayDone);
		btnOverlayCancel = (Button) layoutDialogOverlay
				.findViewById(R.id.btnOverlayCancel);
		// Draws Cancel as underlined text, like a link.
		btnOverlayCancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		animSlideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

		// The overlay slides down when shown and slides up when hidden.
		layoutDialogOverlay.setInAnimation(animSlideDown);
		layoutDialogOverlay.setOutAnimation(animSlideUp);

		btnOverlayDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fetch uses the temp range and the store index selected in the list. The
				// static fields are committed only when onRosterFetched gets a "success" response.
				onRosterFetchDialogFinish(tempFromDate, tempToDate,
						Stores.getStoreByIndex(StoreAdapter.mSelectedItem).id,
						tempDateRangeOffset);
				// The overlay closes as soon as the request is started, without waiting for the
				// reply; a failed fetch leaves the committed range and store unchanged.
				hideOverlayDialog();
			}
		});

		btnOverlayCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOverlayDialog();
			}
		});

		txtFromDate = (TextView) layoutDialogOverlay
				.findViewById(R.id.txtDateFrom);
		txtToDate = (TextView) layoutDialogOverlay.findViewById(R.id.txtDateTo);
		spnStores = (ListView) layoutDialogOverlay.findViewById(R.id.spnStores);
		imgLeft = (ImageView) layoutDialogOverlay.findViewById(R.id.imgLeft);
		imgRight = (ImageView) layoutDialogOverlay.findViewById(R.id.imgRight);

		// Builds the store list and sets the shared selection index back to 0; the open-overlay
		// listener later moves it to the committed store.
		fillSpinnerData();

		imgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset counter and the temp dates move together, one week per tap. Starting
				// from committed offset 0, two left taps and one right tap leave
				// tempDateRangeOffset at -1 and the dates one week earlier.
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

		// Hidden until showOverlayDialog; its visibility is the overlay's open state.
		layoutDialogOverlay.setVisibility(View.GONE);
	}

	/**
	 * Shows an overlay dialog for fetching rosters for a particular date range
	 * and store
	 */
	private void showOverlayDialog() {
		layoutDialogOverlay.setVisibility(View.VISIBLE);
		// Rotation is locked while the overlay is open, and hideOverlayDialog unlocks it, so the
		// two calls must stay paired.
		OrientationUtils.lockOrientationPortrait(getActivity());
		// Global flag that other code can read to tell that the overlay is open; it is cleared in
		// hideOverlayDialog.
		Commons.isOverlayOn = true;
	}

	/**
	 * Hides the overlay dialog
	 */
	public void hideOverlayDialog() {
		// Public so that code outside the fragment can close the overlay; this also restores
		// rotation and clears the global flag.
		layoutDialogOverlay.setVisibility(View.GONE);
		OrientationUtils.unlockOrientation(getActivity());
		Commons.isOverlayOn = false;
	}

	/**
	 * Indicator gives the direction (-1 earlier, 1 later), and DateTimeHelper.getWeekDates returns
	 * the shifted pair as [from, to], which replaces both temp dates before the labels are
	 * redrawn.
	 */
	private void setTextDates(int indicator) {
		String[] dates = DateTimeHelper.getWeekDates(tempFromDate, tempToDate,
				indicator);
		tempFromDate = dates[0];
		tempToDate = dates[1];

		setDateLables();
	}

	/**
	 * Shows the temp dates in the long format, so the labels follow the arrows rather than the
	 * committed range.
	 */
	private void setDateLables() {
		txtFromDate.setText(DateTimeHelper.getFormattedDate(tempFromDate,
				DateTimeHelper.LONG_DATE));
		txtToDate.setText(DateTimeHelper.getFormattedDate(tempToDate,
				DateTimeHelper.LONG_DATE));
	}

	/**
	 * The store rows come from Stores.getStoreArray(false); the static StoreAdapter.mSelectedItem
	 * is the single record of which row is chosen, and Done reads it.
	 */
	private void fillSpinnerData() {
		// Creating adapter for spinner
		storesAdapter = new StoreAdapter(context,
				Stores.getStoreArray(false));
		// Specify the layout to use when the list of choices appears
		storesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Attaching data adapter to spinner
		spnStores.setAdapter(storesAdapter);
		// A new adapter starts with the first row selected.
		StoreAdapter.mSelectedItem = 0;
		spnStores.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row only records it and redraws the rows; nothing is fetched until
				// Done.
				StoreAdapter.mSelectedItem = position;
				storesAdapter.notifyDataSetChanged();
				System.out.println(StoreAdapter.mSelectedItem);
			}
		});

		//Scroll list view to position
        spnStores.post(new Runnable() {
            @Override
            public void run() {
                spnStores.smoothScrollToPosition(StoreAdapter.mSelectedItem);
            }
        });
	}

	/**
	 * Initialises the view for day switching
	 */
	private void initDaySwitchLayout() {
		// Slides in the same way as the overlay; its visibility is set by onRosterFilterChanged
		// according to the filter's view mode.
		layoutDaySwitcher = (AnimatedLinearLayout) rootView
				.findViewById(R.id.layoutDaySwitcher);
		layoutDaySwitcher.setInAnimation(animSlideDown);
		layoutDaySwitcher.setOutAnimation(animSlideUp);

		btnPrevDay = (ImageView) layoutDaySwitcher
				.findViewById(R.id.btnPrevDay);
		btnNextDay = (ImageView) layoutDaySwitcher
				.findViewById(R.id.btnNextDay);
		lblDayDateRange = (TextView) layoutDaySwitcher
				.findViewById(R.id.lblDayDateRange);
		lblDayStore = (TextView) layoutDaySwitcher
				.findViewById(R.id.lblDayStore);

		// Tapping either label opens the range/store overlay, because they share the listener
		// built in onCreateView.
		lblDayDateRange.setOnClickListener(listener);
		lblDayStore.setOnClickListener(listener);

		btnPrevDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the day filter back one day; the boolean result of the helper is not used
				// here.
				showPreviousDay();
			}
		});

		btnNextDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextDay();
			}
		});
	}

	/**
	 * Fetch rosters based on range, offset and store id
	 */
	private void initRosters() {
		// Fetches with the committed static offset and store, so a refresh repeats the last
		// successful fetch, or the defaults before any.
		AsyncTasks.asyncFetchRosters(context, dateRangeOffset, storeid);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the list's new width is not known until the next layout
		// pass, so the width update waits for a one-time layout listener.
		ViewTreeObserver observer = expandableListRosters
				.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// allRosters is null until the first successful fetch; nothing is redrawn before
				// it.
				if (rostersExist()) {
					// Rows are sized from the list width minus 20: a 720-pixel list gives
					// ROSTER_LIST_WIDTH 700.
					Roster.ROSTER_LIST_WIDTH = expandableListRosters
							.getWidth() - 20;
					resetRosterAdapter(false);
				}
				// The listener removes itself after its first call so that later layouts do not
				// rebuild the adapter; the removal method was renamed at Jelly Bean, hence the two
				// branches.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					expandableListRosters.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					expandableListRosters.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Kept so that onRosterFilterChanged can switch the filter icon, which it reaches by
		// position 1 in this menu.
		this.menu = menu;
		inflater.inflate(R.menu.roster, menu);
		// Staff members cannot duplicate rosters, so the copy action is hidden for them.
		if (Employee.self.isStaff()) {
			menu.findItem(R.id.action_copy_rosters).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_filter_rosters) {
			// The filter dialog reports back through onRosterFilterChanged.
			DialogRosterFilter filterDialog = new DialogRosterFilter(context,
					Commons.gotoFragment);
			filterDialog.show(getFragmentManager(), "");
		} else if (id == R.id.action_copy_rosters) {
			// The builder's own buttons are not used; the layout's buttons close the dialog
			// through the dialog field, which is assigned before show so it is set by the time
			// either button is tapped.
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Duplicate Rosters");
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dialog_copy_rosters, null);

			builder.setView(layout);

			Button btnCopy = (Button) layout
					.findViewById(R.id.btnCopyRosters);
			Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
			TextView txtLbl = (TextView) layout.findViewById(R.id.txtLable);

			txtLbl.setTypeface(Commons.getTypefaceRegular(context));

			btnCopy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The copy targets the committed store and offset, the range now on screen,
					// and not any unapplied overlay choice.
					AsyncTasks.asyncCopyRosters(context, storeid, dateRangeOffset);
					dialog.dismiss();
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();
			dialog.show();
		} else if (id == R.id.action_refresh_roster) {
			initRosters();
		}
		// Handled items also fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRosterFetched(JSONObject response, int dateRangeOffset) {
		// A null reply means the request failed; the current list and the committed values stay as
		// they were.
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				// Replies with any status other than "success" are ignored without a message.
				if (response.getString("status").equals("success")) {
					if (expandableListRosters != null) {

						// Set total
						setRosterTotal(response.getDouble("total_time"));
						layoutTotalStats.setVisibility(View.VISIBLE);

						// These locals shadow the static fields of the same names, so the statics
						// are written through the class name below.
						String fromDate = response.getString("fromDate");
						String toDate = response.getString("toDate");
						int storeid = response.getInt("storeid");

						FragmentRosters.fromDate = fromDate;
						FragmentRosters.toDate = toDate;
						FragmentRosters.storeid = storeid;

						// The offset is committed from the dateRangeOffset parameter, the offset this
						// response was fetched for; it shadows the static field.
						FragmentRosters.dateRangeOffset = dateRangeOffset;

						lblStore.setText(Stores.getStoreById(storeid).description);
						lblDateRange.setText(DateTimeHelper.getFormattedDate(
								fromDate, DateTimeHelper.LONG_DATE)
								+ "  -  "
								+ DateTimeHelper.getFormattedDate(toDate,
										DateTimeHelper.LONG_DATE));

						// The day-switcher labels are refreshed too, so they match the new range
						// and store even while the switcher is hidden.
						if (lblDayDateRange != null && lblDayStore != null) {
							lblDayStore
									.setText(Stores.getStoreById(
											FragmentRosters.storeid).description);
							lblDayDateRange
									.setText(DateTimeHelper.getFormattedDate(
											fromDate, DateTimeHelper.LONG_DATE)
											+ "  -  "
											+ DateTimeHelper.getFormattedDate(
													toDate,
													DateTimeHelper.LONG_DATE));
						}

						// The loaded model is replaced whole; any earlier group or child indices
						// now refer to the new data.
						allRosters = new Rosters(
								response.getJSONArray("all_rosters"));
						resetRosterAdapter(false);

						// Read after the adapter is set; before the first layout the width may
						// still be 0, and onConfigurationChanged updates it again later.
						Roster.ROSTER_LIST_WIDTH = expandableListRosters
								.getWidth() - 20;

						// Event listeners
						final boolean isManager = Employee.self.isManager()
								|| Employee.self.isAdmin();
						final String myEmpid = Employee.self.getEmpid();
						expandableListRosters
								.setOnGroupClickListener(new OnGroupClickListener() {
									@Override
									public boolean onGroupClick(
											ExpandableListView parent, View view,
											int groupPosition, long id) {
										// Only managers and admins get the add-roster dialog; it
										// receives the availabilities of the tapped group, and its
										// selection index is reset to -1 first.
										if (isManager) {
											groupClicked = groupPosition;
											DialogAddRoster.setmSelectedItem(-1);
											new DialogAddRoster(context,
													Commons.gotoFragment,
													getAllRosters()
															.getRostersForIndex(
																	groupClicked)
															.getAvailabilities())
													.show(getFragmentManager(),
															"");
										}
										// Returning true marks the click as handled, so tapping a
										// group never collapses or expands it.
										return true;
									}
								});

						expandableListRosters
								.setOnChildClickListener(new OnChildClickListener() {
									@Override
									public boolean onChildClick(
											ExpandableListView parent, View v,
											int groupPosition,
											int childPosition, long id) {

										// Child row 0 is skipped; for childPosition 3,
										// childClicked becomes 2, which is the roster index passed
										// to getRoster.
										if (childPosition != 0) {
											groupClicked = groupPosition;
											childClicked = childPosition - 1;

											Roster childRoster = getAllRosters()
													.getRostersForIndex(
															groupClicked)
													.getRoster(childClicked);
											String currEmpid = childRoster
													.getForEmpid();
											boolean isSelfRoster = currEmpid
													.equals(myEmpid);
											// A roster whose decline was approved counts as an
											// open slot, which any user may open to request it.
											boolean isOpenSlot = childRoster.getRosterStatus() == Roster.ROSTER_DECLINE_APPROVED;

											if (isManager || isSelfRoster
													|| isOpenSlot) {
												// Locked rosters are refused, except open slots,
												// which stay usable even when locked.
												if (childRoster.isLocked()
														&& childRoster
																.getRosterStatus() != Roster.ROSTER_DECLINE_APPROVED) {
													Toast.makeText(context,
															"Roster locked as payslip already generated",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													new DialogRosterFunctions(
															context,
															Commons.gotoFragment,
															getAllRosters()
																	.getRostersForIndex(
																			groupClicked),
															childClicked)
															.show(getFragmentManager(),
																	"");
												}
											}
										}
										return true;
									}
								});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRosterFetchDialogFinish(String fromDate, String toDate,
			int storeid, int dateRangeOffset) {
		// Only the offset and store reach the fetch; the date strings passed in are not used,
		// because the server reply supplies the dates.
		AsyncTasks.asyncFetchRosters(context, dateRangeOffset, storeid);
		// Clears the modify dialog's shared selection so that the next dialog starts with nothing
		// chosen.
		DialogModifyRoster.setmSelectedItem(-1);
	}

	@Override
	public void onSaveRosterDialogFinish(String timeFrom, String timeTo,
			String empid) {
		selectedEmpid = empid;
		selectedFromTime = timeFrom;
		selectedToTime = timeTo;
		// The new roster goes to the committed store, on the date of the group recorded in
		// groupClicked.
		AsyncTasks.asyncSaveRoster(context, timeFrom, timeTo, empid, storeid,
				getAllRosters().getRostersForIndex(groupClicked)
						.getRosterDate());
		DialogModifyRoster.setmSelectedItem(-1);
	}

	@Override
	public void onUpdateRosterDialogFinish(String timeFrom, String timeTo,
			String empid) {
		selectedEmpid = empid;
		selectedFromTime = timeFrom;
		selectedToTime = timeTo;
		// The update targets the roster at groupClicked and childClicked, so these indices must
		// still point at the same roster when the dialog finishes.
		Roster childRoster = getAllRosters().getRostersForIndex(groupClicked)
				.getRoster(childClicked);
		AsyncTasks.asyncUpdateRoster(context, timeFrom, timeTo, empid,
				getAllRosters().getRostersForIndex(groupClicked)
						.getRosterDate(), storeid,
				childRoster.getChildRosterId());
	}

	@Override
	public void onDeleteRosterDialogFinish() {
		// Deletes by the child roster id taken from the recorded indices; onDeleteRoster removes
		// the same position locally.
		AsyncTasks.asyncDeleteRoster(context, getAllRosters()
				.getRostersForIndex(groupClicked).getRoster(childClicked)
				.getChildRosterId());
	}

	@Override
	public void onSaveRoster(JSONObject response) {
		try {
			// On success the reply's roster id and break flag are added to the local group instead
			// of fetching the whole range again.
			if (response.getString("status").equals("success")) {

				String childRosterId = response.getString("childRosterId");
				boolean isBreakTimeDeducted = response
						.getBoolean("breakTimeDeducted");
				getAllRosters()
						.getRostersForIndex(groupClicked)
						.addChildRosterData(childRosterId, selectedEmpid,
								selectedFromTime, selectedToTime,
								isBreakTimeDeducted);

				resetRosterAdapter(false);
				// Totals are refetched because adding a roster changes the total hours.
				resetRosterTotals();

			} else if (response.getString("status").equals("locked")) {
				// The employee's name comes from the staff list loaded in FragmentStaff, looked up
				// by the id saved in onSaveRosterDialogFinish.
				Toast.makeText(
						context,
						FragmentStaff.employees.getStaffById(selectedEmpid)
								.getName()
								+ " cannt be rostered as his/her payslip for this range has already been generated.",
						Toast.LENGTH_LONG).show();
			} else if (response.getString("status").equals("overlap")) {
				Toast.makeText(context, "Overlapping rosters not allowed.",
						Toast.LENGTH_LONG).show();
			} else if (response.getString("status").equals("overlap_store")) {
				Toast.makeText(context,
						"Employee rostered in different store",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpdateRoster(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {

					// The saved employee and times overwrite the roster at the recorded position;
					// there is no refetch to confirm them.
					getAllRosters()
							.getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.updateRoster(selectedEmpid, selectedFromTime,
									selectedToTime);

					resetRosterAdapter(false);
					resetRosterTotals();

				} else if (response.getString("status").equals("overlap")) {
					Toast.makeText(context,
							"Overlapping rosters not allowed.",
							Toast.LENGTH_LONG).show();
				} else if (response.getString("status").equals("overlap_store")) {
					Toast.makeText(context,
							"Employee rostered in different store",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDeleteRoster(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					// Removes the roster at childClicked from its group, then rebuilds the list
					// and the totals.
					getAllRosters().getRostersForIndex(groupClicked)
							.deleteChildRosterData(childClicked);
					Toast.makeText(context, "Delete roster: Success",
							Toast.LENGTH_SHORT).show();

					resetRosterAdapter(false);
					resetRosterTotals();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRosterDeclineResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					Toast.makeText(context, "Leave request sent",
							Toast.LENGTH_SHORT).show();

					// The roster is marked declined and gets the stub from the reply, which
					// onRequestSlotDialogFinish later reads for its decline id.
					getAllRosters().getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.setRosterStatus(Roster.ROSTER_DECLINED);
					getAllRosters()
							.getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.setAcceptDeclineStub(
									new AcceptDecline(response
											.getJSONObject("acceptDeclineStub")));

					// The totals are not refetched here, unlike after a denial.
					resetRosterAdapter(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDeclineRosterDialogFinish(String note) {
		AsyncTasks.asyncDeclineRoster(context, getAllRosters()
				.getRostersForIndex(groupClicked).getRoster(childClicked)
				.getChildRosterId(), note);
	}

	@Override
	public void onCancelRosterDeclineDialogFinish() {
		AsyncTasks.asyncCancelDeclineRoster(context, getAllRosters()
				.getRostersForIndex(groupClicked).getRoster(childClicked)
				.getChildRosterId());
	}

	@Override
	public void onRequestSlotDialogFinish() {
		// Requests the slot by the decline id stored in the roster's stub, so the roster must
		// already carry a stub from a decline reply or from the loaded data.
		AsyncTasks.asyncRequestOpenSlot(context, getAllRosters()
				.getRostersForIndex(groupClicked).getRoster(childClicked)
				.getAcceptDeclineStub().getDeclineId());
	}

	@Override
	public void onCancelRosterDeclineResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					Toast.makeText(context, "Cancel Roster Decline: Success",
							Toast.LENGTH_SHORT).show();

					// Marks the decline as cancelled locally; the totals are not refetched.
					getAllRosters().getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.setRosterStatus(Roster.ROSTER_DECLINE_CANCELLED);

					resetRosterAdapter(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApproveResponse(JSONObject response) {
		// The local status is set to 2 only on a "success" reply. Totals are fetched directly,
		// without the progress bar that resetRosterTotals shows.
		if (response == null || !response.optString("status").equals("success")) return;
		getAllRosters().getRostersForIndex(groupClicked)
				.getRoster(childClicked).setRosterStatus(Roster.ROSTER_DECLINE_APPROVED);
		resetRosterAdapter(false);

		AsyncTasks.asyncFetchRosterTotals(context, dateRangeOffset,
				storeid);
	}

	@Override
	public void onDenyResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					// A denied decline keeps the roster active, so the totals are refetched.
					getAllRosters().getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.setRosterStatus(Roster.ROSTER_DECLINE_DENIED);

					resetRosterAdapter(false);

					resetRosterTotals();
				} else if (response.getString("status").equals("overlap")) {
					Toast.makeText(
							context,
							"Roster cannot be activated.\nEmployee already rostered for this time range.",
							Toast.LENGTH_LONG).show();
				} else if (response.getString("status").equals("overlap_store")) {
					Toast.makeText(
							context,
							"Roster cannot be activated.\nEmployee already rostered for this time range in a different store.",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSlotRequestResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					Toast.makeText(context, "Request sent successfully",
							Toast.LENGTH_LONG).show();

					// The new open-slot request from the reply is attached to the tapped roster,
					// so the list can show it without a refetch.
					getAllRosters()
							.getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.addOpenSlotRequest(
									new OpenSlotRequest(response
											.getJSONObject("slot_request")));

					resetRosterAdapter(false);
					resetRosterTotals();
				} else if (response.getString("status").equals("duplicate")) {
					Toast.makeText(context,
							"You've already requested for this slot",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApproveSlotResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					// The roster is marked approved before "new_stub" is read, so if that key is
					// missing, the status change stays while the new child roster is not added.
					getAllRosters().getRostersForIndex(groupClicked)
							.getRoster(childClicked)
							.setRosterStatus(Roster.ROSTER_SLOT_APPROVED);

					JSONObject newStub = response.getJSONObject("new_stub");
					// The approved request becomes a new child roster in the same group, built
					// from the fields of the reply's stub.
					getAllRosters()
							.getRostersForIndex(groupClicked)
							.addChildRosterData(
									newStub.getString("childRosterId"),
									newStub.getString("empid"),
									newStub.getString("fromTime"),
									newStub.getString("toTime"),
									newStub.getBoolean("breakTimeDeducted"));

					resetRosterAdapter(false);
					resetRosterTotals();
				} else if (response.getString("status").equals("overlap")) {
					Toast.makeText(
							context,
							"Approval failed.\nEmployee already rostered for this time range.",
							Toast.LENGTH_LONG).show();
				} else if (response.getString("status").equals("overlap_store")) {
					Toast.makeText(
							context,
							"Approval failed.\nEmployee already rostered for this time range in a different store.",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing until allRosters is loaded. With preserveScroll false, the adapter is rebuilt
	 * from the filtered current range, which resets scrolling and expands every group again. With
	 * true, only the empty and main layouts are switched.
	 */
	public void resetRosterAdapter(boolean preserveScroll) {
		// Does nothing before the first successful fetch.
		if (!rostersExist()) return;
		if (!preserveScroll) {
			rosterAdapter = new RosterMainAdapter(context,
					getAllRosters().getRostersForCurrentRange());
			expandableListRosters.setAdapter(rosterAdapter);
			expandableListRosters.setIndicatorBounds(0, 0);
			// Every group is expanded after each rebuild, so all child rows show by default.
			for (int i = 0; i < rosterAdapter.getGroupCount(); i++) {
				expandableListRosters.expandGroup(i);
			}
		}

		// Emptiness is checked on the whole loaded Rosters, not on the filtered list given to the
		// adapter.
		if (getAllRosters().isEmpty()) {
			layoutMain.setVisibility(View.INVISIBLE);
			layoutNull.setVisibility(View.VISIBLE);
		} else {
			layoutMain.setVisibility(View.VISIBLE);
			layoutNull.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRosterFilterChanged(boolean filterActive) {
		// In day view the switcher is shown; its labels are filled only once a fetch has set
		// fromDate.
		if (RosterFilter.viewMode == RosterFilter.DAY) {
			layoutDaySwitcher.setVisibility(View.VISIBLE);
			if (lblDayDateRange != null && lblDayStore != null && fromDate != null) {
				lblDayStore
						.setText(Stores.getStoreById(
								storeid).description);
				lblDayDateRange.setText(DateTimeHelper.getFormattedDate(
						fromDate, DateTimeHelper.LONG_DATE)
						+ "  -  "
						+ DateTimeHelper.getFormattedDate(toDate,
								DateTimeHelper.LONG_DATE));
			}
		} else {
			layoutDaySwitcher.setVisibility(View.GONE);
		}

		// The icon at menu position 1 shows whether a filter is active; the menu field must
		// already be set by onCreateOptionsMenu.
		if (filterActive) {
			menu.getItem(1).setIcon(
					getResources().getDrawable(R.drawable.ic_action_funnel_active));
		} else {
			menu.getItem(1).setIcon(
					getResources().getDrawable(
							R.drawable.ic_action_funnel_inactive));
		}
		// The adapter is rebuilt so that the new filter applies to the current range.
		resetRosterAdapter(false);
	}

	@Override
	public void onApproveSlotRequestDialogFinished(String empid, String declineId) {
		// The approval result arrives in onApproveSlotResponse, which uses the groupClicked and
		// childClicked recorded at the tap.
		AsyncTasks.asyncApproveSlotRequest(context, empid, declineId);
	}

	@Override
	public void onCopyRostersResponse(JSONObject response) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				// The copied rosters are for the next week, so the current list is not refetched.
				if (response.getString("status").equals("success")) {
					Toast.makeText(context, "Rosters successfully copied to next week", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRosterTotalsFetched(JSONObject response) {
		// The progress bar is hidden first, so it also goes away on a null or failed reply.
		progressRosterTotals.setVisibility(View.INVISIBLE);
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {
					setRosterTotal(response.getDouble("total_time"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null until onRosterFetched stores a successful reply; callers that index into it
	 * depend on that fetch having happened.
	 */
	private Rosters getAllRosters() {
		return allRosters;
	}

	private boolean rostersExist() {
		return getAllRosters() != null;
	}

	/* Day switcher methods */
	private boolean showPreviousDay() {
		boolean changed = false;
		// Stops at the first Days value: from ordinal 3 the filter moves to ordinal 2, while at
		// ordinal 0 nothing changes and false is returned.
		if (RosterFilter.rosterDay.ordinal() != 0) {
			RosterFilter.rosterDay = Days.values()[RosterFilter.rosterDay
					.ordinal() - 1];
			resetRosterAdapter(false);
			changed = true;
		}
		return changed;
	}

	private boolean showNextDay() {
		boolean changed = false;
		// Stops at the last Days value instead of wrapping, and rebuilds the list only when the
		// day changed.
		if (RosterFilter.rosterDay.ordinal() != Days.values().length - 1) {
			RosterFilter.rosterDay = Days.values()[RosterFilter.rosterDay
					.ordinal() + 1];
			resetRosterAdapter(false);
			changed = true;
		}
		return changed;
	}

	/**
	 * The progress bar is shown before the totals call and hidden in onRosterTotalsFetched, which
	 * also sets the label.
	 */
	private void resetRosterTotals() {
		AsyncTask<Void, Void, Void> totalsTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request, so the bar is visible until
				// onRosterTotalsFetched hides it.
				progressRosterTotals.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The offset and store are read when the background step runs, so they reflect the
				// committed values at that moment.
				AsyncTasks.asyncFetchRosterTotals(context,
						dateRangeOffset, storeid);

				return null;
			}

		};
		totalsTask.execute(null, null, null);
	}

	private void setRosterTotal(Double time) {
		// The hours value is formatted by Commons.getFormattedTime and prefixed with a fixed
		// label.
		lblTotalTime.setText("Total Roster Hours "
				+ Commons.getFormattedTime(time));
	}
}

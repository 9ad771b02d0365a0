/*
 * Shows the employee's availabilities for the current or the next week as one row per day, and
 * sends add, delete and copy requests through AsyncTasks. onCreate starts a fetch, and
 * onAvailabiliesFetched handles its response by building the curr and next models and the shared
 * date sequence, then rendering the current week. A radio group switches weeks. Next-week days
 * follow the current week's days in sequence, so that week is rendered with an offset of
 * curr.getCount(). Successful add and delete responses update the shown week's model and then
 * rebuild it. A successful copy refetches everything.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.data.DateRangeAvailability;
import com.teltarex.data.Employee;
import com.teltarex.data.EmployeeAvailability;
import com.teltarex.dialogs.DialogAddAvailability;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.interfaces.AvailabilityCallbacks;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityActivity extends ActionBarActivity implements
		AvailabilityCallbacks {

	protected static final String TAG = "Availability";
	private Context context = null;
	/**
	 * These are static, so every instance of this activity shares them and they outlive any one
	 * instance; they stay null until a fetch succeeds.
	 */
	private static DateRangeAvailability curr = null;
	private static DateRangeAvailability next = null;
	/**
	 * Holds the dates for both weeks in order, with the current week first. With 7 current days,
	 * next week's third day is read at index 9.
	 */
	private static JSONArray sequence = null;

	/**
	 * Chooses which model the submit and delete handlers update. Only the week switch sets it.
	 */
	private boolean isCurrentWeek = true;

	private RadioGroup weekSwitch = null;

	/**
	 * When true, the add labels and remove buttons are made INVISIBLE. Only the iShowEdit argument
	 * of setAvailabilityAdapter changes it, and every call in this class passes -1.
	 */
	private boolean showEdit = false;

	LinearLayout listAvailability;

	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_availability);

		context = this;
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		listAvailability = (LinearLayout) findViewById(R.id.listAvailability);

		// curr and next may still be null, or may hold an earlier instance's data, until the
		// response is handled.
		AsyncTasks.asyncFetchAvailability(context, Employee.self.getEmpid());

		weekSwitch = (RadioGroup) findViewById(R.id.radioGroup);
		weekSwitch
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int radio) {
						// Switches made before both weeks are loaded are ignored, so isCurrentWeek
						// and the list stay as they are.
						if (next != null && curr != null) {
							switch (radio) {
							case R.id.radioCurrent: {
								// Copying is offered only while the current week is shown.
								menu.findItem(R.id.action_copy_availabilities)
										.setVisible(true);
								isCurrentWeek = true;
								setAvailabilityAdapter(curr, 0, -1);
							}
								break;

							case R.id.radioNext: {
								menu.findItem(R.id.action_copy_availabilities)
										.setVisible(false);
								isCurrentWeek = false;
								// The offset skips the current week's dates in sequence.
								setAvailabilityAdapter(next, curr.getCount(),
										-1);
							}
								break;
							}
						}

					}

				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.availability, menu);
		// The menu is kept so that the week switch can toggle the copy item.
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		case R.id.action_copy_availabilities:

			// Asks for confirmation first because the copy clears next week's entries.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_simple_text, null);
			TextView txtMsg = (TextView) view.findViewById(R.id.textItem);
			txtMsg.setText("Continue to duplicate your Availabilities to next week.\n\n"
					+ "NOTE: All Availabilities from \"Next Week\" will be cleared before copying!");
			txtMsg.setTypeface(Commons.getTypefaceLight(context));
			builder.setView(view);
			builder.setPositiveButton("Continue",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AsyncTasks.asyncCopyAvailability(context);
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			Dialog dialog = builder.create();
			dialog.show();
			break;
		case android.R.id.home:
			finish();
			break;
		}

		// Every item reaches the superclass, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAvailabiliesFetched(JSONObject response) {

		if (response != null) {
			try {
				// Any other status only logs, and curr, next and sequence keep their earlier
				// values. A null response is ignored.
				if (response.getString("status").equals("success")) {
					curr = new DateRangeAvailability(Employee.self.getEmpid(),
							response.getJSONObject("availabilities")
									.getJSONObject("current"));
					next = new DateRangeAvailability(Employee.self.getEmpid(),
							response.getJSONObject("availabilities")
									.getJSONObject("next"));
					sequence = response.getJSONObject("availabilities")
							.getJSONArray("sequence");
					setAvailabilityAdapter(curr, 0, -1);
				} else {
					Log.d(TAG, "Failed to fetch availability");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * Rebuilds the list for one week; start is the offset of the week's first
	 * day in the date sequence. iShowEdit: 0 hides edit, 1 shows it, other
	 * values keep the current state.
	 */
	private void setAvailabilityAdapter(DateRangeAvailability avl, int start,
			int iShowEdit) {
		if (iShowEdit == 0)
			showEdit = false;
		else if (iShowEdit == 1)
			showEdit = true;
		// Clears the old rows so that each call rebuilds the whole week from the model.
		listAvailability.removeAllViews();
		for (int i = 0; i < avl.getCount(); i++) {
			ViewGroup parent = (ViewGroup) findViewById(R.id.listAvailability);
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(
					context).inflate(R.layout.availability_row_layout, parent,
					false);

			TextView lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			LinearLayout listAvls = (LinearLayout) convertView
					.findViewById(R.id.listAvailabilities);

			TextView addButton = (TextView) convertView
					.findViewById(R.id.lblAdd);
			// This is the absolute index into sequence, captured by both click listeners. For the
			// next week's first day with 7 current days, pos is 7.
			final int pos = start + i;
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						new DialogAddAvailability(context,
								sequence.getString(pos));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// INVISIBLE, not GONE, so the label still takes up its space in the row.
			if (showEdit)
				addButton.setVisibility(View.INVISIBLE);
			else
				addButton.setVisibility(View.VISIBLE);

			// If sequence lacks this index, the date label and the slots are skipped, but the
			// empty day row is still added below.
			try {
				lblDate.setText(DateTimeHelper.getFormattedDate(
						sequence.getString(start + i), DateTimeHelper.DAY_DATE_LONG));
				final List<EmployeeAvailability> currAvailability = avl
						.getAvailabilitiesForDate(sequence
								.getString(start + i));

				for (int j = 0; j < currAvailability.size(); j++) {
					LinearLayout row = (LinearLayout) LayoutInflater.from(
							context).inflate(
							R.layout.availability_sub_row_layout, convertView,
							false);

					TextView avlSubRow = (TextView) row
							.findViewById(R.id.txtSlot);
					// The slot's text is followed by its hours, e.g. "   [ 8 hrs ]".
					avlSubRow.setText(currAvailability.get(j).toString());
					avlSubRow.append("   [ "
							+ currAvailability.get(j).getHours() + " hrs ]");
					avlSubRow.setTypeface(Commons.getTypefaceRegular(context));

					Button btnRemove = (Button) row.findViewById(R.id.btnRemove);
					// The listener captures the index and the list, so the id is read only when
					// Delete is tapped.
					final int subPos = j;
					btnRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage("Delete Availability?");
							// Back cannot dismiss the dialog; only its buttons close it.
							builder.setCancelable(false);

							builder.setPositiveButton("Delete",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											try {
												String curDate = sequence
														.getString(pos);
												String currId = currAvailability
														.get(subPos).getId();
												// The date and the id are passed on so that
												// onAvailabilityDeleted can remove the same entry
												// locally.
												AsyncTasks
														.asyncDeleteAvailability(
																context,
																currId,
																curDate);

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

							builder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});

					if (showEdit)
						btnRemove.setVisibility(View.INVISIBLE);
					else
						btnRemove.setVisibility(View.VISIBLE);

					listAvls.addView(row);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			listAvailability.addView(convertView);
		}

	}

	/**
	 * On success, the server's id and the submitted times are added to the week that isCurrentWeek
	 * selects, and that week is redrawn. "overlap" shows a toast; other statuses and a null
	 * response do nothing.
	 */
	public void onAvailabilitySubmitted(JSONObject response, String date,
			String fromTime, String toTime) {
		if (response != null) {
			try {
				if (response.getString("status").equals("success")) {
					if (isCurrentWeek) {
						curr.addAvailability(response.getString("id"), date,
								fromTime, toTime);
						setAvailabilityAdapter(curr, 0, -1);
					} else {
						next.addAvailability(response.getString("id"), date,
								fromTime, toTime);
						setAvailabilityAdapter(next, curr.getCount(), -1);
					}

				} else if (response.getString("status").equals("overlap")) {
					Toast.makeText(context, "Overlapping Availability",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The entry is removed from the local model only after the server reports success, so a failed
	 * delete leaves the list unchanged.
	 */
	public void onAvailabilityDeleted(JSONObject response, String curDate,
			String curId) {
		try {
			if (response != null) {
				if (response.getString("status").equals("success")) {

					if (isCurrentWeek) {
						curr.deleteById(curDate, curId);
						setAvailabilityAdapter(curr, 0, -1);
					} else {
						next.deleteById(curDate, curId);
						setAvailabilityAdapter(next, curr.getCount(), -1);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAddAvailabilityDialogDismissed(String fromTime, String toTime,
			String date) {
		AsyncTasks.asyncAddAvailability(context, fromTime, toTime, date);

	}

	public void onAvailabiliesCopied(JSONObject response) {
		try {

			if (response != null) {
				if (response.getString("status").equals("success")) {

					// Both weeks are refetched rather than patched, because the copy replaced next
					// week's entries.
					AsyncTasks.asyncFetchAvailability(context,
							Employee.self.getEmpid());

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}

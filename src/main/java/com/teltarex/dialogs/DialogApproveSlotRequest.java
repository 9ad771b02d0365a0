/*
 * Lists the open slot requests and lets the user pick one to approve, reporting the chosen
 * employee id and the decline id to the target FragmentRosters. initAlertDialog inflates the
 * layout, and fillSpinnerData binds the requests to a single-choice list. Clicks on that list
 * store the row index in the static mSelectedItem, which Save reads back.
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

import com.teltarex.adapters.SlotRequestsAdapter;
import com.teltarex.data.OpenSlotRequest;
import com.teltarex.data.OpenSlotRequests;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.R;

public class DialogApproveSlotRequest extends DialogFragment {
	Context context;
	private Fragment fragment;
	private ArrayAdapter<OpenSlotRequest> requestsAdapter;
	private ListView listRequests;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * Index of the picked request, shared by every instance; it is 0 until a click changes it, so
	 * Save with no click uses the first request.
	 */
	private static int mSelectedItem = 0;
	private OpenSlotRequests slotRequests = null;
	/**
	 * Passed back unchanged along with the chosen employee id.
	 */
	private String declineId = null;

	@SuppressLint("ValidFragment")
	public DialogApproveSlotRequest(Context c, Fragment f,
			OpenSlotRequests slotRequests, String declineId) {
		context = c;
		fragment = f;
		this.declineId = declineId;
		this.slotRequests = slotRequests;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogApproveSlotRequest() {
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		this.setTargetFragment(fragment, 0);
		return approveSlotRequestDialog();
	}

	private AlertDialog approveSlotRequestDialog() {

		initAlertDialog();

		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Reads the request at the stored list position; its getEmpid value is what the
				// fragment receives.
				OpenSlotRequest request = slotRequests.getSlotRequest(mSelectedItem);
				((FragmentRosters) getTargetFragment())
						.onApproveSlotRequestDialogFinished(
								request.getEmpid(), declineId);
				dialog.cancel();
			}
		});
		dialog = builder.create();
		return dialog;
	}

	@SuppressLint("InflateParams")
	private void initAlertDialog() {
		builder = new AlertDialog.Builder(context);

		View viewDialog = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_approve_slot_request, null);

		listRequests = (ListView) viewDialog.findViewById(R.id.listRequests);

		fillSpinnerData();
		builder.setTitle("Requests");
		builder.setView(viewDialog);
		builder.setCancelable(true);
	}

	private void fillSpinnerData() {

		requestsAdapter = new SlotRequestsAdapter(context,
				slotRequests.getAllRequests());
		requestsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listRequests.setAdapter(requestsAdapter);
		// Single choice lets the list keep exactly one row checked, moving the mark on each click.
		listRequests.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
		listRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
				
				DialogApproveSlotRequest.setmSelectedItem(position);

				// Redraws the rows so they reflect the new pick.
				requestsAdapter.notifyDataSetChanged();

				// Posting queues the scroll to run after the current click handling and the
				// pending redraw, so the picked row, such as a partly hidden last one, scrolls
				// into view afterwards.
				listRequests.post(new Runnable() {
					@Override
					public void run() {
						listRequests.smoothScrollToPosition(position);
					}
				});
			}
		});
		
	}

	public static void setmSelectedItem(int pos) {
		mSelectedItem = pos;
	}

	public static int getmSelectedItem() {
		return mSelectedItem;
	}

}

/*
 * Shows the details of an employee's request to decline a rostered shift and asks whether to
 * approve or deny it, according to mode. onCreateDialog opens it only when the five-argument
 * constructor supplied a context. approveDenyDialog then fills the layout from the roster's
 * AcceptDecline stub and the staff list held in FragmentStaff.employees. Confirm starts the
 * approve or deny call in AsyncTasks with the stub's decline id, while Cancel only closes the
 * dialog.
 */
package com.teltarex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarex.data.AcceptDecline;
import com.teltarex.data.Roster;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;

public class DialogApproveDenyRosterDeclineRequest extends DialogFragment {

	private Context context;
	Fragment fragment;
	private String rosterDate;
	/**
	 * The roster whose decline is shown; its stub supplies the note and the decline id.
	 */
	private Roster childRoster;
	/**
	 * Compared with DialogRosterFunctions.APPROVE both for the title and for which AsyncTasks call
	 * Confirm makes.
	 */
	private int mode;
	AlertDialog dialog;

	public DialogApproveDenyRosterDeclineRequest(Context c, Fragment f,
			int mode, String rosterDate, Roster r) {
		this.context = c;
		this.fragment = f;
		this.rosterDate = rosterDate;
		this.childRoster = r;
		this.mode = mode;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogApproveDenyRosterDeclineRequest() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		this.setTargetFragment(this.fragment, 0);
		return approveDenyDialog(this.context);
	}

	@SuppressLint("InflateParams")
	private AlertDialog approveDenyDialog(Context context) {

		AcceptDecline acceptDeclineStub = childRoster.getAcceptDeclineStub();

		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_approve_deny_roster_decline, null);

		TextView txtDialogName = (TextView) view.findViewById(R.id.txtName);
		TextView txtDialogDateTime = (TextView) view
				.findViewById(R.id.txtDateTime);
		TextView txtDialogNote = (TextView) view.findViewById(R.id.txtNote);
		TextView txtDialogWarning = (TextView) view
				.findViewById(R.id.txtWarning);

		// The roster's forEmpid must match a staff member in FragmentStaff.employees, whose name
		// fills the first line.
		txtDialogName.setText(FragmentStaff.employees.getStaffById(
				childRoster.getForEmpid()).getName());

		txtDialogDateTime.setText(rosterDate + "\n"
				+ childRoster.getTimeAndRange());
		
		// append adds to any text the layout already puts in these views, such as a label, instead
		// of replacing it.
		txtDialogNote.append(acceptDeclineStub.getNote());
		
		txtDialogName.setTypeface(Commons.getTypefaceRegular(context));
		txtDialogDateTime.setTypeface(Commons.getTypefaceRegular(context));
		txtDialogNote.setTypeface(Commons.getTypefaceRegular(context));
		txtDialogWarning.setTypeface(Commons.getTypefaceRegular(context));
		// A plain decline hides the warning, and a decline already approved or denied gets a note
		// that confirming changes that outcome. Any other status leaves the warning as the layout
		// sets it.
		switch (childRoster.getRosterStatus()) {
		case Roster.ROSTER_DECLINED:
			txtDialogWarning.setVisibility(View.GONE);
			break;
		case Roster.ROSTER_DECLINE_APPROVED:
			txtDialogWarning
					.append("This request was previously APPROVED. Confirm to make changes.");
			break;
		case Roster.ROSTER_DECLINE_DENIED:
			txtDialogWarning
					.append("This request was previously DENIED. Confirm to make changes.");
			break;
		}

		// Declared final so the Confirm listener can still send it after this method returns.
		final String declineId = acceptDeclineStub.getDeclineId();
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

		// mode 0 approves, any other mode denies
		if (mode == DialogRosterFunctions.APPROVE)
			builder1.setTitle("Approve Request?");
		else
			builder1.setTitle("Deny Request?");
		builder1.setView(view);
		builder1.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No cancel call is needed here, since AlertDialog closes itself after a
						// button is clicked.
						if (mode == DialogRosterFunctions.APPROVE)
							AsyncTasks.asyncApproveRosterDecline(context,declineId);
						else
							AsyncTasks.asyncDenyRosterDecline(context,declineId);
					}
				});

		builder1.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dialog = builder1.create();
		return dialog;
	}
}

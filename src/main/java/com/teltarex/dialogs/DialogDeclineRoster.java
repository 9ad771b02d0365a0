package com.teltarex.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.data.Roster;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.R;

/**
 * Asks for a reason before declining a roster. A non-blank reason goes to
 * FragmentRosters.onDeclineRosterDialogFinish through the target fragment.
 */
public class DialogDeclineRoster extends DialogFragment{
	
	Context context;
	private Fragment fragment;
	private AlertDialog dialog;
	private AlertDialog.Builder builder1;
	private int rosterStatus;
	
	public DialogDeclineRoster(Context c, Fragment f, int rStatus){	
		this.context = c;
		this.fragment = f;
		this.rosterStatus = rStatus;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogDeclineRoster() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}

		// The click handler reaches the caller through getTargetFragment() and casts it to
		// FragmentRosters, so f must be that type.
		setTargetFragment(fragment, 0);
		builder1 = new AlertDialog.Builder(context);
		View viewDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_decline_roster, null);
		
		// Status 3: leave rejected, status 0: leave already applied
		TextView txtLable = (TextView) viewDialog.findViewById(R.id.txtLable);
		// Only statuses 3 and 0 show a note; any other status hides the label.
		if(rosterStatus == Roster.ROSTER_DECLINE_DENIED)
			txtLable.setText("NOTE: Your leave request for this roster has been rejected by your manager.\nContinue to apply leave again.");
		else if(rosterStatus == Roster.ROSTER_DECLINED)
			txtLable.setText("NOTE: You've already applied leave for this roster. Continue to update your reason for leave");
		else
			txtLable.setVisibility(View.GONE);
			
		
		Button btnDeclineRoster = (Button) viewDialog.findViewById(R.id.btnDeclineRoster);
		Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
		
		final EditText txtNote = (EditText) viewDialog.findViewById(R.id.txtNote);
		txtNote.setTypeface(Commons.getTypefaceRegular(context));
		
		btnDeclineRoster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String note = txtNote.getText().toString().trim();
				// The text is trimmed first, so a whitespace-only reason counts as empty and the
				// dialog stays open.
				if(!note.equals("")){
					((FragmentRosters) getTargetFragment()).onDeclineRosterDialogFinish(note);
					// The dialog field is assigned when the dialog is built, before any click can
					// reach this handler.
					dialog.cancel();
				}else{
					Toast.makeText(context, "Please provide a reason for decline", Toast.LENGTH_LONG).show();
					txtNote.requestFocus();
				}
			}
		});
		//Set the close button
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		
		// Attach layout, buttons etc to the dialog
		builder1.setView(viewDialog);
		// Back and outside touches do not close this dialog; only the two buttons do. Set on the
		// fragment, which puts its own flag on the dialog it shows.
		setCancelable(false);
		dialog = builder1.create();

		return dialog;
	}
}

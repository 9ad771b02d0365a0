/*
 * Shows the roster filter panel and writes each change straight into RosterFilter's static fields,
 * telling the target FragmentRosters after every change rather than when the panel closes.
 * changeRosterFilter finds the switches and check boxes, attaches their listeners, loads their
 * states from RosterFilter and builds the dialog, whose Done button only closes it. The "all" box
 * and the four status boxes are kept in step through check, reloadCheckboxes and checkAll.
 */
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.teltarex.data.RosterFilter;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.R;

public class DialogRosterFilter extends DialogFragment{
	
	/**
	 * Static, so every instance uses the context, dialog and builder of the most recently built
	 * one; Done cancels this shared dialog.
	 */
	static Context context;
	static AlertDialog dialog;
	static AlertDialog.Builder builder1;
	Fragment fragment;
	CheckBox chkAll;
	CheckBox chkActive;
	CheckBox chkLeaves;
	CheckBox chkDenied;
	CheckBox chkApproved;
	Switch switchRosterViewType;
	Switch switchOnlyMyRosters;
	
	View viewDialog;

	public DialogRosterFilter(Context c, Fragment f){
		context = c;
		fragment = f;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogRosterFilter() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (fragment == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		 
		setTargetFragment(fragment, 0);
 
		return changeRosterFilter(context);
	}
	
	private AlertDialog changeRosterFilter(Context context){
		
		builder1 = new AlertDialog.Builder(context);
		viewDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_roster_filter, null);
		
		chkAll = (CheckBox) viewDialog.findViewById(R.id.chkRFAll);
		chkActive = (CheckBox) viewDialog.findViewById(R.id.chkRFActive);
		chkLeaves = (CheckBox) viewDialog.findViewById(R.id.chkRFLeaves);
		chkDenied = (CheckBox) viewDialog.findViewById(R.id.chkRFRejectedLeaves);
		chkApproved = (CheckBox) viewDialog.findViewById(R.id.chkRFApproved);
		switchRosterViewType = (Switch) viewDialog.findViewById(R.id.switchViewType);
		switchOnlyMyRosters = (Switch) viewDialog.findViewById(R.id.switchMyRosters);
		
		// Listeners are attached before the states are loaded. A switch whose stored state differs
		// from its layout state therefore fires here, writes back the same value and notifies the
		// target fragment, which needs setTargetFragment to have run first. The check boxes use
		// click listeners, which setChecked does not fire.
		setClickEvents();
		
		reloadCheckboxes();
		
		builder1.setTitle("Filters");
		builder1.setView(viewDialog);
		builder1.setCancelable(true);
		
		dialog = builder1.create();
		
		Button btnDone = (Button) viewDialog.findViewById(R.id.btnDone);
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogRosterFilter.dialog.cancel();
				
			}
		});
		
		return dialog;
	}
	
	private void checkAll(){
		chkAll.setChecked(RosterFilter.allFiltersActive());
	}
	
	private void reloadCheckboxes(){

		// The view type switch is on when viewMode is 0
		switchRosterViewType.setChecked((RosterFilter.viewMode == RosterFilter.DAY) ? true : false);
		switchOnlyMyRosters.setChecked(RosterFilter.onlySelfRosters);
		chkActive.setChecked(RosterFilter.showActiveRosters);
		chkLeaves.setChecked(RosterFilter.showDeclinedRosters);
		chkApproved.setChecked(RosterFilter.showApprovedRosters);
		chkDenied.setChecked(RosterFilter.showDeniedRosters);
		
		checkAll();
	}
	
	private void check(){
		
		// Only a checked "all" box is pushed down. The four fields are then taken from the boxes
		// anyway, so the boxes' current states win.
		if(chkAll.isChecked())
			RosterFilter.setAll(chkAll.isChecked());
		
		RosterFilter.showActiveRosters = chkActive.isChecked();
		RosterFilter.showDeclinedRosters = chkLeaves.isChecked();
		RosterFilter.showApprovedRosters = chkApproved.isChecked();
		RosterFilter.showDeniedRosters = chkDenied.isChecked();
		
		// Recomputes the "all" box from the stored fields, so unticking Leaves, for example,
		// clears it.
		checkAll();
		sendRosterFilterChangeCallback();
	}
	
	private void setClickEvents(){
		
		switchRosterViewType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means day view and unchecked means week view, the same mapping
				// reloadCheckboxes reads.
				RosterFilter.viewMode = isChecked ? RosterFilter.DAY : RosterFilter.WEEK;
				sendRosterFilterChangeCallback();
			}
		});
		
		switchOnlyMyRosters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RosterFilter.onlySelfRosters = isChecked;
				sendRosterFilterChangeCallback();
			}
		});
		
		chkAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sets every status at once and shows the result in the boxes; check then copies
				// them back and notifies.
				RosterFilter.setAll(chkAll.isChecked());
				reloadCheckboxes();
				check();
			}
		});
		
		View.OnClickListener reloadFragment = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				check();
			}
		};
		
		chkActive.setOnClickListener(reloadFragment);
		chkApproved.setOnClickListener(reloadFragment);
		chkDenied.setOnClickListener(reloadFragment);
		chkLeaves.setOnClickListener(reloadFragment);
	}
	
	/**
	 * Passes true when any setting departs from the default view: a status hidden, only own
	 * rosters, or day mode. All statuses shown, in week mode, for everyone, gives false.
	 */
	private void sendRosterFilterChangeCallback(){
		((FragmentRosters) getTargetFragment()).onRosterFilterChanged(!RosterFilter.allFiltersActive() || RosterFilter.onlySelfRosters || RosterFilter.viewMode == RosterFilter.DAY );
	}
}

/*
 * Shows a menu of actions for one roster entry of a day and picks which actions appear from three
 * things: whether the signed-in employee owns the roster, whether they are an admin or manager,
 * and the roster status. Each menu item runs a private helper and then cancels the menu. Some
 * helpers open a follow-up dialog fragment (decline, modify, approve or deny a decline, handle
 * slot requests). Others open a yes/no confirmation, or call straight back into the target
 * fragment, cast to FragmentRosters. The target fragment is set in onCreateDialog, so those
 * callbacks need the fragment given to the constructor to be a FragmentRosters.
 */
package com.teltarex.dialogs;

import android.app.Activity;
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
import android.widget.Toast;

import com.teltarex.data.Employee;
import com.teltarex.data.Roster;
import com.teltarex.data.RosterDay;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.FragmentRosters;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;

/**
 * The class that extends a custom {@link DialogFragment} to allow users to perform functions on a roster.
 */
public class DialogRosterFunctions extends DialogFragment {


	/** The constant to define approve mode. */
	public final static int APPROVE = 0;
	
	/** The constant to define deny mode. */
	public final static int DENY = 1;	
	
	private AlertDialog.Builder builder;
	/**
	 * Assigned only at the end of initRosterFunctionsDialog; every menu item listener uses it to
	 * close the menu after its action, which is safe because no click can arrive before create()
	 * returns.
	 */
	private AlertDialog dialog;
	Context context;
	private int childPosition;
	/**
	 * Becomes the target fragment whose FragmentRosters callbacks receive slot request, delete and
	 * cancel-decline results; it is also handed on to DialogApproveSlotRequest.
	 */
	private Fragment fragment;
	private RosterDay dayRosters;
	private Roster childRoster;

	/**
	 * childRoster is looked up once here, so position must be a valid index into dayRosters, and
	 * later changes to dayRosters are not seen by this dialog.
	 */
	public DialogRosterFunctions(Context context, Fragment fragment, RosterDay dayRosters, int position) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.childPosition = position;
		this.dayRosters = dayRosters;
		childRoster = dayRosters.getRoster(childPosition);
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogRosterFunctions() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		// Registers the target before building, so getTargetFragment() in the confirmation and
		// cancel-decline callbacks returns the fragment passed to the constructor.
		this.setTargetFragment(fragment, 0);
		return initRosterFunctionsDialog();
	}




	/* Various dialog setup tasks, including filling up the element with data */
	private Dialog initRosterFunctionsDialog() {
		builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View viewDialog = inflater.inflate(R.layout.dialog_roster_functions, null);
		builder.setView(viewDialog);
		builder.setCancelable(true);

		TextView txtDialogName = (TextView) viewDialog.findViewById(R.id.txtName);
		TextView txtDialogStatus = (TextView) viewDialog.findViewById(R.id.txtStatus);
		TextView txtDialogDeclineReason = (TextView) viewDialog.findViewById(R.id.txtDeclineReason);
		TextView lblAsStaff = (TextView) viewDialog.findViewById(R.id.lblAsStaff);
		txtDialogDeclineReason.setVisibility(View.GONE);
		TextView txtSlotRequestCount = (TextView) viewDialog.findViewById(R.id.txtRequestCount);

		// The name comes from the global staff list by the roster's employee id, so that employee
		// must already be loaded in FragmentStaff.employees.
		txtDialogName.setText(FragmentStaff.employees.getStaffById(childRoster.getForEmpid()).getName());

		//for layout
		LinearLayout viewStaffFunctions = (LinearLayout) viewDialog.findViewById(R.id.viewStaffFunctions);
		LinearLayout viewManagerFunction = (LinearLayout) viewDialog.findViewById(R.id.viewManagerFunctions);

		//for onclick
		LinearLayout optDecline = (LinearLayout) viewDialog.findViewById(R.id.action_decline);
		LinearLayout optCancelDecline = (LinearLayout) viewDialog.findViewById(R.id.action_cancel_decline);
		LinearLayout optRequestSlot = (LinearLayout) viewDialog.findViewById(R.id.action_request_slot);
		LinearLayout optApproveDecline = (LinearLayout) viewDialog.findViewById(R.id.action_approve);
		LinearLayout optDenyDecline = (LinearLayout) viewDialog.findViewById(R.id.action_deny);
		LinearLayout optModify = (LinearLayout) viewDialog.findViewById(R.id.action_modify);
		LinearLayout optDelete = (LinearLayout) viewDialog.findViewById(R.id.action_delete);
		LinearLayout optApproveSlotRequest = (LinearLayout) viewDialog.findViewById(R.id.action_approve_slot_request);

		// Every action starts hidden; the status switch below then reveals only the ones allowed,
		// so a status outside the four handled cases shows no actions and no status text.
		optDecline.setVisibility(View.GONE);
		optCancelDecline.setVisibility(View.GONE);
		optRequestSlot.setVisibility(View.GONE);
		optApproveDecline.setVisibility(View.GONE);
		optDenyDecline.setVisibility(View.GONE);
		optModify.setVisibility(View.GONE);
		optDelete.setVisibility(View.GONE);
		optApproveSlotRequest.setVisibility(View.GONE);


		optDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				declineRoster();
				dialog.cancel();
			}
		});
		optCancelDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelDecline();
				dialog.cancel();
			}
		});
		optRequestSlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestSlot();
				dialog.cancel();
			}
		});
		optApproveDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				approveDecline();
				dialog.cancel();
			}
		});
		optDenyDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				denyDecline();
				dialog.cancel();
			}
		});
		optModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateRoster();
				dialog.cancel();
			}
		});
		optDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteRoster();
				dialog.cancel();
			}
		});
		optApproveSlotRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Manager path for an open slot: with at least one pending request it opens the
				// approval dialog, otherwise it only shows a toast; the menu closes in both cases.
				if(childRoster.getOpenSlotRequests().getAllRequests().size()!=0){
					approveSlotRequests();
				}else{
					Toast.makeText(context, "No requests for this slot", Toast.LENGTH_SHORT).show();
				}
				dialog.cancel();
			}
		});


		//decide which functions are shown, based on the user's role and the roster status
		boolean isSelfRoster = Employee.self.getEmpid().equals(childRoster.getForEmpid());
		// Admins and managers get the same rights here.
		boolean isManager = (Employee.self.isAdmin() || Employee.self.isManager());


		// status 2 is an open slot
		if(!isSelfRoster && childRoster.getRosterStatus()!= Roster.ROSTER_DECLINE_APPROVED){
			viewStaffFunctions.setVisibility(View.GONE);
		}
		// Non-managers lose the whole manager section and its label, even if an action inside it
		// was made visible by the switch.
		if(!isManager){
			viewManagerFunction.setVisibility(View.GONE);
			lblAsStaff.setVisibility(View.GONE);
		}


		switch (childRoster.getRosterStatus()) {
		// An active roster and one whose decline was cancelled are handled alike: the owner may
		// decline it and a manager may modify or delete it.
		case Roster.ROSTER_ACTIVE:
		case Roster.ROSTER_DECLINE_CANCELLED:
			txtDialogStatus.setText("STATUS: ACTIVE");
			if(isSelfRoster){
				optDecline.setVisibility(View.VISIBLE);				
			}
			if(isManager){
				optDelete.setVisibility(View.VISIBLE);
				optModify.setVisibility(View.VISIBLE);
			}
			break;
		case Roster.ROSTER_DECLINED:
			txtDialogStatus.setText("STATUS: LEAVE REQUESTED");
			// The reason shown is the note stored on the roster's decline stub; it is hidden again
			// below for viewers who are neither owner nor manager.
			txtDialogDeclineReason.setVisibility(View.VISIBLE);
			txtDialogDeclineReason.setText("REASON: " + childRoster.getAcceptDeclineStub().getNote());
			if(isSelfRoster){
				optDecline.setVisibility(View.VISIBLE);	
				optCancelDecline.setVisibility(View.VISIBLE);
			}
			if(isManager){
				optDelete.setVisibility(View.VISIBLE);
				optModify.setVisibility(View.VISIBLE);
				optApproveDecline.setVisibility(View.VISIBLE);
				optDenyDecline.setVisibility(View.VISIBLE);
			}
			if(!isSelfRoster && !isManager){
				txtDialogDeclineReason.setVisibility(View.GONE);
			}
			break;
		case Roster.ROSTER_DECLINE_APPROVED:
			txtDialogStatus.setText("STATUS: OPEN SLOT");
			// Request Slot is made visible for every viewer, and the staff section is kept for
			// open slots, so any employee can ask to take the shift.
			optRequestSlot.setVisibility(View.VISIBLE);	
			if(isManager){
				optDelete.setVisibility(View.VISIBLE);
				optModify.setVisibility(View.VISIBLE);
				optDenyDecline.setVisibility(View.VISIBLE);
				optApproveSlotRequest.setVisibility(View.VISIBLE);

				// The count badge appears only for managers with pending requests: with 3 requests
				// it reads "3", with 0 it keeps its layout default.
				if(childRoster.getOpenSlotRequests()!=null && childRoster.getOpenSlotRequests().getNumSlotRequests()>0){
					txtSlotRequestCount.setVisibility(View.VISIBLE);
					txtSlotRequestCount.setText(childRoster.getOpenSlotRequests().getNumSlotRequests()+"");
				}
			}
			// For a viewer who is neither owner nor manager, an open slot shows no employee name.
			if(!isSelfRoster && !isManager){
				txtDialogDeclineReason.setVisibility(View.GONE);
				txtDialogName.setVisibility(View.GONE);
			}
			break;
		case Roster.ROSTER_DECLINE_DENIED:
			txtDialogStatus.setText("STATUS: LEAVE REJECTED");	
			if(isSelfRoster){
				optDecline.setVisibility(View.VISIBLE);	
			}
			if(isManager){
				// A rejected leave can still be approved by a manager; no modify action is offered
				// in this state.
				optDelete.setVisibility(View.VISIBLE);
				optApproveDecline.setVisibility(View.VISIBLE);
			}
			if(!isSelfRoster && !isManager){
				txtDialogDeclineReason.setVisibility(View.GONE);
			}
			break;
		}


		dialog = builder.create();
		return dialog;
	}



	/* EXECUTE THE REQUIRED FUNCTIONS */
	
	/* Display the decline roster dialog */
	private void declineRoster() {
		// Only the owner's roster opens the decline dialog, matching the rule that shows this item
		// only when isSelfRoster is true.
		if(childRoster.getForEmpid().equals(Employee.self.getEmpid())){
			//if it is staff's own decline
			DialogDeclineRoster dialogDeclineRoster = new DialogDeclineRoster(context, 
					Commons.gotoFragment, childRoster.getRosterStatus());
			dialogDeclineRoster.show(getFragmentManager(), "");
		}
	}

	/* Display the dialog to confirm whether or not the staff wants to request this slot */
	private void requestSlot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Slot Request");

		View view =LayoutInflater.from(context).inflate(R.layout.dialog_simple_text, null);
		TextView txtMsg = (TextView) view.findViewById(R.id.textItem);
		txtMsg.setText("Are you sure you want to request for this slot? Your manager will be notified of this request for approval.");
		txtMsg.setTypeface(Commons.getTypefaceLight(context));
		builder.setView(view);

		// Yes reports the request to the target fragment, which does the actual work; No only
		// closes the confirmation.
		builder.setPositiveButton("Yes", new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((FragmentRosters) getTargetFragment()).onRequestSlotDialogFinish();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("No",  new   
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});


		Dialog dialog = builder.create();
		dialog.show();
	}

	/* Cancel a decline on the leave record */
	private void cancelDecline() {
		((FragmentRosters) getTargetFragment()).onCancelRosterDeclineDialogFinish();
	}


	/* Show the dialog to allow user to modify the roster */
	private void updateRoster() {
		//Display the dialog to modify the roster
		DialogModifyRoster dialogModifyRoster = new DialogModifyRoster(context,Commons.gotoFragment, childRoster, dayRosters.getAvailabilities());
		dialogModifyRoster.show(getFragmentManager(),"");
		DialogModifyRoster.setmSelectedItem(DialogModifyRoster.getmSelectedItem());

	}

	/* Show the dialog to select if you want to delete this roster */
	private void deleteRoster() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Delete Roster");

		View view =LayoutInflater.from(context).inflate(R.layout.dialog_simple_text, null);
		TextView txtMsg = (TextView) view.findViewById(R.id.textItem);
		txtMsg.setText("Are you sure you want to delete this roster?");
		txtMsg.setTypeface(Commons.getTypefaceLight(context));
		builder.setView(view);

		// Only Yes calls the target fragment's delete handler; this dialog does not remove the
		// roster itself.
		builder.setPositiveButton("Yes", new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((FragmentRosters) getTargetFragment()).onDeleteRosterDialogFinish();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("No",  new   
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});


		Dialog dialog = builder.create();
		dialog.show();
	}

	/* Display the dialog to approve or deny decline of leave records */
	private void approveDecline() {
		//Show dialog to approve decline
		DialogApproveDenyRosterDeclineRequest dialogApproveDenyRosterDeclineRequest = 
				new DialogApproveDenyRosterDeclineRequest(context, Commons.gotoFragment, 
						DialogRosterFunctions.APPROVE,dayRosters.getDayDate(),childRoster);
		dialogApproveDenyRosterDeclineRequest.show(getFragmentManager(), "");
	}

	/* Display the dialog to approve or deny decline of leave records */
	private void denyDecline() {
		//Show dialog to deny decline
		DialogApproveDenyRosterDeclineRequest dialogApproveDenyRosterDeclineRequest = 
				new DialogApproveDenyRosterDeclineRequest(context, Commons.gotoFragment, 
						DialogRosterFunctions.DENY,dayRosters.getDayDate(), childRoster);
		dialogApproveDenyRosterDeclineRequest.show(getFragmentManager(), "");
	}

	/* Display the dialog to check the slot request and approve or reject them */
	private void approveSlotRequests() {
		//Show dialog for approve slot request
		DialogApproveSlotRequest dialogApproveSlotRequest = 
				new DialogApproveSlotRequest(context, fragment, childRoster.getOpenSlotRequests(),
						childRoster.getAcceptDeclineStub().getDeclineId());
		dialogApproveSlotRequest.show(getFragmentManager(), "");
	}

	
}

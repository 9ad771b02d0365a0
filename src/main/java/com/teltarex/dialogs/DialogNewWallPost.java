package com.teltarex.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.mobiroster.FragmentWall;
import com.teltarex.mobiroster.R;

/**
 * Collects the text of a new wall post. The trimmed, non-blank text goes to
 * FragmentWall.onWallPostDialogDismiss.
 */
public class DialogNewWallPost extends DialogFragment{
	
	/**
	 * Each instance its own, so none keeps an activity that is gone; null in a re-created one.
	 */
	Context context;
	Fragment fragment;

	public DialogNewWallPost(Context c, Fragment f){
		context = c;
		fragment = f;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogNewWallPost() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}
		 
		// The Post handler casts the target to FragmentWall, so f must be that type.
		setTargetFragment(fragment, 0);
 
		return newWallpost(context);
	}
	
	private AlertDialog newWallpost(final Context context){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		View viewDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_new_message, null);
		
		final TextView txtNewMessage = (TextView) viewDialog.findViewById(R.id.txtNewMessage);
		builder1.setView(viewDialog);
		builder1.setCancelable(true);
		
		// Add Post and Cancel buttons
		builder1.setPositiveButton("Post",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
						
						// Whitespace-only input counts as empty and only shows a toast.
						if(!txtNewMessage.getText().toString().trim().isEmpty()){
							((FragmentWall) getTargetFragment()).onWallPostDialogDismiss(txtNewMessage.getText().toString().trim());
							dialog.cancel();
						}else{
							Toast.makeText(context, "Nothing to post.", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
		
		builder1.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		return builder1.create();
	}
}

/*
 * Lets the user choose which stores an employee works at by showing one switch per store from
 * Stores, with switches already on for ids in the given list. On DONE it builds a new list of the
 * checked store ids in store order and passes it to the context, cast to AddStaffActivity, via
 * onStoresSelected. Cancelling leaves the activity's selection untouched.
 */
package com.teltarex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.teltarex.data.Stores;
import com.teltarex.mobiroster.AddStaffActivity;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;

public class DialogStores extends DialogFragment{

	private AlertDialog.Builder builder1;
	private AlertDialog dialog;

	LinearLayout listStores;

	Context context;
	/**
	 * The starting selection; on DONE it is replaced by a fresh list of the checked ids.
	 */
	private ArrayList<Integer> stores;


	public DialogStores(Context context, ArrayList<Integer> storesId) {
		super();
		this.context = context;
		this.stores=storesId;
	}

	/** Only for the framework, which re-creates a showing dialog with its activity; onCreateDialog closes it. */
	public DialogStores() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Re-created with its activity (rotation, restore): what it was opened for is gone.
		if (context == null) {
			dismiss();
			return new Dialog(getActivity());
		}

		initAlertDialog();
		//Collect the checked stores when done
		builder1.setPositiveButton("DONE", new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				stores= new ArrayList<Integer>();				
				// Child index i equals store index i because fillSpinnerData adds exactly one row
				// per store in Stores order; the switch must be the row's first child.
				for(int i=0; i<listStores.getChildCount(); i++){
					System.out.println(i);
					View v = listStores.getChildAt(i);
					if(v instanceof LinearLayout){
						Switch temp = (Switch)((LinearLayout)v).getChildAt(0);
						if(temp.isChecked()){
							stores.add(Stores.getStoreByIndex(i).id);
							System.out.println("id: " + Stores.getStoreByIndex(i).id);
						}
					}
				}
				((AddStaffActivity)context).onStoresSelected(stores);

				dialog.cancel();
			}
		});


		dialog = builder1.create();
		return dialog;
	}

	

	/* Various dialog setup tasks, including filling up the element with data */
	private void initAlertDialog() {
		builder1 = new AlertDialog.Builder(context);


		View view = LayoutInflater.from(context).inflate(R.layout.dialog_store_selector, null);
		listStores = (LinearLayout) view.findViewById(R.id.listStores);
		
		//Fill up data
		fillSpinnerData();

		builder1.setTitle("Employee works at..");
		builder1.setView(view);
		builder1.setCancelable(true);

	}
	
	/**
	 * Each store's switch is on only if its id appears in the list: with stores [4, 7], the store
	 * whose id is 7 starts checked. A null list leaves every switch at its layout default.
	 */
	private void fillSpinnerData() {
		
		for(int i=0;i<Stores.getCount();i++){		
			LinearLayout switchLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_store_switch, null);
			Switch storeSwitch = (Switch) switchLayout.findViewById(R.id.switchStore);
			storeSwitch.setText(Stores.getStoreByIndex(i).description);
			
			if(stores!=null){
				storeSwitch.setChecked(false);
				for(int j=0; j<stores.size(); j++){
					if(stores.get(j).intValue()==Stores.getStoreByIndex(i).id){
						storeSwitch.setChecked(true);
						break;
					}
				}
			}					
			listStores.addView(switchLayout);
		}
	}
}

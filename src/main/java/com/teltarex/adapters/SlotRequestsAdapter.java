/*
 * Lists open slot requests, one row each, showing the requesting employee's name, the date and the
 * time. The row whose position equals DialogApproveSlotRequest.getmSelectedItem() is drawn
 * highlighted; all others are plain.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltarex.data.OpenSlotRequest;
import com.teltarex.dialogs.DialogApproveSlotRequest;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;

import java.util.List;

public class SlotRequestsAdapter extends ArrayAdapter<OpenSlotRequest> {
	private final Context context;
	private final List<OpenSlotRequest> listItems;
	LayoutInflater inflater;

	public SlotRequestsAdapter(Context context, List<OpenSlotRequest> slots) {
		super(context, R.layout.row_dialog_addroster, slots);
		this.context = context;
		this.listItems = slots;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused as given, and their text views are looked up again on each call.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.row_dialog_slot_request,
					parent, false);
		}
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);

		
		txtName.setTypeface(Commons.getTypefaceRegular(context));
		txtDate.setTypeface(Commons.getTypefaceRegular(context));
		txtTime.setTypeface(Commons.getTypefaceRegular(context));
		
		// The name comes from FragmentStaff.employees by the request's employee id.
		OpenSlotRequest stub = listItems.get(position);
		txtName.setText(FragmentStaff.employees.getStaffById(stub.getEmpid()).getName());
		txtDate.setText(stub.getDate());
		txtTime.setText(stub.getTime());
		
		// Both branches set the background and all three text colours, so a recycled row never
		// keeps an earlier highlight.
		if (DialogApproveSlotRequest.getmSelectedItem() == position) {
			convertView.setBackgroundColor(Color.LTGRAY);
			txtName.setTextColor(Color.WHITE);
			txtDate.setTextColor(Color.WHITE);
			txtTime.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			txtName.setTextColor(Color.BLACK);
			txtDate.setTextColor(Color.BLACK);
			txtTime.setTextColor(Color.BLACK);
		}

		return convertView;
	}
}

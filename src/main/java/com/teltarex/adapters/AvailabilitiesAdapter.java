/*
 * Lists Availability entries as rows with the staff member's name and an optional from–to time,
 * and highlights one selected row. The mode given to the constructor decides which dialog's static
 * selected index getView reads on each bind: ADD_ROSTER reads DialogAddRoster, EDIT_ROSTER reads
 * DialogModifyRoster, and any other value highlights no row. Names come from the shared
 * FragmentStaff.employees directory by each entry's id, so that directory must already be loaded
 * when rows are drawn. Rows reuse a tagged ViewHolder, and each bind resets every text, colour and
 * background it touches.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltarex.data.Availability;
import com.teltarex.dialogs.DialogAddRoster;
import com.teltarex.dialogs.DialogModifyRoster;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;

import java.util.List;

public class AvailabilitiesAdapter extends ArrayAdapter<Availability> {
	
	/**
	 * These are the values for the mode argument; they choose whose selection index getView
	 * compares with.
	 */
	public static int EDIT_ROSTER=0,ADD_ROSTER=1;
	
	 private class ViewHolder {
	        public TextView txtName;
	        public TextView txtFromTime;
	        public TextView txtDivider;
	        public TextView txtToTime;
	 
	    }
	 
	    private LayoutInflater inflater; 
	private final Context context;
	int mode;
	private final List<Availability> listItems;
	/**
	 * Holds the entry bound by the latest getView call and is overwritten on every bind.
	 */
	private Availability currAvailability;
	
	public AvailabilitiesAdapter(Context context,int mode, List<Availability> listItems) {
		super(context, R.layout.row_dialog_addroster);
		this.context=context;
		this.listItems=listItems;
		this.mode=mode;
		inflater=LayoutInflater.from(context);
	}
	

	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		
		ViewHolder holder;
		
		if(convertView!=null && convertView.getTag()!=null){
			holder = (ViewHolder) convertView.getTag();
	    }
		else{
	    		convertView = inflater.inflate(R.layout.row_dialog_addroster, parent, false);
	            holder = new ViewHolder();
	 
	            // Set up the ViewHolder.
	            holder.txtName  = (TextView) convertView.findViewById(R.id.txtName);
	            holder.txtFromTime = (TextView) convertView.findViewById(R.id.txtFrom);
	            holder.txtDivider = (TextView) convertView.findViewById(R.id.txtDash);
	            holder.txtToTime = (TextView) convertView.findViewById(R.id.txtTo);
	            convertView.setTag(holder);
	    }
		
		holder.txtName.setTypeface(Commons.getTypefaceRegular(context));
		holder.txtFromTime.setTypeface(Commons.getTypefaceRegular(context));
		holder.txtToTime.setTypeface(Commons.getTypefaceRegular(context));
		
		currAvailability = listItems.get(position);
		
		// The name is not stored on the availability; it is resolved through the staff directory
		// by id on each bind.
		holder.txtName.setText(FragmentStaff.employees.getStaffById(currAvailability.getId()).getName());
		// The times are shown only when both ends are set. Otherwise all three fields are cleared,
		// so a recycled row does not keep the previous entry's times or dash.
		if(currAvailability.getFromTime()!=null && currAvailability.getToTime()!=null){
			holder.txtFromTime.setText(currAvailability.getFromTime());
			holder.txtToTime.setText(currAvailability.getToTime());
			holder.txtDivider.setText("-");
		}
		else{
			holder.txtFromTime.setText("");
			holder.txtToTime.setText("");
			holder.txtDivider.setText("");
		}
		
		// -1 matches no position, so with a mode outside the two constants no row is highlighted.
		int pos = -1;
		if(mode==ADD_ROSTER)
			pos = DialogAddRoster.getmSelectedItem();
		else if(mode ==EDIT_ROSTER)
			pos = DialogModifyRoster.getmSelectedItem();
		// Both branches set the background and all four text colours, since a recycled row may
		// still carry the highlight of the row it showed before.
		if(pos==position){
			convertView.setBackgroundColor(Color.LTGRAY);
			holder.txtName.setTextColor(Color.WHITE);
			holder.txtFromTime.setTextColor(Color.WHITE);
			holder.txtDivider.setTextColor(Color.WHITE);
			holder.txtToTime.setTextColor(Color.WHITE);
		}
		else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.txtName.setTextColor(Color.DKGRAY);
			holder.txtFromTime.setTextColor(Color.DKGRAY);
			holder.txtDivider.setTextColor(Color.DKGRAY);
			holder.txtToTime.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// The count comes from the list held here; the superclass is given no list.
		return listItems.size();
	}
}

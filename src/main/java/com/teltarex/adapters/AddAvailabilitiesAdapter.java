/*
 * Binds one row per date of a DateRangeAvailability into a list: each row shows the date and a
 * stack of text lines, one for each EmployeeAvailability on that date. The range object supplies
 * both the row count and the row content, because the constructor gives the ArrayAdapter no list
 * of its own. getView looks up the date for the position and then the entries for that date, and
 * it reuses rows through a tagged ViewHolder.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarex.data.DateRangeAvailability;
import com.teltarex.data.EmployeeAvailability;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.R;

import java.util.List;

public class AddAvailabilitiesAdapter extends ArrayAdapter<DateRangeAvailability>{
	private final Context context;
	LayoutInflater inflater;
	/**
	 * Answers both how many dates there are and what each date holds; getView and getCount both
	 * read it.
	 */
	private final DateRangeAvailability listItems;
	
	private class ViewHolder{
		TextView lblDate;
		LinearLayout listAvls;
	}
	
	public AddAvailabilitiesAdapter(Context context, DateRangeAvailability listItems) {
		super(context, R.layout.availability_row_layout);
		this.context=context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){	
		List<EmployeeAvailability> currAvailability = listItems.getAvailabilitiesForDate(listItems.getDate(position));
		ViewHolder holder;
		
		// A recycled view with no tag is treated as new and inflated again, so the cast always
		// meets a ViewHolder.
		if(convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else{
			convertView = inflater.inflate(R.layout.availability_row_layout, parent, false);
			holder = new ViewHolder();
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			holder.listAvls = (LinearLayout) convertView.findViewById(R.id.listAvailabilities);
			convertView.setTag(holder);
		}
		
		holder.lblDate.setText(listItems.getDate(position));
		holder.lblDate.setTypeface(Commons.getTypefaceRegular(context));
		
		// A recycled row still holds the previous date's entries
		holder.listAvls.removeAllViews();
		// Each entry becomes a TextView built in code from its toString; a date with no entries
		// shows only its label.
		for(int i=0;i<currAvailability.size();i++){
			TextView avlSubRow = new TextView(context);
			avlSubRow.setText(currAvailability.get(i).toString());
			avlSubRow.setTypeface(Commons.getTypefaceRegular(context));
			holder.listAvls.addView(avlSubRow);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The override is needed because the superclass holds no items, so its own count would be
		// zero and the list would show no rows.
		return listItems.getCount();
	}
}

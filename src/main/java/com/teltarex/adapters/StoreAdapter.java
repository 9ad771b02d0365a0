/*
 * Shows store names as a simple list, tinting the row at the static mSelectedItem position with
 * app_light_teal and every other row with app_blue_alpha.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.R;

import java.util.List;

public class StoreAdapter extends ArrayAdapter<String> {
	/**
	 * Static, so it is shared by every StoreAdapter and outlives any one list; it starts at 0,
	 * which highlights the first store.
	 */
	public  static int mSelectedItem = 0; 
	private final Context context;
	private final List<String> stores;

	public StoreAdapter(Context context, List<String> storeList) {
		super(context, R.layout.template_store_row, storeList);
		this.context = context;
		this.stores = storeList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.template_store_row,
					parent, false);
		}

		TextView txtStoreName = (TextView) convertView.findViewById(R.id.txtStoreName);
		txtStoreName.setTypeface(Commons.getTypefaceRegular(context));
		txtStoreName.setText(stores.get(position));
		
		// Both branches set the colour, so a recycled row drops an earlier highlight.
		if(mSelectedItem==position){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.app_light_teal));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.app_blue_alpha));
		}

		return convertView;
	}
}

/*
 * Lists store names in which position 0 is a special "+" entry, drawn in the app's blue on white,
 * and every other position shows the string at that index. The list is handed to ArrayAdapter, so
 * the inherited count matches listItems; the string stored at index 0 is not displayed. Rows are
 * reused when a convertView is passed.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.R;

import java.util.List;

public class CompanyStoresAdapter extends ArrayAdapter<String>{
	
	private final Context context;
	private final List<String> listItems;
	LayoutInflater inflater;
	
	public CompanyStoresAdapter(Context context,List<String> listItems) {
		super(context,R.layout.row_dialog_addroster,listItems);
		this.context=context;
		this.listItems=listItems;
		inflater=LayoutInflater.from(context);
	}
	 
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		
		// Any recycled row can serve any position, because both branches below set the text, the
		// text colour and the background.
		if(convertView==null)
			convertView = inflater.inflate(R.layout.template_store_row, parent, false);

		TextView txtName = (TextView) convertView.findViewById(R.id.txtStoreName);
		txtName.setTypeface(Commons.getTypefaceRegular(context));
		
		// The first row is the "add store" entry
		if(position!=0){
			txtName.setText(listItems.get(position));
			// The row may be the recycled "add store" entry: back to the layout's colours.
			txtName.setTextColor(Color.BLACK);
			txtName.setBackgroundColor(Color.TRANSPARENT);
		}
		else{
			// The position 0 row ignores the list's first string and always shows "+".
			txtName.setText("+");
			txtName.setTextColor(context.getResources().getColor(R.color.app_blue));
			txtName.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}

}

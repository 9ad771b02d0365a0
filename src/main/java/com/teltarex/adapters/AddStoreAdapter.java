/*
 * Shows a list of Store entries as rows of code and description, in reverse list order so the last
 * store in the list appears at the top. The row count and the row content both come from the
 * stores list held here, not from ArrayAdapter's items. Rows are reused when a convertView is
 * passed, and their text views are looked up by id on each bind.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltarex.data.Store;
import com.teltarex.generic.Commons;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;

public class AddStoreAdapter extends ArrayAdapter<ArrayList<Store>> {

	public static int mSelectedItem = 0;
	private final Context context;
	private final ArrayList<Store> stores;

	public AddStoreAdapter(Context context, ArrayList<Store> stores) {
		super(context, R.layout.template_add_store_row);
		this.context = context;
		this.stores = stores;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.template_add_store_row,
					parent, false);
		}

		TextView txtStoreCode = (TextView) convertView
				.findViewById(R.id.txtCode);
		TextView txtStoreName = (TextView) convertView
				.findViewById(R.id.txtName);

		txtStoreCode.setTypeface(Commons.getTypefaceRegular(context));
		txtStoreName.setTypeface(Commons.getTypefaceRegular(context));
		
		// Stores are listed newest first
		txtStoreCode.setText(stores.get(getCount() - position - 1).code);
		// This uses the same reversed index as the line above: with 5 stores, position 0 reads
		// index 4 and position 4 reads index 0.
		txtStoreName.setText(stores.get(getCount() - position - 1).description);

		// Writes the bound pair to standard output each time a row is drawn.
		System.out.println(stores.get(getCount() - position - 1).code + " .. "
				+ stores.get(getCount() - position - 1).description);

		return convertView;
	}

	@Override
	public int getCount() {
		// The reversed index depends on this count matching stores.size(); with that, every
		// position maps into 0..size-1.
		return stores.size();
	}
}

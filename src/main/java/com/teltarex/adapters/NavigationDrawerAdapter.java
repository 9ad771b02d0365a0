/*
 * Builds the navigation drawer rows. Position 0 is a profile header for Employee.self with a
 * rounded photo and a bold name, and each later position shows the icon and title of the option at
 * that index. The row whose position equals FragmentNavigationDrawer.mCurrentSelectedPosition gets
 * a highlight, a lighter blue for the header. Each call inflates a fresh view and ignores
 * convertView, so no recycled state needs resetting. The options list is passed to ArrayAdapter,
 * which makes the count the list size, and the option at index 0 is not drawn.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltarex.data.Employee;
import com.teltarex.data.ImageTextOption;
import com.teltarex.generic.Commons;
import com.teltarex.helper.ImageHelper;
import com.teltarex.mobiroster.FragmentNavigationDrawer;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends ArrayAdapter<ImageTextOption> {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<ImageTextOption> mOptions;

	public NavigationDrawerAdapter(Context context, ArrayList<ImageTextOption> options) {
		super(context, R.layout.crop_selector, options);
		mOptions = options;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// The first row shows the signed-in user's profile
		if (position == 0) {
			row = mInflater.inflate(R.layout.navdrawer_self_profile, parent, false);
			ImageView img = (ImageView) row.findViewById(R.id.imgPhoto);
			
			Bitmap imageBitmap = Employee.self.getContact_image();
			
			// When the signed-in employee has no photo, the bundled default image is used, rounded
			// with the same radius.
			if (imageBitmap != null) {
				img.setImageBitmap(ImageHelper.getRoundedCornerBitmap(imageBitmap, 440));
			} 
			else
			{
				img.setImageBitmap(ImageHelper.getRoundedCornerBitmap(
						BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image), 440));
			}
			
			TextView lbl = (TextView) row.findViewById(R.id.lblName);
			lbl.setText(Employee.self.getName());
			lbl.setTypeface(Commons.getTypefaceBold(context));
			// The highlight is only ever set, never cleared, which is enough because the row was
			// inflated fresh in this call.
			if (position == FragmentNavigationDrawer.mCurrentSelectedPosition)
				row.setBackgroundColor(context.getResources().getColor(R.color.app_blue_alpha_light));
		} 
		else {
			row = mInflater.inflate(R.layout.navdrawer_row_template, parent, false);
			ImageTextOption item = mOptions.get(position);
			if (item != null) {
				((ImageView) row.findViewById(R.id.imgIcon)).setImageDrawable(item.getIcon());
				TextView lbl = (TextView) row.findViewById(R.id.lblName);
				lbl.setText(item.getTitle());
				lbl.setTypeface(Commons.getTypefaceLight(context));
				// Option rows use the full app blue; the header uses the lighter alpha variant.
				if (position == FragmentNavigationDrawer.mCurrentSelectedPosition)
					row.setBackgroundColor(context.getResources().getColor(R.color.app_blue));
			} 
			else
				row = null;
			
		}
		return row;
	}
}

/*
 * Shows companies as rows with a logo and a name. A company's own logo bitmap is used when
 * present, and a shared rounded default image otherwise. The default image is decoded and rounded
 * once, in the constructor, and every row reuses it. The count comes from the companies list held
 * here, and rows reuse a tagged ViewHolder inflated from the company row layout.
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

import com.teltarex.data.Company;
import com.teltarex.generic.Commons;
import com.teltarex.helper.ImageHelper;
import com.teltarex.mobiroster.R;

import java.util.ArrayList;

public class CompanySelectAdapter extends ArrayAdapter<ArrayList<Company>> {
	
	public static int mSelectedItem = 0;
	private final Context context;
	private final ArrayList<Company>companies;
	/**
	 * Built once per adapter so rows with no logo do not decode and round the drawable on each
	 * bind.
	 */
	private Bitmap defaultImage;

	public CompanySelectAdapter(Context context, ArrayList<Company> companies) {
		super(context,R.layout.template_add_store_row );
		this.context = context;
		this.companies = companies;
		defaultImage = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_company), 500);
	}
	
	private class ViewHolder {
        public ImageView imgCompanyLogo;
        public TextView txtCompanyName;
 
    }
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// An untagged recycled view is inflated again rather than cast, so holder fields are
		// always set.
		if(convertView!=null && convertView.getTag()!=null){
			holder = (ViewHolder) convertView.getTag();
	    }
		else{
		    	LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.template_company_row, parent, false);
	            holder = new ViewHolder();
	            // Set up the ViewHolder.
	            holder.imgCompanyLogo  = (ImageView) convertView.findViewById(R.id.imgCompanyLogo);
	            holder.txtCompanyName = (TextView) convertView.findViewById(R.id.txtCompanyName);
	            convertView.setTag(holder); 
	    }

		holder.txtCompanyName.setTypeface(Commons.getTypefaceRegular(context));
		holder.txtCompanyName.setText(companies.get(position).name);
		
		// Both branches set the image, so a recycled row never keeps the logo of the company it
		// showed before.
		if(companies.get(position).logo != null){
			holder.imgCompanyLogo.setImageBitmap(companies.get(position).logo);			
		}
		else{
			holder.imgCompanyLogo.setImageBitmap(defaultImage);
		}
		
		return convertView;
	}
	
	
	@Override
	public int getCount() {
	
		// The count follows the list given to the constructor; the superclass holds no items.
		return companies.size();
		
	}


}

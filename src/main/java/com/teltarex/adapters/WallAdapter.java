/*
 * Fills a list of wall posts, one row per DataWall entry, showing the poster's name, picture,
 * 12-hour time and message. Each row looks up its employee by id in the shared
 * FragmentStaff.employees list. When the id is unknown or the employee has no picture, the row
 * falls back to a default name and a rounded default picture. Rows reuse their views through a
 * ViewHolder kept as the view tag, and tapping a row opens WallPostActivity with that row's index.
 */
package com.teltarex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltarex.data.DataWall;
import com.teltarex.data.Employee;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.ImageHelper;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;
import com.teltarex.mobiroster.WallPostActivity;

import java.util.List;

@SuppressLint("NewApi")
public class WallAdapter extends ArrayAdapter<DataWall> {
	private final Context context;
	private final List<DataWall> dataWall;
	private Bitmap defaultImage;
	LayoutInflater inflater;

	public WallAdapter(Context context, List<DataWall> dataWallStubs) {
		// getView inflates its own row layout, so the resource passed here is not the one the rows
		// show.
		super(context, R.layout.newsfeed_template, dataWallStubs);
		this.context = context;
		dataWall = dataWallStubs;
		inflater = LayoutInflater.from(context);
		// Decoded and rounded once per adapter, then shared by every row that has no contact
		// picture.
		defaultImage = ImageHelper.getRoundedCornerBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.default_image), 200);
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtTime;
		TextView txtMessage;
		ImageView imgContactBadge;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view that has no holder tag is treated like no view at all and is inflated
		// afresh.
		if (convertView == null || convertView.getTag() == null) {

			convertView = inflater.inflate(R.layout.newsfeed_template_main, parent,
					false);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.lblName);
			holder.txtTime = (TextView) convertView.findViewById(R.id.lblTime);
			holder.txtMessage = (TextView) convertView
					.findViewById(R.id.lblMessage);
			holder.imgContactBadge = (ImageView) convertView
					.findViewById(R.id.imgContactBadge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtMessage.setTypeface(Commons.getTypefaceLight(context));
		final DataWall wallStub = dataWall.get(position);
		Employee emp = FragmentStaff.employees.getStaffById(wallStub.getEmpid());
		Bitmap contact_image = null;
		if (emp != null) {
			try {
				contact_image = emp.getContact_image();
			} catch (NullPointerException e) {

			}
		}
		
		if (contact_image != null) {
			holder.imgContactBadge.setImageBitmap(contact_image);
		} else {
			holder.imgContactBadge.setImageBitmap(defaultImage);
		}
		String name = "MobiRoster User";
		if(emp!=null) {
			name = emp.getName();
		}
		holder.txtName.setText(name);
		holder.txtTime.setText(DateTimeHelper.get12HourTime(wallStub.getTime(), true));
		holder.txtMessage.setText(wallStub.getMessage());

		// The listener is set on every bind, so a recycled view carries its current position and
		// not the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The receiving screen reads the row index under "position"; context must be an
				// Activity, since it is cast below to start the screen.
				Intent intent = new Intent(context,WallPostActivity.class);
				intent.putExtra("position", position);
				((Activity) context).startActivity(intent);
			}
		});
		return convertView;
	}
}

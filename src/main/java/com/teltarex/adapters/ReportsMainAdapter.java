/*
 * Shows one row per Report with total hours and amount, plus the employee's name and photo looked
 * up in the shared FragmentStaff.employees directory. The isReports flag picks between two uses.
 * When it is false, rows also show when the payslip was sent, and tapping a row opens
 * PayslipActivity with that row's position. When it is true, the sent time is hidden and no click
 * listener is added. The amount is hidden when Employee.self is not an admin. Rows reuse a tagged
 * ViewHolder, and the default photo is built once in the constructor.
 */
package com.teltarex.adapters;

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

import com.teltarex.data.Employee;
import com.teltarex.data.Report;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.ImageHelper;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.PayslipActivity;
import com.teltarex.mobiroster.R;

import java.util.List;

public class ReportsMainAdapter extends ArrayAdapter<Report> {

	/**
	 * Set only in the constructor, so every row of one adapter follows the same branch in getView.
	 */
	private boolean isReports = false;
	private Bitmap defaultImage = null;

	private class ViewHolder {
		public TextView txtTotalHours;
		public TextView txtTotalAmount;
		public TextView txtName;
		public ImageView imgContactBadge;
		public TextView txtPayslipSentTime;
	}

	private final Context context;
	LayoutInflater inflater;
	private final List<Report> listItems;

	public ReportsMainAdapter(Context context, List<Report> listItems, boolean isReports) {
		super(context, R.layout.simple_row_layout, listItems);
		this.context = context;
		this.listItems = listItems;
		this.isReports = isReports;
		inflater = LayoutInflater.from(context);
		
		// Decoded and rounded once here, and reused for every report whose employee has no photo
		// or is not found.
		defaultImage = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image), 140);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {

			convertView = inflater.inflate(R.layout.report_template, parent, false);
			holder = new ViewHolder();

			holder.txtTotalHours = (TextView) convertView.findViewById(R.id.txtTotalHours);
			holder.txtTotalAmount = (TextView) convertView.findViewById(R.id.txtTotalAmount);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.imgContactBadge = (ImageView) convertView.findViewById(R.id.imgContactBadge);
			holder.txtPayslipSentTime = (TextView) convertView.findViewById(R.id.txtPayslipSentTime);
			convertView.setTag(holder);
		}

		Report currentReport = listItems.get(position);

		holder.txtTotalHours.setText(Commons.getFormattedTime(currentReport.getTotalHours()));
		holder.txtTotalAmount.setText(Commons.moneyFormat(currentReport.getTotalAmt()));

		Bitmap img = null;
		// -1 means the report's employee id is not in the directory. In that case the row shows a
		// generic name and img stays null, so the default photo is shown.
		if (FragmentStaff.employees.getStaffIndexFromId(currentReport.getEmpid()) != -1) {
			img = FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getContact_image();
			holder.txtName.setText(FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getName());
		}

		else
			holder.txtName.setText("MobiRoster User");

		// Both branches set the image, so a recycled row never keeps the previous employee's
		// photo.
		if (img != null)
			holder.imgContactBadge.setImageBitmap(img);
		else
			holder.imgContactBadge.setImageBitmap(defaultImage);

		if (!isReports) {
			if (currentReport.isPayslipSent()) {
				holder.txtPayslipSentTime.setVisibility(View.VISIBLE);
				// The sent time is shown in 12-hour form after the word "Sent"; otherwise the view
				// is collapsed with GONE rather than left blank.
				holder.txtPayslipSentTime.setText("Sent " + DateTimeHelper.get12HourTime(currentReport.getPayslipSentTime(), true));
			} else
				holder.txtPayslipSentTime.setVisibility(View.GONE);

			// A new listener is set on each bind and replaces the one from the row's previous
			// position, so the captured position always matches the report shown. The extra
			// carries the list position, not a report id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, PayslipActivity.class);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		} 
		else 
			holder.txtPayslipSentTime.setVisibility(View.GONE);
			
		
		// Non-admin users still see the hours; only the money amount is hidden.
		if (!Employee.self.isAdmin())
			holder.txtTotalAmount.setVisibility(View.GONE);
		return convertView;
	}
}

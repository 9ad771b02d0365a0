/*
 * Renders the staff list, one card per Employee showing name, email, role, phone, and pay or
 * activation details. What appears depends on both the listed employee and the viewing user,
 * Employee.self. Non-admins get a bare View for pending employees, only admins see pay rates, and
 * the viewer's own entry is tagged " (You)". Cards are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.teltarex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltarex.data.Employee;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.mobiroster.R;

import java.util.List;

public class StaffAdapter extends ArrayAdapter<Employee> {

	private final Context context;
	private final List<Employee> listItems;
	 /**
	  * Set from the list at the top of each getView call and used only within that call.
	  */
	 private Employee employee = null;
	 /**
	  * Decoded once in the constructor and shared by every row that has no image of its own.
	  */
	 private Bitmap defaultImg = null;
	 private LayoutInflater mInflater;

	public StaffAdapter(Context context, List<Employee> objects) {
		super(context, R.layout.simple_row_layout, objects);
		this.context = context;
		this.listItems = objects;
		defaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		employee = listItems.get(position);
		// The bare View has no tag, so it is never taken as a reusable card below.
		if(employee.isPending() && !Employee.self.isAdmin()){
			return new View(context);
		}
		
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.staff_list_template, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.lblName);
			holder.txtPendingActivationLable = (TextView) convertView.findViewById(R.id.lblPendingActivation);
			holder.txtEmail = (TextView) convertView.findViewById(R.id.lblEmail);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.lblPhone);
			holder.txtPayrate = (TextView) convertView.findViewById(R.id.lblPayrate);
			holder.txtPosition = (TextView) convertView.findViewById(R.id.lblPosition);
			convertView.setTag(holder);
		}

		holder.txtName.setTypeface(Commons.getTypefaceLight(context));
		holder.txtEmail.setTypeface(Commons.getTypefaceLight(context));
		holder.txtPhone.setTypeface(Commons.getTypefaceLight(context));
		holder.txtPayrate.setTypeface(Commons.getTypefaceLight(context));

		// Unlike the text views, the badge is looked up on every call rather than when the holder
		// is built.
		holder.imgContactBadge = (ImageView) convertView.findViewById(R.id.imgContactBadge);

		holder.txtName.setText(employee.getName() + (employee.getEmpid().equals(Employee.self.getEmpid()) ? " (You)" : ""));

		holder.txtEmail.setText(employee.getEmail());
	
		String positionString = "";
		// Checks run admin, then manager, then staff, so the first matching role wins; if none
		// matches, the label is empty.
		if(employee.isAdmin()){
			positionString = "Admin";
		}else if(employee.isManager()){
			positionString = "Store Manager";
		}else if(employee.isStaff()){
			positionString = "Staff";
		}
		
		holder.txtPosition.setText(positionString);
		
		// An empty activation date marks an employee not yet activated. The card then shows when
		// they were added, hides the phone and shows the pending label.
		if(employee.getActivatedOn().equals("")){
			holder.txtPayrate.setText(Commons.getFormattedString("Added : "+DateTimeHelper.get12HourTime(employee.getAddedOn(),true), 7, Typeface.BOLD));
			holder.txtPhone.setVisibility(View.GONE);
			holder.txtPendingActivationLable.setVisibility(View.VISIBLE);
		}else{
			holder.txtPendingActivationLable.setVisibility(View.GONE);
			holder.txtPhone.setVisibility(View.VISIBLE);
			
			holder.txtPhone.setText(employee.getPhone());
			
			// Only admins see the pay rate; for managers and staff the line is hidden.
			if(Employee.self.isAdmin()){
				holder.txtPayrate.setText("$" + employee.getPayrate() + " per hour");
			}else if(Employee.self.isManager() || Employee.self.isStaff()){
				holder.txtPayrate.setVisibility(View.GONE);
			}
		}

		// Setting Image
		Bitmap bitmap = employee.getContact_image();
		// Employees without a contact image show the shared default.
		if (bitmap == null) {
			bitmap = defaultImg;
		}
		holder.imgContactBadge.setImageBitmap(bitmap);

		return convertView;
	}
	
	private class ViewHolder {
		public TextView txtPendingActivationLable;
		public TextView txtName;
		public TextView txtEmail;
		public TextView txtPhone;
		public TextView txtPayrate;
		public TextView txtPosition;
		public ImageView imgContactBadge;
	}
}

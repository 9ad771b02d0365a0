/*
 * Backs an expandable list in which each group is one RosterDay and each child row draws one
 * roster as a horizontal bar on a shared hour scale. Child position 0 of every group is a header,
 * showing either hour labels or an empty-day template. Data rows therefore map to roster index
 * childPosition - 1, and getChildrenCount adds one. What is shown depends on static state read at
 * draw time: RosterFilter's view mode, day and status switches, and Employee.self's role and id.
 * Filtered-out rows or days come back as bare, untagged Views rather than inflated layouts, and
 * bar offsets and widths scale hours from Company.rosterStartTime onto Roster.ROSTER_LIST_WIDTH.
 */
package com.teltarex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.data.OpenSlotRequests;
import com.teltarex.data.Roster;
import com.teltarex.data.RosterDay;
import com.teltarex.data.RosterFilter;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.mobiroster.FragmentStaff;
import com.teltarex.mobiroster.R;

import java.util.List;

public class RosterMainAdapter extends BaseExpandableListAdapter {
	/**
	 * Scratch values overwritten on every data-row call of getChildView; they carry nothing from
	 * one row to the next.
	 */
	String                   fromTime;
	String                   toTime;
	String[]                 from;
	String[]                 to;
	Float                    fromFloat;
	Float                    toFloat;
	double                   rosterWidth;
	double                   rosterBreakWidth;
	double                   rosterLeft;
	SpannableString          spanString;
	/**
	 * Hours covered by the scale, including the end hour, read once when the adapter is built:
	 * start 8 and end 20 give 13. Every bar and label width divides ROSTER_LIST_WIDTH by this.
	 */
	double                   timeRange 			= 	(Company.rosterEndTime - Company.rosterStartTime) + 1;
	/**
	 * Step between hour labels in the header; with 2, a 13-hour range gets a label every other
	 * hour.
	 */
	int                      skipDivs 			= 	2;
	private final Context    context;
	private final List<RosterDay> dataRosters;
	public static final String TAG = "RosterMainAdapter";
	private LayoutInflater inflater;
	
    /**
     * Made anew for each data row's bars, since a view keeps the params object it is given.
     */
    FrameLayout.LayoutParams llp          =  null;
    FrameLayout.LayoutParams llpBreak     =  null;
 
	/**
	 * Indexes the day's rosters directly by childPosition; getChildView calls it with
	 * childPosition - 1 because row 0 of each group is the header.
	 */
	@Override
	public Roster getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getRoster(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Fills either the header half (position 0) or one roster's data half of the same inflated
	 * layout, toggling which half is visible. Each filtered case returns early with a bare View,
	 * so nothing after that return runs for it.
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v=null;
		// in view mode 0 only the selected roster day is shown
		if (RosterFilter.viewMode != RosterFilter.DAY || groupPosition == RosterFilter.rosterDay.ordinal()) {
			final ViewHolder holder;
			// Only views carrying a ViewHolder tag are reused; bare Views handed out for hidden
			// rows have no tag and force a fresh inflate.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			} else {
				v = inflater.inflate(
						R.layout.list_custom_view_child, parent, false);
				holder = new ViewHolder();
				holder.layoutHeaderRow = (LinearLayout) v
						.findViewById(R.id.row_header);
				holder.layoutDataRow = (LinearLayout) v
						.findViewById(R.id.row_data);
				holder.viewRosterBar = (TextView) v
						.findViewById(R.id.viewRosterBar);
				holder.viewRosterBarBreak = (TextView) v
						.findViewById(R.id.viewRosterBarBreak);
				holder.imgLock = (ImageView) v.findViewById(R.id.imgLock);
				holder.txtRosterChildName = (TextView) v
						.findViewById(R.id.txtRosterChildName);
				holder.txtRosterHours = (TextView) v
						.findViewById(R.id.txtRosterHours);
				holder.txtRosterStatus = (TextView) v
						.findViewById(R.id.txtRosterStatus);
				holder.txtSlotRequestCount = (TextView) v
						.findViewById(R.id.txtRequestCount);
				v.setTag(holder);
			}
			// The header path resets llp and llpBreak to fresh params before the group's data rows
			// are drawn.
			if (childPosition == 0) {
				holder.layoutHeaderRow.setVisibility(View.VISIBLE);
				holder.layoutDataRow.setVisibility(View.GONE);

				llp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,

						FrameLayout.LayoutParams.MATCH_PARENT);

				llpBreak = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,

						FrameLayout.LayoutParams.MATCH_PARENT);

				// A recycled header may already hold labels or a template, so it is emptied before
				// being refilled.
				holder.layoutHeaderRow.removeAllViews();
				
				//add range only if roster not empty
				//else add template and exit
				if(this.getChildrenCount(groupPosition)>1){
					// More than one child means the day has at least one roster. With timeRange 13
					// and skipDivs 2, i runs 0, 2, ..., 12, giving seven labels (start+0 to
					// start+12), each ROSTER_LIST_WIDTH / 6.5 wide less 3.
					for (int i = 0; i <= timeRange; i = i + skipDivs) {
						TextView txtRosterChild = (TextView) inflater.inflate(
								R.layout.list_custom_view_child_range, parent,
								false);
						// 3 is the difference made by padding
						txtRosterChild.setWidth((int) (Roster.ROSTER_LIST_WIDTH / (timeRange / skipDivs)) - 3);
						txtRosterChild.setText("" + ((int) (Company.rosterStartTime + i)));
						holder.layoutHeaderRow.addView(txtRosterChild);
					}
				}else{
					//view has no rosters, show empty template
					LinearLayout rowHeadView = (LinearLayout) LayoutInflater.from(context).
							inflate(R.layout.template_empty_roster_day, parent, false);
					// Staff users get the template with its txtTemp section hidden.
					if(Employee.self.isStaff()){
						LinearLayout txtTemp = (LinearLayout)rowHeadView.findViewById(R.id.txtTemp);
						txtTemp.setVisibility(View.GONE);
					}
					holder.layoutHeaderRow.addView(rowHeadView);
				}
			} else {
				holder.layoutHeaderRow.setVisibility(View.GONE);
				holder.layoutDataRow.setVisibility(View.VISIBLE);

				// when only own rosters are shown, hide the others
				if (!getChild(groupPosition, childPosition - 1).getForEmpid()
						.equals(Employee.self.getEmpid())
						&& RosterFilter.onlySelfRosters) {
					// With onlySelfRosters on, another employee's roster becomes an empty View
					// with no content.
					return new View(context);
				}

				// The lock icon is shown for locked rosters except those whose leave was approved.
				if (getChild(groupPosition, childPosition - 1).isLocked()
						&& getChild(groupPosition, childPosition - 1)
								.getRosterStatus() != Roster.ROSTER_DECLINE_APPROVED) {
					holder.imgLock.setVisibility(View.VISIBLE);
				} else {
					holder.imgLock.setVisibility(View.GONE);
				}
				// Badge and status text start hidden because holder views are recycled; only the
				// matching status case below turns them on.
				holder.txtSlotRequestCount.setVisibility(View.GONE);

				holder.txtRosterStatus.setVisibility(View.GONE);
				// Each status is hidden when its RosterFilter flag is off, and
				// ROSTER_SLOT_APPROVED is never drawn. A status not listed here goes on to draw
				// the bar with no extra text.
				switch (getChild(groupPosition, childPosition - 1)
						.getRosterStatus()) {
				case Roster.ROSTER_ACTIVE:
				case Roster.ROSTER_DECLINE_CANCELLED:
					if (!RosterFilter.showActiveRosters) {
						return new View(context);
					}
					break;
				case Roster.ROSTER_DECLINE_APPROVED:
					if (!RosterFilter.showApprovedRosters) {
						return new View(context);
					}

					// The request-count badge appears only while the open slot has not been given
					// to anyone and at least one request exists.
					OpenSlotRequests requests = getChild(groupPosition,
							childPosition - 1).getOpenSlotRequests();
					if (requests != null) {
						if (!requests.isApprovedForSomeEmp()) {
							if (requests.getNumSlotRequests() > 0) {
								holder.txtSlotRequestCount
										.setVisibility(View.VISIBLE);
								holder.txtSlotRequestCount
										.setText(""
												+ getChild(groupPosition,
														childPosition - 1)
														.getOpenSlotRequests()
														.getNumSlotRequests());
							}
						}
					}
					holder.txtRosterStatus.setVisibility(View.GONE);
					break;
				case Roster.ROSTER_DECLINE_DENIED:
					if (!RosterFilter.showDeniedRosters) {
						return new View(context);
					}
					// The rejection note is visible only to the roster's own employee, managers
					// and admins.
					if (getChild(groupPosition, childPosition - 1).getForEmpid()
							.equals(Employee.self.getEmpid())
							|| Employee.self.isManager()
							|| Employee.self.isAdmin()) {
						holder.txtRosterStatus.setText("Leave Rejected");
						holder.txtRosterStatus.setVisibility(View.VISIBLE);
					}
					break;
				case Roster.ROSTER_DECLINED:
					if (!RosterFilter.showDeclinedRosters) {
						return new View(context);
					}
					if (getChild(groupPosition, childPosition - 1).getForEmpid()
							.equals(Employee.self.getEmpid())
							|| Employee.self.isManager()
							|| Employee.self.isAdmin()) {
						holder.txtRosterStatus
								.setText("Leave Requested. Waiting for Approval.");
						holder.txtRosterStatus
								.setTextColor(Color.DKGRAY);
						holder.txtRosterStatus.setVisibility(View.VISIBLE);
					}
					break;
				case Roster.ROSTER_SLOT_APPROVED:
					return new View(context);
				}
				
				// Times are read as "HH:mm" and turned into fractional hours: "09:30" becomes 9 +
				// 30/60 = 9.5.
				fromTime = getChild(groupPosition, childPosition - 1).getFromTime();
				toTime = getChild(groupPosition, childPosition - 1).getToTime();

				from = fromTime.split(":");
				to = toTime.split(":");

				fromFloat = (Float.parseFloat(from[0]))
						+ (Float.parseFloat(from[1]) / 60);
				toFloat = (Float.parseFloat(to[0])) + (Float.parseFloat(to[1]) / 60);

				// One hour spans ROSTER_LIST_WIDTH / timeRange. With start 8, range 13 and a 09:30
				// to 17:00 shift, the bar is 7.5/13 of the width and begins 1.5/13 in.
				rosterWidth = (Roster.ROSTER_LIST_WIDTH / (timeRange)) * (toFloat - fromFloat);
				rosterBreakWidth = (Roster.ROSTER_LIST_WIDTH / (timeRange)) * 0.5;// 30 min break
				rosterLeft = (Roster.ROSTER_LIST_WIDTH / (timeRange))* (fromFloat-(Company.rosterStartTime));
				
				// Each bar its own params: a shared one would put every bar at the last row's margins.
				llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
				llpBreak = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
				llp.setMargins((int)rosterLeft, 0, 0, 0); // llp Margins
                // Centres the break bar on the shift bar: its left edge is the bar's left plus
                // half the bar width minus half the break width.
                llpBreak.setMargins((int)(rosterLeft+((rosterWidth/2)-(rosterBreakWidth/2))), 0, 0, 0); // llp Margins 
				
				holder.viewRosterBar.setLayoutParams(llp);
				// Widths and margins are truncated to whole pixels by the int casts.
				holder.viewRosterBar.setWidth((int)rosterWidth);
				
				holder.viewRosterBarBreak.setLayoutParams(llpBreak);
				holder.viewRosterBarBreak.setWidth((int)rosterBreakWidth);
				
				// The break bar is shown only when a break is deducted from the shift.
				if(getChild(groupPosition, childPosition - 1).isBreaktimeDeducted()){
					holder.viewRosterBarBreak.setVisibility(View.VISIBLE);
				}else{
					holder.viewRosterBarBreak.setVisibility(View.GONE);
				}

				String txtName = "";

				// Shows the name of the employee the slot was approved for when there is one,
				// otherwise the roster owner's.
				if (!getChild(groupPosition, childPosition - 1).getOpenSlotRequests().isApprovedForSomeEmp()) {
					txtName = FragmentStaff.employees.getStaffById(
									getChild(groupPosition, childPosition - 1).getForEmpid()).getName();
				} else {
					txtName = FragmentStaff.employees.getStaffById(
									getChild(groupPosition, childPosition - 1).getOpenSlotRequests().getApprovedEmp().getEmpid()).getName();
				}

				// Three styles apply. An unclaimed approved-leave slot shows an invitation in
				// gray. The user's own roster is dark with " (You)". Anyone else's uses app_blue.
				if ((getChild(groupPosition, childPosition - 1)
						.getRosterStatus() == Roster.ROSTER_DECLINE_APPROVED)
						&& !getChild(groupPosition, childPosition - 1)
								.getOpenSlotRequests().isApprovedForSomeEmp()) {
					txtName = "Open Slot. Tap to request";
					holder.txtRosterChildName.setTextColor(Color.LTGRAY);
					holder.txtRosterHours.setTextColor(Color.LTGRAY);
					// setBackground exists from API 16; older devices use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Your SDK Version is on JellyBeen Envirovment,
						// use the following method...
						holder.viewRosterBar.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_gray));
					} else {
						holder.viewRosterBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_gray));
					}

				} else if (getChild(groupPosition, childPosition - 1)
						.getForEmpid().equals(Employee.self.getEmpid())) {
					txtName = txtName + " (You)";
					holder.txtRosterChildName.setTextColor(Color.DKGRAY);
					holder.txtRosterHours.setTextColor(Color.DKGRAY);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Your SDK Version is on JellyBeen Envirovment,
						// use the following method...
						holder.viewRosterBar.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_black));
					} else {
						holder.viewRosterBar.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.rounded_corners_black)));
					}
				} else {
					holder.txtRosterChildName.setTextColor(context
							.getResources().getColor(R.color.app_blue));
					holder.txtRosterHours.setTextColor(context.getResources()
							.getColor(R.color.app_blue));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Your SDK Version is on JellyBeen Envirovment,
						// use the following method...
						holder.viewRosterBar.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_blue));
					} else {
						holder.viewRosterBar
								.setBackgroundDrawable(context.getResources()
										.getDrawable(R.drawable.rounded_corners_blue));
					}

				}
				
				// The whole name is bolded by a span laid over the light typeface.
				spanString = new SpannableString(txtName);
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
				
				holder.txtRosterChildName.setTypeface(Commons.getTypefaceLight(context));
				holder.txtRosterChildName.setText(spanString);
				
				holder.txtRosterHours.setTypeface(Commons.getTypefaceLight(context));
				// Shown hours drop the half-hour break when it is deducted: 09:30 to 17:00 gives
				// 7.5, shown as 7.0.
				double time = toFloat - fromFloat;
				if(getChild(groupPosition, childPosition - 1).isBreaktimeDeducted()){
					time = time - 0.5;
				}
				holder.txtRosterHours.setText(Commons.getFormattedTime(time)+" [ "+fromTime+" - "+toTime+" ]");
			}

		} else {
			// In DAY mode, every child of a day other than the selected one gets an empty View.
			v = new View(context);
		}

		return v;
	}

	

	/**
	 * Caches the child layout's sub-views so a reused row skips the lookups.
	 */
	private class ViewHolder {
		public TextView txtRosterChildName;
		public TextView txtRosterHours;
		public TextView txtRosterStatus;
		public LinearLayout layoutDataRow;
		public LinearLayout layoutHeaderRow;
		public TextView txtSlotRequestCount;
		public ImageView imgLock;
		public TextView viewRosterBar;
		public TextView viewRosterBarBreak;
	}

	/**
	 * One extra child for the header row, so a day with no rosters still has one child, which
	 * shows the empty-day template.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getChildRosterCount() + 1;
	}

	@Override
	public RosterDay getGroup(int groupPosition) {
		return dataRosters.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.dataRosters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v=null;
		// in view mode 0 only the selected roster day is shown
		if (RosterFilter.viewMode != RosterFilter.DAY || groupPosition == RosterFilter.rosterDay.ordinal()) {
			// A hidden day's bare View may come back as convertView; it has no header to fill.
			if (convertView == null || convertView.findViewById(R.id.lblListHeader) == null) {
				convertView = inflater.inflate(R.layout.list_custom_view_head,parent, false);
			}

			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			// Typefaces are reset on every call so bold set for today's header does not linger on
			// a recycled header for another day.
			lblListHeader.setTypeface(Commons.getTypefaceRegular(context));
			TextView lblRosterDay = (TextView) convertView.findViewById(R.id.lblRosterDay);
			lblRosterDay.setTypeface(Typeface.DEFAULT);
			String rosterDate = getGroup(groupPosition).getRosterDate();
			lblListHeader.setText(DateTimeHelper.getFormattedDate(rosterDate,DateTimeHelper.SHORT_DATE));
			lblRosterDay.setText(DateTimeHelper.getFormattedDate(rosterDate,DateTimeHelper.DAY_OF_WEEK));

			ImageView imgIndicator = (ImageView) convertView.findViewById(R.id.imgIndicator);
			// Timeline -1, 0 and 1 pick the past, present and future icons, and the present day is
			// bolded; any other value leaves the image view as it was.
			int timeline = getGroup(groupPosition).getTimeline();
			Drawable indicator = null;
			switch (timeline) {
			case -1:
				indicator = context.getResources().getDrawable(R.drawable.ic_roster_past);
				break;
			case 0:
				indicator = context.getResources().getDrawable(R.drawable.ic_roster_present);
				lblListHeader.setTypeface(lblListHeader.getTypeface(),Typeface.BOLD);
				lblRosterDay.setTypeface(lblRosterDay.getTypeface(),Typeface.BOLD);
				break;
			case 1:
				indicator = context.getResources().getDrawable(R.drawable.ic_roster_future);
				break;
			}
			if (indicator != null) {
				imgIndicator.setImageDrawable(indicator);
			}
			v = convertView;
		} else {
			// Hidden days collapse to a bare View, which is replaced by inflating when it is
			// passed back as convertView.
			v = new View(context);
		}
		return v;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Row 0 is the header, so only roster rows can be selected.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		if (childPosition == 0)
			return false;
		return true;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and builds the inflater used for every row.
	 */
	public RosterMainAdapter(Context context, List<RosterDay> listdataRosters) {
		this.context = context;
		dataRosters = listdataRosters;
		inflater = LayoutInflater.from(context);
	}
}

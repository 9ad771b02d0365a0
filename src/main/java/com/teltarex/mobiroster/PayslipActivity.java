/*
 * Shows one employee's payslip for a report picked from FragmentPayslips' list, and lets the user
 * set backpay and send the payslip to the server. onCreate() takes the report at the intent's
 * "position", wires the send button's confirmation dialog and then calls fillData(). fillData()
 * draws the store and day breakdown, loads the amounts into fields and decides whether sending and
 * backpay edits are allowed. Server replies come back through the PayslipCallbacks methods:
 * onBackpayChanged() replaces the amounts and backPay on success, and onPayslipSent() marks the
 * report sent and locks the button. The amount fields are what the send dialog packs into the
 * Payslip.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.data.Company;
import com.teltarex.data.DayReports;
import com.teltarex.data.Employee;
import com.teltarex.data.Payslip;
import com.teltarex.data.Report;
import com.teltarex.data.StoreReports;
import com.teltarex.data.Stores;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.interfaces.PayslipCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class PayslipActivity extends Activity implements PayslipCallbacks{

	protected static final String TAG = "PayslipActivity";

	/**
	 * The report on screen, taken from the payslips list in onCreate.
	 */
	private Report currentReport = null;
	/**
	 * Set to this activity in onCreate and used for dialogs, toasts and inflaters.
	 */
	private Context context;
	private Button btnSendPayslip;
	/**
	 * Holds the last dialog built, either the send confirmation or the activation-pending notice.
	 */
	private AlertDialog dialog;
	private TextView txtGrossPay, txtPayWithHolding, txtSuperAnnuation, txtLable, txtBackpay, txtTotalAmount;
	LinearLayout layoutPayslipCalculations;
	private LinearLayout layoutBackpay;
	/**
	 * backPay changes only after the server accepts a backpay change. totalAmount is the report
	 * total read in fillData(). The withholding, gross pay and super start as the report's and
	 * take the server's recalculated values with backPay. All go into the Payslip that gets sent.
	 */
	double backPay = 0, totalAmount = 0, payWithholding = 0, grossPay = 0, superAnnuation = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payslip);
		context = this;
		
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		Intent i = getIntent();
		// The default -1 means the extra is missing. currentReport then stays null, and no view is
		// filled or wired.
		int position = i.getIntExtra("position", -1);
		if(position !=-1) {
			currentReport = FragmentPayslips.getPayslips().getEmployeeReports().getAllReports().get(position);
			btnSendPayslip = (Button)findViewById(R.id.btnSendPayslip);
			btnSendPayslip.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Confirmation");
					View view = (LayoutInflater.from(context)).inflate(R.layout.dialog_simple_text, null); 
					TextView txtMsg = (TextView)view.findViewById(R.id.textItem);
					txtMsg.setText("Are you sure you want to send this payslip?");
					txtMsg.setTypeface(Commons.getTypefaceLight(context));
					builder.setView(view);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// A positive offset means the selected date range lies after the
							// current one, so no Payslip is built or sent.
							if(FragmentPayslips.getDateRangeOffset() > 0) {
								Toast.makeText(context, "Payslips can only be sent for current range and before", Toast.LENGTH_SHORT).show();
							}
							else {
								// Built from the current amount fields, so a backpay the server
								// accepted is included. Hours and the store breakup come straight
								// from the report.
								Payslip payslip = new Payslip(Company.self.id, Employee.self.getEmpid(), Company.self.name,
										Company.self.abn, currentReport.getEmpid(), FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getName(), FragmentPayslips.getPayslips().getFromDate(),
										FragmentPayslips.getPayslips().getToDate(), currentReport.getTotalHours(), totalAmount, backPay,
										payWithholding, grossPay, superAnnuation, currentReport.getStore_breakup());
								AsyncTasks.asyncSendPayslip(context, payslip.getJSON());
							}
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int i) {
						}
					});

					dialog = builder.create();
					dialog.show();
				}
			});
			// Runs after btnSendPayslip is found, because fillData() enables or disables that
			// button.
			fillData();
			layoutPayslipCalculations = (LinearLayout)findViewById(R.id.layoutPayslipCalculations);
			// The company setting decides whether the withholding, gross pay and super block is
			// visible.
			if(Company.self.showPayslipCalculations)
				layoutPayslipCalculations.setVisibility(View.VISIBLE);
			else
				layoutPayslipCalculations.setVisibility(View.GONE);
		}
	}
	
	private void fillData() {
		
		((TextView)findViewById(R.id.lblCompanyName)).setText(Company.self.name);
		((TextView)findViewById(R.id.lblCompanyABN)).setText(Company.self.abn);
		((TextView)findViewById(R.id.lblFromDate)).setText(FragmentPayslips.getPayslips().getFromDate());
		((TextView)findViewById(R.id.lblToDate)).setText(FragmentPayslips.getPayslips().getToDate());
		if(FragmentStaff.employees.getStaffIndexFromId(currentReport.getEmpid())!= -1) { // dont show staff names for account holders
			((TextView)findViewById(R.id.lblStaffName)).setText(FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getName());
		}
		else{
			((TextView)findViewById(R.id.lblStaffName)).setText("MobiRoster User");
		}

		LinearLayout layoutBreakups = (LinearLayout)findViewById(R.id.layoutBreakups);

		// For each store in the report, a header with the store description is added. Then one row
		// each is added for weekday, Sunday and Saturday, but only when that pay is non-zero.
		// Example: weekday pay 120, Sunday 0 and Saturday 45 give the header plus a Weekday row
		// and a Saturday row.
		for(int i=0; i<currentReport.getStore_breakup().getStoreReportCount(); i++){
			StoreReports.StoreReport storeReportStub = currentReport.getStore_breakup().getStoresData(i);
			int storeid = storeReportStub.getStoreid();
			TextView storeLbl = (TextView)LayoutInflater.from(context).inflate(R.layout.payslip_store_head, null);
			storeLbl.setText(Stores.getStoreById(storeid).description);
			layoutBreakups.addView(storeLbl);

			DayReports dayReportStub = storeReportStub.getDay_breakup();
			double weekdayPay = dayReportStub.getDayData(DayReports.PAY, DayReports.WEEKDAY);
			double sundayPay = dayReportStub.getDayData(DayReports.PAY, DayReports.SUNDAY);
			double saturdayPay = dayReportStub.getDayData(DayReports.PAY, DayReports.SATURDAY);
			System.out.println(weekdayPay + " " + sundayPay + " " + saturdayPay);
			
			if(weekdayPay != 0){
				double weekdayTime = dayReportStub.getDayData(DayReports.TIME, DayReports.WEEKDAY);
				LinearLayout row = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.payslip_store_breakup, null);
				TextView txtDesc = (TextView)row.findViewById(R.id.description);
				TextView txtTime = (TextView)row.findViewById(R.id.time);
				TextView txtPay = (TextView)row.findViewById(R.id.pay);
				txtDesc.setText("Weekday");
				txtTime.setText(Commons.hoursFormat(weekdayTime));
				txtPay.setText(Commons.moneyFormat(weekdayPay));
				layoutBreakups.addView(row);
			}

			if(sundayPay != 0){
				double sundayTime = dayReportStub.getDayData(DayReports.TIME, DayReports.SUNDAY);
				LinearLayout row = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.payslip_store_breakup, null);
				TextView txtDesc = (TextView)row.findViewById(R.id.description);
				TextView txtTime = (TextView)row.findViewById(R.id.time);
				TextView txtPay = (TextView)row.findViewById(R.id.pay);
				txtDesc.setText("Sunday");
				txtTime.setText(Commons.hoursFormat(sundayTime));
				txtPay.setText(Commons.moneyFormat(sundayPay));
				layoutBreakups.addView(row);
			}

			if(saturdayPay != 0){
				double saturdayTime = dayReportStub.getDayData(DayReports.TIME, DayReports.SATURDAY);
				LinearLayout row = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.payslip_store_breakup, null);
				TextView txtDesc = (TextView)row.findViewById(R.id.description);
				TextView txtTime = (TextView)row.findViewById(R.id.time);
				TextView txtPay = (TextView)row.findViewById(R.id.pay);
				txtDesc.setText("Saturday");
				txtTime.setText(Commons.hoursFormat(saturdayTime));
				txtPay.setText(Commons.moneyFormat(saturdayPay));
				layoutBreakups.addView(row);
			}
		}
		
		TextView txtTotalHours = (TextView)findViewById(R.id.txtTotalHours);
		txtTotalAmount = (TextView)findViewById(R.id.txtTotalAmount);
		ImageView imgLogo = (ImageView)findViewById(R.id.imgLogo);

		txtTotalHours.setText(Commons.hoursFormat(currentReport.getTotalHours()));
		// The amounts are copied into fields here. Later only onBackpayChanged() replaces the
		// withholding, gross pay and super. totalAmount keeps the report total, which backpay
		// requests and the Payslip carry.
		totalAmount = currentReport.getTotalAmt();
		payWithholding = currentReport.getPayWithholding();
		grossPay = currentReport.getGrossPay();
		superAnnuation = currentReport.getSuperAnnuation();
		txtTotalAmount.setText(Commons.moneyFormat(currentReport.getTotalAmt()));
		Bitmap img = Company.self.logo;
		txtPayWithHolding = (TextView)findViewById(R.id.lblPayWithHolding);
		txtGrossPay = (TextView)findViewById(R.id.lblGrossPay);
		txtSuperAnnuation = (TextView)findViewById(R.id.lblSuperAnnuation);
		txtPayWithHolding.setText("- " + Commons.moneyFormat(currentReport.getPayWithholding()));
		txtGrossPay.setText(Commons.moneyFormat(currentReport.getGrossPay()));
		txtSuperAnnuation.setText(Commons.moneyFormat(currentReport.getSuperAnnuation()));
		layoutBackpay = (LinearLayout)findViewById(R.id.layoutBackpay);
		txtBackpay = (TextView)findViewById(R.id.txtBackpay);
		txtLable = (TextView)findViewById(R.id.txtLable);

		// The logo is set only when the company has one; otherwise the layout's default image
		// stays.
		if(img != null) {
			imgLogo.setImageBitmap(img);
		}
		
		// A sent report shows "Paid - <time>" with its recorded backpay and hides txtLable.
		// Otherwise, sending and backpay edits are allowed only when the range is not in the
		// future and the employee is in the staff list; if not, the button is greyed out.
		if(currentReport.isPayslipSent()) {
			disableSendPayslipButton(DateTimeHelper.get12HourTime(currentReport.getPayslipSentTime(),true));
			txtLable.setVisibility(View.INVISIBLE);
		}
			else{

				if(!FragmentPayslips.isFuture() && FragmentStaff.employees.getStaffIndexFromId(currentReport.getEmpid()) != -1) {
					enableSendPayslipButton();
					txtLable.setVisibility(View.VISIBLE);
					layoutBackpay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_backpay, null); 
							final EditText editBackpay = ((EditText)view.findViewById(R.id.editBackpay));
							// Prefilled with the current backPay, for example "0.0" before any
							// change, with the cursor placed at the end.
							editBackpay.setText(backPay+"");
							editBackpay.setSelection(editBackpay.getText().length());
							builder.setView(view);
							builder.setPositiveButton("Set", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int whichButton) {
									// Prefixing "0" makes "12.5" parse as 12.5 and ".5" as 0.5.
									String strBackpay = editBackpay.getText().toString();
									// Empty input or a lone point is sent as 0. The label still
									// shows the old backPay; the new amount appears in
									// onBackpayChanged() once the server accepts it.
									AsyncTasks.asyncChangeBackpay(context, FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getEmpid(),Double.parseDouble("0" + strBackpay), totalAmount);
									txtBackpay.setText(Commons.moneyFormat(backPay));
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
				}
				else {
					btnSendPayslip.setEnabled(false);
					btnSendPayslip.setBackgroundResource(R.color.light_gray);
				}
			}
		}

	/**
	 * The home (up) button enabled in onCreate just finishes this activity; other items get the
	 * default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPayslipSent(JSONObject response) {
		if(response == null){
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
		}
		else{
			try {
				if(response.getString("status").equals("success")) {
					Toast.makeText(context, "Payslip successfully sent to " + FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getEmail(), Toast.LENGTH_SHORT).show();
					currentReport.setPayslipSent(response.getString("timestamp"), (float)backPay);
					FragmentPayslips.resetPayslipsList();
					disableSendPayslipButton(null);
					txtLable.setVisibility(View.INVISIBLE);
					layoutBackpay.setOnClickListener(null);
				}
				else if(response.getString("status").equals("yes")) {
					Toast.makeText(context, "Payslip already sent!", Toast.LENGTH_SHORT).show();
				}
				else if(response.getString("status").equals("user_activation_pending")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					View view = (LayoutInflater.from(context)).inflate(R.layout.dialog_simple_text, null); 
					TextView txtMsg = ((TextView)view.findViewById(R.id.textItem));
					txtMsg.setText("Payslip could not be sent to " + FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getName() + " as his/her email ("+FragmentStaff.employees.getStaffById(currentReport.getEmpid()).getEmail() + ") has not been verified");
					txtMsg.setTypeface(Commons.getTypefaceLight(context));
					builder.setView(view);
					builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// dialog refers to this notice, since the field is assigned at create
							// time below before the button can be pressed.
							dialog.dismiss();
						}
					});
					dialog=builder.create();
					dialog.show();
				}
				else
					Toast.makeText(context, "Failed to send payslip", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the button blue and active with its send label; does nothing if the button was never
	 * found.
	 */
	private void enableSendPayslipButton() {
		System.out.println("here");
		if(btnSendPayslip != null){
			System.out.println("here also");
			btnSendPayslip.setEnabled(true);
			btnSendPayslip.setText("Send Payslip");
			btnSendPayslip.setBackgroundResource(R.color.app_blue);	
		}
	}
	
	/**
	 * Locks the button in green. With a time (a report already sent when the screen loads), the
	 * label reads "Paid - time" and txtBackpay shows the report's saved backpay. With null, used
	 * right after a send on this screen, the label reads "Payslip Sent".
	 */
	private void disableSendPayslipButton(String date) {
		if(btnSendPayslip != null){
			btnSendPayslip.setEnabled(false);
			btnSendPayslip.setBackgroundResource(R.color.app_green);
			if(date != null) {
				btnSendPayslip.setText("Paid" + " - " + date);
				txtBackpay.setText( Commons.moneyFormat(currentReport.getBackpay()));
			}
			else {
				btnSendPayslip.setText("Payslip Sent");
			}
		}
	}

	@Override
	public void onBackpayChanged(JSONObject response, double backpay) {
		if(response == null){
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
		}
		else{
			try {
				// The server returns the recalculated totals. They and backPay are kept only on
				// success, so a rejected change leaves the previous values for the next send.
				if(response.getString("status").equals("success")) {
					txtBackpay.setText(Commons.moneyFormat(backpay));
					txtTotalAmount.setText(Commons.moneyFormat(response.getDouble("total_pay")));
					txtPayWithHolding.setText("- " + Commons.moneyFormat(response.getDouble("pay_withholding")));
					txtGrossPay.setText(Commons.moneyFormat(response.getDouble("gross_pay")));
					txtSuperAnnuation.setText(Commons.moneyFormat(response.getDouble("super_annuation")));
					payWithholding = response.getDouble("pay_withholding");
					grossPay = response.getDouble("gross_pay");
					superAnnuation = response.getDouble("super_annuation");
					backPay = backpay;
				}
				else
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

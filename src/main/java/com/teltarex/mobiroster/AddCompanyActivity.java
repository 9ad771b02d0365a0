/*
 * Runs a three-step wizard that collects company settings, a list of stores and the first admin
 * user, then sends them to the server as JSON. The screenNumber field records the current step.
 * The Previous and Next handlers read it to pick the next init method, and the image picker and
 * onActivityResult read it to choose whose picture to change. Each init method shows one of three
 * scroll views, hides the other two and relabels and enables the buttons. Save re-runs all three
 * validators before it builds the JSON and starts the upload task, and onCompanyAdded handles the
 * server's answer.
 */
package com.teltarex.mobiroster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import com.teltarex.adapters.AddStoreAdapter;
import com.teltarex.data.Employee;
import com.teltarex.data.Store;
import com.teltarex.generic.AnimatedScrollView;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.ImageHelper;
import com.teltarex.interfaces.AddCompanyCallbacks;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AddCompanyActivity extends Activity implements AddCompanyCallbacks{

	protected static final String TAG = "AddStaff";
	
	private Button btnPrev; 
	private Button btnNext;
	private Context context = null;
	/**
	 * Current wizard step, always 1, 2 or 3 once onCreate has run. The button handlers, the image
	 * picker options and onActivityResult all branch on it, so it must be updated before or during
	 * each screen change.
	 */
	private int screenNumber = 1;
	private TextView txtScreenNumber;
	AnimatedScrollView layoutAddCompany, layoutAddStores, layoutAddAdmin;
	private ImageView imgLogo = null;
	private Dialog dialog;
	private TextView optGallery, optCamera, optRemoveImage;	
	Animation animSlideLeftIn, animSlideLeftOut, animSlideRightIn, animSlideRightOut;
	/**
	 * Holds the camera output file or the picked gallery image between launching an activity for a
	 * result and handling that result. It is saved in onSaveInstanceState and restored in
	 * onCreate, so a camera result can still find its file if the activity is recreated while the
	 * camera is open.
	 */
	public Uri mImageCaptureUri;
	
	//Add Company
	private Spinner spnSchedule, spnWeekStart, spnTimeZone;
	private CheckBox chkPayslipFormat, chkRosterBreaks;
	private EditText txtCompanyName, txtCompanyABN;
	private EditText txtSundayPayrate, txtSaturdayPayrate;
	private EditText txtWorkStart, txtWorkEnd;	
	//Add stores	
	private ListView listStores;
	private EditText txtStoreName, txtStoreCode;
	private Button btnAddStore;
	private ArrayList<Store> stores = new ArrayList<Store>();	
	private AddStoreAdapter storesAdapter;
	//Add Admin
	private ImageView imgContact = null;
	private EditText txtEmail, txtFirstName, txtMiddleName, txtLastName, txtPhone;
	
	//Bitmaps
	Bitmap imageCompany, imagePerson;
	View.OnClickListener imagePickerListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_company);
		
		context = this;
		// Restores the capture URI that onSaveInstanceState stored under the same key.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		
		ActionBar ab = getActionBar();
		// Home-as-up is handled in onOptionsItemSelected, which simply finishes the activity.
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		layoutAddCompany = (AnimatedScrollView) findViewById(R.id.layoutAddCompany);
		layoutAddStores = (AnimatedScrollView) findViewById(R.id.layoutAddStores);
		layoutAddAdmin = (AnimatedScrollView) findViewById(R.id.layoutAddAdmin);
		
		//Initialize animations
		animSlideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		animSlideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		animSlideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		animSlideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
		
		// Company slides in from the right and out to the left, and admin does the opposite. The
		// stores screen's animations depend on the direction of travel, so initAddCompany,
		// initAddStores and initAddAdmin set them instead.
		layoutAddCompany.setInAnimation(animSlideRightIn);
		layoutAddCompany.setOutAnimation(animSlideLeftOut);
		layoutAddAdmin.setInAnimation(animSlideLeftIn);
		layoutAddAdmin.setOutAnimation(animSlideRightOut);
		
		//Add Stores
		listStores = (ListView) findViewById(R.id.listStores);
		txtStoreName = (EditText) findViewById(R.id.txtStoreName);
		txtStoreCode = (EditText) findViewById(R.id.txtStoreCode);
		btnAddStore = (Button) findViewById(R.id.btnAddStore);
		
		// The adapter is bound to the same stores list that validateStoresData and execAddCompany
		// read, so adding to the list and then calling notifyDataSetChanged keeps the view in
		// step.
		storesAdapter = new AddStoreAdapter(context, stores);
		listStores.setAdapter(storesAdapter);
		
		btnAddStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strStoreCode = txtStoreCode.getText().toString().trim();
				String strStoreName = txtStoreName.getText().toString().trim();
				
				// Both code and name are required after trimming, or the click does nothing.
				// Repeated codes are not checked, so the same store can be added twice.
				if(!strStoreCode.isEmpty() && !strStoreName.isEmpty()){
					// New stores get id 0 and keep it, because only code and description are sent
					// to the server.
					Store temp = new Store(0, strStoreCode, strStoreName);
					
					stores.add(temp);
					storesAdapter.notifyDataSetChanged();
					
					txtStoreName.setText("");
					txtStoreCode.setText("");
					
					// Returns focus to the code field and forces the soft keyboard to stay up, so
					// several stores can be entered in a row.
					if(txtStoreCode.requestFocus()) {
					    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtStoreCode, 0);
					
					System.out.println("added");
				}
			}
		});
		
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);
		txtScreenNumber = (TextView) findViewById(R.id.txtScreenNumber);
		imgLogo = (ImageView) findViewById(R.id.imgCompanyLogo);
		
		//Add Company Views
		txtCompanyName = (EditText) findViewById(R.id.txtCompanyName);
		txtCompanyABN = (EditText) findViewById(R.id.txtCompanyABN);
		spnSchedule = (Spinner) findViewById(R.id.spnScheduleType);
		spnWeekStart = (Spinner) findViewById(R.id.spnWeekStart);
		spnTimeZone = (Spinner) findViewById(R.id.spnTimezone);
		chkPayslipFormat = (CheckBox) findViewById(R.id.chkPayslipFormat);
		chkRosterBreaks  = (CheckBox) findViewById(R.id.chkRosterBreaks);
		txtSundayPayrate = (EditText) findViewById(R.id.txtSundayPayrate);
		txtSaturdayPayrate = (EditText) findViewById(R.id.txtSaturdayPayrate);
		txtWorkStart = (EditText) findViewById(R.id.txtWorkStart);
		txtWorkEnd = (EditText) findViewById(R.id.txtWorkEnd);
		
		//Add Admin Views
		imgContact = (ImageView) findViewById(R.id.imgAdminContactBadge);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtMiddleName = (EditText) findViewById(R.id.txtMiddleName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		
		
		//Prepare Bitmaps
		imageCompany = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_company);		
		imagePerson = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		//Prepare the image picker popup dialog listener
		imagePickerListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.dialog_image_picker, null);
				
				builder.setView(view);
				
				optGallery = (TextView)view.findViewById(R.id.optGallery);
				optCamera = (TextView)view.findViewById(R.id.optCamera);
				optRemoveImage = (TextView)view.findViewById(R.id.optRemoveImage);
				
				optGallery.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Older platforms use a GET_CONTENT chooser with request code 5, and
						// KitKat and later use ACTION_PICK with request code 4. onActivityResult
						// treats both codes the same way.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent,
									"Complete action using"), 5);
						} else {
							// this works on Kitkat and Higher
							Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 4);
						}
						
						dialog.dismiss();
					}
				});
				
				optCamera.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes into a new file in the external storage root whose
						// name includes the current time in milliseconds, so each capture gets its
						// own file. Request code 1 later crops from this URI.
						mImageCaptureUri = null;
						// put image file path in external storage
						mImageCaptureUri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "tmp_avatar_"
								+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
				
				optRemoveImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only screens 1 and 3 have a picture. On screen 1 the logo to be uploaded
						// is also reset to the default, while on screen 3 only the shown image
						// changes.
						if(screenNumber == 1){
							imageCompany = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_company);
							imgLogo.setImageBitmap(ImageHelper.getRoundedCornerBitmap(imageCompany, 400));
						}else if(screenNumber == 3){
							imgContact.setImageBitmap(ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image), 400));
						}
						
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				dialog.show();
			}
		};
		
		//Initially all screens are visible
		layoutAddStores.setVisibility(View.VISIBLE);
		layoutAddAdmin.setVisibility(View.VISIBLE);
		layoutAddCompany.setVisibility(View.VISIBLE);
		
		//set default images
		imgLogo.setImageBitmap(ImageHelper.getRoundedCornerBitmap(imageCompany, 400));
		imgContact.setImageBitmap(ImageHelper.getRoundedCornerBitmap(imagePerson, 400));
		
		imgContact.setOnClickListener(imagePickerListener);
		imgLogo.setOnClickListener(imagePickerListener);
		
		//Spinner adapters
		ArrayAdapter<String> adapterTimezone = new ArrayAdapter<String>(context, R.layout.template_staff_operations, Commons.readTimeZones(context));
		ArrayAdapter<String> adapterSchedules = new ArrayAdapter<String>(context, R.layout.template_staff_operations, context.getResources().getStringArray(R.array.schedules));
		ArrayAdapter<String> adapterWeekStart = new ArrayAdapter<String>(context, R.layout.template_staff_operations, context.getResources().getStringArray(R.array.days_of_week));
		
		spnTimeZone.setAdapter(adapterTimezone);
		spnSchedule.setAdapter(adapterSchedules);
		spnWeekStart.setAdapter(adapterWeekStart);
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Screen 1 has no case here, and initAddCompany also disables Previous on that
				// screen.
				switch(screenNumber){
				case 2:	
					initAddCompany();
					break;
				case 3:
					initAddStores();
					break;
				}
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each forward move requires the current screen to be valid. On screen 3 Next
				// reads SAVE and submits the whole wizard.
				switch(screenNumber){
				case 1:	
					if(validateCompanyData()) initAddStores();
					break;
				case 2:
					if(validateStoresData()) initAddAdmin();
					break;
				case 3:
					execAddCompany();
					break;
				}
			}
		});
		
		initAddCompany();
	}
	
	//Validates the Company Details entered by the user
	private boolean validateCompanyData(){
		if(txtCompanyName.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Company name cannot be empty", Toast.LENGTH_SHORT).show();
			txtCompanyName.requestFocus();
			return false;
		}
		
		if(txtCompanyABN.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Company ABN cannot be empty", Toast.LENGTH_SHORT).show();
			txtCompanyABN.requestFocus();
			return false;
		}
		
		if(spnSchedule.getSelectedItemPosition() == 0){
			Toast.makeText(context, "Select schedule type", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(spnWeekStart.getSelectedItemPosition() == 0){
			Toast.makeText(context, "Select start of week for rosters", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(spnTimeZone.getSelectedItemPosition() == 0){
			Toast.makeText(context, "Select a TimeZone", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(txtSundayPayrate.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Enter Sunday payrate", Toast.LENGTH_SHORT).show();
			txtSundayPayrate.requestFocus();
			return false;
		}
		
		if(txtSaturdayPayrate.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Enter Saturday payrate", Toast.LENGTH_SHORT).show();
			txtSaturdayPayrate.requestFocus();
			return false;
		}
		
		if(txtWorkStart.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Enter working hours", Toast.LENGTH_SHORT).show();
			txtWorkStart.requestFocus();
			return false;
		}
		
		if(txtWorkEnd.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Enter working hours", Toast.LENGTH_SHORT).show();
			txtWorkEnd.requestFocus();
			return false;
		}
		
		return true;
	}
	
	//Validates the Store Data entered into the list view
	private boolean validateStoresData(){
		// Returns true when at least one store has been added. The list's contents are not checked
		// again here.
		if(stores.size() == 0){
			Toast.makeText(context, "Add atleast one store", Toast.LENGTH_SHORT).show();
			txtStoreCode.requestFocus();
			return false;
		}
		
		return true;
	}
	
	//Validates the Data given by the admin user
	private boolean validateAdminData(){
		
		if(txtEmail.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "Email cannot be empty", Toast.LENGTH_SHORT).show();
			txtEmail.requestFocus();
			return false;
		}
		
		if(txtFirstName.getText().toString().trim().isEmpty()){
			Toast.makeText(context, "First name cannot be empty", Toast.LENGTH_SHORT).show();
			txtFirstName.requestFocus();
			return false;
		}		
	
		return true;
	}
	
	//Executes the AddCompany Asynctask
	private void execAddCompany(){
		// All three validators run again because the user can go back and clear earlier fields
		// before pressing Save. Nothing is built or sent unless all three pass.
		if(validateCompanyData()){
			if(validateStoresData()){
				if(validateAdminData()){
					JSONObject jsonCompany = new JSONObject();
					JSONArray jsonStores = new JSONArray();
					JSONObject jsonAdmin = new JSONObject();
					
					try {
						jsonCompany.put("name", txtCompanyName.getText().toString().trim());
						jsonCompany.put("abn", txtCompanyABN.getText().toString().trim());
						ByteArrayOutputStream logo = new ByteArrayOutputStream();
						// The logo is compressed to JPEG at quality 100 and Base64-encoded with
						// NO_WRAP, which keeps it on one line. If imageCompany is null, false is
						// sent in its place.
						if(imageCompany != null) imageCompany.compress(Bitmap.CompressFormat.JPEG, 100, logo);
						jsonCompany.put("logo", imageCompany == null?false:Base64.encodeToString(logo.toByteArray(), Base64.NO_WRAP));
						jsonCompany.put("timezone", spnTimeZone.getAdapter().getItem(spnTimeZone.getSelectedItemPosition()));
						jsonCompany.put("payslipFormat", chkPayslipFormat.isChecked()?"1":"0");
						jsonCompany.put("hasRosterBreaks", chkRosterBreaks.isChecked()?"1":"0");
						// Spinner indexes are shifted down by one to skip the placeholder at
						// position 0. For example, selecting the third row (position 2) sends
						// scheduleType 1.
						jsonCompany.put("scheduleType", spnSchedule.getSelectedItemPosition() - 1);
						jsonCompany.put("weekStartsOn", spnWeekStart.getSelectedItemPosition() - 1);
						// These parses need numeric text: decimals for pay rates, where a leading
						// "0" lets a lone point parse as 0, and whole numbers for hours.
						// Validation only ensures the fields are non-empty.
						jsonCompany.put("sundayPayrate", Double.parseDouble("0" + txtSundayPayrate.getText().toString().trim()));
						jsonCompany.put("saturdayPayrate", Double.parseDouble("0" + txtSaturdayPayrate.getText().toString().trim()));
						jsonCompany.put("workingHoursStart", Integer.parseInt(txtWorkStart.getText().toString().trim()));
						jsonCompany.put("workingHoursEnd", Integer.parseInt(txtWorkEnd.getText().toString().trim()));
						
						//prepare the jsonObject with the stores
						for(int i=0; i<stores.size(); i++){
							JSONObject jsonStore = new JSONObject();
							jsonStore.put("code", stores.get(i).code);
							jsonStore.put("description", stores.get(i).description);
							
							jsonStores.put(jsonStore);
						}
						
						jsonCompany.put("stores", jsonStores);
						
						jsonAdmin.put("email", txtEmail.getText().toString().trim());
						jsonAdmin.put("firstName", txtFirstName.getText().toString().trim());
						jsonAdmin.put("middleName", txtMiddleName.getText().toString().trim());
						jsonAdmin.put("lastName", txtLastName.getText().toString().trim());
						jsonAdmin.put("phone", txtPhone.getText().toString().trim());
						// The first user is always sent with payrate 0, the admin position and
						// claimTaxFreeThreshold 1.
						jsonAdmin.put("payrate", 0);
						jsonAdmin.put("position", Employee.POS_ADMIN);
						jsonAdmin.put("claimTaxFreeThreshold", 1);
						
						//Execute the add company task
						AsyncTasks.asyncAddCompany(context, jsonCompany, jsonAdmin);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Moves to step 1. The stores screen's out-animation is set to slide right before it is
	 * hidden, because this method is reached from step 2 when going back.
	 */
	private void initAddCompany(){
		screenNumber = 1;
		layoutAddStores.setOutAnimation(animSlideRightOut);
		layoutAddStores.setVisibility(View.GONE);
		layoutAddAdmin.setVisibility(View.GONE);
		layoutAddCompany.setVisibility(View.VISIBLE);
		
		// setBackground is used from API 16 on, and setBackgroundDrawable on older platforms. The
		// grey texture and the disabled state mark Previous as unusable on the first step.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			btnPrev.setBackground(getResources().getDrawable(R.drawable.button_texture_gray));
			btnNext.setBackground(getResources().getDrawable(R.drawable.button_texture));
		}
		else{
			btnPrev.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture_gray));
			btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture));
		}
		
		btnPrev.setText("PREVIOUS");
		btnNext.setText("NEXT");
		
		btnPrev.setEnabled(false);
		btnNext.setEnabled(true);
		
		txtScreenNumber.setText("1 of 3");
		
		// The scroll is posted so that it runs after the newly shown view has been laid out, which
		// returns the screen to its top.
		layoutAddCompany.post(new Runnable() {
            @Override
            public void run () {
            	layoutAddCompany.smoothScrollTo(0, 0);
            }
        });
	}
	
	private void initAddStores(){
		// The in-animation is chosen from the old screenNumber before it is overwritten. Coming
		// from step 1 the screen slides in from the left, and coming back from step 3 it slides in
		// from the right.
		if(screenNumber == 1)
			layoutAddStores.setInAnimation(animSlideLeftIn);
		else if(screenNumber == 3)
			layoutAddStores.setInAnimation(animSlideRightIn);
		screenNumber = 2;
		layoutAddStores.setVisibility(View.VISIBLE);
		layoutAddAdmin.setVisibility(View.GONE);
		layoutAddCompany.setVisibility(View.GONE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			btnPrev.setBackground(getResources().getDrawable(R.drawable.button_texture));
			btnNext.setBackground(getResources().getDrawable(R.drawable.button_texture));
		}
		else{
			btnPrev.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture));
			btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture));
		}
		
		btnPrev.setText("PREVIOUS");
		btnNext.setText("NEXT");
		
		btnPrev.setEnabled(true);
		btnNext.setEnabled(true);
	
		txtScreenNumber.setText("2 of 3");
		
		layoutAddStores.post(new Runnable() {
            @Override
            public void run () {
            	layoutAddStores.smoothScrollTo(0, 0);
            }
        });
		
		// Focuses the store code field and shows the keyboard on arrival, the same as after each
		// store is added.
		if(txtStoreCode.requestFocus()) {
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtStoreCode, 0);
	}
	
	/**
	 * Moves to step 3. The stores screen is set to slide out to the left before it is hidden, and
	 * Next is relabelled SAVE.
	 */
	private void initAddAdmin(){
		screenNumber = 3;
		layoutAddStores.setOutAnimation(animSlideLeftOut);
		layoutAddStores.setVisibility(View.GONE);
		layoutAddAdmin.setVisibility(View.VISIBLE);
		layoutAddCompany.setVisibility(View.GONE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			btnPrev.setBackground(getResources().getDrawable(R.drawable.button_texture));
			btnNext.setBackground(getResources().getDrawable(R.drawable.button_texture));
		}
		else{
			btnPrev.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture));
			btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_texture));
		}
		
		btnPrev.setText("PREVIOUS");
		btnNext.setText("SAVE");
		
		btnPrev.setEnabled(true);
		btnNext.setEnabled(true);
		
		txtScreenNumber.setText("3 of 3");
		
		layoutAddAdmin.post(new Runnable() {
            @Override
            public void run () {
            	layoutAddAdmin.smoothScrollTo(0, 0);
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending image URI across recreation so that a result arriving later can still
		// use it.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		int id = item.getItemId();
		
		switch (id) {
		// The action bar's up button closes the wizard without saving anything.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK, such as a cancelled pick, is ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 4:
				mImageCaptureUri = data.getData();
				// The second argument is 1 on the company screen and 2 on any other screen.
				Commons.cropImage(context, screenNumber == 1?1:2, mImageCaptureUri);
				break;
				
			case 5:
				mImageCaptureUri = data.getData();
				Commons.cropImage(context, screenNumber == 1?1:2, mImageCaptureUri);				
				break;
				
			case 1:
				// The camera result carries no URI to read. The file path chosen before launch, or
				// restored from saved state, is used instead.
				Commons.cropImage(context, screenNumber == 1?1:2, mImageCaptureUri);
				break;
				
			case 2:
				// Request code 2 expects a Bitmap under the "data" extra. Only on screen 1 is the
				// unrounded bitmap kept for upload, and the rounded copy is only for display.
				Bundle extras = data.getExtras();
				if(extras != null){
					Bitmap photo = extras.getParcelable("data");
					if(screenNumber == 1) imageCompany = photo;
					photo = ImageHelper.getRoundedCornerBitmap(photo, 400);

					if(screenNumber == 1)
						imgLogo.setImageBitmap(photo);
					else if(screenNumber == 3)
						imgContact.setImageBitmap(photo);
				}
				else{
					Log.d(TAG, "no image returned");
				}			
				
				// Removes the file at the stored URI's path if it exists, such as the temporary
				// camera capture.
				File f = new File(mImageCaptureUri.getPath());
				if(f.exists())
					f.delete();
				break;
			}
		}
	}
	
	@Override
	public void onCompanyAdded(JSONObject response) {
		// A null response shows a generic error. Otherwise only a "status" equal to "success"
		// closes the wizard. A response with no "status" key throws, and the error is only
		// printed, leaving the user on the screen.
		if(response == null){
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
		}else{
			try {
				if(response.getString("status").equals("success")){
					Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * An activity form that either creates a staff member or edits one taken from
 * FragmentStaff.employees, chosen by the "editStaff" and "empid" intent extras. onCreate binds the
 * views and, in edit mode, fills them through resetForm. Saving validates the fields, builds an
 * Employee with fetchCurrentValues and passes it to AsyncTasks. The server reply comes back
 * through onStaffAdded, which updates the shared staff list and closes the activity. Photo picking
 * runs through request codes 1, 4 and 5, which feed Commons.cropImage; a request-code-2 result
 * delivers the bitmap, which is kept in photo until save. onStoresSelected, from
 * AddStaffCallbacks, replaces the stores list.
 */
package com.teltarex.mobiroster;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.data.Employee;
import com.teltarex.data.Stores;
import com.teltarex.dialogs.DialogStores;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.ImageHelper;
import com.teltarex.interfaces.AddStaffCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStaffActivity extends ActionBarActivity implements AddStaffCallbacks {
	protected static final String TAG = "AddStaff";
	private Context context = null;

	private Intent intent;

	/**
	 * Set from the "editStaff" extra. It decides between edit and add in saving, in validation, in
	 * where the email comes from, and in the reply message.
	 */
	private boolean isEdit = false;
	/**
	 * Loaded by resetForm in edit mode and left null in add mode; fetchCurrentValues reads it only
	 * behind isEdit checks.
	 */
	private Employee employee;
	private String editingEmpid;

	private LinearLayout layoutEmail;

	private EditText txtFirstName;
	private EditText txtMiddleName;
	private EditText txtLastName;
	private EditText txtEmail;
	private EditText txtPhone;
	private EditText txtPayRate;
	private EditText txtTFN;

	private TextView txtStores;
	private TextView lblEmail;
	private TextView optGallery,optCamera,optRemoveImage;
	private Switch chkClaimTax;

	/**
	 * Holds the camera's temporary file or the gallery URI between starting a picker and handling
	 * its result. onSaveInstanceState saves it and onCreate restores it, so it survives the
	 * activity being recreated while the other app is open.
	 */
	public Uri mImageCaptureUri;
	private Dialog dialog;

	private ImageView contactBadge = null;
	/**
	 * photo holds the newly picked bitmap until save. imageRemoved records an explicit removal, so
	 * an edit save reports an image change and sends "" instead of the old image.
	 */
	private Bitmap photo;
	private boolean imageRemoved = false;

	private Button btnResetFields,btnSave;
	private RadioButton radioAdmin,radioManager,radioStaff;

	/**
	 * Store ids for the form. The list starts empty in add mode, is replaced by the employee's
	 * list in edit mode, and is replaced again by each dialog selection.
	 */
	private ArrayList<Integer> stores = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_staff);
		context = AddStaffActivity.this;
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");

		// Show the Up button in the action bar.
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		btnResetFields = (Button) findViewById(R.id.btnResetFields);
		btnSave = (Button) findViewById(R.id.btnSave);
		contactBadge = (ImageView) findViewById(R.id.imgContactBadge);
		lblEmail = (TextView) findViewById(R.id.lblEmail);
		layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
		radioAdmin = (RadioButton) findViewById(R.id.radioAdmin);
		radioManager = (RadioButton) findViewById(R.id.radioManager);
		radioStaff = (RadioButton) findViewById(R.id.radioStaff);

		txtStores = (TextView) findViewById(R.id.txtStores);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtMiddleName = (EditText) findViewById(R.id.txtMiddleName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtPayRate = (EditText) findViewById(R.id.txtPayrate);
		txtTFN = (EditText) findViewById(R.id.txtTFN);
		chkClaimTax = (Switch) findViewById(R.id.chkTaxClaim);

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		// A corner radius of 400 is used every time the badge is set, so default and picked images
		// look the same.
		contactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(icon,400));

		intent = getIntent();
		isEdit = intent.getBooleanExtra("editStaff", false);
		// setOnClickListeners attaches the reset handler only if this button is visible, so it
		// must run after this visibility choice.
		btnResetFields.setVisibility(View.GONE);

		if (isEdit) {
			setTitle("Edit Staff");
			resetForm();
			// Editors who are not admins can still change names, phone, TFN and photo, but not
			// position, stores, pay rate or the tax-free claim.
			if(!Employee.self.isAdmin()){
				radioAdmin.setEnabled(false);
				radioManager.setEnabled(false);
				radioStaff.setEnabled(false);
				txtStores.setEnabled(false);
				txtPayRate.setEnabled(false);
				chkClaimTax.setEnabled(false);
			}
			// In edit mode the email is read-only and shown in lblEmail. Add mode hides that
			// label's layout and keeps the input field instead.
			txtEmail.setVisibility(View.GONE);
			txtFirstName.setSelection(txtFirstName.getText().length());
			btnResetFields.setVisibility(View.VISIBLE);
		}
		else
			layoutEmail.setVisibility(View.GONE);

		setOnClickListeners();
	}

	/**
	 * Reloads every field from the shared staff list for the "empid" extra, discarding unsaved
	 * edits including the store selection and a picked or removed photo.
	 */
	private void resetForm() {
		editingEmpid = intent.getStringExtra("empid");
		// The id must exist in the shared list, because the result is used without a null check.
		employee = FragmentStaff.employees.getStaffById(editingEmpid);

		// All three staff kinds map to radioStaff. On save, fetchCurrentValues turns radioStaff
		// into POS_STAFF_CASUAL.
		switch(employee.getPosition()){
			case Employee.POS_ADMIN:radioAdmin.setChecked(true);
					break;
			case Employee.POS_STORE_MANAGER:radioManager.setChecked(true);
					break;
			case Employee.POS_STAFF_FULLTIME_PERMANENT:
			case Employee.POS_STAFF_PARTTIME_PERMANENT:
			case Employee.POS_STAFF_CASUAL:	radioStaff.setChecked(true);
					break;
		}
		lblEmail.setText(employee.getEmail());
		txtFirstName.setText(employee.getFirstName().trim());
		txtMiddleName.setText(employee.getMiddleName().trim());
		txtLastName.setText(employee.getLastName().trim());
		txtPayRate.setText(employee.getPayrate()+"");
		txtPhone.setText(employee.getPhone());
		// Any nonzero value counts as claiming the threshold.
		chkClaimTax.setChecked(employee.getClaimTaxFreeThreshold()==0?false:true);
		txtTFN.setText(employee.getTFN());
		stores = employee.getStores();
		refreshStoresText(stores);
		// Clearing both flags makes the next save treat the image as unchanged, so the stored
		// image string is reused.
		photo = null;
		imageRemoved = false;
		Bitmap contactImage = FragmentStaff.employees.getStaffById(editingEmpid).getContact_image();
		if (contactImage != null)
			contactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(contactImage,400));
		else
			contactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image),400));
	}

	/**
	 * Returns true whenever validation passes, including when the edit only shows "No changes
	 * made". The boolean passed to asyncEditStaff is true when a new photo was picked or the image
	 * was removed.
	 */
	private boolean saveStaffOnServer() {
		boolean status = false;

		if (validateUserData()) {

			Employee formData = fetchCurrentValues();

			if (isEdit){
				if(formData.equals(employee))
					Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
				else
					AsyncTasks.asyncEditStaff(context, photo!=null||imageRemoved?true:false, formData);
			}
			else
				AsyncTasks.asyncAddStaff(context, formData);

			status = true;
		}

		return status;
	}

	private Employee fetchCurrentValues() {
		String firstName = txtFirstName.getText().toString().trim();
		String middleName = txtMiddleName.getText().toString().trim();
		String lastName = txtLastName.getText().toString().trim();
		String email = isEdit ? employee.getEmail() : txtEmail.getText().toString().trim();
		String phone = txtPhone.getText().toString().trim();
		// The leading "0" makes an empty field parse as 0 and ".5" parse as 0.5. For example,
		// "12.5" becomes "012.5", which gives 12.5.
		Float payrate = Float.parseFloat("0"+txtPayRate.getText().toString().trim());
		String tfn = txtTFN.getText().toString().trim();
		int claimTaxFreeThreshold = chkClaimTax.isChecked() ? 1 : 0;
		// Stays 0 if no radio button is checked.
		int position = 0;
		if (radioAdmin.isChecked())
			position = Employee.POS_ADMIN;
		else if (radioManager.isChecked())
			position = Employee.POS_STORE_MANAGER;
		else if (radioStaff.isChecked())
			position = Employee.POS_STAFF_CASUAL;

		String contact_image = null;

		if (photo != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG quality 10 out of 100 keeps the upload small. NO_WRAP produces the Base64 as a
			// single line with no line breaks.
			photo.compress(Bitmap.CompressFormat.JPEG, 10, stream);
			byte[] byteArray = stream.toByteArray();

			contact_image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
		}

		// Falls back to the employee's stores when stores is null, for example after a null dialog
		// selection in edit mode.
		if (stores == null && employee != null)
			stores = employee.getStores();

		// Image precedence: a newly picked photo, otherwise the stored image string when editing
		// and the image was not removed, otherwise "". Id, added-on and activated-on dates come
		// from the loaded employee only in edit mode.
		return new Employee(isEdit?employee.getEmpid():null, firstName, middleName, lastName, email, phone, payrate,position,
				(photo != null) ? contact_image : (isEdit && !imageRemoved) ? employee.getContactImageString() : "",claimTaxFreeThreshold,tfn,
				isEdit?employee.getAddedOn():"",isEdit?employee.getActivatedOn():"",stores);
	}

	/**
	 * Checks run in a fixed order: first name, last name, email (add mode only), stores for a
	 * store manager, then pay rate. Only the first failure is reported, and that field gets focus
	 * when it has one.
	 */
	private boolean validateUserData() {
		boolean status = false;

		if (txtFirstName.getText().toString().trim().equals("")) {
			Toast.makeText(context, "Enter first name", Toast.LENGTH_SHORT)
					.show();
			txtFirstName.requestFocus();
		} else if (txtLastName.getText().toString().trim().equals("")) {
			Toast.makeText(context, "Enter last name", Toast.LENGTH_SHORT)
					.show();
			txtLastName.requestFocus();
		} else if (!isEdit && txtEmail.getText().toString().trim().equals("")) {
			Toast.makeText(context, "Enter email", Toast.LENGTH_SHORT).show();
			txtEmail.requestFocus();
		} else if (radioManager.isChecked() && (stores == null || stores.size()==0)){
			Toast.makeText(context, "Assign at least One store to Store Manager", Toast.LENGTH_SHORT).show();
		}
		else if (txtPayRate.getText().toString().trim().equals("")) {
			Toast.makeText(context, "Enter payrate", Toast.LENGTH_SHORT).show();
			txtPayRate.requestFocus();
		} else
			status = true;

		return status;
	}

	// Set Listeners for UI elements
	private void setOnClickListeners() {
		txtStores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the current list; the chosen ids come back through
				// onStoresSelected.
				new DialogStores(context, stores).show(getFragmentManager(), "");
			}
		});
		txtPayRate.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Enter on the pay-rate field hides the keyboard and consumes the key, so focus
				// does not move on.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtTFN.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		
		// The reset handler is attached only in edit mode, where resetForm has an empid to reload.
		if(btnResetFields.getVisibility() == View.VISIBLE)
			btnResetFields.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					resetForm();					
				}
			});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStaffOnServer();
			}
		});
		
		contactBadge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_image_picker, null);
				builder.setView(dialogLayout);

				optGallery = (TextView) dialogLayout.findViewById(R.id.optGallery);
				optCamera = (TextView) dialogLayout.findViewById(R.id.optCamera);
				optRemoveImage = (TextView) dialogLayout
						.findViewById(R.id.optRemoveImage);

				optGallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before KitKat, a GET_CONTENT chooser is used with request 5; later
						// versions use ACTION_PICK with request 4. onActivityResult crops both in
						// the same way.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent,"Complete action using"), 5);
						} else {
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
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a timestamped jpg in the root of external storage
						// (request 1). The URI is kept for cropping and later deletion.
						mImageCaptureUri = null;
						mImageCaptureUri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "tmp_avatar_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg"));

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 1);

						dialog.dismiss();
					}
				});

				optRemoveImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the image only resets the badge and flags locally; the server
						// learns of it at the next save.
						Bitmap icon = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.default_image);
						contactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(icon,400));
						photo = null;
						imageRemoved = true;
						dialog.dismiss();
					}
				});

				// The dialog is stored in a field so the option handlers above can dismiss it.
				dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; the Up button is handled in onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results that were cancelled or failed are ignored, so photo keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Commons.cropImage(context, 0, mImageCaptureUri);
				break;

			case 2:
				// Takes the bitmap from the "data" extra, then deletes the file at
				// mImageCaptureUri's path if it exists. For a camera capture, that file is the
				// temporary jpg.
				Bundle extras = intent.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					contactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(photo,400));
				} else {
					Log.d(TAG, "no image returned");
				}

				File f = new File(mImageCaptureUri.getPath());

				if (f.exists())
					f.delete();
				break;

			case 4:
				// Gallery results from either request code store the picked URI, then crop it.
				mImageCaptureUri = intent.getData();
				Commons.cropImage(context, 0, mImageCaptureUri);
				break;

			case 5:
				mImageCaptureUri = intent.getData();
				Commons.cropImage(context, 0, mImageCaptureUri);
				break;
			}
		}
	}

	@Override
	public void onStaffAdded(JSONObject response, Employee formData) {
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (response.getString("status").equals("success")) {

					// After an add, the whole staff list is fetched again. After an edit, the
					// local list is patched with formData and nothing is fetched.
					if (!isEdit) {
						Toast.makeText(
								context,
								txtEmail.getText().toString().trim()
										+ " added successfully.",
								Toast.LENGTH_SHORT).show();
						AsyncTasks.asyncFetchStaffList(context, true);
					} else {
						// In edit mode formData's email is the loaded employee's email, since the
						// email field is not editable.
						String msg = formData.getEmail()
								+ " updated successfully.";
						// The server reports a position change on its own. The rest of the edit
						// can succeed even when the position change is refused.
						if (!response.getString("position_status").equals(
								"success"))
							msg += "\n\n"
									+ "Position could not be edited as you are the only active Admin for the company";
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						FragmentStaff.employees.editStaff(formData);
					}
					FragmentStaff.resetStaffListAdapter(context);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					super.onActivityResult(RESULT_CANCELED, RESULT_CANCELED, null);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStoresSelected(ArrayList<Integer> selectedStores) {
		// Replaces rather than merges, so the dialog's selection becomes the whole assignment.
		stores = selectedStores;
		refreshStoresText(selectedStores);
	}
	
	/**
	 * Both null and empty lists show "No stores assigned!". Otherwise store descriptions are
	 * joined with ", ": for ids [3, 7], the text becomes description(3) + ", " + description(7),
	 * with no separator after the last one.
	 */
	private void refreshStoresText(ArrayList<Integer> storesList){
		if(storesList == null)
			txtStores.setText("No stores assigned!");
		else{
			txtStores.setText("");
			if(storesList.size() == 0)
				txtStores.setText("No stores assigned!");
			for(int i=0;i<storesList.size();i++){
				txtStores.append(Stores.getStoreById(storesList.get(i)).description);
				if(i!=storesList.size()-1)
					txtStores.append(", ");
			}
		}
	}
}

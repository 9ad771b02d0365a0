/*
 * Shows the app's settings screen. The activity puts a preference fragment into its container. The
 * fragment binds its preferences to a named shared-preferences file and handles taps: editing the
 * profile, editing availability, changing the password, or switching company. The activity
 * implements SettingsCallbacks, whose two handlers act on server JSON for a password change and
 * for the user's company list. Both classes read the shared Employee.self and Company.self, so
 * these must be set before this screen opens.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teltarex.adapters.CompanySelectAdapter;
import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.AppSettings;
import com.teltarex.helper.ImageHelper;
import com.teltarex.interfaces.SettingsCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends ActionBarActivity implements
		SettingsCallbacks {

	/**
	 * TAG uses the nested fragment's class name, and the preferences file name below is built from
	 * TAG, so renaming that class also changes the file name.
	 */
	private static final String TAG = SettingsPreferencesFragment.class
			.getName();
	private Context context;
	/**
	 * Public so other code can open the same preferences file that the fragment binds to in its
	 * onCreate.
	 */
	public static final String SETTINGS_SHARED_PREFERENCES_FILE_NAME = TAG
			+ ".SETTINGS_SHARED_PREFERENCES_FILE_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		context = this;
		setTitle("Settings");
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		// replace rather than add, so the container holds a single settings fragment.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, new SettingsPreferencesFragment())
				.commit();
		Commons.readTimeZones(context);
	}

	@Override
	public void onPasswordChangedResponse(JSONObject response, String empid) {
		Log.d(TAG, "Response recieved");
		if (response == null) {
			Log.d(TAG, "Null returned from server");
			Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
		} else {
			try {
				// getString throws JSONException when "status" is absent, which the catch below
				// turns into "Failed".
				if (response.getString("status").equals("success")) {
					Toast.makeText(context, "Password changed successfully",
							Toast.LENGTH_LONG).show();
					if (empid.equals(Employee.self.getEmpid())) {
						Commons.clearCache(context);
						SplashActivity.restartApp(context);
						finish();
					}
				} else
					Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onUserCompaniesFetched(JSONObject response) {
		try {
			JSONArray companies = response.getJSONArray("companies");
			final ArrayList<Company> arrayCompanies = new ArrayList<>();
			for (int i = 0; i < companies.length(); i++) {
				Company temp = new Company();
				temp.id = companies.getJSONObject(i).getString("company_id");
				// The logo string is decoded to a bitmap, then given rounded corners with radius
				// 500.
				temp.logo = ImageHelper.getRoundedCornerBitmap(
						ImageHelper.getBitmapFromString(companies
								.getJSONObject(i).getString("logo")), 500);
				temp.name = companies.getJSONObject(i).getString("name");
				arrayCompanies.add(temp);
			}
			AlertDialog.Builder builderCompanies = new AlertDialog.Builder(
					context);
			ListView listCompanies = new ListView(context);
			listCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SharedPreferences.Editor editor = Commons.getEditor(context);
					editor.putString("lastCompanyLogin",
							arrayCompanies.get(position).id);
					// commit writes synchronously, so the chosen company id is stored before the
					// app restarts and this activity finishes.
					editor.commit();
					SplashActivity.restartApp(context);
					finish();
				}

			});
			CompanySelectAdapter companyAdapter = new CompanySelectAdapter(
					context, arrayCompanies);
			listCompanies.setAdapter(companyAdapter);
			builderCompanies.setView(listCompanies);
			// Cancelable, so backing out leaves the current company unchanged.
			builderCompanies.setCancelable(true);
			AlertDialog dialogCompanies = builderCompanies.create();
			dialogCompanies.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The up arrow only finishes this activity and returns to whatever screen lies below it.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class SettingsPreferencesFragment extends PreferenceFragment {

		/**
		 * Held as a field so the Done listener can dismiss the dialog, which is created only after
		 * the listener is attached. The field is read at click time, by which point it is set.
		 */
		Dialog dialogCreatePwd;
		private Context context;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = getActivity();
			// Must come before addPreferencesFromResource so the preferences read and write the
			// named file instead of the default one.
			getPreferenceManager().setSharedPreferencesName(
					SETTINGS_SHARED_PREFERENCES_FILE_NAME);
			addPreferencesFromResource(R.xml.preferences_settings);
			Preference changeCompanyPref = findPreference(AppSettings.SETTING_CHANGE_COMPANY);
			// Dereferences Company.self, so a company must already be logged in.
			changeCompanyPref.setSummary("Logged in to " + Company.self.name);
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
				Preference preference) {
			// Every branch falls through to the superclass call, whose result is returned.
			switch (preference.getKey()) {
			case AppSettings.SETTING_EDIT_PROFILE:
				Intent intent = new Intent(context, AddStaffActivity.class);
				intent.putExtra("editStaff", true);
				intent.putExtra("empid", Employee.self.getEmpid());
				context.startActivity(intent);
				break;
			case AppSettings.SETTING_EDIT_AVAILABILITY:
				startActivity(new Intent(context, AvailabilityActivity.class));
				break;
			case AppSettings.SETTING_CHANGE_PASSWORD:
				AlertDialog.Builder builderChangePwd = new AlertDialog.Builder(
						context);
				View viewChangePwd = LayoutInflater.from(context).inflate(
						R.layout.dialog_change_password, null);
				final EditText txtNewPwd = (EditText) viewChangePwd
						.findViewById(R.id.txtNewPassword);
				final EditText txtNewPwdConfirm = (EditText) viewChangePwd
						.findViewById(R.id.txtNewPasswordConfirm);
				Button btnDone = (Button) viewChangePwd
						.findViewById(R.id.btnDone);
				btnDone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strPwd = txtNewPwd.getText().toString().trim();
						String strPwdConfirm = txtNewPwdConfirm.getText()
								.toString().trim();
						// Checks run in order on trimmed text: empty, then fewer than six
						// characters, then mismatch. For example, "abc12" fails the length check,
						// and "abc123" against "abc124" fails the match. Each failure returns
						// focus to the first field.
						if (strPwd.isEmpty()) {
							Toast.makeText(context,
									"Password cannot be empty",
									Toast.LENGTH_SHORT).show();
							txtNewPwd.requestFocus();
						} else if (strPwd.length() < 6) {
							Toast.makeText(context,
									"Password must be atleast six characters",
									Toast.LENGTH_SHORT).show();
							txtNewPwd.requestFocus();
						} else if (!strPwd.equals(strPwdConfirm)) {
							Toast.makeText(context, "Passwords don't match",
									Toast.LENGTH_SHORT).show();
							txtNewPwd.requestFocus();
						} else {
							// The password goes out only as the result of Commons.getMD5Hash. The
							// dialog is dismissed right away, without waiting for any reply.
							AsyncTasks
									.asyncEditPassword(
											context,
											Employee.self.getEmpid(),
											com.teltarex.generic.Commons
													.getMD5Hash(strPwd), true);
							dialogCreatePwd.dismiss();
						}
					}
				});
				builderChangePwd.setView(viewChangePwd);
				dialogCreatePwd = builderChangePwd.create();
				dialogCreatePwd.show();
				break;
			case AppSettings.SETTING_CHANGE_COMPANY:

				// Only starts the request for the employee's companies; this branch opens no
				// dialog itself.
				AsyncTasks.asyncFetchUserCompanies(context,
						Employee.self.getEmpid());
				break;
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

	}

}

/*
 * Runs the app's start screen: it sends stored credentials and a company id to an async init call,
 * then handles the answers through the InitializeCallbacks methods it implements. onInitCompleted
 * checks the maintenance flag and the app's version range, then either passes the nested
 * login_response to onLoginCompleted or shows the login form. A successful login fills shared
 * static models (Company.self, Employee.self, Stats.self, stores, roster alerts), saves the
 * credentials to shared preferences and opens MainActivity. A pending_selection answer shows a
 * company picker whose choice re-runs init. The fields sEmail, sPassword and companyID hold the
 * latest attempt, so the Retry, Continue and picker paths can replay it.
 */
package com.teltarex.mobiroster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.adapters.CompanySelectAdapter;
import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.data.RosterAlerts;
import com.teltarex.data.Stats;
import com.teltarex.data.Stores;
import com.teltarex.gcmservices.GCM;
import com.teltarex.generic.AnimatedLinearLayout;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.ImageHelper;
import com.teltarex.interfaces.InitializeCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements InitializeCallbacks
{
	protected static final String TAG = "SplashActivity";
	public static final String IS_FIRST_APP_START = "isFirstAppStart";
	// Sentinel default for missing stored credentials
	public static final String NOT_FOUND = "abcdefghijklmnopqrstuvwxyz";
	public static final String MESSAGE_NO_INTERNET = "Internet connection unavailable on device.";
	public static final String MESSAGE_SERVER_NOT_RESPONDING = "Server not responding.";
	public static final String MESSAGE_SERVER_MAINTENANCE = "Server under maintenance";
	public static final String MESSAGE_VERSION_OUTDATED = "Application version outdated";

	private TextView txtAppName, txtInvalidLogin, btnForgotPassword, btnBackToLogin;
	private EditText txtEmail, txtPassword, txtResetEmail;
	private Button btnLogin, btnResetEmail;
	private ProgressBar progress;
	private AnimatedLinearLayout layoutLoginFields, layoutResetPassword, layoutLogoHead;
	
	/**
	 * Credentials and company of the latest attempt; sPassword holds the MD5 hash, never the typed
	 * text, and that hash is what gets stored and replayed.
	 */
	private String sEmail = null, sPassword = null, companyID = null;
	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Filled by isApplicationOutdated from the package's versionCode; it stays 0 if the package
	 * lookup fails.
	 */
	private int currentVersion;
	private Animation animFadeIn, animFadeOut;
	private AsyncTask<Void, Object, JSONObject> thread = null;
	/**
	 * Kept as a field because the list's item click listener is created before the dialog exists
	 * and must dismiss it later.
	 */
	private AlertDialog dialogCompanies;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		context = this;
		pref = Commons.getSharedPreferences(context);
		editor = pref.edit();
		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
		layoutLogoHead = (AnimatedLinearLayout) findViewById(R.id.layoutSplash);
		layoutLoginFields = (AnimatedLinearLayout) findViewById(R.id.layoutLoginFields);
		layoutResetPassword = (AnimatedLinearLayout) findViewById(R.id.layoutResetPassword);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtResetEmail = (EditText) findViewById(R.id.txtResetEmail);
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		txtInvalidLogin = (TextView) findViewById(R.id.txtInvalidLogin);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);
		btnResetEmail = (Button) findViewById(R.id.btnResetEmail);
		btnBackToLogin = (TextView) findViewById(R.id.btnBackToLogin);
		
		// Must run after the findViewById calls above, since every listener is attached to those
		// fields.
		initLayout();
		
		txtAppName.setTypeface(Commons.getTypefaceLight(context));
		btnForgotPassword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnBackToLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		layoutLoginFields.setInAnimation(animFadeIn);
		layoutLoginFields.setOutAnimation(animFadeOut);
		layoutResetPassword.setInAnimation(animFadeIn);
		layoutResetPassword.setOutAnimation(animFadeOut);
		layoutLogoHead.setInAnimation(animFadeIn);
		layoutLogoHead.setOutAnimation(animFadeOut);
		
		// Both forms start hidden and the spinner shows until the init answer decides whether a
		// form is needed.
		layoutLoginFields.setVisibility(View.GONE);
		layoutResetPassword.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		// Runs last because its async answer touches the views, animations and preferences set up
		// above.
		init();
	}
	
	private void initLayout()
	{
		btnForgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showResetPasswordDialog();
			}
		});
		
		btnBackToLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLoginDialog();
			}
		});
		
		btnResetEmail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Whitespace-only input shows a toast instead of calling the server; the trimmed
				// address is what gets sent.
				if(!txtResetEmail.getText().toString().trim().isEmpty())
				{
					AsyncTasks.asyncForgotPassword(context, txtResetEmail.getText().toString().trim());
				}
				else
				{
					Toast.makeText(context, "Enter email", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				execLogin(null);
			}
		});
		
		txtPassword.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only ACTION_DOWN is acted on, so the ACTION_UP that follows Enter does not start
				// a second login; returning true consumes the key.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						execLogin(null);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	private void execLogin(String company_id)
	{
		// The button stays disabled until showLoginDialog or a failed login response re-enables
		// it, which blocks repeated submissions.
		btnLogin.setText("Logging in...");
		btnLogin.setEnabled(false);
		sEmail = txtEmail.getText().toString();
		sPassword = Commons.getMD5Hash(txtPassword.getText().toString());
		// Form logins pass a null company; any company choice arrives later from the picker's own
		// asyncInit call.
		companyID = company_id;
		AsyncTasks.asyncInit(context, sEmail, sPassword, company_id);
		// Both fields are cleared from the keyboard because either may hold focus when login
		// starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
	}
	
	private void init()
	{
		// A missing key yields NOT_FOUND; if either value is missing, both become null and the
		// cache is cleared, so init runs without credentials.
		sEmail = pref.getString("email", NOT_FOUND);
		sPassword = pref.getString("password", NOT_FOUND);
		companyID = null;
		try
		{
			// getExtras returns null when the intent has no extras; the caught
			// NullPointerException then leaves companyID null.
			companyID = getIntent().getExtras().getString("company_id");
		}
		catch(NullPointerException e) {}
		
		// An id passed in the intent takes priority over the company saved by the last successful
		// login.
		if(companyID == null) companyID = pref.getString("lastCompanyLogin", null);
		
		if(sEmail.equals(NOT_FOUND) || sPassword.equals(NOT_FOUND))
		{
			sEmail = null;
			sPassword = null;
			Commons.clearCache(context);
		}

		AsyncTasks.asyncInit(context, sEmail, sPassword, companyID);
	}
	
	@Override
	public void onInitCompleted(JSONObject response)
	{
		Log.d(TAG, "Response recieved");
		// A null response is treated as a network failure; the dialog's Retry replays asyncInit
		// with the current fields.
		if(response == null)
		{
			Log.d(TAG, "Null returned from server");
			showAlertAndExit(null, "Network Error", 0);
		}
		else
		{
			try
			{
				if(response.getString("status").equals("success"))
				{
					if(isServerUnderMaintenance(response))
					{
						Log.e(TAG, "Server Maintenance Check: Failed");
						String title = "Initialization Error";
						String message = MESSAGE_SERVER_MAINTENANCE;
						showAlertAndExit(title, message, 0);
					}
					else
					{
						Log.d(TAG, "Server Maintenance Check: Passed");
						int versionCheck = isApplicationOutdated(response);
						// Example: versionCheck 0 passes; 2 passes only once Continue has set
						// Commons.overrideAppUpdate; 1 never passes.
						if(versionCheck != 2 && versionCheck != 1 || (versionCheck == 2 && Commons.overrideAppUpdate))
						{
							Log.d(TAG, "App Version Check: Passed");
							Log.d(TAG, "Initialization Succeeded");
							// Without a login_response, the spinner and invalid-login hint are
							// hidden and the empty form is shown.
							if(response.has("login_response")) onLoginCompleted(response.getJSONObject("login_response"));
							else
							{
								progress.setVisibility(View.GONE);
								txtInvalidLogin.setVisibility(View.INVISIBLE);
								showLoginDialog();
							}
						}
						else
						{
							Commons.clearCache(context);
							Log.e(TAG, "App Version Check: Failed");
							String title = "Initialization Error";
							String message = "";
							if(versionCheck == 2) message = "A newer version of MobiRoster is available.";
							else if(versionCheck == 1) message = "This version of MobiRoster is outdated. Please update to continue";
							// Passing the check value makes the dialog add Update and, for 2,
							// Continue.
							showAlertAndExit(title, message, versionCheck);
						}
					}
				}
				else
				{
					String title = "Initialization Error";
					String message = "Unknown error. Contact Admin";
					showAlertAndExit(title, message, 0);
				}
			}
			catch (JSONException e)
			{
				String title = "Initialization Error";
				String message = "Unknown error. Contact Admin";
				showAlertAndExit(title, message, 0);
				e.printStackTrace();
			}
		}
	}
	
	private void showResetPasswordDialog()
	{
		layoutResetPassword.setVisibility(View.VISIBLE);
		layoutLoginFields.setVisibility(View.GONE);
		txtResetEmail.setText("");
		// The soft input mode is forced visible only when the field actually took focus; the
		// keyboard is then requested explicitly.
		if(txtResetEmail.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtResetEmail, 0);
	}
	
	private void showLoginDialog()
	{
		// Resets the button state left by execLogin and empties both fields, so returning after a
		// failure or cancel starts clean; the logo header is hidden too.
		btnLogin.setText("LOGIN");
		btnLogin.setEnabled(true);
		layoutLogoHead.setVisibility(View.GONE);
		layoutResetPassword.setVisibility(View.GONE);
		layoutLoginFields.setVisibility(View.VISIBLE);
		txtEmail.setText("");
		txtPassword.setText("");
		if(txtEmail.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtEmail, 0);
	}
	
	private void showAlertAndExit(String title, String message, final int versionCheck)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		if(title!=null)builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setCancelable(false);

		// Retry replays init with whatever sEmail, sPassword and companyID hold now.
		builder1.setPositiveButton("Retry", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				AsyncTasks.asyncInit(context, sEmail, sPassword, companyID);
			}
		});

		builder1.setNegativeButton("Exit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				SplashActivity.this.finish();
			}
		});
		
		// Update opens the store listing and finishes this activity.
		if (versionCheck == 2 || versionCheck == 1)
		{
			builder1.setNeutralButton("Update", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					String url = "https://play.google.com/store/apps/details?id=com.synthesize.mobiroster";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					dialog.cancel();
					SplashActivity.this.finish();
				}
			});
			
			if (versionCheck == 2)
			{
				// An AlertDialog.Builder keeps only one positive button, so Continue replaces
				// Retry here; it sets the process-wide override so the next init passes the
				// version check.
				builder1.setPositiveButton("Continue", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						Commons.overrideAppUpdate = true;
						AsyncTasks.asyncInit(context, sEmail, sPassword, companyID);
					}
				});
			}
		}

		builder1.create().show();
	}

	/**
	 * Returns 0 when current, 2 when below the max but not the min, and 1 when below the min; with
	 * min 10 and max 14, version 9 gives 1, 12 gives 2, and 14 gives 0. Missing keys throw
	 * JSONException; it also sets Commons.VERSION from versionName.
	 */
	private int isApplicationOutdated(final JSONObject response) throws JSONException
	{
		int versionCheck = 0;
		PackageInfo pInfo = null;
		try
		{
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		Commons.VERSION = pInfo.versionName;
		Log.d(TAG, "Current version is: " + currentVersion);

		int minSupportedVersion = Integer.parseInt(response.getString("version_android_min"));
		int maxSupportedVersion = Integer.parseInt(response.getString("version_android_max"));

		if (currentVersion < minSupportedVersion) versionCheck = 1; //App is too old
		else if (currentVersion < maxSupportedVersion) versionCheck = 2; //App is old but usable

		return versionCheck;
	}

	/**
	 * True only when "sm" equals exactly "yes"; a missing key throws JSONException, which the
	 * caller shows as an unknown error.
	 */
	private boolean isServerUnderMaintenance(final JSONObject response) throws JSONException
	{
		Log.d(TAG, "Server under maintenance? - " + response.getString("sm"));
		return response.getString("sm").equals("yes");
	}

	@Override
	protected void onDestroy()
	{
		if (thread != null) thread.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public void onLoginCompleted(JSONObject response)
	{
		if(response == null)
		{
			Log.d(TAG, "Null returned from server");
		}
		else
		{
			try
			{
				if(response.getString("status").equals("success"))
				{
					// Edits are staged on the shared editor and written only at the commit further
					// down; a JSONException before then leaves them unwritten.
					editor.putBoolean("isUserLoggerIn", true);
					
					JSONObject employee_details = response.getJSONObject("employee_details");
					JSONObject company_details = response.getJSONObject("company_details");
					Company.self = new Company();
					Company.self.id = company_details.getString("company_id");
					editor.putString("lastCompanyLogin", Company.self.id);
					
					Company.self.abn = company_details.getString("company_abn");
					Company.self.name = company_details.getString("company_name");
					Company.self.logo = ImageHelper.getRoundedCornerBitmap(ImageHelper.getBitmapFromString(company_details.getString("company_logo")), 500);
					Company.self.scheduleType = company_details.getInt("schedule_type");
					JSONObject payratesJSON = company_details.getJSONObject("payrates");
					Company.self.maxPayrate = payratesJSON.getDouble("max_payrate");
					Company.self.minPayrate = payratesJSON.getDouble("min_payrate");
					// These flags arrive as strings: "1" means true and any other value false.
					Company.self.showPayslipCalculations = (company_details.getString("payslip_format").equals("1")) ? true : false;
					Company.self.hasRosterBreaks = (company_details.getString("hasRosterBreaks").equals("1")) ? true : false;
					Company.self.sundayPayrate = payratesJSON.getDouble("sundayPayrate");
					Company.self.saturdayPayrate = payratesJSON.getDouble("saturdayPayrate");
					Company.self.setWorkingHours(company_details.getJSONObject("working_hours"));
					
					Stores.setStores(company_details.getJSONArray("stores"));
					Stats.self = new Stats(employee_details.getJSONObject("stats"));
					RosterAlerts.setRosterAlerts(employee_details.getJSONArray("next_up"));
					
					ArrayList<Integer> empStores = new ArrayList<Integer>();
					JSONArray empStoresJSON = employee_details.getJSONArray("stores");
					for(int i=0; i<empStoresJSON.length(); i++) empStores.add(empStoresJSON.getInt(i));
					// A payrate of the text "null" becomes 0 before parsing; position and
					// claimTaxFreeThreshold arrive as strings and are parsed to ints.
					Employee.self = new Employee(employee_details.getString("empid"), employee_details.getString("firstName"),
							employee_details.getString("middleName"), employee_details.getString("lastName"), employee_details.getString("email"),
							employee_details.getString("phone"), Float.parseFloat(employee_details.getString("payrate").equals("null") ? "0" : employee_details.getString("payrate")),
							Integer.parseInt(employee_details.getString("position")), employee_details.getString("contact_image"),
							Integer.parseInt(employee_details.getString("claimTaxFreeThreshold")), employee_details.getString("tfn"), "", "", empStores);
					
					Intent intent = new Intent(context, MainActivity.class);
					
					try
					{
						// Without extras, getExtras is null and the catch lets MainActivity open
						// at its default drawer position; gotoWall picks position 5, 4 or 3 by
						// role check order.
						Bundle extras = getIntent().getExtras();
						if(extras.getBoolean("gotoWall", false))
						{
							if(Employee.self.isAdmin()) FragmentNavigationDrawer.mCurrentSelectedPosition = 5;
							else if(Employee.self.isManager()) FragmentNavigationDrawer.mCurrentSelectedPosition = 4;
							else if(Employee.self.isStaff()) FragmentNavigationDrawer.mCurrentSelectedPosition = 3;
						}					
						else if(extras.getBoolean("gotoRosters", false))
						{
						}
					}
					catch(Exception e) {}
					
					
					Log.d(TAG, "email: " + sEmail);
					// Credentials are saved only after a successful login, so the next start's
					// init can sign in without the form.
					editor.putString("email", sEmail);
					editor.putString("password", sPassword);
					editor.putString("empid", employee_details.getString("empid"));
					editor.commit();
					
					Log.d(TAG, "Initializing Notifications");
					try
					{
						// Notification setup failures are caught so they cannot block the login.
						GCM.init(context);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					
					Toast.makeText(context, "Logged in to " + Company.self.name, Toast.LENGTH_SHORT).show();
					if(intent!=null)context.startActivity(intent);
					((Activity) context).finish();
					Log.d(TAG, "success");
				}
				else if(response.getString("status").equals("pending_selection"))
				{
					// The credentials are stored before the picker is shown because the picker's
					// click handler reads them back from preferences.
					progress.setVisibility(View.GONE);
					editor = pref.edit();
					editor.putString("email", sEmail);
					editor.putString("password", sPassword);
					editor.commit();
					
					JSONArray companies = response.getJSONArray("companies");
					
					final ArrayList<Company> arrayCompanies = new ArrayList<Company>();
					for(int i=0; i<companies.length(); i++){
						Company temp = new Company();
						temp.id = companies.getJSONObject(i).getString("company_id");
						temp.logo = ImageHelper.getRoundedCornerBitmap(ImageHelper.getBitmapFromString(companies.getJSONObject(i).getString("logo")), 500);
						temp.name = companies.getJSONObject(i).getString("name");
						arrayCompanies.add(temp);
					}
					
					AlertDialog.Builder builderCompanies = new AlertDialog.Builder(context);
					LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_company_select, null);
					final ListView listCompanies = (ListView)view.findViewById(R.id.listCompanies);
					// A pick re-runs init with the stored credentials and the chosen company id,
					// so its result comes back through the same init handling.
					listCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							sEmail = pref.getString("email", NOT_FOUND);
							sPassword = pref.getString("password", NOT_FOUND);
							companyID = arrayCompanies.get(position).id;
							AsyncTasks.asyncInit(context, sEmail, sPassword, companyID);
							dialogCompanies.dismiss();
						}
			        });
					
					CompanySelectAdapter companyAdapter = new CompanySelectAdapter(context, arrayCompanies);
					listCompanies.setAdapter(companyAdapter);
					
					builderCompanies.setTitle("Select Company");
					builderCompanies.setView(view);
					builderCompanies.setCancelable(false);
					// Cancel drops the credentials, clears the cache and returns to the empty
					// login form.
					builderCompanies.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sEmail = null;
							sPassword = null;
							Commons.clearCache(context);
							showLoginDialog();
							dialog.dismiss();
						}
					});
					
					dialogCompanies = builderCompanies.create();
					dialogCompanies.show();
				}
				else
				{
					// Any status other than success or pending_selection is treated as a failed
					// login.
					Log.e(TAG, "Login Failed");
					Commons.clearCache(context);
					btnLogin.setText("LOGIN");
					btnLogin.setEnabled(true);
					// The form is shown only if hidden, since showLoginDialog would clear the
					// email the user just typed.
					if(layoutLoginFields.getVisibility() != View.VISIBLE) showLoginDialog();
					// The invalid-login hint appears only when credentials were actually sent, so
					// a start with nothing stored shows the plain form.
					if(sEmail != null && sPassword != null) txtInvalidLogin.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				progress.setVisibility(View.GONE);
				btnLogin.setText("LOGIN");
				btnLogin.setEnabled(true);
				if(layoutLoginFields.getVisibility() != View.VISIBLE) showLoginDialog();
				Toast.makeText(context, "Unknown error. Contact Admin", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Schedules SplashActivity through AlarmManager 100 ms ahead, then ends the process with
	 * System.exit; FLAG_CANCEL_CURRENT replaces any pending intent with the same request code.
	 */
	public static void restartApp(Context context)
	{
		Intent mStartActivity = new Intent(context, SplashActivity.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}
	
	@Override
	public void onForgotPasswordResponse(JSONObject response, final String resetEmail)
	{
		Log.d(TAG, "Response recieved");
		if(response == null)
		{
			Log.d(TAG, "Null returned from server");
			// This reuses the init alert, whose Retry replays asyncInit with the stored fields.
			showAlertAndExit(null, "Network Error", 0);
		}
		else
		{
			try
			{
				// On success, a dialog names the address and its Okay returns to the login form;
				// failed statuses and JSON errors only show a toast and leave the reset form open.
				if(response.getString("status").equals("success"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("");
					
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_text, null);
					TextView txtMsg = (TextView) view.findViewById(R.id.textItem);
					txtMsg.setText("A reset link has been sent to " + resetEmail + ". Kindly follow the instructions in the email to reset your password.");
					txtMsg.setTypeface(Commons.getTypefaceLight(context));
					
					builder.setView(view);

					builder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							showLoginDialog();
						}
					});

					builder.create().show();
				}
				else Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}

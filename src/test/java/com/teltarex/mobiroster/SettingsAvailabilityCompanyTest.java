/*
 * Drives the app end to end under Robolectric against the test server from AppTestBase: settings
 * opened from the main menu, notification switches checked by feeding GCM-style pushes, profile
 * and password edits, company switching, weekly availability editing, and the three-step company
 * sign-up. Private helpers find preference rows, list rows and spinner items by key or text and
 * tap them, then let the main looper settle, so each test reads as a series of user actions.
 * Static state in GCMIntentService and FragmentStaff outlives a single test, so resetStatics
 * clears it before each one. The availability helpers read the seven day rows and wait out each
 * request's progress dialog before the test reads the result.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltarex.data.Employee;
import com.teltarex.data.Stores;
import com.teltarex.gcmservices.GCMIntentService;
import com.teltarex.generic.Server;
import com.teltarex.helper.DateTimeHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsAvailabilityCompanyTest extends AppTestBase {

	/**
	 * Runs before each test because statics keep their values across tests in one JVM; without
	 * clearing FragmentStaff.employees, a later waitFor on it would pass at once on the previous
	 * test's list.
	 */
	@Before
	public void resetStatics() {
		GCMIntentService.notificationCount = new int[3];
		FragmentStaff.employees = null;
	}

	/** Opens Settings through the drawer's options menu item "Settings". */
	private SettingsActivity openSettings(Activity main) {
		Menu menu = shadowOf(main).getOptionsMenu();
		assertNotNull(menu);
		// The id stays -1 if no item has the title Settings, and the click assertion below then
		// fails.
		int id = -1;
		for (int i = 0; i < menu.size(); i++)
			if ("Settings".contentEquals(menu.getItem(i).getTitle())) id = menu.getItem(i).getItemId();
		assertTrue(shadowOf(main).clickMenuItem(id));
		return follow(main, SettingsActivity.class);
	}

	/** The settings row with that key, tapped when asked. */
	private static Preference pref(SettingsActivity settings, String key, boolean tap) {
		// Settings rows live in the activity's ListView with the framework list id, so only rows
		// the adapter holds can be found, and items that are not Preferences are skipped.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// The tap goes through the list's item click with the row's position and id, the
				// same path a user tap takes, so the preference's own click handling runs.
				if (tap) list.performItemClick(null, i, adapter.getItemId(i));
				// Settles even when not tapping, so pending work finishes before the caller reads
				// the row.
				settle();
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private static Preference clickPref(SettingsActivity settings, String key) {
		return pref(settings, key, true);
	}

	/** Taps the row of a list whose view shows that text. */
	private static void clickRow(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter and matched on its company-name text;
			// the first exact match is tapped.
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.txtCompanyName);
			if (name.getText().toString().equals(text)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A push as GCM delivers it, of that type for company 1. */
	private static void push(String type) {
		// Written with single quotes to avoid escaping; the next line turns them into double
		// quotes so the msg extra is valid JSON.
		String msg = "{'type':'" + type + "','company_id':'1','message':'News','parentId':'1','empName':'Alice'}";
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg.replace('\'', '"'));
		// The service is created and handles the intent at once on the test thread, so any
		// notification is posted before the next assertion.
		Robolectric.buildIntentService(GCMIntentService.class, gcm).create().handleIntent();
	}

	private static int notices(Activity a) {
		// Counts every notification currently posted, so the total grows only by the pushes that
		// produced one.
		return shadowOf((NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	private static void clickDialog(int which) {
		// which is a DialogInterface button constant such as BUTTON_POSITIVE.
		latestDialog().getButton(which).performClick();
	}

	@Test
	public void settingsFromTheDrawerMenu() {
		MainActivity main = login("staff1@shop.test", "staff123");
		SettingsActivity settings = openSettings(main);
		assertEquals("Logged in to Corner Grocer", pref(settings, "pref_change_company", false).getSummary().toString());

		// Turning the roster switch off stops roster notices; company notices still show.
		assertFalse(((CheckBoxPreference) clickPref(settings, "pref_notify_roster")).isChecked());
		push("roster");
		// Roster push posts nothing; the company push brings the count to 1 and the wall comment
		// to 2.
		assertEquals(0, notices(main));
		push("company");
		assertEquals(1, notices(main));
		push("wallcomment");
		assertEquals(2, notices(main));
		// Tapping the wall switch turns it off in the same way, so a further wall comment leaves
		// the count at 2.
		clickPref(settings, "pref_notify_wall");
		push("wallcomment");
		assertEquals(2, notices(main));

		// The profile form is opened only after the staff list has loaded, and its fields are
		// checked against the logged-in user.
		waitFor("the staff list", () -> FragmentStaff.employees != null);
		clickPref(settings, "pref_edit_profile");
		AddStaffActivity edit = follow(settings, AddStaffActivity.class);
		assertEquals("staff1@shop.test", ((TextView) edit.findViewById(R.id.lblEmail)).getText().toString());
		assertEquals("Sam", ((TextView) edit.findViewById(R.id.txtFirstName)).getText().toString());
		clickPref(settings, "pref_edit_availability");
		assertEquals(AvailabilityActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Change own password: the dialog's checks, then the change restarts to the login form.
		clickPref(settings, "pref_change_password");
		AlertDialog dialog = latestDialog();
		dialog.findViewById(R.id.btnDone).performClick();
		// Each Done press checks in order: empty, under six characters (abc12 has five), then a
		// mismatch between the two fields.
		assertEquals("Password cannot be empty", latestToast());
		((TextView) dialog.findViewById(R.id.txtNewPassword)).setText("abc12");
		((TextView) dialog.findViewById(R.id.txtNewPasswordConfirm)).setText("abc12");
		dialog.findViewById(R.id.btnDone).performClick();
		assertEquals("Password must be atleast six characters", latestToast());
		((TextView) dialog.findViewById(R.id.txtNewPassword)).setText("secret99");
		dialog.findViewById(R.id.btnDone).performClick();
		assertEquals("Passwords don't match", latestToast());
		((TextView) dialog.findViewById(R.id.txtNewPasswordConfirm)).setText("secret99");
		assertTrue(reachesRestart(() -> {
			dialog.findViewById(R.id.btnDone).performClick();
			// The condition is always false, so this wait cannot end by its condition; the restart
			// triggered by Done is what reachesRestart must see to return true.
			waitFor("the restart", () -> false);
		}));
		assertEquals("Password changed successfully", latestToast());

		// Dialogs from the old session are dropped so latestDialog refers only to the new start.
		ShadowAlertDialog.reset();
		SplashActivity splash = startApp();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutLoginFields).getVisibility());
		submitLogin(splash, "staff1@shop.test", "staff123");
		// The old password is now rejected and the new one logs in.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.txtInvalidLogin).getVisibility());
		submitLogin(splash, "staff1@shop.test", "secret99");
		waitFor("the login", splash::isFinishing);
		assertNotNull(follow(splash, MainActivity.class));
	}

	@Test
	public void settingsAndTheCompanyFormOutliveRecreation() {
		MainActivity main = login("staff1@shop.test", "staff123");
		settle();
		// Menu item id 1 is clicked and the activity it starts is built by hand here, so the test
		// holds the controller and can recreate it.
		shadowOf(main).clickMenuItem(1);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Recreation runs a destroy and create cycle; the company summary and the availability row
		// must still work afterwards.
		settings.recreate();
		assertEquals("Logged in to Corner Grocer", pref(settings.get(), "pref_change_company", false).getSummary().toString());
		clickPref(settings.get(), "pref_edit_availability");
		assertEquals(AvailabilityActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

		// The company form, recreated while the camera takes the logo, still crops it.
		Robolectric.setupContentProvider(PeopleTest.HostMediaStore.class, "media");
		ActivityController<AddCompanyActivity> add = Robolectric.buildActivity(AddCompanyActivity.class).setup();
		add.get().findViewById(R.id.imgCompanyLogo).performClick();
		latestDialog().findViewById(R.id.optCamera).performClick();
		// The capture Uri is read before recreation; afterwards the result for request code 1 must
		// start the next activity with this same Uri, so it has to be restored across the restart.
		Uri capture = add.get().mImageCaptureUri;
		add.recreate();
		add.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(capture, shadowOf(add.get()).getNextStartedActivityForResult().intent.getData());
		// Request code 2 then returns a 40 by 40 bitmap in the data extra; this step passes as
		// long as handling it throws nothing.
		add.get().onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void changeCompanyRestartsIntoThePickedOne() {
		SplashActivity splash = startApp();
		submitLogin(splash, "staff2@shop.test", "staff234");
		// staff2 belongs to two companies, so login shows a picker; Corner Grocer is chosen first.
		clickRow((ListView) latestDialog().findViewById(R.id.listCompanies), "Corner Grocer");
		waitFor("the login", splash::isFinishing);
		SettingsActivity settings = openSettings(follow(splash, MainActivity.class));

		clickPref(settings, "pref_change_company");
		// The company list arrives asynchronously; the wait holds until the latest alert dialog's
		// view is a ListView rather than an earlier dialog.
		waitFor("the companies", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(latestDialog()).getView() instanceof ListView);
		ListView companies = (ListView) shadowOf(latestDialog()).getView();
		assertEquals(2, companies.getAdapter().getCount());
		// Picking the other company must end in a restart.
		assertTrue(reachesRestart(() -> clickRow(companies, "Second Cafe")));

		// The restarted app logs straight in to the company picked.
		SplashActivity again = startApp();
		waitFor("the login", again::isFinishing);
		assertEquals("Logged in to Second Cafe", latestToast());
		assertEquals("5", Employee.self.getEmpid());
		assertNotNull(follow(again, MainActivity.class));
	}

	// ---- availability

	private static LinearLayout rows(AvailabilityActivity a) {
		// One child per day of the week, in display order.
		return (LinearLayout) a.findViewById(R.id.listAvailability);
	}

	/**
	 * Reads the slot texts under one day row, in display order; day is the child index, 0 being
	 * the first row of the week.
	 */
	private static List<String> slots(AvailabilityActivity a, int day) {
		ViewGroup list = (ViewGroup) rows(a).getChildAt(day).findViewById(R.id.listAvailabilities);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtSlot)).getText().toString());
		return texts;
	}

	private static String dayLabel(AvailabilityActivity a, int day) {
		return ((TextView) rows(a).getChildAt(day).findViewById(R.id.lblDate)).getText().toString();
	}

	/**
	 * Matches on the item's toString, selects it and idles the main looper so the spinner's
	 * selection listener runs before the next step.
	 */
	private static void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getAdapter().getItem(i).toString().equals(item)) {
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/**
	 * Opens the add dialog on one day row, picks From and To, saves, and waits for the save
	 * request's reply.
	 */
	private static void addSlot(AvailabilityActivity a, int day, String from, String to) {
		rows(a).getChildAt(day).findViewById(R.id.lblAdd).performClick();
		AlertDialog dialog = latestDialog();
		select((Spinner) dialog.findViewById(R.id.spnTimeFrom), from);
		select((Spinner) dialog.findViewById(R.id.spnTimeTo), to);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitReply();
	}

	/** Waits until the progress dialog that the button's request showed is gone. */
	private static void awaitReply() {
		// Idling first lets the request show its progress dialog, so the dialog captured here is
		// that one.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the reply", () -> !progress.isShowing());
	}

	@Test
	public void availabilityForThisAndNextWeek() {
		MainActivity main = login("staff1@shop.test", "staff123");
		SettingsActivity settings = openSettings(main);
		clickPref(settings, "pref_edit_availability");
		AvailabilityActivity avail = follow(settings, AvailabilityActivity.class);
		// The week's rows are filled after a load, so the test waits for all seven.
		waitFor("the week", () -> rows(avail).getChildCount() == 7);

		LocalDate today = LocalDate.now();
		// getValue runs from Monday 1 to Sunday 7, so the value mod 7 is the days since Sunday: 3
		// back on a Wednesday, 0 on a Sunday, giving the Sunday that starts this week, which row 0
		// must show.
		LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
		assertEquals(DateTimeHelper.getFormattedDate(sunday.toString(), 4), dayLabel(avail, 0));

		// Save is offered only for a From before To.
		rows(avail).getChildAt(0).findViewById(R.id.lblAdd).performClick();
		select((Spinner) latestDialog().findViewById(R.id.spnTimeFrom), "12:00");
		select((Spinner) latestDialog().findViewById(R.id.spnTimeTo), "12:00");
		// Equal times, 12:00 to 12:00, leave Save disabled.
		assertFalse(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		latestDialog().dismiss();

		addSlot(avail, 0, "09:00", "12:00");
		// The label shows both times and the length: 09:00 to 12:00 is 3.0 hrs.
		assertEquals(Arrays.asList("09:00 - 12:00   [ 3.0 hrs ]"), slots(avail, 0));
		addSlot(avail, 0, "11:00", "13:00");
		// 11:00 to 13:00 overlaps 09:00 to 12:00 and is refused with a toast; 14:00 to 15:30 fits,
		// giving two slots.
		assertEquals("Overlapping Availability", latestToast());
		addSlot(avail, 0, "14:00", "15:30");
		assertEquals(2, slots(avail, 0).size());
		((ViewGroup) rows(avail).getChildAt(0).findViewById(R.id.listAvailabilities)).getChildAt(1)
				.findViewById(R.id.btnRemove).performClick();
		// Removing the second slot, 14:00 to 15:30, asks for confirmation; only the 09:00 slot
		// should remain.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		awaitReply();
		assertEquals(Arrays.asList("09:00 - 12:00   [ 3.0 hrs ]"), slots(avail, 0));

		// Next week: its own dates and slots.
		avail.findViewById(R.id.radioNext).performClick();
		assertEquals(DateTimeHelper.getFormattedDate(sunday.plusDays(7).toString(), 4), dayLabel(avail, 0));
		assertEquals(0, slots(avail, 0).size());
		addSlot(avail, 2, "15:00", "16:00");
		// 15:00 to 16:00 on day row 2 is 1.0 hrs.
		assertEquals(Arrays.asList("15:00 - 16:00   [ 1.0 hrs ]"), slots(avail, 2));

		// Copy replaces next week's slots with this week's.
		avail.findViewById(R.id.radioCurrent).performClick();
		// Copy is run while the current week is selected and then confirmed.
		shadowOf(avail).clickMenuItem(R.id.action_copy_availabilities);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		awaitReply();
		// Called a second time so that, if a second progress dialog shows after the first reply,
		// the test waits for that one too.
		awaitReply();
		avail.findViewById(R.id.radioNext).performClick();
		assertEquals(Arrays.asList("09:00 - 12:00   [ 3.0 hrs ]"), slots(avail, 0));
		// The day 2 slot added to next week is gone, so the copy replaces next week's slots rather
		// than merging with them.
		assertEquals(0, slots(avail, 2).size());
	}

	// ---- add a company

	@Test
	public void addCompanyFromItsLauncherEntry() throws Exception {
		// Lists every launcher activity of this package and keeps the entry for
		// AddCompanyActivity, showing that the form has its own launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
		Intent entry = null;
		for (ResolveInfo r : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0))
			if (r.activityInfo.name.equals(AddCompanyActivity.class.getName()))
				entry = new Intent(launch).setClassName(r.activityInfo.packageName, r.activityInfo.name);
		assertNotNull("no launcher entry", entry);
		AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class, entry).setup().get();
		TextView step = (TextView) add.findViewById(R.id.txtScreenNumber);
		View next = add.findViewById(R.id.btnNext);
		assertEquals("1 of 3", step.getText().toString());

		// Step 1, the company, with its checks.
		next.performClick();
		// A failed check toasts and keeps the form on step 1.
		assertEquals("Company name cannot be empty", latestToast());
		assertEquals("1 of 3", step.getText().toString());
		type(add, R.id.txtCompanyName, "New Bakery");
		type(add, R.id.txtCompanyABN, "98 765 432 109");
		next.performClick();
		assertEquals("Select schedule type", latestToast());
		((Spinner) add.findViewById(R.id.spnScheduleType)).setSelection(1);
		((Spinner) add.findViewById(R.id.spnWeekStart)).setSelection(2);
		select((Spinner) add.findViewById(R.id.spnTimezone), "Australia/Sydney");
		type(add, R.id.txtSundayPayrate, "32.5");
		type(add, R.id.txtSaturdayPayrate, "27");
		type(add, R.id.txtWorkStart, "8");
		next.performClick();
		// With WorkStart set but WorkEnd empty, the step is refused; WorkEnd is typed next and the
		// Next after the logo advances.
		assertEquals("Enter working hours", latestToast());
		type(add, R.id.txtWorkEnd, "20");

		// A logo picked from the gallery and cropped by the host's crop app.
		add.findViewById(R.id.imgCompanyLogo).performClick();
		latestDialog().findViewById(R.id.optGallery).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// The gallery result carries a content Uri, and the form answers by starting a crop
		// activity for it.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap logo = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		// A 50 by 40 bitmap of one solid colour, so its size and centre pixel can be checked after
		// it passes through the server.
		logo.eraseColor(0xff3366cc);
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", logo));
		next.performClick();
		assertEquals("2 of 3", step.getText().toString());

		// Step 2, the stores.
		next.performClick();
		// An empty store list is refused and the form stays on step 2.
		assertEquals("Add atleast one store", latestToast());
		assertEquals("2 of 3", step.getText().toString());
		type(add, R.id.txtStoreCode, "MAIN");
		// This first Add Store, with only a code typed, must add no row, since the list ends with
		// exactly two stores.
		add.findViewById(R.id.btnAddStore).performClick();
		type(add, R.id.txtStoreName, "Main Street");
		add.findViewById(R.id.btnAddStore).performClick();
		type(add, R.id.txtStoreCode, "HBR");
		type(add, R.id.txtStoreName, "Harbour");
		add.findViewById(R.id.btnAddStore).performClick();
		assertEquals(2, ((ListView) add.findViewById(R.id.listStores)).getAdapter().getCount());
		next.performClick();
		assertEquals("3 of 3", step.getText().toString());

		// Step 3, the admin.
		next.performClick();
		assertEquals("Email cannot be empty", latestToast());
		type(add, R.id.txtEmail, "owner@bakery.test");
		next.performClick();
		assertEquals("First name cannot be empty", latestToast());
		type(add, R.id.txtFirstName, "Olive");
		type(add, R.id.txtLastName, "Owner");
		next.performClick();
		// The last Next sends the company; the activity finishes once the server accepts it.
		waitFor("the company added", add::isFinishing);
		assertEquals("Added", latestToast());

		assertNotNull(server.companyIdByName("New Bakery"));
		// The admin's password is taken from the server's sent mails, joined into one text, as the
		// first run of non-space characters after "Password: ".
		Matcher m = Pattern.compile("Password: (\\S+)").matcher(String.join("\n", server.mails));
		assertTrue(m.find());
		String password = m.group(1);
		while (shadowOf(add).getNextStartedActivity() != null) ;
		ShadowAlertDialog.reset();
		login("owner@bakery.test", password);
		assertEquals("Logged in to New Bakery", latestToast());
		// The new admin's position and both stores, in the order they were added, come back from
		// the server on login.
		assertEquals(1, Employee.self.getPosition());
		assertEquals(2, Stores.getCount());
		assertEquals("Main Street", Stores.getStoreByIndex(0).description);
		assertEquals("Harbour", Stores.getStoreByIndex(1).description);

		// The logo sent is the picked image itself, not the default one nor the object's text.
		List<NameValuePair> ask = Arrays.asList(new BasicNameValuePair("mode", "fetchUserCompanies"),
				new BasicNameValuePair("empid", Employee.self.getEmpid()));
		// Asks the server directly, without the UI, for the admin's companies.
		JSONObject companies = Server.makeHttpRequest(ask, false);
		// The logo field is Base64 text; decoding it and then the image bytes must give back the
		// 50 by 40 size.
		byte[] sent = Base64.decode(companies.getJSONArray("companies").getJSONObject(0).getString("logo"), Base64.DEFAULT);
		Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(50, got.getWidth());
		assertEquals(40, got.getHeight());
		int pixel = got.getPixel(25, 20);
		// The centre pixel (25, 20) must lie within 15 of the red 0x33 and blue 0xcc of the fill
		// colour, so a default image fails.
		assertTrue(Math.abs(Color.red(pixel) - 0x33) < 16 && Math.abs(Color.blue(pixel) - 0xcc) < 16);
	}
}

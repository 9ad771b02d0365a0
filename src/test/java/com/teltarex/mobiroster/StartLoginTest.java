/*
 * Runs the app's start-up paths under Robolectric against the test server from AppTestBase: first
 * launch and stored logins, network, maintenance and version dialogs, the drawer of each role,
 * picking between two companies, and the password reset form. Small helpers read the splash form's
 * visibility, dialog messages and buttons, and drawer row labels. nextDialog waits for a dialog
 * other than the one just handled, so each step checks the fresh dialog rather than a stale one.
 * Stored login state is read through the app's shared preferences.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltarex.data.Company;
import com.teltarex.generic.Commons;
import com.teltarex.generic.Server;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, company pick, password reset, drawer navigation and Back. */
public class StartLoginTest extends AppTestBase {

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private static boolean formShown(SplashActivity splash) {
        return splash.findViewById(R.id.layoutLoginFields).getVisibility() == View.VISIBLE;
    }

    /**
     * Polls until the latest dialog is a different object from previous and is showing; with
     * previous null, any showing dialog ends the wait.
     */
    private static AlertDialog nextDialog(AlertDialog previous) {
        waitFor("a new dialog", () -> latestDialog() != previous && latestDialog().isShowing());
        return latestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String button(AlertDialog dialog, int which) {
        // A hidden button reads as an empty string, so a test can assert that a dialog offers no
        // such button.
        return dialog.getButton(which).getVisibility() == View.VISIBLE ? dialog.getButton(which).getText().toString() : "";
    }

    /** Clicks a dialog button; the dialog hands the click to its handler on the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView drawer(MainActivity main) {
        // The navigation drawer fragment's root view is the ListView of drawer rows.
        return (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static String rowLabel(ListView drawer, int position) {
        // Builds a fresh row view for that position, with no view to reuse, and reads its name
        // label.
        View row = drawer.getAdapter().getView(position, null, drawer);
        return ((TextView) row.findViewById(R.id.lblName)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return Commons.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartShowsTheFormAndAStoredLoginGoesStraightIn() {
        SplashActivity splash = startApp();
        assertTrue(formShown(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
        assertFalse(splash.findViewById(R.id.txtInvalidLogin).getVisibility() == View.VISIBLE);

        submitLogin(splash, "staff1@shop.test", "wrong-one");
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtInvalidLogin).getVisibility());
        assertTrue(formShown(splash));
        assertFalse(splash.isFinishing());
        assertTrue(((TextView) splash.findViewById(R.id.btnLogin)).isEnabled());
        // A failed login stores no email, so the next start would show the form again.
        assertNull(prefs().getString("email", null));

        submitLogin(splash, "staff1@shop.test", "staff123");
        waitFor("the login", splash::isFinishing);
        follow(splash, MainActivity.class);
        // A successful login stores the email that the next start uses.
        assertEquals("staff1@shop.test", prefs().getString("email", null));

        SplashActivity again = startApp();
        // With a stored login, the splash skips the form and finishes straight into the main
        // screen, whose first drawer row shows the user's name.
        assertFalse(formShown(again));
        assertTrue(again.isFinishing());
        MainActivity main = follow(again, MainActivity.class);
        assertEquals("Logged in to Corner Grocer", latestToast());
        assertEquals("Sam Staff", rowLabel(drawer(main), 0));
    }

    /** A stored login whose password has changed since shows the form with the invalid-login label. */
    @Test
    public void storedLoginWithAChangedPasswordShowsTheForm() {
        login("staff1@shop.test", "staff123");
        List<NameValuePair> change = new ArrayList<>();
        change.add(new BasicNameValuePair("mode", "editStaff"));
        change.add(new BasicNameValuePair("company_id", "1"));
        change.add(new BasicNameValuePair("empid", "3"));
        // The password is changed on the server directly, sent as the MD5 hash of the new text, so
        // the login the app has stored no longer matches.
        change.add(new BasicNameValuePair("password", Commons.getMD5Hash("changed1")));
        Server.makeHttpRequest(change, false);

        SplashActivity splash = startApp();
        assertTrue(formShown(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtInvalidLogin).getVisibility());

        // a wrong password typed in the form keeps the typed email
        submitLogin(splash, "staff1@shop.test", "staff123");
        // The login button is enabled again once the reply is handled, which marks the end of the
        // failed attempt.
        waitFor("the reply", () -> splash.findViewById(R.id.btnLogin).isEnabled());
        assertTrue(formShown(splash));
        assertEquals("staff1@shop.test", ((TextView) splash.findViewById(R.id.txtEmail)).getText().toString());
    }

    @Test
    public void networkErrorAndMaintenanceDialogsRetryAndExit() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so requests to it fail and the splash shows Network Error.
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The server address comes from this property: first the dead port, then the test server
        // again before Retry.
        System.setProperty("mobiroster.server", "http://localhost:" + deadPort + "/");
        SplashActivity splash = startApp();
        AlertDialog offline = nextDialog(null);
        assertEquals("Network Error", message(offline));

        System.setProperty("mobiroster.server", server.url());
        server.maintenance = "yes";
        // Retry while the server is in maintenance gives the maintenance dialog, with Retry and
        // Exit but no neutral button.
        press(offline, DialogInterface.BUTTON_POSITIVE);
        AlertDialog dialog = nextDialog(offline);
        assertEquals("Server under maintenance", message(dialog));
        assertEquals("Retry", button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Exit", button(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("", button(dialog, DialogInterface.BUTTON_NEUTRAL));

        server.maintenance = "no";
        // With maintenance off, Retry reaches the login form and closes the dialog.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor("the login form after Retry", () -> formShown(splash));
        assertFalse(dialog.isShowing());

        server.maintenance = "yes";
        // A second splash during maintenance; Exit finishes it without showing the form.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog again = nextDialog(dialog);
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertFalse(formShown(second));
    }

    @Test
    public void versionGateOffersContinueOrUpdate() {
        // Raising versionMax to 2 gives the optional dialog with Continue, Update and Exit, and
        // Continue goes on to the form.
        server.versionMax = 2;
        SplashActivity splash = startApp();
        AlertDialog optional = nextDialog(null);
        assertEquals("A newer version of MobiRoster is available.", message(optional));
        assertEquals("Continue", button(optional, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Update", button(optional, DialogInterface.BUTTON_NEUTRAL));
        assertEquals("Exit", button(optional, DialogInterface.BUTTON_NEGATIVE));
        press(optional, DialogInterface.BUTTON_POSITIVE);
        waitFor("the login form after Continue", () -> formShown(splash));

        // Raising versionMin to 2 makes the update required; Retry brings the dialog back while
        // the minimum stays raised.
        server.versionMin = 2;
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog required = nextDialog(optional);
        assertEquals("This version of MobiRoster is outdated. Please update to continue", message(required));
        assertEquals("Retry", button(required, DialogInterface.BUTTON_POSITIVE));
        press(required, DialogInterface.BUTTON_POSITIVE);
        AlertDialog retried = nextDialog(required);
        // Update opens the app's store page with ACTION_VIEW and finishes the splash.
        press(retried, DialogInterface.BUTTON_NEUTRAL);
        Intent view = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertTrue(second.isFinishing());
        assertFalse(formShown(second));
    }

    @Test
    public void eachRoleGetsItsDrawerAndEveryRowOpensItsScreen() {
        // Each row holds email, password, then the drawer titles after the first row, which is the
        // profile: admin has 8 entries, so 7 drawer rows.
        String[][] roles = {
                { "admin@shop.test", "admin123", "People", "Rosters", "Payslips", "Reports", "Wall", "About" },
                { "manager@shop.test", "manager123", "People", "Rosters", "Reports", "Wall", "About" },
                { "staff1@shop.test", "staff123", "People", "Rosters", "Wall", "About" } };
        Map<String, Class<?>> screens = Map.of("People", FragmentStaff.class, "Rosters", FragmentRosters.class,
                "Payslips", FragmentPayslips.class, "Reports", FragmentReports.class, "Wall", FragmentWall.class,
                "About", FragmentAbout.class);
        MainActivity main = null;
        for (String[] role : roles) {
            // A fresh install: no stored login, and no dialog of the previous role's screens.
            Commons.clearCache(RuntimeEnvironment.getApplication());
            ShadowAlertDialog.reset();
            main = login(role[0], role[1]);
            assertEquals("Logged in to Corner Grocer", latestToast());
            assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentMyProfile);
            ListView drawer = drawer(main);
            // The row count is length minus 1, because the two credentials are not rows but the
            // profile row is.
            assertEquals(role.length - 1, drawer.getAdapter().getCount());
            // Positions 1 to length minus 2 map to the title at position plus 1: for admin,
            // position 1 is People and position 6 is About.
            for (int position = 1; position < role.length - 1; position++) {
                String title = role[position + 1];
                assertEquals(title, rowLabel(drawer, position));
                drawer.performItemClick(null, position, position);
                settle();
                assertEquals(title, main.getTitle().toString());
                // Each row sets the activity title and puts its fragment class in the container;
                // row 0 then goes back to the profile.
                assertEquals(screens.get(title), main.getFragmentManager().findFragmentById(R.id.container).getClass());
            }
            drawer.performItemClick(null, 0, 0);
            settle();
            assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentMyProfile);
        }

        // Back twice within 2.5 s exits; a second press after the window only warns again.
        main.onBackPressed();
        assertEquals("Press back again to exit", latestToast());
        assertFalse(main.isFinishing());
        // 2600 ms passes the 2.5 s window, so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Toasts are reset so the next check sees a new warning and not the earlier one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press back again to exit", latestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Idling past the window once more lets any pending timer run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    }

    @Test
    public void personInTwoCompaniesPicksOneOrCancels() {
        SplashActivity splash = startApp();
        submitLogin(splash, "staff2@shop.test", "staff234");
        AlertDialog pick = latestDialog();
        assertEquals("Select Company", shadowOf(pick).getTitle().toString());
        ListView companies = pick.findViewById(R.id.listCompanies);
        assertEquals(2, companies.getAdapter().getCount());
        // Cancel on the picker returns to the form, stores no email and leaves login enabled.
        press(pick, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(formShown(splash));
        assertFalse(pick.isShowing());
        assertNull(prefs().getString("email", null));
        assertTrue(((TextView) splash.findViewById(R.id.btnLogin)).isEnabled());

        submitLogin(splash, "staff2@shop.test", "staff234");
        AlertDialog again = nextDialog(pick);
        ListView list = again.findViewById(R.id.listCompanies);
        int cafe = -1;
        // Second Cafe's row index is found by its name label rather than assumed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txtCompanyName)).getText().toString().equals("Second Cafe")) cafe = i;
        }
        list.performItemClick(null, cafe, cafe);
        waitFor("the company's login", splash::isFinishing);
        MainActivity main = follow(splash, MainActivity.class);
        assertEquals("Logged in to Second Cafe", latestToast());
        // The chosen company becomes Company.self, matched against the server's id for that name,
        // and its drawer has 6 rows.
        assertEquals(server.companyIdByName("Second Cafe"), Company.self.id);
        assertEquals(6, drawer(main).getAdapter().getCount());

        // The next start logs in to the company last picked, without asking again.
        ShadowAlertDialog.reset();
        SplashActivity restart = startApp();
        follow(restart, MainActivity.class);
        assertEquals("Logged in to Second Cafe", latestToast());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() {
        SplashActivity splash = startApp();
        click(splash, R.id.btnForgotPassword);
        // Forgot password swaps the login form for the reset layout.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutResetPassword).getVisibility());
        assertFalse(formShown(splash));

        // Sending with an empty email only toasts, and no mail goes out.
        click(splash, R.id.btnResetEmail);
        assertEquals("Enter email", latestToast());
        assertTrue(server.mails.isEmpty());

        type(splash, R.id.txtResetEmail, "staff1@shop.test");
        click(splash, R.id.btnResetEmail);
        // The wait needs a dialog holding the textItem view, which tells the confirmation apart
        // from other dialogs.
        waitFor("the reset confirmation", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.textItem) != null);
        AlertDialog done = latestDialog();
        assertTrue(((TextView) done.findViewById(R.id.textItem)).getText().toString()
                .startsWith("A reset link has been sent to staff1@shop.test."));
        // Exactly one mail is sent, addressed to that user.
        assertEquals(1, server.mails.size());
        assertTrue(server.mails.get(0).startsWith("To: staff1@shop.test"));
        // OK on the confirmation brings the login form back and hides the reset layout.
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(formShown(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.layoutResetPassword).getVisibility());
    }
}

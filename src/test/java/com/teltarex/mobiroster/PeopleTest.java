/*
 * Drives the app's profile screen, People list, add and edit staff form, password dialog and
 * settings route to one's own profile through Robolectric, after logging in with the base class's
 * login helper. Each test also posts form-encoded requests straight to the server at server.url(),
 * with modes such as saveRoster, getStaffList and init, to set up rosters and to check the
 * server's state apart from the UI. The People helpers find a row by email, tap it, and pick an
 * entry of its operations dialog by index. They therefore depend on the admin's order Call, SMS,
 * Change password, Edit, Delete. The @Before step clears static state the People screen keeps
 * between tests.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltarex.generic.Commons;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Profile and people. */
public class PeopleTest extends AppTestBase {

    /**
     * FragmentStaff holds its fragment and employee list in static fields that outlive a single
     * test, so both are nulled before each test and no test starts with the People state a
     * previous one left behind.
     */
    @Before
    public void resetPeopleScreen() {
        FragmentStaff.fragment = null;
        FragmentStaff.employees = null;
    }

    /** The host's media store, as far as the camera request needs it: it files a capture path under a content Uri. */
    public static class HostMediaStore extends android.content.ContentProvider {
        /**
         * Ignores method, arg and extras and answers every call with the same content Uri under
         * Intent.EXTRA_STREAM, so whatever call the app makes through the "media" authority gets a
         * Uri back. The camera tests register it with setupContentProvider under that authority.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started; the other methods return null
         * or 0 because only call is exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- helpers

    /** Posts form pairs straight to the stand-in server: test setup and a look at what it holds. */
    private JSONObject post(String... pairs) {
        try {
            // The arguments alternate key and value, each URL-encoded. For example
            // ("mode","init","email","a b") becomes mode=init&email=a+b. An odd count reads past
            // the end of pairs, and the catch reports that as a failure.
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2)
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            // Every mode goes to the same URL, and only the mode pair tells the server what to do.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // HttpURLConnection throws here on an error status, so a refused request fails the
            // test instead of yielding a half-read reply.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(reply);
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            // Any network, encoding or JSON error becomes an AssertionError, so callers need no
            // checked exceptions and the failure shows in the test report.
            throw new AssertionError(e);
        }
    }

    /**
     * Saves one roster in company 1 on behalf of empid 1. The date goes as yyyy-MM-dd from
     * LocalDate.toString and the times as HH:mm:ss. The assert stops the test during setup if the
     * server does not answer "success".
     */
    private void roster(String empid, int store, LocalDate date, String from, String to) {
        assertEquals("success", post("mode", "saveRoster", "company_id", "1", "byEmpid", "1", "storeid", "" + store,
                "rosterDate", date.toString(), "empid", empid, "timeFrom", from, "timeTo", to).optString("status"));
    }

    /** The server's staff entry with that email, or null. */
    private JSONObject serverPerson(String email) {
        // Scans the whole staff list and compares emails exactly, returning the first match.
        JSONArray staff = post("mode", "getStaffList", "company_id", "1").optJSONArray("staff");
        for (int i = 0; i < staff.length(); i++)
            if (staff.optJSONObject(i).optString("email").equals(email)) return staff.optJSONObject(i);
        return null;
    }

    private boolean serverAcceptsLogin(String email, String password) {
        // Sends the MD5 hash of the password from Commons.getMD5Hash, not the plain text. The
        // outcome sits inside the nested login_response object.
        JSONObject reply = post("mode", "init", "email", email, "password", Commons.getMD5Hash(password), "company_id", "1");
        return "success".equals(reply.optJSONObject("login_response").optString("status"));
    }

    /**
     * Follows each tap with settle() so the caller's next check sees what the tap set off.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a drawer row and returns the screen it shows. */
    private static Fragment openDrawer(MainActivity main, int row) {
        // The drawer is the ListView view of the fragment at R.id.navigation_drawer. The click
        // passes a null view, with the row as both position and id. In these tests row 0 brings up
        // the profile and row 1 the People screen, read back from Commons.gotoFragment.
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, row, row);
        settle();
        return Commons.gotoFragment;
    }

    private static ListView peopleList(Fragment people) {
        return (ListView) people.getView().findViewById(R.id.listStaff);
    }

    /** The text of the People row holding that email, or null: name, role, email, phone, pay. */
    private static String row(Fragment people, String email) {
        // Each row is built with getView(i, null, list), a fresh view rather than the one on
        // screen, so it reflects the adapter's current data. Rows whose layout has no lblEmail are
        // skipped.
        ListView list = peopleList(people);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.lblEmail) != null && text(v, R.id.lblEmail).equals(email)) return rowText(v);
        }
        return null;
    }

    private static String rowText(View v) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] { R.id.lblName, R.id.lblPosition, R.id.lblEmail, R.id.lblPhone, R.id.lblPayrate })
            if (v.findViewById(id).getVisibility() == View.VISIBLE) sb.append(sb.length() == 0 ? "" : " | ").append(text(v, id));
        return sb.toString();
    }

    /**
     * Matches on the adapter's Employee items instead of views. It returns -1 when no one has that
     * email.
     */
    private static int rowIndex(Fragment people, String email) {
        ListView list = peopleList(people);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.teltarex.data.Employee) list.getAdapter().getItem(i)).getEmail().equals(email)) return i;
        return -1;
    }

    /** Taps a person's row, then the operation at that index of the dialog it shows. */
    private static void operate(Fragment people, String email, int operation) {
        // The row is tapped with its own view, and the first ListView found in the resulting
        // dialog is taken as the operations list. For an admin, index 0 is Call, 1 SMS, 2 Change
        // password, 3 Edit and 4 Delete; a manager gets only 0 and 1.
        ListView list = peopleList(people);
        int index = rowIndex(people, email);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ListView ops = find(latestDialog().getWindow().getDecorView(), ListView.class);
        ops.performItemClick(null, operation, operation);
        settle();
    }

    /**
     * Searches depth-first, root before children and children in order. It returns root itself if
     * it matches, otherwise the first match, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Joins each adapter item's string form with commas, for example "Call,SMS".
     */
    private static String operations(AlertDialog dialog) {
        ListView ops = find(dialog.getWindow().getDecorView(), ListView.class);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ops.getAdapter().getCount(); i++) sb.append(i == 0 ? "" : ",").append(ops.getAdapter().getItem(i));
        return sb.toString();
    }

    /**
     * Cancels the dialog after reading it so it is not left showing over the People list for later
     * steps.
     */
    private static String operationsOf(Fragment people, String email) {
        ListView list = peopleList(people);
        int index = rowIndex(people, email);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        String ops = operations(latestDialog());
        latestDialog().cancel();
        return ops;
    }

    private static Menu optionsMenu(Activity activity) {
        // Fills a menu from a throwaway PopupMenu through onCreatePanelMenu for the options panel,
        // so item visibility can be read without opening the overflow.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    // ---- my profile

    @Test
    public void myProfileShowsOwnDetailsStatsAndNextUp() {
        LocalDate today = LocalDate.now();
        // getValue runs from Monday=1 to Sunday=7, so % 7 maps Sunday to 0. A Wednesday (3) steps
        // back three days, and a Sunday stays put.
        LocalDate weekStart = today.minusDays(today.getDayOfWeek().getValue() % 7); // the company's weeks start on Sunday
        // weekStart-6 is the previous Monday, giving 2h30 in the previous week. weekStart gives 3h
        // this week. Days +8 and +9 give 4h15 plus 1h, 5h15 next week. Employee 2's roster at +7
        // must count toward none of these.
        roster("3", 1, weekStart.minusDays(6), "09:00:00", "11:30:00");
        roster("3", 1, weekStart, "09:00:00", "12:00:00");
        roster("3", 2, weekStart.plusDays(8), "10:00:00", "14:15:00");
        roster("3", 1, weekStart.plusDays(9), "07:00:00", "08:00:00");
        roster("2", 1, weekStart.plusDays(7), "10:00:00", "14:15:00"); // someone else's

        // Login ends on the profile screen, which Commons.gotoFragment then holds.
        MainActivity main = login("staff1@shop.test", "staff123");
        Fragment profile = Commons.gotoFragment;
        assertTrue(profile instanceof FragmentMyProfile);
        View v = profile.getView();
        // The progress bar going GONE is taken as the sign that the stats have loaded.
        waitFor("the stats", () -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);

        assertEquals("Sam Staff", text(v, R.id.lblName));
        assertEquals("(Staff)", text(v, R.id.lblPosition));
        assertEquals("staff1@shop.test", text(v, R.id.lblEmail));
        assertEquals("PREVIOUS WEEK", text(v, R.id.prevHead));
        assertEquals("NEXT WEEK (forecast)", text(v, R.id.nextHead));
        assertEquals("2h 30m", text(v, R.id.statLastTime));
        assertEquals("3h 0m", text(v, R.id.statCurrentTime));
        assertEquals("5h 15m", text(v, R.id.statNextTime));
        int prev = v.findViewById(R.id.barPrevTime).getLayoutParams().width;
        int curr = v.findViewById(R.id.barCurrentTime).getLayoutParams().width;
        int next = v.findViewById(R.id.barNextTime).getLayoutParams().width;
        // The bars must grow with the hours 2.5 < 3 < 5.25, and even the smallest must be wider
        // than 10.
        assertTrue(prev + " < " + curr + " < " + next, 10 < prev && prev < curr && curr < next);

        // While today's 09:00 roster at store 1 is still ahead, it is next up as "Today".
        // Otherwise the next one is the store 2 roster at +8. Store 1 shows as City Store and
        // store 2 as North Store.
        String nextUp = LocalDateTime.of(weekStart, LocalTime.of(9, 0)).isAfter(LocalDateTime.now())
                ? "Next up: Today 09:00 AM at City Store"
                : "Next up: " + weekStart.plusDays(8).format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.US)) + " 10:00 AM at North Store";
        assertEquals(nextUp, text(v, R.id.mainRosterAlert));
        ViewGroup later = (ViewGroup) v.findViewById(R.id.layoutRosterAlerts);
        // The last of the later alerts is the latest roster, day +9, prefixed by the marker
        // character.
        assertEquals("\u2911 " + weekStart.plusDays(9).format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.US)) + " 07:00 AM at City Store",
                ((TextView) later.getChildAt(later.getChildCount() - 1)).getText().toString());
    }

    /** Profile opened again after the rosters ahead are gone lists none of them. */
    @Test
    public void myProfileOpenedAgainDropsAlertsNoLongerDue() {
        // Two rosters for employee 3, two and three days ahead. Their childRosterIds are kept so
        // both can be deleted after the profile has shown them.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++)
            ids[i] = post("mode", "saveRoster", "company_id", "1", "byEmpid", "1", "storeid", "1", "rosterDate",
                    LocalDate.now().plusDays(2 + i).toString(), "empid", "3", "timeFrom", "09:00:00", "timeTo", "10:00:00").optString("childRosterId");
        MainActivity main = login("staff1@shop.test", "staff123");
        waitFor("the stats", () -> Commons.gotoFragment.getView().findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // With two rosters ahead, one fills the main alert and the other the single row below it.
        assertEquals(1, ((ViewGroup) Commons.gotoFragment.getView().findViewById(R.id.layoutRosterAlerts)).getChildCount());
        for (String id : ids) assertEquals("success", post("mode", "deleteRoster", "company_id", "1", "childRosterId", id).optString("status"));

        // Going to People and back opens the profile anew, so it loads again after the deletes.
        openDrawer(main, 1);
        View v = openDrawer(main, 0).getView();
        waitFor("the new stats", () -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals("No upcoming Rosters", text(v, R.id.mainRosterAlert));
        assertEquals(0, ((ViewGroup) v.findViewById(R.id.layoutRosterAlerts)).getChildCount());
    }

    // ---- people and contact as a manager

    @Test
    public void managerSeesPeopleWithoutPayAndCanOnlyCallOrText() {
        MainActivity main = login("manager@shop.test", "manager123");
        View profile = Commons.gotoFragment.getView();
        waitFor("the stats", () -> profile.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // The manager has no rosters, so the alert reads "No upcoming Rosters" and the hours are
        // zero.
        assertEquals("No upcoming Rosters", text(profile, R.id.mainRosterAlert));
        assertEquals("0h 0m", text(profile, R.id.statCurrentTime));
        Fragment people = openDrawer(main, 1);
        assertEquals("People", main.getTitle().toString());
        // Four is the number of people on the server at the start of each test; waiting for it
        // ensures the fetch has finished.
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        assertEquals("Sam Staff | Staff | staff1@shop.test | 0400 000 003", row(people, "staff1@shop.test"));
        // The logged-in person's own row has " (You)" after the name.
        assertEquals("Mark Manager (You) | Store Manager | manager@shop.test | 0400 000 002", row(people, "manager@shop.test"));
        assertFalse(optionsMenu(main).findItem(R.id.action_add_staff).isVisible());

        ListView list = peopleList(people);
        int sam = rowIndex(people, "staff1@shop.test");
        // The first tap only reads the choices; operate then taps the row again for each action.
        list.performItemClick(list.getAdapter().getView(sam, null, list), sam, sam);
        assertEquals("Call,SMS", operations(latestDialog()));
        operate(people, "staff1@shop.test", 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number goes into the tel: Uri exactly as stored, spaces included.
        assertEquals("tel:0400 000 003", call.getDataString());
        operate(people, "staff1@shop.test", 1);
        Intent sms = shadowOf(main).getNextStartedActivity();
        // SMS is a VIEW intent with the mms-sms type and the number in the "address" extra rather
        // than in a Uri.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0400 000 003", sms.getStringExtra("address"));
    }

    // ---- people as admin, add and delete a person

    @Test
    public void adminAddsAPersonWithStoreAndPhotoThenDeletesThem() {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        assertEquals("Sam Staff | Staff | staff1@shop.test | 0400 000 003 | $20.0 per hour", row(people, "staff1@shop.test"));
        assertTrue(optionsMenu(main).findItem(R.id.action_add_staff).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_add_staff);
        AddStaffActivity add = follow(main, AddStaffActivity.class);
        // Saving after each added field checks the order of the form's checks: first name, last
        // name, email, then a store for a Store Manager, then pay rate.
        click(add, R.id.btnSave);
        assertEquals("Enter first name", latestToast());
        type(add, R.id.txtFirstName, "Nina");
        click(add, R.id.btnSave);
        assertEquals("Enter last name", latestToast());
        type(add, R.id.txtLastName, "New");
        click(add, R.id.btnSave);
        assertEquals("Enter email", latestToast());
        type(add, R.id.txtEmail, "nina@shop.test");
        type(add, R.id.txtPhone, "0400 000 009");
        click(add, R.id.radioManager);
        click(add, R.id.btnSave);
        assertEquals("Assign at least One store to Store Manager", latestToast());

        click(add, R.id.txtStores);
        settle();
        AlertDialog stores = latestDialog();
        // listStores holds one child per store, each with its switch as first child. Child 1 is
        // North Store, the second store.
        ViewGroup switches = (ViewGroup) stores.findViewById(R.id.listStores);
        assertEquals(2, switches.getChildCount());
        ((ViewGroup) switches.getChildAt(1)).getChildAt(0).performClick();
        stores.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("North Store", text(add.getWindow().getDecorView(), R.id.txtStores));
        click(add, R.id.btnSave);
        assertEquals("Enter payrate", latestToast());
        type(add, R.id.txtPayrate, "21.5");

        // Gallery route: the Uri returned by ACTION_PICK becomes the data of the CROP request, and
        // the crop's result carries a 40x40 bitmap under "data".
        click(add, R.id.imgContactBadge);
        click(latestDialog().getWindow().getDecorView(), R.id.optGallery);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        // Pointing mobiroster.server at port 1, where nothing listens, makes the save fail with
        // the "Error" toast and leaves the form open. Restoring server.url() then lets the same
        // filled form save.
        System.setProperty("mobiroster.server", "http://localhost:1/"); // no server answers: the form stays
        click(add, R.id.btnSave);
        waitFor("the failed add", () -> "Error".equals(latestToast()));
        assertFalse(add.isFinishing());
        System.setProperty("mobiroster.server", server.url());
        click(add, R.id.btnSave);
        waitFor("the add", add::isFinishing);
        assertEquals("nina@shop.test added successfully.", latestToast());
        JSONObject nina = serverPerson("nina@shop.test");
        // The server stores Store Manager as position 2 and the chosen North Store as [2]. A
        // non-empty contact_image shows the cropped photo was sent.
        assertEquals("2", nina.optString("position"));
        assertEquals("[2]", nina.optJSONArray("stores").toString());
        assertFalse(nina.optString("contact_image").isEmpty());
        waitFor("the list refetched", () -> row(people, "nina@shop.test") != null);
        // Everything from " | Added : " onward is cut before comparing.
        assertEquals("Nina New | Store Manager | nina@shop.test", row(people, "nina@shop.test").replaceAll(" \\| Added : .*", ""));

        // Operation 4 is Delete. The confirmation names the person and the company, and only the
        // positive button deletes.
        operate(people, "nina@shop.test", 4);
        AlertDialog confirm = latestDialog();
        assertEquals("Are you sure you want to delete Nina New (nina@shop.test) from Corner Grocer?", text(confirm.getWindow().getDecorView(), R.id.textItem));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> row(people, "nina@shop.test") == null);
        assertEquals(null, serverPerson("nina@shop.test"));
        // A manual refresh must still give four rows without Nina, so the delete holds on the
        // server and not only in the list.
        shadowOf(main).clickMenuItem(R.id.action_refresh_staff);
        settle();
        waitFor("the refetch", () -> peopleList(people).getAdapter().getCount() == 4);
        assertEquals(null, row(people, "nina@shop.test"));
    }

    /** A rotation while the store dialog shows closes it; the form goes on. */
    @Test
    public void storeDialogClosesWhenTheFormIsRecreated() {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null);
        shadowOf(main).clickMenuItem(R.id.action_add_staff);
        AddStaffActivity add = follow(main, AddStaffActivity.class);
        click(add, R.id.txtStores);
        settle();
        assertTrue(latestDialog().isShowing());
        // Recreating the form while the store dialog shows must leave no shown dialog still
        // showing.
        add.recreate();
        settle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }

    // ---- edit a person as admin

    @Test
    public void adminEditsAPersonWithACameraPhoto() {
        org.robolectric.Robolectric.setupContentProvider(HostMediaStore.class, "media");
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        operate(people, "staff1@shop.test", 3);
        AddStaffActivity edit = follow(main, AddStaffActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Edit Staff", edit.getTitle().toString());
        // In edit mode the email is shown in a label, stores are joined with ", " and the pay rate
        // is shown as "20.0".
        assertEquals("staff1@shop.test", text(form, R.id.lblEmail));
        assertEquals("Sam", text(form, R.id.txtFirstName));
        assertEquals("City Store, North Store", text(form, R.id.txtStores));
        assertEquals("20.0", text(form, R.id.txtPayrate));
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.radioStaff)).isChecked());

        type(edit, R.id.txtPhone, "0411 111 111");
        type(edit, R.id.txtPayrate, "24");
        click(edit, R.id.imgContactBadge);
        click(latestDialog().getWindow().getDecorView(), R.id.optCamera);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries nothing. The crop must still start, on a file Uri, so the form
        // relies on its own capture Uri and not on the result.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file", crop.getData().getScheme());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        click(edit, R.id.btnSave);
        waitFor("the edit", edit::isFinishing);
        assertEquals("staff1@shop.test updated successfully.", latestToast());
        String expected = "Sam Staff | Staff | staff1@shop.test | 0411 111 111 | $24.0 per hour";
        assertEquals(expected, row(people, "staff1@shop.test"));
        JSONObject sam = serverPerson("staff1@shop.test");
        assertEquals("0411 111 111", sam.optString("phone"));
        assertFalse(sam.optString("contact_image").isEmpty());
        // The refreshed row must match the one updated right after saving.
        shadowOf(main).clickMenuItem(R.id.action_refresh_staff);
        settle();
        assertEquals(expected, row(people, "staff1@shop.test"));
    }

    /** Picks a photo on the form from the gallery, cropped by the host's crop app. */
    private static void pickPhoto(AddStaffActivity form) {
        click(form, R.id.imgContactBadge);
        click(latestDialog().getWindow().getDecorView(), R.id.optGallery);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    private static void saveEdit(AddStaffActivity edit) {
        click(edit, R.id.btnSave);
        waitFor("the edit", edit::isFinishing);
    }

    @Test
    public void editPhotoResetRemoveAndRecreation() {
        org.robolectric.Robolectric.setupContentProvider(HostMediaStore.class, "media");
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        // A photo picked and then reset is not sent.
        operate(people, "staff1@shop.test", 3);
        AddStaffActivity edit = follow(main, AddStaffActivity.class);
        pickPhoto(edit);
        click(edit, R.id.btnResetFields);
        type(edit, R.id.txtPhone, "0411 111 111");
        saveEdit(edit);
        // Reset after picking a photo drops it, so the saved person still has an empty
        // contact_image.
        assertEquals("", serverPerson("staff1@shop.test").optString("contact_image"));

        // A saved photo, then removed, is cleared.
        operate(people, "staff1@shop.test", 3);
        pickPhoto(edit = follow(main, AddStaffActivity.class));
        saveEdit(edit);
        assertFalse(serverPerson("staff1@shop.test").optString("contact_image").isEmpty());
        operate(people, "staff1@shop.test", 3);
        edit = follow(main, AddStaffActivity.class);
        click(edit, R.id.imgContactBadge);
        click(latestDialog().getWindow().getDecorView(), R.id.optRemoveImage);
        saveEdit(edit);
        // Remove image on a person with a saved photo clears contact_image on the server.
        assertEquals("", serverPerson("staff1@shop.test").optString("contact_image"));

        // Recreated by the system while the camera is in front, the form still takes the photo.
        operate(people, "staff1@shop.test", 3);
        // A separate controller is built from the started intent so the test can recreate the form
        // itself.
        org.robolectric.android.controller.ActivityController<AddStaffActivity> form =
                org.robolectric.Robolectric.buildActivity(AddStaffActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        click(form.get(), R.id.imgContactBadge);
        click(latestDialog().getWindow().getDecorView(), R.id.optCamera);
        // The capture Uri is read before recreation. The crop started afterwards must use the same
        // Uri, so it has to survive the new instance. The results are fed directly, camera first
        // with request code 1, then crop with 2.
        Uri capture = form.get().mImageCaptureUri;
        form.recreate();
        form.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(capture, shadowOf(form.get()).getNextStartedActivityForResult().intent.getData());
        form.get().onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        saveEdit(form.get());
        assertFalse(serverPerson("staff1@shop.test").optString("contact_image").isEmpty());
    }

    /** Saving a person unchanged sends nothing; a changed tax-free switch alone is sent. */
    @Test
    public void adminSavesAPersonUnchangedThenWithTheTaxFreeSwitchChanged() {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        operate(people, "manager@shop.test", 3);
        AddStaffActivity edit = follow(main, AddStaffActivity.class);
        click(edit, R.id.btnSave);
        // Saving with nothing changed only shows a toast and keeps the form open. Toggling
        // chkTaxClaim alone then counts as a change.
        assertEquals("No changes made", latestToast());
        click(edit, R.id.chkTaxClaim);
        click(edit, R.id.btnSave);
        waitFor("the edit", edit::isFinishing);
        assertEquals("manager@shop.test updated successfully.", latestToast());
        assertEquals(0, serverPerson("manager@shop.test").optInt("claimTaxFreeThreshold"));
    }

    // ---- change a person's password

    @Test
    public void adminChangesPasswordsAndOwnLogsOut() {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment people = openDrawer(main, 1);
        waitFor("the people", () -> peopleList(people).getAdapter() != null && peopleList(people).getAdapter().getCount() == 4);
        assertEquals("Call,SMS,Change password,Edit,Delete", operationsOf(people, "staff1@shop.test"));
        operate(people, "staff1@shop.test", 2);
        View form = latestDialog().getWindow().getDecorView();
        // Each case gives the new password, its confirmation and the expected toast, in the order
        // empty, five characters, mismatch.
        String[][] refused = { { "", "", "Password cannot be empty" }, { "abc12", "abc12", "Password must be atleast six characters" },
                { "secret9", "secret8", "Passwords don't match" } };
        for (String[] c : refused) {
            ((TextView) form.findViewById(R.id.txtNewPassword)).setText(c[0]);
            ((TextView) form.findViewById(R.id.txtNewPasswordConfirm)).setText(c[1]);
            click(form, R.id.btnDone);
            assertEquals(c[2], latestToast());
        }
        ((TextView) form.findViewById(R.id.txtNewPassword)).setText("secret9");
        ((TextView) form.findViewById(R.id.txtNewPasswordConfirm)).setText("secret9");
        click(form, R.id.btnDone);
        waitFor("the change", () -> "Password for Sam Staff changed successfully".equals(latestToast()));
        // The server must accept the new password and refuse the old one, while the admin stays
        // logged in.
        assertTrue(serverAcceptsLogin("staff1@shop.test", "secret9"));
        assertFalse(serverAcceptsLogin("staff1@shop.test", "staff123"));
        assertTrue(Commons.isLoggedIn(main));

        // Changing one's own password logs out: MainActivity finishes and SplashActivity starts
        // next.
        operate(people, "admin@shop.test", 2);
        form = latestDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.txtNewPassword)).setText("admin456");
        ((TextView) form.findViewById(R.id.txtNewPasswordConfirm)).setText("admin456");
        click(form, R.id.btnDone);
        waitFor("the logout", main::isFinishing);
        assertEquals("Password for Alice Admin changed successfully", latestToast());
        assertTrue(serverAcceptsLogin("admin@shop.test", "admin456"));
        assertFalse(Commons.isLoggedIn(main));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- edit one's own profile

    @Test
    public void staffEditsOwnProfileFromSettings() {
        MainActivity main = login("staff1@shop.test", "staff123");
        settle();
        // Menu item 1 opens Settings.
        shadowOf(main).clickMenuItem(1);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        android.preference.PreferenceFragment prefs = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // Simulates a tap on the "pref_edit_profile" preference, which opens the person's own
        // profile in the staff form.
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.findPreference("pref_edit_profile"));
        AddStaffActivity edit = follow(settings, AddStaffActivity.class);
        // On one's own profile the role, stores and pay rate are locked.
        assertFalse(edit.findViewById(R.id.radioAdmin).isEnabled());
        assertFalse(edit.findViewById(R.id.txtStores).isEnabled());
        assertFalse(edit.findViewById(R.id.txtPayrate).isEnabled());
        type(edit, R.id.txtLastName, "Stone");
        click(edit, R.id.btnSave);
        waitFor("the edit", edit::isFinishing);
        assertEquals("staff1@shop.test updated successfully.", latestToast());
        assertEquals("Stone", serverPerson("staff1@shop.test").optString("lastName"));
        // The signed-in Employee.self takes the new name too, and the People row shows it with "
        // (You)".
        assertEquals("Sam Stone", com.teltarex.data.Employee.self.getName());
        Fragment people = openDrawer(main, 1);
        assertEquals("Sam Stone (You) | Staff | staff1@shop.test | 0400 000 003", row(people, "staff1@shop.test"));
    }
}

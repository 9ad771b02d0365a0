/*
 * Drives push handling end to end: push() turns a JSON message into the RECEIVE broadcast, runs
 * the service the receiver started, and the tests then read posted notices by the ids WALL, ROSTER
 * and COMPANY. GCMIntentService, WallPostActivity, Commons and FragmentWall keep static state that
 * outlives a test in the same run, so resetStatics clears it before each one. Login tests compare
 * the registration id the server holds with the one in shared preferences. The last test writes
 * employee rows through DBManager and reads them back over a separate read-only SQLite handle.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teltarex.gcmservices.GCMIntentService;
import com.teltarex.generic.Commons;
import com.teltarex.generic.Server;
import com.teltarex.helper.DBContract;
import com.teltarex.helper.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Push registration, push notices and the local employee table. */
public class PushLocalDataTest extends AppTestBase {
    /**
     * Notification ids, one per push type; notice(id) looks a notice up by them, so each must be
     * the id the service posts that type under.
     */
    private static final int WALL = 1, ROSTER = 2, COMPANY = 3;
    private Application app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The per-type counters are static; without zeroing them, the first push of a test could
        // read as "2 new ..." instead of showing its own text.
        Arrays.fill(GCMIntentService.notificationCount, 0);
        // The open-thread flags are static too, so each test starts as if no wall thread is open.
        WallPostActivity.isActive = false;
        WallPostActivity.parentId = null;
        Commons.gotoFragment = null;
        FragmentWall.fragment = null;
        // wallAdapter is private and static, so reflection is needed to clear it, and set() takes
        // a null target because the field is static.
        java.lang.reflect.Field adapter = FragmentWall.class.getDeclaredField("wallAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }

    /** Stands in for GCM: delivers the RECEIVE broadcast and runs the service the receiver started. */
    private void push(JSONObject msg) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The app's package name as category lets the broadcast match a receiver filtered on that
        // category.
        receive.addCategory(app.getPackageName());
        // The whole message travels as one JSON string in the "msg" extra.
        receive.putExtra("msg", msg.toString());
        app.sendBroadcast(receive);
        // Idling the main looper runs the receiver, which queues the service start checked below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built from the exact intent the receiver sent; create() only runs
        // onCreate, so onStartCommand is called by hand to deliver the push.
        ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, started).create();
        controller.get().onStartCommand(started, 0, 1);
        // The push counts as handled once the service stops itself; the notice reads that follow
        // rely on this wait.
        waitFor("the push handled", () -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        settle();
    }

    private Notification notice(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String noticeText(int id) {
        Notification n = notice(id);
        // Null when no notice has this id; otherwise its body text, such as "Your roster changed"
        // or "2 new roster updates".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static JSONObject msg(String type, String message) throws Exception {
        // Every push here names company "1"; the type picks the notice, e.g. "roster" lands under
        // ROSTER.
        return new JSONObject().put("type", type).put("company_id", "1").put("message", message);
    }

    /**
     * A wall comment carries the post it belongs to as parentId and its own id; comments on any
     * post count up the one WALL notice.
     */
    private static JSONObject wallMsg(String parentId, String id, String message) throws Exception {
        return msg("wallcomment", message).put("parentId", parentId).put("empName", "Mark Manager")
                .put("status", "success").put("id", id).put("time", "2024-05-01 10:00:00").put("byEmpid", "2");
    }

    /**
     * Returns the id from the server's reply; with parentId "-1", as used below, the message is a
     * top-level post that later comments can name as their parent.
     */
    private static String post(String empid, String parentId, String message) throws Exception {
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("mode", "sendWallMessage"));
        p.add(new BasicNameValuePair("company_id", "1"));
        p.add(new BasicNameValuePair("empid", empid));
        p.add(new BasicNameValuePair("parentid", parentId));
        p.add(new BasicNameValuePair("message", message));
        return Server.makeHttpRequest(p, false).getString("id");
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given text; a
     * partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private String storedPushId() {
        // Returns "" rather than null when nothing is stored, so the equals checks in the waits
        // below never meet a null.
        return Commons.getSharedPreferences(app).getString("registration_id", "");
    }

    /** Login registers the stand-in's id with the server; boot and update register again. */
    @Test
    public void loginRegistersForPushAndBootOrUpdateRegistersAgain() {
        // The id appears only after login finishes its work, hence a wait instead of an immediate
        // assert.
        assertNull(server.pushIdOf("1", "3"));
        login("staff1@shop.test", "staff123");
        waitFor("the push id on the server", () -> server.pushIdOf("1", "3") != null);
        String first = server.pushIdOf("1", "3");
        assertTrue(first.startsWith("gcm-"));
        waitFor("the id stored", () -> first.equals(storedPushId()));

        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            String before = server.pushIdOf("1", "3");
            // GCM hands out a new id for this install
            app.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
            app.sendBroadcast(new Intent(action));
            // Both conditions are needed: a null id would also differ from before.
            waitFor("a new push id on the server after " + action,
                    () -> !before.equals(server.pushIdOf("1", "3")) && server.pushIdOf("1", "3") != null);
            String now = server.pushIdOf("1", "3");
            waitFor("the new id stored", () -> now.equals(storedPushId()));
            // Each pass also checks against the very first id, so neither boot nor update may
            // bring it back.
            assertNotEquals(first, now);
        }
    }

    /** Roster and company pushes show notices, count up, reset on dismissal. */
    @Test
    public void rosterAndCompanyPushesShowCountedNotices() throws Exception {
        login("staff1@shop.test", "staff123");
        push(msg("roster", "Your roster changed"));
        assertEquals("Your roster changed", noticeText(ROSTER));
        push(msg("roster", "Another change"));
        // The second push of a type replaces its text with a count: two roster pushes give "2 new
        // roster updates".
        assertEquals("2 new roster updates", noticeText(ROSTER));

        push(msg("company", "Stocktake on Friday"));
        assertEquals("Stocktake on Friday", noticeText(COMPANY));
        push(msg("company", "Wear the new shirts"));
        assertEquals("2 new messages from Corner Grocer", noticeText(COMPANY));
        // Counters are per type: the company count rising to 2 leaves the roster notice unchanged.
        assertEquals("2 new roster updates", noticeText(ROSTER));

        // the user swipes the roster notice away; the company count goes on
        notice(ROSTER).deleteIntent.send();
        settle();
        push(msg("roster", "Shift moved"));
        assertEquals("Shift moved", noticeText(ROSTER));
        push(msg("company", "Third note"));
        assertEquals("3 new messages from Corner Grocer", noticeText(COMPANY));

        // the roster notice's tap opens the app, which logs in again and shows the main screen
        Intent tap = shadowOf(notice(ROSTER).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("gotoRosters", false));
    }

    /** A wall notice after a roster notice leaves the roster notice's tap opening the rosters. */
    @Test
    public void eachNoticeKeepsItsOwnTap() throws Exception {
        login("staff1@shop.test", "staff123");
        push(msg("roster", "Your roster changed"));
        push(wallMsg("1", "90", "A comment"));
        // If the wall push had rewritten a PendingIntent the two notices shared, this tap would
        // carry gotoWall instead of gotoRosters.
        Intent tap = shadowOf(notice(ROSTER).contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("gotoRosters", false));
        assertFalse(tap.getBooleanExtra("gotoWall", false));
    }

    /** Push rules: a push is dropped while no one is logged in, and a type switched off in Settings shows nothing. */
    @Test
    public void pushesAreDroppedWhenLoggedOutOrSwitchedOff() throws Exception {
        startApp();
        push(msg("roster", "Nobody logged in"));
        // startApp shows the app without logging in, so the push posts nothing.
        assertNull(notice(ROSTER));

        MainActivity main = login("staff1@shop.test", "staff123");
        // Menu item 1 opens Settings, as the follow() call then expects.
        shadowOf(main).clickMenuItem(1);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        CheckBoxPreference roster = (CheckBoxPreference) fragment.findPreference("pref_notify_roster");
        // Clicking the checkbox's row toggles it the way a user tap does, so the loop first finds
        // that row's position in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == roster) list.performItemClick(null, i, i);
        assertFalse(roster.isChecked());

        push(msg("roster", "Switched off"));
        assertNull(notice(ROSTER));
        // Only the roster type is off; company pushes still post.
        push(msg("company", "Still on"));
        assertEquals("Still on", noticeText(COMPANY));
    }

    /** Wall pushes notify while the Wall is closed, tapping opens it, and once open comments show at once. */
    @Test
    public void wallPushesNotifyOrShowOnTheOpenWall() throws Exception {
        // The newer post is listed first until a comment moves the older one up.
        String older = post("2", "-1", "Older post");
        String newer = post("2", "-1", "Newer post");
        MainActivity main = login("staff1@shop.test", "staff123");
        // The Wall must not be showing, or the pushes below would go to the screen instead of a
        // notice.
        assertFalse(Commons.gotoFragment instanceof FragmentWall);

        push(wallMsg(older, "90", "First comment"));
        assertEquals("Mark Manager: First comment", noticeText(WALL));
        push(wallMsg(older, "91", "Second comment"));
        assertEquals("2 new wall messages", noticeText(WALL));

        // tapping the notice opens the app on the Wall
        Intent tap = shadowOf(notice(WALL).contentIntent).getSavedIntent();
        // Starting the splash with the tap's intent replays the notice tap; the splash finishes
        // once the login is done.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        waitFor("the app to log in", splash::isFinishing);
        MainActivity wallMain = follow(splash, MainActivity.class);
        assertTrue(Commons.gotoFragment instanceof FragmentWall);
        ListView list = wallMain.findViewById(R.id.listWall);
        // Two posts, newest first, so item 0 is "Newer post".
        waitFor("the wall posts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Newer post", ((com.teltarex.data.DataWall) list.getAdapter().getItem(0)).getMessage());

        // a comment on the older post while the Wall is open moves it to the top, without a notice
        push(wallMsg(older, "92", "Seen at once"));
        waitFor("the commented post on top",
                () -> "Older post".equals(((com.teltarex.data.DataWall) list.getAdapter().getItem(0)).getMessage()));
        // The text still reads "2 new wall messages", so this push neither posted nor counted a
        // notice.
        assertEquals("2 new wall messages", noticeText(WALL));

        // with its thread open, a comment shows in the thread at once
        list.measure(0, 0);
        // A ListView has no child views until measured and laid out; the 480 by 800 size gives the
        // first row a child to click.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        WallPostActivity thread = follow(wallMain, WallPostActivity.class);
        // parentId records the open thread; the next push names the same parent, so it belongs in
        // this thread.
        assertEquals(older, WallPostActivity.parentId);
        push(wallMsg(older, "93", "In the thread"));
        waitFor("the comment in the thread", () -> shows(thread.findViewById(R.id.layoutComments), "In the thread"));
        assertEquals("2 new wall messages", noticeText(WALL));
    }

    /** Starts the MainActivity that the splash started, keeping its controller so that it can end. */
    private static ActivityController<MainActivity> enter(SplashActivity splash) {
        // The intent the splash started MainActivity with is reused, so the activity gets the same
        // extras, e.g. those of a notice tap.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        settle();
        return main;
    }

    /** Back twice, as a user leaves the app: MainActivity ends. */
    private static void leave(ActivityController<MainActivity> main) {
        main.get().onBackPressed();
        // Only the second Back finishes the activity, which isFinishing then confirms.
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2600)); // Back's window ends
        // destroy() ends the lifecycle, so the next run starts from a fresh MainActivity.
        main.destroy();
    }

    /** The Wall opened from a notice in a new start, before the people list is in, leaves no box up, twice. */
    @Test
    public void wallOpenedFromANoticeInANewStartLeavesNoBoxUp() throws Exception {
        String postId = post("2", "-1", "A post");
        SplashActivity splash = startApp();
        submitLogin(splash, "staff1@shop.test", "staff123");
        ActivityController<MainActivity> main = enter(splash);
        push(wallMsg(postId, "90", "A comment"));
        // The tap is taken once and replayed in both runs, so each run is a new start opened from
        // the same notice.
        Intent tap = shadowOf(notice(WALL).contentIntent).getSavedIntent();
        // The second run catches state the first leave left behind.
        for (int run = 0; run < 2; run++) {
            leave(main); // the people list goes with MainActivity
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
            waitFor("the app to log in", again::isFinishing);
            main = enter(again);
            ListView list = main.get().findViewById(R.id.listWall);
            // One post gives a count of 1, and noProgress must hold too, since a box left up is
            // what the test guards against.
            waitFor("the wall with no box left up", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && noProgress());
        }
    }

    /** After Back twice from the Wall, a wall push shows its notice. */
    @Test
    public void wallPushAfterLeavingFromTheWallShowsANotice() throws Exception {
        String postId = post("2", "-1", "A post");
        SplashActivity splash = startApp();
        submitLogin(splash, "staff1@shop.test", "staff123");
        ActivityController<MainActivity> main = enter(splash);
        ListView drawer = (ListView) main.get().getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer row 3 opens the Wall, as the wait for FragmentWall confirms.
        drawer.performItemClick(null, 3, 3);
        waitFor("the wall", () -> Commons.gotoFragment instanceof FragmentWall && noProgress());
        leave(main);

        push(wallMsg(postId, "94", "After leaving"));
        // Leaving from the Wall must not leave it counted as open, so the push posts a notice with
        // the sender's name before the text.
        assertEquals("Mark Manager: After leaving", noticeText(WALL));
    }

    /** addEmployees keeps everyone whose entry is whole, skipping one without stores. */
    @Test
    public void addEmployeesSkipsOnlyThePersonWithoutStores() throws Exception {
        JSONArray staff = new JSONArray();
        // Each row is name, position and a flag; Bob's empty flag leaves out his "stores" key.
        for (String[] p : new String[][] {{"Ann", "3", "s"}, {"Bob", "4", ""}, {"Cat", "5", "s"}}) {
            JSONObject e = new JSONObject().put("firstName", p[0]).put("middleName", "").put("lastName", "Lee")
                    .put("email", p[0].toLowerCase() + "@shop.test").put("position", p[1]);
            if (!p[2].isEmpty()) e.put("stores", new JSONArray().put(1).put(2));
            staff.put(e);
        }
        DBManager db = new DBManager(app);
        db.addEmployees(staff);
        // Closing first lets the separate read-only handle below see the written rows.
        db.close();

        SQLiteDatabase read = SQLiteDatabase.openDatabase(app.getDatabasePath(DBContract.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        // Ordering by _id keeps insertion order, so the rows compare with the input order minus
        // Bob.
        try (Cursor c = read.rawQuery("select first_name, email, position from employee order by _id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        read.close();
        // Cat comes after the skipped Bob, so one bad entry does not stop the rest from being
        // stored.
        assertEquals(Arrays.asList("Ann ann@shop.test 3", "Cat cat@shop.test 5"), rows);
    }
}

/*
 * Robolectric tests that drive the app's wall, a post's comment thread, the About page and the
 * feedback screen against the test server from AppTestBase. Every test starts and ends with
 * newProcess, which clears the app cache and the static fields the wall and drawer keep between
 * activities, so one test's login and posts cannot leak into the next. The helpers turn the wall's
 * ListView and a thread's comment groups into plain text, so a whole screen is checked with one
 * string compare. send posts a form to the server as another phone would, and the app only sees
 * that data after a refresh or a new start.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wall, thread, about and feedback. */
public class WallAboutTest extends AppTestBase {

    /** Staff drawer rows: Profile, People, Rosters, Wall, About; the manager's adds Reports before Wall. */
    private static final int STAFF_WALL = 3, STAFF_ABOUT = 4, MANAGER_WALL = 4;

    /**
     * JUnit makes a new instance for each test, so this holds the default zone from before that
     * test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshProcess() throws Exception {
        newProcess();
    }

    @After
    public void leaveNothingBehind() throws Exception {
        // The zone goes back first, so a zone set by a test cannot reach later tests in the same
        // JVM.
        TimeZone.setDefault(zone);
        newProcess();
    }

    /** A form post to the server from another phone. */
    private void send(String... pairs) throws Exception {
        // Takes the arguments two at a time as key and value; only values are URL-encoded, so
        // ("message", "a b") gives "message=a+b". An odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        // Asking for output makes HttpURLConnection send a POST, not a GET.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the reply is what sends the request; an HTTP error status makes getInputStream
        // throw, and any reply without "success" fails the test.
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
    }

    /** A new app start, in a new process, on a phone with no stored login: the wall's statics start empty again. */
    private static void newProcess() throws Exception {
        Commons.clearCache(RuntimeEnvironment.getApplication());
        // field.set(null, ...) works only on static fields, so each name must be a static field of
        // FragmentWall; a renamed field makes getDeclaredField throw and fails every test at
        // setup.
        for (String name : new String[] {"fragment", "listWallData", "wallAdapter", "dataWall"}) {
            Field field = FragmentWall.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        FragmentStaff.employees = null;
        WallPostActivity.isActive = false;
        WallPostActivity.context = null;
        // Drawer selection goes back to the first row, as on a fresh start.
        FragmentNavigationDrawer.mCurrentSelectedPosition = 0;
        // Both resets make latestDialog and latestToast report only what the current test opened.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
    }

    private static void openDrawerRow(MainActivity main, int row) {
        // The drawer fragment's root view is its ListView, so rows are clicked directly.
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getAdapter().getItemId(row));
        settle();
    }

    private static FragmentWall openWall(MainActivity main, int row) {
        openDrawerRow(main, row);
        FragmentWall wall = (FragmentWall) main.getFragmentManager().findFragmentById(R.id.container);
        // Waits until no dialog is up, so rows are not read while a dialog the wall opened is
        // still showing.
        waitFor("the wall", () -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        settle();
        return wall;
    }

    private static ListView wallList(FragmentWall wall) {
        return (ListView) wall.getView().findViewById(R.id.listWall);
    }

    /** Rows of the wall as "name: message". */
    private static String rows(FragmentWall wall) {
        ListView list = wallList(wall);
        // A hidden list, as on an empty wall where layoutNull shows instead, reads as "", matching
        // an empty expectation.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter rather than read from the ListView's
            // children, so rows off screen are read too.
            View row = row(wall, i);
            text.append(((TextView) row.findViewById(R.id.lblName)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.lblMessage)).getText()).append('\n');
        }
        return text.toString();
    }

    /** Posts through the new-post dialog, which the given action opens. */
    private static void post(Runnable open, String text) {
        open.run();
        settle();
        // Takes the latest dialog to be the one the action opened; the text is typed untrimmed so
        // the app's own trimming is tested.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.txtNewMessage)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static View row(FragmentWall wall, int row) {
        ListView list = wallList(wall);
        return list.getAdapter().getView(row, null, list);
    }

    private static String id(FragmentWall wall, int row) {
        // Adapter items are DataWall objects; the id is the post's server id, which send passes as
        // parentid to comment on it.
        return ((com.teltarex.data.DataWall) wallList(wall).getAdapter().getItem(row)).getId();
    }

    private WallPostActivity openThread(MainActivity main, FragmentWall wall, int row) {
        // The click listener sits on the row view the adapter builds, so a fresh view from row()
        // opens the thread.
        row(wall, row).performClick();
        return follow(main, WallPostActivity.class);
    }

    private static void comment(WallPostActivity thread, String text) {
        type(thread, R.id.txtComment, text);
        click(thread, R.id.btnSend);
        settle();
    }

    /** The thread's comments as "name: message | message" groups, one a line. */
    private static String groups(WallPostActivity thread) {
        // Each child is one author's group, holding that author's messages in list_Messages, read
        // as "Mark Manager: Thanks Sam | Start at 8".
        ViewGroup comments = thread.findViewById(R.id.layoutComments);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < comments.getChildCount(); i++) {
            View group = comments.getChildAt(i);
            text.append(((TextView) group.findViewById(R.id.lblName)).getText()).append(":");
            LinearLayout messages = group.findViewById(R.id.list_Messages);
            for (int j = 0; j < messages.getChildCount(); j++)
                text.append(j == 0 ? " " : " | ").append(((TextView) messages.getChildAt(j).findViewById(R.id.lblMessage)).getText());
            text.append('\n');
        }
        return text.toString();
    }

    @Test
    public void wallPostsAndThreadsOfTwoPeople() throws Exception {
        // Away from UTC, so that a time left in the server's UTC shows; the app's shared formats are made first,
        // in the run's own zone, as they stay for later tests.
        DateTimeHelper.getSystemDate();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity sam = login("staff1@shop.test", "staff123");
        FragmentWall wall = openWall(sam, STAFF_WALL);
        // A wall with no posts shows layoutNull rather than the list.
        assertEquals(View.VISIBLE, wall.getView().findViewById(R.id.layoutNull).getVisibility());

        // The empty wall's button opens the dialog; a blank post is refused.
        post(() -> wall.getView().findViewById(R.id.btnShowLayoutMain).performClick(), "   ");
        // Whitespace alone counts as empty: a toast, and no post.
        assertEquals("Nothing to post.", latestToast());
        assertEquals("", rows(wall));

        // Surrounding spaces are trimmed, so the row shows "Stock take Friday".
        post(() -> wall.getView().findViewById(R.id.btnShowLayoutMain).performClick(), "  Stock take Friday ");
        waitFor("the first post", () -> rows(wall).equals("Sam Staff: Stock take Friday\n"));
        // The menu action opens the same dialog; the newer post goes on top.
        post(() -> wall.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_message)), "Who has the keys?");
        waitFor("the second post on top", () -> rows(wall).equals("Sam Staff: Who has the keys?\nSam Staff: Stock take Friday\n"));

        // Tapping the older post opens its thread, with the same time as its row; a blank comment is not sent.
        String rowTime = ((TextView) row(wall, 1).findViewById(R.id.lblTime)).getText().toString();
        // Row 1 is the older post, "Stock take Friday".
        WallPostActivity thread = openThread(sam, wall, 1);
        assertEquals("Stock take Friday", ((TextView) thread.findViewById(R.id.lblMessage)).getText().toString());
        // Thread and row must show the same time; with the zone set to Asia/Kolkata, a time left
        // in UTC in one of them would differ.
        assertEquals(rowTime, ((TextView) thread.getActionBar().getCustomView().findViewById(R.id.lblTime)).getText().toString());
        // Cleared so the next assert sees only dialogs the blank comment might open.
        ShadowAlertDialog.reset();
        comment(thread, "  ");
        assertNull(latestDialog());
        assertEquals("", groups(thread));
        // A comment is appended and moves its post to the top.
        comment(thread, "I'll count aisle 3");
        waitFor("the comment", () -> groups(thread).equals("Sam Staff: I'll count aisle 3\n"));
        // The comment box is emptied after a send.
        assertEquals("", ((TextView) thread.findViewById(R.id.txtComment)).getText().toString());
        thread.finish();
        // The commented post now leads the wall, with no reload.
        assertEquals("Sam Staff: Stock take Friday\nSam Staff: Who has the keys?\n", rows(wall));

        // The manager starts the app anew: the server keeps the order, and the comments group by author.
        newProcess();
        MainActivity manager = login("manager@shop.test", "manager123");
        FragmentWall managerWall = openWall(manager, MANAGER_WALL);
        // A fresh process reads the order from the server, which keeps the comment's move to the
        // top.
        assertEquals("Sam Staff: Stock take Friday\nSam Staff: Who has the keys?\n", rows(managerWall));
        WallPostActivity managerThread = openThread(manager, managerWall, 1);
        assertEquals("Who has the keys?", ((TextView) managerThread.findViewById(R.id.lblMessage)).getText().toString());
        assertEquals("Sam Staff", ((TextView) managerThread.getActionBar().getCustomView().findViewById(R.id.lblName)).getText().toString());
        comment(managerThread, "Thanks Sam");
        comment(managerThread, "Start at 8");
        // Two comments in a row by one author join in a single group.
        waitFor("the manager's comments", () -> groups(managerThread).equals("Mark Manager: Thanks Sam | Start at 8\n"));
        managerThread.finish();

        // Someone else comments and posts from another phone; Refresh shows it.
        send("mode", "sendWallMessage", "company_id", "1", "empid", "1", "parentid", id(managerWall, 0), "message", "Keys are in the office");
        // 15 characters plus a 79-character sentence twice makes 173, ending in a space; the app
        // shows it trimmed to 172. By now the manager's comments have moved "Who has the keys?" to
        // row 0, so the comment sent with row 0's id goes to that post.
        String delivery = "Delivery at 7: " + "pallets to the back door, cold goods first, then dry goods; sign for every box ".repeat(2);
        // parentid -1 makes a new post, not a comment; empid 1 shows as Alice Admin.
        send("mode", "sendWallMessage", "company_id", "1", "empid", "1", "parentid", "-1", "message", delivery);
        managerWall.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_newsfeed));
        waitFor("the refreshed wall", () -> rows(managerWall).startsWith("Alice Admin: Delivery at 7"));
        // Newest activity first: the new post, then the post that just got a comment, then the
        // oldest.
        assertEquals("Alice Admin: " + delivery.trim() + "\nSam Staff: Who has the keys?\nSam Staff: Stock take Friday\n", rows(managerWall));
        WallPostActivity keys = openThread(manager, managerWall, 1);
        // Groups follow the order in which their authors first commented.
        assertEquals("Mark Manager: Thanks Sam | Start at 8\nAlice Admin: Keys are in the office\n", groups(keys));
        keys.finish();

        // A post over 100 characters shows its first 100 in the thread; tapping shows it whole.
        WallPostActivity longPost = openThread(manager, managerWall, 0);
        TextView message = longPost.findViewById(R.id.lblMessage);
        // Only the first 100 of the 173 characters show, followed by " ...".
        assertEquals(delivery.substring(0, 100) + " ...", message.getText().toString());
        message.performClick();
        // The dialog shows the whole text, trimmed of its last space.
        assertEquals(delivery.trim(), ((TextView) latestDialog().findViewById(R.id.textItem)).getText().toString());
    }

    /** A rotation while the new-post dialog shows closes it; the app goes on. */
    @Test
    public void newPostDialogClosesWhenRecreated() throws Exception {
        MainActivity sam = login("staff1@shop.test", "staff123");
        FragmentWall wall = openWall(sam, STAFF_WALL);
        wall.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_message));
        settle();
        assertTrue(latestDialog().isShowing());
        // recreateClosesDialogs comes from AppTestBase.
        recreateClosesDialogs(sam);
    }

    @Test
    public void aboutShowsVersionAndSendsFeedback() throws Exception {
        MainActivity main = login("staff1@shop.test", "staff123");
        openDrawerRow(main, STAFF_ABOUT);
        FragmentAbout about = (FragmentAbout) main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("version 1.0", ((TextView) about.getView().findViewById(R.id.lblVersion)).getText().toString());

        about.getView().findViewById(R.id.txtFeedback).performClick();
        FeedbackActivity feedback = follow(main, FeedbackActivity.class);
        click(feedback, R.id.btnSendFeedback);
        // An empty message gives a toast instead of a request.
        assertEquals("No feedback to send", latestToast());
        type(feedback, R.id.txtMessage, "Great app");

        // With the server out of reach the text stays to be sent again.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mobiroster.server", "http://localhost:" + closed.getLocalPort() + "/");
        }
        click(feedback, R.id.btnSendFeedback);
        waitFor("the network error", () -> "Network error".equals(latestToast()));
        // After a network error the screen stays open and keeps the typed text.
        assertFalse(feedback.isFinishing());
        assertEquals("Great app", ((TextView) feedback.findViewById(R.id.txtMessage)).getText().toString());

        // Points the app back at the live test server for the retry.
        System.setProperty("mobiroster.server", server.url());
        click(feedback, R.id.btnSendFeedback);
        waitFor("the thanks", () -> "Thank you for the feedback!!".equals(latestToast()));
        // A successful send closes the screen.
        assertTrue(feedback.isFinishing());
    }
}

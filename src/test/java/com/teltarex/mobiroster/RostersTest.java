/*
 * Drives the Rosters screen end to end under Robolectric against the base class's test server,
 * checking what the screen shows against what the server stores. Setup goes straight to the server
 * through form posts (post, seedRoster, declineOnServer, lockCurrentWeek). UI steps go through the
 * real views and dialogs (openRosters, tapDay, tapRoster, overlay, menu), and most of them wait
 * for a new list adapter before asserting. Roster filter fields, the chosen store and the staff
 * list are static, so @Before resets them and the first login of each test pins the store. Each
 * test seeds, logs in, acts, then compares rows, totals and held().
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.teltarex.data.Days;
import com.teltarex.data.RosterFilter;
import com.teltarex.data.Stores;
import com.teltarex.generic.Commons;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Days are group positions 0 to 6 of the expandable list, starting at the week's first day, and
 * roster rows are child positions from 1. Helpers take a roster index from 0 and add one.
 */
public class RostersTest extends AppTestBase {

    /**
     * Static filter state carries over between tests in the same JVM, so it is put back to a week
     * view of every status, starting on Sunday, before each test.
     */
    @Before
    public void resetRosterState() {
        RosterFilter.viewMode = RosterFilter.WEEK;
        RosterFilter.rosterDay = Days.SUNDAY;
        RosterFilter.onlySelfRosters = false;
        // Every status filter is on, so in filterRosters a click on one status box turns that
        // status off.
        RosterFilter.setAll(true);
        // Makes the next openRosters overwrite the static store choice left by an earlier test.
        freshApp = true;
        // Spinners pick their item as Android does (at layout), not by calling the listener at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The property is global to the JVM, so it is cleared here so that it does not reach tests in
     * other classes.
     */
    @After
    public void restoreSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** True until the first login of a test: FragmentRosters keeps its chosen store in a static field. */
    private boolean freshApp;

    // ---- helpers

    /** Posts a form to the stand-in server as test setup; returns its JSON reply. */
    private JSONObject post(String... pairs) throws Exception {
        // Arguments are read as name, value pairs, so an odd count throws on pairs[i + 1]. Only
        // the values are URL-encoded; names go in as they are.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        // Setting doOutput makes HttpURLConnection send a POST with the body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter matches only at the start of input, so next() returns the whole reply
        // body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Rosters a person through the server (setup); day is the index in the shown week. */
    private String seedRoster(String empid, int store, int weekOffset, int day, String from, String to) throws Exception {
        // Reads the store's week first to turn the day index into the server's date for it. For
        // example, day 2 of week offset 0 is the third date of the current week.
        JSONObject week = post("mode", "getRosters", "company_id", "1", "storeid", "" + store, "dateRangeOffset", "" + weekOffset);
        String date = week.getJSONArray("all_rosters").getJSONObject(day).getString("date");
        // Times are sent with ":00" seconds added, so "09:00" goes as "09:00:00", which is how
        // rows then show them.
        JSONObject r = post("mode", "saveRoster", "company_id", "1", "byEmpid", "1", "storeid", "" + store, "rosterDate", date,
                "empid", empid, "timeFrom", from + ":00", "timeTo", to + ":00");
        assertEquals("success", r.getString("status"));
        // The child roster id is what declineOnServer and requestAndApproveOpenSlot need to act on
        // this roster.
        return r.getString("childRosterId");
    }

    /** Logs in from the app's start (as a new user, so a stored login is dropped) and opens Rosters. */
    private MainActivity openRosters(String email, String password) {
        return openRosters(email, password, false);
    }

    /** peopleListPending: Rosters is tapped before the people list that Profile asked for is in. */
    private MainActivity openRosters(String email, String password, boolean peopleListPending) {
        // Clearing the cache drops the stored login, so login() starts from the sign-in screen.
        Commons.clearCache(RuntimeEnvironment.getApplication());
        // Resetting both shadows empties ShadowDialog.getShownDialogs, so dialogWith only finds
        // dialogs from this login onward.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        MainActivity main = login(email, password);
        if (freshApp) ReflectionHelpers.setStaticField(FragmentRosters.class, "storeid", Stores.getStoreByIndex(0).id);
        freshApp = false;
        // Nulling the people list makes Rosters open while the list still has to be fetched, which
        // is the case rostersTappedBeforeThePeopleListIsInLeaveNoBoxUp repeats.
        if (peopleListPending) FragmentStaff.employees = null;
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer item 2 is the one the wait below expects to open FragmentRosters.
        drawer.performItemClick(null, 2, 2);
        // The wait ends only once the fragment has a list with an adapter and no progress box is
        // up, so the first week has loaded.
        waitFor("the rosters", () -> Commons.gotoFragment instanceof FragmentRosters && list() != null
                && list().getExpandableListAdapter() != null && noProgress());
        return main;
    }

    private static FragmentRosters fragment() {
        return (FragmentRosters) Commons.gotoFragment;
    }

    private static ExpandableListView list() {
        View root = fragment().getView();
        return root == null ? null : (ExpandableListView) root.findViewById(R.id.expandableListRosters);
    }

    private static String label(int id) {
        return ((TextView) fragment().getView().findViewById(id)).getText().toString();
    }

    /** Runs an action that ends in a new roster adapter, and waits for it. */
    private static void reloads(Runnable action) {
        // The old adapter is kept so the wait can tell that a new load has landed; a load that
        // reuses the same adapter would time out here.
        ExpandableListAdapter before = list().getExpandableListAdapter();
        action.run();
        waitFor("the roster list", () -> list().getExpandableListAdapter() != before && noProgress());
        settle();
    }

    /** The rows the screen shows for one day: "name | hours | status". */
    private static List<String> rows(int day) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Child 0 of each day is skipped, and rows without a name view are left out, so only
        // roster rows are listed.
        for (int c = 1; c < adapter.getChildrenCount(day); c++) {
            View v = adapter.getChildView(day, c, false, null, list());
            if (v.findViewById(R.id.txtRosterChildName) == null) continue;
            TextView status = v.findViewById(R.id.txtRosterStatus);
            rows.add(((TextView) v.findViewById(R.id.txtRosterChildName)).getText() + " | "
                    + ((TextView) v.findViewById(R.id.txtRosterHours)).getText()
                    + (status.getVisibility() == View.VISIBLE ? " | " + status.getText() : ""));
        }
        return rows;
    }

    private static void tapDay(int day) {
        ExpandableListView l = list();
        // Groups are clicked by flat position, so this also works when days above are expanded.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(day)), day);
        settle();
    }

    private static void tapRoster(int day, int index) {
        ExpandableListView l = list();
        // The child position is index + 1 because child 0 of a day is not a roster.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, index + 1)), index + 1);
        settle();
    }

    /** Opens the modify dialog of a roster from its functions dialog and picks person and times. */
    private static Dialog modify(int day, int index, String name, String from, String to) {
        tapRoster(day, index);
        click(dialogWith(R.id.action_modify), R.id.action_modify);
        Dialog modify = dialogWith(R.id.spnEmp);
        pick(modify, name, from, to);
        return modify;
    }

    /** The showing dialog that holds the view with this id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Goes from the newest dialog back, so when more than one open dialog holds the view, the
        // latest shown is the one used.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        throw new AssertionError("no dialog with that view is showing");
    }

    /** In the add/modify dialog: picks the person's time-less row and the times (quarter-hour grid from 07:00). */
    private static void pick(Dialog d, String name, String from, String to) {
        ListView people = d.findViewById(R.id.spnEmp);
        ListAdapter adapter = people.getAdapter();
        // The loop does not stop at a match, so when a name has several time-less rows the last
        // one is picked.
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, people);
            if (((TextView) v.findViewById(R.id.txtName)).getText().toString().equals(name)
                    && ((TextView) v.findViewById(R.id.txtFrom)).getText().length() == 0) row = i;
        }
        // Rows whose from-time is filled come from availability, as addRosters shows. Those are
        // skipped so that the times set below are the ones used.
        assertTrue("no row for " + name, row >= 0);
        // The person is clicked before the times are set, so the spinners keep the chosen times
        // and not values the click may fill in.
        people.performItemClick(adapter.getView(row, null, people), row, row);
        ((Spinner) d.findViewById(R.id.spnTimeFrom)).setSelection(slot(from));
        ((Spinner) d.findViewById(R.id.spnTimeTo)).setSelection(slot(to));
    }

    /**
     * Turns "HH:mm" into a spinner position on a 15-minute grid from 07:00. For example, "13:30"
     * gives (13 - 7) * 4 + 30 / 15 = 26, and "07:00" gives 0. Minutes that are not a multiple of
     * 15 round down.
     */
    private static int slot(String time) {
        String[] hm = time.split(":");
        return (Integer.parseInt(hm[0]) - 7) * 4 + Integer.parseInt(hm[1]) / 15;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    /**
     * Only clicks the button, with no settle, so callers either wrap it in reloads or wait for a
     * toast.
     */
    private static void positive(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the server holds for one day of a store's week: "empid from-to status". */
    private List<String> held(int store, int weekOffset, int day) throws Exception {
        // Reads the stored week again from the server each time, so it shows the saved state
        // whatever the screen holds.
        JSONObject week = post("mode", "getRosters", "company_id", "1", "storeid", "" + store, "dateRangeOffset", "" + weekOffset);
        JSONArray rosters = week.getJSONArray("all_rosters").getJSONObject(day).getJSONArray("roster");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rosters.length(); i++) {
            JSONObject r = rosters.getJSONObject(i);
            // Times are cut to "HH:mm", so "09:00:00" becomes "09:00" and entries read like "3
            // 09:00-13:30 -1".
            list.add(r.getString("empid") + " " + r.getString("fromTime").substring(0, 5) + "-" + r.getString("toTime").substring(0, 5)
                    + " " + r.getString("rosterStatus"));
        }
        return list;
    }

    /** Sends the person's payslip for the current week (setup), which locks that week for them. */
    private void lockCurrentWeek(String empid) throws Exception {
        // The current week's bounds are taken from store 1's reply, and the payslip covers exactly
        // that range.
        JSONObject week = post("mode", "getRosters", "company_id", "1", "storeid", "1", "dateRangeOffset", "0");
        JSONObject data = new JSONObject().put("company_id", "1").put("byEmpid", "1").put("empid", empid)
                .put("dateFrom", week.getString("fromDate")).put("dateTo", week.getString("toDate")).put("totalAmount", 0);
        // The payslip payload goes as one JSON string in the "data" field, not as separate form
        // fields.
        assertEquals("success", post("mode", "sendPayslip", "data", data.toString()).getString("status"));
    }

    private void declineOnServer(String childRosterId, String note) throws Exception {
        // Sent as empid 4, the person seeded into most declined rosters here.
        assertEquals("success", post("mode", "declineRoster", "company_id", "1", "byEmpid", "4", "childRosterId", childRosterId,
                "note", note).getString("status"));
    }

    private static void menu(int id) {
        // Calls the fragment's menu handler directly with a fake item, so no options menu has to
        // be inflated or shown.
        fragment().onOptionsItemSelected(new RoboMenuItem(id));
        settle();
    }

    /** Opens the overlay, steps weeks (negative is back), taps a store row, then Done (true) or Cancel. */
    private static void overlay(int weeks, int storeRow, boolean done) {
        View root = fragment().getView();
        // Tapping the store and date bar is what opens the overlay; the assert checks that it
        // opened.
        root.findViewById(R.id.layoutStoreDates).performClick();
        assertTrue(Commons.isOverlayOn);
        // Each tap on the right or left arrow moves one week. For example, weeks = -1 taps left
        // once and weeks = 0 taps nothing.
        for (int i = 0; i < Math.abs(weeks); i++) root.findViewById(weeks > 0 ? R.id.imgRight : R.id.imgLeft).performClick();
        ListView stores = root.findViewById(R.id.spnStores);
        stores.performItemClick(null, storeRow, storeRow);
        // Only Done goes through reloads, since it commits the choice and loads a week; Cancel is
        // expected to load nothing.
        if (done) reloads(() -> root.findViewById(R.id.btnOverlayDone).performClick());
        else root.findViewById(R.id.btnOverlayCancel).performClick();
        // Both Done and Cancel must hide the overlay again.
        assertEquals(View.GONE, root.findViewById(R.id.layoutDialogOverlay).getVisibility());
    }

    private static String range(int weekOffset) {
        LocalDate today = LocalDate.now();
        // DayOfWeek runs from Monday = 1 to Sunday = 7, so the remainder after dividing by 7 is 0
        // on Sunday. On a Wednesday it is 3, which steps back to Sunday, so weeks run Sunday to
        // Saturday.
        LocalDate from = today.minusDays(today.getDayOfWeek().getValue() % 7).plusWeeks(weekOffset);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
        // Matches the range label's format, for example "05 May 2024  -  11 May 2024", with two
        // spaces around the dash.
        return from.format(f) + "  -  " + from.plusDays(6).format(f);
    }

    private static void waitTotal(String text) {
        // Totals can update after the list has changed, so callers wait for the label rather than
        // read it once.
        waitFor("total " + text, () -> label(R.id.lblTotalTime).equals("Total Roster Hours " + text));
    }

    // ---- tests

    /** Rosters tapped before the people list is in: no "Loading..." box stays up once the week is in, each time. */
    /** A copied week keeps each day's timeline and each roster's lock, break and slot requests; an active one reads as not responded. */
    @Test
    public void copiedRostersKeepWhatTheServerSent() throws Exception {
        // An empty people list is put in place only while the rosters are built, and it is cleared
        // straight after.
        FragmentStaff.employees = new com.teltarex.data.Employees(RuntimeEnvironment.getApplication(), new JSONArray(), new JSONArray());
        // Both rosters share these fields and differ only in status. Only the first carries a
        // decline stub and slot requests.
        String roster = "{childRosterId:'7',empid:'3',fromTime:'09:00:00',toTime:'17:00:00',breakTimeDeducted:true,locked:true,";
        // The outer Rosters is built from the inner one, so the asserts check what survives that
        // copy and not the parsed JSON.
        com.teltarex.data.RosterDay day = new com.teltarex.data.Rosters(new com.teltarex.data.Rosters(new JSONArray(
                "[{date:'2024-05-05',rosterid:'1',timeline:1,availabilities:{},roster:[" + roster + "rosterStatus:'2',"
                + "acceptDeclineStub:{declineId:'4',note:'ill',respondedByEmpid:'1',timeRequest:'2024-05-01 10:00:00',"
                + "timeResponse:'null',isEditable:'1',numDeclines:'1'},"
                + "slotRequestsStub:[{empid:'4',timestamp:'2024-05-01 11:00:00',isApproved:true}]}," + roster + "rosterStatus:'-1'}]}]")))
                .getRostersForIndex(0);
        FragmentStaff.employees = null;
        assertEquals(1, day.getTimeline());
        assertTrue(day.getRoster(0).isLocked() && day.getRoster(0).isBreaktimeDeducted());
        assertEquals("4", day.getRoster(0).getOpenSlotRequests().getApprovedEmp().getEmpid());
        // The second roster has no decline stub in the JSON, yet its copy must still answer with
        // "Not Responded" as its response time.
        assertEquals("Not Responded", day.getRoster(1).getAcceptDeclineStub().getResponseTime());
    }

    @Test
    public void rostersTappedBeforeThePeopleListIsInLeaveNoBoxUp() {
        // Two runs check that the outcome holds on a second start too, not just on the first.
        for (int run = 0; run < 2; run++) {
            FragmentNavigationDrawer.mCurrentSelectedPosition = 0; // each start lands on Profile
            openRosters("manager@shop.test", "manager123", true);
            // Reaching this line at all means openRosters saw no progress box. This assert adds
            // that the staff data did arrive.
            assertTrue(FragmentStaff.staffDataFetched());
        }
    }

    /** The week of a store with bars and total; the overlay steps weeks and stores; Cancel leaves it. */
    @Test
    public void viewWeekAndSwitchWithOverlay() throws Exception {
        // Seeds two store-1 rosters this week (day 2 and day 5) and two store-2 rosters, one this
        // week and one next, so each store and week shown has known contents.
        seedRoster("4", 1, 0, 2, "09:00", "17:00");
        seedRoster("3", 1, 0, 5, "10:00", "12:00");
        seedRoster("3", 2, 1, 4, "08:00", "11:00");
        seedRoster("3", 2, 0, 1, "09:00", "10:00");
        openRosters("admin@shop.test", "admin123");
        assertEquals(range(0), label(R.id.lblDateRange));
        assertEquals("City Store", label(R.id.lblStore));
        // 9h 30m is 7h 30m plus 2h. The 09:00 to 17:00 roster counts half an hour less than its
        // span, while 10:00 to 12:00 counts in full.
        assertEquals("Total Roster Hours 9h 30m", label(R.id.lblTotalTime));
        assertEquals(7, list().getExpandableListAdapter().getGroupCount());
        assertEquals(List.of("Tina Temp | 7h 30m [ 09:00:00 - 17:00:00 ]"), rows(2));
        assertEquals(List.of("Sam Staff | 2h 0m [ 10:00:00 - 12:00:00 ]"), rows(5));

        // Cancel after a week step and a store tap must leave store, range and rows as they were.
        overlay(1, 1, false);
        // The overlay's own from-date keeps the stepped week, so range(1) begins with its text
        // while the label still shows week 0.
        assertTrue(range(1).startsWith(((TextView) fragment().getView().findViewById(R.id.txtDateFrom)).getText().toString()));
        assertEquals("City Store", label(R.id.lblStore));
        assertEquals(range(0), label(R.id.lblDateRange));
        assertEquals(List.of("Tina Temp | 7h 30m [ 09:00:00 - 17:00:00 ]"), rows(2));

        // Done commits both the step and store row 1, giving store 2's next week with its single
        // 3h roster.
        overlay(1, 1, true);
        assertEquals("North Store", label(R.id.lblStore));
        assertEquals(range(1), label(R.id.lblDateRange));
        assertEquals(List.of("Sam Staff | 3h 0m [ 08:00:00 - 11:00:00 ]"), rows(4));
        assertEquals("Total Roster Hours 3h 0m", label(R.id.lblTotalTime));

        // A step left in a cancelled overlay, then a refresh: the shown week stays the committed one,
        // and so do the totals a later change fetches.
        overlay(-1, 1, false);
        // The refresh must reload the committed week, not the one the cancelled overlay stepped
        // back to.
        reloads(() -> menu(R.id.action_refresh_roster));
        assertEquals(range(1), label(R.id.lblDateRange));
        tapRoster(4, 0);
        Dialog functions = dialogWith(R.id.action_delete);
        click(functions, R.id.action_delete);
        positive(dialogWith(R.id.textItem));
        waitFor("the delete", () -> rows(4).isEmpty());
        // The total is fetched again after the delete and must be for the committed week, where
        // the only roster is gone.
        waitTotal("0h 0m");
        overlay(-1, 0, true);
        assertEquals(range(0), label(R.id.lblDateRange));
        // Back on store row 0 and week 0, the first week's seeded total shows again.
        assertEquals("Total Roster Hours 9h 30m", label(R.id.lblTotalTime));
    }

    /** Done after only a week step keeps the shown store, also after a store tapped in a cancelled overlay. */
    @Test
    public void overlayDoneKeepsTheShownStore() {
        openRosters("admin@shop.test", "admin123");
        // Commits store row 1. The cancelled overlay that follows taps row 0, which must not
        // count.
        overlay(0, 1, true);
        overlay(0, 0, false);
        View root = fragment().getView();
        root.findViewById(R.id.layoutStoreDates).performClick();
        root.findViewById(R.id.imgRight).performClick();
        // Only a week step before Done, so the store must stay store row 1 from the first overlay.
        reloads(() -> root.findViewById(R.id.btnOverlayDone).performClick());
        assertEquals("North Store", label(R.id.lblStore));
        assertEquals(range(1), label(R.id.lblDateRange));
    }

    /** Filter by status, only my rosters, day view stepping days. */
    @Test
    public void filterRosters() throws Exception {
        // Day 3 holds two active rosters, and day 4 holds one roster declined before login.
        seedRoster("3", 1, 0, 3, "09:00", "17:00");
        seedRoster("4", 1, 0, 3, "12:00", "14:00");
        declineOnServer(seedRoster("4", 1, 0, 4, "09:00", "10:00"), "Away");
        openRosters("staff1@shop.test", "staff123");
        // Logged in as a staff member, all of the store's rosters still show while the filter is
        // at its default.
        assertEquals(2, rows(3).size());
        assertEquals(List.of("Tina Temp | 1h 0m [ 09:00:00 - 10:00:00 ]"), rows(4));
        menu(R.id.action_filter_rosters);
        Dialog filter = dialogWith(R.id.chkRFActive);
        // With all statuses on at the start, this click hides active rosters. Day 3 empties and
        // only day 4's declined roster stays.
        reloads(() -> filter.findViewById(R.id.chkRFActive).performClick());
        assertTrue(rows(3).isEmpty());
        assertEquals(1, rows(4).size());
        // Turning All back on brings every status back.
        reloads(() -> filter.findViewById(R.id.chkRFAll).performClick());
        assertEquals(2, rows(3).size());
        // Only the user's own roster stays, marked "(You)". Tina's rows on days 3 and 4 go.
        reloads(() -> ((Switch) filter.findViewById(R.id.switchMyRosters)).setChecked(true));
        assertEquals(List.of("Sam Staff (You) | 7h 30m [ 09:00:00 - 17:00:00 ]"), rows(3));
        assertTrue(rows(4).isEmpty());
        reloads(() -> ((Switch) filter.findViewById(R.id.switchMyRosters)).setChecked(false));
        // Switches to day view, which shows only the filter's current day, Sunday, so day 3 has no
        // rows.
        reloads(() -> ((Switch) filter.findViewById(R.id.switchViewType)).setChecked(true));
        click(filter, R.id.btnDone);
        View root = fragment().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutDaySwitcher).getVisibility());
        assertTrue(rows(3).isEmpty());
        // Three steps from Sunday reach Wednesday, which is group 3.
        for (int i = 0; i < 3; i++) reloads(() -> root.findViewById(R.id.btnNextDay).performClick());
        assertEquals(Days.WEDNESDAY, RosterFilter.rosterDay);
        assertEquals(2, rows(3).size());
        assertTrue(rows(4).isEmpty());
        // One more step reaches Thursday, day 4, with its declined roster. Stepping back returns
        // to day 3.
        reloads(() -> root.findViewById(R.id.btnNextDay).performClick());
        assertEquals(1, rows(4).size());
        reloads(() -> root.findViewById(R.id.btnPrevDay).performClick());
        assertEquals(2, rows(3).size());
    }

    /** With no week fetched yet (server out of reach), the range bar, filter and day steps crash nothing. */
    @Test
    public void rangeBarAndFilterBeforeAnyWeekIsIn() throws Exception {
        // Clearing the static from-date makes the screen start as if no week had ever loaded.
        ReflectionHelpers.setStaticField(FragmentRosters.class, "fromDate", null);
        Commons.clearCache(RuntimeEnvironment.getApplication());
        MainActivity main = login("admin@shop.test", "admin123");
        // Port 0 binds a free port. Closing the socket at the end of the block leaves a port that
        // refuses connections, so the fetch fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("mobiroster.server", "http://localhost:" + closed.getLocalPort() + "/");
        }
        ((ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 2, 2);
        // Waits until the failed fetch has shown its toast and cleared its progress box.
        waitFor("the failed fetch", () -> "Network error".equals(latestToast()) && noProgress());
        View root = fragment().getView();
        root.findViewById(R.id.layoutStoreDates).performClick();
        // With no week loaded, tapping the range bar must not open the overlay.
        assertEquals(View.GONE, root.findViewById(R.id.layoutDialogOverlay).getVisibility());
        menu(R.id.action_filter_rosters);
        Dialog filter = dialogWith(R.id.chkRFActive);
        // Filter changes and day steps with no week loaded must not crash; day view must still
        // turn on.
        filter.findViewById(R.id.chkRFActive).performClick();
        ((Switch) filter.findViewById(R.id.switchViewType)).setChecked(true);
        click(filter, R.id.btnDone);
        root.findViewById(R.id.btnNextDay).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutDaySwitcher).getVisibility());
    }

    /** Two bars of a day keep their own offsets; in day view a hidden day's bare row may come back for the shown header. */
    @Test
    public void barsKeepOwnOffsetsAndDayHeaderTakesNoBareRow() throws Exception {
        seedRoster("3", 1, 0, 3, "09:00", "11:00");
        seedRoster("4", 1, 0, 3, "13:00", "15:00");
        openRosters("admin@shop.test", "admin123");
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // Both rosters of day 3 are built as rows. One starts at 09:00 and the other at 13:00, so
        // their bars must be drawn at different left margins.
        View first = adapter.getChildView(3, 1, false, null, list()), second = adapter.getChildView(3, 2, false, null, list());
        assertTrue(barLeft(first) != barLeft(second));
        menu(R.id.action_filter_rosters);
        Switch dayView = dialogWith(R.id.switchViewType).findViewById(R.id.switchViewType);
        reloads(() -> dayView.setChecked(true));
        // The view of day 3's header is built in day view, then passed as the reusable view for
        // day 0's header. The shown header must still get its text.
        View hidden = list().getExpandableListAdapter().getGroupView(3, false, null, list());
        View shown = list().getExpandableListAdapter().getGroupView(0, false, hidden, list());
        assertTrue(((TextView) shown.findViewById(R.id.lblListHeader)).getText().length() > 0);
    }

    private static int barLeft(View row) {
        // The bar's position is read from its left margin.
        return ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.viewRosterBar).getLayoutParams()).leftMargin;
    }

    /** A manager adds rosters from the day's availability, this week and next; refusals toast. */
    @Test
    public void addRosters() throws Exception {
        // Sam is rostered in store 2 on day 2, which later makes the store-1 add on day 2 clash.
        seedRoster("3", 2, 0, 2, "09:00", "12:00");
        // Reads next week to get the date of its day 3. Sam's availability is saved for that date.
        JSONObject week = post("mode", "getRosters", "company_id", "1", "storeid", "1", "dateRangeOffset", "1");
        String nextWed = week.getJSONArray("all_rosters").getJSONObject(3).getString("date");
        assertEquals("success", post("mode", "addAvailability", "company_id", "1", "empid", "3", "date", nextWed,
                "fromTime", "10:15", "toTime", "15:45").getString("status"));
        // A payslip for Tina's current week locks her out of new rosters this week.
        lockCurrentWeek("4");
        openRosters("manager@shop.test", "manager123");

        // Tapping a day header opens the add dialog for that day.
        tapDay(1);
        Dialog add = dialogWith(R.id.spnEmp);
        pick(add, "Sam Staff", "09:00", "13:30");
        reloads(() -> positive(add));
        assertEquals(List.of("Sam Staff | 4h 30m [ 09:00 - 13:30 ]"), rows(1));
        waitTotal("4h 30m");
        // The new roster is saved with status -1, the same status a roster seeded through
        // saveRoster shows in held() later on.
        assertEquals(List.of("3 09:00-13:30 -1"), held(1, 0, 1));

        tapDay(1);
        Dialog overlap = dialogWith(R.id.spnEmp);
        // 13:00 to 15:00 overlaps Sam's new 09:00 to 13:30 roster on the same day.
        pick(overlap, "Sam Staff", "13:00", "15:00");
        positive(overlap);
        waitFor("the overlap toast", () -> "Overlapping rosters not allowed.".equals(latestToast()));
        tapDay(2);
        Dialog other = dialogWith(R.id.spnEmp);
        // Sam already holds 09:00 to 12:00 in store 2 that day, and 11:00 to 15:00 overlaps it.
        pick(other, "Sam Staff", "11:00", "15:00");
        positive(other);
        waitFor("the other-store toast", () -> "Employee rostered in different store".equals(latestToast()));
        tapDay(2);
        Dialog locked = dialogWith(R.id.spnEmp);
        // Tina's week is locked by the payslip sent above.
        pick(locked, "Tina Temp", "11:00", "15:00");
        positive(locked);
        waitFor("the locked toast", () -> latestToast().startsWith("Tina Temp cannt be rostered"));
        // None of the three refused adds reached the server on day 2.
        assertTrue(held(1, 0, 2).isEmpty());

        // Moves to next week in store row 0, where Sam's availability is on day 3.
        overlay(1, 0, true);
        tapDay(3);
        Dialog next = dialogWith(R.id.spnEmp);
        ListView people = next.findViewById(R.id.spnEmp);
        // The first person row shows the availability's start time, so pick() would skip it; it is
        // clicked directly instead.
        View first = people.getAdapter().getView(0, null, people);
        assertEquals("Sam Staff", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals("10:15", ((TextView) first.findViewById(R.id.txtFrom)).getText().toString());
        // No times are chosen, so the added roster takes the availability's 10:15 to 15:45.
        people.performItemClick(first, 0, 0);
        reloads(() -> positive(next));
        assertEquals(List.of("Sam Staff | 5h 0m [ 10:15 - 15:45 ]"), rows(3));
        waitTotal("5h 0m");
        // The roster is stored for store 1, next week, day 3, with the availability's times.
        assertEquals(List.of("3 10:15-15:45 -1"), held(1, 1, 3));
    }

    /** Modify and delete as admin in both stores; overlap refusal; a locked roster is refused. */
    @Test
    public void modifyAndDeleteRosters() throws Exception {
        seedRoster("3", 1, 0, 1, "09:00", "17:00");
        seedRoster("4", 1, 0, 1, "10:00", "12:00");
        seedRoster("3", 2, 0, 4, "13:00", "15:00");
        seedRoster("3", 2, 0, 4, "16:00", "18:00");
        seedRoster("3", 1, 0, 4, "09:00", "11:00");
        lockCurrentWeek("4");
        openRosters("admin@shop.test", "admin123");

        // Sam's 09:00 to 17:00 roster on day 1 becomes 10:00 to 16:00, which shows as 5h 30m.
        Dialog modify = modify(1, 0, "Sam Staff", "10:00", "16:00");
        reloads(() -> positive(modify));
        assertEquals("Sam Staff | 5h 30m [ 10:00 - 16:00 ]", rows(1).get(0));
        assertTrue(held(1, 0, 1).contains("3 10:00-16:00 -1"));
        // 9h 30m is Sam's 5h 30m plus Tina's 2h on day 1, plus Sam's 2h store-1 roster on day 4.
        waitTotal("9h 30m");

        // Tina's week is locked, so tapping her roster only toasts and opens no dialog.
        tapRoster(1, 1);
        assertEquals("Roster locked as payslip already generated", latestToast());

        // Switches to store row 1 in the same week, where Sam has 13:00 to 15:00 and 16:00 to
        // 18:00 on day 4.
        overlay(0, 1, true);
        // 15:00 to 17:00 overlaps his 16:00 to 18:00 roster in the same store.
        Dialog move = modify(4, 0, "Sam Staff", "15:00", "17:00");
        positive(move);
        waitFor("the overlap toast", () -> "Overlapping rosters not allowed.".equals(latestToast()));
        // 10:00 to 14:00 clears his other store-2 roster but overlaps his 09:00 to 11:00 roster in
        // store 1.
        Dialog other = modify(4, 0, "Sam Staff", "10:00", "14:00");
        positive(other);
        waitFor("the other-store toast", () -> "Employee rostered in different store".equals(latestToast()));
        tapRoster(4, 0);
        click(dialogWith(R.id.action_delete), R.id.action_delete);
        positive(dialogWith(R.id.textItem));
        // Deleting roster 0 leaves only the 16:00 to 18:00 roster.
        waitFor("the delete", () -> rows(4).size() == 1);
        assertEquals("Delete roster: Success", latestToast());
        waitTotal("2h 0m");
        // Neither refused change reached the server; only the deleted roster is gone from store
        // 2's day 4.
        assertEquals(List.of("3 16:00-18:00 -1"), held(2, 0, 4));
    }

    /** Staff declines an own roster with a reason, then cancels the decline. */
    @Test
    public void declineAndCancel() throws Exception {
        seedRoster("3", 1, 0, 3, "09:00", "17:00");
        seedRoster("4", 1, 0, 3, "12:00", "14:00");
        openRosters("staff1@shop.test", "staff123");
        // Roster 1 of day 3 is Tina's. Tapping someone else's roster as staff must open no
        // functions dialog.
        tapRoster(3, 1);
        // Counts showing dialogs that have a status view, which would mark a functions dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.txtStatus) != null).count());
        tapRoster(3, 0);
        Dialog functions = dialogWith(R.id.action_decline);
        // Staff see the decline action, but the manager functions are hidden.
        assertEquals(View.GONE, functions.findViewById(R.id.viewManagerFunctions).getVisibility());
        click(functions, R.id.action_decline);
        Dialog decline = dialogWith(R.id.txtNote);
        // A decline with an empty reason is refused with a toast and sends nothing.
        click(decline, R.id.btnDeclineRoster);
        assertEquals("Please provide a reason for decline", latestToast());
        ((TextView) decline.findViewById(R.id.txtNote)).setText("Doctor visit");
        // With a reason set, the decline reloads the list and the row gains the leave-requested
        // status.
        reloads(() -> click(decline, R.id.btnDeclineRoster));
        assertEquals("Leave request sent", latestToast());
        assertEquals("Sam Staff (You) | 7h 30m [ 09:00:00 - 17:00:00 ] | Leave Requested. Waiting for Approval.", rows(3).get(0));
        // The server now holds status 0 for the declined roster, and the row shows "Leave
        // Requested. Waiting for Approval.".
        assertEquals("3 09:00-17:00 0", held(1, 0, 3).get(0));

        // Tapping the declined roster again shows its reason and offers to cancel the decline.
        tapRoster(3, 0);
        Dialog again = dialogWith(R.id.action_cancel_decline);
        assertEquals("REASON: Doctor visit", ((TextView) again.findViewById(R.id.txtDeclineReason)).getText().toString());
        reloads(() -> click(again, R.id.action_cancel_decline));
        assertEquals("Sam Staff (You) | 7h 30m [ 09:00:00 - 17:00:00 ]", rows(3).get(0));
        // After the cancel, the server holds status 1 and the row shows no status. The total still
        // counts both rosters of day 3.
        assertEquals("3 09:00-17:00 1", held(1, 0, 3).get(0));
        assertEquals("Total Roster Hours 9h 30m", label(R.id.lblTotalTime));
    }

    /** A rotation while the roster's functions dialog, then the decline dialog, shows closes it; the app goes on. */
    @Test
    public void rosterDialogsCloseWhenRecreated() throws Exception {
        seedRoster("3", 1, 0, 3, "09:00", "17:00");
        // The first run rotates while the functions dialog shows, and the second while the decline
        // dialog shows.
        for (int decline = 0; decline < 2; decline++) {
            MainActivity main = openRosters("staff1@shop.test", "staff123");
            tapRoster(3, 0);
            // On the second run the decline dialog is opened on top of the functions dialog first.
            if (decline == 1) click(dialogWith(R.id.action_decline), R.id.action_decline);
            dialogWith(decline == 1 ? R.id.txtNote : R.id.action_decline);
            // openRosters at the top of the next run clears the shadows and logs in again, so each
            // run starts without earlier dialogs.
            recreateClosesDialogs(main);
        }
    }

    /** An admin approves one decline (open slot), denies another (leave rejected), then approves the denied one. */
    @Test
    public void approveAndDenyDeclines() throws Exception {
        declineOnServer(seedRoster("3", 1, 0, 2, "09:00", "17:00"), "Exam");
        declineOnServer(seedRoster("4", 1, 0, 5, "09:00", "13:00"), "Trip");
        openRosters("admin@shop.test", "admin123");
        // Declined rosters still count: 7h 30m plus 4h.
        assertEquals("Total Roster Hours 11h 30m", label(R.id.lblTotalTime));

        tapRoster(2, 0);
        Dialog functions = dialogWith(R.id.action_approve);
        assertEquals("STATUS: LEAVE REQUESTED", ((TextView) functions.findViewById(R.id.txtStatus)).getText().toString());
        click(functions, R.id.action_approve);
        // Approval asks for a confirmation with a warning text first; the list reloads only after
        // the positive button.
        reloads(() -> positive(dialogWith(R.id.txtWarning)));
        assertEquals("Open Slot. Tap to request | 7h 30m [ 09:00:00 - 17:00:00 ]", rows(2).get(0));
        // An approved decline turns the roster into an open slot, which no longer counts, leaving
        // Tina's 4h.
        waitTotal("4h 0m");
        // The server shows status 2 for the open slot.
        assertEquals("3 09:00-17:00 2", held(1, 0, 2).get(0));

        tapRoster(5, 0);
        click(dialogWith(R.id.action_deny), R.id.action_deny);
        reloads(() -> positive(dialogWith(R.id.txtWarning)));
        // A denied decline keeps Tina on the roster with "Leave Rejected" and status 3.
        assertEquals("Tina Temp | 4h 0m [ 09:00:00 - 13:00:00 ] | Leave Rejected", rows(5).get(0));
        assertEquals("4 09:00-13:00 3", held(1, 0, 5).get(0));

        tapRoster(5, 0);
        click(dialogWith(R.id.action_approve), R.id.action_approve);
        reloads(() -> positive(dialogWith(R.id.txtWarning)));
        // A denied decline can still be approved later, and it then becomes an open slot too.
        assertEquals("Open Slot. Tap to request | 4h 0m [ 09:00:00 - 13:00:00 ]", rows(5).get(0));
        waitTotal("0h 0m");
        assertEquals("4 09:00-13:00 2", held(1, 0, 5).get(0));
    }

    /** Staff requests an open slot (twice refused), a manager approves the request; the roster moves. */
    @Test
    public void requestAndApproveOpenSlot() throws Exception {
        String id = seedRoster("4", 1, 0, 4, "09:00", "13:00");
        declineOnServer(id, "Trip");
        // The decline id is read back from the roster's decline stub, since declineRoster's reply
        // is not used here.
        JSONObject open = post("mode", "getRosters", "company_id", "1", "storeid", "1", "dateRangeOffset", "0");
        String declineId = open.getJSONArray("all_rosters").getJSONObject(4).getJSONArray("roster").getJSONObject(0)
                .getJSONObject("acceptDeclineStub").getString("declineId");
        // Approves the decline as empid 2, so roster 0 of day 4 becomes an open slot before anyone
        // logs in.
        post("mode", "approveRosterDecline", "company_id", "1", "byEmpid", "2", "declineId", declineId);

        openRosters("staff1@shop.test", "staff123");
        assertEquals("Open Slot. Tap to request | 4h 0m [ 09:00:00 - 13:00:00 ]", rows(4).get(0));
        tapRoster(4, 0);
        Dialog functions = dialogWith(R.id.action_request_slot);
        assertEquals("STATUS: OPEN SLOT", ((TextView) functions.findViewById(R.id.txtStatus)).getText().toString());
        click(functions, R.id.action_request_slot);
        // The request is confirmed in a second dialog before it is sent.
        positive(dialogWith(R.id.textItem));
        waitFor("the request", () -> "Request sent successfully".equals(latestToast()));
        // A second request for the same slot by the same person is refused with a toast.
        tapRoster(4, 0);
        click(dialogWith(R.id.action_request_slot), R.id.action_request_slot);
        positive(dialogWith(R.id.textItem));
        waitFor("the duplicate", () -> "You've already requested for this slot".equals(latestToast()));

        openRosters("manager@shop.test", "manager123");
        // An open slot counts for no hours until a request for it is approved.
        assertEquals("Total Roster Hours 0h 0m", label(R.id.lblTotalTime));
        tapRoster(4, 0);
        Dialog manage = dialogWith(R.id.action_approve_slot_request);
        // The slot's functions dialog shows how many requests are waiting.
        assertEquals("1", ((TextView) manage.findViewById(R.id.txtRequestCount)).getText().toString());
        click(manage, R.id.action_approve_slot_request);
        Dialog requests = dialogWith(R.id.listRequests);
        ListView requestList = requests.findViewById(R.id.listRequests);
        View row = requestList.getAdapter().getView(0, null, requestList);
        assertEquals("Sam Staff", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // Each request row shows a time as "HH:mm".
        assertTrue(((TextView) row.findViewById(R.id.txtTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        requestList.performItemClick(row, 0, 0);
        reloads(() -> positive(requests));
        assertEquals(List.of("Sam Staff | 4h 0m [ 09:00:00 - 13:00:00 ]"), rows(4));
        waitTotal("4h 0m");
        // The open-slot roster stays with status 4, and a new roster with status -1 is added for
        // Sam, empid 3.
        assertEquals(List.of("4 09:00-13:00 4", "3 09:00-13:00 -1"), held(1, 0, 4));
    }

    /** Copy the shown week of the shown store; the next week then holds the copies. */
    @Test
    public void copyWeekToNext() throws Exception {
        // Next week holds two of Sam's rosters in store 2 and one of Tina's in store 1.
        seedRoster("3", 2, 1, 1, "09:00", "12:00");
        seedRoster("3", 2, 1, 6, "14:00", "20:00");
        seedRoster("4", 1, 1, 1, "09:00", "12:00");
        openRosters("admin@shop.test", "admin123");
        // Shows store row 1 next week, so the copy takes that store and week only.
        overlay(1, 1, true);
        menu(R.id.action_copy_rosters);
        Dialog copy = dialogWith(R.id.btnCopyRosters);
        click(copy, R.id.btnCopyRosters);
        waitFor("the copy", () -> "Rosters successfully copied to next week".equals(latestToast()));
        // Steps one more week on from the copied week, to offset 2, to see the copies.
        overlay(1, 1, true);
        assertEquals(range(2), label(R.id.lblDateRange));
        assertEquals(List.of("Sam Staff | 3h 0m [ 09:00:00 - 12:00:00 ]"), rows(1));
        assertEquals(List.of("Sam Staff | 5h 30m [ 14:00:00 - 20:00:00 ]"), rows(6));
        assertEquals("Total Roster Hours 8h 30m", label(R.id.lblTotalTime));
        // Tina's store-1 roster was not copied, since only the shown store was.
        assertTrue(held(1, 2, 1).isEmpty());
    }
}

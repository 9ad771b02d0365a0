/*
 * Drives the app end to end against StubServer. Each test logs in as admin or manager, adds
 * rosters through the Rosters screen's dialog and then checks Payslips, a single payslip and
 * Reports against figures worked out from those rosters. Screens are reached by clicking drawer
 * rows, whose numbers are fixed per role. Replies arrive on background threads, so steps that
 * fetch are followed by waitFor or settle. rosterWeek records how far the Rosters overlay has been
 * stepped, so stepRosterWeek can predict the range label it waits for.
 */
package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltarex.adapters.StoreAdapter;
import com.teltarex.generic.Commons;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

/** Payslips, one payslip, sending it, reports and their export, from rosters made in the app. */
public class PayslipsReportsTest extends AppTestBase {
    /** The admin's drawer rows. */
    private static final int ROSTERS = 2, PAYSLIPS = 3, REPORTS = 4;
    /** The manager's drawer rows. */
    private static final int MANAGER_ROSTERS = 2, MANAGER_REPORTS = 3;
    /** Roster day groups of a week starting on Sunday. */
    private static final int SUN = 0, MON = 1, TUE = 2, SAT = 6;
    /** Sunday of the current roster and pay week (company 1's weeks start on Sunday). */
    private static final LocalDate WEEK = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
    /** The week the Rosters screen shows, counted from this one. */
    private int rosterWeek;

    @Before
    public void resetScreens() throws Exception {
        setStatic(FragmentPayslips.class, "dateRangeOffset", 0);
        setStatic(FragmentPayslips.class, "fromDate", null);
        setStatic(FragmentPayslips.class, "toDate", null);
        setStatic(FragmentReports.class, "fromDate", null);
        setStatic(FragmentReports.class, "toDate", null);
        setStatic(FragmentReports.class, "storeid", -1);
    }

    /** A store reported without a day breakup goes into the payslip sent with zero day figures. */
    @Test
    public void storeWithoutADayBreakupSendsZeroDayFigures() throws Exception {
        // org.json accepts the single quotes and bare keys. The store has only total_time and
        // total_pay, yet the breakup must still list it, with weekdayPay 0 rather than a missing
        // key.
        org.json.JSONArray sent = new com.teltarex.data.StoreReports(new org.json.JSONObject("{'1':{total_time:2,total_pay:40}}"))
                .getStoreBreakupJson();
        assertEquals(1, sent.length());
        assertEquals(0, sent.getJSONObject(0).getDouble("weekdayPay"), 0);
    }

    @Test
    public void payslipsShowPeriodFiguresAndSendOnce() throws Exception {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment rosters = open(main, ROSTERS);
        // One week back on City Store (row 0), so these shifts fall in last week's pay period.
        stepRosterWeek(rosters, -1, 0);
        addRoster(rosters, MON, "Sam Staff", "09:00", "17:00"); // 8 h - 0.5 break = 7.5 h x 20 = 150
        addRoster(rosters, SAT, "Sam Staff", "09:00", "13:00"); // 4 h x 25 = 100
        addRoster(rosters, TUE, "Tina Temp", "12:00", "16:00"); // 4 h x 22 = 88
        // Zero steps keeps last week and only switches to North Store (row 1); that Sunday is the
        // first day of the same pay week.
        stepRosterWeek(rosters, 0, 1);
        addRoster(rosters, SUN, "Sam Staff", "10:00", "14:00"); // North Store, 4 h x 30 = 120

        Fragment payslips = open(main, PAYSLIPS);
        click(payslips, R.id.layoutStoreDates);
        // The left arrow moves the Payslips range one week back, so From must read last Sunday
        // before Done.
        click(payslips, R.id.imgLeft);
        assertEquals(longDate(WEEK.minusDays(7)), text(payslips, R.id.txtDateFrom));
        click(payslips, R.id.btnOverlayDone);
        // The label joins the long dates of Sunday and Saturday with two spaces, a dash and two
        // spaces.
        String range = longDate(WEEK.minusDays(7)) + "  -  " + longDate(WEEK.minusDays(1));
        waitFor("the previous week", () -> range.equals(text(payslips, R.id.lblDateRange)));
        // Sam 7.5 + 4 + 4 = 15.5 h plus Tina 4 h gives 19.5 h, which getFormattedTime shows as 19h
        // 30m; pay is 150 + 100 + 120 + 88 = 458.
        assertEquals("19h 30m", text(payslips, R.id.lblTotalTime));
        assertEquals("$458.00", text(payslips, R.id.lblTotalPay));
        ListView list = payslips.getView().findViewById(R.id.listReports);
        // Sam's row adds both stores: 15.5 h and 150 + 100 + 120 = 370.
        assertEquals("Sam Staff 15h 30m $370.00", rowText(list, 0));
        assertEquals("Tina Temp 4h 0m $88.00", rowText(list, 1));

        row(list, 0).performClick();
        PayslipActivity payslip = follow(main, PayslipActivity.class);
        // A second tap opens a second screen for the same payslip; it stays unsent and is used
        // later to check that a repeat send is refused.
        row(list, 0).performClick();
        PayslipActivity stale = follow(main, PayslipActivity.class);
        assertEquals("Sam Staff", text(payslip, R.id.lblStaffName));
        // texts keeps layoutBreakups' children apart, so each store heading and each day line is
        // its own entry.
        assertEquals("[City Store, Weekday 7.50 hrs $150.00, Saturday 4.00 hrs $100.00, North Store, Sunday 4.00 hrs $120.00]",
                texts(payslip.findViewById(R.id.layoutBreakups)).toString());
        assertEquals("15.50 hrs", text(payslip, R.id.txtTotalHours));
        // Withholding 0.15 × 370 = 55.50; gross 370 − 55.50 = 314.50; super 0.095 × 370 = 35.15.
        assertFigures(payslip, "$370.00", "- $55.50", "$314.50", "$35.15"); // 15% withheld, 9.5% super

        click(payslip, R.id.layoutBackpay); // a lone point is a backpay of 0
        type(latestDialog(), R.id.editBackpay, ".");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No progress box means the recalculation request has ended, and the figures must be
        // unchanged.
        waitFor("the zero backpay", AppTestBase::noProgress);
        assertFigures(payslip, "$370.00", "- $55.50", "$314.50", "$35.15");
        click(payslip, R.id.layoutBackpay);
        AlertDialog backpay = latestDialog();
        type(backpay, R.id.editBackpay, "30");
        backpay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A backpay of 30 gives a total of 400, withholding 0.15 × 400 = 60, gross 340 and super
        // 0.095 × 400 = 38, so backpay counts toward all three.
        waitFor("the new figures", () -> text(payslip, R.id.txtTotalAmount).equals("$400.00"));
        assertEquals("$30.00", text(payslip, R.id.txtBackpay));
        assertFigures(payslip, "$400.00", "- $60.00", "$340.00", "$38.00");

        // Captures the body the app posts, so the sent figures are checked as well as the screen.
        JSONObject posted = sendRecorded(payslip);
        // The posted JSON holds doubles, hence 30.0 rather than 30.
        assertEquals("30.0 60.0 340.0 38.0", posted.getDouble("backPay") + " " + posted.getDouble("payWithholding") + " "
                + posted.getDouble("grossPay") + " " + posted.getDouble("superAnnuation"));
        assertFalse(payslip.findViewById(R.id.btnSendPayslip).isEnabled());
        assertEquals("Payslip Sent", text(payslip, R.id.btnSendPayslip));
        // The newest recorded mail must be addressed to Sam and carry the total with its backpay;
        // the mail text doubles as the failure message.
        assertTrue(server.mails.get(server.mails.size() - 1), server.mails.get(server.mails.size() - 1)
                .startsWith("To: staff1@shop.test") && server.mails.get(server.mails.size() - 1).contains("Total: 400.0 (backpay 30.0)"));
        // Sending updates the list row too: Sent followed by a date shown as Today.
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("Sam Staff Sent ") && rowText(list, 0).contains("Today"));

        // The stale screen from the second tap sends again; the server refuses it, and the mail
        // count staying at 1 shows that no second mail was written.
        send(stale);
        waitFor("the second send reply", () -> "Payslip already sent!".equals(latestToast()));
        assertEquals(1, server.mails.size());

        // Fetched again, the sent payslip keeps its backpay in its figures.
        Object shown = list.getAdapter();
        shadowOf(main).clickMenuItem(R.id.action_refresh_report);
        // A refresh replaces the list's adapter, so a new adapter object marks the arrival of the
        // new data.
        waitFor("the refreshed list", () -> list.getAdapter() != shown);
        row(list, 0).performClick();
        PayslipActivity sent = follow(main, PayslipActivity.class);
        // A sent payslip opens with its button reading "Paid - " and a date, and its stored
        // backpay of 30 must return in its figures.
        assertTrue(text(sent, R.id.btnSendPayslip), text(sent, R.id.btnSendPayslip).startsWith("Paid - "));
        assertEquals("$30.00", text(sent, R.id.txtBackpay));
        assertFigures(sent, "$400.00", "- $60.00", "$340.00", "$38.00");
    }

    @Test
    public void payslipWithoutCalculationsIsNotSentForAFuturePeriod() throws Exception {
        // The seed is only read by a fresh server, so the restart comes before login.
        restartServer("\"payslip_format\": \"1\"", "\"payslip_format\": \"0\"");
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment rosters = open(main, ROSTERS);
        // One week ahead on City Store, so the shift falls in a pay period that has not yet come.
        stepRosterWeek(rosters, 1, 0);
        addRoster(rosters, MON, "Tina Temp", "09:00", "17:00"); // 7.5 h x 22 = 165

        Fragment payslips = open(main, PAYSLIPS);
        click(payslips, R.id.layoutStoreDates);
        // The right arrow moves the Payslips range one week forward.
        click(payslips, R.id.imgRight);
        click(payslips, R.id.btnOverlayDone);
        waitFor("next week", () -> text(payslips, R.id.lblDateRange).startsWith(longDate(WEEK.plusDays(7))));
        ListView list = payslips.getView().findViewById(R.id.listReports);
        row(list, 0).performClick();
        PayslipActivity payslip = follow(main, PayslipActivity.class);
        assertEquals("[City Store, Weekday 7.50 hrs $165.00]", texts(payslip.findViewById(R.id.layoutBreakups)).toString());
        assertEquals("$165.00", text(payslip, R.id.txtTotalAmount));
        // With format 0 the withholding, gross and super block is hidden, the total is the plain
        // pay, and sending stays disabled.
        assertEquals(View.GONE, payslip.findViewById(R.id.layoutPayslipCalculations).getVisibility());
        assertFalse(payslip.findViewById(R.id.btnSendPayslip).isEnabled());

        // Coming back to Payslips shows the same future week, and it still can't be sent.
        open(main, REPORTS);
        Fragment again = open(main, PAYSLIPS);
        waitFor("next week again", () -> text(again, R.id.lblDateRange).startsWith(longDate(WEEK.plusDays(7))));
        row(again.getView().findViewById(R.id.listReports), 0).performClick();
        PayslipActivity future = follow(main, PayslipActivity.class);
        assertFalse(future.findViewById(R.id.btnSendPayslip).isEnabled());
    }

    @Test
    public void reportsOverAPickedRangeForOneStoreAndAllThenExport() {
        MainActivity main = login("admin@shop.test", "admin123");
        Fragment rosters = open(main, ROSTERS);
        stepRosterWeek(rosters, -1, 0);
        addRoster(rosters, MON, "Sam Staff", "09:00", "17:00"); // 7.5 h x 20 = 150
        addRoster(rosters, TUE, "Tina Temp", "12:00", "16:00"); // 4 h x 22 = 88
        stepRosterWeek(rosters, 0, 1);
        addRoster(rosters, SUN, "Sam Staff", "10:00", "14:00"); // North Store, 4 h x 30 = 120

        Fragment reports = open(main, REPORTS);
        // Reports opens on this week for all stores; this label shows that the first fetch has
        // been drawn.
        waitFor("this week's reports", () -> text(reports, R.id.lblStore).equals("All Stores"));
        click(reports, R.id.layoutStoreDates);
        pickStore(reports, 1); // City Store
        pickDate(reports, R.id.txtDateFrom, WEEK.plusDays(8)); // after To
        assertEquals("FROM date cannot be greater than TO date", latestToast());
        // The rejected pick leaves From at this week's Sunday.
        assertEquals(longDate(WEEK), text(reports, R.id.txtDateFrom));
        // WEEK − 6 is last Monday.
        pickDate(reports, R.id.txtDateFrom, WEEK.minusDays(6));
        pickDate(reports, R.id.txtDateTo, WEEK.minusDays(6)); // not after From
        // The ignored pick leaves To at this week's Saturday, WEEK + 6.
        assertEquals(longDate(WEEK.plusDays(6)), text(reports, R.id.txtDateTo));
        pickDate(reports, R.id.txtDateTo, WEEK.minusDays(1));
        click(reports, R.id.btnOverlayDone);
        waitFor("City Store's reports", () -> text(reports, R.id.lblStore).equals("City Store"));
        assertEquals(longDate(WEEK.minusDays(6)) + "  -  " + longDate(WEEK.minusDays(1)), text(reports, R.id.lblDateRange));
        // City Store from last Monday to Saturday: Sam 7.5 h and 150 plus Tina 4 h and 88 give
        // 11.5 h and 238; Sam's North Store Sunday is outside both the store and the dates.
        assertEquals("11h 30m $238.00", text(reports, R.id.lblTotalTime) + " " + text(reports, R.id.lblTotalPay));
        ListView list = reports.getView().findViewById(R.id.listReports);
        assertEquals("Sam Staff 7h 30m $150.00", rowText(list, 0));
        assertEquals("Tina Temp 4h 0m $88.00", rowText(list, 1));

        click(reports, R.id.layoutStoreDates);
        pickStore(reports, 0);
        // From moves to last Sunday with all stores, which brings in Sam's North Store shift: 15.5
        // h and 150 + 88 + 120 = 358, with Sam alone at 7.5 + 4 = 11.5 h and 270.
        pickDate(reports, R.id.txtDateFrom, WEEK.minusDays(7));
        click(reports, R.id.btnOverlayDone);
        waitFor("all stores' reports", () -> text(reports, R.id.lblStore).equals("All Stores"));
        assertEquals("15h 30m $358.00", text(reports, R.id.lblTotalTime) + " " + text(reports, R.id.lblTotalPay));
        assertEquals("Sam Staff 11h 30m $270.00", rowText(list, 0));

        shadowOf(main).clickMenuItem(R.id.action_export_report);
        AlertDialog confirm = latestDialog();
        // The confirmation names the admin's email before anything is sent.
        assertEquals("Email reports to admin@shop.test", ((TextView) confirm.findViewById(R.id.textItem)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the export reply", () -> "Reports sent to admin@shop.test".equals(latestToast()));
        String mail = server.mails.get(server.mails.size() - 1);
        // The mail holds the store name, ISO dates from LocalDate.toString and a comma-separated
        // total line.
        assertTrue(mail, mail.contains("All Stores, " + WEEK.minusDays(7) + " to " + WEEK.minusDays(1)) && mail.contains("Total, 15.5, 358.0"));
    }

    /** Done after changing only a date keeps the shown store, also after a store tapped in a cancelled overlay. */
    @Test
    public void reportsKeepTheShownStoreWhenOnlyADateChanges() {
        Fragment reports = open(login("admin@shop.test", "admin123"), REPORTS);
        click(reports, R.id.layoutStoreDates);
        pickStore(reports, 1);
        click(reports, R.id.btnOverlayDone);
        waitFor("City Store's reports", () -> text(reports, R.id.lblStore).equals("City Store"));
        click(reports, R.id.layoutStoreDates);
        // Store 2 is tapped and the overlay cancelled; the later Done after a date change alone
        // must keep City Store and ignore the cancelled tap.
        pickStore(reports, 2);
        click(reports, R.id.btnOverlayCancel);
        click(reports, R.id.layoutStoreDates);
        pickDate(reports, R.id.txtDateFrom, WEEK.minusDays(7));
        click(reports, R.id.btnOverlayDone);
        waitFor("two weeks' reports", () -> text(reports, R.id.lblDateRange).startsWith(longDate(WEEK.minusDays(7))));
        assertEquals("City Store", text(reports, R.id.lblStore));
    }

    /** While no fetch has come in (server out of reach), the range bar opens no overlay. */
    @Test
    public void rangeBarsWaitForAFirstFetch() throws Exception {
        MainActivity main = login("admin@shop.test", "admin123");
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so the
        // screens' fetches fail to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("mobiroster.server", "http://localhost:" + closed.getLocalPort() + "/");
        }
        for (int row : new int[] { PAYSLIPS, REPORTS }) {
            ((ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, row, row);
            settle();
            Fragment screen = Commons.gotoFragment;
            waitFor("the failed fetch", AppTestBase::noProgress);
            // Once the failed request has ended, tapping the range bar must leave the overlay
            // hidden.
            click(screen, R.id.layoutStoreDates);
            assertEquals(View.GONE, screen.getView().findViewById(R.id.layoutDialogOverlay).getVisibility());
        }
    }

    @Test
    public void managersSeeHoursButNoPayInReports() {
        MainActivity main = login("manager@shop.test", "manager123");
        Fragment rosters = open(main, MANAGER_ROSTERS);
        stepRosterWeek(rosters, -1, 0);
        addRoster(rosters, MON, "Sam Staff", "09:00", "17:00");

        Fragment reports = open(main, MANAGER_REPORTS);
        click(reports, R.id.layoutStoreDates);
        pickDate(reports, R.id.txtDateFrom, WEEK.minusDays(7));
        pickDate(reports, R.id.txtDateTo, WEEK.minusDays(1));
        click(reports, R.id.btnOverlayDone);
        waitFor("last week's reports", () -> text(reports, R.id.lblDateRange).startsWith(longDate(WEEK.minusDays(7))));
        // The manager sees 7.5 h as 7h 30m, but the pay total is hidden and the rows carry no
        // amount.
        assertEquals("7h 30m", text(reports, R.id.lblTotalTime));
        assertEquals(View.GONE, reports.getView().findViewById(R.id.lblTotalPay).getVisibility());
        assertEquals("Sam Staff 7h 30m", rowText(reports.getView().findViewById(R.id.listReports), 0));
    }

    // ---- helpers

    /** Picks a drawer row, as a tap would, and returns the screen it shows once its first fetch is in. */
    private static Fragment open(MainActivity main, int row) {
        // The drawer fragment's view is the ListView itself, as built in its onCreateView.
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Goes through the drawer's click listener, so the host is told of the row;
        // Commons.gotoFragment then holds the new screen.
        drawer.performItemClick(null, row, row);
        settle();
        Fragment screen = Commons.gotoFragment;
        // Waits for layoutTotalStats to turn visible as the sign that the first fetch has been
        // drawn; a screen whose fetch fails would time out here.
        waitFor("the screen's data", () -> screen.getView() != null
                && screen.getView().findViewById(R.id.layoutTotalStats).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Rosters' overlay: steps weeks with the arrows, picks a store row, Done. */
    private void stepRosterWeek(Fragment rosters, int steps, int storeRow) {
        click(rosters, R.id.layoutStoreDates);
        // A negative count taps the left arrow and a positive one the right, |steps| times.
        for (int i = 0; i < Math.abs(steps); i++) click(rosters, steps < 0 ? R.id.imgLeft : R.id.imgRight);
        pickStore(rosters, storeRow);
        rosterWeek += steps;
        // The expected label runs from this Sunday plus rosterWeek weeks to the Saturday after;
        // after −1 that is WEEK − 7 to WEEK − 1.
        String range = longDate(WEEK.plusWeeks(rosterWeek)) + "  -  " + longDate(WEEK.plusWeeks(rosterWeek).plusDays(6));
        // Rows 0 and 1 are City Store and North Store, the only ones used here.
        String store = storeRow == 0 ? "City Store" : "North Store";
        click(rosters, R.id.btnOverlayDone);
        waitFor("the rosters of " + range, () -> range.equals(text(rosters, R.id.lblDateRange)) && store.equals(text(rosters, R.id.lblStore)));
    }

    /** Taps a day of the shown week, picks the person, from and to, and saves. */
    private static void addRoster(Fragment rosters, int day, String name, String from, String to) {
        ExpandableListView days = rosters.getView().findViewById(R.id.expandableListRosters);
        // This count is the baseline; the new roster is confirmed when the count grows by one.
        int before = days.getExpandableListAdapter().getChildrenCount(day);
        // performItemClick needs the group's flat list position, and the id argument carries the
        // day index.
        int flat = days.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(day));
        days.performItemClick(days.getExpandableListAdapter().getGroupView(day, true, null, days), flat, day);
        settle();
        AlertDialog dialog = latestDialog();
        ListView people = dialog.findViewById(R.id.spnEmp);
        int person = -1;
        // Compares trimmed row text with the name and stops at the first match.
        for (int i = 0; i < people.getAdapter().getCount() && person < 0; i++)
            if (name.equals(rowText(people, i).trim())) person = i;
        assertTrue(name + " is offered", person >= 0);
        people.performItemClick(people.getAdapter().getView(person, null, people), person, person);
        select(dialog.findViewById(R.id.spnTimeFrom), from);
        select(dialog.findViewById(R.id.spnTimeTo), to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new roster", () -> days.getExpandableListAdapter().getChildrenCount(day) == before + 1);
    }

    private static void select(Spinner spinner, String item) {
        // With no match the selection is left unchanged; with duplicate items the last one wins.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        settle();
    }

    private static void pickStore(Fragment screen, int row) {
        ListView stores = screen.getView().findViewById(R.id.spnStores);
        stores.performItemClick(stores.getAdapter().getView(row, null, stores), row, row);
        // StoreAdapter keeps the picked row in a static field, so this shows the tap reached the
        // adapter.
        assertEquals(row, StoreAdapter.mSelectedItem);
    }

    /** Opens the calendar from a date label of the Reports overlay and taps a day in it. */
    private static void pickDate(Fragment reports, int label, LocalDate date) {
        click(reports, label);
        settle();
        AlertDialog calendar = latestDialog();
        CalendarView view = ((DatePicker) calendar.findViewById(R.id.datePicker)).getCalendarView();
        // CalendarView months start at 0 and LocalDate's at 1, hence the minus one.
        dateChangeListener(view).onSelectedDayChange(view, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        settle();
    }

    /** The calendar's day-tap listener, as the dialog set it (CalendarView keeps it in its delegate). */
    private static CalendarView.OnDateChangeListener dateChangeListener(CalendarView view) {
        try {
            // Reads the private mDelegate field, then walks the delegate's class chain for the
            // first field typed as OnDateChangeListener; calling that listener delivers the day to
            // the screen's own handler.
            Field delegate = CalendarView.class.getDeclaredField("mDelegate");
            delegate.setAccessible(true);
            Object d = delegate.get(view);
            for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == CalendarView.OnDateChangeListener.class) {
                        f.setAccessible(true);
                        return (CalendarView.OnDateChangeListener) f.get(d);
                    }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no class in the chain declares such a field.
        throw new AssertionError("no date listener");
    }

    private static void send(PayslipActivity payslip) {
        click(payslip, R.id.btnSendPayslip);
        // The button first opens a confirmation, and its positive button does the send.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Sends the payslip through a recorder in front of the stand-in; returns the payslip the app posted. */
    private JSONObject sendRecorded(PayslipActivity payslip) throws Exception {
        // A thread-safe list, because the handler runs on the HttpServer's thread while the test
        // thread reads it.
        List<String> posted = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Port 0 takes any free port on the loopback address.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", x -> {
            byte[] body = x.getRequestBody().readAllBytes();
            // The decoded copy is kept for inspection, while the raw bytes are forwarded
            // unchanged.
            posted.add(URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            byte[] reply = c.getInputStream().readAllBytes();
            // The test server's reply body is relayed with status 200.
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        recorder.start();
        // Server reads the property per request, so only the following requests go through the
        // recorder.
        System.setProperty("mobiroster.server", "http://localhost:" + recorder.getAddress().getPort() + "/");
        try {
            send(payslip);
            waitFor("the send reply", () -> "Payslip successfully sent to staff1@shop.test".equals(latestToast()));
        } finally {
            recorder.stop(0);
            // Restores the test server's address even if the wait times out.
            System.setProperty("mobiroster.server", server.url());
        }
        // Takes everything after the first "data=" of the first recorded request as the JSON, so
        // data must be the last pair.
        return new JSONObject(posted.get(0).substring(posted.get(0).indexOf("data=") + 5));
    }

    private static void assertFigures(Activity payslip, String total, String withholding, String gross, String superannuation) {
        assertEquals(total, text(payslip, R.id.txtTotalAmount));
        assertEquals(withholding, text(payslip, R.id.lblPayWithHolding));
        assertEquals(gross, text(payslip, R.id.lblGrossPay));
        assertEquals(superannuation, text(payslip, R.id.lblSuperAnnuation));
        // Each check also requires the calculation block to be shown.
        assertEquals(View.VISIBLE, payslip.findViewById(R.id.layoutPayslipCalculations).getVisibility());
    }

    /** The list row at a position as the screen shows it. */
    private static View row(ListView list, int position) {
        // Measuring and laying out at 1080 × 1920 makes the list create views for the rows that
        // fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position; a row outside the frame gives null
        // and fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    private static String rowText(ListView list, int position) {
        return String.join(" ", texts(row(list, position)));
    }

    /** The visible, non-empty texts under a view, in order; a row's texts joined by spaces. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            String s = ((TextView) view).getText().toString().trim();
            if (!s.isEmpty()) out.add(s);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> inner = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) inner.addAll(texts(group.getChildAt(i)));
            // layoutBreakups keeps each child's texts as separate entries; any other group joins
            // its texts with spaces into one, which is how a row becomes "Tina Temp 4h 0m $88.00".
            if (view.getId() == R.id.layoutBreakups) out.addAll(inner);
            else if (!inner.isEmpty()) out.add(String.join(" ", inner));
        }
        return out;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** "dd MMM yyyy", as DateTimeHelper's long date shows it. */
    private static String longDate(LocalDate date) {
        // Passes the date's ISO yyyy-MM-dd text as the input string.
        return com.teltarex.helper.DateTimeHelper.getFormattedDate(date.toString(), 0);
    }

    /** Restarts the stand-in with its seed changed, e.g. company 1's payslip format flipped. */
    private void restartServer(String seedText, String replacement) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        Path changed = Files.createTempFile("seed", ".json");
        // replaceFirst treats seedText as a regular expression; quotes, colons and spaces match
        // themselves.
        Files.write(changed, seed.replaceFirst(seedText, replacement).getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is set only around start and the file deleted right after, so StubServer
        // must read the seed while starting.
        System.setProperty("stubserver.seed", changed.toString());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.seed");
            Files.delete(changed);
        }
        // The restarted server's url replaces the old one for the app.
        System.setProperty("mobiroster.server", server.url());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field, and setAccessible opens it even when private.
        field.set(null, value);
    }
}

/*
 * Keeps the roster view's filter state in static fields that every caller shares: the view mode
 * (DAY or WEEK), the chosen day, a self-only flag and five status toggles that all start on.
 * allFiltersActive reports whether all five toggles are on, and setAll switches them together.
 */
package com.teltarex.data;

public class RosterFilter {
    public static final int DAY = 0, WEEK = 1;
    public static int viewMode = WEEK;
    public static Days rosterDay = Days.SUNDAY;

    public static boolean onlySelfRosters = false;

    public static boolean showActiveRosters = true;
    public static boolean showCancelledRosters = true;
    public static boolean showDeclinedRosters = true;
    public static boolean showApprovedRosters = true;
    public static boolean showDeniedRosters = true;

    public static boolean allFiltersActive() {
        boolean allFilters = true;
        // Once allFilters turns false it stays false, so the result is the AND of the five
        // toggles; with only showDeclinedRosters off, the result is false.
        allFilters = !allFilters ? false : showActiveRosters;
        allFilters = !allFilters ? false : showCancelledRosters;
        allFilters = !allFilters ? false : showDeclinedRosters;
        allFilters = !allFilters ? false : showApprovedRosters;
        allFilters = !allFilters ? false : showDeniedRosters;
        return allFilters;
    }

    public static void setAll(boolean b) {
        showDeniedRosters = b;
        showApprovedRosters = b;
        showDeclinedRosters = b;
        showCancelledRosters = b;
        showActiveRosters = b;
    }
}

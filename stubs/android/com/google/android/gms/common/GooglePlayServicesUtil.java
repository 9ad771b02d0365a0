/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services is a host program on the
 * device and is not served here): the host is taken as present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

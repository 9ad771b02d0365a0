/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program on the
 * device and is not served here): only the constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

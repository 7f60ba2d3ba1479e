/*
 * Stand-in for Google Play services' ConnectionResult, which the device's Google Play services
 * app answers with; only the result code the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}

/*
 * Stand-in for Google Play services' ConnectionResult, which is not served in a form that sits
 * beside support 28.0.0: only the member the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

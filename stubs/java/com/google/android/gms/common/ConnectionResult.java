// Stand-in for Google Play services' ConnectionResult (Play services is a device host program,
// absent under Robolectric). Only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

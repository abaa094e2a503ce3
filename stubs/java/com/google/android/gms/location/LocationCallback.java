// Stand-in for Google Play services' LocationCallback (Play services is a device host program,
// absent under Robolectric).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

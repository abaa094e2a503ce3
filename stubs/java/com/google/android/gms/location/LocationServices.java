// Stand-in for Google Play services' LocationServices (Play services is a device host program,
// absent under Robolectric).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

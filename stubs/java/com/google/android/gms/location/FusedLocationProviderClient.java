// Stand-in for Google Play services' FusedLocationProviderClient (Play services is a device host
// program, absent under Robolectric): hands the request on to Android's LocationManager, with the
// provider its priority stands for, and honours the number of updates and the expiration.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Returns nothing where Play services returns a Task, and feeds from one provider chosen by
     * priority where Play services fuses several sources.
     */
    public void requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LocationListener listener = new LocationListener() {
            private int left = request.getNumUpdates();

            @Override
            public void onLocationChanged(Location location) {
                if (--left <= 0) {
                    manager.removeUpdates(this);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper callbackLooper = looper != null ? looper : Looper.myLooper();
        manager.requestLocationUpdates(providerFor(request.getPriority()), request.getInterval(), 0, listener, callbackLooper);
        // Expiry counts from this call; in Play services it counts from setExpirationDuration.
        if (request.getExpirationDuration() != Long.MAX_VALUE) {
            new Handler(callbackLooper).postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(listener);
                }
            }, request.getExpirationDuration());
        }
    }

    private static String providerFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }
}

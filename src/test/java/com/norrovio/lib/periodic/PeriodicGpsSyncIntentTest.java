/*
 * Checks that PeriodicGpsSyncIntent sends a location fix to recordLocation only when location
 * permission is granted, and sends only one fix per run. simulate feeds a fix through the shadow
 * LocationManager and then drains the looper and the executor.
 */
package com.norrovio.lib.periodic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norrovio.SdkTestBase;
import com.norrovio.lib.helper.PreferencesGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodicGpsSyncIntentTest extends SdkTestBase {

    @Test
    public void sendsOneFixAndOnlyWithLocationPermission() throws Exception {
        new PreferencesGateway(app).setAmUuid("uuid-1");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        new PeriodicGpsSyncIntent().onReceive(app, new Intent());
        simulate(locationManager, 41.9);
        // Without the permission, the fix delivered after onReceive produces no request.
        assertTrue(requests().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new PeriodicGpsSyncIntent().onReceive(app, new Intent());
        simulate(locationManager, 45.46);
        // A second fix after the first was sent must not be reported.
        simulate(locationManager, 46.0);
        String sent = find(requests(), "/tracking/recordLocation.json");
        // The sent latitude is 45.46, from the first fix, not 46.0; the second requests() call
        // sees nothing more.
        assertTrue(sent.contains("amUuid=uuid-1&lat=45.46&lon=9.19"));
        assertTrue(requests().isEmpty());
    }

    private void simulate(LocationManager locationManager, double latitude) throws Exception {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(9.19);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        flush();
    }
}

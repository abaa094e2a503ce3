/*
 * Base activity that starts the tracking library and reports when each screen is visible. onCreate
 * creates amMonitor and starts the registration service if Play services are available. onResume
 * and onPause then send start and end events named after the concrete subclass. Subclasses must
 * call super.onCreate before using amMonitor and must null-check it, because it stays null when
 * initialization throws.
 */
package com.dratatro.ricettario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.AmMonitoring;
import com.norrovio.lib.AmProperties;
import com.norrovio.lib.gcm.AmRegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class TrackedActivity extends AppCompatActivity {

    /**
     * Shared with subclasses for their own events; null when initLibrary failed.
     */
    public AmMonitoring amMonitor;

    @Override
    protected void onResume() {
        super.onResume();

        if(amMonitor!=null)
            amMonitor.eventStarted(getClass().getSimpleName(), new AmProperties());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(amMonitor!=null)
            amMonitor.eventEnded(getClass().getSimpleName(), new AmProperties());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Missing required properties make initLibrary throw; the exception is only printed
            // and amMonitor stays null.
            amMonitor = AmMonitor.initLibrary(this.getApplicationContext());
        } catch (NotFoundRequiredPropertiesException e) {
            e.printStackTrace();
        }

        if (checkPlayServices()) {
            Intent intent = new Intent(this, AmRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable problem shows the library's error dialog with
     * request code 9000, and an unresolvable one logs and finishes the activity. Both cases return
     * false, so the service is not started.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("NorroVio", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}

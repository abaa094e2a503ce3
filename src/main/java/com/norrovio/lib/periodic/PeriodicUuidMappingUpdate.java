package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.model.UuidMappingProfile;

/**
 * Sends the device profile (locale, OS version, time zone, model) when it differs from the one
 * last sent, on the SDK's worker thread.
 */
class PeriodicUuidMappingUpdate {
    private BackendGatewayImpl backend;

    PeriodicUuidMappingUpdate(BackendGatewayImpl backend) {
        this.backend = backend;
    }

    void execute(final Context context) {
        AmExecutor.Wrapper.executor.execute(new Runnable() {
            @Override
            public void run() {
                UuidMappingProfile profile = new UuidMappingProfile(context);
                try {
                    if (!profile.equals(UuidMappingProfile.read(context)) && backend.updateUuidMapping(profile)) {
                        profile.save(context);
                    }
                } catch (Exception e) {
                    Log.d("NorroVio", "Uuid mapping update failed", e);
                }
            }
        });
    }
}

/*
 * Restarts push registration while the stored flag says the server lacks the push token.
 * TaskWrapper builds it through the (Context, AmAppConfig) constructor.
 */
package com.norrovio.lib.periodic;

import android.content.Context;
import android.content.Intent;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.gcm.AmRegistrationIntentService;
import com.norrovio.lib.helper.PreferencesGateway;

/**
 * Sends the push token again until the server has it.
 */
class UserSyncTask extends AbstractPeriodicTask {

    public UserSyncTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        // The flag is checked again on each run, so the service is started on every run until the
        // flag is set.
        if (!new PreferencesGateway(context).isRegIdStoredOnServer()) {
            context.startService(new Intent(context, AmRegistrationIntentService.class));
        }
    }
}

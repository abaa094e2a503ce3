package com.norrovio.lib.gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class AmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // The token upload and topic subscription run in the registration service, not in this
        // callback.
        Intent intent = new Intent(this, AmRegistrationIntentService.class);
        startService(intent);

    }

}

package com.norrovio.lib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.AmMonitor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class AmRegistrationIntentService extends IntentService {

    protected static final String TAG = "AmRegIntentService";
    public static final String REGISTRATION_COMPLETE = "com.norrovio.lib.registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "com.norrovio.lib.sentToken";
    protected static final String[] TOPICS = {"global"};

    public AmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The default Firebase app is set up here, before FirebaseInstanceId.getInstance() is
        // called below.
        FirebaseApp.initializeApp(getApplicationContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            String token = instanceID.getToken();
            Log.i("NorroVio", "GCM Registration Token: " + token);
            subscribeTopics();
            sendRegistrationToServer(token);
            // The flag is true only if getting the token, subscribing and sending all returned
            // without throwing. sendRegistrationToServer logs and swallows a missing-properties
            // failure, so that case still counts as sent.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d("NorroVio", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // This goes out after both success and failure; the SENT_TOKEN_TO_SERVER preference tells
        // which.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }


    protected void sendRegistrationToServer(String token) {
        try {
            AmMonitor amMonitor = AmMonitor.initLibrary(getApplicationContext());
            amMonitor.sendRegId(token);
        } catch (NotFoundRequiredPropertiesException e) {
            Log.e("NorroVio", "Could not create amMonitor", e);
        }
    }


    protected void subscribeTopics() throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

}

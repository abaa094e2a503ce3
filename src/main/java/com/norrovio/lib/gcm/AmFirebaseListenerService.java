package com.norrovio.lib.gcm;

import android.os.Bundle;
import android.util.Log;

import com.norrovio.lib.helper.MiscTools;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.PushActionExecutor;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AmFirebaseListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d("NorroVio", "From: " + from);
        Bundle extras = MiscTools.convertMapToBundle(remoteMessage.getData());
        // Messages whose "sender" is not "norrovio" are ignored; the literal comes first so a
        // missing field gives false, not a NullPointerException.
        if ("norrovio".equals(extras.getString("sender"))) {
            String type = extras.getString("type");
            // A null or empty type dispatches nothing.
            if (StringTools.hasLength(type)) {
                new PushActionExecutor(extras, getApplicationContext()).chooseAction(type);
            }
        }
    }

}

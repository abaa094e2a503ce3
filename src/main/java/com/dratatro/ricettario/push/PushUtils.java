package com.dratatro.ricettario.push;

import android.app.Activity;

import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Registers the device's push token with the recipe API, and keeps what the server answered, which
 * KenwoodApp.logout reads to delete the token again.
 */
public class PushUtils {

    public static void registerToken(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            Bridge.registerToken(token);
        }
    }

    /**
     * The server's id of the token is kept under "registered_app_version".
     */
    public static void storeToken(String token, Long id) {
        PersistentPreferences.setPreference("registered_token", token);
        PersistentPreferences.setPreference("registered_app_version", id + "");
    }
}

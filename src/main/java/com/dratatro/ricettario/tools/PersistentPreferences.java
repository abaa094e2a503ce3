package com.dratatro.ricettario.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the app (credentials, push token, first run, tutorial). init must run
 * first; KenwoodApp does it in onCreate.
 */
public class PersistentPreferences {
    private static final String PREFERENCES_NAME = "ricettario_preferences";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is not set.
     */
    public static String getPreference(String key) {
        return preferences.getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void setPreference(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}

/*
 * Reads and writes the SDK's state in its own private shared-preferences file, one key per value.
 * Each setter commits with apply(), so the new value is readable at once while the disk write
 * finishes in the background. Booleans default to false, so a flag never stored reads as not on
 * the server. The device profile is held as Gson JSON.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norrovio.model.UuidMappingProfile;

/**
 * The SDK's own shared preferences: device uuid, last sent device profile, e-mail and phone with
 * their stored-on-server flags, push token flag and last push time.
 */
public class PreferencesGateway {
    private static final String PREFERENCES_NAME = "com.norrovio.lib";
    private static final String AM_UUID = "amUuid";
    private static final String UUID_MAPPING_PROFILE = "uuidMappingProfile";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String EMAIL_STORED = "emailStoredOnServer";
    private static final String PHONE_STORED = "phoneStoredOnServer";
    private static final String REG_ID_STORED = "regIdStoredOnServer";
    private static final String LAST_PUSH_TIME = "lastPushTime";

    private SharedPreferences preferences;

    public PreferencesGateway(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void saveUuidMappingProfile(UuidMappingProfile profile) {
        // Saved whole as JSON; readUuidMappingProfile parses it back into a new object.
        preferences.edit().putString(UUID_MAPPING_PROFILE, new Gson().toJson(profile)).apply();
    }

    public UuidMappingProfile readUuidMappingProfile() {
        String json = preferences.getString(UUID_MAPPING_PROFILE, null);
        // Null until a profile has been saved.
        return json != null ? new Gson().fromJson(json, UuidMappingProfile.class) : null;
    }

    /**
     * Null until the device is registered.
     */
    public String getAmUuid() {
        return preferences.getString(AM_UUID, null);
    }

    /**
     * Written by EndpointConnection from the registration reply; until then, events are stored
     * instead of sent.
     */
    public void setAmUuid(String amUuid) {
        preferences.edit().putString(AM_UUID, amUuid).apply();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    /**
     * A new e-mail is not yet on the server.
     */
    public void setEmail(String email) {
        // The value and the cleared flag go in one edit, so they are written together.
        preferences.edit().putString(EMAIL, email).putBoolean(EMAIL_STORED, false).apply();
    }

    public String getPhone() {
        return preferences.getString(PHONE, null);
    }

    public boolean isEmailStoredOnServer() {
        return preferences.getBoolean(EMAIL_STORED, false);
    }

    /**
     * SendJsonAsyncTask calls this with true after a successful e-mail post.
     */
    public void storeIsEmailStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(EMAIL_STORED, stored).apply();
    }

    public boolean isPhoneStoredOnServer() {
        return preferences.getBoolean(PHONE_STORED, false);
    }

    /**
     * SendJsonAsyncTask sets this after a successful post to MSISDN_SYNC_URL.
     */
    public void storeIsPhoneStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(PHONE_STORED, stored).apply();
    }

    public boolean isRegIdStoredOnServer() {
        return preferences.getBoolean(REG_ID_STORED, false);
    }

    public void storeIsRegIdStoredOnServer(boolean stored) {
        // AmMonitor.sendRegId clears it before sending the token.
        preferences.edit().putBoolean(REG_ID_STORED, stored).apply();
    }

    public void setLastPushTime() {
        // Stores the wall-clock milliseconds of the call.
        preferences.edit().putLong(LAST_PUSH_TIME, System.currentTimeMillis()).apply();
    }
}

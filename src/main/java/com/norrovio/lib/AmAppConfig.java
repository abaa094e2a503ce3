/*
 * Reads the SDK settings from the application's manifest meta-data and turns them into typed
 * values. The constructor loads the meta-data bundle once. Every getter goes through getProperty,
 * which adds Constants.PROPERTY_KEY_PREFIX to the key and lets a system property replace the
 * endpoint. The typed getters fall back to defaults from Constants when a setting is absent.
 */
package com.norrovio.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norrovio.lib.location.LocationAccuracy;
import com.norrovio.model.Constants;

/**
 * The SDK settings, read from the manifest meta-data named com.norrovio.lib.proprties.&lt;key&gt;.
 * The system property norrovio.endpoint overrides the endpoint.
 */
public class AmAppConfig {

    public static final String APPLICATION_ID = "applicationId";
    public static final String VENDOR_ID = "vendorId";
    public static final String SENDER_ID = "senderId";
    public static final String ENDPOINT = "endpoint";
    /**
     * AmMonitor.initLibrary checks these in this order and fails on the first key that is missing
     * or empty.
     */
    static final String[] REQUIRED = {APPLICATION_ID, VENDOR_ID, SENDER_ID, ENDPOINT};

    private Bundle metaData;

    public AmAppConfig(Context context) {
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // With no meta-data every setting reads as missing, so initLibrary throws for
            // applicationId.
            metaData = null;
        }
    }

    /**
     * Null when the setting is missing; aapt may store a plain value as a number or boolean.
     */
    public String getProperty(String key) {
        Object value = metaData != null ? metaData.get(Constants.PROPERTY_KEY_PREFIX + key) : null;
        if (ENDPOINT.equals(key)) {
            // The system property wins when set; otherwise the manifest value, as text, is kept.
            value = System.getProperty("norrovio.endpoint", value != null ? value.toString() : null);
        }
        return value != null ? value.toString() : null;
    }

    private String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    public String getApplicationId() {
        return getProperty(APPLICATION_ID);
    }

    public String getVendorId() {
        return getProperty(VENDOR_ID);
    }

    public String getSenderId() {
        return getProperty(SENDER_ID);
    }

    /**
     * The tracking backend's base URL, without a trailing '/'.
     */
    public String getEndpoint() {
        String endpoint = getProperty(ENDPOINT);
        return endpoint != null && endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    /**
     * The gpsInterval setting is in minutes.
     */
    public long getGpsIntervalMillis() {
        // A setting of 15 yields 15 × SECONDS_IN_MINUTE × MILLIS_IN_SECOND; a non-numeric value
        // throws NumberFormatException.
        return Long.parseLong(getProperty("gpsInterval", String.valueOf(Constants.DEFAULT_SYNC_MEANTIME)))
                * Constants.SECONDS_IN_MINUTE * Constants.MILLIS_IN_SECOND;
    }

    public LocationAccuracy getLocationAccuracy() {
        // Upper-casing makes the name case-insensitive: "balanced" maps to BALANCED, and a name
        // matching no constant throws IllegalArgumentException.
        return LocationAccuracy.valueOf(getProperty("gpsAccuracy", Constants.DEFAULT_GPS_ACCURACY).toUpperCase());
    }

    public boolean isGpsForegroundOnly() {
        // A missing setting reads as false, since Boolean.parseBoolean(null) is false.
        return Boolean.parseBoolean(getProperty("gpsForegroundOnly"));
    }

    public boolean isSoundActive() {
        return Boolean.parseBoolean(getProperty("sound", Constants.DEFAULT_SOUND_FLAG));
    }

    public boolean isVibrationActive() {
        return Boolean.parseBoolean(getProperty("vibration", Constants.DEFAULT_VIBRATIONS_FLAG));
    }
}

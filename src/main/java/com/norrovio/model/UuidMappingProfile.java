/*
 * Gathers device attributes (locale, OS release, opt-out flag, default time zone ID and device
 * model) and turns them into string request parameters. The Context constructor reads each value
 * from the running device, and toParams copies all five into a fresh map keyed by field name. save
 * and read persist or load the profile through a PreferencesGateway built on the given Context.
 * equals and hashCode cover all five fields, so two profiles are equal only when every value
 * matches.
 */
package com.norrovio.model;

import android.content.Context;
import android.os.Build;

import com.norrovio.lib.EndpointConnection;
import com.norrovio.lib.helper.PreferencesGateway;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class UuidMappingProfile {
    private String locale;
    /**
     * Only os_version and optout have defaults, so the no-argument constructor leaves locale,
     * time_zone and deviceModel null.
     */
    private String os_version = "";
    private String optout = "false";
    private String time_zone;
    private String deviceModel;


    public UuidMappingProfile() {
    }

    public UuidMappingProfile(Context context) {
        // Locale.toString gives forms such as "en_US", and the time zone ID set below is one such
        // as "Europe/Berlin".
        this.locale = context.getResources().getConfiguration().locale.toString();
        this.os_version = Build.VERSION.RELEASE;
        this.optout = "false";
        this.time_zone = TimeZone.getDefault().getID();
        this.deviceModel = EndpointConnection.getDeviceName();
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getOptout() {
        return optout;
    }

    public void setOptout(String optout) {
        this.optout = optout;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Map<String, String> toParams() {
        // A new HashMap is built on each call, so callers may change it freely; null fields become
        // null values, and key order is undefined.
        Map<String, String> params = new HashMap<>();
        params.put("locale", locale);
        params.put("os_version", os_version);
        params.put("optout", optout);
        params.put("time_zone", time_zone);
        params.put("deviceModel", deviceModel);
        return params;
    }

    public void save(Context context) {
        // A new gateway is made on each call, and neither save nor read keeps state between calls.
        PreferencesGateway gateway = new PreferencesGateway(context);
        gateway.saveUuidMappingProfile(this);
    }

    public static UuidMappingProfile read(Context context) {
        PreferencesGateway gateway = new PreferencesGateway(context);
        UuidMappingProfile profile = gateway.readUuidMappingProfile();
        return profile;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UuidMappingProfile that = (UuidMappingProfile) o;

        // Each field is compared null-safely: two nulls are equal, and null against a value is
        // not.
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        if (os_version != null ? !os_version.equals(that.os_version) : that.os_version != null)
            return false;
        if (optout != null ? !optout.equals(that.optout) : that.optout != null) return false;
        if (time_zone != null ? !time_zone.equals(that.time_zone) : that.time_zone != null)
            return false;
        return deviceModel != null ? deviceModel.equals(that.deviceModel) : that.deviceModel == null;

    }

    @Override
    public int hashCode() {
        int result = locale != null ? locale.hashCode() : 0;
        result = 31 * result + (os_version != null ? os_version.hashCode() : 0);
        result = 31 * result + (optout != null ? optout.hashCode() : 0);
        result = 31 * result + (time_zone != null ? time_zone.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        return result;
    }
}

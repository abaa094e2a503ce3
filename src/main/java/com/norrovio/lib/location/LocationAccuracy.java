package com.norrovio.lib.location;

import com.google.android.gms.location.LocationRequest;

/**
 * The gpsAccuracy setting, by name, and the location request priority it stands for.
 */
public enum LocationAccuracy {
    HIGH(LocationRequest.PRIORITY_HIGH_ACCURACY),
    BALANCED(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW(LocationRequest.PRIORITY_LOW_POWER),
    PASSIVE(LocationRequest.PRIORITY_NO_POWER);

    private final int priority;

    LocationAccuracy(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}

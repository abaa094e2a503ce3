package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;

/**
 * A task of the periodic task list, run by PeriodicSyncIntent on every sync once the device is
 * registered.
 */
abstract class AbstractPeriodicTask {
    protected Context context;
    protected AmAppConfig config;

    AbstractPeriodicTask(Context context, AmAppConfig config) {
        this.context = context;
        this.config = config;
    }

    public abstract void processTask();
}

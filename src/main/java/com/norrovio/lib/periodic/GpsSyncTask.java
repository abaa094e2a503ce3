/*
 * Periodic task that re-creates the GPS sync alarm from the gpsInterval setting; scheduleSync does
 * nothing while such an alarm is still pending.
 */
package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;

/**
 * Keeps the GPS sync scheduled at the configured interval.
 */
class GpsSyncTask extends AbstractPeriodicTask {

    public GpsSyncTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        AmMonitor.scheduleSync(context, PeriodicGpsSyncIntent.class, config.getGpsIntervalMillis());
    }
}

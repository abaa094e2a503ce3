package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;

/**
 * Makes a fresh task of its class for each run; one failing task does not stop the others.
 */
class TaskWrapper {
    private Class<? extends AbstractPeriodicTask> taskClass;

    TaskWrapper(Class<? extends AbstractPeriodicTask> taskClass) {
        this.taskClass = taskClass;
    }

    void execute(Context context) {
        try {
            taskClass.getConstructor(Context.class, AmAppConfig.class)
                    .newInstance(context, new AmAppConfig(context)).processTask();
        } catch (Exception e) {
            Log.e("NorroVio", "Periodic task " + taskClass.getSimpleName() + " failed", e);
        }
    }
}

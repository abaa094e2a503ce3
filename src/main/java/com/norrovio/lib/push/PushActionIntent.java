/*
 * Looks up the handler for the push's "type" extra in PushActionExecutor's action map and runs it
 * off the main thread with the application context. An unknown type or missing extras does
 * nothing.
 */
package com.norrovio.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovio.lib.helper.AmExecutor;

/**
 * A push notification was tapped: its type's handler runs on the SDK's worker thread.
 */
public class PushActionIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // Uses the application context because the receiver's own context is not meant to outlive
        // onReceive, while the task runs later.
        final Context appContext = context.getApplicationContext();
        final PushActionHandler handler = extras != null ? PushActionExecutor.getActions().get(extras.getString("type")) : null;
        if (handler != null) {
            AmExecutor.Wrapper.executor.execute(new Runnable() {
                @Override
                public void run() {
                    handler.execute(appContext, extras);
                }
            });
        }
    }
}

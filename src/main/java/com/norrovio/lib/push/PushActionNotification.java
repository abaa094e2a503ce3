/*
 * On a tap, first reports ACTION_TAKEN for the push, then opens the app's launcher activity as a
 * new task.
 */
package com.norrovio.lib.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

import java.util.Map;

/**
 * A plain notification: its tap opens the app.
 */
public class PushActionNotification implements PushActionHandler {

    @Override
    public boolean validate(Map<String, String> extras) {
        return true;
    }

    @Override
    public void execute(Context context, Bundle extras) {
        AmMonitor.sendGcmActionCallbackAsync(context, new PushCallbackDto(extras), PushCallback.ACTION_TAKEN, Event.EventType.PUSH_CALLBACK, null);
        // The intent is null when the package has no launcher activity. In that case only the
        // callback is sent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // Needed because the context here is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

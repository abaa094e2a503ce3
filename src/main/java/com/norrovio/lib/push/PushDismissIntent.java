/*
 * Reports a DISMISSED push callback with the push's ids when its notification is swiped away.
 */
package com.norrovio.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

/**
 * A push notification was swiped away.
 */
public class PushDismissIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there are no ids to report, so nothing is sent.
        if (intent.getExtras() != null) {
            AmMonitor.sendGcmActionCallbackAsync(context, new PushCallbackDto(intent.getExtras()), PushCallback.DISMISSED,
                    Event.EventType.PUSH_CALLBACK, null);
        }
    }
}

/*
 * Shows an alert dialog for a push, using the dialog-specific title and message extras or, when
 * those are empty, the push's own. show posts to the main looper, so execute may run on the SDK
 * worker thread. OK delegates to PushActionUrl, and cancel sends a DISMISSED callback tagged with
 * the caller's event type, which lets InAppCreator reuse it with INAPP_CALLBACK.
 */
package com.norrovio.lib.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Constants;
import com.norrovio.model.Event;

import java.util.Map;

/**
 * A dialog over whatever is on screen (system alert window): OK takes the push's URL action,
 * cancel reports a dismissal.
 */
public class PushActionDialog implements PushActionHandler {

    @Override
    public boolean validate(Map<String, String> extras) {
        return true;
    }

    @Override
    public void execute(Context context, Bundle extras) {
        // For example, an empty dialog title and a push title of "Sale" give "Sale".
        show(context, extras, or(extras.getString(Constants.PUSH_DIALOG_TITLE), extras.getString(Constants.PUSH_TITLE)),
                or(extras.getString(Constants.PUSH_DIALOG_MSG), extras.getString(Constants.PUSH_MSG)), Event.EventType.PUSH_CALLBACK);
    }

    /**
     * Dialogs must be built and shown on the UI thread, while callers such as PushActionIntent run
     * this on a worker, hence the post.
     */
    protected void show(final Context context, final Bundle extras, final String title, final String message, final Event.EventType eventType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Button labels fall back to the platform's OK and Cancel strings when the push
                // sets none.
                AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(or(extras.getString(Constants.PUSH_OK), context.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                new PushActionUrl().execute(context, extras);
                            }
                        })
                        .setNegativeButton(or(extras.getString(Constants.PUSH_CANCEL), context.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                AmMonitor.sendGcmActionCallbackAsync(context, new PushCallbackDto(extras), PushCallback.DISMISSED, eventType, null);
                            }
                        })
                        .create();
                // The system alert window type lets a dialog built from a non-activity context
                // appear over whatever is on screen. This window type needs the
                // SYSTEM_ALERT_WINDOW permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }
        });
    }

    /**
     * Treats null and empty alike, returning the fallback for both.
     */
    private static String or(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }
}

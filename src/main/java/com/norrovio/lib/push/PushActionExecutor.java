/*
 * Turns an incoming push payload into something the user sees. chooseAction looks up a handler by
 * the type's uppercase letter and drops the payload unless every required extra is a non-empty
 * string. It then branches three ways. An in-app type runs its handler only while the app is in
 * the foreground. An advanced in-app type runs its handler in the foreground and otherwise falls
 * back to a system notification. Every other registered type posts a notification, which records
 * the push time, wires tap and dismiss broadcasts carrying the same extras, and applies sound,
 * vibration and an optional downloaded image.
 */
package com.norrovio.lib.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.AppIcons;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushActionExecutor {

    /**
     * Keys are the uppercase type strings from PushActionTypes, so a lookup with "u" finds nothing
     * while "U" finds the URL handler. The map is static and shared by every instance, and
     * getActions returns this same mutable map.
     */
    private static Map<String, PushActionHandler> actions = new HashMap<>();

    static {
        actions.put(PushActionTypes.URL.getPushTypeLetterToUpper(), new PushActionUrl());
        actions.put(PushActionTypes.IN_APP.getPushTypeLetterToUpper(), new InAppCreator());
        actions.put(PushActionTypes.ADVANCED_IN_APP.getPushTypeLetterToUpper(), new AdvancedInAppCreator());
        actions.put(PushActionTypes.DIALOG.getPushTypeLetterToUpper(), new PushActionDialog());
        actions.put(PushActionTypes.NOTIFICATION.getPushTypeLetterToUpper(), new PushActionNotification());
    }

    private Bundle extras;
    private Context context;
    private AmAppConfig config;

    public static Map<String, PushActionHandler> getActions() {
        return actions;
    }

    public PushActionExecutor(Bundle extras, Context context) {
        this.extras = extras;
        this.context = context;
        this.config = new AmAppConfig(context);

    }

    /**
     * Does nothing for a null or empty type, for a type with no registered handler, or when
     * validate fails. For types other than the two in-app ones the handler is not called here.
     * Only its presence matters, and the notification passes the extras on to the tap broadcast.
     */
    public void chooseAction(String type) {
        if (StringTools.hasLength(type)) {
            PushActionHandler pushActionHandler = actions.get(type);
            if (pushActionHandler != null && validate(extras)) {
                if (isInApp(type)) {
                    displayWithoutNotification(pushActionHandler);
                } else if (isAdvancedInApp(type)) {
                    showNotificationOrInapp(pushActionHandler);
                } else {
                    createAndShowNotification();
                }
            }
        }
    }

    /**
     * Advanced in-app content is shown directly while the app's process is in the foreground;
     * otherwise the user gets a notification instead, so the push still reaches them.
     */
    private void showNotificationOrInapp(PushActionHandler pushActionHandler) {
        if (isAppOnForeground(context)) {
            pushActionHandler.execute(context, extras);
        } else {
            createAndShowNotification();
        }
    }

    /**
     * Method pulls notification attachments and set for the notification.
     *
     * @param notificationBuilder notification builder which attachments should be settled up.
     */
    public NotificationCompat.Builder richPushNotification(NotificationCompat.Builder notificationBuilder) {

        String attType = extras.getString("att-type");
        String attUrl = extras.getString("att-url");

        // Only an attachment whose type mentions jpg or png is fetched; a missing key or any other
        // type returns the builder unchanged.
        if (StringTools.hasLength(attType) && StringTools.hasLength(attUrl) && isImage(attType)) {

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            try {
                // The image is downloaded on the calling thread. An IOException is only printed
                // and leaves the BigTextStyle from buildNotification in place.
                InputStream picture = (InputStream) new URL(attUrl).getContent();
                bigPictureStyle.bigPicture(BitmapFactory.decodeStream(picture));
                picture.close();
                notificationBuilder.setStyle(bigPictureStyle);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return notificationBuilder;
    }

    private boolean isImage(String attachmentType) {
        // This is a case-insensitive substring test, so a type such as "image/PNG" passes.
        return attachmentType.toLowerCase().contains("jpg") || attachmentType.toLowerCase().contains("png");
    }

    /**
     * Plain in-app content is dropped when the app is not in the foreground; unlike the advanced
     * type there is no notification fallback.
     */
    private void displayWithoutNotification(PushActionHandler pushActionHandler) {
        if (isAppOnForeground(context)) {
            pushActionHandler.execute(context, extras);
        }
    }

    private boolean isInApp(String type) {
        return type.equals(PushActionTypes.IN_APP.getPushTypeLetterToUpper());
    }

    private boolean isAdvancedInApp(String type) {
        return type.equals(PushActionTypes.ADVANCED_IN_APP.getPushTypeLetterToUpper());
    }

    private boolean validate(Bundle extras) {
        // Every listed key must map to a non-empty string. One missing or empty value, for example
        // an absent "cid", rejects the whole push.
        String[] keysToValidate = {"pushId", "title", "msg", "url", "type", "cid", "mid"};
        for (String key : keysToValidate) {
            String value = extras.getString(key);
            if (!StringTools.hasLength(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both pending intents are created first because buildNotification attaches them. The rich
     * image is applied last so its BigPictureStyle replaces the text style set during the build.
     */
    private void createAndShowNotification() {
        PendingIntent pendingIntent = createDismissIntent();
        PendingIntent actionPendingIntent = createActionIntent();
        setLastPushTime();

        NotificationCompat.Builder notificationBuilder = buildNotification(pendingIntent, actionPendingIntent);

        notificationBuilder = richPushNotification(notificationBuilder);
        showNotification(notificationBuilder);
    }

    private void showNotification(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is always 0, each new push notification replaces the one this app is
        // currently showing under that id.
        notificationManager.notify(0, builder.build());
    }

    public NotificationCompat.Builder buildNotification(PendingIntent pendingIntent, PendingIntent actionPendingIntent) {

        AppIcons appIcons = new AppIcons(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(appIcons.getSmallIconId())
                .setLargeIcon(appIcons.getLargeIconBitmap())
                .setContentTitle(extras.getString("title"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("msg")))
                .setContentText(extras.getString("msg"))
                .setAutoCancel(true);

        if (config.isSoundActive()) {
            resolveSound(builder);
        }
        if (config.isVibrationActive()) {
            // Android reads the pattern as alternating off and on durations, so this waits 500 ms
            // and then vibrates for 500 ms.
            builder.setVibrate(new long[]{500, 500});
        }
        builder.setDeleteIntent(pendingIntent);
        builder.setContentIntent(actionPendingIntent);
        return builder;
    }

    private void resolveSound(NotificationCompat.Builder builder) {
        String soundName = extras.getString("sn");
        if (soundName != null && !soundName.isEmpty() && soundName.matches("^[a-zA-Z0-9_]*$")) {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
            builder.setSound(soundUri);
        } else {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
    }

    private void setLastPushTime() {
        PreferencesGateway prefs = new PreferencesGateway(context);
        prefs.setLastPushTime();
    }


    private PendingIntent createActionIntent() {
        Intent intent = new Intent(context, PushActionIntent.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        // The current time is appended to the action so each PendingIntent differs from earlier
        // ones. With request code 0 and no flags, an otherwise identical intent would return the
        // existing PendingIntent with its old extras.
        intent.setAction("actionNotification" + System.currentTimeMillis());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private PendingIntent createDismissIntent() {
        Intent intent = new Intent(context, PushDismissIntent.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        // Same timestamped action as createActionIntent, which keeps this dismiss intent distinct
        // from earlier ones and from the action intent.
        intent.setAction("dismissNotification" + System.currentTimeMillis());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * Returns true only when a running process named exactly like the package has foreground
     * importance. A null process list counts as background, and a process name with a suffix such
     * as ":remote" never matches.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Validates the settings, schedules the two periodic alarms, and sends tracked events, the e-mail,
 * the push token and locations to the tracking backend. Network calls go through AmExecutor's
 * single worker, so they run one after another in the order they were submitted. An event is sent
 * only when PreferencesGateway holds an amUuid and the device is online. Otherwise, or when the
 * server does not accept it, the event is stored through EventsGateway, whose tables BatchSync
 * sends later. Requests share the applicationId, vendorId and amUuid parameters built by
 * getParams.
 */
package com.norrovio.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.norrovio.db.EventsGateway;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.gcm.SendRegIdAsyncTask;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.lib.periodic.PeriodicGpsSyncIntent;
import com.norrovio.lib.periodic.PeriodicSyncIntent;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Constants;
import com.norrovio.model.Event;
import com.norrovio.model.JsonConventer;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point. Events are sent at once when the device is registered and online, and
 * otherwise stored for the batch sync.
 */
public class AmMonitor implements AmMonitoring {

    /**
     * Holds the application context from initLibrary, so the monitor keeps no activity alive.
     */
    private Context context;
    private AmAppConfig config;
    private PreferencesGateway preferencesGateway;

    private AmMonitor(Context context, AmAppConfig config) {
        this.context = context;
        this.config = config;
        this.preferencesGateway = new PreferencesGateway(context);
    }

    /**
     * Reads the settings, checks the required ones and schedules the periodic syncs.
     */
    public static AmMonitor initLibrary(Context context) throws NotFoundRequiredPropertiesException {
        Context appContext = context.getApplicationContext();
        AmAppConfig config = new AmAppConfig(appContext);
        // Empty values count as missing too, since hasLength rejects "".
        for (String key : AmAppConfig.REQUIRED) {
            if (!StringTools.hasLength(config.getProperty(key))) {
                throw new NotFoundRequiredPropertiesException(key);
            }
        }
        // The event sync runs at the fixed default period, and the GPS sync at the gpsInterval
        // setting.
        scheduleSync(appContext, PeriodicSyncIntent.class, Constants.DEFAULT_TIME_BETWEEN_SYNC_SECONDS * Constants.MILLIS_IN_SECOND);
        scheduleSync(appContext, PeriodicGpsSyncIntent.class, config.getGpsIntervalMillis());
        return new AmMonitor(appContext, config);
    }

    /**
     * An alarm already set is kept, so opening screens does not push the next sync back.
     */
    public static void scheduleSync(Context context, Class<?> receiver, long intervalMillis) {
        Intent intent = new Intent(context, receiver);
        // FLAG_NO_CREATE returns null only when no matching broadcast is pending. Intents match by
        // receiver class, so each receiver class gets at most one alarm, and a later call with
        // another interval leaves the existing alarm as it is.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm repeats inexactly on elapsed time and wakes the device; the first run
            // comes SYNC_INTERVAL after now, and later runs every intervalMillis.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + Constants.SYNC_INTERVAL, intervalMillis,
                    PendingIntent.getBroadcast(context, 0, intent, 0));
        }
    }

    @Override
    public void eventStarted(String name, AmProperties properties) {
        track(Event.EventType.EVENT_STARTED, name, properties);
    }

    @Override
    public void eventEnded(String name, AmProperties properties) {
        track(Event.EventType.EVENT_ENDED, name, properties);
    }

    @Override
    public void clicked(String name, AmProperties properties) {
        track(Event.EventType.CLICKED, name, properties);
    }

    @Override
    public void eventCustom(String name, AmProperties properties) {
        track(Event.EventType.CUSTOM, name, properties);
    }

    /**
     * Stores the e-mail as not yet on the server and sends it; AfterStartTask retries it.
     */
    @Override
    public void syncEmail(String email) {
        // Done first, so the e-mail is kept with its stored flag cleared even when no amUuid
        // exists yet and nothing is sent.
        preferencesGateway.setEmail(email);
        String amUuid = preferencesGateway.getAmUuid();
        if (StringTools.hasLength(amUuid)) {
            try {
                // SendJsonAsyncTask sets the e-mail's stored flag back to true once the post
                // succeeds.
                new SendJsonAsyncTask(preferencesGateway).executeOnExecutor(AmExecutor.Wrapper.executor,
                        new JsonRequest(config.getEndpoint() + Constants.EMAIL_SYNC_URL, JsonConventer
                                .getEmailSyncJsonObject(config.getApplicationId(), amUuid, email, config.getVendorId()).toString()));
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG, "Couldn't send email", e);
            }
        }
    }

    public void sendRegId(String regId) {
        // Cleared before sending, so the token counts as not on the server until
        // SendRegIdAsyncTask reports otherwise; when createRequest returns null, the flag stays
        // false.
        preferencesGateway.storeIsRegIdStoredOnServer(false);
        List<Pair> params = getParams(context, config);
        params.add(new Pair("regId", regId));
        params.add(new Pair("senderId", config.getSenderId()));
        Request request = AmNetUtils.createRequest(config.getEndpoint(), Constants.REGID_SYNC_URL, Request.RequestType.POST, params);
        if (request != null) {
            new SendRegIdAsyncTask(preferencesGateway).executeOnExecutor(AmExecutor.Wrapper.executor, request);
        }
    }

    public void sendLocation(String lat, String lon) {
        // Built on the caller's thread; only the post runs on the worker. A failed post is only
        // logged, and the location is not stored for a retry.
        final List<Pair> params = getParams(context, config);
        params.add(new Pair("lat", lat));
        params.add(new Pair("lon", lon));
        AmExecutor.Wrapper.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AmNetUtils.post(new Request(config.getEndpoint(), Constants.ENDPOINT_GPS_POSITION, null, Request.RequestType.POST, params));
                } catch (IOException e) {
                    Log.d(Constants.LOG_TAG, "Could not send location", e);
                }
            }
        });
    }

    /**
     * Tells the backend what the user did with a push (pushId, cid, mid and the in-app action id).
     */
    public static void sendGcmActionCallbackAsync(Context context, PushCallbackDto callbackDto, PushCallback callback,
                                                  Event.EventType eventType, String actionId) {
        AmProperties properties = new AmProperties()
                .addProperty("pushId", callbackDto.getPushId())
                .addProperty("cid", callbackDto.getConversationId())
                .addProperty("mid", callbackDto.getMessageId());
        // actionId is sent only for actions that carry one.
        if (actionId != null) {
            properties.addProperty("actionId", actionId);
        }
        // Static, so it can run without an AmMonitor instance; the event's name is the callback's
        // name() and its time is now.
        sendEventAsync(context.getApplicationContext(), new Event(eventType, callback.name(), properties.toString(), System.currentTimeMillis()));
    }

    private void track(Event.EventType type, String name, AmProperties properties) {
        // The time is stamped at the call, not when the worker later sends the event.
        sendEventAsync(context, new Event(type, name, properties.toString(), System.currentTimeMillis()));
    }

    private static void sendEventAsync(final Context context, final Event event) {
        AmExecutor.Wrapper.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Persisted on the worker right after the failed attempt, so a stored event keeps
                // its original time.
                if (!sendEvent(context, event)) {
                    EventsGateway.forEvent(context, event).persist(event);
                }
            }
        });
    }

    /**
     * Custom events are posted as JSON, the others requested as the tracking pixel. False when
     * not sent: no amUuid yet, offline, or no 200 reply.
     */
    private static boolean sendEvent(Context context, Event event) {
        // A fresh config and preferences are built on each call, since this method is static and
        // gets only a context.
        AmAppConfig config = new AmAppConfig(context);
        String amUuid = new PreferencesGateway(context).getAmUuid();
        // Checked before any network work, so an unregistered device is treated like an offline
        // one.
        if (amUuid == null || !SyncTools.isOnline(context)) {
            return false;
        }
        try {
            if (event.getType() == Event.EventType.CUSTOM) {
                // CUSTOM events go as a JSON body to CUSTOM_EVENT_URL, and postJson's result
                // decides whether the event is stored.
                return AmNetUtils.postJson(new JsonRequest(config.getEndpoint() + Constants.CUSTOM_EVENT_URL, JsonConventer
                        .getEventJsonObject(config.getApplicationId(), amUuid, config.getVendorId(), event).toString()));
            }
            List<Pair> params = getParams(context, config);
            params.add(new Pair("type", event.getType().name()));
            params.add(new Pair("name", event.getName()));
            params.add(new Pair("time", String.valueOf(event.getTime())));
            params.add(new Pair("properties", event.getProperties()));
            // Other types go as GET query parameters type, name, time and properties (the JSON
            // text); any status but 200 leads to storage.
            return AmNetUtils.get(new Request(config.getEndpoint(), Constants.EVENT_URL, null, Request.RequestType.GET, params)).status == 200;
        } catch (IOException e) {
            Log.d(Constants.LOG_TAG, "Event not sent, stored for the batch sync", e);
            return false;
        }
    }

    public static List<Pair> getParams(Context context, AmAppConfig config) {
        // A new mutable list is made on each call, so callers can append their own parameters;
        // amUuid is null while the device is unregistered.
        List<Pair> params = new ArrayList<>();
        params.add(new Pair("applicationId", config.getApplicationId()));
        params.add(new Pair("vendorId", config.getVendorId()));
        params.add(new Pair("amUuid", new PreferencesGateway(context).getAmUuid()));
        return params;
    }
}

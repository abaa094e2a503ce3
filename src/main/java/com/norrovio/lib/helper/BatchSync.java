/*
 * Background task that sends stored events in batches and removes what the server accepted.
 * doInBackground syncs the plain events table first, then the custom events table, each to its own
 * batch path. Within a table, batches go out in stored order. A rejected batch is kept for the
 * next run, and an exception stops that table's loop.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.db.EventsGateway;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Constants;
import com.norrovio.model.JsonConventer;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.util.List;

/**
 * Sends the stored events, EVENTS_BATCH_SIZE at a time, and deletes each batch the server took.
 */
public class BatchSync extends AsyncTask<Void, Void, Void> {

    private Context context;

    public BatchSync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        sync(EventsGateway.EVENTS_TABLE, Constants.SYNC_BATCH_EVENTS);
        sync(EventsGateway.CUSTOM_EVENTS_TABLE, Constants.SYNC_BATCH_CUSTOM_EVENTS);
        return null;
    }

    private void sync(String table, String path) {
        AmAppConfig config = new AmAppConfig(context);
        String amUuid = new PreferencesGateway(context).getAmUuid();
        EventsGateway gateway = new EventsGateway(context, table);
        List<AbstractEvent> events = gateway.getAllEvents();
        // Nothing is sent offline or when the gateway returns no list; the rows stay for a later
        // run.
        if (events == null || !SyncTools.isOnline(context)) {
            return;
        }
        for (int from = 0; from < events.size(); from += Constants.EVENTS_BATCH_SIZE) {
            // With 25 events and a batch size of 10, the batches cover 0–9, 10–19 and 20–24.
            List<AbstractEvent> batch = events.subList(from, Math.min(from + Constants.EVENTS_BATCH_SIZE, events.size()));
            try {
                if (AmNetUtils.postJson(new JsonRequest(config.getEndpoint() + path, JsonConventer
                        .getEventsJsonObject(config.getApplicationId(), amUuid, config.getVendorId(), batch).toString()))) {
                    // Deletes only this batch, after a true reply; a false reply moves on to the
                    // next batch.
                    gateway.batchDelete(batch);
                }
            } catch (Exception e) {
                Log.d(Constants.LOG_TAG, "Batch sync failed", e);
                return;
            }
        }
    }
}

/*
 * Each gateway reads and writes one events table through a counted connection from
 * DatabaseManager. forEvent picks the table by event type, persist inserts one row and returns the
 * event with its new row id, and batchDelete removes rows by id.
 */
package com.norrovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Event;

import java.util.List;

/**
 * Stored events waiting for the batch sync: tracking events and push callbacks in Events, custom
 * events in CustomEvents.
 */
public class EventsGateway extends AbstractEventsGateway {

    public static final String EVENTS_TABLE = "Events";
    public static final String CUSTOM_EVENTS_TABLE = "CustomEvents";

    private final String table;

    public EventsGateway(Context context, String table) {
        super(context);
        this.table = table;
    }

    public static EventsGateway forEvent(Context context, Event event) {
        return new EventsGateway(context, event.getType() == Event.EventType.CUSTOM ? CUSTOM_EVENTS_TABLE : EVENTS_TABLE);
    }

    @Override
    SQLiteDatabase getDb() {
        // Each call raises DatabaseManager's count, so every caller needs one matching
        // closeConnection, as persist and batchDelete do in finally.
        return DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
    }

    @Override
    Cursor getCursor(SQLiteDatabase db) {
        // The column order matches the indexes createEntity reads, and ascending _id returns rows
        // oldest first.
        return db.query(table, new String[]{"_id", "type", "name", "properties", "time"}, null, null, null, null, "_id ASC");
    }

    @Override
    AbstractEvent createEntity(Cursor cursor) {
        // persist writes the type text with name(), so valueOf maps it back; any other text would
        // throw IllegalArgumentException.
        return new Event(Event.EventType.valueOf(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getLong(4));
    }

    @Override
    public AbstractEvent persist(AbstractEvent abstractEvent) {
        Event event = (Event) abstractEvent;
        ContentValues values = new ContentValues();
        values.put("type", event.getType().name());
        values.put("name", event.getName());
        values.put("properties", event.getProperties());
        values.put("time", event.getTime());
        try {
            // insert returns the new row id, or -1 when the insert fails, and that value becomes
            // the event's id.
            event.setId(getDb().insert(table, null, values));
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return event;
    }

    @Override
    public boolean batchDelete(List<AbstractEvent> events) {
        SQLiteDatabase db = getDb();
        try {
            for (AbstractEvent event : events) {
                db.delete(table, "_id=?", new String[]{String.valueOf(event.getId())});
            }
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return true;
    }
}

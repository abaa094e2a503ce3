/*
 * Base for gateways that read an events table into AbstractEvent objects and write them back.
 * getAllEvents gets the database from getDb and the query from getCursor, then passes the cursor
 * to populateList, which builds each row with createEntity. Subclasses supply those three methods
 * plus persist and batchDelete.
 */
package com.norrovio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrovio.model.AbstractEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEventsGateway {

    protected Context context;

    public AbstractEventsGateway(Context context) {
        this.context = context;
    }

    public List<AbstractEvent> getAllEvents() {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;
        try {
            cursor = getCursor(db);
            // Moving to the first row lets populateList loop until isAfterLast. An empty result
            // gives an empty list; any exception returns null.
            cursor.moveToFirst();
            return populateList(cursor);
        } catch (Exception e) {
            Log.d("NorroVio", "getAllEvents failed ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
    }

    protected List<AbstractEvent> populateList(Cursor c) {
        List<AbstractEvent> eventsList = new ArrayList<>();
        while (!c.isAfterLast()) {
            AbstractEvent existingEvent = createEntity(c);
            // Every subclass query must put the row id in column 0.
            existingEvent.setId(c.getLong(0));
            eventsList.add(existingEvent);
            c.moveToNext();
        }
        return eventsList;
    }

    abstract SQLiteDatabase getDb();

    abstract Cursor getCursor(SQLiteDatabase db);

    abstract AbstractEvent createEntity(Cursor cursor);

    public abstract AbstractEvent persist(AbstractEvent abstractEvent);

    public abstract boolean batchDelete(List<AbstractEvent> events);
}

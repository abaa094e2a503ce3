/*
 * A single manager counts the users of one lazily built open helper. openConnection creates the
 * helper if needed and raises the count; closeConnection lowers the count and, at zero, closes and
 * drops the helper.
 */
package com.norrovio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrovio.model.Constants;

/**
 * Shares one open helper of Norrovio.db between threads: each openConnection is paired with a
 * closeConnection, and the database closes when the last user is done.
 */
public class DatabaseManager {

    private static final DatabaseManager instance = new DatabaseManager();

    private SQLiteOpenHelper helper;
    private int openCount;

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Builds the helper from the application context, so it does not keep an activity alive.
     */
    public synchronized SQLiteOpenHelper openConnection(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        openCount++;
        return helper;
    }

    public synchronized void closeConnection() {
        // After two opens, the first close leaves 1 and keeps the helper, and the second close
        // shuts it. A later open builds a new helper, and an extra close at 0 is ignored.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            helper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE UserProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT, type TEXT, isSend INTEGER)");
            for (String table : new String[]{EventsGateway.EVENTS_TABLE, EventsGateway.CUSTOM_EVENTS_TABLE}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, properties TEXT, time INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping all three tables and then recreating them loses any stored properties and
            // unsent events on a version change.
            for (String table : new String[]{"UserProperties", EventsGateway.EVENTS_TABLE, EventsGateway.CUSTOM_EVENTS_TABLE}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}

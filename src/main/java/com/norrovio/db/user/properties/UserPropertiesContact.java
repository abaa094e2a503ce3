/*
 * Stores user properties (key, value, type and a sent flag) in the UserProperties SQLite table and
 * reads them back as UserProperties objects. The public methods that query or write open a
 * connection through DatabaseManager and call its closeConnection afterwards. getDb, getCursor,
 * populateList and createEntity are helpers that leave closing to their caller. Rows become
 * objects through createEntity, which maps columns by position. Query exceptions in the read
 * methods are logged and returned as null or false.
 */
package com.norrovio.db.user.properties;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norrovio.db.DatabaseManager;
import com.norrovio.model.CustomEventDetailType;
import com.norrovio.model.PropertyType;
import com.norrovio.model.UserProperties;

import java.util.ArrayList;
import java.util.List;

public final class UserPropertiesContact {


    protected Context context;

    /**
     * Create UserPropertiesContact instance
     *
     * @param context context
     */
    public UserPropertiesContact(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getDb() {
        // Callers must pair this with DatabaseManager.closeConnection, as each reader here does in
        // its finally block.
        return DatabaseManager.getInstance().openConnection(context).getReadableDatabase();
    }

    public UserProperties persist(UserProperties userProperties) {
        // With CONFLICT_REPLACE, an insert whose _id already exists replaces that row.
        // insertWithOnConflict returns -1 on error, and that value is still written back as the
        // id.
        final long rowId = DatabaseManager.getInstance().openConnection(context).getWritableDatabase()
                .insertWithOnConflict(UserPropertiesEntry.TABLE_NAME, null, getInsert(userProperties), SQLiteDatabase.CONFLICT_REPLACE);
        userProperties.setId(rowId);
        DatabaseManager.getInstance().closeConnection();
        return userProperties;
    }

    public static ContentValues getInsert(UserProperties userProperties) {
        ContentValues values = new ContentValues();
        // Including the current id is what lets persist's CONFLICT_REPLACE overwrite an existing
        // row instead of adding a new one.
        values.put(BaseColumns._ID, userProperties.getId());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY, userProperties.getKey());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_VALUE, userProperties.getValue());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_TYPE, userProperties.getType());
        // getAllPropertiesNotSend selects rows whose stored isSend is 0, so this value decides
        // whether a property counts as unsent.
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_IS_SEND, userProperties.isSend());
        return values;
    }

    /**
     * The order matters: createEntity and populateList read by index, with _ID at 0 and key,
     * value, type at 1 to 3.
     */
    private static final String[] projection = {
            UserPropertiesEntry._ID,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_VALUE,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_TYPE,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_IS_SEND,
    };

    private static final String DEFAULT_ORDER = UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY + " ASC";

    protected Cursor getCursor(SQLiteDatabase db) {
        return db.query(
                UserPropertiesEntry.TABLE_NAME,      // The table to query
                projection,                          // The columns to return
                null,                                // The columns for the WHERE clause
                null,                                // The values for the WHERE clause
                null,                                // don't group the rows
                null,                                // don't filter by row groups
                DEFAULT_ORDER                        // The sort order
        );
    }

    public boolean isUserPropertyExist() {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;
        try {

            // sqlite_master has one row per schema object, so a count above zero means the
            // UserProperties table exists. Any query failure is reported as false.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='UserProperties'", new String[]{});
            if (cursor.getCount() > 0)
                return true;
            else return false;
        } catch (Exception e) {
            Log.d("NorroVio", "isUserPropertyExist failed ", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
    }

    /**
     * Returns null when no row has this key or the lookup fails. The stored type is upper-cased to
     * match the CustomEventDetailType constant names.
     */
    public PropertyType getUserPropertyValueType(String key) {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;

        String value = "";
        String type = "";

        try {

            // If several rows share the key, only the first row returned is used.
            cursor = db.rawQuery("SELECT value, type FROM UserProperties WHERE key=?", new String[]{key});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("value"));
                type = cursor.getString(cursor.getColumnIndex("type"));
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("NorroVio", "getUserPropertyValue failed ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }

        // A stored type with no matching constant makes valueOf throw IllegalArgumentException,
        // and a null type column throws NullPointerException. Both reach the caller because this
        // line runs after the try block.
        return new PropertyType(value, CustomEventDetailType.valueOf(type.toUpperCase()));
    }

    public UserProperties getUserProperty(String key) {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;
        UserProperties userProperties = null;


        try {

            // SELECT * returns the table's own column order, which createEntity reads by position.
            // The table must therefore have _id, key, value and type as its first four columns.
            cursor = db.rawQuery("SELECT * FROM UserProperties WHERE key=?", new String[]{key});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                userProperties = createEntity(cursor);
                userProperties.setId(cursor.getLong(0));
            }
            // Null when no row matches or when the read throws before the entity is built.
            return userProperties;
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
            return userProperties;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
    }

    public List<UserProperties> getAllProperties() {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;

        try {
            cursor = getCursor(db);
            cursor.moveToFirst();
            // With no rows, moveToFirst leaves the cursor after the last row, so populateList
            // returns an empty list. Only an exception yields null.
            return populateList(cursor);
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
    }

    public List<UserProperties> getAllPropertiesNotSend() {
        SQLiteDatabase db = getDb();

        Cursor cursor = null;

        try {

            cursor = db.rawQuery("SELECT * FROM UserProperties WHERE isSend=?", new String[]{"0"});
            // Unlike getAllProperties, an empty result returns null here, so callers must
            // null-check before iterating.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return populateList(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
    }

    protected List<UserProperties> populateList(Cursor c) {
        List<UserProperties> userPropertiesList = new ArrayList<>();
        while (!c.isAfterLast()) {
            UserProperties userProperties = createEntity(c);
            // Column 0 is _id in both the projection layout and the SELECT * layout.
            userProperties.setId(c.getLong(0));
            userPropertiesList.add(userProperties);
            c.moveToNext();
        }
        return userPropertiesList;
    }

    protected UserProperties createEntity(Cursor cursor) {
        // The isSend column at index 4 is not passed to the constructor.
        return new UserProperties(cursor.getString(1), cursor.getString(2), cursor.getString(3));
    }

    public boolean batchDelete(List<UserProperties> userPropertiesList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();

        try {
            for (UserProperties userProperties : userPropertiesList) {
                // Rows are deleted one at a time by _id. A failed delete is logged and skipped,
                // and the method still returns true, so the result does not show whether every row
                // was removed. A null list throws from the loop once the finally block has closed
                // the connection.
                String deleteWhere = BaseColumns._ID + " =?";
                String[] deleteArgs = {String.valueOf(userProperties.getId())};
                try {
                    db.delete(UserPropertiesEntry.TABLE_NAME, deleteWhere, deleteArgs);
                } catch (Exception e) {
                    Log.d("NorroVio", "Could not delete user property with id " + userProperties.getId() + " due to " + e.getMessage());
                }
            }
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return true;
    }

    /**
     * The raw queries above spell these names as literals ("UserProperties", "key", "value",
     * "type", "isSend"), so renaming a constant also requires updating those strings.
     */
    public static abstract class UserPropertiesEntry implements BaseColumns {
        public static final String TABLE_NAME = "UserProperties";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_KEY = "key";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_VALUE = "value";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_TYPE = "type";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_IS_SEND = "isSend";
    }
}

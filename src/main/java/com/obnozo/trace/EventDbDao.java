/*
 * Process-wide singleton over a single SQLite table of events. initContext must run before any
 * query, insert or remove, because each of them goes through the helper it creates. Every method
 * synchronizes on the instance, so reads, writes and deletes never overlap.
 */
package com.obnozo.trace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The events kept for a later send, in SQLite.
 */
class EventDbDao {

    private static final String DB_NAME = "event_track.db";
    private static final String TABLE = "event";
    private static final EventDbDao INSTANCE = new EventDbDao();
    private SQLiteOpenHelper helper;

    static EventDbDao getInstance() {
        return INSTANCE;
    }

    /**
     * Calls after the first return early, so the first context wins. Only the application context
     * is passed to the helper, so no activity is held.
     */
    synchronized void initContext(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only ever grow, so ordering by id gives insertion order.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_time INTEGER, event_data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized List<Event> query() {
        List<Event> events = new ArrayList<>();
        // Reads every row oldest first. Try-with-resources closes the cursor even when reading
        // throws.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                events.add(read(cursor));
            }
        }
        return events;
    }

    /**
     * The stored copy of this event (same time and data), or null.
     */
    synchronized Event query(Event event) {
        // Matches on the time and the exact text. With duplicate rows, the first row the cursor
        // yields is returned with its id.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "event_time=? AND event_data=?",
                new String[]{String.valueOf(event.eventTime), event.eventData}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    synchronized long insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("event_time", event.eventTime);
        values.put("event_data", event.eventData);
        long row = helper.getWritableDatabase().insert(TABLE, null, values);
        // insert returns -1 on failure. The event then keeps its old id, and the caller gets -1
        // back.
        if (row > 0) {
            event.id = row;
        }
        return row;
    }

    synchronized void remove(Event event) {
        // Deletes by id alone. An event that was never stored keeps id 0, which AUTOINCREMENT
        // never assigns, so nothing is deleted.
        helper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(event.id)});
    }

    private static Event read(Cursor cursor) {
        Event event = new Event();
        // getColumnIndexOrThrow throws when a column is missing instead of reading index -1.
        event.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        event.eventTime = cursor.getLong(cursor.getColumnIndexOrThrow("event_time"));
        event.eventData = cursor.getString(cursor.getColumnIndexOrThrow("event_data"));
        return event;
    }
}

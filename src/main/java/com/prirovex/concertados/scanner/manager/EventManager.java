/*
 * Keeps one shared instance over the events table. get creates it on first use with the
 * application context. insertEvent writes through DatabaseHelper, findAllEvents reads every row
 * into Event objects, and deleteAllEvents removes rows by event id.
 */
package com.prirovex.concertados.scanner.manager;

import android.content.Context;

import com.prirovex.concertados.scanner.communicator.Event;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private static EventManager sEventManager;
    private Context mAppContext;
    private DatabaseHelper mHelper;

    private EventManager(Context appContext){
        mAppContext = appContext;
        mHelper = new DatabaseHelper(mAppContext);
    }

    /**
     * Later calls return the instance built by the first call, whatever context they pass.
     */
    public static EventManager get(Context c){
        if(sEventManager == null){
            // The app Context
            sEventManager = new EventManager(c.getApplicationContext());
        }
        return sEventManager;
    }

    public void deleteAllEvents(){
        DatabaseHelper.EventCursor cursor = mHelper.queryEvents();
        while (cursor.moveToNext()) {
            mHelper.deleteEvent(cursor.getEvent());
        }
        cursor.close();
    }

    /**
     * Hands back the same Event it was given; the row id from the insert is dropped.
     */
    public Event insertEvent(Event event){
        mHelper.insertEvent(event);
        return event;
    }

    private DatabaseHelper.EventCursor queryEvents(){
        return mHelper.queryEvents();
    }

    public List<Event> findAllEvents(){
        List<Event> events = new ArrayList<Event>();

        // try-with-resources closes the cursor even if reading a row throws.
        try (DatabaseHelper.EventCursor cursor = queryEvents()) {
            while (cursor.moveToNext()) {
                events.add(cursor.getEvent());
            }
        }

        return events;
    }
}

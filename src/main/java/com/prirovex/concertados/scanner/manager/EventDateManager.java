/*
 * Wraps the event-date table in one shared instance. get builds it with the application context.
 * Each call then goes through its DatabaseHelper to insert rows, read every row into EventDate
 * objects, or delete the rows one at a time.
 */
package com.prirovex.concertados.scanner.manager;

import android.content.Context;

import com.prirovex.concertados.scanner.communicator.EventDate;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDateManager {
    private static EventDateManager sEventDateManager;
    private Context mAppContext;

    private DatabaseHelper mHelper;

    private EventDateManager(Context appContext){
        mAppContext = appContext;
        mHelper = new DatabaseHelper(mAppContext);
    }

    /**
     * The first call fixes the context; later calls ignore their argument and return the same
     * instance.
     */
    public static EventDateManager get(Context c){
        if(sEventDateManager == null){
            // The app Context
            sEventDateManager = new EventDateManager(c.getApplicationContext());
        }
        return sEventDateManager;
    }

    /**
     * Returns the object it was given, not a row read back from the table.
     */
    public EventDate insertEventDate(String idEvent, EventDate eventDate){
        mHelper.insertEventDate(idEvent, eventDate);
        return eventDate;
    }

    /**
     * Deletes row by row, keyed on each row's event-date id, so rows sharing that id all go in one
     * call.
     */
    public void deleteAllEventDates(){
        DatabaseHelper.EventDateCursor cursor = mHelper.queryEventDates();
        while (cursor.moveToNext()) {
            mHelper.deleteEventDate(cursor.getEventDate());
        }
        cursor.close();
    }

    private DatabaseHelper.EventDateCursor queryEventDates(){
        return mHelper.queryEventDates();
    }

    public List<EventDate> findAllEventDates(){
        List<EventDate> eventDates = new ArrayList<EventDate>();


        DatabaseHelper.EventDateCursor cursor = queryEventDates();
        while(cursor.moveToNext()){
            eventDates.add(cursor.getEventDate());
        }
        cursor.close();

        return eventDates;
    }
}

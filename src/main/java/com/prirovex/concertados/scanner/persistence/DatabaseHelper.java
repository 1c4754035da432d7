/*
 * Owns the SQLite file behind the scanner. onCreate builds the events, eventdates, barcodes and
 * scans tables, and onUpgrade adds order_number to older files. The insert, query, count and
 * delete methods give the manager classes row-level access. Queries select all columns and return
 * CursorWrapper subclasses whose getters turn the current row into Event, EventDate, Barcode or
 * Scan objects by column name. Callers own each returned cursor and must close it. Each method
 * opens the database lazily through getReadableDatabase or getWritableDatabase.
 */
package com.prirovex.concertados.scanner.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.Event;
import com.prirovex.concertados.scanner.communicator.EventDate;
import com.prirovex.concertados.scanner.communicator.Scan;

/**
 * Extends SQLiteOpenHelper so Android creates or upgrades the file on first database access,
 * comparing the stored version with VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising VERSION calls onUpgrade on existing files, which must make the same table changes as
     * onCreate.
     */
    private static final int VERSION = 2;

    /**
     * Every DatabaseHelper instance opens this one file, so each manager's own helper sees the
     * same tables.
     */
    private static final String DB_NAME = "concertadosscanner.sqlite";
    private static final String TABLE_BARCODES = "barcodes";
    private static final String TABLE_SCANS = "scans";

    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_EVENT_DATES = "eventdates";

    private static final String TABLE_EVENT_ORDERS = "tickets";
    public static final String TABLE_EVENT_ORDER_SCAN = "event_order_scan";
    private static final String TABLE_EVENT_ORDER_BARCODES = "event_order_barcodes";


    // COLUMN TABLE TICKETS
    public static final String COLUMN_EVENT_ORDER_ID = "event_order_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_PAYMENT_COMPLETE = "payment_complete";
    public static final String COLUMN_TOTAL_PRICE = "total_prices";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_NUMBER = "number";

    public static final String COLUMN_EVENT_DATE_PRK = "event_date_prk";
    public static final String COLUMN_EVENT_DATE = "event_date";
    public static final String COLUMN_EVENT_DATE_OPENING = "event_date_opening";


    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";


    public static final String COLUMN_EVENT_ORDER_SCAN_ID = "event_order_scan_id";
    public static final String COLUMN_EVENT_ORDER_SCAN_NUMBER = "scan";



    public static final String COLUMN_PRICE_BUNDLE_NAME = "price_bundle_name";
    public static final String COLUMN_PRICE_BUNDLE_PRICE = "price_bundle";
    public static final String COLUMN_PRICE_BUNDLE_DISTRIBUTION_COST = "price_bundle_distribution_cost";
    public static final String COLUMN_PRICE_BUNDLE_TAX_PERCENTAGE = "price_bundle_tax_percentage";
    public static final String COLUMN_PRICE_BUNDLE_TAX = "price_bundle_tax";

    public static final String COLUMN_PRICE_BUNDLE_NUMBERED = "price_bundle_numbered";

    public static final String COLUMN_SEAT_NUMBERS = "seat_numbers";
    public static final String COLUMN_LOCATION_NAME = "location_name";

    public static final String COLUMN_LAST_UPDATED = "last_updated";
    public static final String COLUMN_EVENT_ORDER_DATE_CREATED = "date_created";


    // COLUMN TABLE EVENTS
    private static final String COLUMN_EVENT_NAME = "event_name";
    /**
     * event_id links events, eventdates and barcodes; it holds the external id string, separate
     * from each table's autoincrement _id.
     */
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_SEO_TITLE = "seo_title";
    private static final String COLUMN_TYPE = "type";


    // COLUMN TABLE EVENT DATE
    private static final String COLUMN_TR_ID = "_id";
    private static final String COLUMN_EVENT_DATE_ID = "event_date_id";
    private static final String COLUMN_EVENT_DATE_START = "event_date_start";

    // COLUMN TABLE BARCODES
    private static final String COLUMN_BARCODE = "barcode";
    private static final String COLUMN_SELLER = "seller";
    private static final String COLUMN_ORDER_NUMBER = "order_number";

    private static final String COLUMN_EVENT_ORDER_SCAN_DATE_CREATED = "date_created";


    // COLUMN TABLE SCANS
    private static final String COLUMN_API_KEY = "api_key";
    /**
     * The same column name, date_created, is also held by two other constants in this class.
     */
    private static final String COLUMN_DATE_CREATED = "date_created";


    /**
     * A null CursorFactory gives the default cursors, which the wrapper classes below decorate.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an autoincrement _id. The domain ids are plain varchar columns with no
        // unique constraint, so the schema accepts duplicates.
        db.execSQL("create table " + TABLE_EVENTS  + " (" +
                " _id integer primary key autoincrement, " +
                COLUMN_EVENT_ID       + " varchar(255), "   +
                COLUMN_EVENT_NAME + " varchar(255) " +
                ") ");


        db.execSQL("create table " + TABLE_EVENT_DATES + " (" +
                " _id integer primary key autoincrement, " +
                COLUMN_EVENT_DATE_ID + " varchar(255)," +
                COLUMN_EVENT_DATE_START + " varchar(255), " +
                COLUMN_EVENT_ID + " varchar(255)," +
                "FOREIGN KEY(" + COLUMN_EVENT_ID + ") REFERENCES " + TABLE_EVENTS + "(" + COLUMN_EVENT_ID + ")" +
                ") ");


        // Barcodes carry both event_id and event_date_id. order_number is created here as well, so
        // new files match files upgraded from version 1.
        db.execSQL("create table " + TABLE_BARCODES + " (" +
                " _id integer primary key autoincrement, " +
                COLUMN_BARCODE + " varchar(255), " +
                COLUMN_SELLER + " varchar(255)," +
                COLUMN_EVENT_ID + " varchar(255)," +
                COLUMN_EVENT_DATE_ID + " varchar(255)," +
                COLUMN_ORDER_NUMBER + " varchar(255)," +
                "FOREIGN KEY(" + COLUMN_EVENT_ID + ") REFERENCES " + TABLE_EVENTS + "(" + COLUMN_EVENT_ID + ")," +
                "FOREIGN KEY(" + COLUMN_EVENT_DATE_ID + ") REFERENCES " + TABLE_EVENT_DATES + "(" + COLUMN_EVENT_DATE_ID + ")" +
                ") ");

        // Scans keep the barcode text with no foreign key, so a scan row can exist for a code that
        // has no row in barcodes.
        db.execSQL("create table " + TABLE_SCANS + " (" +
                " _id integer primary key autoincrement, "       +
                COLUMN_BARCODE   + " varchar(255), "             +
                COLUMN_API_KEY   + " varchar(255), "             +
                COLUMN_DATE_CREATED     + " integer "            +
                ") ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only files older than version 2 lack order_number. The guard stops the column from being
        // added twice, which SQLite rejects as a duplicate column.
        if (oldVersion < 2) {
            db.execSQL("alter table " + TABLE_BARCODES + " add column " + COLUMN_ORDER_NUMBER + " varchar(255)");
        }
    }

    /**
     * Matches on event_date_id, the domain id from getId, so every row with that id is removed,
     * not just one row.
     */
    public void deleteEventDate(EventDate eventDate){
        String[] args = {String.valueOf(eventDate.getId())};
        getWritableDatabase().delete(
                TABLE_EVENT_DATES,
                COLUMN_EVENT_DATE_ID + " = ?",
                args
        );
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
     */
    public long insertEventDate(String eventId, EventDate eventDate){
        ContentValues values = getContentValuesFromEventDate(eventId, eventDate);
        return getWritableDatabase().insert( TABLE_EVENT_DATES, null, values);
    }

    /**
     * No selection or order, so rows come back in SQLite's storage order.
     */
    public EventDateCursor queryEventDates(){
        Cursor cursor = getReadableDatabase().query(
                TABLE_EVENT_DATES,
                null, //Columns - null selects all columns
                null,
                null,
                null,
                null,
                null
        );
        return new EventDateCursor(cursor);
    }


    /**
     * The event id comes from the caller because EventDate, as built by EventDateCursor, carries
     * only its id and start.
     */
    ContentValues getContentValuesFromEventDate(String eventId, EventDate eventDate){
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT_DATE_START  , eventDate.getStart());
        values.put(COLUMN_EVENT_DATE_ID  , eventDate.getId());
        values.put(COLUMN_EVENT_ID    , eventId);
        return values;
    }

    /**
     * Selects all columns so EventCursor can find event_id and event_name by name.
     */
    public EventCursor queryEvents(){
        Cursor cursor = getReadableDatabase().query(
                TABLE_EVENTS,
                null, // Columns - null selects all columns
                null,
                null,
                null,
                null,
                null
        );
        return new EventCursor(cursor);
    }

    public long insertEvent(Event event){
        ContentValues values = getContentValuesFromEvent(event);
        return getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    ContentValues getContentValuesFromEvent(Event event){
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT_ID, event.getId());
        values.put(COLUMN_EVENT_NAME, event.getName());
        return values;
    }

    /**
     * Deletes every events row whose event_id equals event.getId().
     */
    public void deleteEvent(Event event){
        String[] args = {event.getId()};
        getWritableDatabase().delete(
                TABLE_EVENTS,
                COLUMN_EVENT_ID + " = ?",
                args
        );
    }

    /**
     * A null where clause clears the whole table in one statement, unlike
     * EventManager.deleteAllEvents, which deletes row by row.
     */
    public void deleteAllEvents() {

            getWritableDatabase().delete(
                    TABLE_EVENTS,
                    null,
                    null
            );

    }

    public ScanCursor queryScans(){

        Cursor cursor = getReadableDatabase().query(
                TABLE_SCANS,
                null, // Columns - null selects all columns
                null,
                null,
                null,
                null,
                null
        );
        return new ScanCursor(cursor);
    }

    /**
     * The barcode is bound as a ? argument rather than joined into the SQL text; with no match the
     * cursor has zero rows.
     */
    public ScanCursor queryScan(String barcode){

        Cursor cursor = getReadableDatabase().query(
                TABLE_SCANS,
                null, // Columns - null selects all columns
                COLUMN_BARCODE + " = ?",
                new String[] { barcode },
                null,
                null,
                null,
                null
        );
        return new ScanCursor(cursor);
    }

    private ContentValues getContentValuesFromScan(Scan scan){
        ContentValues values = new ContentValues();
        values.put(COLUMN_API_KEY  , scan.getApiKey());
        values.put(COLUMN_BARCODE    , scan.getBarcode());
        values.put(COLUMN_DATE_CREATED, scan.getDateCreated());
        return values;
    }

    /**
     * The returned row id is not used by ScansManager.insertScan.
     */
    public long insertScan(Scan scan){
        ContentValues values = getContentValuesFromScan(scan);
        return getWritableDatabase().insert( TABLE_SCANS, null, values);
    }

    /**
     * Keyed only on barcode, so all scans of that code are deleted together; String.valueOf turns
     * a null barcode into the text null.
     */
    public void deleteScan(Scan scan){
        String[] args = {String.valueOf(scan.getBarcode())};
        getWritableDatabase().delete(
                TABLE_SCANS,
                COLUMN_BARCODE + " = ?",
                args
        );
    }

    /**
     * The seventh argument is orderBy, so rows come back sorted by the barcode text.
     */
    public BarcodeCursor queryBarcodes(){

        Cursor cursor = getReadableDatabase().query(
                TABLE_BARCODES,
                null, // Columns - null selects all columns
                null,
                null,
                null,
                null,
                COLUMN_BARCODE
        );
        return new BarcodeCursor(cursor);
    }

    public int countScans(){

        // count(*) always yields exactly one row, so moveToFirst and getInt(0) work on an empty
        // table too, giving 0.
        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from scans", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }


    public int countBarcodes(){

        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from barcodes", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }


    public BarcodeCursor queryBarcode(String barcode){

        Cursor cursor = getReadableDatabase().query(
                TABLE_BARCODES,
                null, // Columns - null selects all columns
                COLUMN_BARCODE + " = ?",
                new String[] { barcode },
                null,
                null,
                null,
                null
        );
        return new BarcodeCursor(cursor);
    }

    /**
     * The final "1" is the limit, so findBarcodeByNumber gets at most the first matching row.
     */
    public BarcodeCursor queryBarcodeByNumber(String number){

        Cursor cursor = getReadableDatabase().query(
                TABLE_BARCODES,
                null, // Columns - null selects all columns
                COLUMN_ORDER_NUMBER + " = ?",
                new String[] { number },
                null,
                null,
                null,
                "1" //limit by 1
        );
        return new BarcodeCursor(cursor);
    }

    /**
     * The barcode and seller come from the object and both ids from the caller, which ties the row
     * to one event date.
     */
    private ContentValues getContentValuesFromBarcode( String idEvent, String idEventDate, Barcode barcode){
        ContentValues values = new ContentValues();
        values.put(COLUMN_BARCODE      , barcode.getBarcode());
        values.put(COLUMN_SELLER    , barcode.getSeller());
        values.put(COLUMN_EVENT_ID, idEvent);
        values.put(COLUMN_EVENT_DATE_ID, idEventDate);
        return values;
    }

    public long insertBarcode(String idEvent, String idEventDate, Barcode barcode){
        ContentValues values = getContentValuesFromBarcode(idEvent, idEventDate, barcode);
        return getWritableDatabase().insert( TABLE_BARCODES, null, values);
    }

    public void deleteAllBarcodes(){
        getWritableDatabase().delete(
                TABLE_BARCODES,
                null, // where clause, null deletes all rows
                null  // selection args
        );
    }

    /**
     * Matches both barcode and seller, so a row with the same code and a different seller stays.
     */
    public void deleteBarcode(Barcode barcode){
        String[] args = {
                barcode.getBarcode(),
                barcode.getSeller(),
        };
        getWritableDatabase().delete(
                TABLE_BARCODES,
                COLUMN_BARCODE + " = ? AND " + COLUMN_SELLER + " = ? ",
                args
        );
    }

    /**
     * Forwards every cursor call to the wrapped cursor and only adds getScan; closing the wrapper
     * closes the wrapped cursor.
     */
    public static class ScanCursor extends CursorWrapper{

        public ScanCursor(Cursor cursor){
            super(cursor);
        }

        public Scan getScan(){

            // Guarding the position makes getScan return null, not throw, when called before
            // moveToNext or after the last row.
            if (isBeforeFirst() || isAfterLast())
                return null;

            // Columns are looked up by name, so this needs a query that selected barcode, api_key
            // and date_created, as queryScan and queryScans do with a null projection.
            String barcode = getString(getColumnIndex(COLUMN_BARCODE));
            String apiKey = getString(getColumnIndex(COLUMN_API_KEY));
            // getString converts the stored value to text whether it was written as a string or an
            // integer.
            String dateCreated = getString(getColumnIndex(COLUMN_DATE_CREATED));

            return new Scan(apiKey, barcode, dateCreated);
        }
    }

    public static class BarcodeCursor extends  CursorWrapper{
        public BarcodeCursor (Cursor cursor){
            super(cursor);
        }

        public Barcode getBarcode(){
            // The same position guard as in getScan: outside the rows it returns null.
            if (isBeforeFirst() || isAfterLast())
                return null;

            // Only barcode and seller are read; the ids and order_number stay in the row.
            String barcode = getString(getColumnIndex(COLUMN_BARCODE));
            String seller = getString(getColumnIndex(COLUMN_SELLER));
            return new Barcode(barcode, seller);
        }
    }

    public static class EventDateCursor extends CursorWrapper {

        public EventDateCursor(Cursor cursor) {
            super(cursor);
        }

        public EventDate getEventDate(){
            if (isBeforeFirst() || isAfterLast())
                return null;

            // The EventDate is built from its domain id and start only; event_id and _id are not
            // read.
            String id = getString(getColumnIndex(COLUMN_EVENT_DATE_ID));
            String start = getString(getColumnIndex(COLUMN_EVENT_DATE_START));

            return new EventDate(id, start);
        }
    }

    public static class EventCursor extends CursorWrapper {

        public EventCursor(Cursor cursor) {
            super(cursor);
        }

        public Event getEvent(){
            if (isBeforeFirst() || isAfterLast())
                return null;

            // Reads the external event_id, not the autoincrement _id, so deleteEvent can match on
            // it later.
            String id = getString(getColumnIndex(COLUMN_EVENT_ID));
            String name = getString(getColumnIndex(COLUMN_EVENT_NAME));

            return new Event(id, name);
        }

    }

}

/*
 * Records and reads barcode scans through a single shared instance. insertScan stamps a new Scan
 * with the current time and stores it through DatabaseHelper. findAllScans returns every stored
 * scan of one barcode. BarcodesManager compares that count with its matching barcode rows to pick
 * its 409 status. Deletes are keyed on the barcode, so they remove all scans of a code at once.
 */
package com.prirovex.concertados.scanner.manager;

import android.content.Context;

import com.prirovex.concertados.scanner.communicator.Scan;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScansManager {

    private static final String TAG = "ScanManager";

    private static ScansManager sScanManager;
    private Context mAppContext;

    // Create the date format
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private DatabaseHelper mHelper;

    private ScansManager(Context appContext){
        mAppContext = appContext;
        mHelper = new DatabaseHelper(mAppContext);
    }

    /**
     * The first call creates the instance from the application context; later calls return it
     * unchanged.
     */
    public static ScansManager get(Context c){
        if(sScanManager == null){
            // The app Context
            sScanManager = new ScansManager(c.getApplicationContext());
        }
        return sScanManager;
    }

    public DatabaseHelper.ScanCursor queryScans(){
        return mHelper.queryScans();
    }


    /**
     * Each deleteScan call removes every row with that scan's barcode, so repeated barcodes later
     * in the cursor just repeat a delete that matches nothing.
     */
    public void deleteAllScans(){
        try (DatabaseHelper.ScanCursor cursor = queryScans()) {
            while (cursor.moveToNext()) {
                deleteScan(cursor.getScan());
            }
        }
    }

    public int countScans(){
        return mHelper.countScans();
    }


    public void deleteScan(Scan scan){
        mHelper.deleteScan(scan);
    }

    /**
     * Protected, so BarcodesManager in the same package can call it; returns an empty list, not
     * null, when the barcode was never scanned.
     */
    protected List<Scan> findAllScans(String barcode){
        List<Scan> allScansFound = new ArrayList<Scan>();

        DatabaseHelper.ScanCursor cursor = mHelper.queryScan(barcode);
        while (cursor.moveToNext()) {
            allScansFound.add(cursor.getScan());
        }

        cursor.close();

        return allScansFound;
    }

    /**
     * Returns the first matching scan in the table's natural order, or null when none exists.
     */
    protected Scan findScan(String barcode){
        DatabaseHelper.ScanCursor cursor = mHelper.queryScan(barcode);

        //Move to the first element in the SQL cursor
        cursor.moveToFirst();

        // If this element does not exists
        // simply return null
        Scan result = null;
        if(!cursor.isAfterLast()){
            result = cursor.getScan();
        }

        cursor.close();
        return result;
    }

    public List<Scan> getAllScans(){
        List<Scan> scans = new ArrayList<Scan>();

        DatabaseHelper.ScanCursor cursor = mHelper.queryScans();

        while (cursor.moveToNext()) {
            scans.add(cursor.getScan());
        }

        cursor.close();

        return scans;
    }

    public void insertScan(String apiKey, String barcode){
        Date scanDate = new Date();
        // The scan time is stored as the text of Date.toString() in the device's default time
        // zone.
        Scan scan = new Scan(apiKey,barcode,scanDate.toString());
        insertScan(scan);
    }

    public void insertScan(Scan scan){
        mHelper.insertScan(scan);
    }


}

package com.prirovex.concertados.scanner.manager;

import android.content.Context;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.Scan;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton over the barcodes table. All queries go through one DatabaseHelper built on the
 * application context, so the instance never holds an activity.
 */
public class BarcodesManager {

    static final String TAG="BarcodesManager";

    private static BarcodesManager sBarcodesManager;
    private Context mAppContext;

    private DatabaseHelper mHelper;

    private BarcodesManager(Context appContext){
        mAppContext = appContext;
        mHelper = new DatabaseHelper(mAppContext);
    }

    /**
     * Lazily creates the single instance. The check is not synchronized, so two threads calling
     * this first could each build one.
     */
    public static BarcodesManager get(Context c){
        if(sBarcodesManager == null){
            // The app Context
            sBarcodesManager = new BarcodesManager (c.getApplicationContext());
        }
        return sBarcodesManager;
    }

    public DatabaseHelper.BarcodeCursor queryBarcodes(){
        return mHelper.queryBarcodes();
    }

    /**
     * Maps a scanned code to a status. It returns 404 when no barcode row matches and 409 when the
     * number of scans reaches (or exceeds) the number of matching barcode rows; otherwise it
     * returns 201. Example: two rows and one scan give 201, and a second scan then gives 409.
     */
    public int localMessageCodeForBarcode(String barcodeScanned) {

        List<Barcode> relatedBarcodes = findAllBarcodes(barcodeScanned);
        if (relatedBarcodes == null || relatedBarcodes.isEmpty() )  {
            // it is not a valid barcode
            return 404;
        }


        // it is a valid barcode
        List<Scan> relatedScans = ScansManager.get(mAppContext).findAllScans(barcodeScanned);
        if ( relatedScans == null || relatedScans.size() >= relatedBarcodes.size()) {
            // it has been used for all the available tickets
            return 409;
        }

        return 201;
    }

    /**
     * Returns every row with exactly this barcode value, sorted by Barcode's natural order. The
     * list is empty, not null, when nothing matches.
     */
    public List<Barcode> findAllBarcodes(String barcode){
        List<Barcode> barcodes = new ArrayList<>();

        DatabaseHelper.BarcodeCursor cursor = mHelper.queryBarcode(barcode);

        while (cursor.moveToNext()){
            barcodes.add(cursor.getBarcode());
        }
        cursor.close();

        Collections.sort(barcodes);
        return barcodes;
    }

    /**
     * Returns the first matching row, or null when the cursor is empty.
     */
    public Barcode findBarcode(String barcode){

        DatabaseHelper.BarcodeCursor cursor = mHelper.queryBarcode(barcode);

        //Move to the first element in the SQL cursor
        cursor.moveToFirst();

        // If this element does not exists
        // simply return null
        Barcode result = null;
        if(!cursor.isAfterLast()){
            result = cursor.getBarcode();
        }

        cursor.close();
        return result;
    }

    /**
     * Same as findBarcode but matches on the order number column.
     */
    public Barcode findBarcodeByNumber(String number){

        DatabaseHelper.BarcodeCursor cursor = mHelper.queryBarcodeByNumber(number);

        //Move to the first element in the SQL cursor
        cursor.moveToFirst();

        // If this element does not exists
        // simply return null
        Barcode result = null;
        if(!cursor.isAfterLast()){
            result = cursor.getBarcode();
        }

        cursor.close();
        return result;
    }



    public int countBarcodes(){
        return mHelper.countBarcodes();
    }

    public void deleteAllBarcodes(){
        // Each delete removes all rows sharing the current row's barcode and seller.
        try (DatabaseHelper.BarcodeCursor cursor = queryBarcodes()) {
            while (cursor.moveToNext()) {
                mHelper.deleteBarcode(cursor.getBarcode());
            }
        }
    }

    public void insertBarcode(String idEvent, String idEventDate, Barcode barcode){
        mHelper.insertBarcode(idEvent, idEventDate, barcode);
    }


}

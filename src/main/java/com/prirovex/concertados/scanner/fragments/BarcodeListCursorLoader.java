/*
 * Loader that supplies the barcode list cursor; its only job is to ask the BarcodesManager for
 * this context to query the stored barcodes.
 */
package com.prirovex.concertados.scanner.fragments;

import android.content.Context;
import android.database.Cursor;

import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.persistence.SQLiteCursorLoader;

public class BarcodeListCursorLoader extends SQLiteCursorLoader {

  public BarcodeListCursorLoader(Context context) {
    super(context);
  }

  @Override
  protected Cursor loadCursor() {
    // Query the list of barcodes
    return BarcodesManager.get(getContext()).queryBarcodes();
  }
}

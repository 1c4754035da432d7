/*
 * Shows barcode rows from a database cursor in a plain one-line list. Rows are inflated from the
 * platform single-text layout. Each bind writes the seller, when there is one, and the barcode
 * into that text view.
 */
package com.prirovex.concertados.scanner.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

public class BarcodeCursorAdapter extends CursorAdapter {

  private DatabaseHelper.BarcodeCursor mBarcodeCursor;

  /**
   * Keeps the typed cursor so that bindView can read a whole Barcode from the current row.
   */
  public BarcodeCursorAdapter(Context context, DatabaseHelper.BarcodeCursor cursor) {
    super(context, cursor, 0);
    mBarcodeCursor = cursor;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Use a layout that has a TextView with id @android:id/text1
    return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Update the view to reflect data in cursor

    Barcode barcode = mBarcodeCursor.getBarcode();

    StringBuffer b = new StringBuffer();

    // A null seller is left out, so a row reads "S1 4006381333931" with seller S1, or just the
    // barcode when there is no seller.
    if(barcode.getSeller() != null) {

      b.append(barcode.getSeller()).append(" ");
    }

    b.append(barcode.getBarcode());


    TextView textView = view.findViewById(android.R.id.text1);
    textView.setText(b.toString());

  }


}

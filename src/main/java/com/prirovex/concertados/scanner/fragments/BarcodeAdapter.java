/*
 * Array-backed list adapter over Barcode items that can also show a one-button alert dialog in its
 * context.
 */
package com.prirovex.concertados.scanner.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.prirovex.concertados.scanner.R;
import com.prirovex.concertados.scanner.communicator.Barcode;

import java.util.ArrayList;

public class BarcodeAdapter extends ArrayAdapter<Barcode> {

    AlertDialog mAlertDialog;

    public BarcodeAdapter(Context context, ArrayList<Barcode> tickets) {
        super(context, 0, tickets);
    }

    /**
     * Builds a new dialog on each call and keeps only the latest one in mAlertDialog. The status
     * flag picks the success or fail icon, and the OK button simply cancels the dialog.
     */
    protected void showAlertDialog(String title, String message,
                                   boolean status) {

        mAlertDialog = new AlertDialog.Builder(getContext()).create();

        mAlertDialog.setTitle(title);

        mAlertDialog.setMessage(message);

        mAlertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        String text = getContext().getString(R.string.ok);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        mAlertDialog.show();
    }
}

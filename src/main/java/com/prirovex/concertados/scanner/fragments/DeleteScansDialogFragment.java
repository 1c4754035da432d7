package com.prirovex.concertados.scanner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prirovex.concertados.scanner.R;

/**
 * Asks to confirm deleting every scan stored on the device. OK reports Activity.RESULT_OK to the
 * target fragment with the target request code; Cancel only closes the dialog.
 */
public class DeleteScansDialogFragment extends DialogFragment {

    public static DeleteScansDialogFragment newInstance() {
        return new DeleteScansDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_scans)
                .setPositiveButton(R.string.ok, (dialog, which) -> getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

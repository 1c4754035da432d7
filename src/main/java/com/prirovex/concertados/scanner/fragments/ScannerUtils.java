/*
 * Scan requests here report only a cancellation to the given listener.
 */
package com.prirovex.concertados.scanner.fragments;

import android.content.Context;

public class ScannerUtils {
    private ScannerUtils() {}

    public static void scan(final Context context, final ScanListener listener) {
        listener.onCanceled();
    }
}

/*
 * Callback for a scan attempt's outcome: code, cancellation, or failure.
 */
package com.prirovex.concertados.scanner.fragments;

public interface ScanListener {
    void onSuccess(final String code);
    void onCanceled();
    void onFailure(final Exception exception);
}

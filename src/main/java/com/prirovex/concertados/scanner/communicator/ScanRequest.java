/*
 * Request body for posting a scan; it carries only the barcode string.
 */
package com.prirovex.concertados.scanner.communicator;

public class ScanRequest {

    private final String barcode;

    public ScanRequest(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }
}

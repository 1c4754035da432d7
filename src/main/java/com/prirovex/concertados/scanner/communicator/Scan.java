/*
 * Immutable record of one scan as returned by the scans endpoints: the key, the scanned barcode
 * and its creation time, kept as text.
 */
package com.prirovex.concertados.scanner.communicator;

public class Scan {

    private final String apiKey;
    private final String barcode;
    private final String dateCreated;

    public Scan(String apiKey, String barcode, String dateCreated) {
        this.apiKey = apiKey;
        this.barcode = barcode;
        this.dateCreated = dateCreated;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}

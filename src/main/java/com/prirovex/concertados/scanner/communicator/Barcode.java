/*
 * Immutable pair of a barcode and its seller, returned by the barcodes calls, that sorts by seller
 * first and then by barcode text.
 */
package com.prirovex.concertados.scanner.communicator;

public class Barcode implements Comparable<Barcode> {

    private final String barcode;
    private final String seller;

    public Barcode(final String barcode, final String seller) {

        this.barcode = barcode;
        this.seller = seller;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSeller() {
        return seller;
    }

    /**
     * The seller decides first and the barcode only breaks ties, so ("9","A") sorts before
     * ("1","B").
     */
    public int compareTo(Barcode b) {

        int ret = this.seller.compareTo(b.seller);

        if (ret != 0)
            return ret;

        return this.barcode.compareTo(b.barcode);
    }
}

/*
 * Holds one order as read from JSON: the event with its date, opening and start times, the venue,
 * the price bundle with its price, tax and distribution cost, the quantity, the buyer's contact
 * details and the order's barcodes. Every value, prices, percentages and the quantity included, is
 * kept as the text the server sent; the order test shows such text reaching the screen unchanged,
 * for example a tax percentage of 21% with its sign. The class has getters only, and a field the
 * JSON leaves out reads as null.
 */
package com.prirovex.concertados.scanner.communicator;

import java.util.List;

/**
 * Answer of the order endpoint: the order that holds a barcode, shown by EventOrderFragment. Gson
 * fills the fields by name.
 */
public class EventOrder {

    private String eventName;
    private String eventDate;
    private String eventDateOpening;
    private String eventDateStart;
    private String locationName;
    private String priceBundleName;
    private String priceBundlePrice;
    private String priceBundleTax;
    private String priceBundleTaxPercentage;
    private String priceBundleDistributionCost;
    private String quantity;
    private String name;
    private String mobile;
    private String email;
    /**
     * getBarcodes hands back this same list, not a copy, so a caller that changes it changes the
     * order.
     */
    private List<String> barcodes;

    public String getEventName() {
        return eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventDateOpening() {
        return eventDateOpening;
    }

    public String getEventDateStart() {
        return eventDateStart;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getPriceBundleName() {
        return priceBundleName;
    }

    public String getPriceBundlePrice() {
        return priceBundlePrice;
    }

    public String getPriceBundleTax() {
        return priceBundleTax;
    }

    public String getPriceBundleTaxPercentage() {
        return priceBundleTaxPercentage;
    }

    public String getPriceBundleDistributionCost() {
        return priceBundleDistributionCost;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getBarcodes() {
        return barcodes;
    }
}

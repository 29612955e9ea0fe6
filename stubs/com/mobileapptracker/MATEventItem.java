/** Stand-in (stubs/) for MobileAppTracker's event item: one line of a purchase, built by chained calls. */
package com.mobileapptracker;

public class MATEventItem {
    private final String name;
    private int quantity;
    private double unitPrice;
    private double revenue;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;

    public MATEventItem(String name) {
        this.name = name;
    }

    public MATEventItem withQuantity(int value) {
        quantity = value;
        return this;
    }

    public MATEventItem withUnitPrice(double value) {
        unitPrice = value;
        return this;
    }

    public MATEventItem withRevenue(double value) {
        revenue = value;
        return this;
    }

    public MATEventItem withAttribute1(String value) {
        attribute1 = value;
        return this;
    }

    public MATEventItem withAttribute2(String value) {
        attribute2 = value;
        return this;
    }

    public MATEventItem withAttribute3(String value) {
        attribute3 = value;
        return this;
    }

    public MATEventItem withAttribute4(String value) {
        attribute4 = value;
        return this;
    }
}

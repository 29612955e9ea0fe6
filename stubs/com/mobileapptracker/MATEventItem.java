/** Stand-in (stubs/) for MobileAppTracker's event item: one line of a purchase, built by chained calls; nothing reads it, so it keeps nothing. */
package com.mobileapptracker;

public class MATEventItem {
    public MATEventItem(String name) {
    }

    public MATEventItem withQuantity(int value) {
        return this;
    }

    public MATEventItem withUnitPrice(double value) {
        return this;
    }

    public MATEventItem withRevenue(double value) {
        return this;
    }

    public MATEventItem withAttribute1(String value) {
        return this;
    }

    public MATEventItem withAttribute2(String value) {
        return this;
    }

    public MATEventItem withAttribute3(String value) {
        return this;
    }

    public MATEventItem withAttribute4(String value) {
        return this;
    }
}

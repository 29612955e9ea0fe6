/** Stand-in (stubs/) for MobileAppTracker's event: a name plus an optional revenue, built by chained calls; the other purchase details are not kept. */
package com.mobileapptracker;

import java.util.List;

public class MATEvent {
    private final String name;
    private double revenue;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withRevenue(double value) {
        revenue = value;
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        return this;
    }

    public MATEvent withCurrencyCode(String value) {
        return this;
    }

    public MATEvent withAdvertiserRefId(String value) {
        return this;
    }

    public String getName() {
        return name;
    }

    public double getRevenue() {
        return revenue;
    }
}

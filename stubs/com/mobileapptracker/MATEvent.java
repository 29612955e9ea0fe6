/** Stand-in (stubs/) for MobileAppTracker's event: a name plus optional purchase details, built by chained calls. */
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MATEvent {
    private final String name;
    private double revenue;
    private List<MATEventItem> eventItems = Collections.emptyList();
    private String currencyCode;
    private String advertiserRefId;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withRevenue(double value) {
        revenue = value;
        return this;
    }

    /** Keeps a copy of the given items. */
    public MATEvent withEventItems(List<MATEventItem> items) {
        eventItems = new ArrayList<MATEventItem>(items);
        return this;
    }

    public MATEvent withCurrencyCode(String value) {
        currencyCode = value;
        return this;
    }

    public MATEvent withAdvertiserRefId(String value) {
        advertiserRefId = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public double getRevenue() {
        return revenue;
    }
}

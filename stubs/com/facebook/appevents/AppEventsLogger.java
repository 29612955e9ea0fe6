/**
 * Stand-in (stubs/) for the Facebook SDK's AppEventsLogger: nothing is sent; every logged event is
 * printed as "facebook: ..." and appended to LOGGED_EVENTS, e.g. "purchase 0.99 USD" or
 * "login 0.0 {k=v}" (parameters sorted by key).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AppEventsLogger {

    /** Every event logged by any logger, oldest first. */
    public static final List<String> LOGGED_EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
        }
        record(eventName + " " + valueToSum + " " + sorted);
    }

    private static void record(String entry) {
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.add(entry);
        }
        System.out.println("facebook: " + entry);
    }
}

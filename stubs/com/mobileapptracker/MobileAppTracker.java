/**
 * Stand-in (stubs/) for the MobileAppTracker SDK, with no network. init() makes a fresh
 * process-wide instance; it keeps the existing-user flag and records each measured event together
 * with the user id, user name and currency code current at that moment. Each session and event is
 * printed as "mat: ...".
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private final String advertiserId;
    private final String key;
    private final List<Measurement> measurements = new ArrayList<Measurement>();
    private boolean existingUser;
    private String userId;
    private String userName;
    private String currencyCode;

    private MobileAppTracker(String advertiserId, String key) {
        this.advertiserId = advertiserId;
        this.key = key;
    }

    public static void init(Context context, String advertiserId, String key) {
        instance = new MobileAppTracker(advertiserId, key);
    }

    /** The instance made by the last init, or null before any. */
    public static MobileAppTracker getInstance() {
        return instance;
    }

    /** Drops the instance and the received referrer (for tests). */
    public static void reset() {
        instance = null;
        Tracker.referrer = null;
    }

    public void setReferralSources(Activity activity) {
    }

    public void setDebugMode(boolean value) {
    }

    public void setExistingUser(boolean value) {
        existingUser = value;
    }

    public void setDeviceId(String value) {
    }

    public void setMacAddress(String value) {
    }

    public void setUserId(String value) {
        userId = value;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public void setCurrencyCode(String value) {
        currencyCode = value;
    }

    public void measureSession() {
        System.out.println("mat: session");
    }

    public void measureEvent(String eventName) {
        measureEvent(new MATEvent(eventName));
    }

    public void measureEvent(MATEvent event) {
        measurements.add(new Measurement(event, userId, userName, currencyCode));
        System.out.println("mat: " + event.getName() + " user " + userId
                + (event.getRevenue() == 0 ? "" : " revenue " + event.getRevenue() + " " + currencyCode));
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getKey() {
        return key;
    }

    public boolean isExistingUser() {
        return existingUser;
    }

    /** Measured events, oldest first. */
    public List<Measurement> getMeasurements() {
        return Collections.unmodifiableList(measurements);
    }

    /** One measured event with the tracker's user and currency at the time it was measured. */
    public static final class Measurement {
        public final MATEvent event;
        public final String userId;
        public final String userName;
        public final String currencyCode;

        Measurement(MATEvent event, String userId, String userName, String currencyCode) {
            this.event = event;
            this.userId = userId;
            this.userName = userName;
            this.currencyCode = currencyCode;
        }
    }
}

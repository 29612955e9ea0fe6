/**
 * Stand-in (stubs/) for the Adjust SDK, with no network. After appDidLaunch it records each
 * tracked event as "event TOKEN" or "revenue AMOUNT_IN_CENTS TOKEN", prints it as "adjust: ..." and
 * then tells the listener. Tracking before appDidLaunch is dropped.
 */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    private static final List<String> trackedEvents = new ArrayList<String>();
    private static boolean launched;
    private static String appToken;
    private static OnFinishedListener listener;

    private Adjust() {
    }

    public static void appDidLaunch(Context context, String token, String env, String level,
            boolean option) {
        launched = true;
        appToken = token;
    }

    public static void onResume(Context context) {
    }

    public static void onPause() {
    }

    /** Replaces the listener. */
    public static void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        listener = onFinishedListener;
    }

    public static void trackEvent(String eventToken) {
        track("event " + eventToken);
    }

    public static void trackRevenue(double amountInCents, String eventToken) {
        track("revenue " + amountInCents + " " + eventToken);
    }

    private static void track(String what) {
        if (!launched) {
            return;
        }
        trackedEvents.add(what);
        System.out.println("adjust: " + what);
        if (listener != null) {
            listener.onFinishedTracking(new ResponseData(what));
        }
    }

    public static List<String> getTrackedEvents() {
        return Collections.unmodifiableList(trackedEvents);
    }

    public static String getAppToken() {
        return appToken;
    }

    /** Forgets everything, the received referrer included (for tests). */
    public static void reset() {
        trackedEvents.clear();
        launched = false;
        appToken = null;
        listener = null;
        ReferrerReceiver.referrer = null;
    }
}

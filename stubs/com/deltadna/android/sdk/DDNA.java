/**
 * Stand-in (stubs/) for the deltaDNA SDK, with no network. While started, recordEvent queues the
 * event (name and parameters), printing it as "deltadna: NAME {PARAMS}", and upload() moves the queue to the uploaded list; both, and
 * stopSDK, throw NotStartedException when not started. The user id is the one given to startSDK
 * (null stays null) or setUserIDForPublic.
 */
package com.deltadna.android.sdk;

import android.app.Application;

import com.deltadna.android.sdk.helpers.NotStartedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DDNA {
    private static DDNA instance;

    private final Settings settings = new Settings();
    private final List<Event> queued = new ArrayList<Event>();
    private final List<Event> uploaded = new ArrayList<Event>();
    private boolean started;
    private String userId;

    private DDNA() {
    }

    public static synchronized DDNA inst() {
        if (instance == null) {
            instance = new DDNA();
        }
        return instance;
    }

    /** Drops the instance; the next inst() is a fresh, unstarted one (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    public Settings settings() {
        return settings;
    }

    public void init(Application app) {
    }

    public void setClientVersion(String version) {
    }

    public boolean started() {
        return started;
    }

    public void startSDK(String envKey, String collectHost, String engageHost, String user) {
        userId = user;
        started = true;
    }

    public void stopSDK() throws NotStartedException {
        requireStarted();
        started = false;
    }

    public void setUserIDForPublic(String user) {
        userId = user;
    }

    public void recordEvent(String name, EventBuilder params) throws NotStartedException {
        requireStarted();
        queued.add(new Event(name, params.getParams()));
        System.out.println("deltadna: " + name + " " + params.getParams());
    }

    public void upload() throws NotStartedException {
        requireStarted();
        uploaded.addAll(queued);
        queued.clear();
    }

    private void requireStarted() throws NotStartedException {
        if (!started) {
            throw new NotStartedException("deltaDNA SDK has not been started");
        }
    }

    public String getUserId() {
        return userId;
    }

    /** Uploaded events, oldest first. */
    public List<Event> getUploadedEvents() {
        return Collections.unmodifiableList(uploaded);
    }

    /** One recorded event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(params));
        }
    }
}

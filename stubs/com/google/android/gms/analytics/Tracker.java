// Stand-in for Google Analytics' Tracker: keeps each hit it is sent, with the screen name, and
// sends nothing; getHits() lists them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Does nothing: no advertising id is collected.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Does nothing: no exception is reported.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    /**
     * The screen name put on this and later hits ("&cd").
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps the hit's parameters with the tracking id ("&tid") and the screen name ("&cd").
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}

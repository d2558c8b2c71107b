/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
 * serves. It has the members the app calls and keeps every event and screen view in memory, in
 * order, so that a run can list them; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the app's analytics events and screen views. */
public final class FirebaseAnalytics {

    /** Names of the event parameters the app sets. */
    public static final class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here; the real library drops events with invalid or reserved names.
        events.add(name + (params == null ? "" : " " + params));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        events.add("screen_view " + screenName);
    }

    /** The events and screen views kept so far, oldest first. */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }
}

/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves, and whose server is out of reach. It holds the in-app defaults and the fetched values;
 * with no server a fetch completes at once and brings nothing new, so the active values are the
 * defaults. Values set with setFetchedValues (a test's own call) are activated by the next
 * fetchAndActivate, as values from the server would be.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Holds remote-config defaults and fetched values, and answers the typed getters from them. */
public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Kept but not applied: fetches here are never throttled or timed out.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /** Values that the next fetch brings, as a server would send them. */
    public synchronized void setFetchedValues(Map<String, Object> values) {
        fetched.clear();
        fetched.putAll(values);
    }

    /** Activates what was fetched; the task's result tells whether the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<>(defaults);
        all.putAll(active);
        return all;
    }

    private synchronized Object value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        Object value = value(key);
        // Only "true", in any case, counts here; the real getter also takes values such as "1",
        // "yes" and "on".
        return value != null && Boolean.parseBoolean(value.toString());
    }
}

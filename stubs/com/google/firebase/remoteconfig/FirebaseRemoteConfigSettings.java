/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no
 * registry here serves: the two values the app sets, held as given.
 */
package com.google.firebase.remoteconfig;

/** Fetch settings: the minimum fetch interval and the fetch timeout. */
public final class FirebaseRemoteConfigSettings {

    public final long minimumFetchIntervalInSeconds;
    public final long fetchTimeoutInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchInterval;
        fetchTimeoutInSeconds = builder.fetchTimeout;
    }

    /** Builds the settings. */
    public static final class Builder {
        private long minimumFetchInterval = 12 * 3600;
        private long fetchTimeout = 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchInterval = seconds;
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            // A negative timeout is kept here; the real builder throws for it.
            fetchTimeout = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}

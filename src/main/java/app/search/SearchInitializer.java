package app.search;

import app.remoteconfig.RemoteConfigCallback;

/**
 * The callback of the start-up remote-config fetch: the values are read later, where they are
 * used, so both callbacks are empty.
 */
public final class SearchInitializer implements RemoteConfigCallback {

    /**
     * Neither outcome needs handling here, because the fetched values are read where they are
     * used.
     */
    @Override
    public void onConfigFetched(boolean success) {
    }

    @Override
    public void onConfigFetchFailed(Exception exception) {
    }
}

package com.raltatia.sdk.framework;

/**
 * One queued network operation: the work and the tag naming its kind.
 */
class TUNetworkQueue_Object {
    private final Runnable runnable;
    /**
     * Both fields are final. The object never runs its runnable itself.
     */
    private final String tag;

    public TUNetworkQueue_Object(Runnable runnable, String tag) {
        this.runnable = runnable;
        this.tag = tag;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public String getTag() {
        return tag;
    }
}

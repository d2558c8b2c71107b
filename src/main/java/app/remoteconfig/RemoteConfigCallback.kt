package app.remoteconfig

/**
 * Told how a remote-config fetch ended.
 */
interface RemoteConfigCallback {
    /**
     * An implementation may do nothing here; the fetched values are read from the repository where
     * they are used.
     */
    fun onConfigFetched(success: Boolean)
    fun onConfigFetchFailed(exception: Exception)
}

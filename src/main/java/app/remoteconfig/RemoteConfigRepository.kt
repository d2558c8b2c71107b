package app.remoteconfig

import configmodel.RocketConfig

/**
 * Source of the app's remote configuration: a fetch reported to a callback, and the rocket-speed
 * thresholds read from what was fetched.
 */
interface RemoteConfigRepository {
    fun fetchConfig(callback: RemoteConfigCallback)
    /**
     * Read where the thresholds are used, not from the fetch callback.
     */
    fun getRocketConfig(): RocketConfig
}

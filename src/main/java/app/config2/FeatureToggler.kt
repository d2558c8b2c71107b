package app.config2

import app.config.SdkConfig

/**
 * Told each configuration the engine starts using, so features the configuration switches on or
 * off follow it.
 */
fun interface FeatureToggler {
    /**
     * Receives the whole configuration; each implementation picks out the switches it needs.
     */
    fun toggle(config: SdkConfig)
}

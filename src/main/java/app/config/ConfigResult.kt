package app.config

/**
 * Outcome of parsing a downloaded configuration: the parsed [SdkConfig] or the reason it failed.
 */
sealed class ConfigResult {
    class Success(val config: SdkConfig) : ConfigResult()

    /**
     * ConfigStore.loadConfig keeps its current configuration when a Failure comes back.
     */
    class Failure(val exception: Exception) : ConfigResult()
}

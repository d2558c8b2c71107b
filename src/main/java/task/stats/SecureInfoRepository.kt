package task.stats

import app.config.ApiSecret

/**
 * The engine's secrets as its key opens them: the client ids and the endpoints (the API endpoint
 * the configuration is downloaded from, the data endpoint). Null while no key opens them.
 */
fun interface SecureInfoRepository {
    /**
     * Null until a key opens the secrets, so callers must check.
     */
    fun getApiSecret(): ApiSecret?
}

package app.sdk

import android.content.SharedPreferences
import app.config.ApiSecret
import app.device2.AppComponent
import task.stats.SecureInfoRepository

/**
 * Opens the engine's key kept in its settings ("sdk_secret") with [secrets]. Where the key cannot
 * be opened (this build holds no decoding key), there are no secrets and so no endpoints.
 */
class StoredSecretsRepository(
    private val preferences: SharedPreferences,
    private val secrets: SecretsInitialiser,
) : SecureInfoRepository {

    /**
     * Null when no key is stored. The stored text is opened again on every call; nothing is cached
     * here.
     */
    override fun getApiSecret(): ApiSecret? =
        preferences.getString(AppComponent.KEY_SECRET, null)?.let { secrets.initialise(it).apiSecret }
}

/*
 * Backs a single on/off flag with the injected key-value repository, reading and writing it
 * directly without caching.
 */
package app.device

import app.storage.KeyValueRepository
import task.stats.BooleanSettingRepository

class BooleanSettingStore(
    private val keyValueRepository: KeyValueRepository
) : BooleanSettingRepository {
    override fun isEnabled(): Boolean = keyValueRepository.read()

    override fun setEnabled(enable: Boolean) {
        keyValueRepository.write(enable)
    }
}

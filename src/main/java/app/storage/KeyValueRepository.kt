package app.storage

import android.content.SharedPreferences

/**
 * One boolean value kept in shared preferences under [key]; it reads false until written.
 */
class KeyValueRepository(
    private val preferences: SharedPreferences,
    private val key: String
) {
    fun read(): Boolean = preferences.getBoolean(key, false)

    fun write(value: Boolean) {
        // apply() writes to disk asynchronously, but a read right after it already sees the new
        // value.
        preferences.edit().putBoolean(key, value).apply()
    }
}

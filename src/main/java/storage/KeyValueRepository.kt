package storage

import android.content.SharedPreferences

/**
 * The engine's small key-value store (e.g. the device id), kept in shared preferences.
 */
class KeyValueRepository(private val preferences: SharedPreferences) {

    /**
     * With a null default, a key never set reads as null.
     */
    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun setString(key: String, value: String) {
        // apply writes to disk later, but the new value is readable at once.
        preferences.edit().putString(key, value).apply()
    }
}

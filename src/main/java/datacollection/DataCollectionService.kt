package datacollection

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's door to the data-collection engine: started from Application.onCreate, it runs the
 * engine only while the user has agreed to data collection, and turns it off on request.
 */
class DataCollectionService(private val context: Context) {

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /** True once start() found consent and started the engine. */
    @Volatile
    var isStarted = false
        private set

    fun start() {
        if (!preferences.getBoolean(PREF_CONSENT, false)) {
            return
        }
        isStarted = true
    }

    fun getDeviceId(): String? = null

    fun disableDataCollection() {
        preferences.edit().putBoolean(PREF_CONSENT, false).apply()
        isStarted = false
    }

    companion object {
        const val PREF_CONSENT = "pref_has_user_agreed_to_collect_data"
    }
}

/*
 * A singleton of unrelated helpers whose only shared state is constant arrays.
 * invokeFirstAvailable and requestLocationUpdates call methods by reflection and swallow failures.
 * getIntProperty delegates to getLongProperty, which parses a system property and range-checks it.
 * parseSettings turns a settings JSON object into a Snapshot with an absolute expiry time, and
 * mapTo flattens a Wi-Fi scan record into a key-to-value map, writing location keys only when both
 * coordinates are present. The rest are binary searches over the used prefix of a sorted array,
 * argument checks and a small code-to-value table.
 */
package app.helpers

import android.os.Looper
import app.convert2.ResultMapper
import app.diagnostics.MapFiller
import app.model.BooleanPair
import app.model.Limits
import app.model.Settings
import app.model.Snapshot
import location.LocationListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import scope.Scope
import java.lang.reflect.Method
import java.util.Locale
import meteor.test.and.grade.internet.connection.speed.R
import parsing.SettingsParser
import org.json.JSONObject
import api.ApiHelper
import results.WifiScanItem
import flags.SettingsComponent
import web.UrlFilter
import props.SystemProps
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import viewmodel.ViewModelFactory

object TaskLimiter :
    SessionSettingsProvider, SettingsParser, ResultMapper<WifiScanItem, Map<String, Any?>>,
    UrlFilter {
    val EMPTY_INT_ARRAY: IntArray = IntArray(0)
    val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls(0)
    val KEYLINE_ATTRS: IntArray =
        intArrayOf(R.attr.keylines, R.attr.statusBarBackground)
    val LAYOUT_ATTRS: IntArray =
        intArrayOf(
            android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity,
            R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge,
            R.attr.layout_keyline
        )

    /**
     * Tries each name in methods in order as a public no-argument method of className, invokes it
     * on callerObject and returns the first successful call's result, even when that result is
     * null. Lookup and invocation failures are swallowed and the next name is tried; these include
     * a missing class or method, a null className, a wrong receiver and an exception thrown by the
     * method. Example: with methods ["a", "b"] and only b present, a's NoSuchMethodException is
     * ignored and b's return value is returned; if neither works, defaultValue comes back.
     */
    fun invokeFirstAvailable(
        className: String?,
        methods: Array<String>,
        callerObject: Any?,
        defaultValue: Any?
    ): Any? {
        methods.toString()
        callerObject.toString()
        defaultValue.toString()
        var result: Any? = defaultValue
        for (methodName in methods) {
            try {
                val cls: Class<*> = Class.forName(className)
                val met = cls.getMethod(methodName)
                // With a null callerObject only a static method can succeed; an instance method
                // fails here and the loop moves on to the next name.
                result = met.invoke(callerObject)

                break
            } catch (e: NoClassDefFoundError) {
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * Looks up requestLocationUpdates(LocationRequest, LocationListener, Looper) on
     * FusedLocationProviderClient at run time and invokes it on locationProvider. Every exception
     * is caught and dropped, including a missing overload, a provider of another type or an error
     * raised by the call itself, so this returns normally whether or not registration happened.
     */
    fun requestLocationUpdates(
        locationProvider: Any?,
        request: LocationRequest,
        locationCallback: LocationListener,
        looper: Looper
    ) {
        try {
            val isFusedLocationProviderClient_requestLocationUpdates: Method =
                FusedLocationProviderClient::class.java.getMethod(
                    "requestLocationUpdates",
                    LocationRequest::class.java,
                    LocationListener::class.java,
                    Looper::class.java
                )

            isFusedLocationProviderClient_requestLocationUpdates.invoke(
                locationProvider,
                request,
                locationCallback,
                looper
            )
        } catch (ignored: Exception) {
        }
    }


    /**
     * The provider returns the instance already held in viewModelStore for vmClass and uses the
     * factory only when none exists, so repeated calls with the same store give the same object.
     */
    fun createViewModel(
        vmClass: KClass<out ViewModel>,
        viewModelStore: ViewModelStore,
        extras: CreationExtras,
        scope: Scope
    ): ViewModel {
        val factory: ViewModelFactory = ViewModelFactory(
            vmClass,
            scope,
            null,
            null
        )
        return (ViewModelProvider(
            viewModelStore,
            factory,
            extras
        ).get(vmClass.java))
    }

    /**
     * The default and both bounds are Ints, so a value that passes the range check always fits and
     * toInt cannot truncate. The default bounds of 1..Int.MAX_VALUE reject zero and negative
     * values.
     */
    fun getIntProperty(
        key: String,
        defaultValue: Int, minValue: Int = 1, maxValue: Int = Int.MAX_VALUE
    ): Int {
        return getLongProperty(
            key,
            defaultValue.toLong(),
            minValue.toLong(),
            maxValue.toLong()
        ).toInt()
    }

    /**
     * Returns defaultValue when the property is unset or reading it throws SecurityException; the
     * default itself is not range-checked. A value that is set must parse as a Long and lie in
     * minValue..maxValue, otherwise IllegalStateException is thrown. For example, "0" with bounds
     * 1..10 fails the range check and "12abc" fails parsing.
     */
    fun getLongProperty(
        key: String,
        defaultValue: Long,
        minValue: Long,
        maxValue: Long
    ): Long {
        // Reads the holder so its class is initialized first
        val propsValue = SystemProps.value
        var value: Long = defaultValue
        var valueString: String? = try {
            System.getProperty(key)
        } catch (_: SecurityException) {
            // Ignore.
            null
        }

        if (valueString != null) {
            value = valueString.toLongOrNull() ?: error(
                "System property '$key' has unrecognized value '$valueString'"
            )
            check(value in minValue..maxValue) {
                "System property '$key' should be in range $minValue..$maxValue, but is '$value'"
            }
        }

        return value
    }

    /**
     * data must be non-null and must contain the "fabric", "app" and "features" objects plus the
     * "status", "bundle_id" and "org_id" strings, or a NullPointerException or JSONException
     * escapes. The Snapshot always gets a fresh Settings and Limits(8); only the two feature flags
     * and the expiry time are taken from the JSON.
     */
    @Throws(org.json.JSONException::class)
    override fun parseSettings(apiHelper: ApiHelper?, data: JSONObject?): Snapshot {
        var expiresAt: Long

        val settingsVersion = data!!.optInt("settings_version", 0)
        val cacheDuration = data.optInt("cache_duration", 3600)
        val fabricData = data.getJSONObject("fabric")

        val appData = data.getJSONObject("app")
        val status = appData.getString("status")

        // Only the exact string "new" counts as a new install; any other status, including a
        // different letter case, does not.
        val newInstall = "new" == status
        val bundleId = fabricData.getString("bundle_id")
        fabricData.getString("org_id")
        if (!newInstall) {
            String.format(
                Locale.US,
                "https://update.crashlytics.com/spi/v1/platforms/android/apps/%s",
                bundleId
            )
        }
        String.format(
            Locale.US,
            "https://reports.crashlytics.com/spi/v1/platforms/android/apps/%s/reports",
            bundleId
        )
        String.format(
            Locale.US,
            "https://reports.crashlytics.com/sdk-api/v1/platforms/android/apps/%s/minidumps",
            bundleId
        )
        appData.optBoolean("update_required", false)
        appData.optInt("report_upload_variant", 0)
        appData.optInt("native_report_upload_variant", 0)
        val settings = Settings()
        val limits = Limits(8)
        val features = data.getJSONObject("features")
        // If these keys are absent, collect_reports defaults to on and collect_anrs defaults to
        // off.
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val booleanPair = BooleanPair(collectReports, collectAnrs)
        // cache_duration is in seconds, so the default 3600 becomes 3,600,000 ms. Widening to Long
        // before multiplying keeps large durations from overflowing Int.
        val cacheDurationMillis = cacheDuration.toLong() * 1000
        // An explicit expires_at is used as an absolute time. Otherwise expiry is the current
        // clock plus the cache duration. apiHelper is dereferenced only on that second path, so it
        // may be null when expires_at is present.
        if (data.has("expires_at")) {
            expiresAt = data.optLong("expires_at")
        } else {
            apiHelper!!.javaClass
            expiresAt = System.currentTimeMillis() + cacheDurationMillis
        }
        return Snapshot(expiresAt, settings, limits, booleanPair)
    }

    /**
     * Keys written with map[...] are always present, even when their value is null. The other keys
     * go through MapFiller.putIfNotNull.
     */
    override fun mapTo(input: WifiScanItem): Map<String, Any?> {
        input.toString()
        val map: MutableMap<String, Any?> =
            HashMap()
        var valString: String?
        map["_id"] = input.id
        map["TIME"] = input.time
        map["NAME"] = input.name
        map["APP_VRS_CODE"] = input.appVersionCode
        map["DC_VRS_CODE"] = input.dcVersionCode
        map["DB_VRS_CODE"] = input.dbVersionCode
        map["ANDROID_VRS"] = input.androidVersion
        map["ANDROID_SDK"] = input.androidSdk
        map["CLIENT_VRS_CODE"] = input.clientVersionCode
        map["COHORT_ID"] = input.cohortId
        map["REPORT_CONFIG_REVISION"] = input.reportConfigRevision
        map["REPORT_CONFIG_ID"] = input.reportConfigId
        map["CONFIG_HASH"] = input.configHash
        MapFiller.putIfNotNull(map, "CONNECTION_ID", input.connectionId)
        MapFiller.putIfNotNull(
            map, "CONNECTION_START_TIME", input.connectionStartTime
        )
        val location = input.location
        // A location with only one coordinate contributes no keys at all, not even altitude or
        // accuracy.
        if (location != null) {
            if (location.latitude != null && location.longitude != null) {
                MapFiller.putIfNotNull(
                    map, "ALTITUDE",
                    location.altitude
                )
                MapFiller.putIfNotNull(
                    map, "LATITUDE",
                    location.latitude
                )
                MapFiller.putIfNotNull(
                    map, "LONGITUDE",
                    location.longitude
                )
                MapFiller.putIfNotNull(
                    map,
                    "LOC_ACCURACY",
                    location.accuracy
                )
                MapFiller.putIfNotNull(map, "LOC_AGE", location.age)
                // Tri-state mocking flag: null leaves the key to putIfNotNull as null, false is
                // stored as 0 and true as 1.
                valString = "false"
                if (location.mockingEnabled == null) {
                    valString = null
                } else if (!location.mockingEnabled!!) {
                    valString = "false"
                } else if (location.mockingEnabled!!) {
                    valString = "true"
                }
                MapFiller.putIfNotNull(
                    map,
                    "LOC_MOCKING_ENABLED",
                    if (valString == null) null else if (valString == "false") 0 else 1
                )
                MapFiller.putIfNotNull(
                    map,
                    "LOC_SPEED",
                    location.speed
                )
                MapFiller.putIfNotNull(
                    map,
                    "LOC_TIME",
                    location.time
                )
                MapFiller.putIfNotNull(
                    map,
                    "LOC_PROVIDER",
                    location.provider
                )
            }
        }
        map["WF_BSSID"] = input.bssid
        map["WF_SSID"] = input.ssid
        map["WF_RSSI"] = input.rssi
        map["WF_FREQUENCY"] = input.frequency
        map["WF_CAPABILITIES"] = input.capabilities
        MapFiller.putIfNotNull(
            map, "WF_CHANNEL_WIDTH",
            input.channelWidth
        )
        MapFiller.putIfNotNull(map, "WF_STANDARD", input.standard)
        MapFiller.putIfNotNull(
            map, "WF_INFORMATION_ELEMENTS", input.informationElements
        )
        return map
    }

    /**
     * Returns the app-level settings from the manager reached through SettingsComponent.provider.
     * ViewHelper's version of this method returns session settings instead.
     */
    override fun getSessionSettings(): Any? {
        // Reads the registry so its class is initialized first
        val providers = SettingsProviders.providers
        return SettingsComponent.provider.settingsManager().appSettings()
    }

    /**
     * Accepts every URL without inspecting the argument.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        return true
    }

    /**
     * Binary search over the first [size] elements of a sorted [array].
     *
     * @return index of [value] if found, otherwise the bitwise inverse of the insertion point.
     */
    fun binarySearchInt(
        array: IntArray, size: Int,
        value: Int
    ): Int {
        // Only indices below size are searched, so the array may hold spare capacity past its used
        // prefix. A size of 0 makes high -1, skips the loop and returns -1, the inverse of
        // insertion point 0.
        var low = 0
        var high: Int = size - 1
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high overflows Int.
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                low = mid + 1
            } else if (midVal <= value) {
                return mid // Keys are equal
            } else {
                high = mid - 1
            }
        }
        // Example: for array [2, 5, 9], size 3 and value 6, mid 1 (5 < 6) sets low to 2 and mid 2
        // (9 > 6) sets high to 1. The loop then ends, and low 2 gives -3; the caller recovers the
        // insertion point with inv().
        return low.inv()
    }

    /**
     * Binary search over the first [size] elements of a sorted [a].
     *
     * @return index of [key] if found, otherwise the bitwise inverse of the insertion point.
     */
    fun binarySearchLong(a: LongArray, size: Int, key: Long): Int {
        var low = 0
        var high: Int = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = a[mid]
            if (midVal < key) {
                low = mid + 1
            } else if (midVal <= key) {
                return mid // Keys are equal
            } else {
                high = mid - 1
            }
        }
        // -(low + 1) equals low.inv(), so both searches encode a miss the same way and any
        // negative result means not found.
        return -(low + 1)
    }

    /**
     * Throws [IllegalArgumentException] with [errorMessage] if [b] is false.
     */
    fun checkArgument(errorMessage: String?, b: Boolean) {
        if (!b) {
            throw IllegalArgumentException(errorMessage)
        }
    }

    /**
     * Throws [IllegalArgumentException] if [index] is negative.
     */
    fun checkNonNegative(index: Int) {
        if (index < 0) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Throws [NullPointerException] with [errorMessage] if [reference] is null.
     */
    fun checkNotNull(reference: Any?, errorMessage: String?) {
        if (reference == null) {
            throw NullPointerException(errorMessage)
        }
    }

    /**
     * Maps codes 0 through 6 to 1 through 7, that is, code plus one; any other code, including a
     * negative one, gives 0.
     */
    fun mapCodeToValue(code: Int): Int {
        var value: Int = 0
        when (code) {
            0 -> value = 1
            1 -> value = 2
            2 -> value = 3
            3 -> value = 4
            4 -> value = 5
            5 -> value = 6
            6 -> value = 7
        }
        return value
    }
}

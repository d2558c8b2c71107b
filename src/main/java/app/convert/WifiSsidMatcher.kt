/*
 * Converts DeviceConnection records to and from flat JSON objects using device_connection_* keys.
 * The class also implements several callback and provider interfaces, many of them with fixed
 * results or empty bodies. Its companion holds static helpers for a script runtime: converting
 * script values to Java maps, lists, numbers and strings, comparing them, coercing numbers to
 * integers, checking operation parameter counts and capping an instruction counter. The companion
 * also does CIE lightness and sRGB color arithmetic.
 */
package app.convert

import android.os.Looper
import android.util.Base64
import android.view.View
import app.apiclient.ApiClientBase
import app.color.ColorMath
import app.config.CellTower
import app.config.DeviceConnection
import app.convert2.DataMapper
import app.crypto.Encoder
import app.events.EventListener
import app.helpers.DataConverter
import app.helpers.SchemaDefaults
import app.location2.GoogleLocationManagerService
import app.location2.LocationClient
import app.location2.ResultNotifier
import app.measurement.LocationCoreResult
import app.registration.RegistrationMethod
import app.resources.ResourceProvider
import app.scheduling.WebViewCallback
import app.script.CommandId
import app.script.ExecutionContext
import app.script.ScriptArray
import app.script.ScriptBoolean
import app.script.ScriptEnvironment
import app.script.ScriptMap
import app.script.ScriptNull
import app.script.ScriptNumber
import app.script.ScriptString
import app.script.ScriptUndefined
import app.script.ScriptValue
import app.tasks.TaskCompletionSource
import util.TelephonyUtils
import app.text.MessageBuilder
import kotlin.math.pow
import org.json.JSONObject

open class WifiSsidMatcher() :
    DataConverter,
    WebViewCallback,
    ResourceProvider,
    DataMapper<DeviceConnection, JSONObject>,
    Encoder,
    RegistrationMethod,
    EventListener {

    // The argument is ignored.
    constructor(mode: Int) : this()

    /**
     * Mirrors map key for key. device_connection_id is read with JSONObject.getString, which
     * throws JSONException when the key is absent. Every other field is read through
     * TelephonyUtils.
     */
    override fun mapBack(input: JSONObject): DeviceConnection {
        val id: String = input.getString("device_connection_id")
        val type: Int? = TelephonyUtils.getInt("device_connection_type", input)
        val mobileSubtype: Int? =
            TelephonyUtils.getInt("device_connection_mobile_subtype", input)
        val startTime: Long? = TelephonyUtils.getLong("device_connection_start_time", input)
        val endTime: Long? = TelephonyUtils.getLong("device_connection_end_time", input)
        val cellTower: CellTower? =
            CellTower.fromJson(TelephonyUtils.getString("device_connection_cell_tower", input))
        val wifiBssid: String? = TelephonyUtils.getString("device_connection_wifi_bssid", input)
        // A missing or null roaming value becomes false, so the result never holds a null roaming
        // flag.
        val isRoaming: Boolean = TelephonyUtils.getBoolean("device_connection_is_roaming", input)
            ?: false
        val locationCoreResult: LocationCoreResult? =
            LocationCoreResult.fromJson(TelephonyUtils.getString("device_connection_location", input))
        val nrState: Int? = TelephonyUtils.getInt("device_connection_nr_state", input)
        return DeviceConnection(
            id,
            type,
            mobileSubtype,
            startTime,
            endTime,
            cellTower,
            wifiBssid,
            isRoaming,
            locationCoreResult,
            nrState = nrState
        )
    }

    /**
     * Both arguments are cast unchecked, so a different client or source type fails with
     * ClassCastException. The completion source is wrapped in a ResultNotifier, with a null first
     * argument, and passed to the location service to remove its location requests.
     */
    @Suppress("UNCHECKED_CAST")
    override fun dispatchResponse(client: ApiClientBase.Client?, source: Any?) {
        val locationClient: LocationClient = client as LocationClient
        val taskCompletionSource: TaskCompletionSource<Void?> = source as TaskCompletionSource<Void?>
        val callback: ResultNotifier =
            ResultNotifier(null, taskCompletionSource)
        (locationClient.service as GoogleLocationManagerService).removeLocationRequests(
            callback
        )
    }

    /**
     * The id is put directly. Every other field goes through TelephonyUtils.putValue, and the cell
     * tower and location are first turned into their own JSON form, with null staying null.
     */
    override fun map(input: DeviceConnection): JSONObject {
        val localJSONObject = JSONObject()
        localJSONObject.put("device_connection_id", input.id)
        TelephonyUtils.putValue(localJSONObject, "device_connection_start_time", input.startTime)
        TelephonyUtils.putValue(localJSONObject, "device_connection_end_time", input.endTime)
        TelephonyUtils.putValue(localJSONObject, "device_connection_type", input.type)
        TelephonyUtils.putValue(localJSONObject, "device_connection_mobile_subtype", input.mobileSubtype)
        TelephonyUtils.putValue(localJSONObject, "device_connection_wifi_bssid", input.wifiBssid)
        TelephonyUtils.putValue(localJSONObject, "device_connection_cell_tower", input.cellTower?.toJson())
        TelephonyUtils.putValue(localJSONObject, "device_connection_is_roaming", input.isRoaming)
        TelephonyUtils.putValue(
            localJSONObject,
            "device_connection_location",
            input.locationCoreResult?.toJson()
        )
        TelephonyUtils.putValue(localJSONObject, "device_connection_nr_state", input.nrState)
        return localJSONObject
    }

    /**
     * SchemaDefaults.values is read and discarded before the runtime's schema version is narrowed
     * to Int.
     */
    override fun get(): Int {
        SchemaDefaults.values
        return ScriptEnvironment.instance.runtime().schemaVersion().toInt()
    }

    /**
     * NO_WRAP means the encoded form carries no line breaks, and encodeBase64 uses the same flag
     * so the two round-trip.
     */
    override fun decodeBase64(data: String): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }

    override fun attachView(view: View?) {}

    /**
     * Returns true for every URL, whatever its content.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        return true
    }

    open val isEnabled: Boolean
        get() = false

    open fun onFocusChanged(focused: Boolean) {}
    open fun onStateChanged(enabled: Boolean) {}
    override fun reset() {}
    override fun encodeBase64(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    companion object {
        @JvmField
        val RGB_TO_LMS: Array<FloatArray> = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
        )
        @JvmField
        val LMS_TO_RGB: Array<FloatArray> = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
        )
        /**
         * Reference-white X, Y and Z on a 0–100 scale. labToArgb scales its relative values by
         * these.
         */
        @JvmField
        val WHITE_POINT_D65: FloatArray =
            floatArrayOf(95.047f, 100.0f, 108.883f)

        /**
         * The middle row holds the well-known Rec. 709 luminance weights, so multiplying it with
         * linear RGB gives Y.
         */
        @JvmField
        val RGB: Array<FloatArray> =
            arrayOf(
                floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
                floatArrayOf(0.2126f, 0.7152f, 0.0722f),
                floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
            )

        /**
         * INSTANCE and DEFAULT_INSTANCE are two separate objects, so they are not identical under
         * ===.
         */
        @JvmField
        val INSTANCE: WifiSsidMatcher = WifiSsidMatcher()
        @JvmField
        val DEFAULT_INSTANCE: WifiSsidMatcher = WifiSsidMatcher()

        /**
         * Returns true only for a non-null value whose number is not NaN, not negative and has no
         * fractional part. For example, 3.0 passes, while 2.5 and -1.0 fail.
         */
        @JvmStatic
        fun isWholeNumber(arg: ScriptValue?): Boolean {
            if (arg != null) {
                val numberValue: Double = arg.numberValue()
                if (numberValue.isNaN() || numberValue < 0.0) {
                    return false
                }
                if (numberValue == Math.floor(numberValue)) {
                    return true
                }
            }
            return false
        }

        /**
         * Values of different runtime classes are never equal. Null and undefined equal their own
         * kind. A NaN number equals nothing, itself included. Strings and booleans compare by
         * content. Any other type compares by reference.
         */
        @JvmStatic
        fun areEqual(a: ScriptValue, b: ScriptValue): Boolean {
            if (a.javaClass != b.javaClass) {
                return false
            }
            if (a is ScriptNull || a is ScriptUndefined) {
                return true
            }
            if (a is ScriptNumber) {
                if (a.numberValue().isNaN() || b.numberValue().isNaN()) {
                    return false
                }
                return a.numberValue().equals(b.numberValue())
            } else if (a is ScriptString) {
                return a.stringValue() == b.stringValue()
            } else {
                return if (a is ScriptBoolean) {
                    a.booleanValue() == b.booleanValue()
                } else a === b
            }
        }

        /**
         * Truncates toward zero and keeps the sign: -3.7 gives floor(3.7) = 3, times -1, which is
         * -3.0. NaN becomes 0.0, and infinities and both zeros are returned unchanged.
         */
        @JvmStatic
        fun toIntegerValue(value: Double): Double {
            if (value.isNaN()) {
                return 0.0
            }
            return if (value.isInfinite() || value == 0.0 || value == -0.0) {
                value
            } else Math.floor(Math.abs(value)) * (if (value > 0.0) 1.0 else -1.0)
        }

        /**
         * Truncates toward zero, takes the remainder modulo 2^32 and keeps the low 32 bits of the
         * Long. 4294967297.0 gives 1. 3000000000.0 stays 3000000000 after the remainder and wraps
         * to -1294967296 as an Int. -1.5 gives -1. NaN, infinities and zero give 0.
         */
        @JvmStatic
        fun doubleToInt32(value: Double): Int {
            return if (value.isNaN() || value.isInfinite() || value == 0.0) {
                0
            } else (Math.floor(Math.abs(value)) * (if (value > 0.0) 1.0 else -1.0) % 4.294967296E9).toLong()
                .toInt()
        }

        /**
         * Reads runtime.counter, adds one and stores the result. A counter already at 1000000
         * would become 1000001 and throws instead, so at most 1,000,000 increments succeed from
         * zero.
         */
        @JvmStatic
        fun incrementCounter(context: ExecutionContext) {
            val propertyValue: Int =
                doubleToInt32(context.getValue("runtime.counter").numberValue() + 1.0)
            if (propertyValue > 1000000) {
                throw IllegalStateException("Instructions allowed exceeded")
            }
            context.setValue(
                "runtime.counter", ScriptNumber(propertyValue.toDouble())
            )
        }

        /**
         * A null or empty id, or one that CommandId.fromId does not know, throws
         * IllegalArgumentException. Text that is not an integer makes toInt throw
         * NumberFormatException first.
         */
        @JvmStatic
        fun parseCommandId(commandId: String?): CommandId {
            val associatedConstant: CommandId? =
                if (commandId != null && !commandId.isEmpty()) CommandId.fromId(commandId.toInt()) else null
            if (associatedConstant != null) {
                return associatedConstant
            }
            throw IllegalArgumentException(
                String.format(
                    "Unsupported commandId %s",
                    *arrayOf<Any?>(commandId)
                )
            )
        }

        /**
         * Null maps to null and undefined maps to an empty string. Maps and arrays convert
         * recursively. Array elements that convert to null are dropped, so the list can be shorter
         * than the array and indices shift.
         */
        @JvmStatic
        fun toJavaValue(arg: ScriptValue): Any? {
            if (ScriptValue.NULL == arg) {
                return null
            }
            if (ScriptValue.UNDEFINED == arg) {
                return ""
            }
            if (arg is ScriptMap) {
                return toJavaMap(arg)
            }
            if (arg is ScriptArray) {
                val arrayList: ArrayList<Any> = ArrayList<Any>()
                val scriptArray: ScriptArray = arg
                var i = 0
                while (i < scriptArray.length()) {
                    if (i >= scriptArray.length()) {
                        throw NoSuchElementException(MessageBuilder.build(32, "Out of bounds index: ", i))
                    }
                    val index: Int = i
                    i++
                    val javaValue: Any? =
                        toJavaValue(scriptArray.get(index))
                    if (javaValue != null) {
                        arrayList.add(javaValue)
                    }
                }
                return arrayList
            }
            // Any other value becomes a Double when its number is not NaN. Otherwise it becomes
            // its string value.
            return if (!arg.numberValue().isNaN()) arg.numberValue() else arg.stringValue()
        }

        /**
         * Iterates over a copy of the key set. Entries whose value converts to null are left out,
         * so they do not appear as keys.
         */
        @JvmStatic
        fun toJavaMap(m: ScriptMap): HashMap<String, Any> {
            val hashMap: HashMap<String, Any> = HashMap<String, Any>()
            val scriptMap: ScriptMap = m
            val arrayList: ArrayList<String> = ArrayList<String>(
                scriptMap.properties.keys
            )
            for (key in arrayList) {
                val javaValue: Any? = toJavaValue(scriptMap.get(key))
                if (javaValue != null) {
                    hashMap[key] = javaValue
                }
            }
            return hashMap
        }

        /**
         * Demands an exact count. A mismatch throws with the operation name, the expected count
         * and the actual count, as do the minimum and maximum variants below.
         */
        @JvmStatic
        fun assertParamCount(name: String, params: Int, arg: List<*>) {
            if (arg.size != params) {
                throw IllegalArgumentException(
                    String.format(
                        "%s operation requires %s parameters found %s",
                        *arrayOf(
                            name,
                            params,
                            arg.size
                        )
                    )
                )
            }
        }

        @JvmStatic
        fun assertMinParamCount(
            name: String,
            minParams: Int,
            arg: List<*>
        ) {
            if (arg.size < minParams) {
                throw IllegalArgumentException(
                    String.format(
                        "%s operation requires at least %s parameters found %s",
                        *arrayOf(
                            name,
                            minParams,
                            arg.size
                        )
                    )
                )
            }
        }

        @JvmStatic
        fun assertMaxParamCount(
            name: String,
            maxParams: Int,
            arg: ArrayList<*>
        ) {
            if (arg.size > maxParams) {
                throw IllegalArgumentException(
                    String.format(
                        "%s operation requires at most %s parameters found %s",
                        *arrayOf(
                            name,
                            maxParams,
                            arg.size
                        )
                    )
                )
            }
        }

        /**
         * Inverts CIE lightness for a gray with a* = b* = 0, then scales by the white point before
         * ColorMath converts to ARGB. L* below 1 returns 0xFF000000 and L* above 99 returns
         * 0xFFFFFFFF, which in ARGB are opaque black and opaque white. For L* = 50, fY = 66/116 ≈
         * 0.569, and all three ratios are about 0.1842.
         */
        @JvmStatic
        fun labToArgb(l: Float): Int {
            if (l < 1.0f) {
                return -16777216
            }
            if (l > 99.0f) {
                return -1
            }
            val fY = (l + 16.0f) / 116.0f
            // L* above 8 uses the cube. Lower values use the linear segment, L / 903.2963, since
            // below 8 the cube form would undershoot.
            val yr: Float = if (l > 8.0f) {
                fY * fY * fY
            } else {
                l / 903.2963f
            }
            val fYpow3 = fY * fY * fY
            // With a* and b* at zero, x and z use the same f value as y.
            val aboveEpsilon = fYpow3 > 0.008856452f
            val xr: Float = if (aboveEpsilon) {
                fYpow3
            } else {
                (fY * 116.0f - 16.0f) / 903.2963f
            }
            val zr: Float = if (!aboveEpsilon) {
                (fY * 116.0f - 16.0f) / 903.2963f
            } else {
                fYpow3
            }
            return ColorMath.toArgb(xr * WHITE_POINT_D65[0], yr * WHITE_POINT_D65[1], zr * WHITE_POINT_D65[2])
        }

        /**
         * Undoes the sRGB transfer curve and returns a value on a 0–100 scale. 255 gives 1.0, then
         * 1.0^2.4, then 100. 10 gives 0.0392, which is within the linear part, so the result is
         * 0.0392 / 12.92 × 100 ≈ 0.30.
         */
        @JvmStatic
        fun rgbChannelToLinear(channel: Int): Float {
            val normalized = channel / 255.0f
            val linear: Float = if (normalized <= 0.04045f) {
                normalized / 12.92f
            } else {
                ((normalized + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble()).toFloat()
            }
            return linear * 100.0f
        }

        /**
         * Relative luminance of L* = 50 on the 0–100 scale: (66/116)^3 × 100 ≈ 18.42.
         */
        @JvmStatic
        fun computeMidLuminance(): Float {
            val l = 50.0f.toDouble()
            val fy = (l + 16.0) / 116.0
            return fy.pow(3.0).toFloat() * 100.0f
        }

        /**
         * Compares the current thread's Looper to the main Looper by identity. A thread without a
         * Looper gets null from myLooper and so returns false.
         */
        @JvmStatic
        fun isOnMainThread(): Boolean {
            val looperThread = Looper.myLooper()
            val mainThread = Looper.getMainLooper()
            return looperThread === mainThread
        }

        /**
         * Reinterprets the Int32 bits as unsigned. -1.0 becomes -1, and masking with 2^32 − 1
         * gives 4294967295.
         */
        @JvmStatic
        fun toUnsignedInt(value: Double): Long {
            return doubleToInt32(value).toLong() and 4294967295L
        }
    }
}

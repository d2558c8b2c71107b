/*
 * Gathers unrelated singleton helpers behind one object that also implements several mapper,
 * reporter and resolver interfaces. The precondition checks validate an index or a start/end range
 * against a size. On failure they throw IndexOutOfBoundsException with a message naming the bad
 * value, and badPositionMessage is shared between them. Other helpers join values into bracketed
 * strings, close streams while swallowing errors, resolve a URL's host, zigzag-decode integers and
 * flatten a traceroute result into a keyed map.
 */
package app.diagnostics

import android.telephony.TelephonyManager
import app.config.VideoConfigItem
import app.convert2.ResultMapper
import app.helpers.DataConverter
import app.helpers.SchemaDefaults
import app.location2.MessageFormatter
import app.measurement.TracerouteResult
import app.reporting.Reporter
import app.script.ScriptEnvironment
import app.sync.Sentinel
import app.telemetry.TelemetryMapper
import net.alletec.IpResolver
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.net.InetAddress
import java.net.URL

object ErrorLogger :
    DataConverter,
    Reporter,
    TelemetryMapper,
    ResultMapper<TracerouteResult, Map<String, Any?>>,
    IpResolver {
    /**
     * Named marker objects. Because each one is a distinct instance, callers can compare against
     * it by reference.
     */
    @JvmField
    val REMOVED_TASK_SENTINEL: Sentinel = Sentinel("REMOVED_TASK")

    @JvmField
    val CLOSED_EMPTY_SENTINEL: Sentinel = Sentinel("CLOSED_EMPTY")

    /**
     * The message is read but not used. Only the stack trace is printed.
     */
    @JvmStatic
    fun logException(exception: Exception) {
        if (exception.message != null) {
            exception.message
        }
        exception.printStackTrace()
    }

    // Returns null when no element has a plain value (non-null, no brackets or commas).
    @JvmStatic
    fun joinArgs(args: Array<Any?>): String? {
        if (args.size == 0) {
            return null
        }
        val builder: StringBuilder = StringBuilder("[")
        var hasSimpleValue = false
        var separator = ""
        for (arg in args) {
            builder.append(separator)
            var formatted: String = ""
            val str: String? = arg?.toString()
            // The (?s) flag lets the pattern match across newlines. For ["a", null, "b,c"], a is
            // kept while null and "b,c" become empty slots, giving "[a,,]".
            if (str != null && str != "null" && !str.matches(Regex("(?s).*[\\[,\\]].*"))) {
                formatted = str
                hasSimpleValue = true
            }
            builder.append(formatted)
            separator = ","
        }
        builder.append("]")
        if (hasSimpleValue) {
            return builder.toString()
        }
        return null
    }

    @JvmStatic
    fun listToString(values: List<Any?>?): String {
        // A null or empty list and each null element are written as -32768. For example, [1, null]
        // gives "[1,-32768]".
        if (values == null || values.isEmpty()) {
            return "-32768"
        }
        val builder = StringBuilder("[")
        var separator = ""
        for (value in values) {
            builder.append(separator)
            var formatted = "-32768"
            if (value != null) {
                formatted = value.toString()
            }
            builder.append(formatted)
            separator = ","
        }
        builder.append("]")
        return builder.toString()
    }

    /**
     * Only InputStream, OutputStream, Writer and Reader are closed by this helper. Any exception
     * from close is swallowed.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                when (closeable) {
                    is InputStream -> closeable.close()
                    is OutputStream -> closeable.close()
                    is Writer -> closeable.close()
                    is Reader -> closeable.close()
                }
            } catch (ignored: Exception) {
                // Ignore failures while closing resources.
            }
        }
    }

    /**
     * Accepts 0 ≤ index < size. A non-negative index with a negative size throws
     * IllegalArgumentException instead. For index 5 and size 5, the upper-bound message is used.
     */
    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        val message: String?
        if (index < 0 || index >= size) {
            if (index >= 0) {
                if (size < 0) {
                    val negativeSizeMessage = LogMessageBuilder.build(
                        "negative size: ",
                        size,
                    )
                    throw IllegalArgumentException(negativeSizeMessage)
                }
                message = MessageFormatter.format(
                    "%s (%s) must be less than size (%s)",
                    "index",
                    index,
                    size,
                )
            } else {
                message = MessageFormatter.format(
                    "%s (%s) must not be negative",
                    "index",
                    index,
                )
            }
            throw IndexOutOfBoundsException(message)
        }
    }

    /**
     * Accepts 0 ≤ start ≤ end ≤ size. Start is diagnosed first, then end. Only when both lie in
     * 0..size is the reversed-order message used, for example start 3 and end 2 with size 5.
     */
    @JvmStatic
    fun checkRangeBounds(start: Int, end: Int, size: Int) {
        val message: String?
        if (start < 0 || end < start || end > size) {
            if (start in 0..size) {
                if (end in 0..size) {
                    message = MessageFormatter.format(
                        "end index (%s) must not be less than start index (%s)",
                        end,
                        start,
                    )
                } else {
                    message = badPositionMessage(end, size, "end index")
                }
            } else {
                message = badPositionMessage(start, size, "start index")
            }
            throw IndexOutOfBoundsException(message)
        }
    }

    /**
     * A negative position gets the "must not be negative" message. Otherwise the position is
     * reported as exceeding size. A negative size makes the method throw rather than return.
     */
    @JvmStatic
    fun badPositionMessage(position: Int, size: Int, positionName: String): String {
        if (position < 0) {
            return MessageFormatter.format(
                "%s (%s) must not be negative",
                positionName,
                position,
            )
        }
        if (size >= 0) {
            return MessageFormatter.format(
                "%s (%s) must not be greater than size (%s)",
                positionName,
                position,
                size,
            )
        }
        throw IllegalArgumentException(LogMessageBuilder.build("negative size: ", size))
    }

    /**
     * Parses the URL, looks up its host and returns the address with its canonical name. A
     * malformed URL, a failed lookup or any other exception yields null.
     */
    override fun resolve(url: String): IpResolver.ResolveResult? {
        var resolveResult: IpResolver.ResolveResult? = null
        try {
            val hostAddress = InetAddress.getByName(URL(url).host)
            resolveResult = IpResolver.ResolveResult(
                hostAddress.hostAddress,
                hostAddress.canonicalHostName,
            )
        } catch (ignored: Exception) {
            // Ignore lookup failures.
        }
        return resolveResult
    }

    /**
     * TIME is always put, even when null. Traceroute and events are turned into strings before
     * being passed to MapFiller.
     */
    override fun map(input: TracerouteResult): Map<String, Any?> {
        val metrics: MutableMap<String, Any?> = HashMap<String, Any?>()
        metrics.put("TIME", input.time)

        val traceRoute = input.traceroute?.toString()
        MapFiller.putIfNotNull(metrics, "TRACEROUTE", traceRoute)

        val trEvents: String? = input.trEvents?.toString()
        MapFiller.putIfNotNull(metrics, "TR_EVENTS", trEvents)

        MapFiller.putIfNotNull(metrics, "TR_ENDPOINT", input.endpoint)
        MapFiller.putIfNotNull(metrics, "TR_IP_ADDRESS", input.ipAddress)

        return metrics
    }

    override fun get(): Any? {
        SchemaDefaults.values
        return ScriptEnvironment.instance.runtime().values()
    }

    /**
     * Maps 0, 1, 2, 3 to 0, -1, 1, -2. For n = 3, neg = 1 and n ushr 1 = 1, so -1 xor 1 = -2. The
     * 64-bit version works the same way.
     */
    @JvmStatic
    fun zigzagDecode32(n: Int): Int {
        val neg: Int = n and 1
        return -neg xor (n ushr 1)
    }

    /**
     * Accepts 0..size inclusive, so index == size is valid here, unlike in checkElementIndex.
     */
    @JvmStatic
    fun checkIndex(index: Int, size: Int) {
        if (index in 0..size) {
            return
        } else {
            throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
        }
    }

    @JvmStatic
    fun zigzagDecode64(n: Long): Long {
        val neg: Long = n and 1L
        return -neg xor (n ushr 1)
    }

    /**
     * Returns an empty list whatever manager is passed, null included.
     */
    override fun getCellInfo(manager: TelephonyManager?): List<Any?> {
        return emptyList()
    }

    override fun applyVideoConfig(videoConfigItem: VideoConfigItem) {}
}

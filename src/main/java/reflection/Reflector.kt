package reflection

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import runner.ReflectionRunnerCallback
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dumps what the platform's objects report about the device: [reflect] writes an object's public
 * getters and fields into JSON. One run at a time ([running]); [listener] hears of its start and result.
 */
class Reflector(val context: Context, val serviceProvider: ServiceProvider, val listener: ReflectionRunnerCallback) {
    /**
     * Set while a run is in progress; ReflectionOutput clears it when the dump is handed over.
     */
    val running = AtomicBoolean(false)

    companion object {
        /**
         * Puts under [obj]'s class name the values of its public no-argument getters (get/is/has)
         * and public fields, leaving out what [filter] names; a getter that throws is skipped.
         */
        @JvmStatic
        fun reflect(obj: Any?, json: JSONObject, settings: ReflectorSettings, filter: ReflectionFilter) {
            // A class named in filter.classes is skipped whole, so nothing is put under its name.
            if (obj == null || obj.javaClass.name in filter.classes) return
            val values = JSONObject()
            for (method in obj.javaClass.methods) {
                val name = method.name
                // Only public, non-static getters with no parameters. getClass is left out because
                // every object has it.
                if (method.parameterCount != 0 || Modifier.isStatic(method.modifiers) || name in filter.methods ||
                    name == "getClass" || !(name.startsWith("get") || name.startsWith("is") || name.startsWith("has"))) continue
                try {
                    // A value JSON cannot hold, such as a NaN float, throws here and is skipped
                    // with the getter.
                    values.put(name, plain(method.invoke(obj)))
                } catch (e: Exception) {
                }
            }
            for (field in obj.javaClass.fields) {
                if (field.name in filter.fields) continue
                try {
                    values.put(field.name, plain(field.get(obj)))
                } catch (e: Exception) {
                }
            }
            // Another object of the same class replaces this entry.
            json.put(obj.javaClass.name, values)
        }

        private fun plain(value: Any?): Any = when (value) {
            // Null is stored as JSONObject.NULL, so the key stays in the dump.
            null -> JSONObject.NULL
            is Number, is Boolean, is String -> value
            is IntArray -> JSONArray(value.toList())
            is FloatArray -> JSONArray(value.toList())
            else -> value.toString()
        }
    }
}

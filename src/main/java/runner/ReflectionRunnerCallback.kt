package runner

import callbacks.JsonCallback
import org.json.JSONObject

/** Told when a reflection run starts and passes its dump on to [callback]. */
class ReflectionRunnerCallback(private val callback: JsonCallback) {
    /**
     * Nothing is done at start; only the result is passed on.
     */
    fun onStart() {}

    fun onResult(json: JSONObject) = callback.onJson(json)
}

package app.diagnostics

import app.connectivity.ConnectivityAssistantResult
import org.json.JSONObject

/** Fills result maps and the connectivity assistant's broadcast JSON. */
class MapFiller {
    companion object {
        /** Puts [value] under [key] unless it is null. */
        @JvmStatic
        fun putIfNotNull(map: MutableMap<String, Any?>, key: String, value: Any?) {
            // A null value leaves any earlier entry under the key in place rather than removing
            // it.
            if (value != null) map[key] = value
        }

        /** One recipe result as the broadcast carries it. */
        @JvmStatic
        fun toBroadcastJson(result: ConnectivityAssistantResult): JSONObject = result.toJson()
    }
}

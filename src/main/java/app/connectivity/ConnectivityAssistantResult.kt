package app.connectivity

import org.json.JSONObject

/** What a matched [Recipe] tells: its [code] (-1 drops it) and a [message] for the user. */
data class ConnectivityAssistantResult(val code: Int, val message: String) {
    /**
     * Only the "code" and "message" keys are written, with the code unchanged, -1 included.
     */
    fun toJson(): JSONObject = JSONObject().put("code", code).put("message", message)
}

package remote

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the playable address from a remote resolver's JSON answer ({"url": ...}).
 */
class RemoteUrlResponseMapper {
    fun map(response: String): String? = try {
        // A missing or empty "url" and invalid JSON all give null.
        JSONObject(response).optString("url").ifEmpty { null }
    } catch (e: JSONException) {
        null
    }
}

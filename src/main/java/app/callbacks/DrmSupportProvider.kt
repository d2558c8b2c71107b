/*
 * Bundles four unrelated callbacks in one class: a DRM session factory, a tag frame id matcher, a
 * JSON parser and a listener-set event. The methods share no state, so one instance can be passed
 * wherever any of these interfaces is needed.
 */
package app.callbacks

import android.media.UnsupportedSchemeException
import android.util.JsonReader
import c4.ListenerSet
import c4.Log
import e3.TagDecoder
import j7.JsonDecoder
import app.dispatch.ClearKeyDrmSession
import app.dispatch.DrmException
import app.dispatch.DrmSession
import app.dispatch.NoOpDrmSession
import java.util.UUID

class DrmSupportProvider : DrmSession.Factory, TagDecoder.TagMatcher, JsonDecoder.JsonParser, ListenerSet.Event<Any> {
    /**
     * Returns a ClearKeyDrmSession for the UUID, or, if building it throws, logs a warning and
     * returns a NoOpDrmSession.
     */
    override fun create(uuid: UUID): DrmSession {
        try {
            return ClearKeyDrmSession(uuid)
        } catch (e: UnsupportedSchemeException) {
            DrmException(e)
        } catch (e: Exception) {
            DrmException(e)
        }
        uuid.toString()
        Log.w()
        return NoOpDrmSession()
    }

    // Accepts COMM and MLLT frames, or their three-letter ids COM and MLL in version 2 tags.
    override fun matches(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean {
        // && binds tighter than ||, so each side checks a whole id; for example ids 67, 79, 77, 0
        // match only when majorVersion is 2.
        return id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2) || id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2)
    }

    /**
     * Hands the reader, null included, straight to JsonDecoder.decode.
     */
    override fun parse(reader: JsonReader?): Any? {
        return JsonDecoder.decode(reader)
    }

    override fun invoke(listener: Any) {
        (listener as com.google.android.exoplayer2.x_2.b_2).C()
    }
}

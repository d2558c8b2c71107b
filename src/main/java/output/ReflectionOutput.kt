package output

import org.json.JSONObject
import reflection.Reflector
import reflection.ReflectorSettings

/** Hands a finished reflection dump to the run's listener and ends the run. */
class ReflectionOutput(val formatVersion: Int, private val reflector: Reflector, private val settings: ReflectorSettings) {
    fun publish(root: JSONObject) {
        reflector.listener.onResult(root)
        // Cleared only after the listener has received the dump.
        reflector.running.set(false)
    }
}

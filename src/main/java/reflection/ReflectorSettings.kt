package reflection

import org.json.JSONArray
import org.json.JSONObject

/** The reflection job's settings, read from its config JSON: what to reflect and what to leave out. */
class ReflectorSettings(json: JSONObject) {
    /**
     * Every key is optional: a missing array gives null and a missing flag gives false.
     */
    val ignoredClasses: JSONArray? = json.optJSONArray("ignored_classes")
    val ignoredMethods: JSONArray? = json.optJSONArray("ignored_methods")
    val ignoredFields: JSONArray? = json.optJSONArray("ignored_fields")
    val systemServices: JSONArray? = json.optJSONArray("system_services")
    val classNames: JSONArray? = json.optJSONArray("class_names")
    val includeNetworkCapabilities: Boolean = json.optBoolean("include_network_capabilities")
    val includeSensors: Boolean = json.optBoolean("include_sensors")
}

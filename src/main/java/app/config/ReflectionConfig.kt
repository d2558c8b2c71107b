/*
 * Wraps one JSONObject as it is, without parsing it into typed fields.
 */
package app.config

import org.json.JSONObject

data class ReflectionConfig(val reflection: JSONObject)

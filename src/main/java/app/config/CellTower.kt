package app.config

import org.json.JSONObject

/**
 * The serving cell a connection was made through (filled by the result mappers), kept as the JSON
 * it travels in.
 */
class CellTower(private val json: JSONObject = JSONObject()) {

    /** The cell as the JSON string [CellTowerParser.parse] reads. */
    fun serialize(): String = json.toString()

    /** Reads a cell back from its JSON string. */
    object CellTowerParser {
        /** The cell [json] holds; null for no cell. */
        @JvmStatic
        fun parse(json: String?): CellTower? = json?.let { CellTower(JSONObject(it)) }
    }
}

package app.jobs

/**
 * One information element an access point advertised: its id, extension id and Base64 content.
 */
data class WifiInfoElement(val id: Int, val idExt: Int, val content: String)

/*
 * Holds server and packet test settings; copy() shares the same mutable server list.
 */
package app.config

data class ServerResponseTestConfig(
    val servers: ArrayList<ServerLocation>,
    val packetSize: Int,
    val packetCount: Int,
    val testDurationMs: Long,
    val packetIntervalMs: Int,
    val defaultServer: String
)

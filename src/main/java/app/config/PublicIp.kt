/*
 * Immutable record of a public IP reading, with its connection type and time.
 */
package app.config

data class PublicIp(
    val networkConnectionType: Int,
    val ip: String?,
    val time: Long,
    val isNotVpn: Boolean?
)

/*
 * Immutable value record describing one network connection with its cell, Wi-Fi, SIM and location
 * context.
 */
package app.config

import location.LocationCoreResult
import java.util.UUID

/**
 * The id defaults to a new random UUID for each instance, so copies made with copy() keep the same
 * id.
 */
data class DeviceConnection(
    val id: String = UUID.randomUUID().toString(),
    val type: Int? = null,
    val mobileSubtype: Int? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val cellTower: CellTower? = null,
    val wifiBssid: String? = null,
    val isRoaming: Boolean = false,
    val locationCoreResult: LocationCoreResult? = null,
    val simOperator: String? = null,
    val simOperatorName: String? = null,
    val nrState: Int? = null
)

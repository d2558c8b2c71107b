package app.model

import app.config.CellTower
import job.JobResult
import location.LocationCoreResult

/**
 * Result of a connection-info job: one device connection (type, times, cell, Wi-Fi, roaming, SIM
 * network, NR state) with the app and report versions it was recorded under.
 */
data class ConnectionInfo2(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersion: String,
    val sdkVersionCode: String,
    val dbVrsCode: Int,
    val androidRelease: String,
    val androidSdk: Int,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val connectionId: String,
    val deviceConnectionType: Int?,
    val mobileSubtype: Int?,
    val connectionStartTime: Long?,
    val connectionEndTime: Long?,
    val cellTower: CellTower?,
    val wifiBssid: String?,
    val isRoaming: Boolean,
    val location: LocationCoreResult?,
    val networkIdSim: String?,
    val networkNameSim: String?,
    val nrState: Int?,
) : JobResult()

/*
 * Records the device's public IP when collection is enabled, saving it with the network type and
 * VPN state. When collection is disabled, it clears the stored IP instead. It then reports the
 * address, or null, in a PublicIpResult. onFinish runs before the finished event.
 */
package app.jobs

import app.config.PublicIp
import common.JobIdFactory
import job.BaseJob
import ip.DeviceIpRepository
import network.NetworkCapability
import results.PublicIpResult
import task.stats.DateTimeRepository
import task.stats.NetworkStateRepository

class PublicIpJob(
    private val deviceIpRepository: DeviceIpRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val networkCapability: NetworkCapability,
    private val ipCollectionEnabled: () -> Boolean,
    jobIdFactory: JobIdFactory
) : BaseJob(
    jobIdFactory
) {
    private val publicIpName = TestType.PUBLIC_IP.name
    var publicIp: String? = null
    var fetchedAt = 0L

    override fun start(
        inputTaskId: Long,
        jobName: String,
        owner: String,
        jobStartedAutomatically: Boolean
    ) {
        super.start(inputTaskId, jobName, owner, jobStartedAutomatically)
        // Set before the enabled check, so the result carries a time even when collection is off.
        fetchedAt = System.currentTimeMillis()
        if (ipCollectionEnabled()) {
            publicIp = deviceIpRepository.fetchPublicIp()
            val generationDetails = networkStateRepository.getNetworkType()
            val isVpnRunning = networkCapability.isVpnRunning()
            // The last argument is true when no VPN is running.
            val ipDetails = PublicIp(
                generationDetails,
                publicIp,
                fetchedAt,
                !isVpnRunning
            )
            // Saves only with a network type of 0 or more and a non-blank IP; a type of -1 or an
            // IP of "" skips the save but is still reported.
            if (generationDetails > -1 && !publicIp.isNullOrBlank() && fetchedAt > -1) {
                deviceIpRepository.saveDeviceIp(ipDetails)
            }
        } else {
            // Disabling clears both this field and the stored IP.
            publicIp = null
            deviceIpRepository.clearDeviceIp()
        }
        onFinish(jobName, inputTaskId)
        val result = PublicIpResult(
            jobId(),
            inputTaskId,
            fetchedAt,
            jobName,
            publicIpName,
            dataEndpoint,
            publicIp
        )

        eventListener?.onJobFinished(publicIpName, result)
    }

    override fun jobName(): String {
        return publicIpName
    }
}

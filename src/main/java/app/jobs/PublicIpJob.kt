package app.jobs

import app.config.DeviceIpDetails
import base.BaseJob
import ids.JobIdFactory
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
    jobIdFactory: JobIdFactory
) : BaseJob(
    jobIdFactory
) {
    private val publicIpName = TestType.PUBLIC_IP.name
    var publicIp: String? = null
    var fetchedAt = 0L

    override fun runTask(
        inputTaskId: Long,
        jobName: String,
        owner: String,
        jobStartedAutomatically: Boolean
    ) {
        super.runTask(inputTaskId, jobName, owner, jobStartedAutomatically)
        fetchedAt = System.currentTimeMillis()
        if (config().taskConfig.publicIpConfig.enabled) {
            publicIp = deviceIpRepository.fetchPublicIp()
            val generationDetails = networkStateRepository.networkGeneration()
            val isVpnRunning = networkCapability.isVpnRunning()
            val ipDetails = DeviceIpDetails(
                generationDetails,
                publicIp,
                fetchedAt,
                isVpnRunning
            )
            if (generationDetails > -1 && !publicIp.isNullOrBlank() && fetchedAt > -1) {
                deviceIpRepository.saveDeviceIp(ipDetails)
            }
        } else {
            deviceIpRepository.clearDeviceIp()
        }
        finish(jobName, inputTaskId)
        val result = PublicIpResult(
            jobId(),
            startTime,
            fetchedAt,
            jobName,
            publicIpName,
            this.owner,
            publicIp
        )

        eventListener?.onFinish(publicIpName, result)
    }

    override fun getName(): String {
        return publicIpName
    }
}

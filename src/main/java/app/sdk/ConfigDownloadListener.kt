/*
 * Downloads a configuration document and passes the outcome to a config task. start takes the
 * endpoint from the stored API secret, registers this listener as the downloader's callback, then
 * starts the request. onResult sends a success to onConfigReceived as UTF-8 text, and runs the
 * task again on loading, idle or unknown-error results.
 */
package app.sdk

import app.config2.ConfigTaskBase
import net.alletec.Downloader
import net.alletec.NetworkFactory
import net.alletec.RequestResult
import task.stats.SecureInfoRepository

internal class ConfigDownloadListener(
    private val secureInfoRepository: SecureInfoRepository,
    private val configInitialiser: ConfigTaskBase,
    networkFactory: NetworkFactory,
) : Downloader.DownloadListener {

    private val downloader: Downloader = networkFactory.createDownloader()

    /**
     * Downloads the configuration from the API endpoint the engine's secrets name; without one,
     * the configuration kept from before stays in use.
     */
    fun start() {
        val configUrl = secureInfoRepository.getApiSecret()?.apiEndpoint
        if (configUrl.isNullOrEmpty()) {
            return
        }
        // The callback is set before download so that results reach onResult.
        downloader.setCallback(this)
        downloader.download(configUrl, HashMap(), 0)
    }

    override fun onResult(result: RequestResult) {
        when (result) {
            is RequestResult.Success -> {
                val configJson = result.data.toString(charset = Charsets.UTF_8)
                configInitialiser.onConfigReceived(configJson)
            }
            // Loading reports a task update before running the task again.
            RequestResult.Loading    -> {
                configInitialiser.onTaskUpdated()
                configInitialiser.run()
            }
            RequestResult.Idle       -> configInitialiser.run()
            is RequestResult.UnknownError    -> configInitialiser.run()
            else -> {}
        }
    }

    override fun onProgress(totalBytesDownloaded: Int) {
    }
}

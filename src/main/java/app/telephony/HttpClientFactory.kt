/*
 * Builds the network workers for the NetworkFactory interface, giving both the shared traffic
 * tagger and passing the crash reporter to the uploader only.
 */
package app.telephony

import app.crash.CrashReporter
import net.alletec.NetworkFactory
import net.alletec.ThreadTrafficTagger

class HttpClientFactory(
    private val trafficStatTagger: ThreadTrafficTagger,
    private val crashReporter: CrashReporter
) : NetworkFactory {

    override fun createDownloader(): HttpDownloader {
        return HttpDownloader(trafficStatTagger)
    }

    override fun createUploader(): HttpUploader {
        return HttpUploader(trafficStatTagger, crashReporter)
    }
}

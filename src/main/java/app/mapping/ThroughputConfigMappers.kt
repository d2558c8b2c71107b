/*
 * Groups the download and upload throughput config mappers so they can be passed together.
 */
package app.mapping

import app.crash.CrashReporter

class ThroughputConfigMappers(
    private val crashReporter: CrashReporter,
    val downloadConfigMapper: DownloadTestConfigMapper,
    val uploadConfigMapper: UploadTestConfigMapper
)

package app.convert2

/** The download speed job's result is the download throughput summary, mapped by its mapper. */
typealias DownloadResultMapper = ThroughputDownloadResultMapper

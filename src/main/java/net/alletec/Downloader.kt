package net.alletec

/**
 * Fetches a URL over HTTP and hands the outcome to its [DownloadListener].
 */
interface Downloader {
    /**
     * The outcome reaches only the listener given to setCallback, so that has to be set before
     * downloading.
     */
    fun download(url: String, headers: HashMap<String, String>, retry: Int)

    fun setCallback(listener: DownloadListener)

    /** Told the bytes read so far and the final [RequestResult] of a download. */
    interface DownloadListener {
        fun onResult(result: RequestResult)

        fun onProgress(totalBytesDownloaded: Int)
    }
}

package net.alletec

/**
 * Posts bytes to a URL over HTTP and hands the outcome to its [UploadListener].
 */
interface Uploader {
    /**
     * As with Downloader, the result reaches only the listener from setCallback, so set it first.
     */
    fun upload(url: String, data: ByteArray, headers: HashMap<String, String>, retry: Int)

    fun setCallback(listener: UploadListener)

    /** Told each chunk written and the final [RequestResult] of an upload. */
    interface UploadListener {
        fun onResult(result: RequestResult)

        fun onProgress()
    }
}

package net.alletec

/**
 * Makes the HTTP workers the SDK fetches its config and sends its results with.
 */
interface NetworkFactory {
    /**
     * Each worker still needs its callback set before use.
     */
    fun createDownloader(): Downloader

    fun createUploader(): Uploader
}

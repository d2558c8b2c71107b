package throughput

/**
 * Why a throughput test failed; [value] is the status stored in the result. A test that ran to the
 * end has status [ThroughputMeter.STATUS_OK].
 */
enum class ErrorCode(val value: Int) {
    /**
     * Values start at 1, so none collides with STATUS_OK, which is 0.
     */
    ERROR(1),
    INCORRECT_URL(2),
    CONNECTION_CONFIG_ERROR(3),
    DNS_ERROR(4),
    REMOTE_CONNECTION_FAILURE(5),
    READ_EXCEPTION(6),
    ERROR_RETRIEVING_BYTECOUNT(7),
    CONNECTION_CHANGED(8),
    TIMEOUT(9),
    TLS_NOT_AVAILABLE(10),
    SSL_INIT_FAILURE(11),
    TIMEOUT_CONNECTING_TO_REMOTE(12),
    INPUT_NOT_SUPPORTED(13),
    OUT_OF_MEMORY_ERROR(14)
}

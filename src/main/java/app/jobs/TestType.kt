package app.jobs

/**
 * The kinds of job a task can list, by the names the configuration uses.
 */
enum class TestType {
    /**
     * Configs name jobs by these constant names, so renaming a constant breaks existing configs.
     */
    THROUGHPUT_DOWNLOAD,
    THROUGHPUT_ICMP,
    THROUGHPUT_SERVER_RESPONSE,
    LATENCY,
    LOW_DATA_TRANSFER,
    NEW_VIDEO,
    VIDEO,
    PUBLIC_IP,
    SCHEDULER_INFO,
    REFLECTION,
    SEND_RESULTS,
    CONNECTIVITY_ASSISTANT,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    THROUGHPUT_UPLOAD,
}

package jobconfig

/**
 * Job-wide settings the video player applies to its requests.
 */
data class JobConfig(val userAgent: String?)

package app.logging

/**
 * Logging settings of the built-in config.
 */
object LoggingDefaults {
    /** Whether engine threads come from the logging thread factory by default. */
    const val DEFAULT_LOGGING_THREAD_FACTORY_ENBALED = false
}

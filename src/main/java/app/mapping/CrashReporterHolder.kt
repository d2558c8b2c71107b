package app.mapping

import crash.CrashReporter

/**
 * Holds one CrashReporter, exposed as a read-only property.
 */
class CrashReporterHolder(val crashReporter: CrashReporter)

package app.mapping

import app.reporting.CrashReporter

/**
 * Holds one CrashReporter, exposed as a read-only property.
 */
class CrashReporterHolder(val crashReporter: CrashReporter)

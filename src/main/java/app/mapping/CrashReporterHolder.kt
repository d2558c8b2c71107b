/*
 * Holds a single CrashReporter instance as a public read-only property.
 */
package app.mapping

import app.crash.CrashReporter

class CrashReporterHolder(val crashReporter: CrashReporter)

/*
 * Wraps a single CrashReporter so it can be handed on as one object.
 */
package net.alletec

import app.crash.CrashReporter

class CrashReporterHolder(val crashReporter: CrashReporter)

/*
 * Puts a DSN, held as an untyped target, into Sentry's Android options.
 */
package app.callbacks

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

/**
 * Sets Sentry's DSN when Sentry starts.
 */
class DsnConfigurator(val target: Any) : Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        // A target that is not a String throws ClassCastException during setup.
        options.dsn = target as String
    }
}

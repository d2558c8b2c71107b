/*
 * Sends crashes, exceptions and messages to Sentry once initialise has set it up from the decoded
 * secrets. Until then, or if the secrets hold no DSN, reportThrowable and reportException log a
 * debug line for each dropped report.
 */
package app.crash

import android.app.Application
import android.content.Context
import android.util.Log
import app.sdk.SecretsInitialiser
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

/**
 * Implementation of [CrashReporter] that uses Sentry.
 *
 * @property appContext the application context.
 * @property secrets an instance of [SecretsInitialiser].
 */
class SentryCrashReporter(
    context: Application,
    val secrets: SecretsInitialiser
) : CrashReporter {

    val appContext: Context = context

    init {
        // The secrets report their decoding faults here.
        secrets.crashReporter = this
    }

    override fun reportThrowable(e: Throwable) {
        if (!Sentry.isEnabled()) Log.d("SentryCrashReporter", "Crash reporting is off: dropped $e")
        Sentry.captureException(e)
    }

    /**
     * A null message is ignored.
     */
    override fun reportMessage(message: String?) {
        message?.let(Sentry::captureMessage)
    }

    /**
     * The message travels as a "message" extra on the captured event's scope.
     */
    override fun reportException(e: Exception, message: String) {
        if (!Sentry.isEnabled()) Log.d("SentryCrashReporter", "Crash reporting is off: dropped $e ($message)")
        Sentry.captureException(e) { scope -> scope.setExtra("message", message) }
    }

    fun initialise(apiConfigSecret: String) {
        val secret = secrets.initialise(apiConfigSecret).apiSecret
        val url = secret?.sentryUrl
        // With no DSN, Sentry is never initialised, so later reports are dropped.
        if (url.isNullOrEmpty()) {
            Log.i("SentryCrashReporter", "No Sentry DSN in the secrets: crash reporting is off, reports are dropped")
            return
        }

        try {
            SentryAndroid.init(appContext) { options: SentryAndroidOptions -> options.dsn = url }
            // Tags are set after init so they apply to later events.
            Sentry.setTag("ndc_vrs", "84.3.1")
            Sentry.setTag("sdk_type", "new_sdk")
        } catch (e: Exception) {

        }

    }
}

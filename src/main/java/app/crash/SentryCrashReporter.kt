package app.crash

import android.app.Application
import android.content.Context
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

    override fun reportThrowable(e: Throwable) {
        Sentry.captureException(e)
    }

    override fun reportMessage(message: String?) {
        message?.let(Sentry::captureMessage)
    }

    override fun reportException(e: Exception, message: String) {
        Sentry.captureException(e) { scope -> scope.setExtra("message", message) }
    }

    fun initialise(apiConfigSecret: String) {
        val secret = secrets.initialise(apiConfigSecret).apiSecret
        val url = secret?.sentryUrl
        // With no Sentry URL, initialisation is skipped and Sentry stays off.
        if (url.isNullOrEmpty()) {
            return
        }

        // Init failures are swallowed so crash reporting can never stop the caller.
        try {
            SentryAndroid.init(appContext) { options: SentryAndroidOptions -> options.dsn = url }
            Sentry.setTag("ndc_vrs", "84.3.1")
            Sentry.setTag("sdk_type", "new_sdk")
        } catch (e: Exception) {

        }

    }
}

package app.callbacks

import c4.ListenerSet
import c4.Session
import h5.SuccessContinuation
import h5.Task
import h5.Tasks
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions

class DsnConfigurator(val target: Any) : Sentry.OptionsConfiguration<SentryOptions>, SuccessContinuation, ListenerSet.IterationFinishedEvent<Any>, ListenerSet.Event<Any> {
    /**
     * The target must be the DSN string; a non-string target throws ClassCastException during
     * Sentry setup.
     */
    override fun configure(options: SentryOptions) {
        (options as SentryAndroidOptions).dsn = target as String
    }

    override fun then(p1: Any?): Task<Any> {
        // Wraps the target in an already completed task, so the chain continues without waiting.
        return Tasks.forResult(target as com.google.firebase.remoteconfig.internal.a_2.a_3)
    }

    override fun invoke(listener: Any, session: Session) {
        target as com.google.android.exoplayer2.k_2
        (listener as com.google.android.exoplayer2.x_2.b_2).Z()
    }

    override fun invoke(listener: Any) {
        target as TaskHolderBase
        listener as com.google.android.exoplayer2.x_2.b_2
        listener.y(target.playbackError)
    }
}

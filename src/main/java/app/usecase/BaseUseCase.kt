/*
 * Base for use cases that own a service connection, a bound flag, an optional typed listener and a
 * ready callback, while subclasses supply the connection and the binding step.
 */
package app.usecase

import android.app.Application
import android.content.Context
import app.types.UseCaseType

abstract class BaseUseCase<T>(
    context: Application
) {
    val context: Context = context

    abstract val connection: JobServiceConnection
    var bound: Boolean = false

    abstract val type: UseCaseType
    var listener: T? = null
    var readyCallback: UseCaseCallback? = null

    /**
     * Releases the binding only while bound, and clears the flag first, so a repeated call does
     * nothing.
     */
    open fun unbind() {
        if (bound) {
            bound = false
            context.unbindService(connection)
        }
    }

    abstract fun bind()

    interface UseCaseCallback {
        fun onReady()
    }
}

package logging

import android.util.Log

/**
 * Logs errors the app catches and carries on from.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    @JvmStatic
    fun log(throwable: Throwable) = e(throwable)

    @JvmStatic
    fun logException(exception: Exception) = e(exception)
}

package helpers

import java.io.Closeable
import java.io.IOException

/**
 * Closing of the streams a measurement worker opened, whatever state they are in.
 */
object ApiHelper {
    /**
     * Only IOException is swallowed, and a null closeable is skipped.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}

/*
 * Gives the total bytes of the file system that holds a directory path, as block count times block
 * size, and 0 when the path is not a directory.
 */
package app.storage

import android.os.StatFs
import java.io.File

/**
 * Computes total storage for the given path.
 */
internal class TotalStorageFunction(private val receiver: StorageSizeCalculator) : (String) -> Long {
    override fun invoke(path: String): Long {
        var statFs: StatFs? = null
        if (File(path).isDirectory) {
            statFs = StatFs(path)
        }
        return if (statFs == null) {
            // From Jelly Bean MR2 on the long getters are used; older releases widen the int
            // values to Long before multiplying.
            0
        } else if (receiver.deviceSdk.isJellyBeanMr2OrLater) {
            statFs.blockCountLong * statFs.blockSizeLong
        } else {
            statFs.blockCount.toLong() * statFs.blockSize.toLong()
        }
    }
}

/*
 * Gives the available bytes on the file system that holds a directory path, as available blocks
 * times block size, and 0 when the path is not a directory.
 */
package app.storage

import android.os.StatFs
import java.io.File

/**
 * Computes free storage for the given path.
 */
internal class FreeStorageFunction(private val receiver: StorageSizeCalculator) : (String) -> Long {
    override fun invoke(path: String): Long {
        var statFs: StatFs? = null
        if (File(path).isDirectory) {
            statFs = StatFs(path)
        }
        return if (statFs == null) {
            0
        } else if (receiver.deviceSdk.isJellyBeanMr2OrLater) {
            statFs.availableBlocksLong * statFs.blockSizeLong
        } else {
            statFs.availableBlocks.toLong() * statFs.blockSize.toLong()
        }
    }
}

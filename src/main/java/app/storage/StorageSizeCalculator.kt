/*
 * Adds up a per-path byte count, such as free or total space, over the internal data directory
 * and, with read permission for external storage, also over the primary external storage and other
 * volumes mounted under /storage. The counting function is passed in, so the same walk serves both
 * measures. Any exception ends the walk and keeps the sum reached so far, and a zero sum comes
 * back as null.
 */
package app.storage

import android.os.Environment
import app.device2.DeviceSdk
import app.helpers.DeviceInfoMapper
import app.permissions.PermissionChecker
import java.io.File

/**
 * Calculates storage size.
 */
internal class StorageSizeCalculator(
    deviceSdk: DeviceSdk,
    permissionChecker: PermissionChecker,
    memoryRounding: DeviceInfoMapper
) {

    /**
     * Read by the free and total storage functions to choose between long and int StatFs getters.
     */
    val deviceSdk: DeviceSdk = deviceSdk
    val memoryRounding: DeviceInfoMapper = memoryRounding
    val permissionChecker: PermissionChecker = permissionChecker

    /**
     * Gets storage sum.
     *
     * @param storage computes the byte count for a path
     * @return storage sum or null when it is zero
     */
    fun sumStorageBytes(
        storage: (String) -> Long
    ): Long? {
        var sum = 0L
        try {
            val dataDirectory = Environment.getDataDirectory().toString()
            sum += storage(dataDirectory)
            if (permissionChecker.hasReadExternalStoragePermission()) {
                val mountPoints: MutableSet<String> = mutableSetOf()
                val mountFile = File("/proc/mounts")
                val externalStoragePoint = Environment.getExternalStorageDirectory().absolutePath
                try {
                    if (mountFile.exists()) {
                        // Each /proc/mounts line is space-separated with the mount path as its
                        // second token; the primary external path is skipped here because it is
                        // counted below, and emulated or self paths are left out.
                        mountFile.forEachLine {
                            if (it.contains("/storage")) {
                                val tokens = it.split(" ")
                                val path = tokens[1]
                                if (path != externalStoragePoint && !path.contains("emulated") && !path.contains("self")) {
                                    mountPoints.add(path)
                                }
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
                // From Lollipop on the platform reports whether storage is emulated; before that,
                // a path containing "emulated" counts as emulated. Emulated storage adds 0.
                val externalStorageSum = if (deviceSdk.isLollipopOrLater) {
                    if (!Environment.isExternalStorageEmulated()) {
                        storage(Environment.getExternalStorageDirectory().absolutePath)
                    } else 0L
                } else {
                    val externalStoragePath = Environment.getExternalStorageDirectory().absolutePath
                    if (!externalStoragePath.contains("emulated")) {
                        storage(
                            Environment.getExternalStorageDirectory()
                                .absolutePath
                        )
                    } else 0L
                }
                sum += externalStorageSum
                for (mountPoint in mountPoints) {
                    sum += storage(mountPoint)
                }
            }
        } catch (ignored: Exception) {
        }
        // A zero sum, including a failure before any path was counted, becomes null.
        return if (sum == 0L) null else sum
    }

}

package apputils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

/**
 * Reads the app's own package facts; -1 when the package manager cannot answer.
 */
object ApiHelper {

    @JvmStatic
    fun getVersionCode(context: Context): Long =
        try {
            // PackageInfoCompat gives the long version code on every API level, including those
            // before Android 9.
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            -1L
        }

    /**
     * A null applicationInfo also gives -1.
     */
    @JvmStatic
    fun getTargetSdkVersion(context: Context): Int =
        context.applicationInfo?.targetSdkVersion ?: -1
}

package app.permissioncheck

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Checks runtime permissions against a context. */
object ContextPermissions {

    /** True when every listed permission is granted. */
    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

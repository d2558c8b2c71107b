/*
 * Answers runtime permission checks, using the app context for single permissions and
 * FragmentPermissions for fragment checks. Background location and phone state are only checked on
 * the SDK levels that deviceSdk reports. On older devices both report true. Location passes when
 * either fine or coarse access is granted.
 */
package app.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import app.device2.DeviceSdk
import app.permissioncheck.ContextPermissions
import app.permissionhost.FragmentPermissions

class PermissionsManager(
    private val context: Context,
    val deviceSdk: DeviceSdk
) : PermissionsRepository {

    @SuppressLint("InlinedApi")
    override fun hasBackgroundLocationPermission(): Boolean {
        // Android versions before 10 have no separate background location permission, so there is
        // nothing to check there.
        return if (deviceSdk.isAndroid10OrLater) {
            hasPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            true
        }
    }

    override fun hasPermissionsForFragment(
        fragment: Fragment,
        vararg permissionsList: String
    ): Boolean {
        return hasAnyPermission(fragment, *permissionsList)
    }

    override fun hasLocationPermission(): Boolean {
        return hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) or
                hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    override fun hasPhoneStatePermission(): Boolean {
        return if (deviceSdk.isMarshmallowOrLater) hasPermissions(Manifest.permission.READ_PHONE_STATE)
        else true
    }

    override fun hasPermissions(vararg permissions: String): Boolean {
        return ContextPermissions.hasPermissions(context, *permissions)
    }

    companion object {

        /**
         * Returns true at the first granted permission, and an empty list gives false.
         */
        fun hasAnyPermission(fragment: Fragment, vararg permissionsList: String): Boolean {
            val fragmentPermissions = FragmentPermissions.of(fragment)
            return permissionsList.any { fragmentPermissions.checkPermission(it) }
        }

        /** True when the fragment should explain why it asks for the permission. */
        fun shouldShowRationale(fragment: Fragment, permission: String): Boolean =
            fragment.shouldShowRequestPermissionRationale(permission)
    }
}

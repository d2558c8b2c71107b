/*
 * Each check asks ContextPermissions about a single permission for the stored context. Location
 * counts as held when either fine or coarse access is granted, so approximate location alone
 * returns true.
 */
package app.permissions

import android.Manifest
import android.content.Context
import app.permissioncheck.ContextPermissions

/**
 * Tells the measurement engine which runtime permissions it holds before it reads protected
 * device state.
 */
class PermissionChecker(private val context: Context) {

    fun hasLocationPermission(): Boolean =
        has(Manifest.permission.ACCESS_FINE_LOCATION) || has(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasReadPhoneStatePermission(): Boolean = has(Manifest.permission.READ_PHONE_STATE)

    fun hasNetworkStatePermission(): Boolean = has(Manifest.permission.ACCESS_NETWORK_STATE)

    fun hasReadExternalStoragePermission(): Boolean = has(Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun has(permission: String): Boolean = ContextPermissions.hasPermissions(context, permission)
}

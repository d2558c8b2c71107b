/*
 * Only the fragment query takes a host to check against; the other queries take no context
 * argument.
 */
package app.permissions

import androidx.fragment.app.Fragment

/**
 * Answers which runtime permissions the app holds.
 */
interface PermissionsRepository {
    fun hasBackgroundLocationPermission(): Boolean
    fun hasPermissionsForFragment(fragment: Fragment, vararg permissionsList: String): Boolean
    fun hasLocationPermission(): Boolean
    fun hasPhoneStatePermission(): Boolean
    fun hasPermissions(vararg permissions: String): Boolean
}

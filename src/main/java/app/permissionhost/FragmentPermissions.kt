package app.permissionhost

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** Checks runtime permissions from a fragment's host. */
class FragmentPermissions private constructor(private val fragment: Fragment) {

    /** True when the permission is granted to the fragment's context. */
    fun checkPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Instances come only from of(). The fragment must be attached when checkPermission runs,
     * because requireContext throws otherwise.
     */
    companion object {
        @JvmStatic
        fun of(fragment: Fragment): FragmentPermissions = FragmentPermissions(fragment)
    }
}

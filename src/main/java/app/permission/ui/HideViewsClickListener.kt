/*
 * On click, removes the map image's click listener and slides the background-location permission
 * view, that image, the map legend and the locate-me and search buttons upward using the
 * fragment's shared translation animator.
 */
package app.permission.ui

import android.view.View

import coveragemap.CoverageMapFragment

class HideViewsClickListener (
    private val owner: CoverageMapFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.binding!!.locationPermissionMapImage.setOnClickListener(null)

        // The offset is minus the permission view's height, so a 300 px view moves all five views
        // to translationY -300.
        val offsetY = -owner.binding!!.backgroundLocationPermissionView.root.height.toFloat()
        CoverageMapFragment.animateTranslationY(owner.binding!!.backgroundLocationPermissionView.root, offsetY, null)
        CoverageMapFragment.animateTranslationY(owner.binding!!.locationPermissionMapImage, offsetY, null)
        CoverageMapFragment.animateTranslationY(owner.binding!!.coverageMapLegend.root, offsetY, null)
        CoverageMapFragment.animateTranslationY(owner.binding!!.locateMeButton, offsetY, null)
        CoverageMapFragment.animateTranslationY(owner.binding!!.locationSearchButton, offsetY, null)
    }
}

package ui;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import meteor.test.and.grade.internet.connection.speed.Application;

import performance.rating.AppConfig;
import performance.rating.ConfigLoader;
import performance.rating.Rating;

import app.ui2.UiUtils;

public final class MapMarkerManager {
	public MapMarkerManager(Context context) {
		iconFactory = new MarkerIconFactory(context);
	}

	/** Creates a new marker and adds it to the map. */
	public final Marker addMarker(final results.SpeedTestResult result, final float zIndex) {
		// A location of exactly 0,0 is treated as missing, so results there get no marker.
		if (result == null || (result.latitude == 0D && result.longitude == 0D)) {
			// in case we don't have a location for that test
			// then skip it
			return null;
		}

		// Returns null until a map has been assigned.
		if (map == null) return null;

		final String label = result.name;

		ConfigLoader appConfig = Application.getComponent();
		appConfig.ensureLoaded();

		final Rating performance = AppConfig.ratingFor(appConfig.combinedRequirements, result);

		// if multiple markers are in the same location then separate them
		// by scattering them a little around it
		final double offset = 0.00014D;
		// Each offset falls in [-0.00007, 0.00007) degrees; for example a random value of 0.25
		// gives -0.000035.
		final double latitudeOffset = UiUtils.random.nextDouble() * offset + -0.5 * offset;
		final double longitudeOffset = UiUtils.random.nextDouble() * offset + -0.5 * offset;

		final MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(result.latitude + latitudeOffset, result.longitude + longitudeOffset))
				.icon(iconFactory.createMarkerIcon(label, performance))
				.zIndex(zIndex);

		final Marker marker = map.addMarker(options);
		marker.setTag(result);

		// A later marker with the same id replaces the earlier entry, but the earlier marker stays
		// on the map.
		markersById.put(result.id, marker);

		return marker;
	}

	/**
	 * Moves the camera to the location of the given result.
	 */
	public final void animateToMarker(final results.SpeedTestResult result, final int duration) {
		// Same missing-location rule as addMarker.
		if (result == null || (result.latitude == 0D && result.longitude == 0D)) {
			// in case we don't have a location for that test
			// then skip it
			return;
		}

		if (map == null) return;

		final double mapOffset = 0.0012;
		// Centres 0.0012 degrees north of the result, so the marker sits below the middle of the
		// view.
		final double lat = result.latitude + mapOffset;
		final double lng = result.longitude;

		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
				12f);

		// A duration of zero or less uses the map's default animation.
		if (duration > 0) {
			map.animateCamera(cameraUpdate, duration, null);
		} else {
			map.animateCamera(cameraUpdate);
		}
	}

	/** Takes every marker this manager added off the map. */
	public final void removeMarkers() {
		for (Object marker : markersById.values()) {
			((Marker) marker).remove();
		}
		markersById.clear();
	}

	/** Clears everything drawn on the map; the map itself stays assigned. */
	public final void removeMap() {
		if (map != null) map.clear();
	}

	public final boolean hasMap() {
		return map != null;
	}

	/** Moves the camera to the given place and zoom. */
	public final void zoomTo(final double latitude, final double longitude, final float zoom) {
		if (map == null) return;
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
	}

	/** Moves the camera to the given result with the map's default animation. */
	public final void zoomToResult(final results.SpeedTestResult result) {
		animateToMarker(result, 0);
	}

	// The map where the markers are to be added
	public GoogleMap map;

	public MarkerIconFactory iconFactory;
	public final HashMap markersById = new HashMap();

	public static final LatLng DEFAULT_LOCATION = new LatLng(51.5323345, -0.1059633);
}

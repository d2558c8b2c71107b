package ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MarkerClickConsumer implements GoogleMap.OnMarkerClickListener {
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning true marks the click as handled, so no info window or camera move follows.
		return true; // consume the click to prevent the default marker click action
	}
}

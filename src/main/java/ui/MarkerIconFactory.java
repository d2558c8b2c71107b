package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import logging.ErrorLogger;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

import app.ui2.PerformanceColors;
import performance.rating.Rating;

/**
 * Utility class for creating map icons (markers) from views and bitmaps.
 */
public final class MarkerIconFactory {
	public MarkerIconFactory(final Context context) {
		// With a null context, or when inflation throws, markerView stays null and every icon
		// falls back to the default marker.
		if (context != null) {
			try {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				markerView = li.inflate(R.layout.marker_normal, null);

			} catch (final NullPointerException npe) {
				ErrorLogger.e(npe);
			}
		}
	}

	/**
	 * @return A marker icon.
	 */
	public final BitmapDescriptor createMarkerIcon(final String label,
			final Rating performance) {

		// A missing rating is drawn as POOR.
		final Rating performanceOrDefault =
				performance != null ? performance : Rating.POOR;

		// One inflated view is reused for every icon, so calls must not overlap or they will
		// overwrite each other's label and colour.
		try {
			final String labelOrEmpty = label == null ? "" : label;

			// set the rating and the label text
			final CircularTextView markerTxt = markerView
					.findViewById(R.id.markerLabel);
			markerTxt.setPerformance(performanceOrDefault);
			markerTxt.setLabelText(labelOrEmpty);

			// modify the marker background color
			final View triangleView = markerView.findViewById(R.id.vBottomTriangle);
			final int color = PerformanceColors.INSTANCE.getColorForPerformance(
					performanceOrDefault);
			// mutate keeps the tint from leaking into other drawables that share the same
			// background state.
			triangleView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			// measure the view before we can create a bitmap
			markerView.measure(0, 0);
			// Use the equals specs of the measure method for the layout method in order for this
			// to actually work
			// We need to layout the view manually since we don't use a view parent container
			markerView.layout(0, 0, markerView.getMeasuredWidth(),
					markerView.getMeasuredHeight());

			// Width and height come from the unconstrained measure above; a zero size makes
			// createBitmap throw, which falls into the default marker.
			final Bitmap returnedBitmap = Bitmap
					.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(),
							Bitmap.Config.ARGB_8888);

			// Bind a canvas to it
			final Canvas canvas = new Canvas(returnedBitmap);
			// Fill the canvas with white
			canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
			// If the view has a background drawable, draw it on the canvas
			final Drawable bgDrawable = markerView.getBackground();
			if (bgDrawable != null) {
				bgDrawable.draw(canvas);
			}

			// Draw the view on the canvas
			markerView.draw(canvas);

			// Create a bitmap descriptor from the bitmap
			return BitmapDescriptorFactory.fromBitmap(returnedBitmap);

		} catch (final Exception e) {
			// Any failure while building the icon, including a null markerView, gives the stock
			// marker instead of an error.
			ErrorLogger.e(e);
			// fall back to the default marker
			return BitmapDescriptorFactory.defaultMarker();
		}
	}

	public View markerView;
}

// Stand-in for com.google.android.maps.MapController (Google Maps v1 add-on): sets the MapView's
// centre and span at once (no animation).
package com.google.android.maps;

public class MapController {
	/** Smallest span, standing in for the deepest zoom level. */
	static final int MIN_SPAN_E6 = 1000;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		// Keeps the exact span; Maps v1 settles on the nearest discrete zoom level.
		mapView.latSpanE6 = Math.max(latSpanE6, MIN_SPAN_E6);
		mapView.lonSpanE6 = Math.max(lonSpanE6, MIN_SPAN_E6);
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mapView.centerLatE6 = point.getLatitudeE6();
		mapView.centerLonE6 = point.getLongitudeE6();
		mapView.requestLayout();
		mapView.invalidate();
	}
}

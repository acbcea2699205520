// Stand-in for com.google.android.maps.Overlay (Google Maps v1 add-on).
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** A tap at view pixel (x, y), from MapView; true when handled. */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}

/*
 * Base map overlay that keeps one balloon view for all items. On a tap it anchors the balloon at
 * the item's point, hands it the parent tab group and fills it. Subclasses supply the items and
 * may override onBalloonTap. setParent has to be called before the first tap, or the balloon gets
 * a null parent.
 */
package com.altetra.overlay;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.altetra.TabGroupActivity;
import com.altetra.view.BalloonOverlayView;

/**
 * Opens a BalloonOverlayView for the current listing above the tapped item. One balloon is made on
 * the first tap and reused; a touch on the balloon outside its buttons calls onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<Item> {
	private MapView mapView;
	private BalloonOverlayView balloonView;
	private TabGroupActivity parent;
	/**
	 * Index of the last tapped item. The single touch listener reads it at touch time, so the
	 * reused balloon always reports the item it is showing.
	 */
	private int currentIndex;
	/** The balloon's bottom sits at the marker's top edge. */
	private int bottomOffset;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// Example: a marker whose bounds run from -40 to 0 in y gives a bottomOffset of 40.
		bottomOffset = -defaultMarker.getBounds().top;
	}

	protected boolean onBalloonTap(int index) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		currentIndex = index;
		// createItem is called again here, so the subclass has to return an item with the same
		// point for the same index.
		GeoPoint point = createItem(index).getPoint();
		// BOTTOM_CENTER pins the balloon's bottom centre to the geo point, so the balloon moves
		// with the map.
		MapView.LayoutParams params = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), bottomOffset);
			balloonView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_UP counts as a tap. Returning true for every action consumes the
					// touch, so the map below never sees it.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onBalloonTap(currentIndex);
					}
					return true;
				}
			});
			mapView.addView(balloonView, params);
		} else {
			// Later taps only move the balloon that already exists; the listener and view are not
			// added again.
			balloonView.setLayoutParams(params);
		}
		balloonView.setParent(parent);
		balloonView.setData();
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	public void setParent(TabGroupActivity parent) {
		this.parent = parent;
	}
}

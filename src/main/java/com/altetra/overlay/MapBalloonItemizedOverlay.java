/*
 * Shows listing markers as a balloon overlay backed by its own item list. addOverlayItem appends
 * to that list and calls populate, so the base class re-reads items through size and createItem.
 * When the overlay is clickable, tapping a marker records its listing as the current listing.
 */
package com.altetra.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.altetra.model.Listing;

import java.util.ArrayList;

public class MapBalloonItemizedOverlay extends
		BalloonItemizedOverlay<BaseOverlayItem> {
	/**
	 * Backs size and createItem, so the item indices the base class passes to onTap are positions
	 * in this list.
	 */
	private ArrayList<BaseOverlayItem> m_overlays = new ArrayList<BaseOverlayItem>();
	private boolean clickable;
	private MapView map;
	private Drawable marker;

	public MapBalloonItemizedOverlay(Drawable defaultMarker, MapView map) {
		super(boundCenter(defaultMarker), map);

		marker = defaultMarker;

		this.map = map;
	}

	public void setMap(MapView map) {
		this.map = map;
	}

	public MapView getMap() {
		return map;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Ignores the shadow argument and always forwards false, so no shadow variant of the
		// markers is drawn.
		super.draw(canvas, mapView, false);
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	protected boolean onBalloonTap(int index) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapview) {
		// Any touch on the map closes the open balloon before the base class handles the event.
		hideBalloon();
		return super.onTouchEvent(event, mapview);
	}

	public void addOverlayItem(BaseOverlayItem overlayItem) {
		m_overlays.add(overlayItem);
		populate();
	}

	@Override
	protected BaseOverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Returns false when not clickable, leaving the tap unhandled. Otherwise the tapped item's
		// listing becomes current before the base class's tap handling runs.
		if (!clickable)
			return false;

		Listing.setCurrentListing(m_overlays.get(index).getItem());
		return super.onTap(index);
	}

}

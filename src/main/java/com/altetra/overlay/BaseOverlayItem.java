/*
 * Extends the map library's OverlayItem with a Listing slot, so each marker carries the listing
 * that both overlays' onTap handlers read back through getItem; it stays null until set.
 */
package com.altetra.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.altetra.model.Listing;

public class BaseOverlayItem extends OverlayItem {

	private Listing item;

	public BaseOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	/**
	 * @return the item
	 */
	public Listing getItem() {
		return item;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(Listing item) {
		this.item = item;
	}
}

/*
 * Shows listing markers anchored at their bottom centre, backed by a plain list. When the overlay
 * is clickable, a tap stores that item's listing as current and opens a MapDialog titled with the
 * item's title. The context must be a TabGroupActivity, and the owner set through setOwner is
 * handed to the dialog, so it should be set before any tap.
 */
package com.altetra.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.altetra.TabGroupActivity;
import com.altetra.dialog.MapDialog;
import com.altetra.model.Listing;

import java.util.ArrayList;
import java.util.List;

public class MapItemizedOverlay extends ItemizedOverlay<BaseOverlayItem> {

	private List<BaseOverlayItem> items = new ArrayList<BaseOverlayItem>();
	private Drawable marker;
	private Context context;
	private Activity owner;
	private MapView map;
	private boolean clickable;

	public MapItemizedOverlay(Drawable drawable, Context context) {
		super(boundCenterBottom(drawable));

		this.marker = drawable;
		this.context = context;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setOwner(Activity owner) {
		this.owner = owner;
	}

	public Activity getOwner() {
		return owner;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, false);
		// Re-applies bottom-centre bounds to the marker drawable after each draw; the returned
		// drawable is not used.
		boundCenterBottom(marker);
	}

	@Override
	protected BaseOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	protected boolean onTap(int i) {
		// Unlike the balloon overlay, this reports the tap as handled (true) whether or not the
		// overlay is clickable.
		if (!clickable)
			return true;

		PlaceDialogInformation(i);

		return true;
	}

	private void PlaceDialogInformation(int index) {
		Listing.setCurrentListing(items.get(index).getItem());

		MapDialog dialog = new MapDialog(context);
		// Titles longer than 20 characters are cut to their first 20 plus "...", so a 25-character
		// title shows as 23 characters.
		if (items.get(index).getTitle().length() > 20)
			dialog.setTitle(items.get(index).getTitle().substring(0, 20) + "...");
		else
			dialog.setTitle(items.get(index).getTitle());
		// This cast throws if the context passed to the constructor is not a TabGroupActivity.
		dialog.setParent((TabGroupActivity) context);
		dialog.setOwner(this.owner);
		dialog.show();
	}

	@Override
	public int size() {
		return items.size();
	}

	public void addOverlayItem(BaseOverlayItem overlayItem) {
		items.add(overlayItem);
		// populate must follow each add so the base class re-reads size and createItem and picks
		// up the new item.
		populate();
	}

	public void setMap(MapView map) {
		this.map = map;
	}

	public MapView getMap() {
		return map;
	}

}

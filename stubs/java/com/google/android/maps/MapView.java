// Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on). It draws no map, only its
// overlays and children. Projection: the centre (centerLatE6, centerLonE6) is the view's centre, and
// the view spans latSpanE6 by lonSpanE6, linearly on each axis (set by MapController).
// A touch goes to the overlays' onTouchEvent; a down and up within the touch slop is a tap,
// handed to the overlays, topmost first. Layout attributes such as apiKey are ignored.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MAX_SPAN_E6 = 360000000;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomButtonsController zoomButtons;
	int centerLatE6;
	int centerLonE6;
	int latSpanE6 = 10000000;
	int lonSpanE6 = 10000000;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Passing false does nothing here, while Maps v1 turns the built-in controls off.
		if (on && zoomButtons == null) {
			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
				public void onVisibilityChanged(boolean visible) {
				}

				public void onZoom(boolean zoomIn) {
					controller.zoomToSpan(zoomIn ? latSpanE6 / 2 : Math.min(latSpanE6 * 2, MAX_SPAN_E6),
							zoomIn ? lonSpanE6 / 2 : Math.min(lonSpanE6 * 2, MAX_SPAN_E6));
				}
			});
		}
	}

	/** Null until setBuiltInZoomControls(true). */
	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtons;
	}

	void toPixels(GeoPoint point, Point out) {
		// Maps v1 projects latitude by Mercator, so points far from the centre land elsewhere
		// there than in this linear mapping.
		out.x = getWidth() / 2 + (int) ((long) (point.getLongitudeE6() - centerLonE6) * getWidth() / lonSpanE6);
		out.y = getHeight() / 2 - (int) ((long) (point.getLatitudeE6() - centerLatE6) * getHeight() / latSpanE6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// Drags never pan here; in Maps v1, dragging the map moves its centre.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tap((int) event.getX(), (int) event.getY(), this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			toPixels(lp.point, p);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = p.x - (hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0);
			int top = p.y - (vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0);
			child.layout(left, top, left + w, top + h);
		}
	}

	/** Places a child at a point of the map; alignment is a Gravity value for the child's anchor. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}

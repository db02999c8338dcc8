/*
 * Stand-in for the ArrayItemizedOverlay of the mapsforge 0.3 map library, which no registry serves.
 * Draws each item's marker with its bounds placed on the item's point, and hands a tap on a
 * marker to onTap(index), topmost item first.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ArrayItemizedOverlay extends Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Drawable defaultMarker;

	public ArrayItemizedOverlay(Drawable defaultMarker) {
		this(defaultMarker, true);
	}

	/**
	 * @param alignMarker
	 *            true to give the default marker bounds that put its bottom centre on the point
	 */
	public ArrayItemizedOverlay(Drawable defaultMarker, boolean alignMarker) {
		if (alignMarker) {
			defaultMarker.setBounds(-defaultMarker.getIntrinsicWidth() / 2, -defaultMarker.getIntrinsicHeight(),
					defaultMarker.getIntrinsicWidth() / 2, 0);
		}
		this.defaultMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	protected OverlayItem createItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(geoPoint, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = projection.toPixels(items.get(i).getPoint(), null);
			Rect bounds = new Rect(markerOf(items.get(i)).getBounds());
			bounds.offset(at.x, at.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		Point at = new Point();
		for (OverlayItem item : items) {
			projection.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}
}

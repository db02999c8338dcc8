/*
 * Stand-in for the Overlay base class of the mapsforge 0.3 map library, which no registry serves.
 * A layer drawn by the MapView over its background, in list order; taps go to it from the top.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.GeoPoint;

public abstract class Overlay {

	protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel);

	/** Called by the MapView on every redraw. */
	public final void draw(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		// Draws on the caller's thread; mapsforge 0.3 overlays draw into a bitmap on their own
		// thread.
		drawOverlayBitmap(canvas, drawPosition, projection, drawZoomLevel);
	}

	/** Returns true when the tap was handled, so the overlays below do not get it. */
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
	}

	public boolean onLongPress(GeoPoint geoPoint, MapView mapView) {
		return false;
	}
}

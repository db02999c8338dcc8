/*
 * Stand-in for the Projection of the mapsforge 0.3 map library, which no registry serves.
 * Converts between points on the earth and pixels on the map view.
 */
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPoint;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}

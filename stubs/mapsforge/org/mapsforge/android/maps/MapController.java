/*
 * Stand-in for the MapController of the mapsforge 0.3 map library, which no registry serves.
 */
package org.mapsforge.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}
}

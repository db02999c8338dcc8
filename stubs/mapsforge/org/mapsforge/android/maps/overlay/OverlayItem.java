/*
 * Stand-in for the OverlayItem of the mapsforge 0.3 map library, which no registry serves.
 * A marked point; without a marker of its own it shows its overlay's default marker.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Drawable getMarker() {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}

/*
 * Stand-in for the GeoPoint of the mapsforge 0.3 map library, which no registry serves.
 * A point on the earth in degrees.
 */
package org.mapsforge.core;

/**
 * Equals compares identity, unlike mapsforge's coordinate equality.
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

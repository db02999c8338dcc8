/*
 * Displays the device position on a mapsforge MapView. The constructor adds an overlay that uses
 * the gps marker drawable. Each location update recenters the map and replaces the overlay's
 * single item with one at the new coordinates. clear removes the marker; the provider and status
 * callbacks only log.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

/**
 * Listener for ArcheospotMap objects, used to update gps position
 * 
 */
public class ArcheospotLocationListener implements LocationListener {

	private MapView map;
	
	private Context context;
	/**
	 * Overlay for Gps position
	 */
	private ArrayItemizedOverlay overlay;

	public ArcheospotLocationListener(MapView pMap, Context context) {

		map = pMap;
		this.context = context;
		Drawable d = this.context.getResources().getDrawable(R.drawable.marker_gps);
		overlay = new ArrayItemizedOverlay(d);
		map.getOverlays().add(overlay);

	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v("" + location);

		try {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			GeoPoint gpoint = new GeoPoint(latitude, longitude);
			map.setCenter(gpoint);
			// Cleared before adding, so the overlay shows only the latest fix.
			overlay.clear();
			OverlayItem item = new OverlayItem(gpoint, "gps", "gps");
			overlay.addItem(item);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public void clear() {
		overlay.clear();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.v("onStatusChanged()");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.v("onProviderEnabled()");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.v("onProviderDisabled()");
	}

}

/*
 * Checks the map tab. It covers the navigation and menu state at start, the site markers and the
 * zoom at which they appear, and marker taps that select a site and then open its card. It also
 * covers find-on-map from a card and the GPS icon that starts and stops location tracking. Map
 * content is checked by rendering the map view to a bitmap and sampling a pixel near a site's
 * coordinates.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;

import it.melmevan.android.archeospot.layout.FragmentMappa;
import it.melmevan.android.archeospot.layout.FragmentScheda;

import org.junit.Test;
import org.mapsforge.core.GeoPoint;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends RunningApp {

	@Test
	public void startShowsTheMapTab() {
		start();
		ActionBar actionBar = activity.getSupportActionBar();
		// The action bar uses a drop-down list of tabs, and at start the map is the only entry.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(1, actionBar.getNavigationItemCount());
		assertEquals("Mappa", Archeospot.listNavigator.getItem(0));
		assertTrue(shown() instanceof FragmentMappa);
		// The map file is present in the app's files directory once the app has started.
		assertTrue(new File(activity.getFilesDir(), activity.getString(R.string.mapfile)).isFile());
		assertTrue(activity.getMenu().findItem(R.id.actionbarsearch).isVisible());
		assertTrue(activity.getMenu().findItem(R.id.percorsi).isVisible());
		assertTrue(activity.getMenu().findItem(R.id.settings).isVisible());
		// Close is hidden while the map tab is shown.
		assertFalse(activity.getMenu().findItem(R.id.close).isVisible());
		// the map file's header gives the first view
		assertEquals(13, map().getZoomLevel());
		assertEquals(41.8902, map().getMapCenter().getLatitude(), 1e-6);
	}

	/**
	 * Draws the whole map into a bitmap, projects the coordinates to pixels and samples 8 px above
	 * them, the same spot that tapMarker touches.
	 */
	private int pixelAt(double latitude, double longitude) {
		Bitmap bitmap = Bitmap.createBitmap(map().getWidth(), map().getHeight(), Bitmap.Config.ARGB_8888);
		map().draw(new Canvas(bitmap));
		Point at = map().getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		return bitmap.getPixel(at.x, at.y - 8);
	}

	@Test
	public void sitesWithCoordinatesAreMarkersFromZoomNine() {
		startWithData();
		// seven sites, one without coordinates
		assertEquals(6, points().size());
		// At the starting zoom of 13, the Pantheon's marker is drawn red.
		assertEquals(Color.rgb(200, 30, 30), pixelAt(41.8986, 12.4769));
		map().getController().setZoom(8);
		// At zoom 8 the same pixel shows the map background, so markers are not drawn there.
		assertEquals(Color.rgb(242, 239, 233), pixelAt(41.8986, 12.4769));
	}

	@Test
	public void markerTapsSelectMoveAndOpenTheCard() {
		startWithData();
		int red = Color.rgb(200, 30, 30), yellow = Color.rgb(250, 190, 0);
		// Trace: the first tap selects the Pantheon, which shows a toast and turns its marker
		// yellow. Tapping Caracalla moves the selection and turns the Pantheon red again. A second
		// tap on the selected Caracalla opens its card as tab 1.
		tapMarker(41.8986, 12.4769);
		assertEquals("Pantheon", ShadowToast.getTextOfLatestToast());
		assertEquals(yellow, pixelAt(41.8986, 12.4769));
		tapMarker(41.8790, 12.4924);
		assertEquals("Terme di Caracalla", ShadowToast.getTextOfLatestToast());
		assertEquals(red, pixelAt(41.8986, 12.4769));
		assertEquals(yellow, pixelAt(41.8790, 12.4924));
		tapMarker(41.8790, 12.4924);
		assertTrue(shown() instanceof FragmentScheda);
		assertEquals(2, activity.getSupportActionBar().getNavigationItemCount());
		assertEquals("Terme di Caracalla", Archeospot.listNavigator.getItem(1));
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void findOnMapSelectsAndCentresTheSite() {
		startWithData();
		// Opens point 5 as a card tab, so find-on-map starts from a card rather than from the map.
		app.openTab(5, "Pantheon");
		idle();
		// Find-on-map returns to tab 0, centres the map on the site within 1e-4 degrees and shows
		// its marker as selected.
		menu(R.id.findpoint);
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(shown() instanceof FragmentMappa);
		assertEquals(41.8986, map().getMapCenter().getLatitude(), 1e-4);
		assertEquals(12.4769, map().getMapCenter().getLongitude(), 1e-4);
		assertEquals(Color.rgb(250, 190, 0), pixelAt(41.8986, 12.4769));
	}

	@Test
	public void gpsIconFlipsTrackingAndAFixCentresAndMarksTheMap() {
		startWithData();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		ImageView gps = view(R.id.gpsimg);
		// Grey means tracking is off and green means it is on; the setting is flipped and stored
		// under use_gps.
		assertEquals(Color.rgb(128, 128, 128), colour(gps));

		gps.performClick();
		assertTrue(prefs.getBoolean("use_gps", false));
		assertEquals(Color.rgb(46, 160, 67), colour(gps));
		// Switching on registers one listener with each of the GPS and network providers.
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		// back on the map from another tab, the fix reaches the map shown now
		app.openTab(5, "Pantheon");
		idle();
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		idle();
		// The icon is looked up again because the map tab's view is fetched anew after switching
		// back.
		gps = view(R.id.gpsimg);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8950);
		fix.setLongitude(12.4800);
		locations.simulateLocation(fix);
		idle();
		// A tolerance of 1e-9 means the map is centred exactly on the fix, and a blue mark is
		// drawn there.
		assertEquals(41.8950, map().getMapCenter().getLatitude(), 1e-9);
		assertEquals(Color.rgb(30, 90, 220), pixelAt(41.8950, 12.4800));

		gps.performClick();
		assertFalse(prefs.getBoolean("use_gps", true));
		assertEquals(Color.rgb(128, 128, 128), colour(gps));
		// Switching off removes the listeners of every provider, not just GPS.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}

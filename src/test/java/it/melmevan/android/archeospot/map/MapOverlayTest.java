/*
 * Checks marker selection in the app's map overlay: tapping an item gives it the selected marker
 * and toasts its title, tapping another moves the selection and restores the first item's marker,
 * and tapping the selected item again releases it.
 */
package it.melmevan.android.archeospot.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.Drawable;

import it.melmevan.android.archeospot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

	@Test
	public void selectionMovesAndASecondTapReleasesIt() {
		Context context = RuntimeEnvironment.getApplication();
		Drawable marker = context.getResources().getDrawable(R.drawable.marker);
		Drawable selected = context.getResources().getDrawable(R.drawable.marker_selected);
		ArcheospotMapOverlay overlay = new ArcheospotMapOverlay(marker, selected, true, context, new MapView(context));
		OverlayItem a = new OverlayItem(new GeoPoint(41.89, 12.49), "A", "1");
		OverlayItem b = new OverlayItem(new GeoPoint(41.88, 12.48), "B", "2");
		overlay.addItem(a);
		overlay.addItem(b);

		// The index overload is called directly, so these taps need no projection or layout.
		overlay.onTap(0);
		assertSame(selected, a.getMarker());
		assertEquals("A", ShadowToast.getTextOfLatestToast());
		overlay.onTap(1);
		assertSame(marker, a.getMarker());
		assertSame(selected, b.getMarker());
		assertEquals("B", ShadowToast.getTextOfLatestToast());
		// A second tap on B gives it back the plain marker, and A, tapped next, is selected on its
		// own.
		overlay.onTap(1);
		assertSame(marker, b.getMarker());
		overlay.onTap(0);
		assertSame(selected, a.getMarker());
		assertSame(marker, b.getMarker());
	}
}

/*
 * Base for the app tests. Each test class shares one DataServer that serves the sample data on a
 * free port. Each test launches the app against it through ArcheospotStart.launch. The helpers run
 * the main looper, press dialog buttons and menu items, send touches, and read the shown
 * fragment's views, texts and pixels.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dataserver.DataServer;
import it.melmevan.android.archeospot.map.ArcheospotMapOverlay;
import it.melmevan.android.archeospot.map.ArcheospotMapView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.mapsforge.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Archeospot started by the README's start (ArcheospotStart.launch), against the data server's replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	/**
	 * Static, so every test of a class talks to the same server. Port 0 lets it take any free
	 * port.
	 */
	protected static DataServer server;
	protected Archeospot activity;
	protected ArcheospotApp app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The data directory is resolved against the working directory.
		server = new DataServer(0, new File("stubs/dataserver/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected void start() {
		activity = ArcheospotStart.launch(server.getDatabaseUrl());
		// The application behind the activity is the ArcheospotApp that keeps the tab list the
		// tests use.
		app = (ArcheospotApp) activity.getApplicationContext();
		idle();
	}

	/** Start, then the first update check and "Scarica". */
	protected void startWithData() {
		start();
		// Two seconds covers the delayed first update check. Its dialog is then answered with
		// "Scarica", which downloads the sample data in line.
		idleFor(2);
		clickDialog("Scarica");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so a test can assert that no dialog is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected static void clickDialog(String text) {
		AlertDialog dialog = dialog();
		assertNotNull("no dialog", dialog);
		// Only the positive and negative buttons are searched. If none carries the text, nothing
		// is clicked, but the looper is still idled.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			if (dialog.getButton(which).getText().toString().equals(text)) {
				dialog.getButton(which).performClick();
			}
		}
		idle();
	}

	protected void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected Fragment shown() {
		// The fragment in the main container belongs to the currently selected tab.
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	protected <T extends View> T view(int id) {
		return shown().getView().findViewById(id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The colour that an image view shows, inside its top left corner. */
	protected static int colour(ImageView image) {
		// Reading pixel (10, 10) needs a bitmap drawable at least 11 px on each side.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
	}

	protected ArcheospotMapView map() {
		// The map view is the first child of the map fragment's layout.
		return (ArcheospotMapView) ((ViewGroup) view(R.id.fragment_map_ll)).getChildAt(0);
	}

	protected ArcheospotMapOverlay points() {
		// The site markers are the map's first overlay.
		return (ArcheospotMapOverlay) map().getOverlays().get(0);
	}

	/** A finger down and up at (x, y) of the view, moving by (dx, dy) within duration ms. */
	protected static void touch(View view, float x, float y, float dx, float dy, long duration) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0 || dy != 0) {
			// A single MOVE halfway along is sent only when there is movement, so a zero move is a
			// plain tap made of down and up.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + duration / 2, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + duration, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A tap on the marker of a site of the sample data. */
	protected void tapMarker(double latitude, double longitude) {
		android.graphics.Point at = map().getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		// The touch lands 8 px above the projected point, where pixelAt also samples the marker.
		touch(map(), at.x, at.y - 8, 0, 0, 50);
		idle();
	}
}

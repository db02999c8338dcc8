/*
 * Drives the database update prompt: two idled seconds after start a dialog offers the download,
 * and the tests check the points that Scarica and Annulla leave, whether the check ten minutes on
 * asks again, and that a recreated activity shows only one prompt.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends RunningApp {

	@Test
	public void scaricaDownloadsTheDataAndReloadsTheMarkers() {
		start();
		assertEquals(0, points().size());
		idleFor(2);
		assertEquals("È disponibile un aggiornamento per il database di Archeospot. Vuoi scaricarlo ora?",
				shadowOf(dialog()).getMessage());
		clickDialog("Scarica");
		assertNull(dialog());
		assertEquals(6, points().size());
		// the check ten minutes later finds the same date and asks nothing
		idleFor(600);
		assertNull(dialog());
	}

	@Test
	public void aRecreatedActivityLeavesOneUpdateCheck() {
		start();
		activity.recreate();
		idleFor(2);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void annullaKeepsTheDataAndALaterCheckAsksAgain() {
		start();
		idleFor(2);
		clickDialog("Annulla");
		assertNull(dialog());
		assertEquals(0, points().size());
		idleFor(600);
		// Unlike after Scarica, the same date in the next check brings the prompt back.
		assertNotNull(dialog());
	}
}

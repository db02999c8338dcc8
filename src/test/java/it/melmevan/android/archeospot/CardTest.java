/*
 * Checks the card of the sample site with id 1: its texts, swiping and double-tapping its images,
 * pinching its long description, and the play and stop menu items that read it aloud. Every test
 * first downloads the sample data through RunningApp.startWithData, then opens the card as a tab.
 * Images are identified by the colour of a sampled pixel.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest extends RunningApp {
	/**
	 * IMAGE[n] is the colour expected in the corner of the site's n-th image, counting from 1;
	 * slot 0 is never read.
	 */
	private static final int[] IMAGE = { 0, Color.rgb(176, 84, 52), Color.rgb(120, 70, 40), Color.rgb(200, 160, 110) };

	private void openColosseo() {
		startWithData();
		app.openTab(1, "Colosseo");
		idle();
	}

	private static void fling(View view, float dx, float dy) {
		// Moving 200 px in 40 ms is about 5000 px/s, well beyond a slow drag.
		touch(view, 100, 100, dx, dy, 40);
		idle();
	}

	@Test
	public void cardShowsTextsAndSlideshow() {
		openColosseo();
		View card = shown().getView();
		assertEquals("Tipo: Anfiteatro\nTag: età flavia", text(card, R.id.pointinfo_type));
		assertEquals("L'anfiteatro Flavio, il più grande del mondo romano.", text(card, R.id.pointinfo_descrshort));
		assertTrue(text(card, R.id.pointinfo_descrlong).startsWith("Iniziato da Vespasiano nel 72 d.C."));

		ImageView image = card.findViewById(R.id.image);
		assertEquals(IMAGE[1], colour(image));
		// Trace: a left swipe goes from image 1 to 2. Two right swipes go 2 to 1, then wrap to 3.
		// An upward swipe from 3 shows 1, and a downward swipe from 1 shows 3.
		fling(image, -200, 0);
		assertEquals(IMAGE[2], colour(image));
		fling(image, 200, 0);
		fling(image, 200, 0);
		assertEquals(IMAGE[3], colour(image));
		fling(image, 0, -200);
		assertEquals(IMAGE[1], colour(image));
		fling(image, 0, 200);
		assertEquals(IMAGE[3], colour(image));

		// Two taps 100 ms apart fall inside the platform's double-tap timeout, which opens the
		// slideshow dialog at the current image.
		touch(image, 50, 50, 0, 0, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(image, 50, 50, 0, 0, 10);
		idle();
		AlertDialog slideshow = dialog();
		assertEquals("1 di 3 immagini trovate", text(slideshow.getWindow().getDecorView(), R.id.tv_count));
		assertEquals("La facciata esterna", text(slideshow.getWindow().getDecorView(), R.id.tv_descr));
		assertEquals(IMAGE[1], colour((ImageView) slideshow.findViewById(R.id.image)));
	}

	/**
	 * Builds an event with pointer 0 at x0 and pointer 1 at x1, both at y 100, with a common down
	 * time so the events form one gesture.
	 */
	private static MotionEvent twoFingers(long down, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 100;
			coords[i].pressure = coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void spreadOnTheLongDescriptionMakesItsTextLarger() {
		openColosseo();
		TextView descrlong = view(R.id.pointinfo_descrlong);
		float before = descrlong.getTextSize();
		long down = SystemClock.uptimeMillis();
		descrlong.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second pointer's index is shifted into the action bits, which marks this as the
		// second finger going down.
		descrlong.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
		// The finger gap grows from 200 to 280 to 360 px, a factor of 1.8, so a text size more
		// than 1.2 times larger is expected.
		descrlong.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 60, 340));
		descrlong.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 20, 380));
		assertTrue(descrlong.getTextSize() > before * 1.2f);
	}

	/**
	 * Play and stop are never visible together; exactly one of them shows.
	 */
	private void assertPlaying(boolean playing) {
		assertEquals(!playing, activity.getMenu().findItem(R.id.play).isVisible());
		assertEquals(playing, activity.getMenu().findItem(R.id.stop).isVisible());
	}

	@Test
	public void playSpeaksTheShortDescriptionAndSwapsWithStop() {
		// Italian is registered as available before the card creates its engine, so choosing
		// Italian at init succeeds.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ITALIAN);
		openColosseo();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Init is delivered here by hand, and that is when the card sets the language.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.ITALIAN, tts.getCurrentLanguage());
		assertPlaying(false);

		shadowOf(activity).clickMenuItem(R.id.play);
		assertEquals("L'anfiteatro Flavio, il più grande del mondo romano.", tts.getLastSpokenText());
		assertPlaying(true);
		shadowOf(activity).clickMenuItem(R.id.stop);
		assertTrue(tts.isStopped());
		assertPlaying(false);

		// the shadow's engine ends the utterance on the next idle
		shadowOf(activity).clickMenuItem(R.id.play);
		assertPlaying(true);
		idle();
		// Once the utterance has ended, the menu is back to showing play.
		assertPlaying(false);
	}
}

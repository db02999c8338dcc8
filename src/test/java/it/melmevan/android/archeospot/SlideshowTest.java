/*
 * Checks how ArcheospotSlideshow moves between positions, on lists of made-up images, by reading
 * only its counter text in the container it fills.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.melmevan.android.archeospot.database.ArcheospotImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
	private LinearLayout container;

	private ArcheospotSlideshow slideshow(int size) {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<ArcheospotImage> images = new ArrayList<ArcheospotImage>();
		for (int i = 1; i <= size; i++) {
			// The images need not load, since only the counter is checked.
			images.add(new ArcheospotImage("" + i, "foto", "", "http://localhost:1/archeospot/?q=img&id=" + i));
		}
		container = new LinearLayout(context);
		return new ArcheospotSlideshow(context, container, images, ArcheospotSlideshow.TYPE_FULL);
	}

	private String count() {
		return ((TextView) container.findViewById(R.id.tv_count)).getText().toString();
	}

	@Test
	public void positionsWrapAndJump() {
		ArcheospotSlideshow slideshow = slideshow(3);
		// Trace: FIRST gives 1, PREV wraps to 3, and NEXT wraps back to 1. LAST then PREV gives 2.
		// show(2) is a zero-based index and gives 3. show(3), past the end, still shows 3.
		slideshow.show(ArcheospotSlideshow.FIRST);
		assertEquals("1 di 3 immagini trovate", count());
		slideshow.show(ArcheospotSlideshow.PREV);
		assertEquals("3 di 3 immagini trovate", count());
		slideshow.show(ArcheospotSlideshow.NEXT);
		assertEquals("1 di 3 immagini trovate", count());
		slideshow.show(ArcheospotSlideshow.LAST);
		slideshow.show(ArcheospotSlideshow.PREV);
		assertEquals("2 di 3 immagini trovate", count());
		slideshow.show(2);
		assertEquals("3 di 3 immagini trovate", count());
		slideshow.show(3);
		assertEquals("3 di 3 immagini trovate", count());
	}

	@Test
	public void anEmptyListShowsNothing() {
		ArcheospotSlideshow slideshow = slideshow(0);
		for (int move : new int[] { ArcheospotSlideshow.FIRST, ArcheospotSlideshow.LAST, ArcheospotSlideshow.NEXT, ArcheospotSlideshow.PREV }) {
			slideshow.show(move);
		}
		// With no images, no move fails, and the counter stays empty.
		assertEquals("", count());
	}
}

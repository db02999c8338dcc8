/*
 * Routes every touch on the slideshow image to a GestureDetector. Its slideshow gesture listener
 * turns swipes into navigation and double taps into the full-size dialog.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ArcheospotSlideshowOnTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;

	private ArcheospotSlideshow slideshow;

	public ArcheospotSlideshowOnTouchListener(Context _context,
			ArcheospotSlideshow _slideshow) {
		super();

		slideshow = _slideshow;

		gestureDetector = new GestureDetector(_context, new ArcheospotSlideshowGestureListener(
				slideshow));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Consuming every event, including the down event, keeps the rest of the gesture coming,
		// which the detector needs to recognise flings and double taps.
		return true;
	}

}

package it.melmevan.android.archeospot;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ArcheospotSlideshowOnTouchListener implements View.OnTouchListener {

	private GestureDetector gdt;

	private ArcheospotSlideshow slideshow;

	public ArcheospotSlideshowOnTouchListener(Context _context,
			ArcheospotSlideshow _slideshow) {
		super();

		slideshow = _slideshow;

		gdt = new GestureDetector(_context, new ArcheospotSlideshowGestureListener(
				slideshow));
	}

	/**
	 * Consumes every touch on the image, so all gestures reach only the slideshow gesture
	 * listener.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gdt.onTouchEvent(event);
		return true;
	}

}

/*
 * Feeds every touch on a view to a GestureDetector whose listener logs flings, labelled with the
 * given name.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ArcheospotOnTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;

	private String name;

	public ArcheospotOnTouchListener(Context _context, String _name) {
		super();

		name = _name;

		gestureDetector = new GestureDetector(_context, new ArcheospotGestureListener(name));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true for every event, including the down event, makes the view keep receiving
		// the rest of the gesture, so the detector sees it from start to end.
		return true;
	}

}

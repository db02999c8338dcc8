/*
 * Logs the direction of flings over the view named at construction. A fling counts when it travels
 * more than 120 px along an axis, faster than 200 px/s on that axis. Horizontal directions are
 * tested before vertical ones, and the event is never reported as consumed.
 */
package it.melmevan.android.archeospot;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ArcheospotGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private String name;

	public ArcheospotGestureListener(String _name) {
		super();
		name = _name;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Log.v("Fling right to left over " + name);
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Log.v("Fling left to right over " + name);
		} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			Log.v("Fling bottom to top over " + name);
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			Log.v("Fling top to bottom over " + name);
		}
		return false;
	}
}

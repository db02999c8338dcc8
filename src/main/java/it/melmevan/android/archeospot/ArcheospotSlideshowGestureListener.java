/*
 * Turns gestures on a slideshow image into navigation. A leftward fling goes to the next image, a
 * rightward one to the previous, an upward one to the first and a downward one to the last. A
 * fling needs more than 50 px of travel and more than 200 px/s along that axis, and horizontal is
 * tested first. A double tap opens a dialog with a full-size slideshow of the same list, starting
 * at the first image.
 */
package it.melmevan.android.archeospot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ArcheospotSlideshowGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private ArcheospotSlideshow slideshow;

	public ArcheospotSlideshowGestureListener(ArcheospotSlideshow _slideshow) {
		super();
		slideshow = _slideshow;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Context context = slideshow.getContext();

		AlertDialog.Builder imageDialog = new AlertDialog.Builder(context);

		LinearLayout ll = new LinearLayout(context);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		llp.setMargins(10, 10, 10, 10);
		ll.setLayoutParams(llp);

		// The dialog slideshow shares the same image list and gets its own touch listener from its
		// constructor. A double tap inside the dialog therefore opens another dialog.
		ArcheospotSlideshow slbig = new ArcheospotSlideshow(context, ll,
				slideshow.getList(), ArcheospotSlideshow.TYPE_FULL);

		slbig.show(ArcheospotSlideshow.FIRST);

		imageDialog.setView(ll);

		imageDialog.setPositiveButton("Chiudi Slideshow",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		imageDialog.create();

		imageDialog.show();

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			slideshow.show(ArcheospotSlideshow.NEXT);
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			slideshow.show(ArcheospotSlideshow.PREV);
		} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			slideshow.show(ArcheospotSlideshow.FIRST);
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			slideshow.show(ArcheospotSlideshow.LAST);
		}
		// Never reports the fling as consumed; navigation has already happened through show.
		return false;
	}
}

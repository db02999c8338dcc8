package it.melmevan.android.archeospot;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ArcheospotOnTouchListener implements View.OnTouchListener {

	private GestureDetector gdt;

	private String name;

	public ArcheospotOnTouchListener(Context _context, String _name) {
		super();

		name = _name;

		gdt = new GestureDetector(_context, new ArcheospotGestureListener(name));
	}

	/**
	 * Passes every event to the detector and always returns true, so the view's own touch handling
	 * never runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gdt.onTouchEvent(event);
		return true;
	}

}

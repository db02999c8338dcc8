/*
 * Gets notified when any shared preference changes and only writes a verbose log entry. The
 * context passed in is stored but not read by the code here.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Listener for Archeospot preferences
 * 
 */
public class ArcheospotPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	Context context;

	private static void vDebug(String msg) {
		android.util.Log.v("ArcheoSpot", msg);
	}

	public ArcheospotPreferenceListener(Context c) {
		super();
		vDebug(" ~~ ArcheospotPreferenceListener()");
		context = c;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		vDebug(" ~~ ArcheospotPreferenceListener.onSharedPreferenceChanged()");

	}

}

/*
 * Preference screen fragment that inflates its entries from R.xml.preferences when created and
 * logs the call; the framework handles storing the values.
 */
package it.melmevan.android.archeospot;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Preferences per l'applicazione
 * 
 */
@Deprecated
public class ArcheospotPreferences extends PreferenceFragment {
	/**
	 * visualizzazione debug
	 * 
	 * @param msg
	 */
	private static void vDebug(String msg) {
		android.util.Log.v("ArcheoSpot", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vDebug(" ~~ ArcheospotPreferences.onCreate()");
		addPreferencesFromResource(R.xml.preferences);
	}
}

/*
 * A settings screen that loads its entries from R.xml.preferences into an ActionBarSherlock
 * preference activity. It shows a titled action bar with an up button, and pressing that button
 * closes the activity. Prefs1Fragment loads the same preference resource as a PreferenceFragment
 * for API 11 and above.
 */
package it.melmevan.android.archeospot.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;

@SuppressLint("NewApi")
public class ArcheospotSettings extends SherlockPreferenceActivity 
{

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.v("function called");

        try {
        	// Show the UP button in the action bar
            ActionBar actionBar = getSupportActionBar();
            // Shows the home icon as an up arrow, which onOptionsItemSelected handles.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("ArcheoSpot - Impostazioni");
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);
        } catch (Exception e) {
        	Log.e(e);
        }
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	// The home/up item just finishes this activity, returning to whatever is below it on
        	// the back stack.
        	case android.R.id.home:
        		// This ID represents the Home or Up button. 
        		finish();
        		return true;
        }
        // Returning false for any other item leaves it to normal menu handling.
        return false;
    }
    
    /**
     * Fragment per interfacciamento con Android 3.0 ed oltre
     *
     */
    @SuppressLint("NewApi")
	@TargetApi(11)
	public static class Prefs1Fragment extends PreferenceFragment {
        /**
         * Same resource as the activity, so both screens edit the same keys.
         */
        @SuppressLint("NewApi")
		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.v("function called");
            try {
            	// Load the preferences from an XML resource
                addPreferencesFromResource(R.xml.preferences);
            } catch (Exception e) {
            	Log.e(e);
            }
        }
    }
}

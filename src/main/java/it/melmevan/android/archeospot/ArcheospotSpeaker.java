/*
 * Reads the current point's short description aloud through Android TextToSpeech and keeps the
 * action bar's play and stop items in step with playback. The constructor casts the given context
 * to ArcheospotApp, so it must be the application object. That object supplies the current point,
 * the menu and the activity used for UI updates. The isPlaying flag is shared by speak, stop and
 * the engine's completion callback. speak toggles between starting and stopping, while stop only
 * acts when something is playing.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.Html;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.database.ArcheospotPoint;

import java.util.HashMap;
import java.util.Locale;

public class ArcheospotSpeaker implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener   {
	
	/**
	 * Null when construction threw. TextToSpeech initialises asynchronously, so the engine is
	 * usable only after onInit reports SUCCESS.
	 */
	private TextToSpeech tts;
	private Context context;
	private ArcheospotApp appState;
	/**
	 * True from a started speech until stop or the completion callback clears it.
	 */
	private boolean isPlaying; 
	
	//	costruttore
	public ArcheospotSpeaker(Context _context) {
		context = _context;
		// The cast sits outside the try, so a context that is not an ArcheospotApp makes
		// construction fail with ClassCastException.
		appState = (ArcheospotApp)context;
		isPlaying = false;
		try { 
			// Passing this as the listener makes the engine call onInit once it is ready.
			tts = new TextToSpeech(context, this); 
		}
		catch (Exception e) {
			// With tts null, later calls into the engine throw NullPointerException, which each
			// method's own catch logs.
			tts = null;
			Log.e(e);
		} 
	} 
 
 // utilizzato per l'inizializzazione del TextToSpeech service
	public void onInit(int status) { 
		Log.v("function called");
		try{
			if (status == TextToSpeech.SUCCESS) { 
				int result = tts.setLanguage(Locale.ITALIAN); 
				// The completion listener resets isPlaying and the menu. Without Italian the speech
				// runs in the default language, so it is registered either way.
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) 
					Log.e("This Language is not supported"); 
				tts.setOnUtteranceCompletedListener(this);
			}
			else 
	  								Log.e("Initilization Failed!"); 
		}
		catch (Exception e) {
			Log.e(e);
		}
	}

	
	// avvia la lettura del punto corrente, oppure la ferma se già attiva
	public void speak() {
		Log.v("function called");
		try {
			
			// The flag picks the action: false starts reading the current point, true stops the
			// reading.
			if (!isPlaying) {
				Log.v("start playing...");
				ArcheospotPoint p = appState.getArcheospotPoint();
						if (p != null )	{
							HashMap<String,String> params = new HashMap<String, String>();
				        	// The engine only reports completion to onUtteranceCompleted for
				        	// utterances that carry an id. For a point with id 12 the id is
				        	// "apoi_12".
				        	params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "apoi_" + p.getId());
				        	try {
				        		// fromHtml strips the markup so tags are not spoken;
				        		// QUEUE_FLUSH drops anything still queued. Flag and menu change
				        		// only once the speech has started.
				        		tts.speak(Html.fromHtml(p.getDescrshort()).toString(), TextToSpeech.QUEUE_FLUSH, params); 
				        		isPlaying = true;
				        		// The menu is read from the app state at this moment, so it must
				        		// already be stored there. A null menu throws, and the catch below
				        		// logs it.
				        		Menu menu = appState.getActionBarMenu();
			  					MenuItem playItem = menu.findItem(R.id.play);
			  					playItem.setVisible(false);
			  					MenuItem stopItem = menu.findItem(R.id.stop);
			  					stopItem.setVisible(true);
			  										Log.v("Testo: " + p.getDescrshort());
				        	} catch (Exception e) {
								Log.e(e);
							}
						}
				else
					Log.e("ArcheospotPoint in AppState is null!");
			}
			else {
				Log.v("speaking già attivo, lo stoppo");
				tts.stop();
				Menu menu = appState.getActionBarMenu();
				MenuItem playItem = menu.findItem(R.id.play);
				playItem.setVisible(true);
				MenuItem stopItem = menu.findItem(R.id.stop);
				stopItem.setVisible(false);
			}
		}
		catch (Exception e) {
			Log.e(e);
		}
    }


	
	/**
	 * The engine calls this on its own thread, not the UI thread. The flag is cleared here, but
	 * the menu change is posted through runOnUiThread because views may only be changed on the UI
	 * thread.
	 */
	public void onUtteranceCompleted(String utteranceId) {
		
		Log.v("function called");
		
		try {
			isPlaying = false;
					   appState.getArcheoSpot().runOnUiThread(new Runnable() { 
						   @Override 
						   public void run() { 
							   try {
					  	  			Menu menu = appState.getActionBarMenu();
					  	  				MenuItem playItem = menu.findItem(R.id.play);
					  	  				playItem.setVisible(true);
					  	  				MenuItem stopItem = menu.findItem(R.id.stop);
					  	  				stopItem.setVisible(false);
							   }
					   			catch (Exception e) {
					   				Log.e(e);
					   			}
						   }
					   });
	
		} 			
		catch (Exception e) {
			Log.e(e);
		}

	}

	/**
	 * Unlike the toggle in speak, this does nothing when not playing. Otherwise it halts the
	 * engine, clears the flag and shows play again.
	 */
	public void stop() {

		
		Log.v("function called");
		
		try {
			if (isPlaying) {
				tts.stop();
			    isPlaying = false;
				Menu menu = appState.getActionBarMenu();
			
				MenuItem playItem = menu.findItem(R.id.play);
				playItem.setVisible(true);
				MenuItem stopItem = menu.findItem(R.id.stop);
				stopItem.setVisible(false);
			 }
		}
		catch (Exception e) {
			Log.e(e);
		}
	
	}
}

package it.melmevan.android.archeospot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;
import it.melmevan.android.archeospot.layout.ArcheospotListNavigator;
import it.melmevan.android.archeospot.layout.ArcheospotSettings;
import it.melmevan.android.archeospot.layout.FragmentMappa;
import it.melmevan.android.archeospot.layout.FragmentPercorsi;
import it.melmevan.android.archeospot.layout.FragmentRicerca;
import it.melmevan.android.archeospot.layout.FragmentScheda;

import java.io.File;
import java.io.IOException;

public class Archeospot extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	protected ArcheospotApp appState;
	protected DataSource dataSource;
	
	private final static int UPDATE_INTERVAL = 1000 * 60 * 10; // 10 minuti, in millisecondi
	protected Handler mHandler = new Handler();
	
	/**
	 * Android keeps registered preference listeners only weakly, so this field holds the strong
	 * reference that keeps prefsListener alive.
	 */
	private static ArcheospotPreferenceListener prefsListener;
	public static ArcheospotListNavigator listNavigator;
	static FragmentMappa mapFragment;
	static Toast toastInfo;
	
    private Menu actionBarMenu;
    private SearchView searchView;
    
    protected AlertDialog dialog_ask_update;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v("Android release: " + Build.VERSION.RELEASE + " sdk_int: " + Build.VERSION.SDK_INT + " incremental: " + Build.VERSION.INCREMENTAL);
        
        // recupero un'istanza dell'applicazione
        try {
			// The application class must be ArcheospotApp. If the cast fails, appState stays null
			// and the openTab call below throws, so onCreate returns early.
			appState = (ArcheospotApp)getApplicationContext();
			appState.setArcheoSpot(this);
			appState.clear();
			
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsListener = new ArcheospotPreferenceListener(this);
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		} catch (Exception e) {
			Log.e(e);
		}
        
        // controllo che il mapfile sia presente, altrimenti lo copio dagli assets
		try {
			// The map file lives in internal storage and is copied from the assets only when it is
			// missing. A failed copy is logged and startup goes on.
			File mapFile = new File(getFilesDir() + "/" + getString(R.string.mapfile)); 
			if (mapFile.exists()) {
				Log.v("Mapfile exists");
			} else {
				Log.v("Mapfile doesn't exist");
				AssetHelper.CopyAsset(this, getFilesDir(), getString(R.string.mapfile));
			}
		} catch (IOException e) {
			Log.e(e);
		}
        
		// imposto la modalità di navigazione
		ActionBar actionBar;
		// If the action bar can't be set up, onCreate returns here and nothing below runs.
		try {
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);			
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			Log.v("Impostata la modalità di navigazione a tab");
		} catch (Exception e) {
			Log.e(e);
			return;
		}
		
		// creo il navigatore a lista e apro la tab della mappa
		try {
			listNavigator = new ArcheospotListNavigator(this);
			// The map tab is opened before the navigator is attached. Elsewhere navigation
			// position 0 is treated as the map.
			appState.openTab(ArcheospotApp.TAB_MAP,"Mappa");
			actionBar.setListNavigationCallbacks(listNavigator, this);
		} catch (Exception e) {
			Log.e(e);
			return;
		}

		try {
			dataSource = new DataSource(this);
			// inizio il processo periodico di controllo degli aggiornamenti
			mHandler.postDelayed(mUpdateTimeTask, 1000);
			// blocco l'orientamento del dispositivo in landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			appState.initSpeaker();
		} catch (Exception e) {
			Log.e(e);
		}
        // This layout provides R.id.main, which every fragment transaction replaces into. The
        // early returns above skip it, along with the update timer.
        setContentView(R.layout.activity_main);
    }
    
    public boolean onQueryTextChange(String newText) {
    	Log.v("Query string: " + newText);
    	
    	Cursor cursor = null;
    	try {
			cursor = dataSource.getSuggestions(newText);
			if (cursor == null) {
				Log.e("Cursor is null");
			} else if (cursor.getCount() >= 0) {
				String[] fields = dataSource.SUGGESTS_COLUMNS;
				int[] fieldsId = new int[] { android.R.id.text1 };
				
				// The adapter owns this cursor and reads from it while suggestions are shown. It
				// is closed when building the adapter throws or when the next adapter replaces it.
				CursorAdapter ca = new SimpleCursorAdapter(this.getBaseContext(), android.R.layout.simple_list_item_1, cursor, fields, fieldsId, 0);
				
				CursorAdapter previous = searchView.getSuggestionsAdapter();
				searchView.setSuggestionsAdapter(ca);
				if (previous != null)
					previous.changeCursor(null);
			} else {
				// numero di risultati inferiore a zero...
				searchView.setSuggestionsAdapter(null);
			}
			// non chiudere il cursore, altrimenti non funzionano i suggerimenti!
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e(e);
		}
		// valore di ritorno
		return true;
	}
	
    public boolean onQueryTextSubmit(String query) {
    	Log.v("Query string: " + query);
    	try {
	    	collapseSearchView();
	    	appState.openTab(ArcheospotApp.TAB_RICERCA,query);
		} catch (Exception e) {
			Log.e("Exception: " + e);
		}
    	// valore di ritorno
    	return true;
	}
    
    public boolean onSuggestionClick(int position) {
    	Log.v("Position: " + position);
    	
    	try {
	    	// recupero il cursore dei suggerimenti
			CursorAdapter ca = searchView.getSuggestionsAdapter();
			Cursor cursor = ca.getCursor();

	    	cursor.moveToPosition(position);
	    	// The id is stored as text; a value that doesn't parse is caught by the outer catch,
	    	// and no point is selected.
	    	int id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
	    	String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
	    	
	    	// The values are read before the close, since this cursor belongs to the suggestions
	    	// adapter. A new adapter and cursor are built on the next onQueryTextChange.
	    	cursor.close();
	    	
	    	Log.v("Selezionato id: " + id + " title: " + title);
	    	
	    	try {
		    	// altrimenti quest'activity perde il focus...
		    	ActionBar actionBar = getSupportActionBar();		
				int p = actionBar.getSelectedNavigationIndex();
				
				MenuItem menuItem = actionBarMenu.findItem(R.id.actionbarsearch);
				menuItem.collapseActionView();
				
				// solo se non sono in modalità mappa
				if (p != 0) {
					actionBar.setSelectedNavigationItem(0);
				}
				dataSource.close();
			} catch (Exception e) {
				Log.e("Exception (1): " + e);
			}
			
			// Runs even if collapsing or switching failed, because those steps have their own try.
			appState.getTabMap().setSelected(id);
		} catch (Exception e) {
			Log.e("Exception (5): " + e);
		}
		// valore di ritorno
		return true;
	}
    
    public boolean onSuggestionSelect(int position) {
		// viene chiamato quando si naviga tra i suggerimenti con le freccette della tastiera
		// (e qui ad ogni movimento viene chiamato...)
		Log.v("Position: " + position);
		// valore di ritorno
		return true;
	}
    
    public void collapseSearchView() {
		// controllo se la mia reference al menu è valida, altrimenti si chiude con un'eccezione
		if (actionBarMenu != null) {
			try {
				// chiudo la searchview
				MenuItem menuItem = actionBarMenu.findItem(R.id.actionbarsearch);
				menuItem.collapseActionView();
			} catch (Exception e) {
				Log.e("Exception: " + e);
			}
		}
	}
    
    public SearchView getSearchView () {
		return searchView;
	}
    
    /*
     * onNavigationItemSelected
     * 
     * serve ad identificare quale fragment della pagina deve essere visualizzato se cambia il selettore
     * di modalità (sopra) dell'action bar
     */
	
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    	Log.v("Item selected: " + itemPosition);
    	
    	FragmentManager fragmentManager;
    	FragmentTransaction fragmentTransaction;
    	
    	try {
	    	fragmentManager = getSupportFragmentManager();
    		fragmentTransaction = fragmentManager.beginTransaction();
    		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	} catch (Exception e) {
    		Log.e("Exception (1): " + e);
    		return true;
    	}
    	
    	try {
    		// di default nascondo tutti i pulsanti laterali
    		actionBarMenu.findItem(R.id.gpson).setVisible(false);
			actionBarMenu.findItem(R.id.gpsoff).setVisible(false);
			actionBarMenu.findItem(R.id.percorsi).setVisible(false);
			actionBarMenu.findItem(R.id.play).setVisible(false);
			actionBarMenu.findItem(R.id.stop).setVisible(false);
			actionBarMenu.findItem(R.id.findpoint).setVisible(false);
			actionBarMenu.findItem(R.id.close).setVisible(false);
			actionBarMenu.findItem(R.id.actionbarsearch).setVisible(false);
    	} catch (Exception e) {
    		Log.e("button set - Exception: " + e);
    		e.printStackTrace();
    	}
    	
    	// conversione della posizione in id della tab
    	int _id;
    	try {
    		_id = appState.getTabId(itemPosition);
    		appState.setOpenTab(_id);
    		
        	switch (_id) {
        	case ArcheospotApp.TAB_MAP:
        		// tab della mappa
        		Log.v("Selezionata la tab della mappa");
        		// attivo il pulsante dei percorsi
        		
	        	try {
	        		actionBarMenu.findItem(R.id.percorsi).setVisible(true);
					actionBarMenu.findItem(R.id.actionbarsearch).setVisible(true);
	        	} catch (Exception e) {
					Log.e(e);
				}
        		
	    		try {
	    			FragmentMappa mapfragment = appState.getTabMap();
	        		fragmentTransaction.replace(R.id.main, mapfragment, "map fragment");
	        		fragmentTransaction.commit();
				} catch (Exception e) {
					Log.e(e);
				}
        		break;
        		
        	case ArcheospotApp.TAB_RICERCA:
        		// tab dei risultati della ricerca
        		Log.v("Selezionata la tab dei risultati della ricerca");
	    		// attivo il pulsante di chiusura della scheda
	        	actionBarMenu.findItem(R.id.close).setVisible(true);
        		try {
        			// trovo il fragment dei risultati della ricerca
        			FragmentRicerca f = appState.getTabRicerca();
		    		fragmentTransaction.replace(R.id.main, f, "ricerca fragment");
		    		fragmentTransaction.commit();
				} catch (Exception e) {
					Log.e(e);
				}
		    	break;
		    	
            case ArcheospotApp.TAB_PERCORSI:
            	// tab della lista dei percorsi
        		// attivo il pulsante di chiusura della scheda
        		Log.v("Selezionata la tab dei percorsi");
	        	actionBarMenu.findItem(R.id.close).setVisible(true);
	        	
        		try {
        			FragmentPercorsi f = appState.getTabPercorsi();
		    		fragmentTransaction.replace(R.id.main, f, "percorsi fragment");
		    		fragmentTransaction.commit();
				} catch (Exception e) {
					Log.e(e);
				}
        		break;
        		
        	default:
        		// attivo il pulsante di chiusura della scheda
	        	actionBarMenu.findItem(R.id.close).setVisible(true);
	        	
	        	// le altre tab sono le schede informative, una per ogni punto interessante
        		Log.v("Selezionata la scheda di un sito di archeospot");
        		try {
					// Schede tabs are looked up by navigation position, not by _id, and the tag
					// includes the position so each one is distinct.
					FragmentScheda pif = appState.getTabAtPosition(itemPosition);				
	        		fragmentTransaction.replace(R.id.main, pif, "pif fragment" + itemPosition);
	        		fragmentTransaction.commit();
				} catch (Exception e) {
					Log.e(e);
				}
            	break;
        	}
    	} catch (Exception e) {
    		Log.e(e);
		}
        
		return true;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Log.v("function called");
		// Inflate the menu; this adds items to the action bar if it is present.
        try {
			getSupportMenuInflater().inflate(R.menu.mainmenu, menu);
			
			// memorizzo una reference locale al menu dell'activity corrente
			actionBarMenu = menu;
			appState.setActionBarMenu(menu);
		} catch (Exception e) {
			Log.e(e);
		}
    	return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.v("function called");
		try {
	    	// risistemo i pulsanti nel menu
	    	MenuItem menuItem = menu.findItem(R.id.actionbarsearch);
			// The search view is fetched again every time the menu is prepared. It stays null
			// until the first call, and the query and suggestion callbacks rely on it.
			searchView = (SearchView)menuItem.getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnSuggestionListener(this);
			
		} catch (Exception e) {
			Log.e(e);
		}
		
		return true;
	}
	
    /*
     * OnOptionsItemSelected
     * 
     * azioni da eseguire al tocco di un pulsante della barra dell'azione.
     */
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	try {
	    	switch (item.getItemId()) {
            case android.R.id.home:
            	try {
            		FragmentManager fragmentManager = getSupportFragmentManager();
            		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            		
                    // torno alla pagina principale dell'app
                    setContentView(R.layout.activity_main);
                    
            		fragmentTransaction.replace(R.id.main, mapFragment, "map fragment");
            		fragmentTransaction.commit();
				} catch (Exception e) {
					Log.e(e);
				}
                return true;

            case R.id.findpoint:
            	try {
					ArcheospotPoint p = appState.getArcheospotPoint();
					if (p != null) {
						// passo l'id di questo punto nell'appstate
						appState.setSelectedMapId(Integer.parseInt(p.getId()));
						// apro la tab della mappa posizionata sul punto selezionato
						appState.openTab(ArcheospotApp.TAB_MAP,"mappa");
					} else {
						Log.e("ArcheospotPoint in AppState è nullo!");
					}
				} catch (Exception e) {
					Log.e(e);
				}               
                break;

            case R.id.play:
            	appState.startSpeaker();
            	break;
            	
            case R.id.stop:
            	appState.stopSpeaker();
            	break;

            case R.id.close:
            	appState.closeTab(appState.getOpenTab());
                return true;

            case R.id.percorsi:
            	// apro la tab dei percorsi
            	appState.openTab(ArcheospotApp.TAB_PERCORSI,"Lista percorsi");
                return true;
                
            case R.id.settings:
            	Intent intent = new Intent(Archeospot.this, ArcheospotSettings.class);
            	startActivity(intent);
                return true;
                
	        }
	    } catch (Exception e) {
			Log.e(e);
		} 
	    // Returning false lets the event go on to the fragments. This happens for play, stop,
	    // findpoint and any unhandled id.
	    return false;
    }
	
	@Override
	public void onResume() {
		// questa funzione viene chiamata al resume.
		super.onResume();
		Log.v("function called");
	}
	
	@Override
	protected void onDestroy() {
		// the update checks end with this activity; a new one posts its own in onCreate
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
		// questa è la funzione che si occupa di vedere se l'utente ha premuto il tasto indietro sullo smartphone
		Log.v("function called");
		
		AlertDialog adialog;
		adialog = new AlertDialog.Builder(this).create();
		adialog.setTitle("Uscita");
		adialog.setMessage(Html.fromHtml("Vuoi uscire da ArcheoSpot?<br/>"));
		adialog.setButton(DialogInterface.BUTTON_POSITIVE,"Chiudi l'applicazione",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
		        dialog.cancel();
		    	// super.onBackPressed isn't called, so the activity is moved to the background,
		    	// not finished. With false, Android does this only when this activity is the root
		    	// of its task.
		    	Archeospot.this.moveTaskToBack(false);
		    } 
		}); 
		adialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Annulla",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
		        dialog.cancel();
		    }
		}); 
		adialog.show();
    }
	
	public void onDbCheckVersion() {
		Log.v("function called");
		new SearchDbConnection().execute();
	}
	
    /* 
     * Controllo automaticamente ogni tot minuti se il dataset in memoria è aggiornato oppure no. 
     * mUpdateTimeTask rappresenta il thread in background "temporizzato" 
     * 
     * La variabile "UPDATE_INTERVAL" è costante 
     */
        
    private Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {
    		Log.v("Controllo degli aggiornamenti automatico in corso...");
    		new SearchDbConnection().execute();
    		// The task re-posts itself after each run, so checks repeat every UPDATE_INTERVAL
    		// (1000 * 60 * 10 = 600000 ms) until the handler's callbacks are removed.
    		mHandler.postDelayed(this, UPDATE_INTERVAL);
    	}
    };
    
    /*
     * Controllo in background se i dati locali sono aggiornati rispetto alla versione sul server;
     * se è disponibile un aggiornamento, nel thread principale chiedo all'utente se scaricarlo.
     */
    
    private class SearchDbConnection extends AsyncTask<Object, Object, Object> {
		boolean response;
		
		public SearchDbConnection () {
			// diventa "true" se nel database locale c'è una versione più vecchia di quella sul server
			this.response = false;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.v("function called");
			try {
				// If checkUpdate throws, response stays false and no prompt is shown.
				response = dataSource.checkUpdate();
			} catch (Exception e) {
				Log.e(e);
			}
			if (response) {
				Archeospot.this.runOnUiThread(new Runnable() {
					public void run() {
						// se ho risposta da checkUpdate() e il dialog non è già aperto,
						// allora si apre il dialog per chiedere "se vuoi scaricare gli aggiornamenti".
						if(response && dialog_ask_update == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Archeospot.this);
							builder.setMessage("È disponibile un aggiornamento per il database di Archeospot. Vuoi scaricarlo ora?");
							builder.setCancelable(true);
							builder.setPositiveButton("Scarica", new OkOnClickListener());
							builder.setNegativeButton("Annulla", new CancelOnClickListener());
							dialog_ask_update = builder.create();
							dialog_ask_update.show();
						}
					}
				});
			}
			return null;
		}
    }

    /*
     * Gestione dei click sui pulsanti nel dialogo di aggiornamento
     */
    
    private final class CancelOnClickListener implements
    DialogInterface.OnClickListener {
        public CancelOnClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
        	// Clearing the reference lets a later check prompt again.
        	dialog_ask_update = null;
        }
    }
    
    private final class OkOnClickListener implements
    DialogInterface.OnClickListener {
    	
    	public OkOnClickListener() {
        }
    	
		public void onClick(DialogInterface dialog, int which) {
    		ProgressDialog progressDialog = ProgressDialog.show(Archeospot.this,
	                "Attendere", "Aggiornamento dei dati in corso...");
    		// The wait dialog can't be dismissed by the user; only onPostExecute closes it.
    		progressDialog.setCancelable(false);
    		new Connection(progressDialog).execute();
    		// Clearing the reference lets a later check prompt again.
    		dialog_ask_update = null;
    	}
    }
    
    // mostra una finestra di dialogo di attesa modale quando si tenta di aggiornare il database
	private class Connection extends AsyncTask <Object, Object, Object> {
		private ProgressDialog dialog;
		
		public Connection (ProgressDialog _dialog) {
			dialog = _dialog;
		}
		
		@Override
        protected Object doInBackground(Object... urls) {
			try {
				return dataSource.updateDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return null;
        }

		@Override
		protected void onPostExecute(Object response) {
			// ricarico gli overlays nella mappa
			try {
				// Overlays are reloaded on the UI thread after the update. The dialog is still
				// dismissed below if the update or the reload throws, since both are caught.
				appState.getTabMap().reloadOverlays();
			} catch (Exception e) {
				e.printStackTrace();
			}
            dialog.dismiss();
			// a failed update keeps the previous data and says so
			if (!Boolean.TRUE.equals(response))
				appState.showInfoToast("Aggiornamento del database non riuscito");
		}
	}

	public Menu getMenu() {
		return actionBarMenu;
	}    
}

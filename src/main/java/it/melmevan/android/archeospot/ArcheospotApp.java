/*
 * Keeps state shared across the whole app: the main activity, the selected map point, the action
 * bar menu, the text-to-speech speaker, one reusable toast and a registry of open tabs. openTab
 * and closeTab keep three things in step: navIndex (tab id to navigator position), tabs (fragments
 * for point tabs) and the item list of Archeospot.listNavigator. After changing them, they select
 * a navigation item on the registered activity's action bar. setArcheoSpot must therefore be
 * called first; otherwise the selection throws, and the exception is caught and logged. The
 * speaker is created lazily on first use.
 */
package it.melmevan.android.archeospot;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.layout.FragmentMappa;
import it.melmevan.android.archeospot.layout.FragmentPercorsi;
import it.melmevan.android.archeospot.layout.FragmentRicerca;
import it.melmevan.android.archeospot.layout.FragmentScheda;

public class ArcheospotApp extends Application {

	/* use to identify tabs */
	public final static int TAB_NOTFOUND = -1;

	/**
	 * Fixed tabs use negative ids. Any other id given to openTab is treated as a point id and gets
	 * a FragmentScheda. TAB_NOTFOUND also serves as getTabIndex's result for an unregistered id.
	 */
	public final static int TAB_MAP = -2;

	public final static int TAB_PERCORSI = -3;

	public final static int TAB_RICERCA = -4;

	/* Reference to Main-Activity */
	private Archeospot archeospot = null;

	/* Id POI in primo piano sulla mappa */
	int selected_id = 0;

	/* Riferimento al punto */
	ArcheospotPoint point = null;
	
	/* Riferimento al menu */
	Menu menu = null;

	/* Utilizzo tts */
	ArcheospotSpeaker speaker = null;

	/* fragments */
	private FragmentMappa mapFragment = null;
	/**
	 * The three fixed-tab fragments live in their own fields, not in tabs. openTab replaces them
	 * and closeTab sets the search and route ones to null.
	 */
	private FragmentPercorsi percorsiFragment = null;
	private FragmentRicerca ricercaFragment = null;

	/* Tabs of Main-Activity */
	private SparseArray<FragmentScheda> tabs = new SparseArray<FragmentScheda>();

	/* Index of Main-Activity's tabs by id */
	private SparseIntArray navIndex = new SparseIntArray();

	/* Identify the opened tab */
	private int opentab;

	/* Toast for info message */
	private Toast infoToast;

	public void setArcheoSpot(Archeospot _archeospot) {
		archeospot = _archeospot;
	}

	public Archeospot getArcheoSpot() {
		return archeospot;
	}

	public FragmentScheda getTab(int _id) {
		return tabs.get(_id);
	}

	public int getTabIndex(int _id) {
		// Yields TAB_NOTFOUND (-1) for any id not registered by openTab.
		return navIndex.get(_id, TAB_NOTFOUND);
	}

	public int getTabId(int _position) {
		int keyId = 0;

		try {
			// Reverse lookup: indexOfValue scans linearly and returns the first match in key
			// order. If no id holds this position it returns -1, keyAt(-1) fails, the error is
			// logged and 0 is returned.
			keyId = navIndex.keyAt(navIndex.indexOfValue(_position));
		} catch (Exception e) {
			Log.e(e);
		}

		return keyId;
	}

	public void clear() {
		try {
			navIndex.clear();
			tabs.clear();
		} catch (Exception e) {
			Log.e(e);
		}

	}

	/**
	 * Uses the same reverse lookup without a catch, so an unknown position throws to the caller. A
	 * position held by a fixed tab yields null, since only point tabs are stored in tabs.
	 */
	public FragmentScheda getTabAtPosition(int position) {
		int key = navIndex.keyAt(navIndex.indexOfValue(position));
		return tabs.get(key);
	}

	/**
	 * Return a reference to FragmentPercorsi
	 * 
	 * @return Reference to FragmentPercorsi fragment
	 */
	public FragmentPercorsi getTabPercorsi() {
		return percorsiFragment;
	}

	/**
	 * Return a reference to FragmentMappa
	 * 
	 * @return Reference to FragmentMappa fragment
	 */
	public FragmentMappa getTabMap() {
		return mapFragment;
	}

	/**
	 * Return a reference to FragmentRicerca
	 * 
	 * @return Reference to FragmentRicerca fragment
	 */
	public FragmentRicerca getTabRicerca() {
		return ricercaFragment;
	}

	/**
	 * Open a tab
	 * 
	 * @param _id
	 *            id of data you want to open
	 * @param _title
	 *            title of tab you want to open
	 */
	public void openTab(int _id, String _title) {
		try {
			// Recorded before anything else, so it changes even if creating the tab fails.
			opentab = _id;
			int position = getTabIndex(_id);

			// Se la tab corrispondente non esiste, la crea
			if (position == TAB_NOTFOUND) {
				switch (_id) {
				case TAB_RICERCA:
					Log.v("Creo la tab della ricerca");

					try {
						ricercaFragment = new FragmentRicerca();
						Drawable d = getResources().getDrawable(
								R.drawable.ic_launcher);

						// The search tab always gets a fixed label; here _title carries the query,
						// which is passed on below.
						position = Archeospot.listNavigator.addItem(
								"Risultati ricerca", d);
						Archeospot.listNavigator.notifyDataSetChanged();
						navIndex.put(_id, position);
					} catch (Exception e) {
						Log.e(e);
					}
					break;

				case TAB_PERCORSI:
					Log.v("Creo la tab dei percorsi");

					try {
						percorsiFragment = new FragmentPercorsi();

						Drawable d = getResources().getDrawable(
								R.drawable.ic_launcher);

						position = Archeospot.listNavigator.addItem(_title, d);
						Archeospot.listNavigator.notifyDataSetChanged();
						navIndex.put(_id, position);
					} catch (Exception e) {
						Log.e(e);
					}
					break;

				case TAB_MAP:
					Log.v("Creo la tab della mappa");

					try {
						mapFragment = new FragmentMappa();

						Drawable d = getResources().getDrawable(
								R.drawable.ic_launcher);

						position = Archeospot.listNavigator.addItem(_title, d);
						Archeospot.listNavigator.notifyDataSetChanged();
						navIndex.put(_id, position);
					} catch (Exception e) {
						Log.e(e);
					}

					break;

				// Any id that is not a fixed tab is a point: the id is handed to FragmentScheda as
				// the string argument "id".
				default:
					Log.v("Apro la tab " + _id);

					try {
						Bundle args = new Bundle();
						args.putString("id", "" + _id);

						FragmentScheda pif = new FragmentScheda();
						pif.setArguments(args);

						Drawable d = getResources().getDrawable(
								R.drawable.ic_launcher);

						position = Archeospot.listNavigator.addItem(_title, d);
						Archeospot.listNavigator.notifyDataSetChanged();
						// Only point tabs are stored in tabs; closeTab's default case deletes them
						// again.
						tabs.put(_id, pif);
						navIndex.put(_id, position);
					} catch (Exception e) {
						Log.e(e);
					}

					break;
				}
			}

			if (position != TAB_NOTFOUND) {
				// Se è la tab della ricerca
				if (_id == TAB_RICERCA) {
					// Runs on every open of the search tab, including right after the creation
					// case above. Each search therefore gets a fresh fragment carrying the latest
					// query under "search".
					ricercaFragment = new FragmentRicerca();

					Bundle args = new Bundle();
					args.putString("search", _title);

					ricercaFragment.setArguments(args);
				}

				try {
					ActionBar actionBar = archeospot.getSupportActionBar();
					// If no activity was registered, archeospot is null, and the exception is
					// caught and logged without selecting anything.
					actionBar.setSelectedNavigationItem(position);
				} catch (Exception e) {
					Log.e(e);
				}
			} else {
				Log.w("warning");
			}
			
			Archeospot.listNavigator.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public void closeTab(int _id) {
		try {
			Log.v("closeTab -- _id: " + _id);

			int position = getTabIndex(_id);
			// Closing an id that is not registered does nothing.
			if (position != TAB_NOTFOUND) {
				switch (_id) {
				case TAB_RICERCA:
					Log.v("Chiudo la tab della ricerca");

					try {
						ricercaFragment = null;
						Archeospot.listNavigator.remItem(position);
						Archeospot.listNavigator.notifyDataSetChanged();
						navIndex.delete(_id);
					} catch (Exception e) {
						Log.e(e);
					}

					break;

				case TAB_PERCORSI:
					Log.v("Chiudo la tab dei percorsi");

					try {
						percorsiFragment = null;
						Archeospot.listNavigator.remItem(position);
						Archeospot.listNavigator.notifyDataSetChanged();
						navIndex.delete(_id);
					} catch (Exception e) {
						Log.e(e);
					}

					break;
					
				default:
					Log.v("Chiudo la tab: " + _id);

					try {
						Archeospot.listNavigator.remItem(position);
						Archeospot.listNavigator.notifyDataSetChanged();
						tabs.delete(_id);
						navIndex.delete(_id);
					} catch (Exception e) {
						Log.e(e);
					}
					break;
				}

				// remItem shifted the later navigator items down by one: so do their positions
				for (int i = 0; i < navIndex.size(); i++) {
					if (navIndex.valueAt(i) > position) {
						// put on an existing key only changes its value, so the loop indexes stay
						// valid. Example: map at 0, a point at 1 and search at 2; closing the
						// point moves search to 1.
						navIndex.put(navIndex.keyAt(i), navIndex.valueAt(i) - 1);
					}
				}

				try {
					ActionBar actionBar = archeospot.getSupportActionBar();
					// After any close, the map tab becomes the open and selected one.
					int mappos = getTabIndex(TAB_MAP);
					opentab = TAB_MAP;
					actionBar.setSelectedNavigationItem(mappos);
				} catch (Exception e) {
					Log.e(e);
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public int getSelectedMapId() {
		return selected_id;
	}

	public void setSelectedMapId(int _id) {
		selected_id = _id;
	}

	/**
	 * Identify (and return) which tab is open
	 * 
	 * @return Tab id of opened tab
	 */
	public int getOpenTab() {
		return opentab;
	}

	public void setOpenTab(int _val) {
		opentab = _val;
	}

	public void showInfoToast(String _text) {
		int duration = Toast.LENGTH_SHORT;

		// One Toast is reused, so a new message replaces the text of the one on screen instead of
		// queuing a second toast.
		if (infoToast == null) {
			infoToast = Toast.makeText(this, _text, duration);
		} else {
			infoToast.setText(_text);
			infoToast.setDuration(duration);
		}

		infoToast.show();
	}

	public void cancelInfoToast() {
		if (infoToast != null)
			infoToast.cancel();
	}

	public void setArcheospotPoint(ArcheospotPoint _point) {
		point = _point;
	}

	public ArcheospotPoint getArcheospotPoint() {
		return point;
	}

	public void setActionBarMenu(Menu _menu) {
		menu = _menu;
	}

	public Menu getActionBarMenu() {
		return menu;
	}

	public void initSpeaker() {
		try {
			if (speaker == null) {
				speaker = new ArcheospotSpeaker(this);
			}
		} catch (Exception e) {
			Log.e(e);
		}

	}

	public void startSpeaker() {
		try {
			// Makes sure the speaker exists before use. If construction failed, speaker stays null
			// and the resulting exception is caught and logged here.
			initSpeaker();

			speaker.speak();
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public void stopSpeaker() {
		try {
			initSpeaker();

			speaker.stop();
		} catch (Exception e) {
			Log.e(e);
		}
	}

}

/*
 * Checks moving between tabs in the action bar's list. It covers search suggestions and the
 * results tab, the routes list and a route's card with its sites, and how indexes shift when tabs
 * close and reopen. It also covers the settings activity and the confirmation shown on back. Tabs
 * are opened through the app object or the menu, and the main looper is idled after each step so
 * fragment changes have taken place before the asserts.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;

import it.melmevan.android.archeospot.layout.ArcheospotSettings;
import it.melmevan.android.archeospot.layout.FragmentMappa;
import it.melmevan.android.archeospot.layout.FragmentPercorsi;
import it.melmevan.android.archeospot.layout.FragmentScheda;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest extends RunningApp {

	/**
	 * Changing the selected navigation item is how the user switches tabs; the idle lets the new
	 * fragment replace the old one.
	 */
	private void select(int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		idle();
	}

	/**
	 * The click passes the adapter's own id for the row, as a real tap would, and no row view is
	 * needed.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	@Test
	public void suggestionsComeFromTwoLettersAndAClickSelectsTheSite() {
		startWithData();
		SearchView search = activity.getSearchView();
		// One letter leaves the suggestions adapter unset. From two letters on, suggestions come
		// from the database, and "ro" yields 5 rows with Foro Romano first.
		search.setQuery("r", false);
		assertNull(search.getSuggestionsAdapter());
		search.setQuery("ro", false);
		Cursor cursor = search.getSuggestionsAdapter().getCursor();
		assertEquals(5, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Foro Romano", cursor.getString(cursor.getColumnIndex("title")));

		search.setQuery("panth", false);
		assertEquals(1, search.getSuggestionsAdapter().getCount());
		// Clicking the only row, the Pantheon, switches back to the map, centred on the site.
		activity.onSuggestionClick(0);
		idle();
		assertTrue(shown() instanceof FragmentMappa);
		assertEquals(41.8986, map().getMapCenter().getLatitude(), 1e-4);
	}

	@Test
	public void searchResultsShowRowsOrNoneAndARowOpensItsCard() {
		startWithData();
		// Submitting the query opens a results tab at index 1.
		activity.getSearchView().setQuery("ro", true);
		idle();
		assertEquals("Risultati ricerca", Archeospot.listNavigator.getItem(1));
		ListView list = ((ListFragment) shown()).getListView();
		assertEquals(5, list.getAdapter().getCount());
		// The idle lets the row's image load reach its icon before the colour is read.
		View row = list.getAdapter().getView(0, null, list);
		idle();
		assertEquals("Foro Romano", text(row, R.id.sr_title));
		assertEquals("Il centro della vita pubblica di Roma antica.", text(row, R.id.sr_descr));
		ImageView icon = row.findViewById(R.id.sr_icon);
		assertEquals(Color.rgb(110, 120, 70), colour(icon));
		// recycled for a result without images, the row shows that result
		row = list.getAdapter().getView(1, row, list);
		idle();
		assertEquals("Foro di Augusto", text(row, R.id.sr_title));
		assertNotEquals(Color.rgb(110, 120, 70), colour(icon));

		click(list, 0);
		assertTrue(shown() instanceof FragmentScheda);
		assertEquals("Il centro della vita pubblica di Roma antica.", text(shown().getView(), R.id.pointinfo_descrshort));

		select(0);
		// A query with no matches leaves the adapter empty and shows the list's empty view with
		// its message.
		activity.getSearchView().setQuery("zz", true);
		idle();
		list = ((ListFragment) shown()).getListView();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Nessun risultato trovato", ((TextView) list.getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void routesListOpensARouteCardAndItsSites() {
		startWithData();
		// The routes menu opens the routes list as tab 1, holding the sample data's 2 routes.
		menu(R.id.percorsi);
		assertEquals("Lista percorsi", Archeospot.listNavigator.getItem(1));
		ListView routes = view(R.id.lview_percorsi);
		assertEquals(2, routes.getAdapter().getCount());
		assertEquals("Roma imperiale", text(routes.getAdapter().getView(1, null, routes), R.id.percorsoinfo1));

		// Clicking Roma imperiale opens its card with a list of its 3 sites. Clicking the Pantheon
		// there opens its card at index 3, after the map, the routes list and the route.
		click(routes, 1);
		assertEquals("Nome percorso: Roma imperiale", text(shown().getView(), R.id.percorso_title));
		ListView sites = view(R.id.lview_siti);
		assertEquals(3, sites.getAdapter().getCount());
		assertEquals("Pantheon", text(sites.getAdapter().getView(1, null, sites), R.id.percorsoinfo1));

		click(sites, 1);
		assertEquals("Pantheon", Archeospot.listNavigator.getItem(3));
		assertEquals("Il tempio di tutti gli dei, con la grande cupola.", text(shown().getView(), R.id.pointinfo_descrshort));
	}

	@Test
	public void eachTabShowsItsOwnContentAfterAnotherIsClosed() {
		startWithData();
		ActionBar actionBar = activity.getSupportActionBar();
		app.openTab(1, "Colosseo");
		idle();
		app.openTab(5, "Pantheon");
		idle();
		select(0);
		menu(R.id.percorsi);
		// Trace: the tabs are Mappa, Colosseo, Pantheon and Lista percorsi. Closing the Pantheon
		// at index 2 returns to the map and leaves 3 tabs.
		select(2);
		menu(R.id.close);
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertTrue(shown() instanceof FragmentMappa);
		assertEquals(3, actionBar.getNavigationItemCount());

		// After the close, index 1 still shows Colosseo's card, and the routes list has moved up
		// to index 2.
		select(1);
		assertEquals("Colosseo", Archeospot.listNavigator.getItem(1));
		assertEquals("L'anfiteatro Flavio, il più grande del mondo romano.", text(shown().getView(), R.id.pointinfo_descrshort));
		select(2);
		assertEquals("Lista percorsi", Archeospot.listNavigator.getItem(2));
		assertTrue(shown() instanceof FragmentPercorsi);
		menu(R.id.close);
		assertTrue(shown() instanceof FragmentMappa);
		assertEquals(2, actionBar.getNavigationItemCount());
		// With two tabs left, a newly opened site is appended at index 2 and selected.
		app.openTab(6, "Terme di Caracalla");
		idle();
		assertEquals(2, actionBar.getSelectedNavigationIndex());
		assertEquals("Le grandi terme pubbliche di Caracalla.", text(shown().getView(), R.id.pointinfo_descrshort));
	}

	@Test
	public void settingsShowTheirPreferencesAndUpClosesThem() {
		start();
		menu(R.id.settings);
		// The menu only starts an intent, so the settings activity is built from that intent by
		// hand.
		ArcheospotSettings settings = Robolectric
				.buildActivity(ArcheospotSettings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertNotNull(settings.findPreference("use_gps"));
		// The URL field shows the address that launch stored before start.
		assertEquals(server.getDatabaseUrl(), ((android.preference.EditTextPreference) settings.findPreference("database_url")).getText());
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		start();
		// Back opens a confirmation dialog. Cancelling leaves the app in front, and confirming
		// moves the task to the back rather than finishing the activity.
		activity.onBackPressed();
		assertEquals("Uscita", shadowOf(dialog()).getTitle());
		clickDialog("Annulla");
		assertNull(dialog());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		activity.onBackPressed();
		clickDialog("Chiudi l'applicazione");
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void reopeningATabReusesItAndClosingAnUnknownOneDoesNothing() {
		start();
		ActionBar actionBar = activity.getSupportActionBar();
		app.openTab(ArcheospotApp.TAB_PERCORSI, "Lista percorsi");
		idle();
		select(0);
		// Opening an already open tab id selects the existing tab at index 1 instead of adding
		// another.
		app.openTab(ArcheospotApp.TAB_PERCORSI, "Lista percorsi");
		idle();
		assertEquals(2, actionBar.getNavigationItemCount());
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		assertEquals(ArcheospotApp.TAB_PERCORSI, app.getTabId(1));
		// An index with no tab gives id 0, and closing an id that is not open changes nothing.
		assertEquals(0, app.getTabId(5));
		app.closeTab(42);
		idle();
		assertEquals(2, actionBar.getNavigationItemCount());
		app.closeTab(ArcheospotApp.TAB_PERCORSI);
		idle();
		assertEquals(1, actionBar.getNavigationItemCount());
		// Once closed, the routes tab's id is no longer found and the map becomes the open tab.
		assertEquals(ArcheospotApp.TAB_NOTFOUND, app.getTabIndex(ArcheospotApp.TAB_PERCORSI));
		assertEquals(ArcheospotApp.TAB_MAP, app.getOpenTab());
	}
}

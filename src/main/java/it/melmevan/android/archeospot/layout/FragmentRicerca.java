/*
 * Lists search results for the "search" argument. onActivityCreated gets a cursor from
 * DataSource.getSuggestions and wraps it in ArcheospotSearchResultAdapter. A click reads the _ID
 * and "title" columns of the tapped row and opens a tab. onDestroyView releases the cursor and
 * closes the data source. The dataSource field is used by all three methods, so onActivityCreated
 * must run before a click or view teardown.
 */
package it.melmevan.android.archeospot.layout;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import it.melmevan.android.archeospot.ArcheospotApp;
import it.melmevan.android.archeospot.ArcheospotSearchResultAdapter;
import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.database.DataSource;

public class FragmentRicerca extends SherlockListFragment {
	private DataSource dataSource;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("Function called");

		dataSource = new DataSource(getActivity());
		Cursor cursor = dataSource.getSuggestions(getArguments().getString("search"));


		// Shown by the list fragment whenever no adapter is set or the adapter has no rows.
		setEmptyText(Html.fromHtml("<b>Nessun risultato trovato</b>"));

		if (cursor == null) {
			// There are no points
			Log.e("Cursor is null");
		} else if (cursor.getCount() >= 0) {
			// There are some result
			try {
				// A cursor with zero rows also reaches this branch, since getCount is never
				// negative; the empty list then shows the empty text.
				ArcheospotSearchResultAdapter adapter = new ArcheospotSearchResultAdapter(getActivity(), cursor, 0);
				setListAdapter(adapter);
			} catch (Exception e) {
				Log.e("Exception: " + e);
				e.printStackTrace();
			}
		} else {
			// There are no points
			setListAdapter(null);
			Log.w("Cursor.getCount() is zero");
		}
	}

	@Override
	public void onDestroyView() {
		// the results' cursor and the data source go with the list
		if (getListAdapter() != null) {
			((ArcheospotSearchResultAdapter) getListAdapter()).changeCursor(null);
		}
		// Runs after changeCursor(null), which closes the old results cursor, so the cursor is
		// released before its data source.
		dataSource.close();
		super.onDestroyView();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.v("Position: " + position + " Id: " + id);

		ArcheospotSearchResultAdapter sra = (ArcheospotSearchResultAdapter) l.getAdapter();
		Cursor c = sra.getCursor();
		// Rows map one to one onto cursor rows, so the list position is the cursor position.
		c.moveToPosition(position);

		int pointid = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
		String pointtitle = c.getString(c.getColumnIndexOrThrow("title"));
		Log.v(" -- Point id: " + pointid);

		try {
			ArcheospotApp appState = (ArcheospotApp) getActivity().getApplicationContext();
			dataSource.close();
			appState.openTab(pointid, pointtitle);
		} catch (Exception e) {
			Log.e("Exception: " + e);
		}
	}
	
	static class ViewHolder {
    TextView title;
    TextView descr;
    ImageView icon;
    int id;
}
}

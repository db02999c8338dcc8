/*
 * Shows the list of routes returned by DataSource.getPercorsi, one row per point with its name and
 * HTML short description, and a tapped row's numeric id and name go to ArcheospotApp.openTab.
 * onCreateView inflates the layout, keeps the application object in appState, builds the inner
 * adapter and attaches the click listener, which reads appState when a tap arrives. Any exception
 * during setup is only logged, and the method returns whatever view was inflated by then, or null
 * if inflation itself failed.
 */
package it.melmevan.android.archeospot.layout;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.melmevan.android.archeospot.ArcheospotApp;
import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;

import java.util.ArrayList;

public class FragmentPercorsi extends SherlockFragment {
	
	protected ArcheospotApp appState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("function called");

		View mainView = null;
		try {
			mainView = inflater.inflate(R.layout.fragment_percorsi, container, false);
			// Kept in a field because the click listener below uses it long after this method has
			// returned.
			this.appState = (ArcheospotApp) getActivity().getApplicationContext();
			
			DataSource datasource = new DataSource(getActivity());
			ArrayList<ArcheospotPoint> percorsi = datasource.getPercorsi();
	
			// Initiate the listadapter
			PercorsiListAdapter adapter = new PercorsiListAdapter(getActivity(), percorsi);
	
			ListView listView = (ListView) mainView.findViewById(R.id.lview_percorsi);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> lview, View view, int position, long id) {
					ArcheospotPoint point = (ArcheospotPoint) lview.getItemAtPosition(position);
					Log.v("Selezionato percorso " + point.getName() + " (Id: " + point.getId() + ")");
					// The id is stored as a String, so a non-numeric id throws
					// NumberFormatException here, inside the listener and outside the try of
					// onCreateView.
					appState.openTab(Integer.parseInt(point.getId()), point.getName());
				}
			});
		}
		catch (Exception e) {Log.e("Exception: " + e);	}
	
		return mainView;

	}

	/**
	 * Fills each row from percorsi_info using the same list that was passed to the ArrayAdapter
	 * constructor, so positions match getItemAtPosition in the click listener.
	 */
	private class PercorsiListAdapter extends ArrayAdapter<ArcheospotPoint> {
		private final Context context;
		private final ArrayList<ArcheospotPoint> percorsi;

		public PercorsiListAdapter(Context context, ArrayList<ArcheospotPoint> values) {
			super(context, R.layout.percorsi_info, values);
			this.context = context;
			this.percorsi = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			try {
			ArcheospotPoint point = percorsi.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is ignored, so every call inflates a new row.
			rowView = inflater.inflate(R.layout.percorsi_info, parent, false);
			// Set values
			TextView textView = (TextView) rowView.findViewById(R.id.percorsoinfo1);
			textView.setText(point.getName());
			TextView descrView = (TextView) rowView.findViewById(R.id.percorsoinfo2);
			// Any exception while filling the row is logged, and the row inflated so far is
			// returned, or null if inflation failed.
			descrView.setText(Html.fromHtml(point.getDescrshort()));
			} catch (Exception e) {
				Log.e("Exception: " + e);
			}
			return rowView;
		}
	}

	@Override
	public void onResume() {
		// Only logs the lifecycle call before delegating.
		Log.v("function called");

		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v("function called");

		super.onPause();
	}

}

/*
 * Shows one route, picked by the int "id" argument: the route's own point supplies the title, and
 * getSitiByIdPercorso supplies the sites listed underneath with name and HTML short description.
 * Tapping a site parses its string id and hands it with the name to ArcheospotApp.openTab, using
 * the appState cached during onCreateView. A missing arguments bundle or route point throws inside
 * the try and is only logged, leaving a partly filled layout. Rows are built by the inner adapter
 * from the percorsi_info layout.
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

public class FragmentPercorso extends SherlockFragment {

	protected ArcheospotApp appState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("function called");

		View mainView = null;
		try {
			mainView = inflater.inflate(R.layout.fragment_percorso, container, false);
			this.appState = (ArcheospotApp) getActivity().getApplicationContext();

			DataSource datasource = new DataSource(getActivity());
			// Bundle.getInt yields 0 when "id" is absent, so both lookups then run with id 0.
			ArcheospotPoint percorso = datasource.getPointById(getArguments().getInt("id"));
			ArrayList<ArcheospotPoint> siti = datasource.getSitiByIdPercorso(getArguments().getInt("id"));

			TextView tv = (TextView) mainView.findViewById(R.id.percorso_title);
			// Passed through Html.fromHtml so markup stored in the name is rendered.
			tv.setText(Html.fromHtml(percorso.getName()));

			// Initiate the listadapter
			PercorsiListAdapter adapter = new PercorsiListAdapter(getActivity(), siti);

			ListView listView = (ListView) mainView.findViewById(R.id.lview_siti);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> lview, View view, int position, long id2) {
					ArcheospotPoint point = (ArcheospotPoint) lview.getItemAtPosition(position);
					// Integer.parseInt throws NumberFormatException for a non-numeric id, and that
					// is not caught here.
					int id = Integer.parseInt(point.getId());
					appState.openTab(id, point.getName());
				}
			});
		}
		catch (Exception e) {Log.e("Exception: " + e);
		}

		// Null only if inflating fragment_percorso threw.
		return mainView;

	}



	/**
	 * Builds one row per site; position indexes the same list the ArrayAdapter holds.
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
			// attachToRoot is false because the ListView adds the returned row itself; convertView
			// is not reused.
			rowView = inflater.inflate(R.layout.percorsi_info, parent, false);
			// Set values
			TextView textView = (TextView) rowView.findViewById(R.id.percorsoinfo1);
			textView.setText(point.getName());
			TextView descrView = (TextView) rowView.findViewById(R.id.percorsoinfo2);
			descrView.setText(Html.fromHtml(point.getDescrshort()));
			} catch (Exception e) {
				Log.e("Exception: " + e);
			}
			return rowView;
		}
	}



	@Override
	public void onResume() {
		Log.v("function called");

		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v("function called");

		super.onPause();
	}

}

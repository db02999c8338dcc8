/*
 * Shows a list of points with one row per point. Each row has the name in the first text view and
 * the short description, rendered from HTML, in the second. The adapter keeps its own reference to
 * the list handed to ArrayAdapter and reads each row's point from it by position.
 */
package it.melmevan.android.archeospot.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.database.ArcheospotPoint;

import java.util.ArrayList;

public class PercorsiListAdapter extends ArrayAdapter<ArcheospotPoint> {
	private final Context context;
	private final ArrayList<ArcheospotPoint> percorsi;

	public PercorsiListAdapter(Context context, ArrayList<ArcheospotPoint> values) {
		super(context, R.layout.percorsi_info, values);
		this.context = context;
		this.percorsi = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  
		
		// Each call inflates a new row and does not reuse convertView. If anything in the try
		// throws, the row stays null and null is returned.
		View rowView = null;
		try {
			ArcheospotPoint itemValue = this.percorsi.get(position);		  
	
			LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row. The ListView attaches the row itself.
			rowView = inflater.inflate(R.layout.percorsi_info, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.percorsoinfo1);
			textView.setText(itemValue.getName());
			textView = (TextView) rowView.findViewById(R.id.percorsoinfo2);
			// fromHtml turns the markup into styled text, so tags appear as formatting instead of
			// raw characters.
			textView.setText(Html.fromHtml(itemValue.getDescrshort()));			
			
		}
		catch (Exception e) {
			Log.e(e);
		}
		return rowView;
	}


}

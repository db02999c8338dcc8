/*
 * Shows the card of one point, chosen by the "id" argument (a String, parsed to int), and stores
 * that point in ArcheospotApp. A point in category "aroi" gets the route layout, listing its
 * linked sites, each opening a tab on tap. Any other point gets the point-info layout with a
 * thumbnail slideshow, type and tag, short and long HTML descriptions, and action bar items set
 * for playback. Pinch zoom on the long description works through onTouch, which passes events to
 * scalingDetector, whose DetectScaling listener rescales the text. onDestroy stops the app's
 * speaker.
 */
package it.melmevan.android.archeospot.layout;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.melmevan.android.archeospot.ArcheospotApp;
import it.melmevan.android.archeospot.ArcheospotSlideshow;
import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.adapter.PercorsiListAdapter;
import it.melmevan.android.archeospot.database.ArcheospotImage;
import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;

import java.util.ArrayList;

public class FragmentScheda extends SherlockFragment implements View.OnTouchListener  {

	protected ArcheospotApp appState;
	ScaleGestureDetector scalingDetector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated before the try, so a view is returned even when loading the point throws.
		View view = inflater.inflate(R.layout.fragment_pointinfo, container, false);

		try {
			this.appState = (ArcheospotApp) getActivity().getApplicationContext();
			DataSource dataSource = new DataSource(getActivity());
			// A missing or non-numeric "id" throws here and is caught and logged below.
			ArcheospotPoint point = dataSource.getPointById(Integer.parseInt(getArguments().getString("id")));
			// Stored before branching, so the app holds the point even if a later step throws.
			appState.setArcheospotPoint(point);
			if (point.getCat().equals("aroi")) {
				// Replaces the point-info view inflated above, which is then discarded.
				view = inflater.inflate(R.layout.fragment_percorso, container, false);

				DataSource datasource = new DataSource(getActivity());
				ArrayList<ArcheospotPoint> siti = datasource.getSitiByIdPercorso(Integer.parseInt(point.getId()));

				TextView tv = (TextView) view.findViewById(R.id.percorso_title);
				tv.setText(Html.fromHtml("<b>Nome percorso: </b>" + point.getName()));


				// Initiate the listadapter
				PercorsiListAdapter adapter = new PercorsiListAdapter(getActivity(), siti);

				ListView listView = (ListView) view.findViewById(R.id.lview_siti);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> lview, View view, int position, long id2) {
						ArcheospotPoint point = (ArcheospotPoint) lview.getItemAtPosition(position);
						int id = Integer.parseInt(point.getId());
						appState.openTab(id, point.getName());
					}
				});

			}
			
			else {
				// Leaves the action bar ready for a point card: play and find visible, stop
				// hidden.
				appState.getActionBarMenu().findItem(R.id.play).setVisible(true);
				appState.getActionBarMenu().findItem(R.id.stop).setVisible(false);
				appState.getActionBarMenu().findItem(R.id.findpoint).setVisible(true);

				// Define the layout items
				TextView tipo = (TextView) view.findViewById(R.id.pointinfo_type);
				ViewGroup imgContainer = (ViewGroup) view.findViewById(R.id.pointinfo_imgcontainer);
				TextView descrshort = (TextView) view.findViewById(R.id.pointinfo_descrshort);
				TextView descrlong = (TextView) view.findViewById(R.id.pointinfo_descrlong);
				// pinch zoom on the long description
				scalingDetector = new ScaleGestureDetector(getActivity(), new DetectScaling(descrlong));
				// Touches on the long description go to this fragment's onTouch.
				descrlong.setOnTouchListener(this);

				// Get the images
				ArrayList<ArcheospotImage> pointImgs;
				pointImgs = point.getImgs();

				// Slideshow init
				ArcheospotSlideshow slideshow = new ArcheospotSlideshow(getActivity(), imgContainer, pointImgs, ArcheospotSlideshow.TYPE_THUMB);
				// Builds the slideshow inside imgContainer in thumbnail mode, starting at the
				// first image.
				slideshow.show(ArcheospotSlideshow.FIRST);

				// Set type and info
				String text1 = "";
				// Lines are added only when non-empty. For example, type "Tempio" with an empty
				// tag gives "<b>Tipo: </b>Tempio<br/>", and both empty give "".
				String stipo = point.getType();
				if (stipo != null && !stipo.equals(""))
					text1 += "<b>Tipo: </b>" + stipo + "<br/>";
				String stag = point.getTag();
				if (stag != null && !stag.equals(""))
					text1 += "<b>Tag: </b>" + stag;
				tipo.setText(Html.fromHtml(text1));
				descrshort.setText(Html.fromHtml(point.getDescrshort()));
				descrlong.setText(Html.fromHtml(point.getDescrlong()));
			}

		} catch (Exception e) {
			Log.e(e);
		}

		return view;
	}

	@Override
	public void onDetach() {
		Log.v("function called");
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		Log.v("function called");
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		Log.v("function called");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			// appState is null if onCreateView failed before assigning it; the resulting exception
			// is only logged, and super.onDestroy still runs.
			appState.stopSpeaker();
		} catch (Exception e) {Log.e(e);}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("function called");
		// scalingDetector is created in the same branch that registers this listener, so it is set
		// whenever this runs. Returning true consumes every touch on the description.
		scalingDetector.onTouchEvent(event);
		return true;
	}

	public class DetectScaling extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private TextView tview;

		public DetectScaling(TextView tv) {
			tview = tv;
		}

		public boolean onScale(ScaleGestureDetector detector) {

			float size = tview.getTextSize();
			// The factor is relative to the previous scale event, so each call compounds on the
			// size already applied.
			tview.setTextSize(detector.getScaleFactor() * size);

			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true tells the detector to go on with the gesture and deliver onScale
			// calls.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {

		}

	}




}

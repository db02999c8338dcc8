/*
 * A mapsforge map screen that builds an ArcheospotMapView into its layout and drives location
 * tracking from the "use_gps" preference. The GPS icon flips that preference and starts or stops
 * updates. onResume reapplies the preference, and onPause always stops updates. A point id left in
 * ArcheospotApp is applied to the map once and then reset to 0. A center and zoom given to
 * setCenterOn are held until the next onResume, which applies and clears them.
 */
package it.melmevan.android.archeospot.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.melmevan.android.archeospot.ArcheospotApp;
import it.melmevan.android.archeospot.ArcheospotLocationListener;
import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.map.ArcheospotMapView;

import java.io.File;

import org.mapsforge.android.maps.MapFragment;
import org.mapsforge.core.GeoPoint;

public class FragmentMappa extends MapFragment {

	/**
	 * Pending center from setCenterOn; null means nothing pending. zoom goes with it.
	 */
	private GeoPoint center;
	private int zoom;
	private ArcheospotMapView map;
	private ArcheospotApp appState;
	/**
	 * Only stored here; the map's own selection is set through map.setSelected.
	 */
	private int selected;
	/**
	 * Built with the map of this fragment's current view when tracking is enabled, and dropped
	 * with that view.
	 */
	private ArcheospotLocationListener locationListener = null;

	public FragmentMappa() {
		super();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("function called");
		try {
	        // onCreateView and onResume read appState, so this must succeed before them.
	        appState = (ArcheospotApp)getActivity().getApplicationContext();
		    selected = 0;
		    center = null;
		} catch (Exception e) {
			Log.e("Exception: " + e);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("function called");
		// Inflate the layout for this fragment 
		
		View view = inflater.inflate(R.layout.fragment_archeomap, container, false);
		
		try {
			
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.fragment_map_ll);
		
			// aggiunge l'immagine con il gestore di tracking gps
			final ImageView gps = (ImageView)view.findViewById(R.id.gpsimg);
		    // The icon shows the saved setting, which defaults to off when absent.
		    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("use_gps", false)) {
		    	gps.setImageResource(R.drawable.gps_tracker_on);
				Log.v("Tracking gps attivo.");
		    } else {
		    	gps.setImageResource(R.drawable.gps_tracker_off);
		    	Log.v("Tracking gps non attivo.");
		    }
		    gps.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View arg0) {
		    		try {
		    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    			SharedPreferences.Editor prefsEditor = prefs.edit();
			    		// Reads the stored value and inverts it, updating icon, preference and
			    		// location updates together. commit writes it at once, so onResume sees
			    		// the new value.
			    		if (prefs.getBoolean("use_gps",false)) {
			    			gps.setImageResource(R.drawable.gps_tracker_off);
			    			prefsEditor.putBoolean("use_gps", false);
			       			stopGpsTracking();
			    			Log.v("Tracking gps disattivato.");
			    		} else {
			    			gps.setImageResource(R.drawable.gps_tracker_on);
			    			prefsEditor.putBoolean("use_gps", true);
			       			enableGpsTracking();
			    			Log.v("Tracking gps attivato.");
			    		}
			    		prefsEditor.commit();
			    	} catch (Exception e) {
			        	Log.e(e);
			        }
		    	}
		    });

			// aggiunge la mappa al linearLayout del layout del fragment
			Context context = getMapContext();
			map = new ArcheospotMapView(context, getActivity());
			map.setClickable(true);
			map.setBuiltInZoomControls(true);
			// The map file lives in the app's internal files directory under the name in
			// R.string.mapfile.
			map.setMapFile(new File(context.getFilesDir()+"/"+getString(R.string.mapfile)));

			linearLayout.addView(map);
			
			
			// 0 means no point is pending. The id is reset to 0 so it is applied only once, either
			// here or in onResume.
			if (appState.getSelectedMapId() != 0) {
				Log.v("set map selected on point id:" + appState.getSelectedMapId());
				map.setSelected(appState.getSelectedMapId());
				appState.setSelectedMapId(0);
			}
			map.redrawPoints();
		} catch (Exception e) {
			Log.v("Exception: " + e);
			e.printStackTrace();
		}
		
		return view;
	}

	public void enableGpsTracking() {
		try {
			if (locationListener == null) {
				// Created lazily and bound to the current map, then reused until onDestroyView
				// clears it.
				locationListener = new ArcheospotLocationListener(map, getMapContext());
			}
			
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			
			// Registers one listener with both the network and GPS providers. Minimum time 0 and
			// distance 0 ask for every update each provider gives.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public void stopGpsTracking() {
		try {
			// If tracking was never enabled there is no listener to remove.
			if (locationListener != null) {
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}



	@Override
	public void onDestroy() {
		Log.v("function called");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		Log.v("function called");
		try {
			// use_gps
	        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("use_gps", false)) {
	       		enableGpsTracking();
	        } else {
	        	stopGpsTracking();
	        }

			map.redrawTiles();
			
			if (appState.getSelectedMapId() != 0) {
				Log.v("set map selected on point id:" + appState.getSelectedMapId());
				map.setSelected(appState.getSelectedMapId());
				appState.setSelectedMapId(0);
			}
			// Applies the center before the zoom, then clears it so later resumes keep the user's
			// own view.
			if (center != null) {
				map.setCenter(center);
				map.getController().setZoom(zoom);
				center = null;
			}
		} catch (Exception e) {
			Log.e(e);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Log.v("function called");
		
		// Stops updates even when the preference is on; onResume starts them again.
		stopGpsTracking();

		super.onPause();
	}

	@Override
	public void onDetach() {
		Log.v("function called");
		super.onDetach();
	}
	
	@Override
    public void onDestroyView() {
		Log.v("function called");
		// onPause has removed its updates; the next view gets a listener of its own
		locationListener = null;
		super.onDestroyView();
    }	
	
	/**
	 * Records the id without touching the map.
	 */
	public void highlight(int id) {
    	selected = id;
    }

	public void setSelected(int id) {
    	selected = id;   	
    	// Before onCreateView the map is null, and the id is only stored.
    	if (map != null) {
    		map.setSelected(selected);
    		map.redrawPoints();
    	}
    }

	public void setCenterOn(float latitude, float longitude, int zoom) {
		// A point with either coordinate at 0 is ignored: (0, 12.5) leaves any earlier pending
		// center unchanged.
		if (latitude != 0 && longitude != 0) {
			center = new GeoPoint(latitude, longitude);
			this.zoom = zoom;
		}
	}



	public void reloadOverlays() {
		// Does nothing until the map has been built.
		if (map != null) {
			// ricarica i punti sulla mappa
			map.redrawPoints();
		}
		
	}

}

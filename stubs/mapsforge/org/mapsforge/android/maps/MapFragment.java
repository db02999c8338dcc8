/*
 * Stand-in for the MapFragment of the mapsforge 0.3 map library, which no registry serves.
 * A support-library fragment whose activity is the context that map views are made with.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.support.v4.app.Fragment;

public class MapFragment extends Fragment {

	public Context getMapContext() {
		return getActivity();
	}
}

/*
 * Builds the map view, attaches one marker overlay to it, and refills that overlay from the site
 * database in redrawPoints. The site whose id matches the stored selected value gets the selected
 * marker and becomes the map center. Sites with missing or zero coordinates are skipped and
 * logged.
 */
package it.melmevan.android.archeospot.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;
import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;

import java.util.ArrayList;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

public class ArcheospotMapView extends MapView {
    
    private Context mapcontext, appcontext;

    private Drawable defaultMarker;
    private Drawable selectedMarker;
    private ArcheospotMapOverlay points;
    private int selected;
    private ArrayList<Integer> highlights;

    public ArcheospotMapView(Context _mapcontext, Context _appcontext) {
        super(_mapcontext);
        Log.v("function called");

        this.mapcontext = _mapcontext;
        this.appcontext = _appcontext;
        this.highlights = new ArrayList<Integer>();
        // 0 means no site starts selected unless a site's id converts to 0.
        this.selected = 0;

        defaultMarker = this.getResources().getDrawable(R.drawable.marker);
        selectedMarker = this.getResources().getDrawable(R.drawable.marker_selected);
        // The overlay gets the application context, because it casts that context to the app class
        // to show toasts and open tabs.
        points = new ArcheospotMapOverlay(defaultMarker, selectedMarker, true, appcontext, this);

        this.getOverlays().add(points);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The event is passed on for panning and zooming, but true is returned whatever the parent
        // returns.
        super.onTouchEvent(motionEvent);
        return true;
    }

    public void addHighlight(int _id) {
        this.highlights.add(_id);
    }

    public void setSelected(int _id) {
        this.selected = _id;
    }

    public void redrawPoints() {
        Log.v("function called");
        try {
            // cancello tutti gli overlay esistenti, prima di ri-aggiungere
            // le modifiche
            points.clear();

            DataSource dataSource = new DataSource(this.mapcontext);
            ArrayList<ArcheospotPoint> poi = dataSource.getSiti();

            for(int x=0; x < poi.size(); x++) {
                ArcheospotPoint point = poi.get(x);
                // A parse failure leaves the value at 0, so bad text and a real zero coordinate
                // are both rejected below.
                float lt=0, lg=0;
                try {
                    lt = Float.parseFloat(point.getLatitude());
                    lg = Float.parseFloat(point.getLongitude());
                } catch(Exception e) {
                }
                // A site needs both coordinates non-zero; for example, lat "41.9" with long "0" is
                // logged and skipped.
                if(lt != 0 && lg != 0) {
                    GeoPoint gpoint = new GeoPoint(lt, lg);
                    OverlayItem item = new OverlayItem(gpoint, point.getName(), point.getId());
                    // Integer.valueOf converts the site id for a numeric comparison. If the id is
                    // not numeric, it throws to the outer catch and the remaining sites are not
                    // added.
                    if(Integer.valueOf(this.selected).equals(Integer.valueOf(point.getId()))) {
                        points.addSelected(item);
                        this.setCenter(gpoint);
                    } else
                        points.addItem(item);

                } else {
                    Log.w("Ignorato il punto con id="+point.getId()+",title="+point.getName()+",lat="+point.getLatitude()+",long="+point.getLongitude()+": lat o long non valide");
                }
            }

            Log.v("Numero di siti visualizzati sulla mappa: " + points.size());
            // Refreshes the tiles so that the rebuilt markers appear.
            this.redrawTiles();
        } catch(Exception e) {
            Log.e("Exception: " + e);
            e.printStackTrace();
        }
    }
}

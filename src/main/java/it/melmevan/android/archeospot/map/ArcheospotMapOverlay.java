/*
 * Shows map markers for sites and manages a single highlighted marker, tracked by its list index
 * in prev. A tap highlights a marker and shows its title in a toast. A second tap on the same
 * marker restores it and opens a tab for the site, using the id stored in the item's snippet.
 * highlight(id) finds a marker by that id, highlights it and centers the map there. Markers are
 * redrawn only at zoom levels above 8.
 */
package it.melmevan.android.archeospot.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import it.melmevan.android.archeospot.ArcheospotApp;
import it.melmevan.android.archeospot.Log;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

public class ArcheospotMapOverlay extends ArrayItemizedOverlay {

    /**
     * Used only to reach the application object, which shows toasts and opens tabs.
     */
    private final Context context;
    private final ArcheospotApp appState;
    private final Drawable selectedMarker, defaultMarker;
    private MapView map;
    /**
     * List index of the highlighted marker, or -1 when none is highlighted; it is not the site id.
     */
    private int prev;

    public ArcheospotMapOverlay(Drawable defaultMarker, Drawable selected, boolean _alignMarker, Context context, MapView map) {
        super(defaultMarker, _alignMarker);
        this.context = context;
        this.appState = (ArcheospotApp)this.context.getApplicationContext();
        this.map = map;
        this.selectedMarker = selected;
        // Anchors the selected marker's bottom center on the point; a 50x40 drawable gets bounds
        // (-25,-40,25,0), so it sits above the location.
        this.selectedMarker.setBounds(0 - this.selectedMarker.getIntrinsicWidth() / 2, 0 - this.selectedMarker.getIntrinsicHeight(), this.selectedMarker.getIntrinsicWidth() / 2, 0);
        this.prev = -1;
        this.defaultMarker = defaultMarker;
    }

    /**
     * Adds the item first and then swaps its marker to the selected drawable; prev is not updated
     * here.
     */
    public void addSelected(OverlayItem _item) {
        this.addItem(_item);
        _item.setMarker(this.selectedMarker);
    }

    /**
     * Always returns true, so the tap is consumed even when an exception is logged.
     */
    @Override
    protected boolean onTap(int index) {
        String toastText;
        int id;
        try {
            // Se il "prev" è inizializzato a -1 vuol dire che era
            // fino ad adesso nessuno dei marker era nello stato "tapped"
            // pertanto si "illumina" quello che si è tappato
            if (prev == -1) {
                
                this.prev = index;
                OverlayItem item = createItem(index);
                item.setMarker(this.selectedMarker);
                map.redrawTiles();

                toastText = "" + item.getTitle();
                this.appState.showInfoToast(toastText);
                
            // se invece l'indice del marker tappato coincide con
            // l'indice salvato nella variabile "prev" significa che
            // l'utente ha tappato per la seconda volta il marker
            } else if (prev == index) {

                prev = -1;
                OverlayItem item = this.createItem(index);
                // The snippet must hold an integer site id; a non-numeric snippet throws here and
                // is caught below before the tab opens.
                id = Integer.parseInt(item.getSnippet());
                Log.v(" ** Ri-selezionato il marker sulla mappa (index: " + index + " - title: " + item.getTitle() + ")");
                item.setMarker(this.defaultMarker);
                map.redrawTiles();
                // The title toast is cancelled before the site's tab opens.
                this.appState.cancelInfoToast();
                this.appState.openTab(id, item.getTitle());
                
            // ultimo caso: hanno tappato un marker, ma NON il quello
            // selezionato nel passaggio precedente
            } else {
                
                // riporto il marker selezionato al suo stato originale
                OverlayItem item;
                // Restores the old marker before prev is overwritten, because prev is the only
                // record of which item to restore.
                item = createItem(this.prev);
                item.setMarker(this.defaultMarker);

                // attivo il nuovo selezionato
                this.prev = index;
                item = createItem(index);
                item.setMarker(this.selectedMarker);
                map.redrawTiles();

                toastText = "" + item.getTitle();
                this.appState.showInfoToast(toastText);
            }
        } catch(Exception e) {
            Log.e(" ~~ ArcheoSpot.onTap() -- Exception (2): " + e);
        }
        return true;
    }

    /**
     * Returns true, so long presses are consumed without any action.
     */
    @Override
    public boolean onLongPress(GeoPoint geoPoint, MapView mapView) {
        return true;
    }

    @Override
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        // Zoom levels 0 to 8 draw nothing, so markers only appear from zoom 9 upward.
        if(drawZoomLevel > 8)
            super.drawOverlayBitmap(canvas, drawPosition, projection, drawZoomLevel);
    }

    /**
     * Does a linear scan over the items. An item whose snippet does not parse as an integer throws
     * out of this method, because nothing here catches the exception.
     */
    public void highlight(int id) {
        Log.v("[highlight] Function called");
        OverlayItem item;
        // cerco il punto con il dato ID
        for(int x=0; x < this.size(); x++) {
            item = createItem(x);
            int pointid = Integer.parseInt(item.getSnippet());
            if(id == pointid) {
                // Restores the previously highlighted marker so that at most one marker stays
                // highlighted.
                if(this.prev != -1) {
                    OverlayItem prevHighlighted = createItem(this.prev);
                    prevHighlighted.setMarker(this.defaultMarker);
                }
                this.prev = x;
                item.setMarker(this.selectedMarker);
                GeoPoint point = item.getPoint();
                this.map.setCenter(point);
                this.map.redrawTiles();
                break;
            }
        }
    }
}

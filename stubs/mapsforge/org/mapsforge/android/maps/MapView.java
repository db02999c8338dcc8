/*
 * Stand-in for the MapView of the mapsforge 0.3 map library, which no registry serves. It renders
 * no map data: it paints a plain background and its overlays in a Web-Mercator projection around
 * the centre at the current zoom. The map file gives only the first view (centre and zoom) from
 * its header. A drag moves the centre; a tap without a drag goes to the overlays, topmost first.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final String MAGIC = "mapsforge binary OSM";
	private static final int MAX_ZOOM = 20;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private byte zoom = 0;
	private ZoomControls zoomControls;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out != null ? out : new Point();
			p.x = (int) Math.round(pixelX(in.getLongitude()) - pixelX(center.getLongitude()) + getWidth() / 2.0);
			p.y = (int) Math.round(pixelY(in.getLatitude()) - pixelY(center.getLatitude()) + getHeight() / 2.0);
			return p;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double worldX = pixelX(center.getLongitude()) + x - getWidth() / 2.0;
			double worldY = pixelY(center.getLatitude()) + y - getHeight() / 2.0;
			double lon = worldX / worldSize() * 360 - 180;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
			return new GeoPoint(lat, lon);
		}
	};

	/**
	 * Any context is accepted here, while the mapsforge 0.3 MapView throws
	 * IllegalArgumentException unless its context is one of the library's map activities; the
	 * overlay test builds one from the application context.
	 */
	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private double worldSize() {
		return 256.0 * (1L << zoom);
	}

	private double pixelX(double longitude) {
		return (longitude + 180) / 360 * worldSize();
	}

	private double pixelY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public byte getZoomLevel() {
		return zoom;
	}

	public void setCenter(GeoPoint geoPoint) {
		center = geoPoint;
		redrawTiles();
	}

	void setZoom(int zoomLevel) {
		zoom = (byte) Math.max(0, Math.min(MAX_ZOOM, zoomLevel));
		if (zoomControls != null) {
			zoomControls.setIsZoomInEnabled(zoom < MAX_ZOOM);
			zoomControls.setIsZoomOutEnabled(zoom > 0);
		}
		redrawTiles();
	}

	public void setBuiltInZoomControls(boolean builtIn) {
		if (builtIn && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!builtIn && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	/**
	 * Reads the header of a map file in mapsforge's binary format: the centre of its bounding box
	 * or its start position becomes the centre, its start zoom the zoom.
	 */
	public void setMapFile(File mapFile) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(mapFile))) {
			byte[] magic = new byte[MAGIC.length()];
			in.readFully(magic);
			if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
				throw new IOException("not a map file: " + mapFile);
			}
			// header size, file version, file size, date of creation
			in.readInt();
			in.readInt();
			in.readLong();
			in.readLong();
			int minLat = in.readInt(), minLon = in.readInt(), maxLat = in.readInt(), maxLon = in.readInt();
			in.readShort(); // tile size
			in.skipBytes(readVbeU(in)); // projection name
			byte flags = in.readByte();
			GeoPoint start = new GeoPoint((minLat + maxLat) / 2e6, (minLon + maxLon) / 2e6);
			if ((flags & 0x40) != 0) {
				start = new GeoPoint(in.readInt() / 1e6, in.readInt() / 1e6);
			}
			if ((flags & 0x20) != 0) {
				setZoom(in.readByte());
			}
			setCenter(start);
		} catch (IOException e) {
			Log.e("MapView", "map file " + mapFile + ": " + e);
		}
	}

	private static int readVbeU(DataInputStream in) throws IOException {
		int value = 0, shift = 0, b;
		do {
			b = in.readUnsignedByte();
			value |= (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	/** A map takes all the room that its parent offers. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(getDefaultSize(0, widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getDefaultSize(0, heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	/**
	 * Only schedules a repaint of the background and overlays, whereas the library's MapView
	 * renders its map tiles again.
	 */
	public void redrawTiles() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(242, 239, 233));
		Point drawPosition = new Point((int) (pixelX(center.getLongitude()) - getWidth() / 2.0),
				(int) (pixelY(center.getLatitude()) - getHeight() / 2.0));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, drawPosition, projection, zoom);
		}
	}

	/**
	 * Only one-finger drags and taps are handled: long presses never reach Overlay.onLongPress and
	 * there is no pinch zoom, both of which mapsforge 0.3 handles.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragged = true;
				center = projection.fromPixels((int) (getWidth() / 2 - (event.getX() - lastX)),
						(int) (getHeight() / 2 - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
				redrawTiles();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}

/*
 * Shows a list of images one at a time inside a given container. The constructor inflates the
 * slideshow layout, adds it to the container and attaches a touch listener to the image. It shows
 * nothing until show is called. show moves the current index by FIRST, LAST, NEXT, PREV or a
 * direct index, and updateImage then starts an asynchronous download. Thumb mode hides the counter
 * and caption and requests a thumbnail URL. Full mode shows a loading placeholder, the counter and
 * the caption.
 */
package it.melmevan.android.archeospot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.melmevan.android.archeospot.database.ArcheospotImage;
import it.melmevan.android.archeospot.utility.DownloadImageTask;

import java.util.ArrayList;

public class ArcheospotSlideshow {

	/**
	 * Commands are negative so show can tell them apart from a direct index, which is 0 or more.
	 */
	public static final int FIRST = -1;
	public static final int LAST = -2;
	public static final int NEXT = -3;
	public static final int PREV = -4;

	public static final int TYPE_THUMB = 1;
	public static final int TYPE_FULL = 2;

	private ImageView img;
	private TextView tv, didascalia;
	private ViewGroup container;
	private int current;
	private ArrayList<ArcheospotImage> imglist;
	private Context context;
	private int type = TYPE_FULL;

	public ArcheospotSlideshow(Context _context, ViewGroup _container,
			ArrayList<ArcheospotImage> _imglist, int _type) {
		container = _container;
		context = _context;
		imglist = _imglist;
		current = 0;
		type = _type;

		// create content
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; its root layout is added to the container below.
		View layout = inflater.inflate(R.layout.slideshow_fullimage, null);

		LinearLayout ll = (LinearLayout) layout
				.findViewById(R.id.layout_root);

		img = (ImageView) layout.findViewById(R.id.image);
		tv = (TextView) layout.findViewById(R.id.tv_count);
		didascalia = (TextView) layout.findViewById(R.id.tv_descr);
		
		if (_type == TYPE_THUMB)
		{
			// Thumbnails are stretched to fill the image view.
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		img.setOnTouchListener(new ArcheospotSlideshowOnTouchListener(context,
				this));

		container.addView(ll);

		Log.v("Creato slideshow con " + imglist.size() + " immagini");
	}

	public Context getContext() {
		return context;
	}

	private void updateImage() {
		// Also covers an empty list: FIRST sets 0 and LAST sets -1, and both are rejected here
		// with a warning.
		if (current < 0 || current >= imglist.size()) {
			Log.w("Errore, posizione current " + current + " non valida.");
			return;
		}

		ArcheospotImage archeospot_image = imglist.get(current);

		if (type == TYPE_THUMB) {
			tv.setVisibility(View.GONE);
			didascalia.setVisibility(View.GONE);

			new DownloadImageTask(img).execute(archeospot_image.getUrl()
					+ "&tb=2");
		} else {
			img.setImageResource(R.drawable.loading_image);

			new DownloadImageTask(img).execute(archeospot_image
					.getUrl());
			
			// Counter is one-based: with current 1 in a list of 5 it reads "2 di 5 immagini
			// trovate".
			tv.setText(""+(current+1)+" di "+imglist.size()+" immagini trovate");
			didascalia.setText(archeospot_image.getDidascalia());
		}
	}

	public void show(int _n) {
		Log.v("_n=" + _n);

		if (_n == FIRST) {
			Log.v("Going to first");
			current = 0;

			updateImage();
		} else if (_n == LAST) {
			Log.v("Going to last");
			current = imglist.size() - 1;

			updateImage();
		} else if (_n == NEXT) {
			// NEXT wraps around: from index 4 of 5 it goes to 0. PREV from 0 goes to the last
			// index.
			if (current + 1 < imglist.size())
				current++;
			else
				current = 0;

			updateImage();
		} else if (_n == PREV) {
			if (current - 1 >= 0)
				current--;
			else
				current = imglist.size() - 1;

			updateImage();
		} else if (_n >= 0 && _n < imglist.size()) {
			current = _n;

			updateImage();
		} else {
			Log.w("Valore non valido");
		}
	}

	public ArcheospotImage getCurrent() {
		// Throws on an empty list, because current stays 0.
		return imglist.get(current);
	}

	public ArrayList<ArcheospotImage> getList() {
		return imglist;
	}
}

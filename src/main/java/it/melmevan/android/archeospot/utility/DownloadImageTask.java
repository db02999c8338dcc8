/*
 * Fetches a bitmap from a URL on a background thread and then, on the UI thread, puts it into the
 * ImageView given at construction. A failed fetch or undecodable data leaves the view as it was.
 */
package it.melmevan.android.archeospot.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import it.melmevan.android.archeospot.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Funzione usata per caricare l'immagine di anteprima nel menu della
 * ricerca.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		try {

			// Only the first argument is read, so any further URLs passed to execute are ignored.
			InputStream in = new URL(urls[0]).openStream();
			bitmap = BitmapFactory.decodeStream(in);

		} catch (Exception e) {
			// Any failure, from a malformed URL to a network or decode error, is logged here and
			// the method returns null.
			Log.e("Error " + e.getMessage());

			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// On null the view keeps whatever image it already had.
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}

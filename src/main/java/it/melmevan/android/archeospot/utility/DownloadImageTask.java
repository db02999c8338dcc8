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
	ImageView bmImage;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];

		Bitmap mIcon11 = null;
		try {

			InputStream in = new URL(urldisplay).openStream();
			mIcon11 = BitmapFactory.decodeStream(in);

		} catch (Exception e) {
			Log.e("Error " + e.getMessage());

			e.printStackTrace();
		}
		return mIcon11;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// On null the view keeps whatever image it already had.
		if (result != null) {
			bmImage.setImageBitmap(result);
		}
	}
}

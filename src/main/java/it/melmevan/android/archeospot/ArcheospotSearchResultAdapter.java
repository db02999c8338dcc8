package it.melmevan.android.archeospot;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.melmevan.android.archeospot.database.ArcheospotImage;
import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;
import it.melmevan.android.archeospot.utility.DownloadImageTask;

import java.util.ArrayList;

/**
 * Binds search result rows (_id, title, descrshort, id_point) to searchresultitem views. Each row
 * gets a thumbnail of the point's first image, loaded in the background.
 */
public class ArcheospotSearchResultAdapter extends CursorAdapter {

	private DataSource dataSource;

	protected static void vDebug(String msg) {
		android.util.Log.v("ArcheoSpot", "SearchResultAdapter" + msg);
	}

	protected static void eDebug(String msg) {
		android.util.Log.e("ArcheoSpot", "SearchResultAdapter" + msg);
	}

	public ArcheospotSearchResultAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		// One DataSource per adapter, used in bindView to look up each row's point.
		dataSource = new DataSource(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return super.getView(position, view, parent);
	}

	/**
	 * Funzione chiamata dalla lista da parte di CursorAdapter
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			ViewHolder holder = (ViewHolder) view.getTag();

			// The views are looked up once, while the view has no ViewHolder tag. Every bind,
			// of a new or a recycled view, sets the row's content.
			if (holder == null) {
				vDebug("Id: "
						+ cursor.getString(cursor.getColumnIndexOrThrow("_id"))
						+ " Title: "
						+ cursor.getString(cursor
								.getColumnIndexOrThrow("title")));

				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.sr_title);

				holder.descr = (TextView) view.findViewById(R.id.sr_descr);

				holder.icon = (ImageView) view.findViewById(R.id.sr_icon);

				view.setTag(holder);
			}

			// Id reale
			holder.id = cursor.getInt(cursor
					.getColumnIndexOrThrow("id_point"));

			// A recycled row shows the placeholder until its own thumbnail arrives.
			holder.icon.setImageResource(R.drawable.loading_image);

			// Prendo il punto dal database
			ArcheospotPoint point = dataSource.getPointById(cursor
					.getInt(cursor.getColumnIndexOrThrow("id_point")));

			if (point != null) {
				ArrayList<ArcheospotImage> pointImgs = point.getImgs();
				if (pointImgs.size() > 0) {
					// "&tb=1" is appended, so the image URL must already contain a query
					// string. Only the first image is fetched; no request is made when the
					// point is missing or has no images.
					new DownloadImageTask(holder.icon)
							.execute(pointImgs.get(0).getUrl() + "&tb=1");
				}
			}

			holder.title.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("title")));

			// descrshort is rendered as HTML and can scroll inside the row.
			holder.descr.setText(Html.fromHtml(cursor.getString(cursor
					.getColumnIndexOrThrow("descrshort"))));

			holder.descr.setMovementMethod(new ScrollingMovementMethod());

		} catch (Exception ex) {
			eDebug(".bindView() -- Exception: " + ex);
		}
	}

	/**
	 * Crea una nuova riga nella lista, utilizzando il layout generale per tutte
	 * le righe "searchresultitem.xml"
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// CursorAdapter binds the new row right after this.
		return inflater.inflate(R.layout.searchresultitem, viewGroup,
				false);
	}

	/**
	 * Stored tuple (object)
	 */
	static class ViewHolder {
		TextView title;

		TextView descr;

		ImageView icon;

		int id;
	}

}

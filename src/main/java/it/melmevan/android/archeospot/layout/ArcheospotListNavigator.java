/*
 * A spinner adapter whose rows are a title and an icon held in two parallel lists that addItem and
 * remItem keep in step by index. getView builds the collapsed row from the listnavigation layout,
 * and getDropDownView builds the open-list rows from listnavigationitem. Both store a ViewHolder
 * as the view's tag, so a recycled view can be refilled without looking up its children again.
 * getCount and getItem read only the titles, and each icon is used only when a row is drawn.
 */
package it.melmevan.android.archeospot.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.melmevan.android.archeospot.Log;
import it.melmevan.android.archeospot.R;

import java.util.ArrayList;

public class ArcheospotListNavigator extends BaseAdapter {
	
    /**
     * Index i of listTitles and index i of listDrawable describe the same row.
     */
    private ArrayList<String>listTitles;
    private ArrayList<Drawable> listDrawable;
    private LayoutInflater mInflator;
    private Context mContext;
    
 
    // constructor
    public ArcheospotListNavigator(Context context) { 
		Log.v("function called");
		try {
	        this.mContext = context;
	        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        listTitles = new ArrayList<String>();
	        listDrawable = new ArrayList<Drawable>();
		} catch (Exception e) {
			Log.e(e);
		}
		return;
    }
    
    @Override
    public int getCount() {
        return listTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // A position out of range is logged, and null is returned in place of a title.
        Object item=null;
		try {
			item = listTitles.get(position);
		} catch (Exception e) {
			Log.e(e);
		}
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after remItem every later row's id drops by one.
        return position;
    }

    public int addItem(String title, Drawable d) {
		try {
	    	listTitles.add(title);
	    	listDrawable.add(d);
		} catch (Exception e) {
			Log.e(e);
		}
    	// Returns the index of the row just added, which is the last index: after two adds on an
    	// empty adapter it returns 1.
    	return listTitles.size()-1;
    }

    /**
     * Removes the same index from both lists so they stay aligned. An out-of-range index is not
     * caught here and throws to the caller.
     */
    public void remItem(int index) {
    	listTitles.remove(index);
    	listDrawable.remove(index);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        ViewHolder holder;
        
        if (localView == null) {
		    try {
            	// Inflated against parent for its layout params but not attached, since the
            	// adapter's caller adds the row itself.
            	localView = mInflator.inflate(R.layout.listnavigation, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) localView.findViewById(R.id.icon);
                holder.title = (TextView) localView.findViewById(R.id.title);
                localView.setTag(holder);
		    } catch (Exception e) {
				Log.e(e);
				// If the row cannot be built, null is returned to the caller.
				return null;
		    }
        } else {
		    // altrimenti recupera il ViewHolder già associato alla view
		    try {
		    	holder = (ViewHolder) localView.getTag();
		    } catch (Exception e) {
				Log.e(e);
				// If the tag is not a ViewHolder, the recycled view is returned as it was, without
				// new title or icon.
				return localView;
		    }
        }
        // imposta i valori di titolo e icona
        try {
		    // Fills title and icon by position. A failure is logged and the view is still
		    // returned.
		    holder.title.setText(listTitles.get(position));
		    holder.icon.setImageDrawable(listDrawable.get(position));
        } catch (Exception e) {
			Log.e(e);
        }
        return localView;
    }
    
    /**
     * Caches the icon and title views of one inflated row.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * Works the same as getView but inflates listnavigationitem, the layout used for rows of the
     * open drop-down list.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        ViewHolder holder;
        
        if (localView == null) {
		    try {
            	localView = mInflator.inflate(R.layout.listnavigationitem, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) localView.findViewById(R.id.icon);
                holder.title = (TextView) localView.findViewById(R.id.title);
                localView.setTag(holder);
		    } catch (Exception e) {
				Log.e(e);
				return null;
		    }
        } else {
		    // altrimenti recupera il ViewHolder già associato alla view
		    try {
		    	holder = (ViewHolder) localView.getTag();
		    } catch (Exception e) {
				Log.e(e);
				return localView;
		    }
        }
        // imposta i valori di titolo e icona
        try {
		    holder.title.setText(listTitles.get(position));
		    holder.icon.setImageDrawable(listDrawable.get(position));
        } catch (Exception e) {
			Log.e(e);
        }
        return localView;
    }

}

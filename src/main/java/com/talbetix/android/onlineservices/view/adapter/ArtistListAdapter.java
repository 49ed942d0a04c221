/*
 * Binds Artist items to rows of artist_list_item, each showing getFullName in one TextView.
 * Recycled views carry their ArtistView holder in the tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Artist;

import java.util.ArrayList;

public class ArtistListAdapter extends ArrayAdapter<Artist> {
    
	private static final String TAG = ArtistListAdapter.class.getSimpleName();
	
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * The same list is passed to the superclass, so getCount and this field read the same data.
     */
    private final ArrayList<Artist> artists;
    
	public ArtistListAdapter(Context context, int textViewResourceId, ArrayList<Artist> artists) {
		super(context, textViewResourceId, artists);
		this.artists = artists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ArtistView artistView;
		
        // convertView is null only when the list has no row to reuse.
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.artist_list_item, null);
            
            artistView = new ArtistView();
            artistView.artistName = (TextView) rowView.findViewById(R.id.artist_name);
            rowView.setTag(artistView);
        }
        else {
        	artistView = (ArtistView) rowView.getTag();
        }
        
     	// Reads from the field list directly instead of getItem.
     	Artist artist = artists.get(position);
     	artistView.artistName.setText(artist.getFullName());
         
        return rowView;
    }

    protected static class ArtistView {
        protected TextView artistName;
    }
	
}

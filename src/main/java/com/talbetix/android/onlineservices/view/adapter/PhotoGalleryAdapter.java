/*
 * Feeds gallery items to a view that scrolls without end. It reports Integer.MAX_VALUE rows and
 * wraps every position back into the item list with checkPosition. For each call, getView inflates
 * a new page, loads the item's remote image, and sets its title and, when captions are on, its
 * caption, both parsed as HTML. The item count used for wrapping is read once, in the constructor.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.utility.Logging;
import com.bravilin.utils.widgets.RemoteImageView;

import java.util.List;

public class PhotoGalleryAdapter extends BaseAdapter {

	
	@Override
	public int getCount() {
		// The largest int, so scrolling never reaches an end; getRealCount gives the actual item
		// count.
		return Integer.MAX_VALUE;
	}
	public int getRealCount() {
		return this.size;
	}

	@Override
	public Object getItem(int position) {
		position = checkPosition(position);
		return galleryItems.get(position);		
	}

	@Override
	public long getItemId(int position) {
		return checkPosition(position);
	}
	
	private int currentPosition;
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Maps any position into 0..size-1. With size 5, position 12 gives 2, and -3 gives -3 % 5 =
	 * -3, then -3 + 5 = 2. With size 0 the position comes back unchanged.
	 */
	public int checkPosition(int position) {
		if(size != 0) {
			position = position % size;
			if (position < 0)
				position += size;
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Records the raw, unwrapped position of the last page built.
		this.currentPosition = position;
		root = inflater.inflate(R.layout.gallery_full_item, null);
		
		// With no items, the page is returned as inflated, with nothing bound.
		if(galleryItems.size() > 0 ) {
			GalleryItem galleryItem = galleryItems.get(checkPosition(position));
			RemoteImageView imageView = (RemoteImageView)root.findViewById(R.id.gallery_image);
			imageView.setImageURL(galleryItem.getImage());
			
			//Text displayed at the top of the gallery
			TextView titleView = (TextView)root.findViewById(R.id.title);
			titleView.setText(Html.fromHtml(galleryItem.getTitle()));
			
			// When captions are hidden, the whole caption container is removed, not just the text
			// blanked.
			if(visible) {
				//Caption for the image
				TextView captionView = (TextView)root.findViewById(R.id.caption);
				captionView.setText(Html.fromHtml(galleryItem.getCaption()));
			}
			else {
				View captionView = root.findViewById(R.id.caption_container);
				captionView.setVisibility(View.GONE);
			}
		}
		return root;
	}

	private View root;
	
	private List<GalleryItem> galleryItems;
	private Context context;
	private int size;
	private boolean visible = true;
	
	private LayoutInflater inflater;
	
	private static final Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = MiniGalleryAdapter.class.getSimpleName();

	
	public PhotoGalleryAdapter(List<GalleryItem> galleryItems, Context context) {
		this.galleryItems = galleryItems;
		this.context = context;
		// The count is fixed here, so items added to the list later are never reached by wrapping.
		this.size = galleryItems.size();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCaptionVisible(boolean visible) {
		this.visible = visible;
	}
}

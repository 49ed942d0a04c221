/*
 * Feeds a horizontally scrolling gallery that appears to loop endlessly: getCount reports
 * Integer.MAX_VALUE whenever items exist, and checkPosition folds any requested position back onto
 * the real list. getView builds a fresh item view each time and loads the remote image with a crop
 * callback sized to the screen width and a fixed 185dp height. It also sets the caption and type
 * icons, and wires a click that opens either a video link or the photo gallery screen.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.view.activity.GalleryActivity;
import com.bravilin.utils.widgets.RemoteImageView;

import java.util.List;

/**
 * The Gallery adapter to display each image item with the caption
 */
public class MiniGalleryAdapter extends BaseAdapter {
	private static final Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = MiniGalleryAdapter.class.getSimpleName();
	/**
	 * Raw position last passed to getView, not wrapped by checkPosition.
	 */
	private int currentPosition;
	private List<GalleryItem> galleryItems;
	private Context context;
	private int size;
	private LayoutInflater inflater;
	private float density;
	private int width;
	private int height;

	public MiniGalleryAdapter(List<GalleryItem> galleryItems, Context context) {
		this.galleryItems = galleryItems;
		this.context = context;
		this.size = galleryItems == null ? 0 : galleryItems.size();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		density = context.getResources().getDisplayMetrics().density;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// 185dp in pixels, rounded: with density 2.0, 185 * 2 + 0.5 = 370.5, cast to 370.
		height = (int) (185 * density + 0.5f);
	}

	@Override
	public int getCount() {
		// Small hack to force the left and right scrolling: We return the
		// maximum number possible, or 0 when there is no item to repeat
		return size == 0 ? 0 : Integer.MAX_VALUE;
	}

	public int getRealCount() {
		return size;
	}

	@Override
	public Object getItem(int i) {
		return galleryItems.get(checkPosition(i));
	}

	@Override
	public long getItemId(int i) {
		return checkPosition(i);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Folds a position into 0..size-1; Java's % keeps the dividend's sign, so negatives are
	 * shifted up: with size 5, 12 becomes 2 and -3 becomes -3 + 5 = 2. With size 0 the position is
	 * returned unchanged.
	 */
	public int checkPosition(int position) {
		if (size != 0) {
			position = position % size;

			if (position < 0) {
				position += size;
			}
		}
		return position;
	}

	private View root;

	/**
	 * Build each item view and caption
	 */
	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		// The view argument is not reused; a new item is inflated for each call, and root ends up
		// holding the latest one.
		currentPosition = position;
		// Init whole view

		root = inflater.inflate(R.layout.gallery_mini_item, null);
		final GalleryItem galleryItem = galleryItems.get(checkPosition(position));
		RemoteImageView imageView = (RemoteImageView) root.findViewById(R.id.gallery_image);
		imageView.setRemoteImageCallback(new RemoteImageView.RemoteImageCallback() {
			
			@Override
			public Bitmap onProcess(RemoteImageView remoteImageView, Bitmap bitmap) {
				LOG.d(TAG, "setRemoteImageCallback.onProcess" + bitmap.getHeight());
				Matrix cropMatrix = new Matrix();
				float scale;
				float dx = 0;
				int dwidth = bitmap.getWidth();
				int dheight = bitmap.getHeight();
				
			    int vwidth = width;
				int vheight = height;
				
				// Center-crop: a bitmap relatively wider than the view is scaled to the view
				// height and shifted left by half the overflow; otherwise it is scaled to the
				// width. For 800x400 into 720x370, 296000 > 288000, so scale is 0.925, scaled
				// width 740, dx -10, translated by (int)(-9.5) = -9 and then by 1 more, ending at
				// -8.
				if (dwidth * vheight > vwidth * dheight) {
					scale = (float) vheight / (float) dheight; 
					dx = (vwidth - dwidth * scale) * 0.5f;
				} else {
					scale = (float) vwidth / (float) dwidth;
				}
				
				cropMatrix.setScale(scale, scale);
				cropMatrix.postTranslate((int) (dx + 0.5f), 0);
				cropMatrix.postTranslate(1, 0);
				remoteImageView.setScaleType(ImageView.ScaleType.MATRIX);
				remoteImageView.setImageMatrix(cropMatrix);
				return bitmap;
			}

		});
		imageView.setImageURL(galleryItem.getImage());
		
		TextView captionView = (TextView) root.findViewById(R.id.caption);
		// Concatenating with a String turns the parsed HTML into its plain text.
		captionView.setText("       " + Html.fromHtml(galleryItem.getTitle()));

		if (galleryItem.getType().equals("video")) {
			((ImageView) root.findViewById(R.id.icon))
					.setImageDrawable(context.getResources().getDrawable(R.drawable.career_advice_icon_video));
			((ImageView) root.findViewById(R.id.play_button))
				.setImageDrawable(context.getResources().getDrawable(R.drawable.career_advice_play_video));
		} else {
			((ImageView) root.findViewById(R.id.icon))
					.setImageDrawable(context.getResources().getDrawable(R.drawable.career_advice_icon_photo));

		}
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (galleryItem.getType().equals("video")) {
					String url1 = "http://www.youtube.com/watch?v=" + galleryItem.getEntryId();
					LOG.d(TAG, "play url" + url1);
					Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
					// Needed because the context may not be an Activity, and starting an activity
					// from another context requires a new task.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				} else if (galleryItem.getType().equals("photo_event")) {
					Intent intent2 = GalleryActivity.createIntent(
							context, galleryItem.getTitle());
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}
			}
			
		});

		LOG.d(TAG, "GalleryItemFragment crated" + galleryItem.getTitle());
		return root;
	}
}

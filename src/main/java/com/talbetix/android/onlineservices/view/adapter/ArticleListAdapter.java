/*
 * Binds Article items to rows of article_list_item, each with a title parsed as HTML and an
 * optional remote thumbnail. Row views are recycled through a ViewHolder stored in the view tag,
 * and items come from the ArrayAdapter's own list through getItem.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Article;
import com.talbetix.android.onlineservices.utility.Logging;
import com.bravilin.utils.widgets.RemoteImageView;

import java.util.List;

public class ArticleListAdapter extends ArrayAdapter<Article> {
    
	protected final static Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = ArticleListAdapter.class.getSimpleName();

    /**
     * The inflater is taken from the adapter's context at construction.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
	public ArticleListAdapter(Context context, int textViewResourceId, List<Article> articles) {
		super(context, textViewResourceId, articles);
	}
	
	/**
	 * headerView is declared, but getView fills only titleView and imageView.
	 */
	private class ViewHolder {
		protected TextView titleView;
		protected TextView headerView;
		protected RemoteImageView imageView;		
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder viewHolder;
		if (view == null) {
			view =  inflater.inflate(R.layout.article_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.imageView = (RemoteImageView) view.findViewById(R.id.image);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Article article = getItem(position);	 
		// A null item leaves the recycled row showing its previous content.
		if (article != null) {
			
			// Both branches set the image visibility, so a reused row does not keep the previous
			// article's image state.
			if (article.getPhotoThumb() != null) {
				viewHolder.imageView.setImageURL(article.getPhotoThumb());
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			
			// Html.fromHtml turns markup in the title into styled text, so tags are not shown
			// literally.
			viewHolder.titleView.setText(Html.fromHtml(article.getTitle()));
		}
		
		return view;
	}
}

/*
 * Loads up to five news stories from the BMI service and turns each into an Article. The request
 * asks for image widths that match the screen density. Photo values are prefixed with the service
 * base URL. It uses FeedHelper's plain stream rather than the authenticated one.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.data.model.Article;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class ArticleHelper extends FeedHelper {
	/**
	 * Log tag for this class
	 */
	protected static final String	TAG	= ArticleHelper.class.getSimpleName();

	public static List<Article> loadArticles(Context context) throws Exception {

		final List<Article> articles = new ArrayList<Article>();

		// limit=5 caps the result at five stories. The density widths are appended right after the
		// empty offset parameter, for example ...&offset=&thumb_width=180&full_width=600 on an
		// xhdpi screen.
		final String feedUrl = BmiApplication.BMI_SERVICE_URL + "/api?v="+BmiApplication.BMI_SERVICE_VERSION+"&r=stories&at2x=&detail=yes&caption_length=200&category=2680&pre=&id=&limit=5&offset="
				+ getArticleUrl(context);

		final InputStream is = getInputStream(feedUrl);
		final ObjectMapper m = new ObjectMapper();

		final JsonNode rootNode = m.readValue(is, JsonNode.class);

		// The root must carry a news array; otherwise get returns null and this call throws
		// NullPointerException.
		final Iterator<JsonNode> newsNodes = rootNode.get("news").getElements();
		while (newsNodes.hasNext()) {
			final JsonNode articleNode = newsNodes.next();
			final Article article = createArticleObject(articleNode);
			articles.add(article);
		}

		return articles;

	}

	public static Article createArticleObject(JsonNode node) {
		final Article article = new Article();

		final JsonNode title = node.get("title");
		final JsonNode photoThumb = node.get("photo_thumb");
		final JsonNode photoFull = node.get("photo_full");
		final JsonNode photoCaption = node.get("photo_caption");
		final JsonNode photoCredit = node.get("photo_credit");
		final JsonNode body = node.get("body");
		final JsonNode blurb = node.get("blurb");
		final JsonNode entryId = node.get("entry_id");
		final JsonNode date = node.get("date");
		final JsonNode permalink = node.get("permalink");

		// Every field except permalink must be present, since each getter is called on the node
		// without a null check. Only permalink may be absent, and it then stays null.
		article.setTitle(title.getTextValue());
		// Photo values are prefixed with BMI_SERVICE_URL, so they are taken as paths on that host.
		article.setPhotoThumb(BmiApplication.BMI_SERVICE_URL + photoThumb.getTextValue());
		article.setPhotoFull(BmiApplication.BMI_SERVICE_URL + photoFull.getTextValue());
		article.setPhotoCaption(photoCaption.getTextValue());
		article.setPhotoCredit(photoCredit.getTextValue());
		article.setBody(body.getTextValue());
		article.setBlurb(blurb.getTextValue());
		article.setEntryId(entryId.getTextValue());
		article.setDate(date.getTextValue());
        article.setPermalink(permalink == null ? null : permalink.getTextValue());

		return article;
	}

	private static String getArticleUrl(Context context) {
		String thumbUrlString = "";

		final float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14f, context
						.getResources().getDisplayMetrics());

		final int dpi = context.getResources().getDisplayMetrics().densityDpi;

		// DENSITY_XHIGH is 320 dpi and DENSITY_HIGH is 240. The widths scale with density from the
		// 90/300 base: 1.5 times gives 135/450, and 2 times gives 180/600.
		if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
			thumbUrlString = "&thumb_width=180&full_width=600";
		}
		else if (dpi >= DisplayMetrics.DENSITY_HIGH) {
			thumbUrlString = "&thumb_width=135&full_width=450";
		}
		else {
			thumbUrlString = "&thumb_width=90&full_width=300";
		}

		return thumbUrlString;
	}
}

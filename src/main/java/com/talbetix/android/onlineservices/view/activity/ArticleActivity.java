/*
 * Shows one article passed in the start intent. onCreate reads the serialized Article, copies its
 * fields, and builds an HTML page from a head that links a stylesheet in the app's assets and a
 * body of styled divs. It then loads that page into a WebView. The header share icon sends an
 * ACTION_SEND intent built by shareArticle through a chooser. getHtmlBody rewrites the date field
 * into display form, so later sharing uses the formatted date.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Article;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.utility.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleActivity extends BmiActivity {
	
	private static final String TAG = ArticleActivity.class.getSimpleName();
	
	protected final static Logging LOG = Logging.getInstance(Log.ERROR);
	
	private WebView webView;
	
	private Article article;
	
	private String title;
	
	private String photo;
	
	private String caption;
	
	private String date;
	
	private String body;
	
	private String css;
	
	private String permalink;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        setContentView(R.layout.article);
        TextView titleView = (TextView) findViewById(R.id.main_header_text);
        titleView.setVisibility(View.VISIBLE);
        
        // getExtras() returns null when the intent has no extras, so this activity expects to be
        // started through createIntent, which stores the article under this key.
        article = (Article)getIntent().getExtras().getSerializable("article");
        LOG.d(TAG, "Got article");
        if(article != null){
        	// The fields must be copied before the head and body are built, since both read them.
        	// With no article the fields stay null and no page is loaded.
        	parseArticleObject();
        	String htmlString = getHtmlHead() + getHtmlBody();
        	loadBmiWebView(htmlString);
        }
        
        // setup share icon
        ImageView shareIcon = (ImageView)findViewById(R.id.header_share_icon);
        shareIcon.setVisibility(View.VISIBLE);
        
        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                
            	// With the flag false, sharing goes straight to Link when a permalink exists and
            	// to Text Content otherwise. The selection dialog below runs only when the flag is
            	// true.
            	boolean allowUserToSelectWhatToShare = false;//change to true if you want to allow sharing of html/text
            	
                if (!allowUserToSelectWhatToShare)
                	shareArticle(permalink != null ? "Link" : "Text Content");
                else{
                	//Display dialog
                    final ArrayList<Option> shareOptions = new ArrayList<Option>();
                    shareOptions.add(new Option("Link", "Link"));
                    shareOptions.add(new Option("Text Content","Text Content"));
                    shareOptions.add(new Option("HTML Content","HTML Content"));
                    
                    final Dialog shareDialog = NotificationUtil.getSelectDialog(ArticleActivity.this, "Share what?", shareOptions);
                
                    ListView dialogListView = (ListView) shareDialog.findViewById(R.id.dialog_list);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows appear in the order of shareOptions, so the clicked
                                // position indexes that same list. The option's name is the label
                                // that shareArticle matches.
                                Option shareWhatOption = shareOptions.get(position);
                                String whatToShare = shareWhatOption.getName();
                                shareDialog.dismiss();
                                shareArticle(whatToShare);
                            }

                        });

                    shareDialog.show();
                    
                }
            }
        });
    }
	private void shareArticle(String whatToShare)
    {
		//Intent Builder...
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);

        // The subject is the title with HTML markup stripped, and the Link branch reuses it as the
        // first line of the text.
        String subjectPlainText = Html.fromHtml(title).toString();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subjectPlainText);

        if (whatToShare.equals("Link"))
        {
        	sharingIntent.putExtra(Intent.EXTRA_TEXT,subjectPlainText+"\n\n" + permalink + "\n\nShared from Tunehall App.");
            sharingIntent.setType("text/plain");

        }
        else if (whatToShare.equals("Text Content"))
        {
        	// Text Content is the date, a blank line, then the body with markup stripped, ending
        	// with the signature line; a null date or body is left out.
        	String shareText = "";
    		if(date!=null)
    			shareText+=date+"\n\n";
    		if(body!=null)
    			shareText+=Html.fromHtml(body).toString();
    		
    		shareText+="\n\nShared from Tunehall App.";
    		
        	sharingIntent.putExtra(Intent.EXTRA_TEXT,shareText);
            sharingIntent.setType("text/plain");
        }
        else if (whatToShare.equals("HTML Content"))
        {
        	//Share the article rendered in HTML instead of sending them a link
        	//title is in the subject
        	//Add any other date or photo into the HTML
    		String htmlText="";
    		if(date!=null)
        		htmlText+="<b>"+date+"</b><br /><br />";
        	if(photo!=null)
        		htmlText+="<img src=\""+photo+"\" /><br /><br />";
        	
        	if(body!=null)
        		htmlText+=body;
        	
        	// The HTML is converted to a styled Spanned before being put in the intent, so the
        	// extra carries a CharSequence rather than the raw markup string.
        	Spanned htmlBody = Html.fromHtml(htmlText+"<br /><br />Shared from Tunehall App.");
        	sharingIntent.putExtra(Intent.EXTRA_TEXT, htmlBody);
        	sharingIntent.setType("text/html");
        }
        startActivity(Intent.createChooser(sharingIntent,"Share using"));
    }
	
	private void parseArticleObject() {
		
		title = article.getTitle();
		photo = article.getPhotoFull();
		caption = article.getPhotoCaption();
		date = article.getDate();
		body = article.getBody();
		permalink = article.getPermalink();

	}
	
	private String getHtmlHead(){
		// css is set here, so the stylesheet link always points at article.css under the assets
		// styles folder.
		css = "article.css";
		
		String htmlHead = "<!DOCTYPE html>\n" 
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" 
				+ "<head>\n"
				+ "<title>"+title+"</title>\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/styles/"+css+"\" />\n"
				+ "</head>\n";
		return htmlHead;
	}
	
	private String getHtmlBody(){
		String htmlBody = "<body>\n";
		if(title != null){
			htmlBody += "<div class=\"title\">"+title+"</div>";
		}
		if(photo != null){
			htmlBody += "<div class=\"photo\"><img src=\""+photo+"\" /></div>";
		}
		if(caption != null){
			htmlBody += "<div class=\"caption\">"+caption+"</div>";
		}
		// Long.valueOf throws NumberFormatException if date is not numeric, and SimpleDateFormat
		// uses the device locale and time zone. Example: "86400" becomes 86400000 ms, one day past
		// the epoch, printed as month abbreviation, day and four-digit year.
		if(date != null){
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
			// date arrives as seconds since the epoch
			date = sdf.format(new Date(Long.valueOf(date)*1000));
			// date now holds the formatted text, so this method must run only once per article; a
			// second call would fail to parse it.
			htmlBody += "<div class=\"date\">"+date+"</div>";
		}
		if(body != null){
			htmlBody += "<div class=\"body\">"+body+"</div>";
		}
		htmlBody += "</body>";
		htmlBody += "</html>";
		return htmlBody;
	}
	

	private void loadBmiWebView(String htmlString){
    	
    	webView = (WebView) findViewById(R.id.myWebView);

    	// Could configure settings here
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

    	// The base URL lets relative links and images in the article resolve against that site,
    	// and about:blank is used as the history URL.
    	webView.loadDataWithBaseURL("http://www.tunehall.example", htmlString, "text/html", "utf-8", "about:blank");
    }
	
	private class bmiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // All links loaded within same web view
        	view.loadUrl(url);
            // Returning true tells the WebView the app has handled the navigation, since the URL
            // was just loaded in the same view.
            return true;
        }
    }
    
    
    
    /**
     * Packs the article and the app as Serializable extras under "article" and "app"; onCreate
     * reads the "article" key.
     */
    public static Intent createIntent(Context context, Article article, App app) {

        Intent intent = new Intent(context, ArticleActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("article", article);
        b.putSerializable("app", app);
        intent.putExtras(b);
        return intent;

    }
    


    private int getScale(){
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // Returns the display width as a percentage of 450, truncated. For example, a 720-pixel
        // width gives 1.6, times 100, returned as 160.
        Double val = new Double(width)/new Double(450);
        val = val * 100d;
        return val.intValue();
    }
}

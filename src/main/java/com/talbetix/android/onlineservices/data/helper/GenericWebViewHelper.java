package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.utility.Logging;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GenericWebViewHelper extends FeedHelper {
 protected static final Logging LOG = Logging.getInstance(Log.ERROR);
 protected static final String TAG = GenericWebViewHelper.class.getSimpleName();
 String titlePassed;

 public static final String HTTP_RESPONSE = "httpResponse";
 
 /**
  * Returns the feed body text, or "" if fetching or parsing throws (null for "notices", so that no
  * notice is shown without its text). For "notices" a fixed warning header is prepended.
  */
 public String getGenericWebview(String webViewType, String noticeContext) {

  String body = "";
  try {
  //taking webview feed api as base url for webviewtype api
  String aboutUrl = "http://www.feeds.example/api?v=12&r=" + webViewType.toLowerCase();
  
  //passing context parameter in case of notices
  if(noticeContext != null){
   aboutUrl += "&format=text&context=" + noticeContext;
  }
  
  // body
  if(webViewType.equals("notices")){
      body = "IMPORTANT - PLEASE READ ENTIRELY! \n\n";
      }
  // populateBody gives "" when no entry has a body, so nothing but the header is shown then.
  body = body +populateBody(aboutUrl, webViewType);
 
  } catch (Exception e) {
   LOG.d(TAG, "Exception", e);
   if(webViewType.equals("notices")){
       body = null;
   }
  }

  return body;
 }

 private String populateBody(String url, String webViewType) throws Exception,
   JsonMappingException, IOException {

  String aboutBody = "";
  InputStream feedStream = FeedHelper.getInputStream(url);
  ObjectMapper mapper = new ObjectMapper();

  try {
   JsonNode feedNode = mapper.readValue(feedStream, JsonNode.class);
   // The JSON key is the lowercased type; a missing key throws NullPointerException, which
   // getGenericWebview catches.
   Iterator<JsonNode> aboutNode = feedNode.get(webViewType.toLowerCase()).getElements();
   while (aboutNode.hasNext()) {
 	JsonNode entryNode = aboutNode.next();
              
 	entryNode.get("title");

	 //body
	 JsonNode body = entryNode.get("body");
	 if (body != null) {
	     // Each later entry with a body overwrites the previous one, so only the last body is
	     // returned.
	     aboutBody = body.asText();
	     }
         } //END WHILE
   } catch (EOFException eofe) {
    LOG.d(TAG, "No Data in feed", eofe);
   }
  return aboutBody;
 }
}

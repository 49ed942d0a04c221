/*
 * Fetches the FAQ feed and builds two levels: each element of the "faq_native" array becomes a
 * FaqCategory holding the Faq entries from its own "faqs" array. getFaqs hands off to
 * populateFaqCategories, which opens the stream through FeedHelper.getInputStream, parses a
 * Jackson tree and walks both arrays. That method logs every exception itself, so callers get a
 * possibly partial list instead of an error.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.Faq;
import com.talbetix.android.onlineservices.data.model.FaqCategory;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class NewFaqHelper extends FeedHelper {

    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = NewFaqHelper.class.getSimpleName();
  
    public static final String HTTP_RESPONSE = "httpResponse";
    
    /**
     * Unlike the v=12 feeds used by the other helpers, this one queries v=dev with context=native.
     */
    private static String faqUrl = "http://www.feeds.example/api?v=dev&r=faqs&context=native";

    public static ArrayList<FaqCategory> getFaqs() {
	ArrayList<FaqCategory> faqCategories = new ArrayList<FaqCategory>();
	
	try{
	  faqCategories = populateFaqCategories(faqUrl);
	}catch (Exception e) {
	    LOG.d(TAG, "Exception", e);
	}
	
    return faqCategories;
    }
    


    private static ArrayList<FaqCategory> populateFaqCategories(String url){

	ArrayList<FaqCategory> faqCategories = new ArrayList<FaqCategory>();

	try{
	//get input stream of json
	InputStream feedStream = FeedHelper.getInputStream(url);
     	ObjectMapper mapper = new ObjectMapper();
     	JsonNode feedNode = mapper.readValue(feedStream, JsonNode.class);
     	Iterator<JsonNode> faq_nativeIterator = feedNode.get("faq_native").getElements();
	while (faq_nativeIterator.hasNext()) {
	    FaqCategory faqCategory = new FaqCategory();
	    JsonNode faqCategoryNode = faq_nativeIterator.next();
	    
	    //category
	    JsonNode categoryNode = faqCategoryNode.get("category");
    	    // Category fields are copied only when their key exists; getTextValue returns null for
    	    // non-text values, such as a numeric category_id.
    	    if (categoryNode != null) {
    		faqCategory.setCategory(categoryNode.getTextValue());
            }
    	    
    	    //category_description
 	    JsonNode category_descriptionNode = faqCategoryNode.get("category_description");
    	    if(category_descriptionNode != null){
    		faqCategory.setCategory_description(category_descriptionNode.getTextValue());
    	    }
    	    
    	    //category_id
  	    JsonNode categoryIdNode = faqCategoryNode.get("category_id");
     	    if(categoryIdNode != null){
     		faqCategory.setCategoryId(categoryIdNode.getTextValue());
     	    }
     	    
	    
     	    //faqs
 	    ArrayList<Faq> faqs = new ArrayList<Faq>();
 	    // For a category without a "faqs" key, get returns null and this line throws; the catch
 	    // below then ends the whole walk, keeping only the categories added before it.
 	    Iterator<JsonNode> faq_iterator = faqCategoryNode.get("faqs").getElements();
 	    while (faq_iterator.hasNext()) {
	 	Faq faq = new Faq();

	 	JsonNode faqMainNode = faq_iterator.next();
	 	
	 	// question
		JsonNode questionNode = faqMainNode.get("question");
		if (questionNode != null) {
		    faq.setQuestion(questionNode.getTextValue());
		}

		 // answer
		JsonNode answerNode = faqMainNode.get("answer");
		if (answerNode != null) {
		faq.setAnswer(answerNode.getTextValue());
		}
	 	
	 	 faqs.add(faq);

	 	// The same list is set again after each add, so the category ends up holding every faq;
	 	// with an empty faqs array setFaqs is never called and the model keeps its default.
	 	faqCategory.setFaqs(faqs);
 	    }
 	    
	     faqCategories.add(faqCategory);
	    }
	} 
	catch (EOFException eofe) {
	    LOG.d(TAG, "No Data in feed", eofe);
	} catch (Exception e) {
	    LOG.d(TAG, "Exception", e);
	}
   return faqCategories;
    }
}

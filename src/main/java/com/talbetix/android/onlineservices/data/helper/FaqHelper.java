/*
 * Fetches FAQ entries for a category from a fixed FAQ endpoint with the plain getInputStream
 * rather than the authenticated helpers, and maps each element of the reply's faq array to a Faq
 * through createFAQObject.
 */
package com.talbetix.android.onlineservices.data.helper;

import com.talbetix.android.onlineservices.data.model.Faq;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FaqHelper extends FeedHelper {

    protected static final String TAG = FaqHelper.class.getSimpleName();
    /**
     * Get a list of FAQs by Category
     */
    public static ArrayList<Faq> loadFAQs(String category) throws Exception {
        ArrayList<Faq> faqs = new ArrayList<Faq>();

        // format the url
        String feedUrl = "http://www.faq-host.example/api?v=12&r=faqs&category=" + category;
        // get the json data
        InputStream stream = getInputStream(feedUrl);
        ObjectMapper m = new ObjectMapper();
        // Throws if the reply has no faq key, since get then returns null; category is appended as
        // given, without URL encoding.
        Iterator<JsonNode> FAQsNode = m.readValue(stream, JsonNode.class).get("faq").getElements();
        // not a direct object mapping; the json node graph is traversed
        while (FAQsNode.hasNext()) {
            JsonNode FAQNode = FAQsNode.next();
            Faq faq = createFAQObject(FAQNode);
            LOG.d(TAG, "add Faq");
            faqs.add(faq);
        }
        return faqs;
    }

    public static Faq createFAQObject(JsonNode node) {
        Faq faq = new Faq();
        JsonNode question = node.get("question");
        JsonNode answer = node.get("answer");

        // Both question and answer keys must exist, or these calls throw; a non-text value yields
        // null.
        faq.setQuestion(question.getTextValue());
        faq.setAnswer(answer.getTextValue());

        return faq;
    }

}

/*
 * Reads, saves and deactivates the bank payment record of an account over authenticated REST
 * calls, and reads a public status feed. loadPaymentInfo parses the GET response into a
 * PaymentInfo. setPaymentInfo and deletePaymentInfo build JSON bodies by string concatenation and
 * post them to the same set endpoint, told apart by the deactivate flag. escapeJson keeps
 * user-entered values from breaking that hand-built JSON.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PaymentInfo;
import com.talbetix.android.onlineservices.data.model.PaymentStatus;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentInfoHelper extends FeedHelper {
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = PaymentInfoHelper.class.getSimpleName();
	
	protected static String feedUrl;
	
	public static PaymentInfo loadPaymentInfo(Context context, int accountId) throws Exception{
		PaymentInfo paymentInfo = new PaymentInfo();
		String feedUrl = getAppUrl(context, accountId);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode paymentResponse = mapper.readValue(stream, JsonNode.class);
		// A null tree returns the freshly created, empty PaymentInfo rather than null.
		if (paymentResponse != null) {
			// getElements walks each child of the response object, and whichever child holds a
			// field sets it, so with several children a later one overwrites an earlier one.
			Iterator<JsonNode> elementList = paymentResponse.get("getPaymentInfoResponse").getElements();
			while(elementList.hasNext()){
				JsonNode paymentNode = elementList.next();
				// Each field is optional and trimmed; absent ones stay at PaymentInfo's defaults,
				// and routing number and account type are never read back here.
				if (paymentNode.has("bankAcctHolderName")) {
					paymentInfo.setBankAcctHolderName(paymentNode.get("bankAcctHolderName").asText().trim());
				}
				if (paymentNode.has("bankAcctNumber")) {
					paymentInfo.setBankAcctNumber(paymentNode.get("bankAcctNumber").asText().trim());
				}
				if (paymentNode.has("accountStatus")) {
					paymentInfo.setAccountStatus(paymentNode.get("accountStatus").asText().trim());
				}
				if (paymentNode.has("paymentType")) {
					paymentInfo.setPaymentType(paymentNode.get("paymentType").asText().trim());
				}
				
			}
		} 
		return paymentInfo;
	}
	
	public static boolean setPaymentInfo(Context context, int accountId, PaymentInfo paymentInfo, HttpResponse[] responseHolder) throws Exception {
		// Values are escaped before they go between quotes, accountId is an int and is inserted
		// bare, and paymentType is always DIRECT_DEPOSIT whatever paymentInfo holds.
		String authContent = 
			"{" +
			"    \"setPaymentInfo\": {" +
			"        \"setPaymentInfoRequest\": {" +
			"            \"bankAcctHolderName\": \"" + escapeJson(paymentInfo.getBankAcctHolderName()) + "\"," +
			"            \"bankAcctNumber\": \"" + escapeJson(paymentInfo.getBankAcctNumber()) + "\"," +
			"            \"bankRoutingNumber\": \"" + escapeJson(paymentInfo.getBankRoutingNumber()) + "\"," +
			"            \"accountType\": \"" + escapeJson(String.valueOf(paymentInfo.getAccountType())) + "\"," +
			"            \"paymentType\": \"DIRECT_DEPOSIT\"" +
			"        }," +
			"        \"accountId\": " + accountId + "," +
			"        \"deactivate\": false" +
			"    }" +
			"}";

		String url = setAppUrl(context);
		
		// responseHolder is handed straight to doAuthenticatedPost, and the boolean result is
		// whatever that call returns.
		return doAuthenticatedPost(url, authContent, responseHolder);
	}

	// Escapes a value for use inside a JSON string literal; null stays "null"
	private static String escapeJson(String value) {
		// Callers wrap the result in quotes, so a null field is sent as the string "null", not as
		// JSON null.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	
	public static boolean deletePaymentInfo(Context context, int accountId) throws Exception {
		// Deactivation posts only accountId and deactivate true, with no setPaymentInfoRequest
		// block, to the same endpoint used for saving.
		String authContent = 
			"{" +
			"\"setPaymentInfo\": {" +
			"\"accountId\": " + accountId + "," +
			"\"deactivate\": true" +
			"}" +
			"}";
		
		String url = setAppUrl(context);
		
		return doAuthenticatedPost(url, authContent);
	}
	
	public static List<PaymentStatus> loadPaymentStatus(Context context) throws Exception {
		List<PaymentStatus> paymentStatuses = new ArrayList<PaymentStatus>();
		String feedUrl = "http://www.feeds.example/api?v=12&r=live";
		
		// This feed is fetched without authentication, unlike the account calls above.
		InputStream stream = getInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		
		// Each element under "live status" must have title and body, since both are dereferenced
		// directly; getTextValue gives null if either is not a text node.
		Iterator<JsonNode> paymentStatusesNode = parentNode.get("live status").getElements();
		
		while (paymentStatusesNode.hasNext()) {
			JsonNode statusNode = paymentStatusesNode.next();
			PaymentStatus paymentStatus = new PaymentStatus();
			JsonNode title = statusNode.get("title");
			JsonNode body = statusNode.get("body");
			paymentStatus.setTitle(title.getTextValue());
			paymentStatus.setBody(body.getTextValue());
			paymentStatuses.add(paymentStatus);
		}
	
		return paymentStatuses;
	}
	
	private static String getAppUrl(Context context, int accountId) {
		return BmiApplication.SOA_BASE_URL + context.getString(R.string.get_payment_info_rest_url) +
				"?accountId=" + accountId;
	}

	private static String setAppUrl(Context context) {
		return BmiApplication.SOA_BASE_URL + context.getString(R.string.set_payment_info_rest_url);
	}
}

package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.utility.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Base class for concrete data helpers. 
 * Provides the methods for retrieving http input stream.
 *
 */
public class FeedHelper {
	
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = FeedHelper.class.getSimpleName();

	/**
	 * Constructs an Authenticated DefaultHttpClient for use when making https requests
	 * Wraps the client from getDevHttpClient inside. 
	 * Then puts the stored cookie back in the new instance
	 * @return DefaultHttpClient
	 */
	protected static DefaultHttpClient getAuthenticatedHttpClient() {

		// The cookie store is set on a fresh client each call, so every authenticated request
		// carries the cookies AuthenticationHelper holds at that moment.
		DefaultHttpClient httpClient = getDevHttpClient();
		// The cast requires AuthenticationHelper to hand back a BasicCookieStore; any other store
		// type throws ClassCastException here.
		BasicCookieStore cookies = (BasicCookieStore) AuthenticationHelper.getCookies();
		httpClient.setCookieStore(cookies);

		return httpClient;
	}
	
	/**
	 * Returns a DefaultHttpClient instance with http and https schemes registered,
	 * or a plain DefaultHttpClient if that setup fails
	 * 
	 * @return DefaultHttpClient
	 */
	protected static DefaultHttpClient getDevHttpClient() {

		DefaultHttpClient client;
		try {
			// system trust store and the library's default hostname verifier
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets one client serve requests from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			// If any setup step throws, this falls back to a client with library defaults instead
			// of failing the request.
			client = new DefaultHttpClient();
		}

		return client;
	}
	
	/**
	 * A basic class used to circumvent SSL Untrusted Certificate Exceptions
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {
	    SSLContext sslContext = SSLContext.getInstance("TLS");

	    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager tm = new X509TrustManager() {
		    public void checkClientTrusted(X509Certificate[] chain, String authType) 
		    	throws CertificateException {
		    	/* do nothing */
		    }

		    public void checkServerTrusted(X509Certificate[] chain, String authType) 
		    	throws CertificateException {
			/* do nothing */
	    
		    }

		    public X509Certificate[] getAcceptedIssuers() {
			return null;
		    }
		};

		sslContext.init(null, new TrustManager[] { tm }, null);
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
		    UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }

	    @Override
	    public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	    }
	}

	/**
	 * Gets the InputStream of the provided feedUrl. Used to feed JSON data used
	 * for populating model objects through the FeedHelper
	 * 
	 * @param feedUrl the API url of for the JSON results
	 * @return an InputStream of the feedUrl results
	 * @throws Exception network connection exceptions related to the feedUrl
	 */
    public static InputStream getInputStream(String feedUrl) throws Exception {
    	// Unlike the authenticated helpers, this uses HttpURLConnection with no cookies. Only the
    	// connect phase is limited to 5000 ms; reads have no timeout set.
    	URL urlConn = new URL(feedUrl);
	    HttpURLConnection urlConnection = (HttpURLConnection) urlConn.openConnection();
	    urlConnection.setConnectTimeout(5000);
	    LOG.d(TAG, "feed url: " + feedUrl);
	    // The caller owns the returned stream and must close it.
	    return urlConnection.getInputStream();
	} 
    
    /**
     * Returns the HttpResponse of a GET request for the specified url,
     * made with the authenticated client and checked by AuthenticationHelper.
     * @param feedUrl the URL to query
     * @return the response from the URL
     * @throws Exception any connection problems which may occur
     */
    public static HttpResponse getAuthenticatedHttpResponse(String feedUrl) throws Exception {
    	
    	LOG.d(TAG, "Perform an Authenticated request for: " + feedUrl);

	    DefaultHttpClient httpClient = getAuthenticatedHttpClient();
	    HttpGet httpGet = new HttpGet(feedUrl);
		HttpResponse httpResponse = null;
		// An IOException is logged and passed on to the caller, as are all other exceptions,
		// including any from checkAuthenticationResponse.
		try {
			httpResponse = httpClient.execute(httpGet);
			
			AuthenticationHelper.checkAuthenticationResponse(httpResponse);

		} catch (IOException ex) {
			LOG.e(TAG,"Error getting httpResponse: "+ex.getMessage());
			throw ex;
		}

		return httpResponse;
    }
    
     public static HttpResponse getAuthenticatedHttpDeleteResponse(String feedUrl) throws Exception {
    	
	    	LOG.d(TAG, "Perform an Authenticated request for: " + feedUrl);

	    	HttpResponse httpResponse = null;
	    DefaultHttpClient httpClient = getAuthenticatedHttpClient();
	    HttpDelete httpDelete = new HttpDelete(feedUrl);
		try {
			httpResponse = httpClient.execute(httpDelete);
			
			AuthenticationHelper.checkAuthenticationResponse(httpResponse);

		} catch (IOException ex) {
			LOG.e(TAG,"Error getting httpResponse: "+ex.getMessage());
			throw ex;
		}

		return httpResponse;
    }
     
    /**
     * Returns the content InputStream of an authenticated GET request for the specified url.
     * @param feedUrl the URL to query
     * @return an InputStream from the URl
     * @throws Exception any exception which occurs during http fetching or parsing
     */
    public static InputStream getAuthenticatedInputStream(String feedUrl) throws Exception {
		HttpResponse httpResponse = getAuthenticatedHttpResponse(feedUrl);
		// A request that failed with an IOException throws it from the call above.
		return httpResponse.getEntity().getContent();
    }
    
    public static InputStream getAuthenticatedInputStreamForDelete(String feedUrl) throws Exception {
    	
		HttpResponse httpResponse = getAuthenticatedHttpDeleteResponse(feedUrl);
		
		return httpResponse.getEntity().getContent();
    }
    
    public static Integer getAuthenticatedResponseForDelete(String feedUrl) throws Exception {
    	
		HttpResponse httpResponse = getAuthenticatedHttpDeleteResponse(feedUrl);

		// Returns the raw HTTP status; a failed request surfaces as its IOException, not as a
		// code.
		return httpResponse.getStatusLine().getStatusCode();
    }
    
    public static HttpResponse getAuthenticatedPostHttpResponse(String feedUrl, String jsonString) throws Exception {
    	
    	LOG.d(TAG, "Perform an Authenticated request for: " + feedUrl);
    	
		HttpPost httpPost = new HttpPost(feedUrl);
		// Asks for a JSON reply; the body is sent as UTF-8 text.
		httpPost.setHeader("Accept", "application/json");
		httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));
	
	    DefaultHttpClient httpClient = getAuthenticatedHttpClient();
	    HttpResponse httpResponse = null;
				
		try {
			httpResponse = httpClient.execute(httpPost);
			
			AuthenticationHelper.checkAuthenticationResponse(httpResponse);

		} catch (IOException ex) {
			LOG.e(TAG,"error: "+ex.getMessage());
			throw ex;
		}

		return httpResponse;
    }
    
    public static InputStream getAuthenticatedPostInputStream(String postUrl, String jsonString) throws Exception {
		HttpResponse httpResponse = getAuthenticatedPostHttpResponse(postUrl, jsonString);
		return httpResponse.getEntity().getContent();
    }
	
    public static boolean doAuthenticatedPost(String postUrl, String jsonString) throws Exception {
    	return doAuthenticatedPost(postUrl, jsonString, null);
    }
    
	/**
	 * Post to a url, using authenticated credentials. 
	 * Returns success if the return code is 200, otherwise failure.
	 * Nothing is posted if jsonString is null.
	 * @param postUrl URL to post to 
	 * @param jsonString String of json data to use as the request body 
	 * @param responseHolder if not null and not empty, receives the response in its first slot
	 * @return true if success, otherwise false
	 * @throws Exception 
	 */
	public static boolean doAuthenticatedPost(String postUrl, String jsonString, HttpResponse[] responseHolder) throws Exception {
	    
		// Stays false when jsonString is null, so nothing is posted in that case.
		boolean result = false;
		
		if (jsonString != null) {

			HttpResponse httpResponse = null;
			// Each call keeps its own outcome, so concurrent posts cannot mix their results.
			boolean success;
			try {
				httpResponse = getAuthenticatedPostHttpResponse(postUrl, jsonString);
				// checkAuthenticationResponse runs a second time here, having already run inside
				// getAuthenticatedPostHttpResponse.
				AuthenticationHelper.checkAuthenticationResponse(httpResponse);
				// Only exactly 200 counts as success; 201 or 204 return false.
				success = httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK; 

			} catch (IOException ex) {
				LOG.e(TAG,"Error posting "+ex.getMessage());
				success = false;
		    }
			
			// The response is stored even when it is null after an IOException, so callers must
			// check the slot for null.
			if (responseHolder != null && responseHolder.length > 0) {
				responseHolder[0] = httpResponse;
			}
			
		    result = success;
		}
		
		return result;
	}


    public static String convertStreamToString(InputStream is) {
        String s = "";
    	try {
        	// The "\A" delimiter matches only at input start, so next() returns the whole stream
        	// as one token.
        	s = new Scanner(is).useDelimiter("\\A").next();
    	} catch (NoSuchElementException e) {
    	    // empty stream: keep the empty string
    	}
        return s;
    }


    static protected boolean success = false;
    
    

}

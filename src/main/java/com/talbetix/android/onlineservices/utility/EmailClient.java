/*
 * Builds plain-text send intents for mailing a suggestion or a GCM registration id, with the
 * recipient and subjects read from string resources. One lazily created instance holds those
 * strings, so the context given to the first getInstance call fixes them for the life of the
 * process.
 */
package com.talbetix.android.onlineservices.utility;

import android.content.Context;
import android.content.Intent;

import com.talbetix.android.onlineservices.R;

public class EmailClient {
	private String suggestionSubject;
	private String suggestionToEmail;
	private String gcmSubject;
	private static EmailClient instance;
	
	private EmailClient(Context context){
		suggestionSubject = context.getString(R.string.suggestion_subject);
		suggestionToEmail = context.getString(R.string.suggestion_to_email);
		gcmSubject = context.getString(R.string.GCM_subject);
	}
	
	/**
	 * Not synchronized; only the first caller's context is used to read the resources, and later
	 * contexts are ignored.
	 */
	public static EmailClient getInstance(Context context){
		if(instance == null){
			instance = new EmailClient(context);
		}
		return instance;	
	}
 
	public Intent GetSuggestionEmailIntent(){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{suggestionToEmail});
		i.putExtra(Intent.EXTRA_SUBJECT, suggestionSubject);
		i.setType("text/plain");
		Intent.createChooser(i, "Send email");
		return i;
	}
	
	public Intent GetGCMIdEmailIntent(String emailBody){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		i.putExtra(Intent.EXTRA_SUBJECT, gcmSubject);
		i.putExtra(Intent.EXTRA_TEXT, emailBody);
		i.setType("text/plain");
		Intent.createChooser(i, "Send email");
		return i;
	}	
}

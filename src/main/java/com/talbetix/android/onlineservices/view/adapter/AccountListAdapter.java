/*
 * Binds Account items to single-line rows of nav_list_item. Each row shows the account id and the
 * upper-cased name, and uses a holder kept in the view tag. An optional background string only
 * switches the label to the list_background colour.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Account;

import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private List<Account> accounts;
	/**
	 * Only null versus non-null matters; the string's content is never read.
	 */
	private String background;
	
	public AccountListAdapter(Context context, int textViewResourceId, List<Account> accounts){
		super(context, textViewResourceId, accounts);
		setupAdapter(context,  accounts, null);
	}
	
	public AccountListAdapter(Context context, int textViewResourceId, List<Account> accounts, String background) {
		super(context, textViewResourceId, accounts);
		setupAdapter(context,  accounts, background);
	}
	
	/**
	 * Both constructors route here; the context argument is not stored.
	 */
	public void setupAdapter(Context context, List<Account> accounts, String background){
		this.accounts = accounts;
		this.background = background;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AccountView accountView = null;
		
        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // from the tag.
        if (null == view) {
            view = inflater.inflate(R.layout.nav_list_item, null);
            
            accountView = new AccountView();
            accountView.accountName = (TextView) view.findViewById(R.id.label);
           
            // One line with an end ellipsis keeps long names from wrapping.
            accountView.accountName.setLines(1);
            accountView.accountName.setEllipsize(TextUtils.TruncateAt.END);
            view.setTag(accountView);
        }
        else {
        	accountView = (AccountView) view.getTag();
        }	
		
     	Account account = accounts.get(position);
     	// For example, id 42 and name "Savings" give "42 - SAVINGS"; a null name would throw here.
     	String name = account.getAccountId() + " - " + account.getAccountName().toUpperCase();
        accountView.accountName.setText(name);
        
        // With background null, the background is not set at all, so a recycled row keeps whatever
        // background it had.
        if (null != background)
        	accountView.accountName.setBackgroundResource(R.color.list_background);
         
        return view;
    }

    protected static class AccountView {
        protected TextView accountName;
    }
	
}

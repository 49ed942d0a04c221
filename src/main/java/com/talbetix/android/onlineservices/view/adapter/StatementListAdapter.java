/*
 * Shows each Statement as one row holding its name. When no recycled row is given, getView
 * inflates a statement_list_item row and caches its single text view in a StatementView holder set
 * as the row's tag. Otherwise it takes the holder back from the recycled row. Either way, it then
 * writes the name of the statement at that position.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Statement;

import java.util.ArrayList;

public class StatementListAdapter extends ArrayAdapter {
	
    ////////////////////////////////////////////////////////////
    // PROTECTED MEMBERS
    ////////////////////////////////////////////////////////////
    
	protected static class StatementView {
	    /**
	     * Cached once per inflated row, so recycled rows skip the findViewById lookup.
	     */
	    protected TextView statementInfo;
	}

    ////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    ////////////////////////////////////////////////////////////
    
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * The same list passed to ArrayAdapter; getView indexes it directly by position.
     */
    private final ArrayList<Statement> statements;

    ////////////////////////////////////////////////////////////
    // SINGLETONS / CONSTRUCTORS / INITIALIZATION
    ////////////////////////////////////////////////////////////
    
    public StatementListAdapter(Context context, int textViewResourceId, ArrayList<Statement> statements) {
    	super(context, textViewResourceId, statements);
    	this.statements = statements;
    }	// constructor()

    ////////////////////////////////////////////////////////////
    // OVERRIDDEN METHODS
    ////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		StatementView statementView;
		
		// A null convertView means no row is free for reuse. Only then is the layout inflated and
		// the text view looked up.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.statement_list_item, null);
			statementView = new StatementView();
			statementView.statementInfo = (TextView)rowView.findViewById(R.id.statement_info);
			rowView.setTag(statementView);
		} else {
			statementView = (StatementView) rowView.getTag();
		}
		
		Statement statement = statements.get(position);
		statementView.statementInfo.setText(statement.getStatementName());
		
		return rowView;
	}	// getView()

}	// class

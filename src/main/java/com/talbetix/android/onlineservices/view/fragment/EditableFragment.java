/*
 * Lets a fragment be told to enter and leave an editing state.
 */
package com.talbetix.android.onlineservices.view.fragment;

public interface EditableFragment 
{
	public void startEdit();
	public void stopEdit();
}

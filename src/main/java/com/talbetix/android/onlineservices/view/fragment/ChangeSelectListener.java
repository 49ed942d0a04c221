/*
 * Callback for reporting that a selection changed, identified by the id of the chosen item's view.
 */
package com.talbetix.android.onlineservices.view.fragment;

public interface ChangeSelectListener {

	void itemSelected(int itemViewId);

}

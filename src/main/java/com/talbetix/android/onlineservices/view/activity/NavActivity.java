/*
 * Declares the calls MainActivity implements to drive its slide-out menu, back-button handling and
 * current app fragment.
 */
package com.talbetix.android.onlineservices.view.activity;

import com.talbetix.android.onlineservices.view.fragment.AppFragment;

public interface NavActivity {

	public void setSelectedMenu(String appName);

	public void startCloseAnim();

	public void startOpenAnim();

	/**
	 * In MainActivity, true makes Back open the menu while it is closed.
	 */
	public void setOverrideBack(boolean b);

	public void setEditing(boolean b);

	public void setAppFragment(AppFragment appFragment);

}

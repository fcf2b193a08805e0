/*
 * Base of the screens' fragments: gives them their host BaseFragmentActivity, the host's action-bar
 * title and back arrow, and a back hook. On resume it records itself as the host's current fragment.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

	// Gets the parent screen.
	public BaseFragmentActivity getParent()
	{
		return (BaseFragmentActivity) this.getActivity();
	}

	// Sets the title of the host's action bar.
	public void setTitle(String title)
	{
		getParent().getSupportActionBar().setTitle(title);
	}

	public void showBack()
	{
		getParent().showBack();
	}

	public boolean  onBackPressed()
	{
		// Returning true by default; subclasses override to handle Back themselves.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getParent().currentFragment = this;
	}
}

/*
 * Base fragment that wraps content in a shared layout with a navigation bar and offers title
 * setting and access to the host activity. The instance is retained across configuration changes,
 * but onCreateView rebuilds the bar, so navigationBar points at the views from the latest call.
 */
package com.cyvoria.fitnessbuddyandroid.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class BaseFragment extends Fragment {
	public LinearLayout baseLayout = null;
	public NavigationBar navigationBar = null;
	public BaseFragment() {
		setRetainInstance(true);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      LinearLayout base = (LinearLayout) inflater.inflate(R.layout.activity_base, null);
      RelativeLayout nav = (RelativeLayout) base.findViewById(R.id.navbar);
      navigationBar = new NavigationBar(nav);
      TextView txt_title = (TextView) navigationBar.getCenterItem().findViewById(R.id.nav_title);
      // getParent casts the host to BaseFragmentActivity, so this fragment must only be attached
      // to that activity type.
      txt_title.setTypeface(Globals.getInstance().getFont(getParent()));
      return base;
    }
	
	// Gets the parent screen.
	public BaseFragmentActivity getParent()
	{
		return (BaseFragmentActivity) this.getActivity();
	}
	
	// Sets the title of the screen.
	public void setTitle(String title)
	{
		// navigationBar is set in onCreateView, so setTitle must not be called before the view
		// exists.
		TextView txt_title = (TextView) navigationBar.getCenterItem().findViewById(R.id.nav_title);
		txt_title.setText(title); 
	}
	
	/**
	 * By default this returns true, and subclasses may override it.
	 */
	public boolean  onBackPressed()
	{  
		return true;
	}
}

/*
 * Base activity for fragment screens. It swaps fragments in the fragment_content container and
 * toggles the home button between a drawer toggle and a back arrow. Back presses are routed
 * through the current BaseFragment, and loading state is shown as an in-layout progress view or,
 * when the layout has none, as a ProgressDialog. On resume it records itself in the application as
 * the current activity, which SyncManager reads to show alerts. On pause or destroy it clears that
 * entry only if the entry still points to itself.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.R;

import java.util.ArrayList;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Set by the push methods only when the new fragment is a BaseFragment, and by
	 * BaseFragment.onResume; Pop leaves it unchanged until the fragment underneath resumes.
	 */
	public BaseFragment currentFragment;
	public boolean isWorking;
	public DrawerLayout mDrawerLayout;
	public SherlockActionBarDrawerToggle mDrawerToggle;
	protected FitnessBuddyApplication mMyApp;
	String menuItem;
	ArrayList<String> menu_2 = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be FitnessBuddyApplication; the
		// current-activity tracking below depends on it.
		mMyApp = (FitnessBuddyApplication)this.getApplicationContext();
	}

	/**
	 * Progress dialog used only when the layout has no layout_progress view; hideProgress cancels
	 * it and sets it back to null.
	 */
	ProgressDialog d = null;
	ProgressBar pb = null;
	
	/**
	 * True in back-arrow mode; it decides whether home taps and back presses consult the active
	 * fragment first.
	 */
	public Boolean isBack = false;
	public void showBack(){
		isBack = true;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ImageView view = (ImageView) findViewById(android.R.id.home);
	    if (null != view) {
	        view.setPadding(10,0,10,0);
	    }
	    
	    ImageView upIndicator = getHomeUpIndicator();
	    if (upIndicator != null) {
	        upIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back));
	    }
	    DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    if (mDrawerLayout!=null){
	    	// Removing the listener detaches the drawer toggle, so sliding the drawer no longer
	    	// animates the home icon.
	    	mDrawerLayout.setDrawerListener(null);
	    }
	}
	public void showDrawer(){
		isBack = false;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mDrawerLayout!=null){
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			// A new toggle is built on every call, replacing any earlier one; syncState then makes
			// the icon match the drawer's current open state.
			mDrawerToggle = new SherlockActionBarDrawerToggle(
					this, /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.drawable.ic_action_drawer, /* nav drawer icon to replace 'Up' caret */
					R.string.drawer_open, /* "open drawer" description */
					R.string.drawer_close /* "close drawer" description */
			);
			mDrawerToggle.syncState();
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}
	}
	
	public void hideKeybord(){
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE); 

				// Uses the focused view's window token, or null when no view has focus.
				inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : 
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back=false;
		switch (item.getItemId()) {
		// Home acts only in back mode; in drawer mode the item goes straight to super unchanged.
		case android.R.id.home:
			if (isBack){
				if (getActiveFragment()!=null){
					// The active fragment can cancel by returning false; with no active fragment,
					// back happens unconditionally.
					back =  getActiveFragment().onBackPressed();
					if (back){
						super.onBackPressed();
					}
				}else{
					onBackPressed();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onBackPressed(){
		boolean back =false;
		if (isBack){
			if (getActiveFragment()!=null){
				back =  getActiveFragment().onBackPressed();
				if (back){
					super.onBackPressed();
				}
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}

	}
	
	 /**
	  * Replaces the content and adds a back-stack entry, so Pop or back returns to the previous
	  * fragment; the four animations cover entering and leaving for both push and pop.
	  */
	 public void Push(Fragment newFragment,boolean animated) {
	        // Create new transaction
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

	        // Replace whatever is in the fragment_container view with this fragment,
	        // and add the transaction to the back stack if needed
	        if (animated)
	        {
	        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	        }
	        ft.replace(R.id.fragment_content, newFragment);
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        ft.addToBackStack(null);
	        
	     // Commit the transaction
	        ft.commit();
	        
	        if (newFragment instanceof BaseFragment){
	        	currentFragment = (BaseFragment)newFragment;
	        }
	    }
	 
	 /**
	  * Clears the whole back stack first, so newFragment becomes a new root without its own
	  * back-stack entry, and back from it falls to the default activity handling.
	  */
	 public void Push(Fragment newFragment){
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        
	        // Replace whatever is in the fragment_container view with this fragment
	       
	        ft.replace(R.id.fragment_content, newFragment);
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        
	     // Commit the transaction
	        ft.commit();
	        if (newFragment instanceof BaseFragment){
	        	currentFragment = (BaseFragment)newFragment;
	        }
	 }
	 /**
	  * Like the root Push, but it adds instead of replacing, so fragments already in contentId
	  * stay underneath the new one.
	  */
	 public void push (Fragment newFragment,int contentId){
		 getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		 
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 
		 ft.add(contentId, newFragment);
		 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		 
		 ft.commit();
		 if (newFragment instanceof BaseFragment){
	        	currentFragment = (BaseFragment)newFragment;
	        }
	 }
	 public void Pop(){
	    	getSupportFragmentManager().popBackStack();
	    }
	 /**
	  * Removes any fragment already tagged "dialog" in the same transaction, so only one dialog
	  * shows at a time; the back-stack entry lets back reverse the whole transaction.
	  */
	 public void showDialog(DialogFragment newFragment){
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		 if (prev != null) {
			 ft.remove(prev);
		 }
		 ft.addToBackStack(null);
		 
		 newFragment.show(ft, "dialog");
	 }
	 public void fragmentBackPressed()
	 {
		 
	 }
	 
	 
	 
	/**
	 * Static, so all subclasses share one flag; it is set in onResume and cleared in onPause.
	 */
	public static boolean isInForeground = false;
	public boolean  isConnected = true;


	/**
	 * Drop-down adapter that marks the action bar's selected navigation item with a light
	 * background and bold text.
	 */
	class SimpleSpinnerArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

	    public SimpleSpinnerArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
	        super(context, textViewResourceId, objects);
	        setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        TextView v = (TextView)super.getDropDownView(position, convertView, parent);

	        // If this is the selected item position
	        if (position == getSupportActionBar().getSelectedNavigationIndex()) {
	            v.setBackgroundResource(R.color.abs__background_holo_light);
	            v.setTypeface(null, Typeface.BOLD);
	        }
	        return v;
	    }
	}
	
	public void showProgress(){
		// Hiding first keeps only one ProgressDialog alive; otherwise d would be overwritten and
		// the earlier dialog would never be cancelled.
		hideProgress();
		
		View pb = findViewById(R.id.layout_progress);
    	if (pb!=null){
    		
    		pb.setVisibility(View.VISIBLE);
    		
    		
			
    	}else
    	{
    		// Fallback for layouts without a layout_progress view.
    		d= ProgressDialog.show(this, "Loading", "Loading data please wait...", true);
    	}
	}
	public void showProgress(String title,String message,Boolean cancel){
		hideProgress();
		
		View pb = findViewById(R.id.layout_progress);
    	if (pb!=null){
    		
    		pb.setVisibility(View.VISIBLE);
    		
    		
			
    	}else
    	{
    		d= ProgressDialog.show(this, title, message, true, cancel);
    	}
	}
	
	/**
	 * Handles both modes: it hides the in-layout view if present and cancels any dialog, so it is
	 * harmless to call when nothing is showing.
	 */
	public void hideProgress(){
		View pb = findViewById(R.id.layout_progress);
    	if (pb!=null){
    		
    		pb.setVisibility(View.GONE);
			
    	}
    	
    	if (d!=null)
    	{
    		d.cancel();
    		d = null;
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//store current activity
	    mMyApp.setCurrentActivity(this);
	    BaseFragmentActivity.isInForeground = true;
	}

	@Override
	protected void onPause() {
	    //Clean up references because you are leaving this activity
	    clearReferences();
	    super.onPause();
	    BaseFragmentActivity.isInForeground = false;
	}

	@Override
	protected void onDestroy() {
	    //Clean up references because you are leaving this activity
	    clearReferences();
	    super.onDestroy();
	}

	private void clearReferences(){
	    BaseFragmentActivity currActivity = mMyApp.getCurrentActivity();
	    // By onDestroy a newer activity may already be recorded, so the entry is cleared only when
	    // it still refers to this instance.
	    if (currActivity != null && currActivity.equals(this))
	    {
	        mMyApp.setCurrentActivity(null);
	    }
	}




	
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		 /**
		  * Finds the home view by the platform id, falling back to ActionBarSherlock's abs__home.
		  * It returns that view's sibling only when the parent has exactly two children and the
		  * sibling is an ImageView; otherwise it returns null.
		  */
		 public ImageView getHomeUpIndicator() {
		        View home = findViewById(android.R.id.home);
		        if (home == null) {
		            home = findViewById(R.id.abs__home);
		        }
		        ViewGroup parent = (ViewGroup) home.getParent();
		        int childCount = parent.getChildCount();
		        if (childCount != 2) {
		            return null;
		        }
		        View first = parent.getChildAt(0);
		        View second = parent.getChildAt(1);
		        // Picks whichever of the two children is not the platform home view.
		        View up = first.getId() == android.R.id.home ? second : first;
		        if (up instanceof ImageView) {
		            return (ImageView)up;
		        } else {
		            return null;
		        }
		    }
		
		 /**
		  * Maps ids 1 to 12 to icon drawables, some of them shared: for example, 1 and 5 both give
		  * the bar icon, and 3 and 8 both give the machine icon. Any other id returns -1.
		  */
		 public Integer getEquipmentImage(Integer equipId)
		 {
			 Integer imageInt = -1;
			 switch(equipId)
	             {
			 		case 1:imageInt = R.drawable.icon_equipment_bar;break;
					case 2:imageInt = R.drawable.icon_equipment_bodyweight;break;
					case 3:imageInt = R.drawable.icon_equipment_machine;break;
					case 4:imageInt = R.drawable.icon_equipment_dumbbell;break;
					case 5:imageInt = R.drawable.icon_equipment_bar;break;
					case 6:imageInt = R.drawable.icon_equipment_foam_roller;break;
					case 7:imageInt = R.drawable.icon_equipment_kettlebell;break;
					case 8:imageInt = R.drawable.icon_equipment_machine;break;
					case 9:imageInt = R.drawable.icon_equipment_medicine_ball;break;
					case 10:imageInt = R.drawable.icon_equipment_plate;break;
					case 11:imageInt = R.drawable.icon_equipment_resistance_band;break;
					case 12:imageInt = R.drawable.icon_equipment_stability_ball;break;
	
	                    default: imageInt = -1;break;
	             }
			 return imageInt;
		 }
		 
		 /**
		  * Returns the fragment last registered by a push or by BaseFragment.onResume, which may
		  * be null before any BaseFragment is shown.
		  */
		 public BaseFragment getActiveFragment(){
		     return currentFragment;
		 }
}

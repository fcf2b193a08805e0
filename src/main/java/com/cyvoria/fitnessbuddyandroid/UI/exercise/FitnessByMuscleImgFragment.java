/*
 * Shows a front and a back body map whose child views act as muscle pins, and opens the exercises
 * for the muscle a pin marks. onCreateView builds the view once. It wires every child of both
 * containers to a click listener, loads the body-part rows from the database, and runs toggleZoom
 * so the front map starts in front. A pin click moves the one shared muscle-name label into the
 * clicked side's container next to the pin and fills it from the loaded rows. It also brings that
 * side forward if it was behind. Tapping the label text pushes an exercises fragment for that
 * muscle, and the menu item pushes the list screen.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

public class FitnessByMuscleImgFragment extends BaseFragment {

	/**
	 * Kept across calls so the layout is inflated and wired only once; later onCreateView calls
	 * hand back this same view.
	 */
	View mainView;
	
	/**
	 * viewMuscle is the floating label that pin clicks move between containers; viewfront and
	 * viewback hold the pins as their direct children.
	 */
	View viewback,viewfront,viewMuscle;
	/**
	 * The pin currently highlighted, cleared on the next pin click so only one pin shows as
	 * selected.
	 */
	View selectedPin = null;
	Animation animZoomIn;
	Animation animZoomOut;
	/**
	 * Name of the last clicked muscle, read by the label text's listener when it builds the
	 * exercises fragment.
	 */
	String muscleName;
	
	/**
	 * True means the front map was last brought forward: toggleZoom flips it, and the first call
	 * from onCreateView leaves it true.
	 */
	boolean isbackselected = false;
	int finalHeight = 0;
	int finalWidth = 0;
	RelativeLayout mRelativeLayout;
	
	/**
	 * Body-part rows from getAllBodyParts; getMuscleNameById reads column 0 as the name and column
	 * 4 as the id compared with pin tags.
	 */
	ArrayList<String[]> categoryList;
	
	public FitnessByMuscleImgFragment() {
		super();
		
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only the first call inflates and wires the layout; later calls skip to the detach step
		// below.
		if (mainView == null) {
			this.setTitle("Body Map");
			
			mainView = inflater.inflate(R.layout.fragment_fitness_by_muscle_img, null);
			
			
			viewMuscle=mainView.findViewById(R.id.layout_muscle_name);
			
			animZoomIn = AnimationUtils.loadAnimation(getParent(), R.anim.scale_zoom_in);
			animZoomOut = AnimationUtils.loadAnimation(getParent(), R.anim.scale_zoom_out);
			// Same id as viewMuscle, so this is the label view itself; its listener below handles
			// taps on the label outside the text view.
			mRelativeLayout = (RelativeLayout)mainView.findViewById(R.id.layout_muscle_name);
			  
			  animZoomIn.setAnimationListener(onAnimate);
			  animZoomOut.setAnimationListener(onAnimate);
			
			viewback = mainView.findViewById(R.id.layout_muscle_back);
			viewfront = mainView.findViewById(R.id.layout_muscle_front);
			
			// add behavior to front pins
			for(int i = 0; i < ((ViewGroup)viewfront).getChildCount(); ++i) {
			    // Each direct child acts as a pin; its tag is the muscle id, looked up in
			    // categoryList and later passed to parseInt when the label is tapped.
			    View nextChild = ((ViewGroup) viewfront).getChildAt(i);
			    nextChild.setOnClickListener(frontPin_clicked);
			}
			
			// add behavior to back pins
			for(int i = 0; i < ((ViewGroup)viewback).getChildCount(); ++i) {
			    View nextChild = ((ViewGroup) viewback).getChildAt(i);
			    nextChild.setOnClickListener(backPin_clicked);
			}
			
			// The flag starts false, so this brings the front map forward and sets the flag to
			// true.
			toggleZoom();
			
			// Must run before any pin click, since getMuscleNameById iterates categoryList.
			refreshData();
			mRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Gives the chosen muscle, as the text listener attached on each pin click
					// does: the text holds the pin's tag.
					FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
					frag.setMuscleId(Integer.parseInt(v.findViewById(R.id.muscle_text).getTag().toString()));
					frag.setMuscleName(muscleName);
		            FitnessByMuscleImgFragment.this.getParent().Push(frag,true);
				}
			});
			return mainView;
		}
		
		// Remove this view from it's parent
		ViewGroup parent = (ViewGroup) mainView.getParent();
		// A view can have only one parent, so the cached view is detached from its previous
		// container before being returned to the new one.
		if (parent != null) {
			parent.removeView(mainView);
		}
		
		return mainView;
	}
	
	
	void refreshData(){
		Database DB = new Database(getParent());
		DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
		categoryList = ea.getAllBodyParts(DB);
		DB.dispose();
	}
	
	/**
	 * Linear scan comparing the id case-insensitively with column 4; returns column 0 of the first
	 * match, or an empty string when nothing matches.
	 */
	String getMuscleNameById(String muscleId){
		for (String[] item:categoryList) {
			if(item[4].equalsIgnoreCase(muscleId)){
				return item[0];
			}
		
		}
		return "";
	}
	
	View.OnClickListener frontPin_clicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
        	
        	if(selectedPin != null)
        	{
        		selectedPin.setSelected(false);
        	}
        	viewMuscle.setVisibility(View.VISIBLE);
        	
        	// The label may still sit in the back container from an earlier click, so it is
        	// detached first; addView rejects a view that already has a parent.
        	ViewGroup parent = (ViewGroup)viewMuscle.getParent(); 
        	if(parent!=null){
        		parent.removeView(viewMuscle);
        	}
        	
        	v.setSelected(true);
        	// Pins and label are placed by margins inside a RelativeLayout, so the label copies
        	// the pin's margins and only shifts its left margin.
        	RelativeLayout.LayoutParams lpView = (RelativeLayout.LayoutParams) v.getLayoutParams();
        	
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewMuscle.getLayoutParams();
        	
        	// The left shift depends on the pin tag: 120 for tags 13 and 1, none for 19, 20 for
        	// all others; e.g. a pin with left margin 300 and tag 13 puts the label at 180.
        	if(v.getTag().toString().equalsIgnoreCase("13") || v.getTag().toString().equalsIgnoreCase("1")){
        		lp.setMargins(lpView.leftMargin-120, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);
        	}
        	else if(v.getTag().toString().equalsIgnoreCase("19")){
        		lp.setMargins(lpView.leftMargin, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);
        	}
        	else {
                lp.setMargins(lpView.leftMargin-20, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);
			}
        	
        	((ViewGroup)viewfront).addView(viewMuscle,lp);
        	
        	TextView txt = (TextView) viewMuscle.findViewById(R.id.muscle_text);
        	txt.setText(getMuscleNameById(v.getTag().toString()));
        	// Stored in a field because the text listener reads it only later, when the label is
        	// tapped.
        	muscleName = txt.getText().toString();
        	// The tag is copied so the text listener can recover the muscle id from the view it
        	// receives.
        	txt.setTag(v.getTag());
        	
        	txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
					Log.v("tagid is==",v.getTag() + muscleName + "<><<>>");
					// parseInt throws NumberFormatException unless the pin tag is a decimal
					// integer.
					frag.setMuscleId(Integer.parseInt(v.getTag().toString()));
					frag.setMuscleName(muscleName);
		            FitnessByMuscleImgFragment.this.getParent().Push(frag,true);
		           
				}
			});
        	
        	 selectedPin = v;
        	 
                 // The front is behind only when the flag is false; toggling then brings it
                 // forward and sets the flag to true, so clicking a pin on the side already in
                 // front changes nothing.
                 if(!isbackselected)
                 	 {
                 	     isbackselected = false; 
                 	     toggleZoom();
                 	 }
        	
        	
		}
	};
	
	/**
	 * Mirrors frontPin_clicked for the back container, with its own tag-specific label offsets.
	 */
	View.OnClickListener backPin_clicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
				if(selectedPin != null)
	        	{
	        		selectedPin.setSelected(false);
	        	}
				viewMuscle.setVisibility(View.VISIBLE);
	        	v.setSelected(true);
	        	
	        	ViewGroup parent = (ViewGroup)viewMuscle.getParent(); 
	        	if(parent!=null){
	        		parent.removeView(viewMuscle);
	        	}
	        	
	        	v.setSelected(true);
	        	
	            RelativeLayout.LayoutParams lpView = (RelativeLayout.LayoutParams) v.getLayoutParams();
	        	
	        	
	        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewMuscle.getLayoutParams();
	        	
	        	// Tag 24 shifts the label 120 left, tag 18 shifts it 140, all others 20.
	        	if(v.getTag().toString().equalsIgnoreCase("24"))
	        	{
	        		lp.setMargins(lpView.leftMargin-120, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);
	        	}
	        	else if(v.getTag().toString().equalsIgnoreCase("18"))
	        	{
	        		lp.setMargins(lpView.leftMargin-140, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);
	        		
	        	}
	        	else
	        	{
	        		lp.setMargins(lpView.leftMargin-20, lpView.topMargin, lpView.rightMargin, lpView.bottomMargin);	
	        	}
	        	
	        	
	        	((ViewGroup)viewback).addView(viewMuscle,lp);
	        	
	        	TextView txt = (TextView) viewMuscle.findViewById(R.id.muscle_text);
	        	txt.setText(getMuscleNameById(v.getTag().toString()));
	        	muscleName = txt.getText().toString();
	        	txt.setTag(v.getTag());
	        	
	        	txt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
						Log.v("tagid is==",v.getTag() + muscleName + "<><<>>");
						frag.setMuscleId(Integer.parseInt(v.getTag().toString()));
						frag.setMuscleName(muscleName);
			            FitnessByMuscleImgFragment.this.getParent().Push(frag,true);
			            
					}
				});
	        	
	        	selectedPin = v;
	        	
	        	// A true flag means the front is forward, so toggling here brings the back map
	        	// forward and leaves the flag false.
	        	if(isbackselected)
	        	{
	        		isbackselected = true;
	        		toggleZoom();
	        		
	        	}
			
		}
	};
	
	
	/**
	 * Starts the zoom-in animation on the side being shown and zoom-out on the other, then raises
	 * the shown side so it draws above the other; the flag records which side ended on top.
	 */
	void toggleZoom() 
	{
		if(isbackselected)
		{
			isbackselected = false;
			
			viewback.startAnimation(animZoomIn);
		    viewfront.startAnimation(animZoomOut);
		    viewback.bringToFront();
		}
		else
		{
			
			isbackselected = true;
			viewback.startAnimation(animZoomOut);
		    viewfront.startAnimation(animZoomIn);
		    viewfront.bringToFront();
		}
	}
	
	Animation.AnimationListener onAnimate = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
	};

	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Item id 0 is what onOptionsItemSelected matches to open the list screen.
        menu.add(Menu.NONE,0,Menu.NONE,"Muscle List").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean retValue = false;
    	
        // Returns false for home and also for item 0 after pushing the fragment; other ids go to
        // the base class.
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            {
            	retValue = false;
            	break;
            }
            case 0:
      
            {
            	FitnessByMuscleFragment frag = new FitnessByMuscleFragment();
            	this.getParent().Push(frag);
            	break;
            }
            default:
            {
            	retValue = super.onOptionsItemSelected(item); 
            	break;
            }
        }
        
        return retValue;
    }
   
}

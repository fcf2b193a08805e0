/*
 * Builds a screen where the user picks measurement units for the current exercise's parameters and
 * turns two rest-timer options on or off. onCreateView first loads UserSettings and binds the two
 * checkboxes. It then walks the exercise's param_Details and, for each weight, distance, elevation
 * or speed parameter, shows that unit panel with the stored unit pre-selected. All four radio
 * groups share Radio_onChanged, which stores the chosen unit in Globals and reports a (unitType,
 * units) pair to the IFitnessUnit listener. setExercise has to run before the view is created, and
 * setUnitListener before the user changes any unit.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

public class FitnessUnitsFragment extends BaseFragment {

	/**
	 * Its param_Details decide which unit panels become visible; onCreateView reads it through
	 * getExercise() without a null check, so it must be set first.
	 */
	DataFitnessExercise exercise;
	/**
	 * Receives every unit change from Radio_onChanged as a unit type plus the chosen unit string.
	 */
	private IFitnessUnit unitListener = null;
	
	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_fitness_unit_selection, null);
		showBack();
		
		// setup autorest checkbox
		settings = UserSettings.getInstance();
		// Settings are reloaded from the parent activity each time the view is built, so the
		// checkboxes reflect the last saved values.
		settings.load(getParent());
		
		CheckBox autorest = (CheckBox) view.findViewById(R.id.checkBoxAutoRest);
		autorest.setChecked(settings.isAutoRestTimer());
		// Each toggle writes its flag and saves at once, so there is no separate save step when
		// the screen closes.
		autorest.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setAutoRestTimer(isChecked);
				settings.save(getParent());
			} 
		});
		
		CheckBox rest10secs = (CheckBox) view.findViewById(R.id.checkBox10Secs);
		rest10secs.setChecked(settings.isRestTimer10sWarning());
		rest10secs.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setRestTimer10sWarning(isChecked);
				settings.save(getParent());
			} 
		});
		
		getParent().invalidateOptionsMenu();
		setTitle("Tracking Units");
		
		// Parameter names are matched case-insensitively against four names; any other parameter
		// adds no panel, and unmatched panels keep the visibility their layout gives them.
		for (int i = 0; i < getExercise().param_Details.size(); i++) {
			DataParamDetail pd = getExercise().param_Details.get(i);
			if(pd.param_name.equalsIgnoreCase("weight")){
				LinearLayout lp = (LinearLayout) view.findViewById(R.id.view_weight);
				RadioGroup  rg = (RadioGroup)view.findViewById(R.id.radiogroup_weight_selection);
				((RadioButton) rg.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_top));
				((RadioButton) rg.getChildAt(1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_bottom));
				// A stored "lbs" in any letter case checks the first button; every other stored
				// value checks the second one.
				if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
					((RadioButton) rg.getChildAt(0)).setChecked(true);
				else
					((RadioButton) rg.getChildAt(1)).setChecked(true);
				// The listener is attached only after the initial setChecked, so the preselection
				// does not fire Radio_onChanged or save the units again.
				rg.setOnCheckedChangeListener(Radio_onChanged);
				lp.setVisibility(View.VISIBLE);
			}
			else if(pd.param_name.equalsIgnoreCase("distance")){
				LinearLayout lp = (LinearLayout) view.findViewById(R.id.view_distance);
				RadioGroup rg = (RadioGroup)view.findViewById(R.id.radiogroup_distance_selection);
				((RadioButton) rg.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_top));
				((RadioButton) rg.getChildAt(1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_bottom));
				if(Globals.getInstance().getDistanceUnits(getParent()).equalsIgnoreCase("kms"))
					((RadioButton) rg.getChildAt(0)).setChecked(true);
				else
					((RadioButton) rg.getChildAt(1)).setChecked(true);
				rg.setOnCheckedChangeListener(Radio_onChanged);
				lp.setVisibility(View.VISIBLE);
			}
			else if(pd.param_name.equalsIgnoreCase("elevation")){
				LinearLayout lp = (LinearLayout) view.findViewById(R.id.view_elevation);
				RadioGroup rg = (RadioGroup)view.findViewById(R.id.radiogroup_elevation_selection);
				((RadioButton) rg.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_top));
				((RadioButton) rg.getChildAt(1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_bottom));
				if(Globals.getInstance().getElevationUnits(getParent()).equalsIgnoreCase("meter"))
					((RadioButton) rg.getChildAt(0)).setChecked(true);
				else
					((RadioButton) rg.getChildAt(1)).setChecked(true);
				rg.setOnCheckedChangeListener(Radio_onChanged);
				lp.setVisibility(View.VISIBLE);
			}
			else if(pd.param_name.equalsIgnoreCase("speed")){
				LinearLayout lp = (LinearLayout) view.findViewById(R.id.view_speed);
				RadioGroup rg = (RadioGroup)view.findViewById(R.id.radiogroup_speed_selection);
				((RadioButton) rg.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_top));
				((RadioButton) rg.getChildAt(1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_cell_bg_bottom));
				if(Globals.getInstance().getSpeedUnits(getParent()).equalsIgnoreCase("km/hr"))
					((RadioButton) rg.getChildAt(0)).setChecked(true);
				else
					((RadioButton) rg.getChildAt(1)).setChecked(true);
				rg.setOnCheckedChangeListener(Radio_onChanged);
				lp.setVisibility(View.VISIBLE);
			}
		}// for 
		
		return view;
	}
	public IFitnessUnit getUnitListener() {
		return unitListener;
	}

	public void setUnitListener(IFitnessUnit unitListener) {
		this.unitListener = unitListener;
	}
	
	/**
	 * Implemented by the host; unitType is one of "weight", "duration", "distance", "elevation" or
	 * "speed", and units is the matching unit string.
	 */
	public interface IFitnessUnit
	{
		void setCellData(String unitType, String units);
	}
	
	/**
	 * Shared by onCreateView and both checkbox listeners; it stays null until onCreateView assigns
	 * it.
	 */
	UserSettings settings = null;
	
	/**
	 * A single listener serves every radio group and dispatches on the checked button id: each
	 * branch persists the unit through Globals and then notifies the unit listener. Note that
	 * setWeightUnits takes the context first, while the other setters take it last.
	 */
	private RadioGroup.OnCheckedChangeListener Radio_onChanged = new RadioGroup.OnCheckedChangeListener() {  
        public void onCheckedChanged(RadioGroup group, int checkedId) { 
            if (checkedId == R.id.radiolbs) {
            	Globals.getInstance().setWeightUnits(getParent(), "lbs");
            	getUnitListener().setCellData("weight", "lbs");
            } else if (checkedId == R.id.radiokgs) {
            	Globals.getInstance().setWeightUnits(getParent(), "kgs");
            	getUnitListener().setCellData("weight", "kgs");
            } else if (checkedId == R.id.radiomins) {
            	Globals.getInstance().setDurationUnits("mins", getParent());
            	getUnitListener().setCellData("duration", "mins");
            } else if (checkedId == R.id.radiohours) {
            	Globals.getInstance().setDurationUnits("hours", getParent());
            	getUnitListener().setCellData("duration", "hours");
            } else if (checkedId == R.id.radiokms) {
            	Globals.getInstance().setDistanceUnits("kms", getParent());
            	getUnitListener().setCellData("distance", "kms");
            } else if (checkedId == R.id.radiomiles) {
            	Globals.getInstance().setDistanceUnits("miles", getParent());
            	getUnitListener().setCellData("distance", "miles");
            }  else if (checkedId == R.id.radiometer) {
            	Globals.getInstance().setElevationUnits("meter", getParent());
            	getUnitListener().setCellData("elevation", "meter");
            } else if (checkedId == R.id.radioyards) {
            	Globals.getInstance().setElevationUnits("yards", getParent());
            	getUnitListener().setCellData("elevation", "yards");
            } else if (checkedId == R.id.radiokmhr) {
            	Globals.getInstance().setSpeedUnits("km/hr", getParent());
            	getUnitListener().setCellData("speed", "km/hr");
            } else if (checkedId == R.id.radiomihr) {
            	Globals.getInstance().setSpeedUnits("mi/hr", getParent());
            	getUnitListener().setCellData("speed", "mi/hr");
            }
    
            // After any selection, this fragment is recorded as the parent's current fragment.
            getParent().currentFragment = FitnessUnitsFragment.this;
        } 
      }; 
	
}

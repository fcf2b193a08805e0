/*
 * Shows a unit picker for each measurement the exercise tracks: weight, duration, distance,
 * elevation and speed. Each matching panel is made visible, and its radio group is preset from the
 * unit stored in Globals. When the user picks another unit, the choice is saved back to Globals
 * and passed to the IFitnessUnit listener as a parameter key and unit string. The caller must call
 * setExercise before the view is created, and setUnitListener before any selection changes, since
 * the listener is called without a check.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class FitnessUnitsFragment extends BaseFragment {

	DataFitnessExercise exercise;

	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	/**
	 * Callback through which the owner learns of a unit change. The key is one of "weight",
	 * "duration", "distance", "elevation" or "speed", and the value is the chosen unit string.
	 */
	public interface IFitnessUnit {
		void setCellData(String key, String value);
	}

	/**
	 * Starts null and is only assigned through setUnitListener.
	 */
	private IFitnessUnit unitListener=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.activity_fitness_unit_selection, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		
		content.addView(view);

		setTitle("Tracking Units");

		LinearLayout lp;

		RadioGroup rg;

		// Parameter names are matched case-insensitively, and names outside the five known ones
		// are skipped. A repeated name just sets up the same panel again.
		for (int i=0; i<getExercise().param_Details.size(); i++)
		{
			DataParamDetail pd = getExercise().param_Details.get(i);

			if (pd.param_name.equalsIgnoreCase("weight"))
			{
				lp = (LinearLayout) view.findViewById(R.id.view_weight);
				rg = (RadioGroup) view.findViewById(R.id.radiogroup_weight_selection);
				// The first radio button is taken to be the lbs option and the second the other
				// weight unit. Any stored value other than "lbs" selects the second button.
				if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs"))
					((RadioButton)(rg.getChildAt(0))).setChecked(true);
				else
					((RadioButton)(rg.getChildAt(1))).setChecked(true);

				// The listener is attached only after the initial selection, so presetting the
				// stored unit does not write it back or notify the owner.
				rg.setOnCheckedChangeListener(Radio_onChanged);

				lp.setVisibility(View.VISIBLE);
			}
			else if (pd.param_name.equalsIgnoreCase("duration"))
			{
				lp = (LinearLayout) view.findViewById(R.id.view_duration);
				rg = (RadioGroup) view.findViewById(R.id.radiogroup_duration_selection);
				if (Globals.getInstance().getDurationUnits(getParent()).equalsIgnoreCase("mins"))
					((RadioButton)(rg.getChildAt(0))).setChecked(true);
				else
					((RadioButton)(rg.getChildAt(1))).setChecked(true);

				rg.setOnCheckedChangeListener(Radio_onChanged);

				lp.setVisibility(View.VISIBLE);
			}
			else if (pd.param_name.equalsIgnoreCase("distance"))
			{
				lp = (LinearLayout) view.findViewById(R.id.view_distance);
				rg = (RadioGroup) view.findViewById(R.id.radiogroup_distance_selection);
				if (Globals.getInstance().getDistanceUnits(getParent()).equalsIgnoreCase("kms"))
					((RadioButton)(rg.getChildAt(0))).setChecked(true);
				else
					((RadioButton)(rg.getChildAt(1))).setChecked(true);

				rg.setOnCheckedChangeListener(Radio_onChanged);

				lp.setVisibility(View.VISIBLE);
			}
			else if (pd.param_name.equalsIgnoreCase("elevation"))
			{
				lp = (LinearLayout) view.findViewById(R.id.view_elevation);
				rg = (RadioGroup) view.findViewById(R.id.radiogroup_elevation_selection);
				if (Globals.getInstance().getElevationUnits(getParent()).equalsIgnoreCase("meter"))
					((RadioButton)(rg.getChildAt(0))).setChecked(true);
				else
					((RadioButton)(rg.getChildAt(1))).setChecked(true);

				rg.setOnCheckedChangeListener(Radio_onChanged);

				lp.setVisibility(View.VISIBLE);
			}
			else if (pd.param_name.equalsIgnoreCase("speed"))
			{
				lp = (LinearLayout) view.findViewById(R.id.view_speed);
				rg = (RadioGroup) view.findViewById(R.id.radiogroup_speed_selection);
				if (Globals.getInstance().getSpeedUnits(getParent()).equalsIgnoreCase("km/hr"))
					((RadioButton)(rg.getChildAt(0))).setChecked(true);
				else
					((RadioButton)(rg.getChildAt(1))).setChecked(true);

				rg.setOnCheckedChangeListener(Radio_onChanged);

				lp.setVisibility(View.VISIBLE);
			}
		}

		
				
		return base;
	}

	/**
	 * One listener serves all five radio groups, telling them apart only by the checked button's
	 * id. Each branch first saves the unit to Globals and then tells the owner; an unknown id does
	 * nothing.
	 */
	private RadioGroup.OnCheckedChangeListener Radio_onChanged = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radiolbs)
			{
				Globals.getInstance().setWeightUnits(getParent(), "lbs");
				getUnitListener().setCellData("weight", "lbs");
			}
			else if (checkedId == R.id.radiokgs)
			{
				Globals.getInstance().setWeightUnits(getParent(), "kgs");
				getUnitListener().setCellData("weight", "kgs");
			}
			else if (checkedId == R.id.radiomins)
			{
				// The weight setters take the context first, while the duration, distance,
				// elevation and speed setters take the unit string first.
				Globals.getInstance().setDurationUnits("mins", getParent());
				getUnitListener().setCellData("duration", "mins");
			}
			else if (checkedId == R.id.radiohours)
			{
				Globals.getInstance().setDurationUnits("hours", getParent());
				getUnitListener().setCellData("duration", "hours");
			}
			else if (checkedId == R.id.radiokms)
			{
				Globals.getInstance().setDistanceUnits("kms", getParent());
				getUnitListener().setCellData("distance", "kms");
			}
			else if (checkedId == R.id.radiomiles)
			{
				Globals.getInstance().setDistanceUnits("miles", getParent());
				getUnitListener().setCellData("distance", "miles");
			}
			else if (checkedId == R.id.radiometer)
			{
				Globals.getInstance().setElevationUnits("meter", getParent());
				getUnitListener().setCellData("elevation", "meter");
			}
			else if (checkedId == R.id.radioyards)
			{
				Globals.getInstance().setElevationUnits("yards", getParent());
				getUnitListener().setCellData("elevation", "yards");
			}
			else if (checkedId == R.id.radiokmhr)
			{
				Globals.getInstance().setSpeedUnits("km/hr", getParent());
				getUnitListener().setCellData("speed", "km/hr");
			}
			else if (checkedId == R.id.radiomihr)
			{
				Globals.getInstance().setSpeedUnits("mi/hr", getParent());
				getUnitListener().setCellData("speed", "mi/hr");
			}



		}
	};



	/**
	 * Returns the listener that Radio_onChanged calls on every selection change.
	 */
	public IFitnessUnit getUnitListener() {
		return unitListener;
	}

	public void setUnitListener(IFitnessUnit unitListener) {
		this.unitListener = unitListener;
	}
}

/*
 * Binds one logged exercise set to a reused list row. It builds a one-line summary of the set's
 * parameters and shows the log's notes, a thumbnail and a selection checkbox. populateFrom is the
 * entry point: it records the log, syncs the checkbox, then formats each parameter in the user's
 * chosen units through Globals and joins the pieces with " X ". The view getters look up their
 * child views once and cache them in fields, so a wrapper stays tied to the single row it was
 * built with. setEditing must run before populateFrom, because getCheckbox reapplies the
 * checkbox's visibility from that flag on every call.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

/**
 * Holds the row's cached child views and the log last bound to it; one instance is stored as the
 * row's tag and reused on every rebind.
 */
class ExerciseItemWrapper 
{
	private TextView params=null;
	private TextView notes = null;
	private ImageView icon = null;
	private CheckBox checkBox = null;
	private View row=null;
	/**
	 * Read by the checkbox listener, so the listener always writes to the most recently bound log,
	 * not the one bound when the listener was created.
	 */
	private DataLogFitnessTracker dataLog = null;
	private boolean isEditing = false;
	
	 public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public ExerciseItemWrapper(View r) {
		row = r;
	}

	public void populateFrom(final DataLogFitnessTracker log, Context c, ArrayList<DataLogFitnessTracker> rows, int position) {
		// Assigned before setChecked so that the change listener writes the selection into this
		// log, not into the log the recycled row showed before.
		dataLog = log;
		String value = "";
		
		ArrayList<DataParamDetail> paramDetail = log.exercise.param_Details;
		this.getCheckbox().setChecked(log.selected);
		// Each parameter adds its text followed by " X "; for example, weight then reps gives
		// "12.0 lbs X 10 reps X " before the tail is trimmed.
		for(int i = 0; i < paramDetail.size() ; i++)			
		{
			DataParamDetail pDetail = paramDetail.get(i);
			
			if(pDetail.param_name.equalsIgnoreCase("weight"))
			{
				float pvalue = 0;
				float number = Globals.getInstance().tryParseFloat(pDetail.param_value);
				String unit = "lbs";
				
				// Weight goes through kgs_lbs only when the weight-unit setting is "lbs"; any
				// other setting shows the stored number with the "kgs" label.
				if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
				{
					unit = "lbs";
					pvalue = Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(pDetail.param_value));
				}
				else
				{
					unit = "kgs";
					pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
				}
				
				// A negative value is shown as a dash with the unit instead of a number; other
				// values are rounded to one decimal, so 12.34 becomes "12.3".
				if(pvalue < 0)
					value += "- " +  unit;
				else
					value += String.format("%.1f",pvalue).toString() + " " + unit;
			}
			else if(pDetail.param_name.equalsIgnoreCase("duration"))
			{
				String unit = "min";
				float number = Globals.getInstance().tryParseFloat(pDetail.param_value);
				float pvalue = 0;

				
				if(Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours"))
				{
					unit = "hours";
					pvalue = Globals.getInstance().mins_hours(Globals.getInstance().tryParseFloat(pDetail.param_value));
				}
				else
				{
					unit = "mins";
					pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
				}

				if(pvalue < 0)
					value += "- " +  unit;
				else
					value += String.format("%.1f",pvalue).toString() + " " + unit;	
				
			}
			else if(pDetail.param_name.equalsIgnoreCase("distance"))
			{
				String unit = "km";
				float number = Globals.getInstance().tryParseFloat(pDetail.param_value);
				float pvalue = 0;

				if(Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
				{
					unit = "miles";
					pvalue = Globals.getInstance().kms_miles(Globals.getInstance().tryParseFloat(pDetail.param_value));
				}
				else
				{
					unit = "kms";
					pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
				}
				
				if(pvalue < 0)
					value += "- " +  unit;
				else
					value+= String.format("%.1f",pvalue).toString() + " " + unit;
				
			}
			else if(pDetail.param_name.equalsIgnoreCase("elevation"))
			{
				String unit = "meter";
				float number = Globals.getInstance().tryParseFloat(pDetail.param_value);
				float pvalue = 0;

				if(Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
				{
					unit = "yards";
					pvalue = Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(pDetail.param_value));
				}
				else
				{
					unit = "meter";
					pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
				}
				
				
				if(pvalue < 0)
					value += "- " +  unit;
				else
					value += String.format("%.1f",pvalue).toString() + " " + unit;
			}
			else if(pDetail.param_name.equalsIgnoreCase("speed"))
			{
				
				String unit = "km/hr";
				float number = Globals.getInstance().tryParseFloat(pDetail.param_value);
				float pvalue = 0;

				if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
				{
					unit = "mi/hr";
					pvalue = Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(pDetail.param_value));
				}
				else
				{
					unit = "km/hr";
					pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
				}
				
				if(pvalue < 0)
					value += "- " +  unit;
				else
					value += String.format("%.1f", pvalue).toString() + " " + unit;				
			}
			else
			{
				// Parameters without a known unit show the raw stored text with the parameter name
				// as its label, unformatted.
				if(Globals.getInstance().tryParseFloat(pDetail.param_value) < 0)
					value += "- " +  pDetail.param_name ;
				else
					value += pDetail.param_value + " " + pDetail.param_name;
			}
			value += " X ";
		}		
		
		
		// Drops the last two characters, the "X " of the final separator. The length check keeps
		// an empty parameter list from reaching substring with a negative end.
		if(value.length() >= 2)
			value = value.substring(0,value.length() - 2);

		// Sets are numbered in reverse order of the list
		getTitle().setText(String.format("Set %d: ", rows.size() - position) + value);	
		getDescription().setText(log.notes);
		// An exercise whose category_id is -1 gets the fixed holder image; any other exercise
		// loads its own img file from the same asset folder.
		if(log.exercise.category_id.intValue() != -1)
			getIcon().setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/fitness_thumbnail_v2/" + log.exercise.img, c));
		else
			getIcon().setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/fitness_thumbnail_v2/custom_exercise_holder.jpg", c));
	}
	
	/**
	 * Looks up the title view and applies the app font only on the first call; later calls return
	 * the cached view.
	 */
	TextView getTitle() {
		if (params == null) {
			params = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
			params.setTypeface(Globals.getInstance().getFont(params.getContext()));
		}
		return (params);
	}
	
	TextView getDescription() {
		if (notes == null) {
			notes = (TextView) row.findViewById(R.id.cell_gradient_exercise_description);
			notes.setTypeface(Globals.getInstance().getFont(notes.getContext()));
		}
		return (notes);
	}
	
	ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) row.findViewById(R.id.cell_gradient_exercise_icon_image);
		}
		return (icon);
	}
	
	/**
	 * The listener is attached only once per row, when the checkbox is first looked up, while
	 * visibility is reapplied from the current editing flag on every call.
	 */
	CheckBox getCheckbox() {
		if (checkBox == null) {
			checkBox = (CheckBox) row.findViewById(R.id.cell_gradient_exercise_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					dataLog.selected = isChecked;
					
				}
				
			});
		}
		
		if(isEditing)
		{
			checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			checkBox.setVisibility(View.GONE);
		}
		return (checkBox);
	}	
	

}

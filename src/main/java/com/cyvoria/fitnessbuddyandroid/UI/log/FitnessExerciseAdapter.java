/*
 * Renders a list of logged sets as rows, each showing the set's parameters joined by " X " in the
 * user's chosen units, plus the set's notes and a delete button. getView reuses a row's
 * ExerciseItemWrapper through the view tag, copies the adapter's editing flag into it, then calls
 * populateFrom to fill the text. A delete click reads the row position back from the button's tag
 * and passes it to the ILogDelete listener. Sets are numbered downward, so the first item gets the
 * highest number.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class FitnessExerciseAdapter extends ArrayAdapter<DataLogFitnessTracker> {

	
	public ILogDelete getDeleteListener() {
		return deleteListener;
	}

	public void setDeleteListener(ILogDelete deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Needs to be set before a delete button can be clicked, because the click handler calls it
	 * directly.
	 */
	ILogDelete deleteListener;
	ArrayList<DataLogFitnessTracker> dataExercises;
	Activity context;
	/**
	 * Read by getView for each row; the setter does not request a redraw, so a change appears only
	 * when rows are next drawn.
	 */
	boolean editing=false;
	
	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public FitnessExerciseAdapter(Activity c, int textViewResourceId, ArrayList<DataLogFitnessTracker> objects) 
	{
		super(c, textViewResourceId, objects);
		this.dataExercises=objects;
		context=c;
	}

	/**
	 * Replaces the list that getCount and getView read, but the superclass keeps the list given to
	 * the constructor and nothing is redrawn here.
	 */
	public void setData(ArrayList<DataLogFitnessTracker> data) 
	{
		this.dataExercises=data;
	}

	public ArrayList<DataLogFitnessTracker> getData() 
		{
		return this.dataExercises;
	}

	@Override
	public int getCount() {
		return dataExercises.size();
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ExerciseItemWrapper wrapper = null;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_gradient_log_exercise, null);
			wrapper = new ExerciseItemWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (ExerciseItemWrapper) row.getTag();
		}
		wrapper.setEditing(isEditing());
		// The row is rebuilt from the list held here, not from the superclass's copy, so setData
		// changes what is drawn, and getCount follows the same list.
		wrapper.populateFrom(dataExercises.get(position),context,this.dataExercises,position);
		return row;
	}

	/**
	 * Returning null means this adapter offers no filtering.
	 */
	@Override
	public Filter getFilter() 
	{
		return null;
	}
	
	/**
	 * Holds one row's views, looks each one up on first use, and stays with the row through its
	 * tag when the row is recycled.
	 */
	class ExerciseItemWrapper {
		private TextView params = null;
		private TextView notes = null;
		private Button btnDelete=null;
		private View row = null;
		private DataLogFitnessTracker dataLog = null;
		private boolean isEditing=false;
		
		public boolean isEditing() {
			return isEditing;
		}

		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}

		public ExerciseItemWrapper(View r) {
			row = r;
		}

		public void populateFrom(final DataLogFitnessTracker log,Context c, ArrayList<DataLogFitnessTracker> rows,final int position) {
			dataLog = log;
			
			String value = "";
			ArrayList<DataParamDetail> paramDetail = log.exercise.param_Details;
			
			// The position is stored as text because the button's single click listener reads it
			// at click time, so a recycled row reports its current position. This call also sets
			// the button's visibility from the editing flag.
			getDelete().setTag(""+position);
			
			for (int i = 0; i < paramDetail.size(); i++) {
				
				DataParamDetail pDetail = paramDetail.get(i);

				if (pDetail.param_name.equalsIgnoreCase("weight")) {

					float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);

					String name = null;

					// The raw value is shown as kgs unless the weight setting is "lbs", in which
					// case it is converted first.
					if (Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs")) {
						name = "lbs";
						pvalue = Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(pDetail.param_value));
					} else {
						name = "kgs";
						pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);

					}

					// A negative value prints "- " followed by the unit and no number; otherwise
					// the text has one decimal, so 62.5 in kgs becomes "62.5 kgs".
					if (pvalue < 0)
						value += "- " + name;
					else
						value += String.format("%.1f", pvalue) + " " + name;
				}

				else if (pDetail.param_name.equalsIgnoreCase("duration")) {
					// convert duration from minutes into seconds
					int pvalue = Math.round(Globals.getInstance()
								.tryParseFloat(pDetail.param_value) * 60);

					String value1 = "";

					// Zero or a negative number of seconds gives empty text; a negative value also
					// gets "- " from the check below.
					if (pvalue <= 0) {
							value1 = "";
					} else {

						// Example: "90.5" minutes becomes 5430 seconds, which gives hours
						// 5430/3600=1, minutes 90%60=30 and seconds 30, shown as "01:30:30".
						int hours = (int) Math.floor(pvalue / 3600);
						int minutes = (pvalue / 60) % 60;
						int seconds = pvalue % 60;

						value1 = String.format("%02d:%02d:%02d", hours,
									minutes, seconds);
					}

					if (pvalue < 0)
						value += "- ";
					else
						value += value1;
				}

				else if (pDetail.param_name.equalsIgnoreCase("distance")) {
					float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);

					String name = null;

					if (Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles")) {
					name = "miles";
					pvalue = Globals.getInstance().kms_miles(
								Globals.getInstance().tryParseFloat(pDetail.param_value));
					} else {
							name = "kms";
							pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
					}

					if (pvalue < 0)
						value += "- " + name;
					else
						value += String.format("%.1f", pvalue) + " " + name;
				}

				else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
					float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);

					String name = null;

					if (Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards")) {
						name = "yards";
						pvalue = Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(pDetail.param_value));
					} else {
						name = "meter";
						pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
					}

					if (pvalue < 0)
						value += "- " + name;
					else
						value += String.format("%.1f", pvalue) + " " + name;
				}

				else if (pDetail.param_name.equalsIgnoreCase("speed")) {
					float pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);

					String name = null;

					if (Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr")) {
							name = "mi/hr";
							pvalue = Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(pDetail.param_value));
					} else {
							name = "km/hr";
							pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
					}

					if (pvalue < 0)
						value += "- " + name;
					else
						value += String.format("%.1f", pvalue) + " " + name;
				} else {
						// A parameter with no known name shows its raw text followed by its name,
						// or "- name" when it parses as negative.
						if (Globals.getInstance().tryParseFloat(pDetail.param_value) < 0)
							value += "- " + pDetail.param_name;
						else
							value += pDetail.param_value + " "
									+ pDetail.param_name;
					}

					// The separator is appended after every parameter, including the last one.
					value += " X ";

				}

				// This drops the "X " from the final separator and leaves a trailing space: "10
				// reps X 62.5 kgs X " becomes "10 reps X 62.5 kgs ". An empty parameter list
				// leaves value empty, so nothing is cut.
				if (value.length() >= 2)
					value = value.substring(0, value.length() - 2);

				 // The label counts down from the list size, so position 0 of 3 shows "Set 3: "
				 // and the last row shows "Set 1: ".
				 getTitle().setText(String.format("Set %d: ",rows.size()-position)+ value);
				 
			  getDescription().setText(log.notes);

		}

		/**
		 * The view lookup and font setting happen once per row and are cached in params.
		 */
		TextView getTitle() {
			if (params == null) {
				params = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_title);

				params.setTypeface(Globals.getInstance().getFont(
						params.getContext()));
			}

			return (params);
		}

		TextView getDescription() {
			if (notes == null) {
				notes = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_description);

				notes.setTypeface(Globals.getInstance().getFont(
						notes.getContext()));
			}

			return (notes);
		}
		
		/**
		 * The click listener is attached only on the first lookup for a row. Because it reads the
		 * tag at click time, it works for whatever position the row shows later.
		 */
		Button getDelete() {
		if (btnDelete == null) {
				btnDelete = (Button) row
						.findViewById(R.id.cell_gradient_exercise_delete);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteListener.onDelete(Integer.parseInt(v.getTag().toString()));	
					}
				});
			}
			
		
		// Visibility is applied on every call, so a recycled row follows the current editing flag.
		if(isEditing)
			btnDelete.setVisibility(View.VISIBLE);
		else
			btnDelete.setVisibility(View.GONE);
		
			return (btnDelete);
		}
	}

	/**
	 * Receives the adapter position, parsed from the delete button's tag.
	 */
	public interface ILogDelete
	{
		public void onDelete(int position);
	}
}

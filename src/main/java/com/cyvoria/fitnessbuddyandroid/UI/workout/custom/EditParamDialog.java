/*
 * Edits one workout exercise's parameters, which are stored in its workout_exercise_json. The
 * dialog shows the exercise name, its thumbnail, and a text that is ex_instr_notes_override if
 * present and otherwise getParams. It builds a fixed list of choices for each parameter name, then
 * adds one label and spinner row per name in param_order, with the stored value from params
 * preselected. Save writes the chosen strings back into params, drops the notes override, and
 * replaces the JSON before calling onSave and dismissing; cancel only calls onCancel. The exercise
 * and listener must be set before the dialog is shown.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EditParamDialog extends SherlockDialogFragment{

	/**
	 * Its workout_exercise_json is rewritten in place when the user saves.
	 */
	DataFitnessWorkoutExercise exercise;
	/**
	 * Choice lists keyed by parameter name; a spinner's position indexes into the same list, which
	 * is how save turns a position back into text.
	 */
	Map<String,ArrayList<String>>  data;
	/**
	 * Names from param_order, in display order; it stays null if that key is absent and is set to
	 * null when building the rows fails.
	 */
	ArrayList<String> paramList;
	/**
	 * Holds the spinner rows; save finds each spinner here by its tag.
	 */
	LinearLayout tblParam;
	IDialogueResult listerner;
	
	
	public interface IDialogueResult
	{
		
	    void onSave();
	    void onCancel();
	    
	}
	
	
	public IDialogueResult getListerner() {
		return listerner;
	}

	public void setListerner(IDialogueResult listerner) {
		this.listerner = listerner;
	}

	public DataFitnessWorkoutExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessWorkoutExercise exercise) {
		this.exercise = exercise;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setTitle("Edit Param ");
		View view = inflater.inflate(R.layout.fragment_edit_param, null);
		TextView title = (TextView) view.findViewById(R.id.cell_gradient_exercise_title);
		title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.NORMAL);
		
		ImageView icon = (ImageView) view.findViewById(R.id.cell_exercise_icon_image);
		
		TextView sets = (TextView) view.findViewById(R.id.cell_gradient_exercise_sets);
		sets.setTypeface(Globals.getInstance().getFont(sets.getContext()), Typeface.NORMAL);
		
		
		String value =  exercise.exercise.exercise_name.replace("(", "\n(");
		title.setText(value);
		
		
		Bitmap bmp = Globals.getInstance().getExerciceThumbnailFromAsset(exercise.exercise.img, icon.getContext());
		icon.setImageBitmap(bmp);
		
		String tmpParams = exercise.getParams();
		
		
		
		try
		{
			// An empty string parses as "{}"; malformed JSON is ignored, and the getParams text is
			// used.
			JSONObject dic = new JSONObject(exercise.workout_exercise_json.length() > 0 ? exercise.workout_exercise_json : "{}");
			if (dic.has("ex_instr_notes_override"))
			{
				tmpParams = dic.getString("ex_instr_notes_override");
			}
		}
		catch (Exception ex)
		{
			
		}
		
		
		
		if (tmpParams.length() > 0)
		{
			sets.setVisibility(View.VISIBLE);
			sets.setText(tmpParams);
		}
		else
			sets.setVisibility(View.GONE);
		
		tblParam = (LinearLayout) view.findViewById(R.id.table_params);
		
		
		// fixed list
		
		data = new HashMap<String,ArrayList<String>>();
		
		
		// sets
		ArrayList<String> values = new ArrayList<String>();
		
		// Most lists start with "-" as the no-value choice; sets then runs from 1 to 10, giving 11
		// entries.
		values.add("-");
		for (int i = 1; i <= 10; i++)
		{
			values.add(i + "");
		}
		data.put("sets", values);
		
		
		
		// reps
		values = new ArrayList<String>();
		
		values.add("-");
		// Reps has "-" plus 1 to 99, giving 100 entries.
		for (int i = 1; i <= 99; i++)
		{
			values.add(i + "");
		}
		data.put("reps", values);
		
		
		
		
		
		// duration
		String[] tmp = new String[]{"-","0.5", "1", "2", "3", "4", "5", "10", "15", "20", "25", "30", "45","60","90","120","160","180"};
		data.put("duration", new ArrayList<String>(Arrays.asList(tmp)));
		
		
		// incline
		
		values = new ArrayList<String>();
		
		values.add("-");
		// Adding 0.1f again and again drifts, so each value is rounded to one decimal, with
		// Locale.US giving a dot. Whether 40.0 itself is reached depends on that drift.
		for (float i = -3; i <= 40; i += 0.1f)
		{
			values.add(String.format(Locale.US, "%.1f", i));
		}
		data.put("incline", values);
		
		
		
		
		// jumps
		
		values = new ArrayList<String>(1000);
		int step = 10;
		values.add("-");
		// The step grows after 200, so the values are 0, 10, …, 200 and then 250, 300, …, 1000; at
		// i = 200 "200" is added before the step becomes 50.
		for (int i = 0; i <= 1000; i+= step )
		{
			values.add(i + "");
			
			if (i >= 200)
			{
				step = 50;
			}
		}
		data.put("jumps", values);
		
		// laps
		
		values = new ArrayList<String>();
		
		values.add("-");
		for (int i = 0; i <= 50; i++)
		{
			values.add(i + "");
		}
		data.put("laps", values);
		
		
		
		 //resistance
		
		values = new ArrayList<String>();
		
		values.add("-");
		// The 25.1f bound leaves room for float drift near 25.0, and each value is rounded to one
		// decimal.
		for (float i = 0; i <= 25.1f; i += 0.1f)
		{
			values.add(String.format(Locale.US, "%.1f", i));
		}
		data.put("resistance", values);
		
		
		 //steps
		
		values = new ArrayList<String>(1000);
		values.add("-");
		step = 10;
		// Steps of 10 up to 10000, then steps of 1000: 0, 10, …, 10000, 11000, …, 25000.
		for (int i = 0; i <= 25000; i += step)
		{
			values.add(i + "");
			
			if (i >= 10000)
				step = 1000;
		}
		
		data.put("steps", values);
		
		
		 //rest
		
		tmp = new String[]{"-","0s", "15s", "20s", "30s", "45s", "60s", "75s", "90s", "105s", "120s", "135s", "150s", "175s", "3min", "4min", "5min"};
		// Rest values are labels with units, stored and compared as these exact strings.
		data.put("rest", new ArrayList<String>(Arrays.asList(tmp)));
		
		
		 //pace
		tmp =  new String[]{"Slow--","Slow-", "Slow", "Med", "Fast", "Fast+", "Fast++"};
		// Pace has no "-" choice, so one of the seven labels is always stored.
		data.put("pace", new ArrayList<String>(Arrays.asList(tmp)));

		try
		{

			//params list
			if (exercise.workout_exercise_json.length() > 0)
			{
			
				JSONObject dic = new JSONObject(exercise.workout_exercise_json);
				if (dic.has("param_order"))
				{
					// The comma-separated order sets which rows appear and in what order; split
					// keeps the names exactly as written, including any spaces.
					paramList = new ArrayList<String>(Arrays.asList(dic.getString("param_order").split(",")));
				}
			}
		
			if (exercise.workout_exercise_json.length() > 0)
			{
			
				JSONObject dic = new JSONObject(exercise.workout_exercise_json);
				if (dic.has("params"))
				{
					// Each listed name is read with getString. A name missing from params throws,
					// which stops the rows that follow and sends control to the catch below.
					JSONObject dd = dic.getJSONObject("params");
					 
					 ArrayList<String> options;
					 String val;
					for (String ss : paramList)		
					{
						val = dd.getString(ss);
						options = data.get(ss);
						
						
						// layout: label and spinner side by side
						LinearLayout tbrow = new LinearLayout(getActivity());
						tbrow.setOrientation(LinearLayout.HORIZONTAL);
						tbrow.setGravity(Gravity.CENTER);
					
						
						LinearLayout c = new LinearLayout(getActivity());
						LinearLayout.LayoutParams layoutParamsrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						c.setGravity(Gravity.CENTER);
						// The row fills the width, less 50 pixels on each side.
						layoutParamsrow.setMargins(50, 0, 50, 0);
						
						tbrow.addView(c,layoutParamsrow);
						
						
						
						// Zero width with weight 0.5 splits the row evenly between the label and
						// the spinner.
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT,0.5f);
						
						
						
						TextView tv1 = new TextView(getActivity());
						// Label ids are 100 plus the parameter's position in param_order.
						tv1.setId(100 + paramList.indexOf(ss));
						tv1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						tv1.setTypeface(Globals.getInstance().getFont(getActivity()));
						tv1.setTextSize(14);
						if (ss.equalsIgnoreCase("duration"))
							tv1.setText("duration(min)");
						else
							tv1.setText(ss);
						
						c.addView(tv1,layoutParams1);
						
						
						Spinner spn = new Spinner(getActivity());
						// The tag is the parameter name; save finds the spinner by this tag.
						spn.setTag(ss);
						c.addView(spn,layoutParams1);
						
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, options);
						 spn.setAdapter(adapter);
						 // The stored value is matched by exact string, so "5" selects the "5"
						 // entry but "5.0" finds no match.
						 spn.setSelection(options.indexOf(val));
						 
						 tblParam.addView(tbrow);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("EditParam", String.valueOf(ex.getMessage()), ex);
			// Rows added before the failure stay on screen, but paramList is null afterwards.
			paramList = null;
		}
		
		
		Button saveButton = (Button) view.findViewById(R.id.buttonDone);
		Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
		
		saveButton.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	 
            	try
            	{
	            	// The JSON is parsed again from the exercise, so only the params entries that
	            	// have spinners are changed and all other keys are kept.
	            	if (exercise.workout_exercise_json.length() > 0)
					{
					
	            		JSONObject dic = new JSONObject(exercise.workout_exercise_json);
						if (dic.has("params"))
						{
							JSONObject dd = dic.getJSONObject("params");
							 
							 ArrayList<String> options;
							 String val;
							 Spinner spn;
							for (String ss : paramList)		
							{
								options = data.get(ss);
								 spn = (Spinner) tblParam.findViewWithTag(ss);
								 // Spinners that are missing or have no selection are skipped and
								 // keep their stored value.
								 if (spn != null && spn.getSelectedItemPosition() >= 0)
								 {
									 
									 val = options.get(spn.getSelectedItemPosition());
									 // The option's text is stored, not its position.
									 dd.put(ss, val);
								 }
							}
							
							
							dic.put("params", dd);
							
							if (dic.has("ex_instr_notes_override"))
							{
								// The override is removed so the dialog later shows the text built
								// from the new params instead of the old note.
								dic.remove("ex_instr_notes_override");
							}
							
							
					
							exercise.workout_exercise_json = dic.toString();
						}
					}
	            		
            	}
            	catch (Exception ex)
            	{
            		Log.e("EditParam", String.valueOf(ex.getMessage()));
            	}
            	
            	// Called whether or not the JSON update succeeded; errors are only logged.
            	listerner.onSave();
            	EditParamDialog.this.dismiss();
            }
        });
		
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	listerner.onCancel();
            	EditParamDialog.this.dismiss();
            }
        });
		
		
		return view;
	}
}

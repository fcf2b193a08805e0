/*
 * Shows one workout's exercises and header rows in a drag-sortable list, with a view mode and an
 * edit mode chosen by the "edit" intent extra and toggled from the action bar. onResume calls
 * refreshData, which reloads the workout and its rows from the Database and builds a new
 * WorkoutAdapter over the same list held in exercises. Because the adapter wraps that list, drag,
 * remove and header edits change exercises directly and set dirty; saveOrder writes every row's
 * position back and clears dirty, and back() offers to save if dirty is still set. In view mode a
 * tap opens an exercise, the footer button logs a workout session and starts the player, and the
 * copy action duplicates the workout as a custom one.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.WorkoutPlayerActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomWorkoutExercisesActivity extends BaseFragmentActivity {

	View mainView;
	DragSortListView editListView;
	DataFitnessWorkout workout;
	View header;
	LinearLayout footer;
	/**
	 * UUID of the displayed workout, taken from the intent extras and used by refreshData to
	 * reload it.
	 */
	String uuid;
	/**
	 * True while the list shows grabbers and delete buttons; drives the menu, the footer and the
	 * tap behaviour.
	 */
	boolean editing = false;
	/**
	 * Set by drag, remove and parameter edits; cleared by saveOrder and the Done action. back()
	 * checks it before leaving.
	 */
	boolean dirty = false;
	/**
	 * The same list instance is handed to the WorkoutAdapter, so adapter.remove/insert in onDrop
	 * reorder this list too. Null until the first refreshData in onResume.
	 */
	ArrayList<DataFitnessWorkoutExercise> exercises;
	WorkoutAdapter adapter;
	
	public DataFitnessWorkout getWorkout() {
		return workout;
	}

	public void setWorkout(DataFitnessWorkout workout) {
		this.workout = workout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Workout");
		showBack();
		// Data is not loaded here; onResume always follows onCreate and fills exercises and the
		// adapter through refreshData.
		setContentView(R.layout.fragment_custom_workout_exercises);
		
		Button btn = (Button)findViewById(R.id.btnDoWorkout);
		btn.setOnClickListener(doPressed);
		
		Bundle bundle = this.getIntent().getExtras();
		uuid = bundle.getString("uuid");
		// "edit" is optional; without it the screen opens in view mode.
		if(bundle.containsKey("edit"))
			editing = bundle.getBoolean("edit");
		
		editListView = (DragSortListView) findViewById(R.id.sort_list);
		 
		editListView.setDropListener(onDrop);
		editListView.setRemoveListener(onRemove);
		LayoutInflater inflater = getLayoutInflater();
		header = inflater.inflate(R.layout.header_workout_detail, editListView, false);
		// The header is added as non-selectable, so it takes list position 0 and every row sits
		// one position later than its index in exercises.
		header.setEnabled(false);
		editListView.addHeaderView(header, null, false);
		
		footer = (LinearLayout) findViewById(R.id.footerLayout);
		
		editListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// list positions are shifted by one because of the header view
				if(editing)
				{
					final DataFitnessWorkoutExercise ex = exercises.get(arg2-1);
					
					if(ex.type.equalsIgnoreCase("header"))
					{
						// Pending drag reordering is saved first because updateHeader ends with
						// refreshData, which reloads rows from the Database and would otherwise
						// drop the unsaved order.
						saveOrder();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(CustomWorkoutExercisesActivity.this);
						builder.setTitle("Update header");
						builder.setMessage("Please enter header name.");
						builder.setIcon(android.R.drawable.ic_dialog_info);

						final EditText input = new EditText(CustomWorkoutExercisesActivity.this);
						input.setId(303);
						input.setText(ex.hname);
						builder.setView(input);
						
						builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) { 
						    	updateHeader(input.getText().toString(),ex);
								dialog.dismiss();
						    }
						});
						builder.setNegativeButton("Cancel", null);
		    			builder.show();	
					}else
					{
						// Non-header rows open the parameter dialog; a save only marks the screen
						// dirty and redraws, leaving persistence to saveOrder.
						EditParamDialog newFragment = new EditParamDialog();
						newFragment.setExercise(ex);
						newFragment.setListerner(new EditParamDialog.IDialogueResult(){

							@Override
							public void onSave() {
								dirty = true;
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onCancel() {
							}
							
						});
						showDialog(newFragment);
					}
				}else
				{
					DataFitnessWorkoutExercise ex = exercises.get(arg2-1);
					
					if(!ex.type.equalsIgnoreCase("header"))
					{
						Intent i = new Intent(CustomWorkoutExercisesActivity.this, ExerciseViewActivity.class);
						
						// A category_id of -1 marks a custom exercise: built-in ones are opened by
						// ex_id with custom=false, custom ones by their own uuid with custom=true.
						if(ex.exercise.category_id != -1)
						{
							i.putExtra("uuid",""+ ex.exercise.ex_id); 
							i.putExtra("hidecontrols", false);
							i.putExtra("custom", false);
						}
						else
						{	
							i.putExtra("uuid",""+ ex.exercise.uuid); 
							i.putExtra("hidecontrols", false);
							i.putExtra("custom", true);
						}
						
						startActivity(i);	
					}
				}
				
			}
			
		});
		
	}
	
	/**
	 * Builds fresh objects on every call, so anything in exercises that saveOrder or another write
	 * did not store is lost. Also repopulates the header with the current editing flag.
	 */
	private void refreshData()
	{
		Database DB = new Database(this);
		workout = new DataFitnessWorkout(uuid, DB);
		DataFitnessWorkoutExercise wrkEx = new DataFitnessWorkoutExercise();
		exercises = wrkEx.getWorkoutExercisesOnWorkout(workout, DB);
		DB.dispose();
		adapter = new WorkoutAdapter(exercises, this);
		adapter.setEditing(editing);
		WorkoutHeaderWrapper wrapper = new WorkoutHeaderWrapper(header);
		wrapper.populateFrom(workout, editing);
		editListView.setAdapter(adapter);
	}
	
	/**
	 * Handler for the footer "do workout" button, visible only outside edit mode.
	 */
	View.OnClickListener doPressed = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
				// Header rows do not count, so a workout holding only headers is refused with an
				// alert.
				if(exerciseCount() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(CustomWorkoutExercisesActivity.this);
					builder.setTitle("Workout");
					builder.setMessage("You need at least 1 exercise to do a workout.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK",null);
					builder.show();
				}
				else
				{
					try
					{
						// The log date is set to now and then read back through getNELogDate for
						// reading_on, so both calls are needed in this order.
						Globals.getInstance().setNELogDate(new Date(),CustomWorkoutExercisesActivity.this);
						Database DB = new Database(CustomWorkoutExercisesActivity.this, true);
						DataFitnessWorkoutExercise d =  new DataFitnessWorkoutExercise();
						DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
						log.uuid = Globals.getInstance().getUUID();
						log.user_id = Long.parseLong(Globals.getInstance().getAccountId());
						log.workout_name = workout.workout_name;
						log.workout = workout;
						log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
						log.workout_uuid = workout.uuid;
						log.reading_on = Globals.getInstance().getNELogDate(CustomWorkoutExercisesActivity.this);
						log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, CustomWorkoutExercisesActivity.this);
						log.created_on = Globals.getInstance().convertToUTC(new Date(),CustomWorkoutExercisesActivity.this);
						log.updated_on = Globals.getInstance().convertToUTC(new Date(),CustomWorkoutExercisesActivity.this);
						log.deleted_on = null;
						
						// The snapshot is re-read from the Database, so it holds the stored row
						// order rather than any unsaved drag order in exercises.
						ArrayList<DataFitnessWorkoutExercise> allCategories = d.getWorkoutExercisesOnWorkout(workout, DB);
						
						JSONArray fe = new JSONArray();
						for (DataFitnessWorkoutExercise ex : allCategories )
						{
							fe.put(ex.toJSONObject());
						}
						// The log keeps the exercises as a JSON object of the form
						// {"workout_exercises":[...]}, one entry per row including headers.
						JSONObject dic = new JSONObject();
						dic.put("workout_exercises",fe);
						log.fitness_workout_json = dic.toString();
						
						DB.dataFitnessWorkoutLogs.add(log);
						DB.submitChanges();
						DB.dispose();
						
						// The player is started only after the log is committed, and gets both the
						// workout UUID and the new log UUID.
						Intent i = new Intent(CustomWorkoutExercisesActivity.this, WorkoutPlayerActivity.class);
						i.putExtra("workout_uuid", workout.uuid);	
						i.putExtra("workout_log_uuid",log.uuid);
						startActivity(i);	
						
					}
					catch(Exception e)
					{
						// Any failure while building or saving the log is logged; the player
						// is not started and an alert is shown.
						Log.e("Error",String.valueOf(e.getMessage()));
						AlertDialog.Builder builder = new AlertDialog.Builder(CustomWorkoutExercisesActivity.this);
						builder.setTitle("Workout");
						builder.setMessage("The workout could not be started.");
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setPositiveButton("OK",null);
						builder.show();
					}
				}
				
		}
	};
	
	/**
	 * Fills the non-selectable list header with the workout name, exercise count, description and,
	 * in edit mode, an edit icon.
	 */
	class WorkoutHeaderWrapper {

		private TextView title = null;
		private TextView duration = null;
		private TextView description = null;
		private View row = null;
		private ImageView icon;


		public WorkoutHeaderWrapper(View r) {
			row = r;
		}

		public void populateFrom(DataFitnessWorkout r, boolean editing) {
			
			getTitle().setText(r.workout_name);
			// Counts only non-header rows; with three rows of which one is a header the badge
			// reads "2 Ex.".
			int ec = getExerciseCount();
			if (ec <= 1) {
				getDuration().setText(String.format("%d Ex.", ec));
			} else {
				getDuration().setText(String.format("%d Ex.", ec));
			}
		
			// Both gradient stops are the same grey, so the count badge gets a flat fill with
			// corners of 2 converted to pixels.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF888888,
							0xFF888888 });
			gd.setCornerRadius(Globals.getInstance().convertToPixels(2,CustomWorkoutExercisesActivity.this));

			getDuration().setBackgroundDrawable(gd);

			getDescription().setText(r.workout_description);

			if(editing)
			{
				getEditIcon().setVisibility(View.VISIBLE);
				getEditIcon().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The edit icon opens WorkoutEditActivity; changes made there show up when
						// onResume reloads the data.
						Intent i = new Intent(CustomWorkoutExercisesActivity.this, WorkoutEditActivity.class);
						i.putExtra("uuid",workout.uuid); 
						startActivity(i);	
					}
				});
			}
			else
				getEditIcon().setVisibility(View.GONE);
		}
		
		/**
		 * Each getter looks its view up once, applies the app font on first use and then returns
		 * the cached view.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row
						.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFontBold(title.getContext()));
			}

			return (title);

		}

		TextView getDuration() {
			if (duration == null) {
				duration = (TextView) row
						.findViewById(R.id.cell_gradient_workout_duration);
				duration.setTypeface(Globals.getInstance().getFontBold(duration.getContext()));
			}
			return (duration);
		}

		TextView getDescription() {
			if (description == null) {
				description = (TextView) row
						.findViewById(R.id.cell_gradient_workout_description);
				description.setTypeface(Globals.getInstance().getFont(description.getContext()));
			}

			return (description);
		}
		
		ImageView getEditIcon(){
			if(icon == null)
			{
				icon = (ImageView) row
						.findViewById(R.id.image_workout_edit);
			}
			return (icon);
		}

	}

	/**
	 * Binds one list row, which holds both a header layout and an exercise layout and shows only
	 * one of them per item.
	 */
	class WorkoutItemWrapper {
	    
		private TextView title = null;
		private TextView htitle = null;
		private View row = null;
		private ImageView icon = null;


		private TextView sets = null;
		
		
		String sLbl,sDuration;
		public WorkoutItemWrapper(View r)
		 {
			  row=r;
		 }
		
		
		public void populateFrom1(DataFitnessWorkoutExercise r,boolean editing)
		{
			if(r.type.equalsIgnoreCase("header"))
			{
				row.findViewById(R.id.cell_exercise).setVisibility(View.GONE);
				View v = row.findViewById(R.id.cell_header);
				v.setVisibility(View.VISIBLE);
				// Grabber and delete controls are shown on header rows too, so headers can be
				// dragged and removed like exercises.
				if(editing){
					
					row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.VISIBLE);
					// The grabber gets right padding of 5 converted to pixels while visible.
					row.findViewById(R.id.cell_gradient_exercise_grabber).setPadding(0,0,Globals.getInstance().convertToPixels(5, v.getContext()),0);	
					row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.VISIBLE);
				}else
				{
					row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.GONE);	
					row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.GONE);
				}
				
				getHeaderTitle().setText(r.hname);
				
			}else
			{
				row.findViewById(R.id.cell_header).setVisibility(View.GONE);
				View v = row.findViewById(R.id.cell_exercise);
				v.setVisibility(View.VISIBLE);
				if(editing)
				{
					row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.VISIBLE);
					row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.VISIBLE);
					row.findViewById(R.id.cell_gradient_exercise_grabber).setPadding(0,0,Globals.getInstance().convertToPixels(5, v.getContext()),0);
				}else
				{
					row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.GONE);
					row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.GONE);
				}
				
				// A line break is put before every "(", so "Squat (Barbell)" shows as "Squat" and
				// "(Barbell)" on two lines.
				getTitle().setText(r.exercise.exercise_name.replace("(","\n("));
				// Built-in exercises load their own thumbnail from assets; custom ones
				// (category_id -1) share one placeholder image. Both get corners rounded by 10.
				if(r.exercise.category_id != -1)
				{
					Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset(r.exercise.img, getIcon().getContext());
					getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm, 10));
				}
				else
				{
					Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext());
					getIcon().setImageBitmap( Globals.getInstance().getRoundedCornerBitmap(bm, 10));
				}
				
				// an instruction note stored on the workout exercise replaces the generated params
				String p = r.getParams();
				try
				{
					// An empty JSON string is parsed as "{}"; if parsing fails the generated
					// params from getParams are kept.
					JSONObject js = new JSONObject(r.workout_exercise_json.length() > 0 ? r.workout_exercise_json : "{}");
					if(js.has("ex_instr_notes_override"))
						p = js.getString("ex_instr_notes_override");
				} catch (Exception e) {
				}

				// An empty parameter string hides the sets line instead of showing a blank one.
				if(p.length() > 0)
				{
					getSets().setVisibility(View.VISIBLE);
					getSets().setText(p);
				}
				else
				getSets().setVisibility(View.GONE);
			}	
		}
		
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.NORMAL);
			}

			return (title);

		}

		
		TextView getHeaderTitle() {
			if (htitle == null) {
				htitle = (TextView) row
						.findViewById(R.id.group_header_simple_title);
				htitle.setTypeface(Globals.getInstance().getFont(htitle.getContext()));
			}

			return (htitle);

		}
		

		ImageView getIcon() {

			if (icon == null) {
				icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);

			}

			return (icon);

		}

		
		TextView getSets() {
			if (sets == null) {
				sets = (TextView) row.findViewById(R.id.cell_gradient_exercise_sets);
				sets.setTypeface(Globals.getInstance().getFont(sets.getContext()), Typeface.NORMAL);
			}
			return (sets);
		}
		
	}
	
	
	/**
	 * Adapter over the same list as exercises; getItemId is the row position, so ids change
	 * whenever rows move.
	 */
	class WorkoutAdapter extends ArrayAdapter<DataFitnessWorkoutExercise> {
		
		boolean editing;
		String uuid;
		/**
		 * Replaced in the constructor by the caller's list, so getCount and getView read the list
		 * that onDrop, onRemove and saveHeader change.
		 */
		ArrayList<DataFitnessWorkoutExercise> ed = new ArrayList<DataFitnessWorkoutExercise>();
		Context context;
		private LayoutInflater mInflater;

		public boolean isEditing() {
			return editing;
		}



		public void setEditing(boolean editing) {
			this.editing = editing;
		}

		
		
		public WorkoutAdapter(ArrayList<DataFitnessWorkoutExercise> data,Activity c) {
			super(c, R.layout.cell_workout_detail, data);
			context = c;
			ed = data;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		@Override
		public int getCount() {
			return ed.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_workout_detail, null);
			}
			
			// A new wrapper is built for every bind, so its cached view lookups are redone per
			// call even for recycled rows.
			WorkoutItemWrapper wrapper1 = new WorkoutItemWrapper(row);
			wrapper1.populateFrom1(ed.get(position), isEditing());
			DataFitnessWorkoutExercise log = ed.get(position);
			if(log.exercise != null)
			{
				// pro exercises, and custom ones for non-pro users, get a grey background
				if(!log.exercise.pro && ( !log.exercise_type.equalsIgnoreCase("custom") || Globals.getInstance().isPro(context) )  )
					row.setBackgroundColor(Color.TRANSPARENT);
				else 
					row.setBackgroundColor(Color.argb(255, 212, 217, 219));	
			}
			else
				row.setBackgroundColor(Color.TRANSPARENT);
			
			row.setTag(wrapper1);
			
			return row;
		}
		
	}
	
	
	
	/**
	 * Moves the dragged row from position from to position to in the shared list and marks the
	 * order dirty; nothing is saved until saveOrder.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {	
		@Override
		public void drop(int from, int to) {
			       DataFitnessWorkoutExercise item = adapter.getItem(from);
		           adapter.remove(item);
		           adapter.insert(item, to);
		           dirty = true;
		}
	};
	 
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which) {
			try
			{
					// Removal is written to the Database right away rather than waiting for
					// saveOrder: the row is stored again with deleted_on set.
					dirty = true;
					Database DB = new Database(CustomWorkoutExercisesActivity.this, true);
					DataFitnessWorkoutExercise log = exercises.get(which);
					log.updated_on = Globals.getInstance().convertToUTC(new Date(), CustomWorkoutExercisesActivity.this);
					log.deleted_on = Globals.getInstance().convertToUTC(new Date(), CustomWorkoutExercisesActivity.this);
					log.dirty = true;
					DB.dataFitnessWorkoutExercises.add(log);
					
					// The parent workout is also touched, and its shared_workout_url and
					// shared_workout_id keys are removed from workout_json when that JSON is not
					// empty.
					DataFitnessWorkout fav = new DataFitnessWorkout(workout.uuid,DB);
					if(fav != null)
					{
						if(fav.workout_json.length() > 0)
						{
							JSONObject dic = new JSONObject(fav.workout_json);
							dic.remove("shared_workout_url");
							dic.remove("shared_workout_id");
							fav.workout_json = dic.toString();
						}
						fav.updated_on = Globals.getInstance().convertToUTC(new Date(), CustomWorkoutExercisesActivity.this);
						fav.dirty = true;
						DB.dataFitnessWorkouts.add(fav);	
					}
					
					DB.submitChanges();
					DB.dispose();
					// The row leaves the in-memory list only after submitChanges, so if any step
					// above throws, the list keeps it, the error is logged and an alert is shown.
					exercises.remove(which);
					adapter.notifyDataSetChanged();
				
			}catch(Exception e)
			{
				Log.e("CustomWorkoutExercise",String.valueOf(e.getMessage()));
				adapter.notifyDataSetChanged();
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomWorkoutExercisesActivity.this);
				builder.setTitle("Error");
				builder.setMessage("The row could not be removed.");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("OK",null);
				builder.show();
			}
		}
	};	
	
	
	/**
	 * Writes every row's list index as its sort_order, so three rows get 0, 1 and 2, and marks the
	 * workout as updated. This is the only place the drag order is saved.
	 */
	void saveOrder()
	{
		Database DB = new Database(this, true);
		for(int x=0;x<exercises.size();x++)
		{
			DataFitnessWorkoutExercise log = exercises.get(x);
			log.updated_on = Globals.getInstance().convertToUTC(new Date(), this);
			log.sort_order = x;
			log.dirty = true;
			DB.dataFitnessWorkoutExercises.add(log);
			
		}
		
		DataFitnessWorkout fav = new DataFitnessWorkout(workout.uuid,DB);
		if(fav != null){
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(), this);
			fav.dirty = true;
			DB.dataFitnessWorkouts.add(fav);	
		}
		
		DB.submitChanges();
		DB.dispose();
		
		dirty = false;
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
	}
	
	
	/**
	 * Validates and stores a new header row, then appends it to exercises so it shows at the end
	 * without a reload.
	 */
	void saveHeader(String header)
	{
		// An empty name shows an error alert and nothing is saved.
		if(header.length() < 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage("Please enter a header name.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK",null);
			builder.show();
		}else
		{
			Database DB = new Database(this, true);
			DataFitnessWorkoutExercise dataLogFavoriteExercise = new DataFitnessWorkoutExercise();
			dataLogFavoriteExercise.created_on = Globals.getInstance().convertToUTC(new Date(),this);
			dataLogFavoriteExercise.uuid = Globals.getInstance().getUUID();
			dataLogFavoriteExercise.workout_uuid = workout.uuid;
			dataLogFavoriteExercise.exercise_id = "";
			dataLogFavoriteExercise.type = "header";
			dataLogFavoriteExercise.hname = header;
			dataLogFavoriteExercise.workout_exercise_json = "";		
			// 999 keeps the new header after existing rows until the next saveOrder renumbers all
			// rows by position.
			dataLogFavoriteExercise.sort_order = 999;
			dataLogFavoriteExercise.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
			dataLogFavoriteExercise.deleted_on = null;
			
			dataLogFavoriteExercise.dirty = true;
			DB.dataFitnessWorkoutExercises.add(dataLogFavoriteExercise);
			
			DataFitnessWorkout fav = new DataFitnessWorkout(workout.uuid,DB);
			if(fav != null){
				fav.updated_on = Globals.getInstance().convertToUTC(new Date(), this);
				fav.dirty = true;
				DB.dataFitnessWorkouts.add(fav);	
			}
			
			DB.submitChanges();	
			DB.dispose();
			exercises.add(dataLogFavoriteExercise);
			adapter.notifyDataSetChanged();

		}
		
		
	}
	
	/**
	 * Renames an existing header row, stores it with the workout touched, and reloads the whole
	 * list through refreshData.
	 */
	private void updateHeader(String header,DataFitnessWorkoutExercise dataLogFavoriteExercise)
    {
    	if(header.length() < 1)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Error");
    		builder.setMessage("Please enter a header name.");
    		builder.setIcon(android.R.drawable.ic_dialog_alert);
    		builder.setPositiveButton("OK",null);
    		builder.show();
    	}else
    	{
    		
    		Database DB = new Database(this, true);
    		dataLogFavoriteExercise.dirty = true;
    		dataLogFavoriteExercise.hname = header;
    		dataLogFavoriteExercise.updated_on = Globals.getInstance().convertToUTC(new Date(),this);
			dataLogFavoriteExercise.deleted_on = null;
    		DB.dataFitnessWorkoutExercises.add(dataLogFavoriteExercise);

    		DataFitnessWorkout fav = new DataFitnessWorkout(workout.uuid,DB);
			if(fav != null){
				fav.updated_on = Globals.getInstance().convertToUTC(new Date(), this);
				fav.dirty = true;
				DB.dataFitnessWorkouts.add(fav);	
			}
			
			DB.submitChanges();	
			DB.dispose();
			refreshData();
    	}

    }
	
	
	/**
	 * Leaves directly when nothing is dirty; otherwise Save stores the order before finishing and
	 * OK finishes and drops the unsaved order.
	 */
	void back()
	{
		if(dirty)
		{	
			new AlertDialog.Builder(this)
			.setTitle("Changes")
			.setMessage("You have unsaved progress in  your workout.Press OK to continue or Save to save  your progress")
			.setPositiveButton("Save", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					saveOrder();
					
					finish();
				}
		    })
			.setNegativeButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
		    })
		    .create().show();
		}else
			finish();
	}
	
	public void onBackPressed()
	{
		back();
	}
	
	/**
	 * Menu ids: 0 add exercises, 1 Edit, 2 add header, 3 Done, 4 copy workout. Edit mode shows 0,
	 * 2 and 3; view mode shows 1 and 4.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(editing)
		{
		    menu.add(0, 0, 0, "").setIcon(R.drawable.icon_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
		    menu.add(0, 2, 0, "").setIcon(R.drawable.add_header_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    menu.add(0, 3, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    // The footer with the do-workout button is hidden while editing; in view mode the list
		    // gets bottom padding of 70 converted to pixels so its last rows stay clear of the
		    // footer.
		    footer.setVisibility(View.GONE);
			editListView.setPadding(0, 0, 0, 0);
		}else{
			
			menu.add(0, 4, 0, "").setIcon(R.drawable.icon_copy_workout).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menu.add(0, 1, 0, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			footer.setVisibility(View.VISIBLE);
			editListView.setPadding(0, 0, 0, Globals.getInstance().convertToPixels(70, this));
		}
			
		return super.onCreateOptionsMenu(menu);
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    case 0:
	    	// Adding exercises happens in WorkoutCreatorActivity; onResume reloads the list on
	    	// return.
	    	if(dirty)
	    		saveOrder();
	    	Intent i = new Intent(CustomWorkoutExercisesActivity.this, WorkoutCreatorActivity.class);
			i.putExtra("uuid",workout.uuid); 
			startActivity(i);	
	    	break;
	    	
	    case 1:
	    	// Edit is only offered in view mode, so this switches into edit mode; the menu rebuild
	    	// also updates the footer, and refreshData rebuilds the rows with the new flag.
	    	editing = !editing;
	    	supportInvalidateOptionsMenu();
	    	refreshData();
	        break;
	        
	    case 2:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Enter new header");
			builder.setMessage("Please enter header name.");
			builder.setIcon(android.R.drawable.ic_dialog_info);

			final EditText input = new EditText(this);
			input.setId(303);
			builder.setView(input);
			
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	saveHeader(input.getText().toString());
					dialog.dismiss();
			    }
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();	
	        break;
	        
	    case 3:
	    	// Done leaves edit mode and saves the order even when nothing was moved; saveOrder
	    	// also clears dirty.
	    	dirty = false;
	    	editing = false;
	    	saveOrder();
	    	refreshData();
	    	
	    	supportInvalidateOptionsMenu();
	        break;
	    case 4:
	    	AlertDialog.Builder buiy = new AlertDialog.Builder(this);
	    	buiy.setTitle("Copy Workout");
	    	buiy.setMessage("Enter the title of your copied workout below.");
	    	buiy.setIcon(android.R.drawable.ic_dialog_info);
	    	final EditText input2 = new EditText(this);
	    	input2.setId(303);
	    	// The copy name is pre-filled with the current name plus "-copy".
	    	input2.setText(workout.workout_name + "-copy");
	    	buiy.setView(input2);
	    	buiy.setPositiveButton("Create", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) { 
	    			copyWorkout(input2.getText().toString());
	    			dialog.dismiss();
	    		}
	    	});
	    	buiy.setNegativeButton("Cancel", null);
	    	buiy.show();	
	    	
	    	break;
	    	
	    case android.R.id.home:
	        onBackPressed();
	        // Returns false so the home press is handled only by the back flow and not also by the
	        // base class.
	        return false;

	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves a new custom workout with a fresh UUID, pointing back to this one through
	 * originator_uuid, and copies every stored row under it.
	 */
	void copyWorkout(String workoutName)
	{
		Database DB = new Database(this, true);
		DataFitnessWorkout dataLogWorkout = new DataFitnessWorkout();
		dataLogWorkout.user_id = Long.parseLong(Globals.getInstance().getAccountId());
		dataLogWorkout.created_on = Globals.getInstance().convertToUTC(new Date(),this);
		dataLogWorkout.uuid = Globals.getInstance().getUUID();
		dataLogWorkout.workout_name = workoutName;
		dataLogWorkout.workout_json = workout.workout_json;
		dataLogWorkout.workout_note = workout.workout_note;
		dataLogWorkout.workout_series = workout.workout_series;
		dataLogWorkout.workout_image = workout.workout_image;
		dataLogWorkout.workout_description = workout.workout_description;
		dataLogWorkout.workout_category = workout.workout_category;
		dataLogWorkout.workout_type = "Custom";
		dataLogWorkout.originator_uuid = workout.uuid;
		// 9999 places the copy after the user's other workouts until they are renumbered.
		dataLogWorkout.sort_order = 9999;
		dataLogWorkout.isCircuit = workout.isCircuit;
		dataLogWorkout.updated_on = Globals.getInstance().convertToUTC(new Date(), this);
		dataLogWorkout.deleted_on = null;
		
		
		DB.dataFitnessWorkouts.add(dataLogWorkout);
		
		
		DataFitnessWorkoutExercise fEx = new  DataFitnessWorkoutExercise();
		// Rows are re-read from the Database, so the copy gets the stored order and not any
		// unsaved drag order.
		ArrayList<DataFitnessWorkoutExercise> allfavList = fEx.getWorkoutExercisesOnWorkout(workout, DB);

		DataFitnessWorkoutExercise fav;
		for (int i = 0; i < allfavList.size(); i++) {
			 fav = allfavList.get(i);
			 
			
			fav.workout_exercise_json = fav.workout_exercise_json;
			fav.workout_uuid = dataLogWorkout.uuid;
			fav.exercise_id = fav.exercise_id;
			fav.server_id="";
			// Each copied row gets a new UUID, an empty server_id and workout_exercise_id -1, and
			// is linked to the new workout's UUID.
			fav.uuid = Globals.getInstance().getUUID();
			fav.created_on = Globals.getInstance().convertToUTC(new Date(), this);
			fav.updated_on  = Globals.getInstance().convertToUTC(new Date(), this);
			fav.deleted_on = null;
			fav.workout_exercise_id = -1;
			fav.dirty  = true;
			DB.dataFitnessWorkoutExercises.add(fav);
		}
		
		DB.submitChanges();
		DB.dispose();
		 // The success alert is shown after the commit; this screen keeps showing the original
		 // workout.
		 AlertDialog.Builder buiy = new AlertDialog.Builder(this);
		 buiy.setTitle("Copy Workout");
		 buiy.setMessage("Your workout has been successfully copied into your own custom workouts.");
		 buiy.setIcon(android.R.drawable.ic_dialog_info);
		 buiy.setPositiveButton("OK",null);
		 buiy.show();	
	}
	
	
	/**
	 * Counts rows that are not headers; used for the header badge.
	 */
	int getExerciseCount() {
		int count = 0;
		for (DataFitnessWorkoutExercise ex : exercises) {
			if (!ex.type.equalsIgnoreCase("header"))
				count++;
		}
		return count;
	}
	
	/**
	 * Counts rows that are not headers; used to decide whether the workout can be started.
	 */
	int exerciseCount()
	{
		int x = 0;
		for(int i=0;i<exercises.size();i++)
		{
			DataFitnessWorkoutExercise log = exercises.get(i);
			if(!log.type.equalsIgnoreCase("header"))
				x++;
		}
		
		return x;
	}
	
}

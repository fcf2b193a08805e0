/*
 * Shows a workout's exercise list in a drag-sort list in editing mode, where dragging reorders
 * entries and removing one takes it off the list. A removed entry has its update and delete times
 * stamped in UTC and is moved from dstData into deletedData. Any change sets the dialog's dirty
 * flag. The Done button calls the listener's onDone and then dismisses. The caller must set
 * dstData, deletedData and the listener before the dialog is shown, because onCreateView wraps
 * dstData in the adapter and removal appends to deletedData.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.mobeta.android.dslv.DragSortListView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class CustomWorkoutExerciseListDialogue extends SherlockDialogFragment{

	DragSortListView editListView;
	public ArrayList<DataFitnessWorkoutExercise> getDstData() {
		return dstData;
	}

	public void setDstData(ArrayList<DataFitnessWorkoutExercise> dstData) {
		this.dstData = dstData;
	}
	/**
	 * The list being shown and edited; the adapter is built on this same list, so drops and
	 * removals change the caller's list in place.
	 */
	ArrayList<DataFitnessWorkoutExercise> dstData;
	WorkoutAdapter adapter;
	/**
	 * Set true by every drop and remove and never reset here, so a caller can check isDirty after
	 * onDone to see whether anything changed.
	 */
	boolean dirty;
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	/**
	 * Receives each removed entry with deleted_on stamped, so the caller can still persist the
	 * deletion after the entry leaves the list; it must be non-null before the first remove.
	 */
	ArrayList<DataFitnessWorkoutExercise> deletedData;
	
	public ArrayList<DataFitnessWorkoutExercise> getDeletedData() {
		return deletedData;
	}

	public void setDeletedData(ArrayList<DataFitnessWorkoutExercise> deletedData) {
		this.deletedData = deletedData;
	}

	/**
	 * Called by the Done button before dismissing; it must be set beforehand.
	 */
	IDialogueResult listerner;
	public IDialogueResult getListerner() {
		return listerner;
	}

	public void setListerner(IDialogueResult listerner) {
		this.listerner = listerner;
	}

	
	public interface IDialogueResult
	{
		
	    void onDone();
	    
	}
	
	/**
	 * Moves the dragged entry through the adapter, so the list changes and the view is notified.
	 * The target index applies after the removal: for A,B,C, a drop from 0 to 2 removes A to give
	 * B,C and then inserts at 2 to give B,C,A.
	 */
	private DragSortListView.DropListener onDrop =
		        new DragSortListView.DropListener() {
		            @Override
		            public void drop(int from, int to) {
		                DataFitnessWorkoutExercise item = adapter.getItem(from);
		                adapter.remove(item);
		                adapter.insert(item, to);
		                dirty = true;
		            }
		        };
		        
		        /**
		         * Marks the swiped or deleted entry as deleted, keeps it in deletedData, and drops
		         * it from the visible list.
		         */
		        private DragSortListView.RemoveListener onRemove =
		        		new DragSortListView.RemoveListener() {
							
							@Override
							public void remove(int which) {
								try
								{
									
									Database DB = new Database(getActivity(), true);
									
									// The position from the list view indexes dstData directly,
									// because the adapter holds that same list.
									DataFitnessWorkoutExercise log = dstData.get(which);
									log.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
									log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
									// Flags the record itself as changed, separately from the
									// dialog's own dirty flag.
									log.dirty = true;
									
									
									deletedData.add(log);
									

									// update screen
									dstData.remove(which);
									// The removal went straight to the list rather than through
									// adapter.remove, so the adapter has to be told to redraw.
									adapter.notifyDataSetChanged();
									dirty = true;
								}
								catch (Exception ex)
								{
									// Failures are logged and swallowed, and any steps already
									// done before the throw stay done.
									Log.e("CustomWorkoutExercise", ex.getMessage());
								}
							}
		        };
	
	
		        /**
		         * Inflates the list layout, connects the drop and remove listeners, and shows
		         * dstData through an adapter in editing mode so that every row shows its grabber
		         * and delete handles.
		         */
		        @Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					
					
					 getDialog().setTitle("Edit Param ");
					 View view = inflater.inflate(R.layout.fragment_workout_exercise_list, null);
					 
					 
					 
					 editListView = (DragSortListView) view.findViewById(R.id.sort_list);
					 editListView.setDropListener(onDrop);
					 editListView.setRemoveListener(onRemove);
					 editListView.setPadding(0, 0, 0, 0);
					 
					 
					 // The adapter wraps dstData itself, not a copy, which is what lets onRemove
					 // work on dstData by position.
					 adapter = new WorkoutAdapter(dstData, getActivity());
					 adapter.setEditing(true);
					editListView.setAdapter(adapter);
					
						Button done = (Button) view.findViewById(R.id.buttonDone);
					done.setOnClickListener(new View.OnClickListener() {
			        	
			            public void onClick(View v) {
			            	// The listener is told first, then the dialog closes; changes are
			            	// already in dstData and deletedData by this point.
			            	listerner.onDone();
			            	CustomWorkoutExerciseListDialogue.this.dismiss();
			            }
			        });
					
					
					return view;
		        }
	


	/**
	 * Binds a workout summary row: the title, the duration as mm:ss on a rounded grey badge, and
	 * the description. Its views are looked up on first use and then cached.
	 */
	class WorkoutHeaderWrapper
	{
		
		private TextView title = null;
		private TextView duration = null;
		private TextView description = null;
		private View row = null;

		public WorkoutHeaderWrapper(View r)
		{
			row = r;
			
		}
		
		public void populateFrom(DataFitnessWorkout workout, boolean editing)
		{
			getTitle().setText(workout.workout_name);
			
			// The int division already truncates, so Math.floor gets a whole number. For example,
			// a duration of 125 gives 2 minutes and 5 seconds, shown as "02:05".
			int minutes =  (int) Math.floor(workout.workout_duration / 60);
			int seconds = (workout.workout_duration - (minutes * 60)) / 1;
			
			String s = String.format("%02d:%02d", minutes, seconds);
			
			
			getDuration().setText(s);
			
			// style background
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF888888, 0xFF888888});
			gradient.setCornerRadius(Globals.getInstance().convertToPixels(2, getActivity()));
			getDuration().setBackgroundDrawable(gradient);
			
			
			getDescription().setText(workout.workout_description);
		}

	
		
		/**
		 * Finds the view on the first call and sets its font once, then returns the cached view.
		 */
		TextView getTitle()
		{
			if (title == null)
			{
				title = (TextView) row.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFontBold(title.getContext()));
			}
			return title;
		}
		
		TextView getDuration()
		{
			if (duration == null)
			{
				duration = (TextView) row.findViewById(R.id.cell_gradient_workout_duration);
				duration.setTypeface(Globals.getInstance().getFontBold(duration.getContext()));
			}
			return duration;
		}
	
		TextView getDescription()
		{
			if (description == null)
			{
				description = (TextView) row.findViewById(R.id.cell_gradient_workout_description);
				description.setTypeface(Globals.getInstance().getFont(description.getContext()));
			}
			return description;
		}
	}
		
		
		
		/**
		 * Binds one cell_workout_detail row, which holds both a header section and an exercise
		 * section; only one is visible, chosen by the entry's type.
		 */
		class WorkoutItemWrapper
		{
			String sLbl,sDuration ;
			private TextView title = null,htitle=null;
			private View row = null;
			private ImageView icon = null;
			private TextView sets = null;

			public WorkoutItemWrapper(View r)
			{
				row = r;
				
			}
			
			/**
			 * A type of "header" (in any case) shows the header section with hname. Any other type
			 * shows the exercise name, thumbnail and parameter text. In both branches the editing
			 * flag shows or hides the grabber and delete controls.
			 */
			public void populateFrom1(DataFitnessWorkoutExercise r, boolean editing)
			{
				
				if (r.type.equalsIgnoreCase("header"))
				{
					row.findViewById(R.id.cell_exercise).setVisibility(View.GONE);
					View v = row.findViewById(R.id.cell_header);
					v.setVisibility(View.VISIBLE);
					if (editing)
					{
						row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.VISIBLE);
						row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.VISIBLE);
					}
					else
					{
						row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.GONE);
						row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.GONE);
					}
					
						
					
					getHeaderTitle().setText(r.hname);
				}
				else
				{
					row.findViewById(R.id.cell_header).setVisibility(View.GONE);
					View v = row.findViewById(R.id.cell_exercise);
					v.setVisibility(View.VISIBLE);
					if (editing)
					{
						row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.VISIBLE);
						row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.VISIBLE);
					}
					else
					{
						row.findViewById(R.id.cell_gradient_exercise_grabber).setVisibility(View.GONE);
						row.findViewById(R.id.cell_gradient_exercise_delete).setVisibility(View.GONE);
					}
					// Puts a line break before each "(", so "Squat (Barbell)" shows as "Squat "
					// with "(Barbell)" on the next line.
					String value =  r.exercise.exercise_name.replace("(", "\n(");
					getTitle().setText(value);
					
					
					Bitmap bmp = Globals.getInstance().getExerciceThumbnailFromAsset(r.exercise.img, getIcon().getContext());
					getIcon().setImageBitmap(bmp);
					
					
					
					// The parameter line is hidden when getParams returns an empty string.
					String p = r.getParams();
					if (p.length() > 0)
					{
						getSets().setVisibility(View.VISIBLE);
						getSets().setText(r.getParams());
					}
					else
						getSets().setVisibility(View.GONE);
					
					
				}

			}
		
			
			TextView getTitle()
			{
				if (title == null)
				{
					title = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
					title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.BOLD);

				}
				
				return title;
			}
			
			TextView getHeaderTitle()
			{
				if (htitle == null)
				{
					htitle= (TextView) row.findViewById(R.id.group_header_simple_title);
					htitle.setTypeface(Globals.getInstance().getFont(htitle.getContext()));
				}
				return htitle;
			}
		
			ImageView getIcon()
			{
				if (icon == null)
				{
					icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
				}
				return icon;
			}
			
			
			TextView getSets()
			{
				if (sets == null)
				{
					sets = (TextView) row.findViewById(R.id.cell_gradient_exercise_sets);
					sets.setTypeface(Globals.getInstance().getFont(sets.getContext()), Typeface.BOLD);

				}
				return sets;
			}
			
		}
		
		
		
		/**
		 * Adapter over the dialog's exercise list; getCount and getView read ed, which is the same
		 * list handed to the ArrayAdapter base, so the base's remove and insert stay in step with
		 * what is drawn.
		 */
		class WorkoutAdapter extends ArrayAdapter<DataFitnessWorkoutExercise> {

			ArrayList<DataFitnessWorkoutExercise> ed = new ArrayList<DataFitnessWorkoutExercise>();
			Context context;
			private LayoutInflater mInflater;
			String uuid ;
			boolean editing;
			
			public boolean isEditing() {
				return editing;
			}

			public void setEditing(boolean editing) {
				this.editing = editing;
			}
			public WorkoutAdapter(ArrayList<DataFitnessWorkoutExercise> data,Activity activity) {
				super(activity, R.layout.cell_workout_detail, data);
				this.context = activity;
				// Keeps the caller's list reference rather than a copy.
				this.ed = data;
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				return ed.size();
			}
			
			@Override
			public long getItemId(int position) {
				// The id is the position, so an entry's id changes when it is dragged.
				return position;
			}
			
			
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;

				// Reuses the recycled row when there is one; a new wrapper is still made for each
				// bind, so view lookups are repeated on every call.
				if (row == null)
				{
					row = mInflater.inflate(R.layout.cell_workout_detail, null);
				}

				WorkoutItemWrapper wrapper = new WorkoutItemWrapper(row);

				wrapper.populateFrom1(ed.get(position), isEditing());

				DataFitnessWorkoutExercise log = ed.get(position);
				// Rows with no exercise, such as headers, get a transparent background.
				if (log.exercise != null)
				{
					// pro-only exercises (and custom ones for non-pro users) are greyed out
					if (log.exercise.pro || (log.exercise_type.equalsIgnoreCase("custom") && Globals.getInstance().isPro(context) == false))
						row.setBackgroundColor(Color.argb(0xFF, 212, 217, 219));
					else
						row.setBackgroundColor(Color.TRANSPARENT);
				}
				else
					row.setBackgroundColor(Color.TRANSPARENT);

				row.setTag(wrapper);
				return row;

			}
		}
}

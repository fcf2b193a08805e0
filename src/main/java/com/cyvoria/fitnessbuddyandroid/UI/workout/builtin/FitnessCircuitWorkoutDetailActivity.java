/*
 * Shows one workout, loaded from the "uuid" intent extra, as a header followed by a drag-sort list
 * of its rows, which are section headers or exercises. Tapping an exercise opens its detail
 * screen. The Do Workout button writes a DataFitnessWorkoutLog with a JSON snapshot of the
 * exercises and then launches WorkoutPlayerActivity. The menu can copy the workout into a new
 * Custom workout. onResume reloads everything through refreshData, and the scroll position saved
 * in onPause is restored there.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.builtin;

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

public class FitnessCircuitWorkoutDetailActivity extends BaseFragmentActivity {

	DataFitnessWorkout workout;
	WorkoutAdapter adapter;
	DragSortListView editListView;
	ArrayList<DataFitnessWorkoutExercise> exercises;
	View header;
	boolean dirty = false;
	String uuid;

	View mainView;
	/**
	 * First visible list position and its pixel offset, saved in onPause and reapplied by
	 * refreshData so a reload on resume keeps the scroll. Both start at 0, so the first display
	 * opens at the top.
	 */
	int index = 0;
	int topOffset = 0;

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

		setContentView(R.layout.fragment_custom_workout_exercises);
		Button btn = (Button) findViewById(R.id.btnDoWorkout);
		btn.setOnClickListener(doPressed);

		// The "uuid" extra is required: refreshData reloads the workout from it on every resume.
		this.uuid = this.getIntent().getExtras().getString("uuid");

		editListView = (DragSortListView) findViewById(R.id.sort_list);

		// Inflate header view
		LayoutInflater inflater = getLayoutInflater();
		header = inflater.inflate(R.layout.header_workout_detail,
				editListView, false);
		header.setEnabled(false);
		// The header is added as not selectable, but it still takes list position 0, which shifts
		// every exercise row by one.
		editListView.addHeaderView(header, null, false);

		editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Subtract the header row: a tap on the first exercise arrives as position 1 and
				// maps to exercises index 0.
				DataFitnessWorkoutExercise ex = exercises.get(position - 1);
				if (!ex.type.equalsIgnoreCase("header")) {

					Intent i = new Intent(FitnessCircuitWorkoutDetailActivity.this,
							ExerciseViewActivity.class);

					// A category_id of -1 marks a custom exercise. It is opened by its uuid with
					// custom=true, while the others are opened by ex_id with custom=false.
					if (ex.exercise.category_id != -1) {
						i.putExtra("uuid", "" + ex.exercise.ex_id);
						i.putExtra("hidecontrols", false);
						i.putExtra("custom", false);
					} else {
						i.putExtra(
								"uuid",
								""
										+ ex.exercise.uuid);
						i.putExtra("hidecontrols", false);
						i.putExtra("custom", true);
					}
					startActivity(i);
				}
			}
		});

	}

	View.OnClickListener doPressed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				// The log date is set to now before the log is built, so getNELogDate further down
				// returns this same moment. reading_on is local time and reading_on_utc is its UTC
				// conversion.
				Globals.getInstance().setNELogDate(
						new Date(),
						FitnessCircuitWorkoutDetailActivity.this);

				Database DB = new Database(
						FitnessCircuitWorkoutDetailActivity.this, true);

				DataFitnessWorkoutExercise workoutExerciseDb = new DataFitnessWorkoutExercise();

				// create workout log
				DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
				log.uuid = Globals.getInstance().getUUID();
				log.user_id = Long.parseLong(Globals.getInstance()
						.getAccountId());
				log.workout_name = workout.workout_name;
				log.workout = workout;
				log.time_zone = Globals.getInstance().getTimeZoneValue(
						Globals.getInstance().getLocalTimeZoneName());

				log.workout_uuid = workout.uuid;
				log.reading_on = Globals.getInstance().getNELogDate(
						FitnessCircuitWorkoutDetailActivity.this);
				log.reading_on_utc = Globals.getInstance().convertToUTC(
						log.reading_on,
						FitnessCircuitWorkoutDetailActivity.this);

				log.created_on = Globals.getInstance().convertToUTC(
						new Date(),
						FitnessCircuitWorkoutDetailActivity.this);
				log.updated_on = Globals.getInstance().convertToUTC(
						new Date(),
						FitnessCircuitWorkoutDetailActivity.this);
				log.deleted_on = null;

				// The exercises are re-read from the database and each is serialised, giving a
				// snapshot such as {"workout_exercises":[{...},{...}]} that is stored as a string
				// on the log.
				ArrayList<DataFitnessWorkoutExercise> allCategories = workoutExerciseDb
						.getWorkoutExercisesOnWorkout(workout, DB);
				JSONArray fe = new JSONArray();
				for (DataFitnessWorkoutExercise ex : allCategories) {
					fe.put(ex.toJSONObject());
				}
				JSONObject dic = new JSONObject();
				dic.put("workout_exercises", fe);

				log.fitness_workout_json = dic.toString();

				// The log is added and committed, and the Database disposed, before the player is
				// launched. The log's uuid is passed to the player alongside the workout's uuid.
				DB.dataFitnessWorkoutLogs.add(log);
				DB.submitChanges();

				DB.dispose();

				// let's start the workout
				Intent i = new Intent(
						FitnessCircuitWorkoutDetailActivity.this,
						WorkoutPlayerActivity.class);
				i.putExtra("workout_uuid",
						FitnessCircuitWorkoutDetailActivity.this.workout.uuid);
				i.putExtra("workout_log_uuid", log.uuid);

				startActivity(i);

			} catch (Exception e) {
				Log.e("Error", "Could not start the workout", e);
				new AlertDialog.Builder(FitnessCircuitWorkoutDetailActivity.this)
						.setTitle("Workout")
						.setMessage("The workout could not be started.")
						.setPositiveButton("OK", null).show();
			}
		}
	};

	/**
	 * The workout, the exercises and the adapter are rebuilt on every call. exercises must be
	 * assigned before populateFrom, because the header's count is read from it through
	 * getExerciseCount.
	 */
	private void refreshData() {
		Database DB = new Database(this);
		workout = new DataFitnessWorkout(uuid, DB);
		DataFitnessWorkoutExercise wrkEx = new DataFitnessWorkoutExercise();
		exercises = wrkEx.getWorkoutExercisesOnWorkout(workout, DB);
		DB.dispose();
		adapter = new WorkoutAdapter(exercises, this);
		WorkoutHeaderWrapper wrapper = new WorkoutHeaderWrapper(header);
		wrapper.populateFrom(workout, false);
		editListView.setAdapter(adapter);
		editListView.setSelectionFromTop(index, topOffset);
	}

	/**
	 * Counts only non-header rows: the list [header, ex, ex, header, ex] gives 3.
	 */
	int getExerciseCount() {
		int count = 0;
		for (DataFitnessWorkoutExercise ex : exercises) {
			if (!ex.type.equalsIgnoreCase("header")) {
				count = count + 1;
			}
		}
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		index = editListView.getFirstVisiblePosition();
		View v = editListView.getChildAt(0);
		// getTop() of the first visible child is negative when that row is partly scrolled off. It
		// falls back to 0 when the list has no children.
		topOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		int menuId = 0;
		// One menu item with id 0 and an empty title is shown as the copy icon;
		// onOptionsItemSelected matches it on id 0.
		menu.add(menuId++, 0, 0, "").setIcon(R.drawable.icon_copy_workout)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Copy Workout");
			builder.setMessage("Enter the title of your copied workout below.");
			builder.setIcon(android.R.drawable.ic_dialog_info);

			final EditText input = new EditText(this);
			input.setId(303);
			// The proposed name is the current name plus "-copy", so "Leg Day" becomes "Leg
			// Day-copy".
			input.setText(workout.workout_name + "-copy");
			builder.setView(input);

			builder.setPositiveButton("Create",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							copyWorkout(input.getText().toString());
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("Cancel", null);
			builder.show();

			break;
		}

		case android.R.id.home: {
			onBackPressed();
			// Home returns false right after onBackPressed and skips super. Case 0 breaks out and
			// reaches super.onOptionsItemSelected.
			return false;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates a new workout with a fresh uuid, type "Custom" and originator_uuid pointing at the
	 * source workout, copying the source's content fields. It then queues every exercise for the
	 * copy and commits them all in one submitChanges before showing a confirmation.
	 */
	void copyWorkout(String workoutName) {
		Database DB = new Database(this, true);

		DataFitnessWorkout dataLogWorkout = new DataFitnessWorkout();
		dataLogWorkout.user_id = Long.parseLong(Globals.getInstance()
				.getAccountId());

		dataLogWorkout.created_on = Globals.getInstance().convertToUTC(
				new Date(), this);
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
		dataLogWorkout.sort_order = 9999;
		dataLogWorkout.isCircuit = workout.isCircuit;
		dataLogWorkout.updated_on = Globals.getInstance().convertToUTC(
				new Date(), this);
		dataLogWorkout.deleted_on = null;

		DB.dataFitnessWorkouts.add(dataLogWorkout);

		// copy every exercise of the workout into the new one
		DataFitnessWorkoutExercise fEx = new DataFitnessWorkoutExercise();
		ArrayList<DataFitnessWorkoutExercise> allfavList = fEx
				.getWorkoutExercisesOnWorkout(workout, DB);

		// Each loaded exercise object is reused for the copy. It gets the copy's workout_uuid, a
		// fresh uuid, an empty server_id, a workout_exercise_id of -1 and dirty set to true, and
		// is then queued in dataFitnessWorkoutExercises.
		for (int i = 0; i < allfavList.size(); i++) {
			DataFitnessWorkoutExercise fav = allfavList
					.get(i);
			fav.workout_exercise_json = fav.workout_exercise_json;
			fav.workout_uuid = dataLogWorkout.uuid;
			fav.exercise_id = fav.exercise_id;
			fav.server_id = "";
			fav.uuid = Globals.getInstance().getUUID();
			fav.created_on = Globals.getInstance().convertToUTC(new Date(),
					this);
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(),
					this);
			fav.deleted_on = null;
			fav.workout_exercise_id = -1;
			fav.dirty = true;
			DB.dataFitnessWorkoutExercises.add(fav);
		}
		DB.submitChanges();
		DB.dispose();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Copy Workout");
		builder.setMessage("Your workout has been successfully copied into your own custom workouts.");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("OK", null);
		builder.show();

	}

	class WorkoutAdapter extends
			ArrayAdapter<DataFitnessWorkoutExercise> {

		Context context;
		/**
		 * ed is the same list handed to super, so getCount and getView read the list the activity
		 * also indexes in its click handler.
		 */
		ArrayList<DataFitnessWorkoutExercise> ed = new ArrayList<DataFitnessWorkoutExercise>();
		private LayoutInflater mInflater;
		String uuid;
		boolean editing;

		public boolean isEditing() {
			return editing;
		}

		public void setEditing(boolean editing) {
			this.editing = editing;
		}

		public WorkoutAdapter(ArrayList<DataFitnessWorkoutExercise> data,
				Activity activity) {
			super(activity, R.layout.cell_workout_detail, data);
			context = activity;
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
			// A new wrapper is built on every call, so its lazily cached views always belong to
			// the row being bound, including a recycled one.
			WorkoutItemWrapper wrapper1 = new WorkoutItemWrapper(row);
			wrapper1.populateFrom1(ed.get(position), isEditing());

			DataFitnessWorkoutExercise log = ed.get(position);
			// An exercise row is tinted grey when the exercise is pro, or when its exercise_type
			// is "custom" and the user is not pro. Otherwise it is set transparent, which also
			// clears the tint from a recycled row.
			if (log.exercise != null) {
				if ((log.exercise.pro == true)
						|| ((log.exercise_type.equalsIgnoreCase("custom")) && (Globals
								.getInstance().isPro(this.context) == false))) {
					row.setBackgroundColor(Color.argb(255, 212, 217, 219));
				} else {
					row.setBackgroundColor(0x00000000);
				}
			} else {
				row.setBackgroundColor(0x00000000);
			}

			row.setTag(wrapper1);
			return row;
		}

	}

	class WorkoutHeaderWrapper {

		private TextView title = null;
		private TextView duration = null;
		private TextView description = null;
		private View row = null;

		public WorkoutHeaderWrapper(View rowView) {
			row = rowView;
		}

		public void populateFrom(DataFitnessWorkout workout, boolean editing) {
			getTitle().setText(workout.workout_name);

			// The badge shows the count of exercises without section headers, for example "3 Ex."
			// for three exercises.
			int ec = getExerciseCount();

			if (ec <= 1) {
				getDuration().setText(String.format("%d Ex.", ec));
			} else {
				getDuration().setText(String.format("%d Ex.", ec));
			}

			// Both gradient colours are gray, so the badge is a solid gray with a corner radius of
			// 2 converted to pixels.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.GRAY, Color.GRAY });
			gd.setCornerRadius(Globals.getInstance().convertToPixels(2,
					FitnessCircuitWorkoutDetailActivity.this));
			getDuration().setBackgroundDrawable(gd);
			getDescription().setText(workout.workout_description);
		}

		/**
		 * Each getter looks its view up once and applies the font on that first lookup only.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row
						.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFontBold(
						title.getContext()));
			}
			return (title);
		}

		TextView getDuration() {
			if (duration == null) {
				duration = (TextView) row
						.findViewById(R.id.cell_gradient_workout_duration);
				duration.setTypeface(Globals.getInstance().getFontBold(
						duration.getContext()));
			}
			return (duration);
		}

		TextView getDescription() {
			if (description == null) {
				description = (TextView) row
						.findViewById(R.id.cell_gradient_workout_description);
				description.setTypeface(Globals.getInstance().getFont(
						description.getContext()));
			}
			return (description);
		}

	}

	class WorkoutItemWrapper {

		private TextView title = null;
		private TextView htitle = null;
		private View row = null;
		private ImageView icon = null;
		private TextView sets = null;

		String sLbl;
		String sDuration;

		public WorkoutItemWrapper(View r) {
			row = r;
		}

		public void populateFrom1(DataFitnessWorkoutExercise workoutExercise,
				boolean editing) {
			// A recycled view may last have shown the other kind of row, so each branch sets both
			// the header and exercise sections' visibility explicitly.
			if (workoutExercise.type.equalsIgnoreCase("header")) {
				row.findViewById(R.id.cell_exercise).setVisibility(View.GONE);
				View v = row.findViewById(R.id.cell_header);
				v.setVisibility(View.VISIBLE);

				// The grabber and delete controls are visible only while editing. This screen
				// passes isEditing(), which stays false unless setEditing is called.
				if (editing) {
					row.findViewById(R.id.cell_gradient_exercise_grabber)
							.setVisibility(View.VISIBLE);
					row.findViewById(R.id.cell_gradient_exercise_delete)
							.setVisibility(View.VISIBLE);
				} else {
					row.findViewById(R.id.cell_gradient_exercise_grabber)
							.setVisibility(View.GONE);
					row.findViewById(R.id.cell_gradient_exercise_delete)
							.setVisibility(View.GONE);
				}

				getHeaderTitle().setText(workoutExercise.hname);
			} else {

				row.findViewById(R.id.cell_header).setVisibility(View.GONE);
				View v = row.findViewById(R.id.cell_exercise);
				v.setVisibility(View.VISIBLE);

				if (editing) {
					row.findViewById(R.id.cell_gradient_exercise_grabber)
							.setVisibility(View.VISIBLE);
					row.findViewById(R.id.cell_gradient_exercise_delete)
							.setVisibility(View.VISIBLE);
				} else {
					row.findViewById(R.id.cell_gradient_exercise_grabber)
							.setVisibility(View.GONE);
					row.findViewById(R.id.cell_gradient_exercise_delete)
							.setVisibility(View.GONE);
				}

				// A line break is put before "(", so "Squat (Barbell)" is shown as "Squat " with
				// "(Barbell)" on the next line.
				getTitle().setText(
						workoutExercise.exercise.exercise_name.replace("(",
								"\n("));

				// A category_id of -1 uses the shared custom placeholder asset instead of the
				// exercise's img. Both images are rounded with radius 10.
				if (workoutExercise.exercise.category_id != -1) {
					Bitmap bm = Globals.getInstance()
							.getExerciceThumbnailFromAsset(
									workoutExercise.exercise.img,
									getIcon().getContext());
					getIcon().setImageBitmap(
							Globals.getInstance().getRoundedCornerBitmap(bm,
									10));
				} else {
					Bitmap bm = Globals.getInstance()
							.getExerciceThumbnailFromAsset(
									"custom_exercise_holder.jpg",
									getIcon().getContext());
					getIcon().setImageBitmap(
							Globals.getInstance().getRoundedCornerBitmap(bm,
									10));
				}

				// The text starts as getParams() and is replaced by "ex_instr_notes_override" when
				// the row's JSON has that key. Empty JSON is parsed as "{}", and a parse error
				// keeps the getParams() text.
				String params = workoutExercise.getParams();
				try {
					JSONObject js;
					String inoverride = "{}";
					if (workoutExercise.workout_exercise_json.length() > 0)
						inoverride = workoutExercise.workout_exercise_json;

					js = new JSONObject(inoverride);
					if (js.has("ex_instr_notes_override"))
						params = js.getString("ex_instr_notes_override");

				} catch (Exception e) {

				}

				// An empty result hides the sets line instead of leaving a blank gap.
				if (params.length() > 0) {
					getSets().setVisibility(View.VISIBLE);
					getSets().setText(params);
				} else {
					getSets().setVisibility(View.GONE);
				}

			}

		}

		TextView getTitle() {
			if (title == null) {
				title = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_title);
				title.setTypeface(
						Globals.getInstance().getFont(title.getContext()),
						Typeface.NORMAL);
			}
			return (title);
		}

		TextView getHeaderTitle() {
			if (htitle == null) {
				htitle = (TextView) row
						.findViewById(R.id.group_header_simple_title);
				htitle.setTypeface(Globals.getInstance().getFont(
						htitle.getContext()));
			}
			return (htitle);
		}

		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) row
						.findViewById(R.id.cell_exercise_icon_image);
			}
			return (icon);
		}

		TextView getSets() {
			if (sets == null) {
				sets = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_sets);
				sets.setTypeface(
						Globals.getInstance().getFont(sets.getContext()),
						Typeface.NORMAL);
			}
			return (sets);
		}

	}

}

/*
 * Binds one exercise to a reusable list row: it fills the title and description, the selection
 * checkbox, the add button and the thumbnail. Each child view is looked up once, on first use, and
 * then cached. The checkbox and add-button getters also set visibility from the editing flag, so
 * setEditing and setShowAdd must be called before populateFrom. The checkbox writes its state back
 * into the exercise that was bound last, and the add button forwards clicks to the registered
 * listener.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

class ExerciseItemWrapper {
	private TextView title = null;
	private TextView description = null;
	private ImageView icon = null;
	private ImageView addButton = null;
	private View row = null;
	private CheckBox checkBox = null;
	
	/**
	 * The exercise bound by the last populateFrom call. The checkbox listener writes selection
	 * changes into whatever object this field holds at that moment.
	 */
	DataFitnessExercise dataLog = null;
	private boolean isEditing = false;
	private boolean showAdd = false;

	public boolean getShowAdd() {
		return showAdd;
	}


	public void setShowAdd(boolean showAdd) {
		this.showAdd = showAdd;
	}

	FitnessExerciseListAdapter.IExerciseAdded exerciseListerner = null;
	
	public FitnessExerciseListAdapter.IExerciseAdded getExerciseListerner() {
		return exerciseListerner;
	}


	public void setExerciseListerner(FitnessExerciseListAdapter.IExerciseAdded listerner) {
		this.exerciseListerner = listerner;
	}

	
	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public ExerciseItemWrapper(View row) {
		this.row = row;
	}

	/**
	 * Non-workout names are split at the first "(". For example, "Bench Press (Barbell)" gives the
	 * title "Bench Press " and the description "(Barbell)". Workout exercises use their own name
	 * and description fields instead.
	 */
	public void populateFrom(final DataFitnessExercise exercise) {
		this.dataLog = exercise;
		String lblValue = exercise.exercise_name;
		if (!exercise.isWorkoutExercise) {
			if (lblValue.indexOf('(') < 0) {
				getTitle().setText(lblValue);
				getDescription().setText("");
			}
			else {
				String[] split = lblValue.split("\\(");
				getTitle().setText(split[0]);
				getDescription().setText("("+split[1]);
			}
		}
		else {
			getTitle().setText(exercise.exercise_name);
			getDescription().setText(exercise.exercise_desc);
		}
		// Setting the checked state fires the checkbox listener, which writes the same value back.
		// This only works because dataLog was reassigned above, so the write lands on this
		// exercise and not on the previously bound one.
		getCheckbox().setChecked(exercise.selected);
		// The listener calls exerciseListerner directly, so a listener must be set whenever
		// showAdd is true.
		if(getShowAdd()){
			getAddButton().setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					exerciseListerner.onAddClick(exercise);
				}
			});
		}
		// A category_id of -1 marks an exercise with no bundled image, so a shared placeholder
		// asset is loaded instead of exercise.img.
		if(exercise.category_id!=-1){
		getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(exercise.img, getIcon().getContext()));
		}
		else{
			getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext()));
		}

	}

	/**
	 * The view lookup and the custom font are applied only once per row. Later calls return the
	 * cached view.
	 */
	TextView getTitle() {
		if (title == null) {
			title = (TextView) row
					.findViewById(R.id.cell_gradient_exercise_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()));
		}
		return title;
	}

	TextView getDescription() {
		if (description == null) {
			description = (TextView) row
					.findViewById(R.id.cell_gradient_exercise_description);
			description.setTypeface(Globals.getInstance().getFont(description.getContext()));
		}
		return description;
	}
	
	ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) row
					.findViewById(R.id.cell_gradient_exercise_icon_image);
		}
		return icon;
	}
	
	/**
	 * The change listener is attached only on the first lookup. Visibility is recomputed on every
	 * call: the checkbox is shown only while editing.
	 */
	CheckBox getCheckbox() {
		if (checkBox == null) {
			checkBox = (CheckBox) row
					.findViewById(R.id.cell_gradient_exercise_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					dataLog.selected = isChecked;
				}
			});
		}
		if (isEditing)
			checkBox.setVisibility(View.VISIBLE);
		else
			checkBox.setVisibility(View.GONE);
		return checkBox;
	}
	
	/**
	 * Visibility is the inverse of the checkbox: the add button is shown only when not editing.
	 */
	ImageView getAddButton() {
		if (addButton == null) {
			addButton = (ImageView) row
					.findViewById(R.id.cell_gradient_exercise_add);
		}
		if (!isEditing)
			addButton.setVisibility(View.VISIBLE);
		else
			addButton.setVisibility(View.GONE);
		
		return addButton;
	}	
}

/*
 * Declares three callbacks for a workout header: two pass a favorite exercise for update and save,
 * and cancel passes nothing.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.custom;

import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;

public interface IWorkoutHeader
{	 	
	public void Header_onUpdate(DataFitnessFavoriteExercise exercise);
	
	public void Header_onSave(DataFitnessFavoriteExercise exercise);

	public void Header_onCancel();	
}

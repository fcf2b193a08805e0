package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Row model for one exercise inside a workout subcategory, built from a join of exercises,
 * subcategories and workouts.
 */
public class DataFitnessWorkoutExercise {

    public Integer  workout_exercise_id;
    public Integer  workout_subcategory_Id;
    public Integer  exercise_id;
    public String workout_instructions;
    public String workout_subcategory_description;
    public DataFitnessSearchExercises exercise;
    public DataFitnessWorkout workoutCategory;
    public boolean dirty;

    /**
     * Returns null, not an empty list, when the workout has no exercises, so callers must check
     * for null.
     */
    public   ArrayList<DataFitnessWorkoutExercise> getWorkoutCategories(DataFitnessWorkout workout, Database DB) {

        String sql = "SELECT e.workout_exercise_id,e.workout_subcategory_id,e.exercise_id,e.workout_instructions,s.subcategory_description  FROM fitness_workout_exercises e join fitness_workout_subcategory s join fitness_workout f where e.workout_subcategory_id = s.workout_subcategory_id  and f.fitness_workout_id=s.workout_id and f.fitness_workout_id=?";

        // Throws if workout.fitness_workout_id is null, since toString is called on it.
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{workout.fitness_workout_id.toString()});

       ArrayList<DataFitnessWorkoutExercise> returnValue = null;

        if(c.getCount() > 0) returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataFitnessWorkoutExercise log = new DataFitnessWorkoutExercise();
            toObject(c, log);
            // Runs one extra lookup per row to load the exercise details.
            log.exercise  = new DataFitnessSearchExercises(DB, log.exercise_id);
            log.workoutCategory = workout;
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }
    /**
     * Groups consecutive rows by subcategory description into maps with "key" and "value" entries.
     * The SQL has no ORDER BY, so a subcategory whose rows are not adjacent shows up as more than
     * one group.
     */
    public ArrayList<Map<String, Object>> getWorkoutExercisesOnWorkout(DataFitnessWorkout workout, Database DB) {

        String sql = "SELECT e.workout_exercise_id,e.workout_subcategory_id,e.exercise_id,e.workout_instructions,s.subcategory_description  FROM fitness_workout_exercises e join fitness_workout_subcategory s join fitness_workout f where e.workout_subcategory_id = s.workout_subcategory_id  and f.fitness_workout_id=s.workout_id and f.fitness_workout_id=?";


        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{workout.fitness_workout_id.toString()});

        ArrayList<Map<String, Object>> returnValue = new ArrayList<>();

        ArrayList<DataFitnessWorkoutExercise> sortedCats = new ArrayList<>();

        String pKey = "";
        while (c.moveToNext()) {
            DataFitnessWorkoutExercise log = new DataFitnessWorkoutExercise();
            toObject(c, log);
            log.exercise  = new DataFitnessSearchExercises(DB, log.exercise_id);
            // Overwrites the loaded exercise description with this workout's instructions and
            // marks it as a workout exercise, so the shared exercise record is shown in the
            // workout's context.
            log.exercise.exercise_desc = log.workout_instructions;
            log.workoutCategory = workout;
            log.exercise.isWorkoutExercise = true;

            String key = log.workout_subcategory_description;

            // Seeds the previous key on the first row so that row joins the first group instead of
            // flushing an empty one.
            if(c.isFirst()) pKey = key;

            // The comparison ignores case, so "Legs" and "legs" land in one group under the
            // earlier spelling. A null description on any row throws here.
            if(key.equalsIgnoreCase(pKey))
                sortedCats.add(log);
            else {
                Map<String, Object> data = new HashMap<>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<>();
                sortedCats.add(log);
            }
            pKey = key;
        }

        // Flushes the last open group, which the loop never closes. The count guard keeps an empty
        // result as an empty list with no blank group.
        if(c.getCount()>0) {
            Map<String, Object> data = new HashMap<>();
            data.put("key", pKey);
            data.put("value", sortedCats);
            returnValue.add(data);
        }

        c.close();
        return returnValue;
    }

    public  void toObject(Cursor c, DataFitnessWorkoutExercise object){
        // The id is read only when the column is present. The other columns are read unguarded, so
        // a missing one gives index -1 and the cursor throws.
        if (cIndex(c,"workout_exercise_id")>-1) object.workout_exercise_id = c.getInt(cIndex(c,"workout_exercise_id"));
        object.workout_subcategory_Id = c.getInt(cIndex(c,"workout_subcategory_id"));
        object.exercise_id = c.getInt(cIndex(c,"exercise_id"));
        object.workout_instructions = c.getString(cIndex(c,"workout_instructions"));
        object.workout_subcategory_description= c.getString(cIndex(c,"subcategory_description"));
    }

    public int  cIndex(Cursor c, String column)
    {
        return  c.getColumnIndex(column);
    }


}

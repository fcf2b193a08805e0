/*
 * Maps rows of fitness_workout_exercises to and from objects, each row being an exercise or a
 * header within a workout. There are two read paths, and both fill objects through toObject.
 * getWorkoutExercisesOnWorkout loads a workout's live rows by workout_uuid. getWorkoutCategories
 * joins the subcategory and workout tables by numeric workout id. Each non-header row gets its
 * exercise attached, and generateDefaultJson reads that exercise's param_Details; per-row
 * parameters live as JSON text that getParams and toJSONObject read. insert and update both write
 * getContentValues, and insert keeps the new row id in workout_exercise_id.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFitnessWorkoutExercise {

    /**
     * Stays -1 until insert stores the database row id; update matches rows on this value.
     */
    public Integer  workout_exercise_id=-1;
    public Integer  workout_subcategory_Id;
    public String  exercise_id="";
    public String workout_instructions;
    public String workout_subcategory_description;
    public DataFitnessExercise exercise;
    public DataFitnessWorkout workoutCategory;
    public boolean dirty;
    public String uuid="";
    public String workout_uuid="";
    public String exercise_type="";
    public String type="";
    public String hname="";
    /**
     * JSON text of this row's workout parameters; an empty string means none and is read as {} by
     * getParams and toJSONObject.
     */
    public String workout_exercise_json="";
    public String server_id="";
    public Integer sort_order=0;
    /**
     * Held as Date and stored as epoch milliseconds; a live row has a null deleted_on, which is
     * stored as 0.
     */
    public Date created_on,updated_on,deleted_on;

    /**
     * Returns null, not an empty list, when the join yields no rows. Each row's exercise is loaded
     * as a search exercise by parsing exercise_id as an integer, so a non-numeric id throws
     * NumberFormatException.
     */
    public   ArrayList<DataFitnessWorkoutExercise> getWorkoutCategories(DataFitnessWorkout workout, Database DB) {

        // The joins are filtered in the WHERE clause: exercises to their subcategory, the
        // subcategory to the workout, and the workout by its numeric id. These rows have no uuid
        // column, which sends toObject to its subcategory branch.
        String sql = "SELECT e.workout_exercise_id,e.workout_subcategory_id,e.exercise_id,e.workout_instructions,s.subcategory_description  FROM fitness_workout_exercises e join fitness_workout_subcategory s join fitness_workout f where e.workout_subcategory_id = s.workout_subcategory_id  and f.fitness_workout_id=s.workout_id and f.fitness_workout_id=?";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{workout.fitness_workout_id.toString()});

       ArrayList<DataFitnessWorkoutExercise> returnValue = null;

        if(c.getCount() > 0) returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataFitnessWorkoutExercise log = new DataFitnessWorkoutExercise();
            toObject(c, log);
            log.exercise  = new DataFitnessSearchExercises(DB, Integer.parseInt(log.exercise_id));
            log.workoutCategory = workout;
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }
    /**
     * The live rows of the workout (headers included) in sort order; each row that is not a header
     * carries its exercise, a custom one when exercise_type is "Custom".
     */
    public ArrayList<DataFitnessWorkoutExercise> getWorkoutExercisesOnWorkout(DataFitnessWorkout workout, Database DB) {

        // deleted_on=0 keeps only live rows; created_on orders rows that share a sort_order value.
        String sql = "Select workout_exercise_id,uuid,workout_uuid,exercise_id,exercise_type,type,hname,sort_order,workout_exercise_json,server_id,created_on,updated_on,deleted_on " +
                "from fitness_workout_exercises where workout_uuid=? and deleted_on=0 order by sort_order,created_on";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{workout.uuid});

        // Always a list, which is empty when the workout has no live rows.
        ArrayList<DataFitnessWorkoutExercise> returnValue = new ArrayList<>();
        while (c.moveToNext()) {
            DataFitnessWorkoutExercise log = new DataFitnessWorkoutExercise();
            toObject(c, log);
            log.workoutCategory = workout;
            // A header row only titles a group, so its exercise stays null.
            if (!log.type.equalsIgnoreCase("header")) {
                // A custom exercise is looked up by exercise_id as text; any other id must parse
                // as an integer.
                if (log.exercise_type.equalsIgnoreCase("Custom"))
                    log.exercise = new DataFitnessCustomExercises(log.exercise_id, DB);
                else
                    log.exercise = new DataFitnessSearchExercises(DB, Integer.parseInt(log.exercise_id));
            }
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    /**
     * Picks fields by which columns the cursor holds, so the same method serves both queries.
     */
    public  void toObject(Cursor c, DataFitnessWorkoutExercise object){
        // workout_exercise_id keeps its default of -1 when the cursor lacks that column.
        if (cIndex(c,"workout_exercise_id")>-1) object.workout_exercise_id = c.getInt(cIndex(c,"workout_exercise_id"));
        object.exercise_id = c.getString(cIndex(c,"exercise_id"));
        // The rows of getWorkoutExercisesOnWorkout carry uuid; the subcategory join of
        // getWorkoutCategories does not.
        if (cIndex(c,"uuid")<0) {
            object.workout_subcategory_Id = c.getInt(cIndex(c,"workout_subcategory_id"));
            object.workout_instructions = c.getString(cIndex(c,"workout_instructions"));
            object.workout_subcategory_description= c.getString(cIndex(c,"subcategory_description"));
            return;
        }
        object.uuid = c.getString(cIndex(c,"uuid"));
        object.workout_uuid = c.getString(cIndex(c,"workout_uuid"));
        object.exercise_type = c.getString(cIndex(c,"exercise_type"));
        object.type = c.getString(cIndex(c,"type"));
        object.hname = c.getString(cIndex(c,"hname"));
        object.sort_order = c.getInt(cIndex(c,"sort_order"));
        object.workout_exercise_json = c.getString(cIndex(c,"workout_exercise_json"));
        object.server_id = c.getString(cIndex(c,"server_id"));
        // Timestamps are epoch milliseconds; a stored deleted_on of 0 or less reads back as null,
        // matching the 0 that getContentValues writes for a live row.
        object.created_on = new Date(c.getLong(cIndex(c,"created_on")));
        object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
        object.deleted_on = c.getLong(cIndex(c,"deleted_on"))<=0 ? null : new Date(c.getLong(cIndex(c,"deleted_on")));
    }

    /**
     * The parameters of workout_exercise_json in param_order as "name:value" joined by ",", e.g.
     * "sets:3,reps:10,rest:60s"; unset ("-") values are left out, and no JSON gives "".
     */
    public String getParams() {
        String returnValue = "";
        try {
            // An empty string parses as {}, which has no param_order, so the method returns "".
            JSONObject dic = new JSONObject(workout_exercise_json.length() > 0 ? workout_exercise_json : "{}");
            if (dic.has("param_order")) {
                // Values may sit under a nested params object or at the top level beside
                // param_order, which is how generateDefaultJson writes them.
                JSONObject params = dic.has("params") ? dic.getJSONObject("params") : dic;
                for (String name : dic.getString("param_order").split(",")) {
                    // A name listed in param_order but holding no value yields "-" and is skipped,
                    // the same as an explicit "-".
                    String value = params.optString(name, "-");
                    if (!value.equals("-"))
                        returnValue += (returnValue.length() > 0 ? "," : "") + name + ":" + value;
                }
            }
        } catch (JSONException e) {
            // Every call that can throw runs before anything is appended, so the result on a JSON
            // error is "".
            Log.e("getParams", e.getMessage());
        }
        return returnValue;
    }

    /**
     * Default workout parameters for the exercise: sets, then those of its params that a workout
     * can set (reps, duration, incline, jumps, laps, resistance, steps, pace), then rest, with
     * "param_order" naming them in that order; e.g. {"param_order":"sets,reps,rest","sets":"3",
     * "reps":"10","rest":"60s"}.
     */
    public JSONObject generateDefaultJson() throws JSONException {
        JSONObject dic = new JSONObject();
        String order = "sets";
        dic.put("sets", "3");
        if (exercise != null && exercise.param_Details != null)
            for (DataParamDetail param : exercise.param_Details) {
                // Lowercasing lets an exercise param such as "Reps" match the list below.
                String name = param.param_name.toLowerCase();
                // dic.has skips a name that is already present, so a param repeated in
                // param_Details appears once in param_order.
                if (!dic.has(name) && "reps,duration,incline,jumps,laps,resistance,steps,pace".contains(name)) {
                    // Only reps gets a default count of 10; other params start as "-", which
                    // getParams leaves out. For example, params Reps and Duration give the order
                    // "sets,reps,duration,rest".
                    dic.put(name, name.equals("reps") ? "10" : "-");
                    order += "," + name;
                }
            }
        dic.put("rest", "60s");
        dic.put("param_order", order + ",rest");
        return dic;
    }

    /**
     * The row as the workout screens store it in a workout's JSON.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject dic = new JSONObject();
        dic.put("uuid", uuid);
        dic.put("workout_uuid", workout_uuid);
        dic.put("exercise_id", exercise_id);
        dic.put("exercise_type", exercise_type);
        dic.put("type", type);
        dic.put("hname", hname);
        dic.put("sort_order", sort_order);
        // The parameters nest as a JSON object rather than as text; empty text becomes {}, and
        // malformed text throws JSONException to the caller. server_id and the timestamps are not
        // included.
        dic.put("workout_exercise_json", new JSONObject(workout_exercise_json.length() > 0 ? workout_exercise_json : "{}"));
        return dic;
    }

    /**
     * created_on and updated_on must be set; a null deleted_on is stored as 0.
     */
    public ContentValues getContentValues() {
        ContentValues cp = new ContentValues();
        cp.put("uuid", uuid);
        cp.put("workout_uuid", workout_uuid);
        cp.put("exercise_id", exercise_id);
        cp.put("exercise_type", exercise_type);
        cp.put("type", type);
        cp.put("hname", hname);
        cp.put("sort_order", sort_order);
        cp.put("workout_exercise_json", workout_exercise_json);
        cp.put("server_id", server_id);
        cp.put("created_on", created_on.getTime());
        cp.put("updated_on", updated_on.getTime());
        cp.put("deleted_on", deleted_on != null ? deleted_on.getTime() : 0);
        return cp;
    }

    /**
     * Returns the new row id, or -1 when an exception is caught.
     */
    public int insert(Database DB) {
        int returnValue = -1;
        try {
            // the row keeps its new key, so a second submitChanges of the same list updates it instead of inserting it again
            returnValue = workout_exercise_id = (int) DB.getWritableDatabase().insert("fitness_workout_exercises", null, getContentValues());
        } catch (Exception e) {
            // When insert throws, the assignment never runs, so workout_exercise_id keeps its old
            // value.
            Log.e("Insert-fitness_workout_exercises", e.getMessage());
        }
        return returnValue;
    }

    /**
     * Returns true whenever update does not throw, even when no row has this workout_exercise_id,
     * for example while it is still -1.
     */
    public boolean update(Database DB) {
        boolean returnValue = false;
        try {
            DB.getWritableDatabase().update("fitness_workout_exercises", getContentValues(), "workout_exercise_id=?", new String[]{workout_exercise_id.toString()});
            returnValue = true;
        } catch (Exception e) {
            Log.e("Update-fitness_workout_exercises", e.getMessage());
        }
        return returnValue;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks; toObject relies on this to tell the
     * two query shapes apart.
     */
    public int  cIndex(Cursor c, String column)
    {
        return  c.getColumnIndex(column);
    }


}

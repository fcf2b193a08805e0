/*
 * Holds one exercise entry of a program workout, read from and written to JSON with the same six
 * keys for exercise uuid, name, sets, reps, rest and video, so those fields survive a round trip.
 */
package com.cyvoria.fitnessbuddyandroid.data.programs;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProgramWorkoutExercise
{
    public String uuid;
    public String exercise_id;
    
	public String workout_uuid;
	
    public String sets;
    
    public String reps;
    
    public String rest;
    
    public String exercise_name;
    public JSONObject exercise_video;
    
    public String workout_exercise_json;
    
    public DataProgramWorkout workoutCategory;
    
    public Integer sort_order;
    
    public String  exercise_type;
    
    public String type;
    public String hname;
    
    public String server_id;
    public Date updated_on;
    public Date created_on;
    public Date deleted_on;

	/**
	 * Present keys overwrite their fields and absent ones leave them alone. The exercise uuid
	 * lands in exercise_id, "id" must be numeric for getLong, and deleted_on is always cleared.
	 */
	public void InitWithJSONObject(JSONObject dict) throws JSONException
	{		
	    if(dict.has("exercise_uuid"))
	    {
	    	exercise_id = dict.getString("exercise_uuid");
	    }
	    
	    if(dict.has("exercise_sets"))
	    {
	    	sets = dict.getString("exercise_sets");
	    }	    
	    if(dict.has("exercise_reps"))
	    {
	    	reps = dict.getString("exercise_reps");
	    }
	    if(dict.has("exercise_rest"))
	    {
	    	rest = dict.getString("exercise_rest");
	    }
	    if(dict.has("exercise_name"))
	    {
	    	exercise_name = dict.getString("exercise_name");
	    }
	    
	   if(dict.has("id"))
	   {
	       server_id= String.valueOf(dict.getLong("id"));
	   }
	   if(dict.has("timestamp"))
	   {
	       Long ts = dict.getLong("timestamp");
	       created_on=new Date(ts);
	   }	   
	   if(dict.has("exercise_video_json"))
	   {
	       exercise_video = dict.getJSONObject("exercise_video_json");
	   }
	   deleted_on = null;
	}
	
    /**
     * Writes only the six exercise keys; server_id, the dates and the workout links are left out.
     */
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject dic = new JSONObject();

        dic.put("exercise_uuid",exercise_id);
        dic.put("exercise_name",exercise_name);
        dic.put("exercise_sets",sets);
        dic.put("exercise_reps",reps);
        dic.put("exercise_rest",rest);
        dic.put("exercise_video_json",exercise_video);
        return dic;
    }

}

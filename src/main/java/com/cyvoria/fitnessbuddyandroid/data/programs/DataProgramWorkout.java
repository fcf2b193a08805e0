/*
 * Describes one workout of a program, filled from a server JSON object by InitWithJSONObject and
 * written by toJSONObject as a "custom_workout" payload. The two methods use different keys for
 * some fields, so the output does not mirror the input. The server id goes out as "workout_id" but
 * comes in from either "workout_id" or "id", and the category comes in as "category" but is never
 * written.
 */
package com.cyvoria.fitnessbuddyandroid.data.programs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProgramWorkout
{
    public String server_id;
	public String uuid;
	public String workout_name="";
	public String workout_description;
    public String workout_note;
	public String workout_image;
	public Integer sort_order;
	public String workout_type;
	public Integer workout_exercise_count;
	public boolean favorite;
	public Bitmap img;
	public boolean expanded;
	public String fitnessTest;
	public Integer fitness_workout_id;
	public boolean pro;
    public ArrayList<DataProgramWorkoutExercise> exerciseList;
	public String workout_json;
    public boolean isCircuit;
    public Integer workout_series;
    public Integer lockMode;
    public String workout_category;

	public String calories="0.0";
    public Integer workout_duration=0;
    public Date updated_on;
    public Date created_on;
    public Date deleted_on;
    public String originator_uuid;
    public Integer user_id;
    public double workout_met;

	/**
	 * A null dic leaves every field unchanged. An absent key leaves its field as it was, except
	 * fitnessTest, which becomes empty when "category" is missing.
	 */
	public void InitWithJSONObject(JSONObject dic) throws JSONException 
    {
		if(dic != null)
		{
            if(dic.has("workout_uuid"))
            {
                uuid = dic.getString("workout_uuid");            
            }
            // Later keys win for uuid: "remoteid" beats "workout", which beats "workout_uuid",
            // since each present key overwrites the value before it.
            if(dic.has("workout"))
            {
                uuid = dic.getString("workout");
            }
            if(dic.has("remoteid"))
        {
        	uuid = dic.getString("remoteid");
        }                    
        if(dic.has("name"))
        {
        	workout_name = dic.getString("name");
        }
        if(dic.has("description"))
        {
        	workout_description = dic.getString("description");
        }        
        
        if(dic.has("workout_type"))
        {
        	workout_type = dic.getString("workout_type");
        }
		if(dic.has("originator_uuid"))
		{
			originator_uuid = dic.getString("originator_uuid");
		}
        if(dic.has("sort_order"))
        {
        	sort_order = dic.getInt("sort_order");
        }
        
        if(dic.has("workout_series"))
        {
        	workout_series = dic.getInt("workout_series");
        }
        
        if(dic.has("workout_duration"))
        {
        	workout_duration = dic.getInt("workout_duration");
        }
        if(dic.has("isCircuit"))
        {
        	isCircuit = dic.getBoolean("isCircuit");
        }
        if(dic.has("workout_category"))
        {
        	workout_category = dic.getString("workout_category");
        }	        
        if(dic.has("workout_id"))
        {
        	server_id = String.valueOf(dic.getLong("workout_id"));
        }
        // "id" overrides "workout_id"; both are read with getLong, so the value must be numeric or
        // a numeric string, e.g. "42" is stored as "42".
        if(dic.has("id"))
        {
        	server_id = String.valueOf(dic.getLong("id"));
        }
        if(dic.has("workout_note"))
        {
            workout_note = dic.getString("workout_note");
        }
        
        if(dic.has("workout_json"))
        {
        	// The nested value must be a JSON object, or getJSONObject throws; it is kept as its
        	// serialized text.
        	workout_json = dic.getJSONObject("workout_json").toString();       
        }
        
        if(dic.has("category"))
         fitnessTest = dic.getString("category");
        else
         fitnessTest = "";
        if(dic.has("workout_calories"))
         calories = dic.getString("workout_calories");          
        if(dic.has("workout_met"))
	    {
	      workout_met = dic.getDouble("workout_met");
	    } 

		}
	}
	
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject dic = new JSONObject();
		
		dic.put("type", "custom_workout");		    
		
		// A null server_id counts as empty, so a workout without a server id is sent with no
		// "workout_id".
		String uuidServer_id=server_id==null?"":server_id;
		
		if(uuidServer_id.length()>0)
		{
			dic.put("workout_id",server_id);
		}
		dic.put("remoteid", uuid);
		dic.put("name",workout_name);
		dic.put("description",workout_description); 

	    dic.put("workout_note",workout_note);
	    dic.put("workout_image",workout_image);

		dic.put("workout_type",workout_type);
		// When originator_uuid is unset, the workout's own uuid is reported as its originator.
		String origin=originator_uuid==null?uuid:originator_uuid;
		dic.put("originator_uuid",origin);
	    dic.put("sort_order",sort_order);
	    dic.put("workout_series",workout_series);
	    dic.put("workout_duration",workout_duration);
	    dic.put("isCircuit",isCircuit);
	    
	    dic.put("workout_category",workout_category);
	    dic.put("workout_calories",calories);
		dic.put("workout_met", workout_met);
		dic.put("user_id", user_id);
		dic.put("timestamp", created_on);
	    return dic;
	}
}

/*
 * Holds one training program as read from a server JSON object and can write it back as a
 * "programs" payload; neither conversion touches the image Bitmap or program_json.
 */
package com.cyvoria.fitnessbuddyandroid.data.programs;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProgram
{
	public String server_id;
	public  long program_id;
    public  Integer total_reps;
    public  Integer total_workouts;
    public  String program_uuid;
    public  String program_image;
    public  Integer program_intensity_level;
	public  String program_description;
	public  String program_name;
	public  String program_short_name;
	public  Bitmap image;
    public String program_json;
    public ArrayList<String> program_features;


    /**
     * Copies id, name, description, short and workout_count only when they are present. It then
     * always overwrites program_image, total_reps (set to 10) and program_features with fixed
     * values, whatever the input holds.
     */
    public void InitWithJSONObject(JSONObject dic) throws JSONException
    {
    	if(dic.has("id"))
        {
            server_id = dic.getString("id");
        }

        if(dic.has("name"))
        {
            program_name = dic.getString("name");
        }
        if(dic.has("description"))
        {
            program_description = dic.getString("description");
        }
        if(dic.has("short"))
        {
            program_short_name = dic.getString("short");
        }
                
        if(dic.has("workout_count"))
            total_workouts = dic.getInt("workout_count");

        program_image = "Step Aerobics-a.jpg";
        total_reps = 10;
        program_features = new ArrayList<String>();

        program_features.add("Exclusive Premium Programs each with its own unique goal to satisfy all your fitness needs");
        program_features.add("Unlock all Freeplay Playpen workouts & all future sessions");
        program_features.add("Dynamic motivational voice guideance for all workouts");
        program_features.add("Email workout summaries with health & training tips to keep you on target");
        program_features.add("HD videos and priority support");
    }
  
    /**
     * server_id must be non-null because its length is read directly, and an empty one omits "id";
     * reps_count and features are written but InitWithJSONObject never reads them back.
     */
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject dic = new JSONObject();
        
        dic.put("type", "programs");
        if(server_id.length() > 0)
        {
            dic.put("id",server_id);
        }
        dic.put("description",program_description);
        dic.put("short",program_short_name);
        dic.put("name",program_name);

        dic.put("workout_count",total_workouts);
        dic.put("reps_count",total_reps);
        dic.put("features",program_features);

        return dic;
    }


}

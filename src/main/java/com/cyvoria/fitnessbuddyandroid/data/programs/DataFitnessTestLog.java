/*
 * Maps one fitness-test result between a row of the fitness_test_result table, a ContentValues for
 * writes, and a JSON object for server sync. Every read goes through toObject, which fills an
 * instance from a cursor already positioned on a row, and the uid constructor and each list query
 * share it. Writes build their values in getContentValues, which stores each Date as epoch
 * milliseconds and an unset deleted_on as 0. The history and schedule queries filter on that 0
 * with deleted_on=0. toJSONObject and InitWithJSONObject convert to and from the sync payload,
 * with uuid carried as "remoteid" and server_id as "id".
 */
package com.cyvoria.fitnessbuddyandroid.data.programs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFitnessTestLog extends DataFitnessExercise implements IDataEntity,IDataSync
{
	public Integer fittest_id=-1;
	public String uuid="";
	public Date reading_on;
	public Integer exercise_id;
    public Integer reps;
    public String feedback;
	public String schedule_id;
	public String workout_id;
	public String time_zone;
	public boolean  dirty;
	public Date updated_on;
	public Date created_on;
	public Date deleted_on;
	public String server_id;
	public Date reading_on_utc;
	
	
	/**
	 * Gives every field a non-null default except the Date fields, which stay null;
	 * getContentValues and toJSONObject call getTime on reading_on, updated_on and created_on, so
	 * those must be set before a write or a sync.
	 */
	public DataFitnessTestLog()
	{
		super();
		fittest_id=-1;
		uuid="";
		exercise_id=-1;
		reps=0;
		feedback="";
		schedule_id="";
		workout_id="";
		time_zone="";
		time_zone="";
		dirty=false;
		server_id="";
	}
	
	/**
	 * Loads the row whose uuid equals uid; when no row matches, only the field initializers apply
	 * (fittest_id -1, uuid empty) and the other fields stay null, because the no-argument
	 * constructor is not run here.
	 */
	public DataFitnessTestLog(String uid,Database DB)
	{
		String sql="Select fittest_id,uuid,exercise_id,reps,feedback,schedule_id,workout_id,created_on,updated_on,deleted_on,server_id,reading_on,time_zone " +
				   " from fitness_test_result where uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {uid});
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			this.toObject(c, this);
		}
		c.close();
	}
	
	/**
	 * Copies the current cursor row into object rather than this, so one instance can fill many
	 * results while iterating. The primary key is set only when the fittest_id check passes. A
	 * deleted_on of 0 or less becomes null, matching the 0 that getContentValues writes for null.
	 * A null server_id from the row is turned into the empty string.
	 */
	public void toObject(Cursor c,DataFitnessTestLog object)
	{
		if(cIndex(c,"fittest_id") > -1)
		{
			object.setPrimaryKey(c.getInt(cIndex(c,"fittest_id")));
		}
		object.setUUID(c.getString(cIndex(c,"uuid")));
		object.exercise_id=c.getInt(cIndex(c,"exercise_id"));
		object.reps=c.getInt(cIndex(c,"reps"));
		object.feedback=c.getString(cIndex(c,"feedback"));
		object.schedule_id=c.getString(cIndex(c,"schedule_id"));
		object.workout_id=c.getString(cIndex(c,"workout_id"));
		object.created_on=new Date(c.getLong(cIndex(c,"created_on")));
		object.updated_on=new Date(c.getLong(cIndex(c,"updated_on"))) ;
		if(c.getLong(cIndex(c,"deleted_on")) <= 0)
		{
			object.deleted_on=null;
		}
		else
			object.deleted_on=new Date(c.getLong(cIndex(c,"deleted_on"))) ;
		
		if(cIndex(c,"server_id")>0)
		   object.server_id=c.getString(cIndex(c,"server_id"));
		object.reading_on=new Date(c.getLong(cIndex(c,"reading_on")));
		object.time_zone=c.getString(cIndex(c,"time_zone"));
		if(object.server_id==null)
			object.server_id="";
	}

	public void setPrimaryKey(Integer pk)
	{
		fittest_id=pk;
	}

	public void setUUID(String UUID)
	{
		uuid=UUID;
	}

	/**
	 * Returns the results whose updated_on lies strictly between the two dates, or null rather
	 * than an empty list when nothing matches. The bounds are converted to double and bound as
	 * text by String.valueOf, so 1700000000000 ms is sent as "1.7E12".
	 */
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange (Date fromDate,Date toDate,Database DB)
	{
		String sql="Select fittest_id,uuid,exercise_id,reps,feedback,schedule_id,workout_id,created_on,updated_on,deleted_on,server_id,reading_on,time_zone " +
				   " from fitness_test_result where (updated_on>? and updated_on<?)";
    	double from=fromDate.getTime();
    	double to=toDate.getTime();
    	Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(from),String.valueOf(to)});
    	ArrayList<DataFitnessTestLog> returnValue=null;
    	if(c.getCount() > 0)
    	{
    		returnValue =new ArrayList<DataFitnessTestLog>();
    	}
    	while(c.moveToNext())
        {
    		DataFitnessTestLog  log=new DataFitnessTestLog();
    		this.toObject(c, log);
    		returnValue.add(log);
        }
    	c.close();
    	return returnValue;
	}

	/**
	 * Passes the inherited getPrimayKeyModifiedDate a query that selects fittest_id and updated_on
	 * for the given uuid.
	 */
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		return getPrimayKeyModifiedDate("Select fittest_id,updated_on from fitness_test_result where uuid=?", UUID, DB);
	}

	/**
	 * Removes every row of the table, not just this entry; logs and returns false when execSQL
	 * throws.
	 */
	public boolean deleteAllData(Database DB)
	{
		boolean returnValue=true;
        try
        {
            String sql="delete  from fitness_test_result";

            DB.getWritableDatabase().execSQL(sql);
       }
       catch(Exception e)
       {
    	   Log.e("Delete-log_fitness_tracker", e.getMessage());
           returnValue=false;
       } 
		return returnValue;
	}

	public Date getDeleted_on()
	{
		return deleted_on ;
	}

	public String getServer_ID(Database DB)
	{
		return server_id;
	}


	/**
	 * Adds "id" only when server_id is non-empty, so an entry without a server id is sent without
	 * one; created_on and reading_on go out as epoch milliseconds and must be non-null.
	 */
	public JSONObject toJSONObject() throws JSONException 
	{
		JSONObject dic = new JSONObject();
		
		dic.put("type", "fittest_result");
        String uuidServer_id=server_id==null?"":server_id;
		if(uuidServer_id.length() > 0)
		{
			dic.put("id",server_id);
		}
		
		dic.put("remoteid", uuid);
		dic.put("workout_id", workout_id);
		dic.put("schedule_id", schedule_id);
		dic.put("feedback", feedback);
		dic.put("exercise_id", exercise_id);
		dic.put("reps", reps);
		
		// time zone offset in hours
		Double t=(double)Globals.getInstance().getTimeZoneSeconds(time_zone).intValue()/3600.00;
        // If getTimeZoneSeconds gives 19800 seconds, t is 5.5 and %g yields "5.50000"; Locale.US
        // keeps the decimal separator a period whatever the device locale is.
        dic.put("timezone",  String.format(Locale.US, "%g",t));
        dic.put("timezone_id", time_zone);
		dic.put("timestamp", created_on.getTime());
		dic.put("reading_on", reading_on.getTime());
		// A null deleted_on adds no deletion key; a set one sends "deleted": true when
		// Date.getYear, which counts years from 1900, is above 0.
		if(deleted_on !=null)
		{
			if(deleted_on.getYear() > 0)
			{
				dic.put("deleted", true);
			}
			else
				dic.put("deleted_on", "0");
		}

		return dic;
	}

	/**
	 * Fills only the fields whose keys are present and leaves the rest as they were, except
	 * deleted_on, which is always reset first. The "id" value is formatted with %d, so it must
	 * arrive as an integral number, because a string id makes String.format throw.
	 */
	public void InitWithJSONObject(JSONObject dic) throws JSONException 
	{
         if(dic !=null)
         {
             if(dic.has("remoteid"))
             {
                 uuid = dic.getString("remoteid");
             }
             if(dic.has("id"))
             {
                 server_id = String.format(Locale.US, "%d", dic.get("id"));
             }
             if(dic.has("workout_id"))
             {
                 workout_id = dic.getString("workout_id");
             }
             if(dic.has("schedule_id"))
             {
                 schedule_id = dic.getString("schedule_id");
             }
             if(dic.has("feedback"))
             {
                 feedback = dic.getString("feedback");
             }
             if(dic.has("exercise_id"))
             {
                 exercise_id = dic.getInt("exercise_id");
             }
             if(dic.has("reps"))
             {
                 reps = dic.getInt("reps");
             }
             if(dic.has("timezone_id"))
             {
                 time_zone = dic.getString("timezone_id");
             }
             // reading_on is first derived from the timestamp through resetFromDate, and a later
             // "reading_on" key overrides it; swapping these two blocks would let the derived
             // value replace an explicit one.
             if(dic.has("timestamp"))
             {
                 Long ts = dic.getLong("timestamp");
                 created_on=new Date(ts);
                 reading_on=Globals.getInstance().resetFromDate(created_on);
             }
             
             if(dic.has("reading_on"))
             {
                 Long ts = dic.getLong("reading_on");
                 reading_on=new Date(ts);
             }

             deleted_on = null;
             // A deletion takes its date from "modified", which must then be present or getLong
             // throws JSONException.
             if(dic.has("deleted") && dic.getBoolean("deleted"))
             {
                 Date deleted_on_server=new Date( dic.getLong("modified"));
                 deleted_on = deleted_on_server;
             }


         }
	}
	
	
	/**
	 * Returns 1 once the insert call writes a row, and -1 when no row is written or after a logged exception.
	 */
	public int insert(Database DB)
	{
        int returnValue=-1;
        try
        {
        	if(DB.getWritableDatabase().insert("fitness_test_result", null, getContentValues(false)) != -1)
        		returnValue=1;
        }
        catch(Exception e)
        {
        	Log.e("Insert-log_fitness_tracker", e.getMessage());
        }
		return returnValue;
	}

	/**
	 * Matches the row by fittest_id, so the key must come from toObject or setPrimaryKey; the
	 * result only says whether an exception was thrown, not how many rows changed.
	 */
	public boolean update(Database DB) 
	{
		boolean returnValue=true;
        try
        {
      	   DB.getWritableDatabase().update("fitness_test_result", getContentValues(true), "fittest_id=?", 
                   new String[] {fittest_id.toString()});
        }
        catch(Exception e)
        {
        	Log.e("Update-log_fitness_tracker", e.getMessage());
        	returnValue=false;
        }
		return returnValue;
	}

	/**
	 * Returns the non-deleted results for one schedule and exercise, oldest reading first, or null
	 * when none match.
	 */
	public ArrayList<DataFitnessTestLog> getHistoryData(String schedule_Id,Integer ex_id,Database DB)
	{
       String sql="Select fittest_id,uuid,exercise_id,reps,feedback,schedule_id,workout_id,created_on,updated_on,deleted_on,server_id,reading_on,time_zone " +
	   		" from fitness_test_result where deleted_on=0 and schedule_id=? and exercise_id=?  order by reading_on";
       
       Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {schedule_Id,ex_id.toString()});
   	   ArrayList<DataFitnessTestLog> returnValue=null;
	   if(c.getCount() > 0)
	   {
		  returnValue=new ArrayList<DataFitnessTestLog>();
	   }
	   while(c.moveToNext())
       {
		  DataFitnessTestLog  log=new DataFitnessTestLog();
		  this.toObject(c, log);
		  returnValue.add(log);
       }
       c.close();
	  return returnValue;
	}

	/**
	 * fittest_id is not among the values, so an update by key never rewrites the key; a null
	 * deleted_on is written as 0, the value the queries read as not deleted.
	 */
	public ContentValues getContentValues(boolean isUpdating)
	{ 
	       ContentValues cp=new ContentValues();

	       cp.put("uuid", uuid);
	       cp.put("exercise_id",exercise_id);
	       cp.put("reps",reps);
	       cp.put("feedback", feedback);
	       cp.put("schedule_id", schedule_id);
	       cp.put("workout_id", workout_id);
	       cp.put("time_zone", time_zone);
	       cp.put("reading_on",reading_on.getTime());
	       cp.put("updated_on", updated_on.getTime());
	       if(deleted_on !=null)
	           cp.put("deleted_on", deleted_on.getTime());
	       else
	    	   cp.put("deleted_on", 0);

	       cp.put("created_on",created_on.getTime());
	       cp.put("server_id",server_id);

	       return cp;
	}

	/**
	 * Lists each distinct exercise tested under a schedule, skipping deleted results, as a
	 * DataFitnessSearchExercises loaded from DB by its id; returns null when the schedule has
	 * none.
	 */
	public ArrayList<DataFitnessExercise> getExercisesForSchedule(String schedule_Id,Database DB)
	{
		String sql="Select distinct exercise_id " + 
		" from fitness_test_result where  deleted_on=0 and schedule_id=?" +
		"  order by created_on desc";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {schedule_Id});
		ArrayList<DataFitnessExercise> returnValue=null;
		if(c.getCount() > 0)
		{
			returnValue=new ArrayList<DataFitnessExercise>();
		}
		while(c.moveToNext())
		{
			Integer exercise_id=c.getInt(cIndex(c,"exercise_id"));
			DataFitnessExercise  log=new DataFitnessSearchExercises(DB,exercise_id);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
}

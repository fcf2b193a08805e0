/*
 * Maps rows of the log_fitness_tracker SQLite table to objects for logged exercise readings, and
 * writes them back. Each reader selects the same column list and fills fields by column name
 * through toObject. It then loads the exercise the row refers to: a custom exercise by
 * custom_exericse_uuid when exercise_type is "Custom", otherwise a searched exercise by
 * exercise_id. Most history readers then spread the pipe-separated fitness_values text over that
 * exercise's param_Details, turning empty entries into "-1". insert and update write through
 * getContentValues, and toJSONObject builds the entry's server form. Dates are stored as epoch
 * milliseconds, and deleted_on holds the row state: 0 for live rows, which the history queries
 * require, -2 for the rows getImportedData reads, and a positive value read as a deletion time.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is one row. After the row is read its exercise field is replaced by the loaded
 * exercise, whose param_Details then carry this row's values.
 */
public class DataLogFitnessTracker extends BaseDataEntity implements IDataSync
{
    /**
     * Used by insert, update and deleteAllData; the query strings name the table directly, so a
     * rename has to touch both.
     */
    private static final String kTable_Name = "log_fitness_tracker";
    
    /**
     * reading_on is what the history queries filter and sort on; reading_on_utc is what the
     * day-list queries select distinct values from.
     */
    public Date reading_on,reading_on_utc;
	/**
	 * log_fitness_id is the table key, and update uses it in its WHERE clause; -1 is the default
	 * before a key is set.
	 */
	public Integer log_fitness_id,exercise_id;
	public long user_id;
	public boolean selected;
    /**
     * values mirrors the fitness_values column: one entry per exercise parameter, joined by '|',
     * in the order of exercise.param_Details, e.g. "3|12|" for three parameters. An exercise_type
     * of "Custom" (any case) means custom_exericse_uuid names the exercise; otherwise exercise_id
     * does.
     */
    public String notes,time_zone,values,exercise_type,custom_exericse_uuid;
    /**
     * server_id is sent as "id" by toJSONObject only once it is non-empty; workout_log_uuid ties
     * the entry to a workout log and filters getHistoryDataForWorkoutEx.
     */
    public String workout_log_uuid,reading_on_date,server_id;
    /**
     * Loaded after the row is read and never written: getContentValues stores only the ids that
     * select it.
     */
    public DataFitnessExercise exercise;
    /**
     * created_on and updated_on must be set before getContentValues runs; a null deleted_on means
     * the entry is not deleted.
     */
    public Date created_on,updated_on,deleted_on;
    
    public boolean dirty=false;
    /**
     * Sent as remoteid by toJSONObject and matched by getPrimayKeyModifiedDateOnUUID.
     */
    public String uuid;
    
	/**
	 * Sets -1 and empty-string defaults so the string fields can be compared and written without
	 * null checks. The dates stay null and must be set before getContentValues or toJSONObject,
	 * which call getTime on them.
	 */
	public DataLogFitnessTracker()
	{
        log_fitness_id=-1;
        uuid="";
        user_id=-1L;
        exercise_id=-1;
        workout_log_uuid="";
        reading_on_date="";
        server_id="";
        selected=false;
        values="";
        notes="";
        time_zone="";
        custom_exericse_uuid="";
        exercise_type="";
        dirty=false;
        // Gives exercise a non-null value until a row is read and a real exercise is loaded.
        exercise=new DataFitnessExercise(){};
	}
	/**
	 * Db DataLogFitnessTracker constructor which builds the object based on the primary key passed.
	 * @param DB, Open Database reference
	 * @param primaryKey, Primary key to fill the object the fields.
	 */
	public DataLogFitnessTracker(Database DB,Integer primaryKey)
	{
		// The key is set first because this query does not select log_fitness_id, and toObject
		// only sets the key when that column is in the cursor.
		this.setPrimaryKey(primaryKey);
        String sql="Select uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where log_fitness_id=?";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{primaryKey.toString()});
		// When no row has this key the object keeps its defaults apart from the key, and exercise
		// stays the blank placeholder.
		if(c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c, this);
            // equalsIgnoreCase is called on exercise_type, so the row needs a non-null
            // exercise_type here.
            if(exercise_type.equalsIgnoreCase("Custom"))
                exercise=new DataFitnessCustomExercises(custom_exericse_uuid, DB);
            else
                exercise=new DataFitnessSearchExercises(DB, exercise_id);
            // Unlike the history readers, this does not copy fitness_values into the parameters.
            // It only turns empty values left by the exercise loader into "-1", so each
            // param_value must be non-null.
            if(exercise.param_Details.size()>0)
                for(DataParamDetail param:exercise.param_Details)
                {
                    if(param.param_value.length()<1)
                        param.param_value="-1";
                }
		}
		c.close();
	}
    /**
     * Loads the newest live entry of any exercise into this object; "limit 0,1" means offset 0,
     * one row. The query has no log_fitness_id, so the key keeps its current value (-1 on a new
     * object), and with no live rows nothing changes.
     */
    public void initWithRecentLog(Database DB)
    {
        String sql="Select uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where deleted_on=0 order by reading_on desc limit 0,1";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
        if(c.getCount()>0)
        {
            c.moveToFirst();
            toObject(c, this);
            if(exercise_type.equalsIgnoreCase("Custom"))
                exercise=new DataFitnessCustomExercises(custom_exericse_uuid, DB);
            else
                exercise=new DataFitnessSearchExercises(DB, exercise_id);
            if(exercise.param_Details.size()>0)
                for(DataParamDetail param:exercise.param_Details)
                {
                    if(param.param_value.length()<1)
                        param.param_value="-1";
                }
        }
        c.close();
    }
    /**
     * Loads the newest live entry of one exercise. A category of -1 means ex_id is a custom
     * exercise uuid; any other value means ex_id is the numeric exercise id, matched only on rows
     * whose exercise_type is null or empty. category is unboxed for the comparison, so it must not
     * be null.
     */
    public void initWithRecentLogExercise(Database DB,String ex_id,Integer category)
    {

        String sql;
        if(category==-1)
        {
            sql="Select uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where deleted_on=0 and custom_exericse_uuid=? and exercise_type ='Custom' order by reading_on desc limit 0,1";
        }
        else
        {
            sql="Select uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where deleted_on=0 and  exercise_id=? and (exercise_type is null or exercise_type='') order by reading_on desc limit 0,1";
        }
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{ex_id});
        if(c.getCount()>0)
        {
            c.moveToFirst();
            toObject(c, this);
            // The constant comes first, so a NULL exercise_type, which the non-custom query
            // allows, selects the search exercise instead of throwing.
            if("Custom".equalsIgnoreCase(exercise_type))
                exercise=new DataFitnessCustomExercises(custom_exericse_uuid, DB);
            else
                exercise=new DataFitnessSearchExercises(DB, exercise_id);
            // Limit -1 keeps trailing empty entries: "10||" gives three entries, where a split
            // without a limit would give only "10".
            String[] param_Values=values.split("\\|",-1);
            if(exercise.param_Details.size()>0)
                for(int i=0;i<exercise.param_Details.size();i++)
                {
                    DataParamDetail param=exercise.param_Details.get(i);
                    // Parameters beyond the stored entries get "", and every empty entry becomes
                    // "-1". For example, values "10|" with three parameters gives "10", "-1",
                    // "-1".
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
        }
        c.close();
    }
    
    /**
     * Gets Log Fitness Tracker records with the date range passed. 
     * @param fromDate,From date time value.
     * @param toDate,To date time value.
     * @param DB,Open Database reference.
     * @return ArrayList<DataLogFitnessTracker>
     */
	public ArrayList<DataLogFitnessTracker> getHistoryData(Date fromDate,Date  toDate,Database DB)
	{
		// The sort puts the entries of each exercise next to each other, newest first within each
		// exercise.
		String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by custom_exericse_uuid,exercise_id,reading_on desc";
        // The bounds are bound as the text of a double, and Java writes large values in exponent
        // form: a Date at 1,500,000,000,000 ms is passed as "1.5E12".
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
        
		// Stays null when the range holds no live rows, so callers must check for null rather than
		// for an empty list.
		ArrayList<DataLogFitnessTracker> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataLogFitnessTracker>();
		DataLogFitnessTracker data=null;
		
		while (c.moveToNext())
		{
            data=new DataLogFitnessTracker();
            toObject(c, data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
            // returnValue is non-null here because the loop body only runs when getCount was above
            // 0.
            returnValue.add(data);
		}
		c.close();
		return returnValue;
	}
    /**
     * Returns the reading_on of each live entry in the range, one date per entry with duplicates
     * kept, or an empty list when there are none. Unlike getHistoryData it never returns null and
     * loads no exercises.
     */
    public ArrayList<Date> getHistoryReadingDates(Date fromDate,Date  toDate,Database DB)
    {
        String sql="Select reading_on from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by custom_exericse_uuid,exercise_id,reading_on desc";
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
        
        ArrayList<Date> returnValue=new ArrayList<Date>();
        while (c.moveToNext())
        {
            Date date=new Date(c.getLong(cIndex(c, "reading_on")));
            returnValue.add(date);
        }
        c.close();
        return returnValue;
    }
    /**
     * Returns one map per run of entries whose exercises share a name, holding "key" (the name),
     * "category" (the exercise's primary_category) and "value" (the entries, newest first). The
     * list is empty, not null, when nothing matches.
     */
    public ArrayList<Map<String,Object>> getHistoryDataGroupByExercise(Date fromDate,Date  toDate,Database DB)
    {
        String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by custom_exericse_uuid,exercise_id,reading_on desc";
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
        
        ArrayList<Map<String,Object>> returnValue=new ArrayList<Map<String,Object>>();
        DataLogFitnessTracker data=null;
        // Holds the current run of entries that share an exercise name.
        ArrayList<DataLogFitnessTracker> sortedCats=new ArrayList<DataLogFitnessTracker>();
        
        // Replaced on the cursor's first row, so its own fields are never put into a map.
        DataFitnessExercise pKey=new DataFitnessExercise();
        
        while (c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c, data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
            
            DataFitnessExercise key=data.exercise;
            // On the first row pKey becomes this row's exercise, so the comparison below starts
            // the first run instead of flushing an empty one.
            if(c.isFirst()) pKey=key;
            
            // Runs are split on a case-insensitive name change. Because the query orders by custom
            // uuid and then exercise id, the entries of one exercise arrive together. For example,
            // names Squat, Squat, Row give two maps: Squat with two entries, then Row with one.
            if(key.exercise_name.equalsIgnoreCase(pKey.exercise_name))
                sortedCats.add(data);
            else
            {
                // The name changed, so the finished run is stored under the previous exercise, and
                // a new run starts with this entry.
                Map<String,Object> dataMap=new HashMap<String, Object>();
                dataMap.put("key", pKey.exercise_name);
                dataMap.put("category", pKey.primary_category);
                dataMap.put("value", sortedCats);
                returnValue.add(dataMap);
                sortedCats=new ArrayList<DataLogFitnessTracker>();
                sortedCats.add(data);
            }
            
            pKey=key;
        }
        // The last run is never flushed inside the loop, so it is added here; with no rows nothing
        // is added.
        if(c.getCount()>0)
        {
            Map<String,Object> dataMap=new HashMap<String, Object>();
            dataMap.put("key", pKey.exercise_name);
            dataMap.put("value", sortedCats);
            dataMap.put("category", pKey.primary_category);
            returnValue.add(dataMap);
        }
        c.close();
        return returnValue;
    }
    /**
     * Gets the tracker entries within the date range, newest first.
     */
    public ArrayList<DataLogFitnessTracker> getHistoryDataOrderReadingOn(Date fromDate,Date  toDate,Database DB)
    {
        String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
        
        // Empty rather than null when nothing matches, unlike getHistoryData.
        ArrayList<DataLogFitnessTracker> returnValue=new ArrayList<DataLogFitnessTracker>();
        DataLogFitnessTracker data=null;
        
        while (c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c, data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }
    /**
     * Gets Log Fitness Tracker records with the date range and exercise primary key passed. 
     * @param fromDate,From date time value.
     * @param toDate,To date time value.
     * @param exerciseId,Primary key of type exercise.
     * @param DB,Open Database reference.
     * @return ArrayList<DataLogFitnessTracker>
     */
	public ArrayList<DataLogFitnessTracker> getHistoryDataEx(Date fromDate,Date  toDate,String exerciseId,Integer category_Id,Database DB)
	{
		String sql;
        // category_Id is unboxed for this comparison, so it must not be null. A value of -1
        // selects the custom form of the query, where exerciseId is a custom exercise uuid.
        if(category_Id==-1)
        {
            sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 and custom_exericse_uuid=? and exercise_type ='Custom' order by reading_on desc";
        }
        else
        {
            sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 and exercise_id=? and (exercise_type is null or exercise_type='') order by reading_on desc";
        }
        double from=fromDate.getTime();
        double to=toDate.getTime();
        // The argument order must follow the placeholders: from, to, then the exercise key.
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to),exerciseId});
        
        ArrayList<DataLogFitnessTracker> returnValue=new ArrayList<DataLogFitnessTracker>();
		
		DataLogFitnessTracker data;
		while(c.moveToNext())
		{
			data=new DataLogFitnessTracker();
            toObject(c,data);
            if("Custom".equalsIgnoreCase(data.exercise_type))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
			returnValue.add(data);
		}
		c.close();
		return returnValue;
	}
    /**
     * Returns the distinct exercises of all live entries, ordered by their latest use; every
     * entry's exercise is loaded before duplicates are dropped.
     */
    public ArrayList<DataFitnessExercise> getRecentExercises(Database DB)
    {
        // Newest first, so the first time an exercise appears is its most recent use.
        String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where  deleted_on=0 order by reading_on desc, exercise_id";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
        
        ArrayList<DataFitnessExercise> returnValue=new ArrayList<DataFitnessExercise>();
        
        DataLogFitnessTracker data;
        while(c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c,data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
            // Keeps only the first occurrence of each exercise; logs of Row, Squat, Row, newest
            // first, give [Row, Squat].
            if(!findbyUUID(data, returnValue))
                returnValue.add(data.exercise);
        }
        c.close();
        return returnValue;
    }
    /**
     * Returns true if the exercise of the log is already in the list.
     */
    boolean findbyUUID(DataLogFitnessTracker data,ArrayList<DataFitnessExercise> ex)
    {
        boolean returnValue=false;
        for(DataFitnessExercise fe:ex)
            if(data.exercise_type.equalsIgnoreCase("Custom"))
            {
                if(data.custom_exericse_uuid.equalsIgnoreCase(fe.uuid))
                {
                    returnValue=true;
                    break;
                }
            }
            else if(data.exercise.ex_id.intValue()==fe.ex_id.intValue())
            {
                Log.d("in","in");
                returnValue=true;
                break;
            }
        
        
        return returnValue;
    }

	/**
	 * Gets Log Fitness Tracker records with the exercise primary key passed. 
	 * @param exerciseId,Primary key of type exercise.
	 * @param DB,Open Database reference.
	 * @return ArrayList<DataLogFitnessTracker>
	 */
    public ArrayList<DataLogFitnessTracker> getHistoryDataOnExerciseId(String exerciseId,Integer category_Id,Database DB)
    {
        String sql;
        // Uses the same exercise selection as getHistoryDataEx, but over every date, with a single
        // placeholder for the exercise key.
        if(category_Id==-1)
        {
            sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where deleted_on=0 and custom_exericse_uuid=? and exercise_type ='Custom' order by reading_on desc";
        }
        else
        {
            sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where  deleted_on=0 and exercise_id=? and (exercise_type is null or exercise_type='') order by reading_on desc";
        }
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{exerciseId});
        
        ArrayList<DataLogFitnessTracker> returnValue=new ArrayList<DataLogFitnessTracker>();
        
        DataLogFitnessTracker data;
        while(c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c,data);
            if("Custom".equalsIgnoreCase(data.exercise_type))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            String[] param_Values=data.values.split("\\|",-1);
            if(data.exercise.param_Details.size()>0)
                for(int i=0;i<data.exercise.param_Details.size();i++)
                {
                    DataParamDetail param=data.exercise.param_Details.get(i);
                    param.param_value=i<param_Values.length?param_Values[i]:"";
                    String str=param.param_value==null?"":param.param_value;
                    if(str.length()<1)
                        param.param_value="-1";
                }
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }
    /**
     * The entries of one workout log, newest first, through DataTimeline's reader. isPro is
     * passed on as given.
     */
    public ArrayList<DataLogFitnessTracker> getHistoryForWorkoutLog(String log_uuid, boolean isPro, Database DB)
    {
        // Copying into a new ArrayList gives callers a list they can change without touching the
        // collection that DataTimeline returned.
        return new ArrayList<DataLogFitnessTracker>(new DataTimeline().getHistoryForWorkoutLog(log_uuid, DB, isPro));
    }
    /**
     * Like getHistoryDataEx, limited to the entries of one workout log.
     */
    public ArrayList<DataLogFitnessTracker> getHistoryDataForWorkoutEx(Date fromDate,Date toDate,String exerciseId,Integer category_Id,String workoutLogUUID,Database DB)
    {
        // The exercise condition is chosen inline as in getHistoryDataEx. Its placeholder comes
        // last, so the arguments are from, to, workout log uuid and exercise key, in that order.
        String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker " +
                "where (reading_on>=? and reading_on<=?) and deleted_on=0 and workout_log_uuid=? and " +
                (category_Id==-1 ? "custom_exericse_uuid=? and exercise_type ='Custom'" : "exercise_id=? and (exercise_type is null or exercise_type='')") + " order by reading_on desc";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf((double)fromDate.getTime()),String.valueOf((double)toDate.getTime()),workoutLogUUID,exerciseId});
        ArrayList<DataLogFitnessTracker> returnValue=new ArrayList<DataLogFitnessTracker>();
        while(c.moveToNext())
        {
            DataLogFitnessTracker data=new DataLogFitnessTracker();
            toObject(c,data);
            if("Custom".equalsIgnoreCase(data.exercise_type))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            // This split has no limit, so trailing empty entries are dropped, and the loop stops
            // at the shorter of parameters and entries. Parameters past the end keep the value
            // their loader gave them instead of "-1". For example, "10||" sets only the first
            // parameter to "10", and "" gives one empty entry, so the first parameter becomes
            // "-1".
            String[] param_Values=data.values.split("\\|");
            for(int i=0;i<data.exercise.param_Details.size() && i<param_Values.length;i++)
            {
                DataParamDetail param=data.exercise.param_Details.get(i);
                param.param_value=param_Values[i].length()<1?"-1":param_Values[i];
            }
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }
    /**
     * The days (reading_on_utc, the start of the day, as epoch milliseconds in text) on which the
     * exercise was logged, newest first; category_Id -1 takes exerciseId as a custom exercise uuid.
     */
    public ArrayList<String> getHistoryDataOnExerciseIdByReadingOn(String exerciseId,Integer category_Id,Database DB)
    {
        // distinct collapses entries on the same reading_on_utc into one row; category_Id -1
        // selects the custom form, as elsewhere.
        String sql="Select distinct reading_on_utc from log_fitness_tracker where deleted_on=0 and " +
                (category_Id==-1 ? "custom_exericse_uuid=? and exercise_type ='Custom'" : "exercise_id=? and (exercise_type is null or exercise_type='')") + " order by reading_on_utc desc";
        // readDates consumes and closes the cursor.
        return readDates(DB.getReadableDatabase().rawQuery(sql, new String[]{exerciseId}));
    }
    /**
     * The days (reading_on_utc as epoch milliseconds in text) with live entries in the range,
     * newest first.
     */
    public ArrayList<String> getHistoryDataOrderReadingOnByUTC(Date fromDate,Date toDate,Database DB)
    {
        // Both the range and the sort use reading_on_utc rather than reading_on.
        String sql="Select distinct reading_on_utc from log_fitness_tracker where (reading_on_utc>=? and reading_on_utc<=?) and deleted_on=0 order by reading_on_utc desc";
        return readDates(DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf((double)fromDate.getTime()),String.valueOf((double)toDate.getTime())}));
    }
    /**
     * Reads column 0 of each row as a long and returns its decimal text. It takes ownership of the
     * cursor and closes it, so callers must not use the cursor afterwards.
     */
    private ArrayList<String> readDates(Cursor c)
    {
        ArrayList<String> returnValue=new ArrayList<String>();
        while(c.moveToNext())
            returnValue.add(String.valueOf(c.getLong(0)));
        c.close();
        return returnValue;
    }
    /**
     * The entry as sent to the server inside its workout log ("fitness_log").
     */
    public JSONObject toJSONObject(Database DB) throws JSONException
    {
        JSONObject json=new JSONObject();
        json.put("type","fitness_log");
        json.put("remoteid", uuid);
        // "id" is only added when server_id is non-empty, so an entry without a server id is sent
        // with remoteid alone.
        if(server_id!=null && server_id.length()>0)
            json.put("id", server_id);
        json.put("exercise_id", exercise_id);
        json.put("exercise_type", exercise_type);
        json.put("custom_exericse_uuid", custom_exericse_uuid);
        json.put("fitness_values", values);
        json.put("notes", notes);
        json.put("workout_log_uuid", workout_log_uuid);
        json.put("user_id", user_id);
        json.put("timezone_id", time_zone);
        // reading_on must be set, since getTime is called on it; timestamp is in epoch
        // milliseconds.
        json.put("timestamp", reading_on.getTime());
        // "deleted" is either true or absent, never false. toObject leaves deleted_on null for
        // stored values of 0 or below, so only rows with a positive deletion time carry it.
        if(deleted_on!=null && deleted_on.getTime()>0)
            json.put("deleted", true);
        return json;
    }
    /**
     * Gets all Log Fitness Tracker records marked as imported. 
     * @param DB,Open Database reference.
     * @return ArrayList<DataLogFitnessTracker>
     */
    public ArrayList<DataLogFitnessTracker> getImportedData(Database DB)
    {
        // deleted_on -2 marks these rows. toObject maps -2 to a null deleted_on, so saving one of
        // these objects through getContentValues stores 0 and turns it into a live row.
        String sql= "Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on," +
                "reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker " +
                "where  deleted_on=-2 order by reading_on desc";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
        
        // null, not an empty list, when no rows are marked.
        ArrayList<DataLogFitnessTracker> returnValue=null;
        if(c.getCount()>0)
            returnValue=new ArrayList<DataLogFitnessTracker>();
        DataLogFitnessTracker data;
        
        while (c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c, data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            // As in the by-key constructor, fitness_values is not copied into the parameters here;
            // only empty loader values become "-1".
            if(data.exercise.param_Details.size()>0)
                for(DataParamDetail param:data.exercise.param_Details)
                {
                    if(param.param_value.length()<1)
                        param.param_value="-1";
                }
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }
    /**
	 * Inserts fields of DataLogFitnessTracker object to respective table.
	 * @param DB,Open Database reference.
	 * @return Integer,if return value is -1 insertion not done,return value as 1 insertion done successfully.
	 */
	@Override
	public int insert(Database DB)
	{
        int returnValue;
        try
        {
            // isUpdating is false and log_fitness_id is never put in the values, so the database
            // assigns the key. The row id returned by insert is only checked for failure, so this object's
            // log_fitness_id keeps its old value.
            long rowId=DB.getWritableDatabase().insert(kTable_Name,null,getContentValues(false));
            // This returns 1 when the row was inserted and -1 when insert reports a failure.
            returnValue=rowId==-1?-1:1;
        }
        catch (Exception ex)
        {
            // Any exception, not only a failed insert, is logged and gives -1.
            Log.e("Insert-"+kTable_Name,ex.getMessage());
            returnValue=-1;
        }
        return returnValue;
	}
    /**
     * Updates fields of DataLogFitnessTracker object to respective table.
     * @param DB,Open Database reference.
     * @return boolean,if return value is false updation not done,return value as true updation done successfully.
     */
    @Override
    public boolean update(Database DB)
    {
        // Starts as true and only turns false on an exception. The count of changed rows is not
        // read, so a log_fitness_id that matches no row, such as the default -1, still returns
        // true.
        boolean returnValue=true;
        try
        {
            String whereClause="log_fitness_id=?";
            DB.getWritableDatabase().update(kTable_Name,getContentValues(true),whereClause,new String[]{log_fitness_id.toString()});
        }
        catch (Exception ex)
        {
            Log.e("Update-"+kTable_Name,ex.getMessage());
            returnValue=false;
        }
        return returnValue;
    }
    /**
	 * Sets primary key for the DataLogFitnessTracker object constructor.
	 */
	@Override
	public void setPrimaryKey(Integer pk)
	{
		this.log_fitness_id=pk;
	}
	/**
	 * Sets UUID for the DataLogFitnessTracker object constructor.
	 */
	@Override
	public void setUUID(String UUID)
	{
		this.uuid=UUID;
	}
	/**
	 * Gets the primary key and formatted modified date of the record with the given UUID.
	 */
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID,Database DB)
	{
        // If several rows share the uuid, only the first row the cursor returns is used.
        String sql="Select log_fitness_id,updated_on from log_fitness_tracker  where uuid=?";
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});
		// Stays null when no row has the uuid.
		String[] returnValue=null;
		if(c.getCount()>0)
		{
			c.moveToFirst();
			Integer key=c.getInt(0);
			Date modified_on=new Date(c.getLong(1));
			// updated_on is read as epoch milliseconds and formatted by Globals with the
			// R.string.date_format pattern; the key is returned as decimal text.
			returnValue=new String[]{key.toString(),Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format)};
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * Gets DataLogFitnessTracker(Object) from the respective cursor,with provided DataLogFitnessTracker object as params.
	 * @param c, Cursor reference with the open connection.
	 * @param object, DataLogFitnessTracker object that needs to be filled with data from DB.
	 */
    public void toObject(Cursor c,DataLogFitnessTracker object)
    {
        // Columns are looked up by name, so any select list that contains them works.
        // log_fitness_id is optional because the by-key constructor, initWithRecentLog and
        // initWithRecentLogExercise do not select it.
        if(cIndex(c, "log_fitness_id")>-1)
            object.setPrimaryKey(c.getInt(cIndex(c, "log_fitness_id")));
        object.setUUID(c.getString(cIndex(c, "uuid")));
        object.user_id=c.getLong(cIndex(c, "user_id"));
        object.exercise_id=c.getInt(cIndex(c, "exercise_id"));
        object.values=c.getString(cIndex(c, "fitness_values"));
        object.notes=c.getString(cIndex(c, "notes"));
        object.time_zone=c.getString(cIndex(c, "time_zone"));
        object.reading_on=new Date(c.getLong(cIndex(c, "reading_on")));
        object.reading_on_utc=new Date(c.getLong(cIndex(c, "reading_on_utc")));
        object.created_on=new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on=new Date(c.getLong(cIndex(c, "updated_on")));
        // Both 0 (live) and -2 (imported) become null; only positive values are kept as a deletion
        // time.
        if(c.getLong(cIndex(c, "deleted_on"))<=0) object.deleted_on=null;
        else object.deleted_on=new Date(c.getLong(cIndex(c, "deleted_on")));
        object.custom_exericse_uuid=c.getString(cIndex(c, "custom_exericse_uuid"));
        object.exercise_type=c.getString(cIndex(c, "exercise_type"));
        // These three fields are read only when workout_log_uuid is in the cursor; otherwise the
        // object keeps their current values.
        if(cIndex(c, "workout_log_uuid")>-1)
        {
            object.workout_log_uuid=c.getString(cIndex(c, "workout_log_uuid"));
            object.reading_on_date=c.getString(cIndex(c, "reading_on_date"));
            object.server_id=c.getString(cIndex(c, "server_id"));
        }
    }
	/**
	 * Puts fields of DataLogFitnessTracker object to ContentValues.
	 * @param isUpdating,defines whether the values are for an update; the primary key is never included.
	 * @return ContentValues, with field name as key and field value as value.
	 */
	public ContentValues getContentValues(boolean isUpdating)
	{
		ContentValues cp=new ContentValues();
		cp.put("user_id",user_id);							
		cp.put("exercise_id",exercise_id);
		cp.put("fitness_values",values);
        cp.put("notes", notes);
        cp.put("time_zone", time_zone);
        cp.put("custom_exericse_uuid", custom_exericse_uuid);
        cp.put("exercise_type", exercise_type);
        // Each date must be non-null here; getTime stores it as epoch milliseconds.
        cp.put("reading_on", reading_on.getTime());
        cp.put("reading_on_utc", reading_on_utc.getTime());
        cp.put("updated_on", updated_on.getTime());
		// A null deleted_on is stored as 0, the value the live-entry queries select on.
		if(deleted_on!=null)
			cp.put("deleted_on", deleted_on.getTime());
		else
			cp.put("deleted_on", 0);
        cp.put("created_on", created_on.getTime());
        cp.put("uuid", uuid);
        cp.put("workout_log_uuid", workout_log_uuid);
        cp.put("reading_on_date", reading_on_date);
        cp.put("server_id", server_id);
		return cp;
	}
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate,Date  toDate,Database DB)
    {
        // Selects rows by updated_on, with both bounds exclusive and no deleted_on filter, so
        // deleted and imported rows changed in the window are included.
        String sql="Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,workout_log_uuid,reading_on_date,server_id from log_fitness_tracker where updated_on>? and updated_on<?";
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
        // Stays null when no row changed in the window.
        ArrayList<DataLogFitnessTracker> returnValue=null;
        if(c.getCount()>0)
            returnValue=new ArrayList<DataLogFitnessTracker>();
        
        DataLogFitnessTracker data;
        while (c.moveToNext())
        {
            data=new DataLogFitnessTracker();
            toObject(c, data);
            if(data.exercise_type.equalsIgnoreCase("Custom"))
                data.exercise=new DataFitnessCustomExercises(data.custom_exericse_uuid, DB);
            else
                data.exercise=new DataFitnessSearchExercises(DB, data.exercise_id);
            if(data.exercise.param_Details.size()>0)
                for(DataParamDetail param:data.exercise.param_Details)
                {
                    if(param.param_value.length()<1)
                        param.param_value="-1";
                }
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }
    /**
     * Deletes all rows of the respective table.
     * @param DB,Open Database reference.
     * @return boolean,if return value is false deletion not done,return value as true deletion done successfully.
     */
    @Override
    public boolean deleteAllData(Database DB)
    {
        // true only means execSQL did not throw; any exception is logged and gives false.
        boolean returnValue=true;
        try
        {
            String sql="delete  from "+kTable_Name;
            DB.getWritableDatabase().execSQL(sql);
        }
        catch (Exception ex)
        {
            Log.e("Delete-"+kTable_Name,ex.getMessage());
            returnValue=false;
        }
        return returnValue;
    }

}

package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One workout row with its category; also loads workout lists from the database.
 */
public class DataFitnessWorkout {

	public Integer fitness_workout_id;
	public Integer workout_category_id;
	public String workout_category_name;
	public String workout_name;
	public String workout_description;
	public String icon;
	public String uuid;
	public boolean dirty;
	
	public ArrayList<DataFitnessWorkout> getWorkoutCategories(Database DB)
	{
		// The join condition is in the WHERE clause; the order by category id then name is what
		// lets grouping read categories as consecutive runs.
		String sql = "Select f.fitness_workout_id,f.workout_name,f.workout_description,f.icon,c.category_name,c.workout_category_id from fitness_workout f join fitness_workout_category c where f.workout_category=c.workout_category_id order by c.workout_category_id,f.workout_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		// Null when there are no rows; this cursor is never closed.
		ArrayList<DataFitnessWorkout> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataFitnessWorkout>();
		while(c.moveToNext()){
			DataFitnessWorkout log=new DataFitnessWorkout();
			this.toObject(c, log);
			returnValue.add(log);
		}
		return returnValue;
	}
	
	
	/**
	 * Returns one map per category in category id order, with "key" as the category name and
	 * "value" as its workouts; null when there are no rows.
	 */
	public ArrayList<Map<String,Object>> getWorkoutGroupByCategory(Database DB)
	{
		String sql="Select f.fitness_workout_id,f.workout_name,f.workout_description,f.icon,c.category_name,c.workout_category_id from fitness_workout f join fitness_workout_category c where f.workout_category=c.workout_category_id order by c.workout_category_id,f.workout_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<Map<String, Object>> returnValue=null;
		if (c.getCount()>0)
			returnValue=new ArrayList<Map<String,Object>>();
	
		String pKey="" ;
		ArrayList<DataFitnessWorkout> sortedCats= new ArrayList<DataFitnessWorkout>();
		
		while(c.moveToNext()){
			 
			DataFitnessWorkout log = new DataFitnessWorkout();
			 this.toObject(c, log);
			
			 String key = log.workout_category_name;
			 
			if (c.isFirst()) {
				pKey=key;
			}
				
			
			// Groups depend on the sort order: a category name that comes back in a later run
			// would start a second group.
			if(key.equalsIgnoreCase(pKey)){
				
				sortedCats.add(log);
			}else{
				Map<String,Object> data=new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value",sortedCats);
				returnValue.add(data);

				sortedCats= new ArrayList<DataFitnessWorkout>();
				sortedCats.add(log);
			}
			pKey=key;
		}
	
		// Adds the last open group, which the loop leaves out.
		if (c.getCount()>0) {
			Map<String,Object> data=new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value",sortedCats);
			returnValue.add(data);
		}
		
		c.close();
		return returnValue;
	}
	
	
	public void toObject(Cursor c, DataFitnessWorkout object)
	{
		if(this.cIndex(c, "fitness_workout_id")>-1 )
			object.fitness_workout_id=c.getInt(this.cIndex(c, "fitness_workout_id"));
		// These columns must be in the cursor; only fitness_workout_id is optional.
		object.workout_category_id=c.getInt(this.cIndex(c, "workout_category_id"));
		object.workout_name=c.getString(this.cIndex(c, "workout_name"));
		object.workout_description=c.getString(this.cIndex(c, "workout_description"));
		object.workout_category_name=c.getString(this.cIndex(c, "category_name"));
		object.icon=c.getString(this.cIndex(c, "icon"));	
		
	}
	public int cIndex(Cursor c,String column) {
		return c.getColumnIndex(column);
	}
}

/*
 * Maps rows of fitness_workout, joined to fitness_workout_category, onto DataFitnessWorkout
 * objects and writes them back. Read methods run a query, copy each row through toObject, and
 * return either a flat list or {"key": category name, "value": workouts} groups. Queries built on
 * kSelect carry the full column set with uuid, timestamps and a favorite count, while the older
 * queries select only id, name, description, icon and category; toObject handles both by checking
 * for workout_uuid. getContentValues serializes the fields for insert, which stores the new row id
 * on the object, and for update, which matches on fitness_workout_id.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataFitnessWorkout {

	/**
	 * -1 until the workout is loaded or inserted; update uses it as the row key.
	 */
	public Integer fitness_workout_id=-1;
	public Integer workout_category_id;
	public String workout_category_name;
	public String workout_name="";
	public String workout_description="";
	public String icon;
	public String uuid="";
	public boolean dirty;
	public Long user_id=-1L;
	public String workout_json="";
	public String workout_note="";
	public String workout_series="";
	public String workout_image="";
	public String workout_category="";
	public String workout_type="";
	public String originator_uuid="";
	public String server_id="";
	public Integer sort_order=0;
	public Integer workout_duration=0;
	public boolean isCircuit;
	public boolean favorite;
	/**
	 * Stored as epoch milliseconds; a null deleted_on means the workout is live and is written as
	 * 0.
	 */
	public Date created_on,updated_on,deleted_on;

	/**
	 * Columns of the queries that read whole workouts; favorite counts the live favorite labels of
	 * the workout.
	 */
	private static final String kSelect="Select f.fitness_workout_id,f.workout_uuid,f.user_id,f.workout_name,f.workout_description,f.workout_json,f.workout_note," +
			"f.workout_series,f.workout_image,f.workout_category,f.workout_type,f.originator_uuid,f.sort_order,f.isCircuit,f.icon,f.server_id," +
			"f.created_on,f.updated_on,f.deleted_on,c.category_name,c.workout_category_id," +
			"(select count(*) from object_labels l where l.object_uuid=f.workout_uuid and l.object_type='workout' and l.label_type='favorite' and l.deleted_on=0) as favorite " +
			"from fitness_workout f left join fitness_workout_category c on f.workout_category=c.workout_category_id ";

	public DataFitnessWorkout() {
	}

	/**
	 * Loads the workout with this uuid; with no match the fields keep their defaults.
	 */
	public DataFitnessWorkout(String uuid, Database DB) {
		Cursor c=DB.getReadableDatabase().rawQuery(kSelect+"where f.workout_uuid=?", new String[]{uuid});
		if(c.moveToFirst())
			toObject(c, this);
		c.close();
	}

	/**
	 * Live workouts of one type ("Custom", "BuiltIn", ...) in sort order, leaving out archived ones.
	 */
	public ArrayList<DataFitnessWorkout> getWorkoutByType(String type, Database DB)
	{
		// A workout counts as archived while it has an archive label whose deleted_on is 0; rows
		// with a nonzero deleted_on are left out as well.
		String sql=kSelect+"where f.workout_type=? and f.deleted_on=0 and f.workout_uuid not in " +
				"(select object_uuid from object_labels where object_type='workout' and label_type='archive' and deleted_on=0) order by f.sort_order,f.workout_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{type});
		ArrayList<DataFitnessWorkout> returnValue=new ArrayList<DataFitnessWorkout>();
		while(c.moveToNext()){
			DataFitnessWorkout log=new DataFitnessWorkout();
			this.toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	/**
	 * max() over no rows is NULL, which getInt reads as 0.
	 */
	public int getMaxSortOrder(Database DB)
	{
		// Only workouts of type Custom are counted.
		Cursor c=DB.getReadableDatabase().rawQuery("SELECT max(sort_order) FROM fitness_workout where workout_type='Custom'", null);
		int ret=0;
		if(c.moveToFirst())
			ret=c.getInt(0);
		c.close();
		return ret;
	}

	/**
	 * Like getWorkoutGroupByCategory(Database) for the live workouts of one type; a user who is
	 * not Pro gets only the workouts whose pro column is 0. The list is empty, not null, without
	 * rows.
	 */
	public ArrayList<Map<String,Object>> getWorkoutGroupByCategory(String type, Database DB, boolean isPro)
	{
		// Ordering by category id keeps each category's workouts together, so a new group starts
		// only when the category name changes, ignoring case.
		String sql=kSelect+"where f.workout_type=? and f.deleted_on=0 and f.pro<=? order by c.workout_category_id,f.sort_order,f.workout_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[]{type, isPro?"1":"0"});
		ArrayList<Map<String,Object>> returnValue=new ArrayList<Map<String,Object>>();
		ArrayList<DataFitnessWorkout> sortedCats=null;
		String pKey=null;
		while(c.moveToNext()){
			DataFitnessWorkout log=new DataFitnessWorkout();
			this.toObject(c, log);
			// The group map joins the result as soon as it is created and is then filled through
			// the shared sortedCats reference.
			if(pKey==null || !pKey.equalsIgnoreCase(log.workout_category_name)){
				pKey=log.workout_category_name;
				sortedCats=new ArrayList<DataFitnessWorkout>();
				Map<String,Object> data=new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value",sortedCats);
				returnValue.add(data);
			}
			sortedCats.add(log);
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * Every workout that has a category, ordered by category id and then name; only the short
	 * column set is selected, so toObject leaves uuid, dates and the other kSelect fields at their
	 * defaults.
	 */
	public ArrayList<DataFitnessWorkout> getWorkoutCategories(Database DB)
	{
		String sql = "Select f.fitness_workout_id,f.workout_name,f.workout_description,f.icon,c.category_name,c.workout_category_id from fitness_workout f join fitness_workout_category c where f.workout_category=c.workout_category_id order by c.workout_category_id,f.workout_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		// Null when there are no rows.
		ArrayList<DataFitnessWorkout> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataFitnessWorkout>();
		while(c.moveToNext()){
			DataFitnessWorkout log=new DataFitnessWorkout();
			this.toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	
	
	/**
	 * Same rows as getWorkoutCategories, grouped by category name in the same way as the search
	 * exercise grouping; null when there are no rows.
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
			 
			// Seeding pKey on the first row makes that row join the empty group instead of closing
			// a group with nothing in it.
			if (c.isFirst()) {
				pKey=key;
			}
				
			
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
	
		// The loop closes a group only when the category changes, so the last open group is added
		// here.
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
		// workout_category_id, workout_name, workout_description, category_name and icon are read
		// without an index check, so every query passed here must select them.
		object.workout_category_id=c.getInt(this.cIndex(c, "workout_category_id"));
		object.workout_name=c.getString(this.cIndex(c, "workout_name"));
		object.workout_description=c.getString(this.cIndex(c, "workout_description"));
		object.workout_category_name=c.getString(this.cIndex(c, "category_name"));
		object.icon=c.getString(this.cIndex(c, "icon"));	
		// The columns of kSelect come together; the older queries have none of them.
		if(this.cIndex(c, "workout_uuid")>-1) {
			object.uuid=c.getString(this.cIndex(c, "workout_uuid"));
			object.user_id=c.getLong(this.cIndex(c, "user_id"));
			object.workout_json=c.getString(this.cIndex(c, "workout_json"));
			object.workout_note=c.getString(this.cIndex(c, "workout_note"));
			object.workout_series=c.getString(this.cIndex(c, "workout_series"));
			object.workout_image=c.getString(this.cIndex(c, "workout_image"));
			object.workout_category=c.getString(this.cIndex(c, "workout_category"));
			object.workout_type=c.getString(this.cIndex(c, "workout_type"));
			object.originator_uuid=c.getString(this.cIndex(c, "originator_uuid"));
			object.server_id=c.getString(this.cIndex(c, "server_id"));
			object.sort_order=c.getInt(this.cIndex(c, "sort_order"));
			object.isCircuit=c.getInt(this.cIndex(c, "isCircuit"))==1;
			// favorite is a count of live favorite labels, so any count above 0 marks the workout
			// as a favorite.
			object.favorite=c.getInt(this.cIndex(c, "favorite"))>0;
			object.created_on=new Date(c.getLong(this.cIndex(c, "created_on")));
			object.updated_on=new Date(c.getLong(this.cIndex(c, "updated_on")));
			// 0 or below becomes null, which mirrors getContentValues writing a null deleted_on as
			// 0.
			if(c.getLong(this.cIndex(c, "deleted_on"))<=0)
				object.deleted_on=null;
			else
				object.deleted_on=new Date(c.getLong(this.cIndex(c, "deleted_on")));
		}
	}

	/**
	 * created_on and updated_on must be set; a null deleted_on is stored as 0.
	 */
	public ContentValues getContentValues()
	{
		ContentValues cp=new ContentValues();
		cp.put("workout_uuid", uuid);
		cp.put("user_id", user_id);
		cp.put("workout_name", workout_name);
		cp.put("workout_description", workout_description);
		cp.put("workout_json", workout_json);
		cp.put("workout_note", workout_note);
		cp.put("workout_series", workout_series);
		cp.put("workout_image", workout_image);
		cp.put("workout_category", workout_category);
		cp.put("workout_type", workout_type);
		cp.put("originator_uuid", originator_uuid);
		cp.put("server_id", server_id);
		cp.put("sort_order", sort_order);
		cp.put("isCircuit", isCircuit?1:0);
		cp.put("created_on", created_on.getTime());
		cp.put("updated_on", updated_on.getTime());
		cp.put("deleted_on", deleted_on!=null?deleted_on.getTime():0);
		return cp;
	}

	public int insert(Database DB)
	{
		// Returns -1 when the call throws; SQLiteDatabase.insert also returns -1 on failure, and
		// that value is then stored in fitness_workout_id.
		int returnValue=-1;
		try {
			// the row keeps its new key, so a second submitChanges of the same list updates it instead of inserting it again
			returnValue=fitness_workout_id=(int)DB.getWritableDatabase().insert("fitness_workout", null, getContentValues());
		} catch (Exception e) {
			Log.e("Insert-fitness_workout", e.getMessage());
		}
		return returnValue;
	}

	public boolean update(Database DB)
	{
		boolean returnValue=false;
		try {
			// true means only that the call did not throw; the number of rows changed is not
			// checked.
			DB.getWritableDatabase().update("fitness_workout", getContentValues(), "fitness_workout_id=?", new String[]{fitness_workout_id.toString()});
			returnValue=true;
		} catch (Exception e) {
			Log.e("Update-fitness_workout", e.getMessage());
		}
		return returnValue;
	}
	/**
	 * Returns -1 for a column the query did not select, which the guards in both toObject methods
	 * rely on.
	 */
	public int cIndex(Cursor c,String column) {
		return c.getColumnIndex(column);
	}
}

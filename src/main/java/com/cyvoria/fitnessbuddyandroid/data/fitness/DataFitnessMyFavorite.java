/*
 * Maps rows of the fitness_my_fav_exercises table to objects and attaches each row's exercise,
 * built from the custom-exercise or search-exercise class depending on the type column.
 * Constructors and the list and date-range queries read a cursor, copy columns into fields through
 * toObject, then resolve the exercise. insert and update write the fields back through
 * getContentValues. Dates are stored as epoch milliseconds, and a deleted_on of 0 marks a live
 * row, so soft deletion means a non-zero timestamp.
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

public class DataFitnessMyFavorite extends BaseDataEntity implements IDataSync {

	/**
	 * Stays -1 until a row is loaded or an insert succeeds; update uses it as the row key.
	 */
	public  Integer fitness_my_fav_exercise_id=-1;
	public  String exercise_type="";
	/**
	 * Kept as text, but for any type other than "Custom" it is parsed with Integer.parseInt, so
	 * such rows need a numeric value or loading throws.
	 */
	public  String exercise_id="-1";
	public  Date created_on;
	public  Date updated_on;
	public  Date deleted_on;
	public  boolean dirty=false;
	public DataFitnessExercise exercise;
	
	/**
	 * The key is set before the query, so if no row matches, the object keeps the requested key
	 * while the other fields keep their defaults and exercise stays null.
	 */
	public DataFitnessMyFavorite(Database DB, Integer primaryKey) {
		setPrimaryKey(primaryKey);

		// The id column is not selected, and toObject skips it when absent, which preserves the
		// key set above.
		String sql="Select type,exercise_id,created_on,updated_on,deleted_on from fitness_my_fav_exercises where fitness_my_fav_exercise_id=?";
		
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{ primaryKey.toString() });
		if(c.getCount()>0){
			c.moveToFirst();
			toObject(c, this);
			if(exercise_type.equalsIgnoreCase("Custom"))
			{
				exercise = new DataFitnessCustomExercises(exercise_id, DB);
			}else{
				exercise = new DataFitnessSearchExercises(DB,Integer.parseInt( exercise_id));
			}
		}
		c.close();
	}

	public DataFitnessMyFavorite() { }


	/**
	 * Matches on exercise_id without a deleted_on filter, so a soft-deleted row can be returned.
	 * When several rows match, only the cursor's first row is used. When none match, the key stays
	 * -1.
	 */
	public DataFitnessMyFavorite(Database DB, String exerciseId) {
		 

		String sql="Select fitness_my_fav_exercise_id,type,exercise_id,created_on,updated_on,deleted_on from fitness_my_fav_exercises where exercise_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{ exerciseId });
		if(c.getCount()>0){
			c.moveToFirst();
			DataFitnessMyFavorite.this.toObject(c, DataFitnessMyFavorite.this);
			if(exercise_type.equalsIgnoreCase("Custom"))
			{
				exercise = new DataFitnessCustomExercises(exercise_id, DB);
			}else{
				exercise = new DataFitnessSearchExercises(DB,Integer.parseInt( exercise_id));
			}
		}
		c.close();
 
 
	}

	/**
	 * Returns the linked exercises, not the favorite rows, and only for rows with deleted_on 0.
	 */
	public ArrayList<DataFitnessExercise> getAllFavoriteExercises(Database DB) {

		String sql="Select fitness_my_fav_exercise_id,type,exercise_id,created_on,updated_on,deleted_on from fitness_my_fav_exercises where deleted_on=0";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,null);
		
		ArrayList<DataFitnessExercise> returnValue = new ArrayList<DataFitnessExercise>();
		while (c.moveToNext()) {
			DataFitnessMyFavorite log=new DataFitnessMyFavorite(); 			
			// Called on this, but it fills only the object passed in.
			toObject(c, log);
			
			if(log.exercise_type.equalsIgnoreCase("Custom"))
			{
				log.exercise = new DataFitnessCustomExercises(log.exercise_id, DB);
			}else{
				log.exercise = new DataFitnessSearchExercises(DB,Integer.parseInt( log.exercise_id));
			}
			
			
			// Each row builds a new exercise instance, so duplicates are found only through that
			// class's equals.
			if(!returnValue.contains(log.exercise)){
				returnValue.add(log.exercise);
			}
		}
		c.close();
		return returnValue;
	}
	
	
	
	@Override
	public int insert(Database DB) {
		boolean result=false;
		try {
			// SQLite may report failure by returning -1 without throwing; that and an exception
			// both yield -1.
			long rowId=DB.getWritableDatabase().insert("fitness_my_fav_exercises", null, getContentValues(false));
			if(rowId!=-1){
				// Storing the generated row id lets a later update() target this same row.
				setPrimaryKey((int) rowId);
				result=true;
			}
		} catch (Exception e) {
			Log.e("Insert-fitness_my_fav_exercises",e.getMessage());
		}
		
		if(result){
			
			return 1;
		}else{
			 
			return -1;
		}
	}

	@Override
	public boolean update(Database DB) {
		boolean result=false;
		try {
			// The affected-row count is ignored, so a key that matches nothing still returns true.
			// Only an exception gives false.
			DB.getWritableDatabase().update("fitness_my_fav_exercises", getContentValues(true), "fitness_my_fav_exercise_id=?", new String[]{ fitness_my_fav_exercise_id.toString()});
			result=true;
		} catch (Exception e) {
			Log.e("Update-fitness_my_fav_exercises",e.getMessage());
		}
		return result;
	}

	/**
	 * Returns {key, formatted updated_on} for the first row matching the exercise id within the
	 * Custom or non-Custom group. Returns null when there is no match.
	 */
	public String[] getPrimayKeyModifiedDateOnExerciseId(String exercise_id,String ex_type,Database DB){
		 
		String sql="";
		if(ex_type.equalsIgnoreCase("Custom")){
			sql="Select fitness_my_fav_exercise_id,updated_on from fitness_my_fav_exercises  where exercise_id=? and type='Custom'";
		}
		else{
			sql="Select fitness_my_fav_exercise_id,updated_on from fitness_my_fav_exercises  where exercise_id=? and type<>'Custom'";
		}
		
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{ exercise_id});
		
		String[] returnValue=null;
		if(c.getCount()>0){
			c.moveToFirst();
			Integer key = c.getInt(0);
			Date modified_on = new Date(c.getLong(1));
			c.close();
			
			returnValue=new String[]{
				key.toString(),Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format)	
			};
		}else{
			c.close();
		}
		 
		return returnValue;
	 
	}
	
	@Override
	public void setPrimaryKey(Integer pk) {
		fitness_my_fav_exercise_id=pk;

	}

	@Override
	public void setUUID(String UUID) {
		return;
	}
	 
	/**
	 * The id column is optional because the primary-key constructor's query leaves it out.
	 */
	public void toObject(Cursor c, DataFitnessMyFavorite object) {
		if(cIndex(c, "fitness_my_fav_exercise_id")>-1){
			object.setPrimaryKey(c.getInt(cIndex(c, "fitness_my_fav_exercise_id")));
		}
		object.exercise_id=c.getString(cIndex(c,"exercise_id"));
		object.exercise_type=c.getString(cIndex(c, "type"));
		object.created_on = new Date(c.getLong(cIndex(c,"created_on")));
		object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
		
		// A zero or negative value becomes null, and getContentValues writes null back as 0. That
		// round trip keeps the deleted_on=0 filters working.
		if(c.getLong(cIndex(c,"deleted_on"))<=0)
		{
			object.deleted_on=null;
		}else{
			object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
		}
	}

	/**
	 * The primary key is not included, so SQLite assigns it on insert and update leaves it
	 * unchanged. created_on and updated_on must be non-null or getTime throws.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp = new ContentValues();
		
		cp.put("type",exercise_type);
		cp.put("exercise_id",exercise_id);
		
		cp.put("updated_on",updated_on.getTime());
		
		if(deleted_on!=null)
		{
			cp.put("deleted_on",deleted_on.getTime());
		}else{
			cp.put("deleted_on",0);
		}
		
		
		cp.put("created_on",created_on.getTime());
		return cp;
	}

	 

	@Override
	public boolean deleteAllData(Database DB) {
		boolean response=false;
		try{
			String sql="delete  from fitness_my_fav_exercises";
			DB.getWritableDatabase().execSQL(sql);
			response=true;
		}catch(Exception e){
			response=false;
			Log.e("Delete-fitness_my_fav_exercises",e.getMessage());
		}
		return response;
	}

	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) { 
		return null;
	}

	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(
			Date fromDate, Date toDate, Database DB) {
		
		// Both bounds are exclusive, so a row updated exactly at fromDate or toDate is left out.
		String sql="Select fitness_my_fav_exercise_id,type,exercise_id,created_on,updated_on,deleted_on from fitness_my_fav_exercises where updated_on>? and updated_on<?";
		
		double from = fromDate.getTime();
		double to = toDate.getTime();
		
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{ String.valueOf(from), String.valueOf(to)});
		
		// Returns null, not an empty list, when no rows fall in the range.
		ArrayList<DataFitnessMyFavorite> returnValue = null;
		if(c.getCount()>0){
			returnValue = new ArrayList<DataFitnessMyFavorite>();
		}
		
		while (c.moveToNext()) {
			DataFitnessMyFavorite log=new DataFitnessMyFavorite(); 			
			toObject(c, log); 
			
			if(log.exercise_type.equalsIgnoreCase("Custom"))
			{
				log.exercise = new DataFitnessCustomExercises(log.exercise_id, DB);
			}else{
				log.exercise = new DataFitnessSearchExercises(DB,Integer.parseInt( log.exercise_id));
			}
			
			returnValue.add(log);
		}
		c.close();
		return returnValue;
		 
	}

	/**
	 * Counts only live rows (deleted_on 0) and matches exercise_id regardless of type.
	 */
	public boolean exerciseExistsInFavorite(String exercise_id, Database DB) {
		boolean result=false;
		
		String sql="Select fitness_my_fav_exercise_id from fitness_my_fav_exercises where exercise_id=? and deleted_on=0";
		
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{ exercise_id });
		if(c.getCount()>0){
			result=true;
			c.close();
		}else{
			result=false;
			c.close(); 
		}
		return result;
	}

	 

}

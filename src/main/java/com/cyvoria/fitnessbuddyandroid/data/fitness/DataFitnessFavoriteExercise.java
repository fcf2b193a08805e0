/*
 * Maps rows of fitness_favorite_exercises, each tying one exercise to a favorite list through the
 * list's uuid and placing it by sort_order. The type column decides where the exercise comes from.
 * "Custom" rows load a DataFitnessCustomExercises by custom_exericse_uuid, and other rows load a
 * DataFitnessSearchExercises by exercise_id. Only getAllFavoriteExercises and getDataWithDateRange
 * attach that object to exercise. The storage conventions match the favorites table:
 * epoch-millisecond dates, deleted_on 0 for rows that are not deleted, and row ids assigned by the
 * database on insert.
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

public class DataFitnessFavoriteExercise extends BaseDataEntity implements IDataSync {
	public Integer favorite_exercise_id= -1;
	/**
	 * Stored in the column fitness_favorite_uuid, whose words come in a different order from this
	 * field's name.
	 */
	public String favorite_fitness_uuid="";
	public Integer exercise_id= -1;
	public Integer user_id=-1;
	public Date created_on, updated_on, deleted_on;
	public boolean dirty= false;
	public Integer primary_Key;
	/**
	 * toObject leaves this unset, so exercises loaded by either constructor have no exercise
	 * attached.
	 */
	public DataFitnessExercise exercise;
	public Integer sort_order=0;
	public String custom_exericse_uuid="";
	/**
	 * "Custom" in any letter case selects a custom exercise. Any other value selects a search
	 * exercise by exercise_id.
	 */
	public String type="";
	public String h_name="";
	public String uuid="";
	
	public DataFitnessFavoriteExercise( ) {
		super();
		
	}
	/**
	 * Loads the first row, from any favorite list, whose h_name equals headerName exactly, with
	 * case counting. If none matches, favorite_exercise_id stays -1.
	 */
	public DataFitnessFavoriteExercise(String headerName, Database DB) {
		super();
		String SQL ="";
		SQL =   "select favorite_exercise_id, fitness_favorite_uuid, user_id, exercise_id,created_on, updated_on,deleted_on,sort_order,custom_exericse_uuid,type,h_name,uuid from fitness_favorite_exercises where h_name=?";
			Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {  headerName }); 
			if (c.getCount() > 0) {
				c.moveToFirst();
				toObject(c, this);	
			}	
			c.close();
	}
	/**
	 * Same as the name lookup, but limited to the favorite list with uuid favUUID.
	 */
	public DataFitnessFavoriteExercise(String headerName, String favUUID, Database DB) {
		super();
		String SQL ="";
		SQL =   "select favorite_exercise_id, fitness_favorite_uuid, user_id, exercise_id,created_on, updated_on,deleted_on,sort_order,custom_exericse_uuid,type,h_name,uuid from fitness_favorite_exercises where h_name=? and fitness_favorite_uuid=? ";
			Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {  headerName, favUUID }); 
			if (c.getCount() > 0) {
				c.moveToFirst();
				toObject(c, this);	
			}	
			c.close();
	}
	
	@Override
	public int insert(Database DB) {
		int returnValue = -1;		
			try {
				// Stores and returns the new row id. This is -1 when insert reports an error or an
				// exception is caught and logged.
				this.favorite_exercise_id= (int)DB.getWritableDatabase().insert("fitness_favorite_exercises", null, getContentValues(false));
				returnValue= this.favorite_exercise_id;
			} catch (Exception e) {
				Log.e("Insert-fitness_favorite_exercises",  e.getMessage());
			}
		return returnValue;
	}
	
	@Override
	public boolean update(Database DB) {
		// Returns true even if no row has this id. It returns false only when the update throws.
		boolean returnValue = true;
		
			try {
				DB.getWritableDatabase().update("fitness_favorite_exercises", getContentValues(true), "favorite_exercise_id=?", new String[] {this.favorite_exercise_id.toString()});
			} catch (Exception e) {
				returnValue = false;
				Log.e("Update-fitness_favorite_exercises",  e.getMessage());
			}
		
		return returnValue;
	}
	
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		// Matches on the uuid column and returns {id, updated_on formatted with date_format}, or
		// null. The cursor is closed on both paths.
		String SQL= "Select favorite_exercise_id,updated_on from fitness_favorite_exercises where uuid=?";
		Cursor c= DB.getReadableDatabase().rawQuery(SQL, new String[] {UUID});
		String[] returnValue= null;
		if (c.getCount()>0){
			c.moveToFirst();
			Integer key= c.getInt(0);
			Date modified_on= new Date(c.getLong(1));
			returnValue= new String[]{key.toString(),Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format) };
		}
		c.close();
		return returnValue;
		
	}	
	
	@Override
	public void setPrimaryKey(Integer pk) {
		this.favorite_exercise_id= pk;
		
	}
	@Override
	public void setUUID(String UUID) {
		this.uuid= UUID;
		
	}
	
//	Foreign Key referencing
	public ArrayList<DataFitnessFavoriteExercise> getAllFavoriteExercises(String favUUID, Database DB){
		// Selects only the rows of one list that are not deleted, in sort_order. Each row then
		// gets its exercise built from DB by the type rule.
		String SQL="select favorite_exercise_id,user_id,fitness_favorite_uuid,exercise_id,created_on,updated_on,deleted_on,sort_order,custom_exericse_uuid,type,h_name,uuid from fitness_favorite_exercises where fitness_favorite_uuid=? and deleted_on=0 order by sort_order";
		Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] { favUUID });
		DataFitnessFavoriteExercise log;
		ArrayList<DataFitnessFavoriteExercise> returnValue = new ArrayList<DataFitnessFavoriteExercise>();
		while(c.moveToNext()) {
			log= new DataFitnessFavoriteExercise();
			toObject(c, log);
			if(log.type.equalsIgnoreCase("Custom"))
				log.exercise= new DataFitnessCustomExercises(log.custom_exericse_uuid, DB);
			else
				log.exercise= new DataFitnessSearchExercises(DB, log.exercise_id);
			returnValue.add(log);
			
		}
		c.close();
		return returnValue;
	}
	public void toObject(Cursor c, DataFitnessFavoriteExercise object) {
		// The id is copied only when cIndex finds the column. Every other column must be present
		// in the query.
		if (cIndex(c,"favorite_exercise_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"favorite_exercise_id")));
		
		object.setUUID(c.getString(cIndex(c,"uuid")));
		object.favorite_fitness_uuid= c.getString(cIndex(c,"fitness_favorite_uuid"));
		object.user_id= c.getInt(cIndex(c,"user_id"));
		object.exercise_id = c.getInt(cIndex(c,"exercise_id"));
		object.custom_exericse_uuid= c.getString(cIndex(c,"custom_exericse_uuid"));
		object.type= c.getString(cIndex(c,"type"));
		object.h_name= c.getString(cIndex(c,"h_name"));
		object.sort_order= c.getInt(cIndex(c,"sort_order"));
		object.created_on= new Date(c.getLong(cIndex(c,"created_on")));
		object.updated_on= new Date(c.getLong(cIndex(c,"updated_on")));
		// A stored 0 or a negative value becomes null, matching the 0 that getContentValues writes
		// for a null deleted_on.
		if(c.getLong(cIndex(c,"deleted_on")) <= 0l) object.deleted_on = null;
		else  object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
	}
	/**
	 * isUpdating is not read. favorite_exercise_id is left out so the row id comes from the
	 * database, and both created_on and updated_on must be non-null.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp = new ContentValues(); 
		cp.put("user_id", this.user_id);
		cp.put("exercise_id", this.exercise_id);
		cp.put("fitness_favorite_uuid", this.favorite_fitness_uuid);
		cp.put("type", this.type);
		cp.put("h_name", this.h_name);
		cp.put("custom_exericse_uuid", this.custom_exericse_uuid);
		cp.put("sort_order", this.sort_order);
		cp.put("updated_on", this.updated_on.getTime());
		if(this.deleted_on != null) cp.put("deleted_on", this.deleted_on.getTime());
		else cp.put("deleted_on", 0);
		cp.put("created_on", this.created_on.getTime());
		cp.put("uuid", this.uuid);
		
		return cp;
	}

	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate, Database DB) {
		// Exclusive bounds on updated_on. The bounds are bound as double strings, so 1000 ms
		// becomes "1000.0".
		String SQL="select favorite_exercise_id,user_id, fitness_favorite_uuid, exercise_id,created_on, updated_on, deleted_on,sort_order,custom_exericse_uuid,type,h_name,uuid from fitness_favorite_exercises where updated_on>? and updated_on<?";
		double from= fromDate.getTime();
		double to= toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {String.valueOf(from), String.valueOf(to)});
		DataFitnessFavoriteExercise log;
		// Null rather than an empty list when nothing matches. Otherwise each row also gets its
		// exercise attached, as in getAllFavoriteExercises.
		ArrayList<DataFitnessFavoriteExercise> returnValue= null;
		if (c.getCount()>0)
			returnValue = new ArrayList<DataFitnessFavoriteExercise>();
		while(c.moveToNext()) {
			log= new DataFitnessFavoriteExercise();
			toObject(c, log);
			if(log.type.equalsIgnoreCase("Custom"))
				log.exercise= new DataFitnessCustomExercises(log.custom_exericse_uuid, DB);
			else
				log.exercise= new DataFitnessSearchExercises(DB, log.exercise_id);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	@Override
	public boolean deleteAllData(Database DB) {
		boolean returnValue = true;
		try {
			String SQL= "delete  from fitness_favorite_exercises";
			DB.getWritableDatabase().execSQL(SQL);
		} catch (Exception e) {
			Log.e("Delete-fitness_favorite_exercises",  e.getMessage());
			returnValue=false;
			
		}
		return returnValue;
	}
	
	
}

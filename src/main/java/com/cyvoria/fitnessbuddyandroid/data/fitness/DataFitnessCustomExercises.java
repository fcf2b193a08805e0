/*
 * Stores user-defined exercises in fitness_custom_exercises while reusing the DataFitnessExercise
 * fields, so a custom exercise can go wherever a DataFitnessExercise is expected. Lookups fill the
 * object through toObject, which also sets fixed "Custom" category values. They then expand the
 * pipe-separated params string into one DataParamDetail per id. insert and update call the
 * superclass version first and then write this table. Name lookups and list methods only see rows
 * whose deleted_on is 0.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataEntity;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataFitnessCustomExercises extends DataFitnessExercise implements IDataEntity{
	/**
	 * Mirrors the primary key and stays -1 until the row is stored or when a lookup finds nothing.
	 */
	public Integer exercise_id=-1;
	public long user_id = -1L;
	public Date created_on;
	public Date updated_on;
	public Date deleted_on;
	public boolean dirty = false;
	public DataFitnessCustomExercises(){
	}
	/**
	 * The argument is compared as given against upper(exercise_name), so it must already be upper
	 * case: "PUSH UPS" matches a stored "Push ups" but "Push ups" does not. When nothing matches,
	 * the fields keep their defaults and no placeholder is set.
	 */
	public DataFitnessCustomExercises(Database DB, String exerciseName, boolean isName){
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where upper(exercise_name)=? and deleted_on=0";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {exerciseName});
		if(c.getCount() > 0){
			c.moveToFirst();
			this.toObject(c, this);
			// A params value of "3|7" yields two DataParamDetail objects, for ids 3 and 7. Any
			// piece that is not an integer makes Integer.parseInt throw.
			if(params.length() > 0){
				param_Details = new ArrayList<DataParamDetail>();
				String[] ps = params.split("\\|");
				for(String val: ps){
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		}
		c.close();
	}
	/**
	 * The uuid lookup also finds deleted rows. On a miss it builds a placeholder named "Empty"
	 * that keeps the given uuid.
	 */
	public DataFitnessCustomExercises(String UUID, Database DB){
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises   where custom_exercise_uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {UUID});
		if(c.getCount() > 0){
			c.moveToFirst();
			this.toObject(c, this);
			if(params.length() > 0){
				param_Details = new ArrayList<DataParamDetail>();
				String[] ps = params.split("\\|");
				for(String val: ps){
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		}else{
			this.exercise_id = -1;
			this.ex_id = -1;
			this.exercise_name = "Empty";
			this.exercise_desc = "";
			this.params = "";
			this.img = "";
			this.uuid = UUID;
			this.category_id = -1;
			this.category_image = "Custom";
			this.primary_category = "Custom";
			this.other_categories = "";
			this.difficulty = "";
			this.created_on = new Date();
			this.updated_on = new Date();
			this.deleted_on = null;
		}
		c.close();
	}
	/**
	 * Same query as the (DB, name, isName) constructor. On a miss, though, this argument order
	 * builds the "Empty" placeholder with a blank uuid.
	 */
	public DataFitnessCustomExercises(String name, Database DB, boolean isName){
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where upper(exercise_name)=? and deleted_on=0";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {name});
		if(c.getCount() > 0){
			c.moveToFirst();
			this.toObject(c, this);
			if(params.length() > 0){
				param_Details = new ArrayList<DataParamDetail>();
				String[] ps = params.split("\\|");
				for(String val: ps){
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		}else{
			this.exercise_id = -1;
			this.ex_id = -1;
			this.exercise_name = "Empty";
			this.exercise_desc = "";
			this.params = "";
			this.img = "";
			this.uuid = "";
			this.category_id = -1;
			this.category_image = "Custom";
			this.primary_category = "Custom";
			this.other_categories = "";
			this.difficulty = "";
			this.created_on = new Date();
			this.updated_on = new Date();
			this.deleted_on = null;
		}
		c.close();
	}
	@Override
	public int insert(Database DB) {
		// The superclass insert runs first and its result is ignored; the returned id comes from
		// fitness_custom_exercises, or -1 if an exception is thrown.
		super.insert(DB);
		try{
			this.exercise_id = (int)DB.getWritableDatabase().insert("fitness_custom_exercises", null, this.getContentValues(false));
			return this.exercise_id;
		}catch(Exception e){
			Log.e("Insert-fitness_custom_exercises", e.getMessage());
			return -1;
		}
	}

	@Override
	public boolean update(Database DB) {
		// The superclass result and the row count are both ignored, so this returns true whenever
		// no exception is thrown.
		super.update(DB);
		try{
			DB.getWritableDatabase().update("fitness_custom_exercises", this.getContentValues(true), "custom_exercise_id=?", new String[] {this.exercise_id.toString()});
			return true;
		}catch(Exception e){
			Log.e("Update-fitness_custom_exercises", e.getMessage());
			return false;
		}
	}
	@Override
	public void setPrimaryKey(Integer pk){
		// Keeps the superclass key and exercise_id equal.
		super.setPrimaryKey(pk);
		this.exercise_id = pk;
	}
	/**
	 * Returns live exercises ordered case-insensitively by name and expands each row's params, one
	 * DataParamDetail lookup per id.
	 */
	public ArrayList<DataFitnessCustomExercises> getCustomExercises(Database DB){
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where deleted_on=0   order by upper(exercise_name)";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<DataFitnessCustomExercises> returnValue = new ArrayList<DataFitnessCustomExercises>();

		while (c.moveToNext()) {
			DataFitnessCustomExercises log = new DataFitnessCustomExercises();
			this.toObject(c, log);
			if(log.params.length() > 0){
				log.param_Details = new ArrayList<DataParamDetail>();
				String[] ps = log.params.split("\\|");
				for(String val: ps){
					Integer detailId = Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	/**
	 * Groups rows by first letter and returns null when there are none. Names must be non-empty,
	 * since substring(0, 1) needs one character. Each group's key is the letter of its last row:
	 * "Apple", "arm", "Bike" give key "a" with [Apple, arm] and key "B" with [Bike].
	 */
	public ArrayList<Map<String, Object>> getCustomExercisesGrouppedAlphabetically(Database DB){
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where deleted_on=0   order by upper(exercise_name)";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<Map<String, Object>> returnValue = null;
		if(c.getCount() > 0) returnValue = new ArrayList<Map<String, Object>>();
		ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
		String pKey = "";
		while (c.moveToNext()) {
			DataFitnessCustomExercises log = new DataFitnessCustomExercises();
			this.toObject(c, log);
			if(log.params.length() > 0){
				log.param_Details = new ArrayList<DataParamDetail>();
				String[] ps = log.params.split("\\|");
				for(String val: ps){
					Integer detailId = Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB, detailId));
				}
			}

			String key = log.exercise_name.substring(0, 1);
			// Seeding pKey from the first row makes that row join a group instead of flushing an
			// empty one.
			if(c.isFirst()) pKey = key;
			if(key.equalsIgnoreCase(pKey)){
				sortedCats.add(log);
			}else{
				Map<String,Object> data = new HashMap<String,Object>();
				data.put("key", pKey);
				data.put("value", sortedCats);
				returnValue.add(data);
				sortedCats = new ArrayList<DataFitnessExercise>();
				sortedCats.add(log);
			}
			pKey = key;
		}
		// A group is only flushed when the letter changes, so the last group is added here after
		// the loop.
		if(c.getCount() > 0){
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("key", pKey);
			data.put("value", sortedCats);
			returnValue.add(data);
		}
		c.close();
		return returnValue;
	}
	@Override
	public void setUUID(String UUID){
		super.setUUID(UUID);
	}
	/**
	 * Returns the key and the updated_on date formatted with R.string.date_format, or null for an
	 * unknown uuid.
	 */
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB){
		String sql = "select custom_exercise_id,updated_on from fitness_custom_exercises  where custom_exercise_uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {UUID});
		if (c.getCount() > 0) {
			c.moveToFirst();
			Integer key = c.getInt(0);
			Date modified_on = new Date(c.getLong(1));
			c.close();
			return new String[] {key.toString(), Globals.getInstance().getFormatedDateString( modified_on, R.string.date_format)};
		}
		c.close();
		return null;
	}
	/**
	 * user_id is not read because none of the selects include it. The category fields are always
	 * set to the fixed "Custom" values, whatever the row holds.
	 */
	public void toObject(Cursor c, DataFitnessCustomExercises object){
		if(this.cIndex(c, "custom_exercise_id")>-1){
			object.setPrimaryKey(c.getInt(this.cIndex(c, "custom_exercise_id")));
		}
		object.exercise_name = c.getString(this.cIndex(c, "exercise_name"));
		object.exercise_desc = c.getString(this.cIndex(c, "exercise_desc"));
		object.params = c.getString(this.cIndex(c, "params"));
		object.img = c.getString(this.cIndex(c, "exercise_image"));
		object.created_on = new Date(c.getLong(this.cIndex(c, "created_on")));
		object.updated_on = new Date(c.getLong(this.cIndex(c, "updated_on")));
		if(c.getLong(this.cIndex(c, "deleted_on")) <= 0) object.deleted_on = null;
		else object.deleted_on = new Date(c.getLong(this.cIndex(c, "deleted_on")));
		object.setUUID(c.getString(this.cIndex(c, "custom_exercise_uuid")));
		object.category_id = -1;
		object.category_image = "Custom";
		object.primary_category = "Custom";
		object.other_categories = "";
		object.difficulty = "";
	}
	/**
	 * isUpdating is not read, so an update also rewrites uuid, user_id and created_on; updated_on
	 * and created_on must be non-null.
	 */
	public ContentValues getContentValues(boolean isUpdating){

		ContentValues cp = new ContentValues();
		cp.put("custom_exercise_uuid", this.uuid);
		cp.put("user_id", this.user_id);
		cp.put("exercise_name", this.exercise_name);
		cp.put("exercise_desc", this.exercise_desc);
		cp.put("params", this.params);
		cp.put("exercise_image", this.img);
		cp.put("updated_on", this.updated_on.getTime());
		if(this.deleted_on != null) cp.put("deleted_on", this.deleted_on.getTime());
		else  cp.put("deleted_on", 0);
		cp.put("created_on", this.created_on.getTime());
		return cp;
	}
}

/*
 * Maps rows of the fitness_favorites table, which name a favorite list, to objects and back. The
 * constructors load one row by a case-insensitive name match, and toObject copies cursor columns
 * into an object. getContentValues builds the column map used by insert and update, which leaves
 * favorite_id out so the database assigns it. Dates are stored as epoch milliseconds, and
 * deleted_on 0 marks a row that is not deleted. The IDataSync methods find a row's key and
 * modified date by uuid, fetch rows changed inside a time window, and empty the table.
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

public class DataFitnessFavorite extends BaseDataEntity implements IDataSync {
	public Integer favorite_id= -1;
	public String favorite_name="";
	public Integer user_id=-1;
	public boolean selected;
	public Date created_on, updated_on, deleted_on;
	public boolean dirty= false;
	public String uuid="";
	
	public DataFitnessFavorite( ) {
		super();
		
	}
	/**
	 * Loads the first favorite whose name equals headerName ignoring case. If none matches, the
	 * fields keep their defaults, so favorite_id stays -1.
	 */
	public DataFitnessFavorite(Database DB, String headerName) {
		super();
		String SQL ="";
		SQL =   "Select favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on from fitness_favorites where upper(favorite_name)=?";
			Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {  headerName.toUpperCase() }); 
			if (c.getCount() > 0) {
				c.moveToFirst();
				toObject(c, this);	
			}	
			c.close();
	}
	
	/**
	 * Same lookup, but it skips the row whose id is favID, so it only finds a different favorite
	 * that shares the name.
	 */
	public DataFitnessFavorite(Database DB, String headerName, Integer favID) {
		super();
		String SQL ="";
		SQL =   "Select favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on from fitness_favorites where upper(favorite_name)=? and favorite_id !=?";
			Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {  headerName.toUpperCase(), String.valueOf(favID) }); 
			if (c.getCount() > 0) {
				c.moveToFirst();
				toObject(c, this);	
			}	
			c.close();
	}
	
	public ArrayList<DataFitnessFavorite> getAllFavorites(Database DB){
		// deleted_on=0 keeps only rows that are not soft-deleted, sorted by name.
		String SQL="select favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on from fitness_favorites where  deleted_on=0 order by favorite_name";
		Cursor c = DB.getReadableDatabase().rawQuery(SQL, null);
		DataFitnessFavorite log;
		ArrayList<DataFitnessFavorite> returnValue = new ArrayList<DataFitnessFavorite>();
		while(c.moveToNext()) {
			log= new DataFitnessFavorite();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	

	
	
	@Override
	public int insert(Database DB) {
		int returnValue = -1;		
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 on error. The id is stored
				// on this object and returned, and a thrown exception is logged, leaving -1.
				this.favorite_id= (int)DB.getWritableDatabase().insert("fitness_favorites", null, getContentValues(false));
				returnValue= this.favorite_id;
			} catch (Exception e) {
				Log.e("Insert-fitness_favorites",  e.getMessage());
			}
		return returnValue;
	}
	
	@Override
	public boolean update(Database DB) {
		// Returns true even when no row has this favorite_id. It returns false only when the
		// update throws.
		boolean returnValue = true;
		
			try {
				DB.getWritableDatabase().update("fitness_favorites", getContentValues(true), "favorite_id=?", new String[] {this.favorite_id.toString()});
			} catch (Exception e) {
				returnValue = false;
				Log.e("Update-fitness_favorites",  e.getMessage());
			}
		
		return returnValue;
	}
	
	@Override
	public void setPrimaryKey(Integer pk) {
		this.favorite_id= pk;
		
	}
	@Override
	public void setUUID(String UUID) {
		this.uuid= UUID;
		
	}
	
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		String SQL= "Select favorite_id,updated_on from fitness_favorites  where favorite_uuid=?";
		Cursor c= DB.getReadableDatabase().rawQuery(SQL, new String[] {UUID});
		String[] returnValue= null;
		if (c.getCount()>0){
			c.moveToFirst();
			Integer key= c.getInt(0);
			Date modified_on= new Date(c.getLong(1));
			returnValue= new String[]{key.toString(),Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format) };
			c.close();
		}
		else
			c.close();
		
		return returnValue;
		
	}

	public void toObject(Cursor c, DataFitnessFavorite object) {
		
		// favorite_id is copied only when cIndex finds that column. The remaining columns are read
		// unconditionally, so the query must select them all.
		if (cIndex(c,"favorite_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"favorite_id")));
		
			object.setUUID(c.getString(cIndex(c,"favorite_uuid")));
			object.user_id= c.getInt(cIndex(c,"user_id"));
			object.favorite_name=c.getString(cIndex(c,"favorite_name"));
			object.created_on= new Date(c.getLong(cIndex(c,"created_on")));
			object.updated_on= new Date(c.getLong(cIndex(c,"updated_on")));
			// A stored 0 (or a negative value) becomes null, mirroring getContentValues, which
			// writes 0 for a null deleted_on.
			if(c.getLong(cIndex(c,"deleted_on")) <= 0l) object.deleted_on = null;
			else  object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
		
	}
	/**
	 * isUpdating is not read. created_on and updated_on must be set, or getTime throws
	 * NullPointerException.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp = new ContentValues(); 
		cp.put("user_id", this.user_id);
		cp.put("favorite_name", this.favorite_name);
		cp.put("updated_on", this.updated_on.getTime());
		if(this.deleted_on != null) cp.put("deleted_on", this.deleted_on.getTime());
		else cp.put("deleted_on", 0);
		cp.put("created_on", this.created_on.getTime());
		cp.put("favorite_uuid", this.uuid);
		return cp;
	}

	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate, Database DB) {
		// Both bounds are exclusive, so a row updated exactly at fromDate or toDate is left out.
		String SQL="select favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on from fitness_favorites where updated_on>? and updated_on<?";
		// The millisecond values pass through double, so String.valueOf turns 1000 ms into
		// "1000.0" before it is bound as a query argument.
		double from= fromDate.getTime();
		double to= toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(SQL, new String[] {String.valueOf(from), String.valueOf(to)});
		DataFitnessFavorite log;
		// Stays null, not an empty list, when no rows fall in the window.
		ArrayList<DataFitnessFavorite> returnValue= null;
		if (c.getCount()>0)
			returnValue = new ArrayList<DataFitnessFavorite>();
		while(c.moveToNext()) {
			log= new DataFitnessFavorite();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	@Override
	public boolean deleteAllData(Database DB) {
		boolean returnValue = true;
		try {
			String SQL= "delete  from fitness_favorites";
			DB.getWritableDatabase().execSQL(SQL);
		} catch (Exception e) {
			Log.e("Delete-fitness_favorites",  e.getMessage());
			returnValue=false;
			
		}
		return returnValue;
	}
	
	
	
}

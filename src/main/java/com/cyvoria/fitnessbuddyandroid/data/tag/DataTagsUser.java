/*
 * Maps rows of the tags_user table to DataTagsUser objects and back, and implements IDataSync for
 * date-range reads and bulk delete. Lookups by key, uppercase name or UUID, the list query and the
 * date-range query all feed each cursor row through toObject. insert and update write the fields
 * through getContentValues. toObject reads a non-positive deleted_on as null, while
 * getContentValues adds deleted_on only when it is set.
 */
package com.cyvoria.fitnessbuddyandroid.data.tag;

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

public class DataTagsUser extends DataTag implements IDataSync
{
	/**
	 * Starts at -1 and is replaced through setPrimaryKey when a row is loaded.
	 */
	public Integer tag_id = -1;
	
	public DataTagsUser(Integer key,Database DB)
	{
		// Set first because this SELECT leaves tag_id out, so toObject skips it.
		setPrimaryKey(key) ;
		String  sqlStr="Select tag_uuid,tag_name,user_id,created_on,updated_on,deleted_on FROM " +
		 		"tags_user"+" where tag_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{key.toString()});
		
		if(c.getCount()>0)
		{
			c.moveToFirst();
			
			toObject(c,this);
		}
		c.close();
		
	}
	/**
	 * Only the stored name is uppercased, so a case-insensitive match needs tagName already in
	 * upper case: "CARDIO" finds a stored "Cardio", but "Cardio" does not. The boolean only
	 * separates this overload from the (String, Database) UUID constructor. When several rows
	 * match, the first one wins.
	 */
	public DataTagsUser(String tagName,boolean isTagName, Database DB)
	{
		String sqlStr="Select tag_id,tag_uuid,tag_name,user_id,created_on,updated_on,deleted_on FROM " +
		 		"tags_user"+" where upper(tag_name)=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{tagName});
		if(c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
	}
	public DataTagsUser(String UUID,Database DB){
		 String sqlStr="Select tag_id,tag_uuid,tag_name,user_id,created_on,updated_on,deleted_on FROM " +
		 		"tags_user"+" where tag_uuid=?";
			Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{UUID});
			if(c.getCount()>0)
			{
				c.moveToFirst();
				toObject(c,this);
			}
			c.close();
 			 
	 
	}
	public DataTagsUser()
	{
		
	}
	/**
	 * The user's live tags in name order.
	 */
	public ArrayList<DataTagsUser> getAllData(Database DB)
	{
		String sqlStr="Select tag_id,tag_uuid,tag_name,user_id,created_on,updated_on,deleted_on FROM tags_user where deleted_on=0 order by tag_name";
		Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, null);
		ArrayList<DataTagsUser> returnValue = new ArrayList<DataTagsUser>();
		while(c.moveToNext()){
			DataTagsUser log = new DataTagsUser();
			toObject(c,log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		
		this.tag_id = pk;
	}

 

	@Override
	public int insert(Database DB) {
		  int   returnValue = -1;
			try{
	 			long rowId = DB.getWritableDatabase().insert("tags_user", null, this.getContentValues(false));
	 			// 1 on success, and -1 when SQLite reports failure or throws.
	 			returnValue = rowId == -1 ? -1 : 1;
				 
			  }
			  catch(Exception ex)
			  {
				  Log.e("Insert-"+"tags_user",ex.getMessage());
				  returnValue = -1;;
			  }
			return returnValue;
	}

 

	@Override
	public boolean update(Database DB) {
		 boolean   returnValue = true;
			try{
	 			// The affected row count is not checked, so the result is true even when no row
	 			// has this tag_id.
	 			DB.getWritableDatabase().update("tags_user", this.getContentValues(true),"tag_id=?",new String[]{tag_id.toString()});
	 			returnValue = true;
				 
			  }
			  catch(Exception ex)
			  {
				  Log.e("Update-"+"tags_user",ex.getMessage());
				  returnValue = false;
			  }
			return returnValue;
	}

 

	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID,Database DB)
	{

		Integer priKey;
		Date modified_on;
		String[] returnValue=null;
		
		String  sqlStr="Select tag_id, updated_on from " +
		 		 
		 		"tags_user"+" where tag_uuid=?";

		Cursor c= DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{UUID});
		
		if(c.getCount()>0)
		{
			c.moveToFirst();
			priKey=c.getInt(0);
			modified_on = new Date(c.getLong(1));
			returnValue = new String[]{priKey.toString(),Globals.getInstance().getFormatedDateString(modified_on,R.string.date_format)} ;
		}
		c.close();
		 
		return returnValue;
	}
	public void toObject(Cursor c,DataTagsUser object)
	{
		if(cIndex(c,"tag_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"tag_id"))) ;
		object.setUUID(c.getString(cIndex(c,"tag_uuid")));
 		// Unlike the tags_default mapping, user_id is read without a guard, so every query passed
 		// here must select it.
 		object.user_id = c.getInt(cIndex(c,"user_id"));
		
		object.tag_name = c.getString(cIndex(c,"tag_name"));
		
 		object.created_on = new Date(c.getLong(cIndex(c,"created_on")));
 		object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
 		if(c.getLong(cIndex(c,"deleted_on"))<=0)
 			object.deleted_on=null;
 		else
 			object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
 				
	}
	

	/**
	 * @Method: getContentValues
	 * @param isUpdating
	 * @return content values
	 */
	public ContentValues getContentValues(boolean isUpdating)
	{ 
    	ContentValues cp = new ContentValues();
    	cp.put("user_id",user_id);
		cp.put("tag_name",tag_name);
		
		cp.put("updated_on",updated_on.getTime());
		// deleted_on is written only when set, so an update with null leaves the stored column as
		// it is.
		if(deleted_on != null)
		{
			cp.put("deleted_on",deleted_on.getTime());
		}
		cp.put("created_on",created_on.getTime());
  	      
   		cp.put("tag_uuid",tag_uuid);
  
     		 
    	return cp;
	}

	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(
			Date start_date, Date end_date, Database DB) {
		
		// Both bounds are exclusive: a row updated exactly at start_date or end_date is left out.
		String  sqlStr="select tag_id,tag_uuid,tag_name,user_id, created_on,updated_on,deleted_on FROM " +
		 		"tags_user"+" where updated_on>? and updated_on<?"; 
				double fromDate = start_date.getTime();
				double toDate = end_date.getTime();
		
		Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{String.valueOf(fromDate),String.valueOf(toDate)});
		
		// Stays null when no rows match, so callers get null rather than an empty list, and the
		// loop below does not run.
		ArrayList<DataTagsUser> returnValue = null;
		if(c.getCount()>0)
			returnValue = new ArrayList<DataTagsUser>();
	while(c.moveToNext()){
		
		DataTagsUser log = new DataTagsUser();
		toObject(c,log);
		returnValue.add(log);
	}
	c.close();
	
	return returnValue;
	}

	@Override
	public boolean deleteAllData(Database DB) {
		
		boolean returnValue=false;
		
		try{
			// Removes every row outright rather than setting deleted_on, and returns false only
			// when execSQL throws.
			String sqlStr="delete  from " +
			 		"tags_user"+"";
			DB.getWritableDatabase().execSQL(sqlStr);
			returnValue = true;
				 
			  }
			  catch(Exception ex)
			  {
				  Log.e("Delete-"+"tags_user",ex.getMessage());
				  returnValue = false;
			  }
			return returnValue;		
	}
 
	
}

/*
 * Loads, lists and saves rows of the tags_default table, whose tags are grouped by a health
 * tracker value. Each constructor and getAllData runs a parameterised query and passes the cursor
 * row to toObject, which fills the public fields. insert and update go the other way through
 * getContentValues. A deleted_on of 0 marks a live tag: toObject turns it into null, and
 * getContentValues writes 0 back when it is null.
 */
package com.cyvoria.fitnessbuddyandroid.data.tag;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class DataTagsDefault extends DataTag {

	/**
	 * Tracker value for this tag, stored in the health_trackers column and matched by getAllData.
	 */
	public String healthTrakers;
	public String tag_desc="";

	public Integer tag_id;
	
	public DataTagsDefault(Integer key,Database DB)
	{
		// The key is set before the query because this SELECT omits tag_id, so toObject does not
		// supply it.
		setPrimaryKey(key) ;
		String sqlStr="Select tag_uuid,tag_name,health_trackers, created_on,updated_on,deleted_on FROM " +
		 		"tags_default"+" where tag_id=?";
		
		Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{key.toString()});
		// When no row matches, every field except tag_id keeps its default.
		if(c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
	}
	public DataTagsDefault(String UUID,Database DB){
		 String   sqlStr="Select tag_id,tag_uuid,tag_name,health_trackers, created_on,updated_on,deleted_on FROM " +
		 		"tags_default"+" where tag_uuid=?";

		    Cursor c = DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{UUID});
			if(c.getCount()>0)
			{
				c.moveToFirst();
				toObject(c,this);
			}
			c.close();
	 
	 
	}
	public DataTagsDefault()
	{
		
	}
	/**
	 * Returns the live tags (deleted_on=0) of one tracker, most recently updated first. The list
	 * is empty, not null, when none match. This is the only query here that selects tag_desc.
	 */
	public ArrayList<DataTagsDefault> getAllData(String tracker_id,Database DB)
	{
		String  sqlStr="select tag_id,tag_uuid,tag_name,health_trackers, created_on,updated_on,deleted_on,tag_desc FROM " +
		 		"tags_default"+"" +
		 				" where  deleted_on=0 and health_trackers=? " +
		 		" order by updated_on desc";

		Cursor c= DB.getReadableDatabase().rawQuery(sqlStr, 
				new String[]{tracker_id});
		
		ArrayList<DataTagsDefault> returnValue = new ArrayList<DataTagsDefault>();
		 
	while(c.moveToNext()){
		
		DataTagsDefault log = new DataTagsDefault();
		toObject(c,log);
		returnValue.add(log);
	}
	c.close();
	
		
		return returnValue;
	}

 

	@Override
	public int insert(Database DB) {
	    // Yields 1 when SQLite returns a row id, and -1 when insert reports failure with -1 or
	    // throws.
	    int   returnValue = -1;
		try{
 			long rowId = DB.getWritableDatabase().insert("tags_default", null, this.getContentValues(false));
 			if(rowId != -1)
 				returnValue = 1;
			 
		  }
		  catch(Exception ex)
		  {
			  Log.e("Insert-"+"tags_default",ex.getMessage());
			  returnValue=-1;
		  }
		return returnValue;
	}
	@Override
	public void setPrimaryKey(Integer pk) {
		this.tag_id = pk;
		
	}
	@Override
	public boolean update(Database DB) {
		  // Returns true whenever no exception occurs, even when no row has this tag_id.
		  boolean   returnValue = true;
			try{
	 			DB.getWritableDatabase().update("tags_default", this.getContentValues(true),"tag_id=?",new String[]{tag_id.toString()});
	 			returnValue = true;
				 
			  }
			  catch(Exception ex)
			  {
				  Log.e("Update-"+"tags_default",ex.getMessage());
				  returnValue=false;
			  }
			return returnValue;
	}
	
	/**
	 * Returns {tag_id, updated_on formatted with the date_format resource} for the row with this
	 * UUID, or null when there is none.
	 */
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID,Database DB)
	{
		Integer priKey;
		Date modified_on;
		String[] returnValue=null;
		
		String  sqlStr="Select tag_id, updated_on from " +
		 		 
		 		"tags_default"+" where tag_uuid=?";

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

	

	public void toObject(Cursor c,DataTagsDefault object)
	{
		// tag_id, user_id and tag_desc are guarded because not every query selects them.
		if(cIndex(c,"tag_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"tag_id"))) ;
		object.setUUID(c.getString(cIndex(c,"tag_uuid")));
 		if(cIndex(c,"user_id")>-1)
		object.user_id = c.getInt(cIndex(c,"user_id"));
		object.healthTrakers = c.getString(cIndex(c,"health_trackers"));
		
		object.tag_name = c.getString(cIndex(c,"tag_name"));
		if(cIndex(c,"tag_desc")>-1)
			object.tag_desc = c.getString(cIndex(c,"tag_desc"));
		
 		object.created_on = new Date(c.getLong(cIndex(c,"created_on")));
 		object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
 		// A stored deleted_on of 0 or below means the tag is live, and it maps to null.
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
		cp.put("health_trackers", healthTrakers);
		// updated_on and created_on must be set before this call, because getTime() is called on
		// both.
		cp.put("updated_on",updated_on.getTime());
		 
		// A null deleted_on is stored as 0, the value getAllData filters on.
		if(deleted_on != null)
			cp.put("deleted_on",deleted_on.getTime());
		 
		else
			cp.put("deleted_on",0);

		cp.put("created_on",created_on.getTime());
  	      
   		cp.put("tag_uuid",tag_uuid);
  
     		 
    	return cp;
	}

}

/*
 * Maps one row of the SQLite table log_weight_tracker (a weigh-in with body measurements, notes
 * and timestamps) to and from a Java object, along with its default-tag and user-tag links. Reads
 * go through a raw query plus toObject, which copies cursor columns into fields; each loader then
 * fetches both tag lists by the entry's uuid. Writes go through getContentValues, which flattens
 * the fields, and then updateTags, which saves the tag links. Dates are stored as epoch
 * milliseconds, and deleted_on 0 marks a live row that the history queries keep.
 */
package com.cyvoria.fitnessbuddyandroid.data.wt;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedUserTag;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class DataLogWTTracker extends BaseDataEntity implements IDataSync{
	public Integer log_weight_id;
	public String uuid;
	public long user_id;
	public float height;
	public float weight;
	public float abdomen;
	public float hip;
	public float arms;
	public float neck;
	public float calf;
	public float thigh;
	public float chest;
	public float waist;
	public String notes;
	public String tags;
	public boolean BMupdated;
	public Integer body_fat;
	public Integer dress_size;
	public String time_zone;
	/**
	 * Every Date field below except deleted_on must be set before insert or update, because
	 * getContentValues calls getTime on it.
	 */
	public Date reading_on;
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	/**
	 * Null means live; getContentValues stores that as 0, which the deleted_on=0 filters select.
	 */
	public Date deleted_on;
	public boolean dirty;
	public ArrayList<DataSelectedDefaultTags> defaultTags;
	public ArrayList<DataSelectedUserTag> localTags;
	/**
	 * Sets dress_size to -1 and body_fat to 0, and creates both tag lists empty. height, uuid,
	 * time_zone and all dates keep the Java defaults (0 or null), so a caller must fill the dates
	 * before saving.
	 */
	public DataLogWTTracker()
	{
		log_weight_id=0;
		weight=0;
		abdomen=0;
		hip=0;
		arms=0;
		neck=0;
		calf=0;
		thigh=0;
		chest=0;
		waist=0;
		notes="";
		BMupdated=false;
		body_fat=0;
		dress_size=-1;
		dirty=false;
		defaultTags=new ArrayList<DataSelectedDefaultTags>();
		localTags=new ArrayList<DataSelectedUserTag>();
	}
	/**
	 * This constructor does not chain to the no-argument one. If no row has the key, only
	 * log_weight_id is set, and defaultTags and localTags stay null.
	 */
	public DataLogWTTracker(Database DB,Integer primaryKey)
	{
		setPrimaryKey(primaryKey);
		String sql ="select log_weight_id,uuid,user_id,weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height";
		sql+=" FROM log_weight_tracker where log_weight_id=?";	
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{primaryKey.toString()});
		if(c.getCount()>0){
			c.moveToFirst();
			toObject(c,this);
			defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(this.uuid , DB);
			localTags= new DataSelectedUserTag().getTagsOnLogUUID(this.uuid , DB);
		}
		c.close();
	}
	public void initWithRecentLog(Database DB)
	{
		String sql ="select log_weight_id,uuid,user_id,weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height";
		// Takes the newest non-deleted entry by reading_on; "limit 0,1" is offset 0, count 1.
		sql+=" FROM log_weight_tracker where deleted_on=0 order by reading_on desc limit 0,1";	
		Cursor c = DB.getReadableDatabase().rawQuery(sql,null);
		// With an empty table this object is left as it was, tags included.
		if(c.getCount()>0){
			c.moveToFirst();
			toObject(c,this);
			defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(this.uuid , DB);
			localTags= new DataSelectedUserTag().getTagsOnLogUUID(this.uuid , DB);
		}
		c.close();
	}
	@Override
	public int insert(Database DB)
	{
		// This returns 1 on success, not the new row id, and -1 when the insert fails or throws.
		int result=1;
		try{
			// The tag links are written after the row, whatever its insert returned.
			if (DB.getWritableDatabase().insert("log_weight_tracker", null , getContentValues(false)) == -1)
				result=-1;
			// update tags
			updateTags(DB);
		}
		catch(Exception e){
			Log.e("Insert-log_weight_tracker" , e.getMessage());
			result=-1;
		}
		return result;
	}
	@Override
	public boolean update(Database DB)
	{
		boolean result=true;
		try{		
			// Matches the row by log_weight_id, so a caller must have set it, for example through
			// setPrimaryKey or by loading the row first.
			DB.getWritableDatabase().update("log_weight_tracker", getContentValues(true) ,"log_weight_id=?" ,new String[]{log_weight_id.toString()});
			updateTags(DB);
		}
		catch(Exception e){
			Log.e("Update-log_weight_tracker" , e.getMessage());
			result=false;
		}
		return result;
	}
	@Override
	public void setPrimaryKey(Integer pk) {
		this.log_weight_id=pk;
	}
	@Override
	public void setUUID(String UUID) {
		this.uuid=UUID;
	}
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		String sql="Select log_weight_id,updated_on from log_weight_tracker  where uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});
		String[] values=null;
		if(c.getCount()>0) 
		{	
			c.moveToFirst();
			Integer key = c.getInt(0);
			Date modified_on	= new Date(c.getLong(1));
			String  formateDate = Globals.getInstance().getFormatedDateString( modified_on , R.string.date_format);
			values= new String[]{key.toString() , formateDate};
		}
		c.close();
		return values;
	}	
	/**
	 * Stores the profile height (centimetres) on every entry, which the BMI of the detail screen
	 * reads.
	 */
	public void updateHeight(float height, Database DB) {
		ContentValues cp= new ContentValues();
		cp.put("height", height);
		DB.getWritableDatabase().update("log_weight_tracker", cp, null, null);
	}
	/**
	 * Links with selected_tag_id of zero or below have never been stored and are inserted; stored
	 * links are rewritten only when their dirty flag is set. The loops fail with an exception if
	 * either list is null.
	 */
	private void updateTags(Database DB)
	{
		// the names the tag dialog gave become links first
		if(tags!=null)
			DataTag.linkTags(tags, uuid, user_id, time_zone, updated_on, defaultTags, localTags, DB);
		// update tags
		for(DataSelectedDefaultTags entity:defaultTags)
		{

			if(entity.selected_tag_id<=0)
				entity.insert(DB);
			else 
			{
				if(entity.dirty)
					entity.update(DB);
			}
		}	
		for(DataSelectedUserTag entity:localTags)
		{
			if(entity.selected_tag_id<=0)
				entity.insert(DB);
			else 
			{
				if(entity.dirty)
					entity.update(DB);
			}
		}
	}
	/**
	 * Both bounds are inclusive epoch milliseconds, rows come newest first, and an empty range
	 * gives an empty list, not null.
	 */
	public ArrayList<DataLogWTTracker> getHistoryData(Date fromDate , Date toDate,Database DB)
	{		
		String sql = "Select weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,reading_on,log_weight_id,uuid,user_id,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height from log_weight_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc"; 			
		
		Long from = fromDate.getTime();
		Long to = toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		ArrayList<DataLogWTTracker> returnValue=new ArrayList<DataLogWTTracker>();
		while(c.moveToNext()){
			DataLogWTTracker log= new DataLogWTTracker();
			toObject(c, log);
			
			log.defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid , DB);
			log.localTags= new DataSelectedUserTag().getTagsOnLogUUID(log.uuid , DB);
			
			//tags
			String ctags="";
			for(int i=0;i<log.defaultTags.size();i++){
				DataSelectedDefaultTags t = log.defaultTags.get(i);
				if(ctags.length()>0)
					ctags+=","+t.defaultTag.tag_name;
				else
					ctags=t.defaultTag.tag_name;
			}
			for(int i=0;i<log.localTags.size();i++){
				DataSelectedUserTag t = log.localTags.get(i);
				if(ctags.length()>0)
					ctags+=","+t.localTag.tag_name;
				else
					ctags=t.localTag.tag_name;
			}
			log.tags=ctags;
			returnValue.add(log);
		}	
		c.close();
		return returnValue;
	}
	/**
	 * Same range filter as getHistoryData but oldest first, without building the tags string. It
	 * returns null rather than an empty list when nothing matches.
	 */
	public ArrayList<DataLogWTTracker> getHistoryDataOrderReadingOn(Date fromDate , Date toDate,Database DB)
	{		
		//  Custom SQL 
		String sql = "Select weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,reading_on,log_weight_id,uuid,user_id,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height from log_weight_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on asc"; 			
		// The bounds are turned into strings from doubles here, while getHistoryData builds them
		// from Longs.
		double from = fromDate.getTime();
		double to = toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		ArrayList<DataLogWTTracker> returnValue=null;
		if(c.getCount()>0)
		{
			returnValue=new ArrayList<DataLogWTTracker>();
		}
		while(c.moveToNext())
		{
			DataLogWTTracker log= new DataLogWTTracker();
			toObject(c, log);
			
			log.defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid , DB);
			log.localTags= new DataSelectedUserTag().getTagsOnLogUUID(log.uuid , DB);
			returnValue.add(log);
		}		
		c.close();
		return returnValue;
	}
	/**
	 * Selects rows whose deleted_on is -2, and returns null when there are none.
	 */
	public ArrayList<DataLogWTTracker> getImportedData(Database DB)
	{
		String sql ="select log_weight_id,uuid,user_id,weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height";
		sql+=" FROM log_weight_tracker where deleted_on=-2";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,null);
		ArrayList<DataLogWTTracker> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataLogWTTracker>();
		while(c.moveToNext()){
			DataLogWTTracker log= new DataLogWTTracker();
			toObject(c, log);		
			log.defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid , DB);
			log.localTags= new DataSelectedUserTag().getTagsOnLogUUID(log.uuid , DB);
			returnValue.add(log);
		}		
		c.close();
		return returnValue;
	}
	/**
	 * Only log_weight_id and height are looked up conditionally; every other column is read
	 * without a presence check.
	 */
	public void toObject(Cursor c,DataLogWTTracker object)
	{
		// log_weight_id
		if(cIndex(c, "log_weight_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c, "log_weight_id")));
		
		object.setUUID(c.getString(cIndex(c, "uuid")));
		object.user_id=c.getLong(cIndex(c, "user_id"));

		// weight
		object.weight=c.getFloat(cIndex(c, "weight"));
		
		//abdomen
		object.abdomen=c.getFloat(cIndex(c, "abdomen"));
		
		// hip
		object.hip=c.getFloat(cIndex(c, "hip"));
		// arms
		object.arms=c.getFloat(cIndex(c, "arms"));
		//neck
		object.neck=c.getFloat(cIndex(c, "neck"));
		//calf
		object.calf=c.getFloat(cIndex(c, "calf"));
		//thigh
		object.thigh=c.getFloat(cIndex(c, "thigh"));
		//chest
		object.chest=c.getFloat(cIndex(c, "chest"));
		// body_fat
		object.body_fat=c.getInt(cIndex(c, "body_fat"));
		//dress_size
		object.dress_size=c.getInt(cIndex(c, "dress_size"));
		//waist
		object.waist=c.getFloat(cIndex(c, "waist"));
		//notes
		object.notes=c.getString(cIndex(c, "notes"));
		//time_zone
		object.time_zone= c.getString(cIndex(c, "time_zone"));
		// reading_on
		object.reading_on		= new Date(c.getLong(cIndex(c, "reading_on")));
		//reading_on_utc
		object.reading_on_utc	= new Date(c.getLong(cIndex(c, "reading_on_utc")));
		//created_on
		object.created_on 	= new Date(c.getLong(cIndex(c, "created_on")));		
		// updated_on
		object.updated_on 	= new Date(c.getLong(cIndex(c, "updated_on")));
		//deleted_on
		if(c.getLong(cIndex(c, "deleted_on"))<=0)
			object.deleted_on=null;
		else
			object.deleted_on 		= new Date(c.getLong(cIndex(c, "deleted_on")));
		if(cIndex(c, "height")>-1)
			object.height=c.getFloat(cIndex(c, "height"));
	}
	/**
	 * Every column is written on both insert and update, including created_on and uuid. If a date
	 * other than deleted_on is null, getTime throws, which insert and update catch and report as
	 * failure.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp= new ContentValues();
		cp.put("user_id", user_id);
		cp.put("height", height);

		//-- weight
		cp.put("weight", weight);
		//-- abdomen
		cp.put("abdomen", abdomen);
		//-- hip
		cp.put("hip", hip);
		//-- arms
		cp.put("arms", arms);
		//-- neck
		cp.put("neck", neck);
		//calf      
		cp.put("calf", calf );
		//-- thigh 
		cp.put("thigh", thigh);
		//--chest
		cp.put("chest" , chest);
		//--waist
		cp.put("waist", waist);
		//--  body_fat
		cp.put("body_fat", body_fat);
		//--dress_size
		cp.put("dress_size", dress_size);
		//notes
		cp.put("notes", notes);
		// time_zone
		cp.put("time_zone", time_zone);
		// ---- reading_on
		cp.put("reading_on", reading_on.getTime());
		// reading_on_utc
		cp.put("reading_on_utc", reading_on_utc.getTime());
		//---- updated_on
		cp.put("updated_on", updated_on.getTime());
		//----- deleted_on
		if(deleted_on!=null)
			cp.put("deleted_on", deleted_on.getTime());
		else 
			cp.put("deleted_on", 0);
		
		//---- created_on
		cp.put("created_on",created_on.getTime());
		// add uuid
		cp.put("uuid", uuid);
		
		return cp;
	}
	/**
	 * Both bounds are exclusive on updated_on. There is no deleted_on filter, so soft-deleted and
	 * imported rows are included. The result is null when nothing matches.
	 */
	@Override	
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate, Database DB){
		
		String sql = "select log_weight_id,uuid,user_id,weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,height FROM log_weight_tracker where updated_on>? and updated_on<?";

		double from = fromDate.getTime();
		double to = toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		ArrayList<DataLogWTTracker> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataLogWTTracker>();
		while(c.moveToNext()){
			DataLogWTTracker log= new DataLogWTTracker();
			toObject(c, log);
			log.defaultTags= new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid , DB);
			log.localTags= new DataSelectedUserTag().getTagsOnLogUUID(log.uuid , DB);
			returnValue.add(log);
		}		
		c.close();
		return returnValue;
	}

	/**
	 * Only this table is cleared. The tag link rows written by updateTags are not touched by this
	 * statement.
	 */
	@Override
	public boolean deleteAllData(Database DB) {
		boolean result=false;
		try{
			String sql="delete  from log_weight_tracker";
			DB.getWritableDatabase().execSQL(sql);
			result=true;
		}
		
		catch(Exception e){
			Log.e("Delete-log_weight_tracker" , e.getMessage());
			result=false;
		}
		return result;
	}

}

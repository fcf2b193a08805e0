/*
 * Represents one body-measurement log row of the SQLite table log_bodymetrics_tracker and converts
 * it between database rows, JSON for server sync, and public fields. Queries read rows through a
 * Cursor and fill instances with toObject, while insert and update write the map built by
 * getContentValues. Dates are stored as millisecond longs, and a deleted_on of 0 marks a live row.
 * The recent-log and history queries skip rows whose deleted_on is set, but the key and uuid
 * lookups and getDataWithDateRange also return them.
 */
package com.cyvoria.fitnessbuddyandroid.data.bm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLogBMTracker extends BaseDataEntity implements IDataSync {
	public Integer primary_Key;
	/**
	 * -1 until insert stores the row id that SQLite assigns.
	 */
	public Integer log_bodymetrics_id=-1;
	public String uniqueIdentifier;
	/**
	 * Local identifier, sent to the server as "remoteid" and used as the lookup key by the String
	 * constructor.
	 */
	public String uuid="";
	public Long user_id=1L;
	public float abdomen;
	public float hip;
	public float neck;
	public float Larms;
	public float Lcalf;
	public float Lthigh;
	public float Rarms;
	public float Rcalf;
	public float Rthigh;
	public float chest;
	public float waist;
	public String dress_size="";
	public float body_fat;
	/**
	 * Text of a JSON object; when not empty it must parse as one, or toJSONObject throws
	 * JSONException.
	 */
	public String images="";
	/**
	 * Zone id passed to Globals.getTimeZoneSeconds when building JSON.
	 */
	public String time_zone="";
	public Date reading_on;
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	/**
	 * Null means not deleted; it is stored as 0 and read back as null.
	 */
	public Date deleted_on;
	public boolean dirty=false;
	/**
	 * Empty until the server assigns an id; it is sent as "id" only when not empty.
	 */
	public String server_id="";
	
	/**
	 * All four Date fields stay null here, so reading_on, reading_on_utc, updated_on and
	 * created_on must be set before getContentValues, or getTime throws NullPointerException.
	 */
	public DataLogBMTracker()
	{
		this.log_bodymetrics_id=-1;
		this.uuid="";
		this.user_id=-1L;
		this.abdomen=0;
		this.hip=0;
		this.neck=0;
		this.Larms=0;
		this.Lcalf=0;
		this.Lthigh=0;
		this.Rarms=0;
		this.Rcalf=0;
		this.Rthigh=0;
		this.chest=0;
		this.waist=0;
		this.body_fat=0;
		this.dress_size="";
		this.images="";
		this.time_zone="";
		this.dirty=false;
		this.server_id="";
	}
	/**
	 * If no row matches, the fields keep their declared initializers (for example user_id 1, not
	 * the -1 the no-arg constructor sets), and the dates stay null.
	 */
	public DataLogBMTracker(Integer pk,Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest, waist,dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id, images FROM log_bodymetrics_tracker where log_bodymetrics_id=?";

		SQLiteDatabase db=DB.getReadableDatabase();
		Cursor c=db.rawQuery(sql,new String[]{pk.toString()});
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
		
	}
	/**
	 * If several rows share the uuid, only the first row the cursor returns is loaded.
	 */
	public DataLogBMTracker(String uid,Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,  waist,dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id,  images FROM log_bodymetrics_tracker where uuid=?";
		SQLiteDatabase db=DB.getReadableDatabase();
		Cursor c=db.rawQuery(sql,new String[]{uid});
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
		
	}
	@Override
	public int insert(Database DB) {
		int returnValue=-1;
		try
		{
			SQLiteDatabase db=DB.getWritableDatabase();
			// getContentValues leaves out log_bodymetrics_id, so SQLite picks the id;
			// SQLiteDatabase.insert returns -1 on failure, which is returned unchanged.
			this.log_bodymetrics_id=(int)db.insert("log_bodymetrics_tracker", null, this.getContentValues(false));
			returnValue=this.log_bodymetrics_id;
		}
		catch(Exception e)
		{
			// On an exception the id is left as it was and -1 is returned.
			Log.e("Insert-log_bodymetrics_tracker", e.getMessage());
		}
		
		return returnValue;
	}
	@Override
	public boolean update(Database DB) {
		// The affected-row count from db.update is ignored, so this stays true even when no row
		// has the id; only an exception gives false.
		boolean returnValue=true;
		try
		{
			SQLiteDatabase db=DB.getWritableDatabase();
			// A blank server_id is replaced with the stored one, so a server id saved earlier is
			// not overwritten with "" when this instance was built without it, for example from
			// JSON lacking "id".
			if (this.server_id.length()<1)
			{
				this.server_id=this.getServer_ID(DB);
			}
			db.update("log_bodymetrics_tracker", this.getContentValues(true), "log_bodymetrics_id=?",new String[]{this.log_bodymetrics_id.toString()});
		}
		catch(Exception e)
		{
			Log.e("Update-log_bodymetrics_tracker",e.getMessage());
			returnValue=false;
		}
		
		return returnValue;
	}
	@Override
	public void setPrimaryKey(Integer pk) {
		this.log_bodymetrics_id=pk;
	}
	@Override
	public void setUUID(String UUID) {
		this.uuid=UUID;
	}
	
	/**
	 * Loads the live row with the latest reading_on; "limit 0,1" means offset 0 and one row. If
	 * there is none, this object is left unchanged.
	 */
	public void initWithRecentLog(Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,waist,dress_size,body_fat,time_zone,reading_on,  reading_on_utc, created_on,updated_on,deleted_on,server_id,images FROM log_bodymetrics_tracker where deleted_on=0 order by reading_on desc limit 0,1";
		SQLiteDatabase db=DB.getReadableDatabase();
		Cursor c=db.rawQuery(sql,null);
		
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
	}
	
	/**
	 * Loads the latest live reading at or before date, inclusive; the object is unchanged when
	 * none qualifies.
	 */
	public void initWithRecentLogForDate(Date date, Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,waist,  dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id,images FROM log_bodymetrics_tracker where deleted_on=0 and reading_on<=? order by reading_on desc limit 0,1";
		SQLiteDatabase db=DB.getReadableDatabase();
		double date1 = date.getTime();
		Cursor c=db.rawQuery(sql,new String[]{String.valueOf(date1)});
		
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
	}
	
	/**
	 * Both bounds are inclusive and results come oldest first, with a new instance for each row;
	 * an empty range gives an empty list, not null.
	 */
	public ArrayList<DataLogBMTracker> getHistoryDataByReadingOn(Date fromDate, Date toDate, Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,  waist,dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id,  images FROM log_bodymetrics_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on asc";
		SQLiteDatabase db=DB.getReadableDatabase();
		double from = fromDate.getTime();
		double to = toDate.getTime();
		Cursor c=db.rawQuery(sql,new String[]{ String.valueOf(from), String.valueOf(to)});
		ArrayList<DataLogBMTracker> returnValue=new ArrayList<DataLogBMTracker>();
		DataLogBMTracker log;
		while(c.moveToNext())
		{
			log=new DataLogBMTracker();
			toObject(c,log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	/**
	 * Same filter as getHistoryDataByReadingOn, but newest first.
	 */
	public ArrayList<DataLogBMTracker> getHistoryData(Date fromDate, Date toDate, Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,  waist,dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id, images FROM log_bodymetrics_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by  reading_on desc";
		SQLiteDatabase db=DB.getReadableDatabase();
		double from = fromDate.getTime();
		double to = toDate.getTime();
		
		Cursor c = db.rawQuery(sql,new String[]{ String.valueOf(from), String.valueOf(to)});
		ArrayList<DataLogBMTracker> returnValue = new ArrayList<DataLogBMTracker>();
		DataLogBMTracker log;
		while(c.moveToNext())
		{
			log = new DataLogBMTracker();
			toObject(c,log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * Filters on updated_on with both bounds exclusive and does not check deleted_on, so
	 * soft-deleted rows are included and toJSONObject flags them as deleted.
	 */
	@Override
	public ArrayList<DataLogBMTracker> getDataWithDateRange(Date fromDate,Date toDate, Database DB)
	{
		String sql="select log_bodymetrics_id,uuid,user_id,abdomen,hip,Larms,Rarms,neck,Lcalf,Rcalf,Rthigh,Lthigh,chest,waist,dress_size,body_fat,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,server_id,images FROM log_bodymetrics_tracker where  (updated_on>? and updated_on<?)";
		SQLiteDatabase db=DB.getReadableDatabase();
		double from = fromDate.getTime();
		double to = toDate.getTime();
		Cursor c=db.rawQuery(sql,new String[]{ String.valueOf(from), String.valueOf(to)});
		ArrayList<DataLogBMTracker> returnValue=new ArrayList<DataLogBMTracker>();
		DataLogBMTracker log;
		while(c.moveToNext())
		{
			log=new DataLogBMTracker();
			toObject(c,log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	public JSONObject toJSONObject() throws JSONException 
	{
		JSONObject json = new JSONObject();
		// The server receives the local uuid as "remoteid" and its own id as "id", the same keys
		// InitWithJSONObject reads back.
		json.put("remoteid", this.uuid);
		if (this.server_id.length()>0)
		{
			json.put("id", this.server_id);
		}
		json.put("type", "bodymetrics");
		json.put("abdomen", this.abdomen);
		json.put("hip",this.hip);
		json.put("larm", this.Larms);
		json.put("rarm", this.Rarms);
		json.put("neck", this.neck);
		json.put("lcalf", this.Lcalf);
		json.put("rcalf", this.Rcalf);
		json.put("lthigh", this.Lthigh);
		json.put("rthigh", this.Rthigh);
		json.put("chest",this.chest);
		json.put("waist", this.waist);
		json.put("body_fat", this.body_fat);
		json.put("dress_size", this.dress_size);
		if (this.images.length()>0)
		{
			// Sent as a nested object rather than a string by parsing the stored text again.
			json.put("images", new JSONObject( this.images));
		}
		json.put("user_id", this.user_id);
		// UTC offset in hours
		Double t=Globals.getInstance().getTimeZoneSeconds(this.time_zone).intValue()/(60*60.0);
		json.put("timezone", String.format(Locale.US, "%g", t));
		json.put("timezone_id", this.time_zone);
		// reading_on must be non-null here.
		json.put("timestamp", this.reading_on.getTime());
		if (this.deleted_on!=null)
		{
			// getYear counts from 1900, so any date after 1900 passes; for example new Date(1)
			// gives 70, and toObject never yields a deleted_on at or before 0.
			if (this.deleted_on.getYear()>0)
			{
				json.put("deleted", true);
			}
		}
		return json;
	}
	

	/**
	 * Fills object, not necessarily this, from the cursor's current row; columns are fetched by
	 * name through cIndex.
	 */
	public void toObject(Cursor c, DataLogBMTracker object) 
	{
			// Only the id is guarded, so a select list without log_bodymetrics_id leaves the
			// target's id as it was.
			if (cIndex(c,"log_bodymetrics_id")>-1) object.setPrimaryKey(c.getInt(cIndex(c,"log_bodymetrics_id")));
			object.setUUID(c.getString(cIndex(c,"uuid")));
			object.user_id=c.getLong(cIndex(c,"user_id"));
			object.abdomen=c.getFloat(cIndex(c,"abdomen"));
			object.hip=c.getFloat(cIndex(c,"hip"));
			object.Larms=c.getFloat(cIndex(c,"Larms"));
			object.Rarms=c.getFloat(cIndex(c,"Rarms"));
			object.neck=c.getFloat(cIndex(c,"neck"));
			object.Lcalf=c.getFloat(cIndex(c,"Lcalf"));
			object.Rcalf=c.getFloat(cIndex(c,"Rcalf"));
			object.Lthigh=c.getFloat(cIndex(c,"Lthigh"));
			object.Rthigh=c.getFloat(cIndex(c,"Rthigh"));
			object.chest=c.getFloat(cIndex(c,"chest"));
			object.waist=c.getFloat(cIndex(c,"waist"));
			object.dress_size=c.getString((cIndex(c,"dress_size")));
			object.body_fat=c.getFloat(cIndex(c,"body_fat"));
			object.time_zone=c.getString(cIndex(c,"time_zone"));
			object.reading_on=new Date(c.getLong(cIndex(c,"reading_on")));
			object.reading_on_utc=new Date(c.getLong(cIndex(c,"reading_on_utc")));
			object.created_on=new Date(c.getLong(cIndex(c,"created_on")));
			object.updated_on=new Date( c.getLong(cIndex(c,"updated_on")));
			object.server_id=c.getString(cIndex(c,"server_id"));
			object.images=c.getString(cIndex(c,"images"));
			// Values of 0 or below mean not deleted, matching the 0 that getContentValues writes.
			if (c.getLong(cIndex(c,"deleted_on"))<=0)
			{
				
				object.deleted_on=null;
			}
			else
			{
				object.deleted_on=new Date( c.getLong(cIndex(c,"deleted_on")));
			}
	}

	/**
	 * Builds every column except log_bodymetrics_id; the four non-deleted Date fields must be
	 * non-null.
	 */
	public ContentValues getContentValues(boolean isUpdating) 
	{
		ContentValues cp=new ContentValues();
		cp.put("uuid", this.uuid);
		cp.put("user_id", this.user_id);
		cp.put("abdomen", this.abdomen);
		cp.put("hip", this.hip);
		cp.put("Larms", this.Larms);
		cp.put("Rarms", this.Rarms);
		cp.put("neck", this.neck);
		cp.put("Lcalf", this.Lcalf);
		cp.put("Rcalf", this.Rcalf);
		cp.put("Lthigh", this.Lthigh);
		cp.put("Rthigh", this.Rthigh);
		cp.put("chest", this.chest);
		cp.put("waist", this.waist);
		cp.put("dress_size", this.dress_size);
		cp.put("body_fat", this.body_fat);
		cp.put("time_zone", this.time_zone);
		cp.put("reading_on", this.reading_on.getTime());
		cp.put("reading_on_utc", this.reading_on_utc.getTime());
		cp.put("updated_on", this.updated_on.getTime());
		if (this.deleted_on!=null)
		{
			cp.put("deleted_on", this.deleted_on.getTime());
		}
		else
		{
			cp.put("deleted_on", 0);//0 means not deleted
		}
		
		cp.put("created_on", this.created_on.getTime());
		cp.put("server_id", this.server_id);
		cp.put("images", this.images);
		return cp;
	}

	/**
	 * Delegates to the base helper with a query that returns the id and updated_on of the row
	 * carrying UUID.
	 */
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		return getPrimayKeyModifiedDate("Select log_bodymetrics_id,updated_on from log_bodymetrics_tracker where uuid=?", UUID, DB);
	}
	/**
	 * Physically removes every row, unlike the soft delete recorded in deleted_on; returns false
	 * only if an exception is thrown.
	 */
	@Override
	public boolean deleteAllData(Database DB) {
		boolean returnValue=true;
		try
		{
			SQLiteDatabase db=DB.getWritableDatabase();
			String sql="delete  from log_bodymetrics_tracker";
			db.execSQL(sql);
			
		}
		catch(Exception e)
		{
			Log.e("Delete-log_bodymetrics_tracker",e.getMessage());
			returnValue=false;
		}
		
		return returnValue;
		
	}
	/**
	 * Returns "" for null and the value unchanged otherwise.
	 */
	public String getFormatedText(String value)
	{
		if (value==null) value="";
		return value;
	}
	
	public Date getDeleted_on() {
		return this.deleted_on;
	}
	/**
	 * With a null DB this returns the in-memory field; otherwise it returns the stored value, or
	 * "" when the row is missing or its column is NULL.
	 */
	public String getServer_ID(Database DB) {
		String sId="";
		if (DB==null)
		{
			sId=this.server_id;
		}
		else
		{
			String sql="SELECT server_id from log_bodymetrics_tracker where log_bodymetrics_id=?";
			SQLiteDatabase db=DB.getReadableDatabase();
			Cursor c=db.rawQuery(sql,new String[]{this.log_bodymetrics_id.toString()});
			if (c.getCount()>0)
			{
				c.moveToFirst();
				sId= c.getString(cIndex(c,"server_id"));
				if (sId==null) sId="";
			}
			c.close();
		}
		return sId;
	}
	/**
	 * Only keys present in dic overwrite fields, so the others keep their values; updated_on is
	 * never set here and must be assigned before saving.
	 */
	public void InitWithJSONObject(JSONObject dic) throws JSONException {
		if(dic.has("uuid"))
			this.uuid=dic.getString("uuid");
		// Read after "uuid", so "remoteid" wins when both keys are present.
		if (dic.has("remoteid"))
		{
			this.uuid=dic.getString("remoteid");
		}
		if (dic.has("id"))
		{
			this.server_id=dic.getString("id");
		}
		if (dic.has("abdomen"))
		{
			this.abdomen=(float)dic.getDouble("abdomen");
		}
		if (dic.has("hip"))
		{
			this.hip=(float)dic.getDouble("hip");
		}
		if (dic.has("larm"))
		{
			this.Larms=(float)dic.getDouble("larm");
		}
		if (dic.has("rarm"))
		{
			this.Rarms=(float)dic.getDouble("rarm");
		}
		if (dic.has("neck"))
		{
			this.neck=(float)dic.getDouble("neck");
		}
		if (dic.has("lcalf"))
		{
			this.Lcalf=(float)dic.getDouble("lcalf");
		}
		if (dic.has("rcalf"))
		{
			this.Rcalf=(float)dic.getDouble("rcalf");
		}
		if (dic.has("lthigh"))
		{
			this.Lthigh=(float)dic.getDouble("lthigh");
		}
		if (dic.has("rthigh"))
		{
			this.Rthigh=(float)dic.getDouble("rthigh");
		}
		if (dic.has("chest"))
		{
			this.chest=(float)dic.getDouble("chest");
		}
		if (dic.has("waist"))
		{
			this.waist=(float)dic.getDouble("waist");
		}
		if (dic.has("dress_size"))
		{
			this.dress_size=dic.getString("dress_size");
		}
		if (dic.has("body_fat"))
		{
			this.body_fat=(float)dic.getDouble("body_fat");
		}
		if (dic.has("images"))
		{
			JSONObject d=dic.getJSONObject("images");
			this.images=d.toString();
		}
		if (dic.has("timezone_id"))
		{
			this.time_zone=dic.getString("timezone_id");
		}
		if (dic.has("timestamp"))
		{
			// A single timestamp sets both created_on and reading_on; reading_on_utc is derived
			// from it through Globals.resetFromDate.
			Long ts=dic.getLong("timestamp");
			this.created_on=new Date(ts);
			this.reading_on=new Date(ts);
			this.reading_on_utc=Globals.getInstance().resetFromDate( this.reading_on);
		}
			
		// Cleared on every call, so a payload without a true "deleted" marks the record live
		// again.
		this.deleted_on=null;
		if (dic.has("deleted"))
		{
			if (dic.getBoolean("deleted")==true)
			{
				// The deletion time comes from "modified"; if that key is missing, getLong throws
				// JSONException.
				Date deleted_on_server=new Date(dic.getLong("modified"));
				this.deleted_on=deleted_on_server;
			}
		}
	}
}

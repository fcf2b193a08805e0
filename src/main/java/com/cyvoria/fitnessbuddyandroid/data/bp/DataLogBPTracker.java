/*
 * Maps one blood-pressure reading in the log_bp_tracker table to and from an object, along with
 * two lists of tag links that are loaded by the reading's uuid. The readers run SQL, fill objects
 * through toObject and then fetch the tags. The readers are the key constructor,
 * initWithRecentLog, getHistoryData and getDataWithDateRange. The writers, insert and update,
 * build ContentValues from the fields and then call updateTags, so tag links are saved after the
 * reading row. Timestamps are stored as millisecond longs, and a deleted_on of 0 marks a live row,
 * which the listing queries filter on.
 */
package com.cyvoria.fitnessbuddyandroid.data.bp;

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
import java.util.HashMap;

public class DataLogBPTracker extends BaseDataEntity implements IDataSync{

	/**
	 * Stays -1 until insert stores the row id, and insert also leaves -1 here if
	 * SQLiteDatabase.insert fails.
	 */
	public Integer log_bp_id = -1;
	public String uuid = "";
	public long user_id = -1L;
	public Integer systole = 0;
	public Integer diastole = 0;
	public Integer hr = 0;
	public String notes = "";
	public String time_zone = "";
	public Date reading_on; 
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	/**
	 * A null here means the reading is live; getContentValues writes it as 0 and toObject turns
	 * any value of 0 or below back into null.
	 */
	public Date deleted_on;

	public ArrayList<DataSelectedDefaultTags> defaultTags;
	public ArrayList<DataSelectedUserTag> localTags;
	/**
	 * Holds comma-joined tag names. getHistoryData fills it for display, and updateTags hands it
	 * to DataTag.linkTags whenever it is not null.
	 */
	public String tags = "";
	public boolean dirty;

	/**
	 * Starts with empty tag lists so that updateTags can loop over them without a null check.
	 */
	public DataLogBPTracker(){
		defaultTags = new ArrayList<DataSelectedDefaultTags>();
		localTags = new ArrayList<DataSelectedUserTag>();
	}
	/**
	 * The tag lists are assigned only when a row is found, so with an unknown key only log_bp_id
	 * is set.
	 */
	public DataLogBPTracker(Database DB, Integer primaryKey){
		this.setPrimaryKey(primaryKey);
		// log_bp_id is not selected, so toObject skips the key and the value set just above is
		// kept.
		String sql = "Select uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where log_bp_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {primaryKey.toString()});
		if (c.getCount() > 0) {
			c.moveToFirst();
			this.toObject(c, this);
			this.defaultTags = new DataSelectedDefaultTags().getTagsOnLogUUID(this.uuid, DB);
			this.localTags = new DataSelectedUserTag().getTagsOnLogUUID(this.uuid, DB);
		}
		c.close();

	}
	public void initWithRecentLog(Database DB){
		// "limit 0,1" keeps only the newest live reading by reading_on; on an empty table the
		// object is left unchanged.
		String sql = "Select uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where deleted_on=0 order by reading_on desc limit 0,1";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			this.toObject(c, this);
			this.defaultTags = new DataSelectedDefaultTags().getTagsOnLogUUID(this.uuid, DB);
			this.localTags = new DataSelectedUserTag().getTagsOnLogUUID(this.uuid, DB);
		}
		c.close();
	}
	@Override
	public int insert(Database DB) {
		try{
			// The row id is cast to int, and the tag links are written afterwards even when the
			// insert returned -1.
			this.log_bp_id = (int)DB.getWritableDatabase().insert("log_bp_tracker", null, this.getContentValues(false));
			this.updateTags(DB);
			return this.log_bp_id;
		}catch(Exception e){
			Log.e("Insert-log_bp_tracker", e.getMessage());
			return -1;
		}
	}

	@Override
	public boolean update(Database DB) {
		try{
			// Returns true whenever no exception is thrown, whatever number of rows matched
			// log_bp_id.
			DB.getWritableDatabase().update("log_bp_tracker", this.getContentValues(true), "log_bp_id=?", new String[] {this.log_bp_id.toString()});
			this.updateTags(DB);
			return true;
		}catch(Exception e){
			Log.e("Update-log_bp_tracker", e.getMessage());
			return false;
		}
	}
	@Override
	public void setPrimaryKey(Integer pk){
		this.log_bp_id = pk;
	}
	@Override
	public void setUUID(String UUID){
		this.uuid = UUID;
	}
	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB){
		String sql = "Select log_bp_id,updated_on from log_bp_tracker  where uuid=?";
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
	private void updateTags(Database DB){
		// the names the tag dialog gave become links first
		if(this.tags != null) DataTag.linkTags(this.tags, this.uuid, this.user_id, this.time_zone, this.updated_on, this.defaultTags, this.localTags, DB);
		// An entry whose selected_tag_id is 0 or below has no stored row yet, so it is inserted; a
		// stored entry is written only when dirty, and clean ones are skipped.
		for (DataSelectedDefaultTags entity : this.defaultTags){
			if(entity.selected_tag_id <= 0){
				entity.insert(DB);
			}else if (entity.dirty){
				entity.update(DB);
			}
		}
		// Applies the same insert-or-update rule to the user tag links.
		for (DataSelectedUserTag entity : this.localTags){
			if(entity.selected_tag_id <= 0){
				entity.insert(DB);
			}else if (entity.dirty){
				entity.update(DB);
			}
		}
	}
	/**
	 * Both bounds are inclusive. They are passed as double strings, so 1700000000000 ms becomes
	 * "1.7E12".
	 */
	public ArrayList<DataLogBPTracker> getHistoryData(Date fromDate, Date toDate, Database DB){
		String sql = "Select log_bp_id,uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
		double from = (double)fromDate.getTime();
		double to = (double)toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(from), String.valueOf(to)});
		ArrayList<DataLogBPTracker> returnValue = new ArrayList<DataLogBPTracker>();

		while (c.moveToNext()) {
			DataLogBPTracker log = new DataLogBPTracker();
			this.toObject(c, log);

			log.defaultTags = new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid, DB);
			log.localTags = new DataSelectedUserTag().getTagsOnLogUUID(log.uuid, DB);


			// Joins default tag names first and user tag names after, with no leading comma;
			// default ["Rest"] and user ["Home"] give "Rest,Home".
			String ctags = "";
			for(int i = 0; i < log.defaultTags.size(); i ++){
				DataSelectedDefaultTags t = log.defaultTags.get(i);
				if (ctags.length() > 0){
					ctags += ","+t.defaultTag.tag_name;
				}else{
					ctags = t.defaultTag.tag_name;
				}
			}
			for(int i = 0; i < log.localTags.size(); i ++){
				DataSelectedUserTag t = log.localTags.get(i);
				if (ctags.length() > 0){
					ctags += ","+t.localTag.tag_name;
				}else{
					ctags = t.localTag.tag_name;
				}
			}
			log.tags = ctags;
			returnValue.add(log);
		}
		c.close();
		return returnValue;

	}
	/**
	 * Returns six keys (minSys, maxSys, minDia, maxDia, minHr, maxHr) read from columns 0 to 5 in
	 * the order they are selected, over live readings in the inclusive range.
	 */
	public HashMap<String, Integer> getMinMaxData(Date fromDate, Date toDate, Database DB){
		String sql = "Select min(systole),max(systole),min(diastole),max(diastole),min(hr),max(hr) from log_bp_tracker where reading_on>=? and reading_on<=? and deleted_on =0";
		double from = (double)fromDate.getTime();
		double to = (double)toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(from), String.valueOf(to)});
		HashMap<String, Integer> returnValue = new HashMap<String, Integer>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			returnValue.put("minSys",c.getInt(0));
			returnValue.put("maxSys",c.getInt(1));
			returnValue.put("minDia",c.getInt(2));
			returnValue.put("maxDia",c.getInt(3));
			returnValue.put("minHr",c.getInt(4));
			returnValue.put("maxHr",c.getInt(5));
		}
		c.close();
		return returnValue;

	}
	/**
	 * Looks columns up by name through cIndex, so each query can select them in its own order. The
	 * key is set only when log_bp_id is among the selected columns.
	 */
	public void toObject(Cursor c, DataLogBPTracker object){
		if(this.cIndex(c, "log_bp_id")>-1){
			object.setPrimaryKey(c.getInt(this.cIndex(c, "log_bp_id")));
		}
		object.setUUID(c.getString(this.cIndex(c, "uuid")));
		object.user_id = c.getLong(this.cIndex(c, "user_id"));
		object.systole = c.getInt(this.cIndex(c, "systole"));
		object.diastole = c.getInt(this.cIndex(c, "diastole"));
		object.hr = c.getInt(this.cIndex(c, "hr"));
		object.notes = c.getString(this.cIndex(c, "notes"));
		object.time_zone = c.getString(this.cIndex(c, "time_zone"));
		object.reading_on = new Date(c.getLong(this.cIndex(c, "reading_on")));
		object.reading_on_utc = new Date(c.getLong(this.cIndex(c, "reading_on_utc")));
		object.created_on = new Date(c.getLong(this.cIndex(c, "created_on")));
		object.updated_on = new Date(c.getLong(this.cIndex(c, "updated_on")));
		if(c.getLong(this.cIndex(c, "deleted_on")) <= 0) object.deleted_on = null;
		else object.deleted_on = new Date(c.getLong(this.cIndex(c, "deleted_on")));

	}
	/**
	 * isUpdating is not read, so every update rewrites created_on and uuid as well. reading_on,
	 * reading_on_utc, updated_on and created_on must all be non-null here.
	 */
	public ContentValues getContentValues(boolean isUpdating){

		ContentValues cp = new ContentValues();
		cp.put("user_id", this.user_id);
		cp.put("systole", this.systole);
		cp.put("diastole", this.diastole);
		cp.put("hr", this.hr);
		cp.put("notes", this.notes);
		cp.put("time_zone", this.time_zone);
		cp.put("reading_on", this.reading_on.getTime());
		cp.put("reading_on_utc", this.reading_on_utc.getTime());
		cp.put("updated_on", this.updated_on.getTime());
		if(this.deleted_on != null) cp.put("deleted_on", this.deleted_on.getTime());
		else  cp.put("deleted_on", 0);
		cp.put("created_on", this.created_on.getTime());
		cp.put("uuid", this.uuid);
		return cp;
	}
	@Override
	public ArrayList<DataLogBPTracker> getDataWithDateRange(Date fromDate, Date toDate, Database DB){
		String sql = "Select systole,diastole,hr,notes,reading_on,log_bp_id,uuid,user_id,time_zone,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
		double from = (double)fromDate.getTime();
		double to = (double)toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(from), String.valueOf(to)});
		ArrayList<DataLogBPTracker> returnValue = null;
		if(c.getCount() > 0) returnValue = new ArrayList<DataLogBPTracker>();
		while (c.moveToNext()) {
			DataLogBPTracker log = new DataLogBPTracker();
			this.toObject(c, log);
			log.defaultTags = new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid, DB);
			log.localTags = new DataSelectedUserTag().getTagsOnLogUUID(log.uuid, DB);
			returnValue.add(log);
		}
		c.close();
		return returnValue;

	}
	@Override
	public boolean deleteAllData(Database DB){
		try{
			String sql = "delete  from log_bp_tracker";
			DB.getWritableDatabase().execSQL(sql);
			return true;
		}catch(Exception e){
			Log.e("Delete-log_bp_tracker", e.getMessage());
			return false;
		}
	}
}

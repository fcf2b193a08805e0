/*
 * Links a default tag to a log: each row of selected_default_tags ties a tag_uuid to a log_uuid,
 * and deleted_on marks a soft delete. The readers fill objects through toObject and attach the
 * DataTagsDefault looked up by tag_uuid. getDataWithDateRange selects rows by an updated_on
 * window. insert keeps the new row id in selected_tag_id so that a later update, which writes the
 * same getContentValues, can match the row.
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

public class DataSelectedDefaultTags extends DataTag implements IDataSync {

    /**
     * Stays 0 until insert stores the row id; update matches rows on this value.
     */
    public Integer selected_tag_id = 0;
    public String log_uuid="";
    public DataTagsDefault defaultTag;

    /**
     * Only the log's live links, most recently changed first; the list is empty when there are
     * none.
     */
    public ArrayList<DataSelectedDefaultTags> getTagsOnLogUUID(String UUID, Database DB) {

        String sql = "select selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on FROM selected_default_tags where  deleted_on=0 and log_uuid=? order by updated_on desc";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});

        ArrayList<DataSelectedDefaultTags> returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataSelectedDefaultTags log = new DataSelectedDefaultTags();
            toObject(c, log);
            log.defaultTag = new DataTagsDefault(log.tag_uuid, DB);
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }

    @Override
    public int insert(Database DB) {
        int returnValue = -1;

        try {
            returnValue = (int) DB.getWritableDatabase().insert("selected_default_tags", null, getContentValues(false));

            // SQLiteDatabase.insert returns -1 on failure without throwing, and that value is
            // stored here as well.
            selected_tag_id = returnValue;
        } catch (Exception ex) {

            Log.e("Insert-selected_default_tags", ex.getMessage());

        }

        return returnValue;
    }

    @Override
    public boolean update(Database DB) {
        // Returns true whenever update does not throw, including when it matches no rows.
        boolean returnValue = true;
        try {
            DB.getWritableDatabase().update("selected_default_tags", getContentValues(true), "selected_tag_id=?", new String[]{selected_tag_id.toString()});

        } catch (Exception ex) {

            Log.e("Update-selected_default_tags", ex.getMessage());
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        selected_tag_id = pk;
    }

    /**
     * A link is found by its tag and log pair, so this single-UUID form always returns null.
     */
    @Override
    public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
        return null;
    }

    /**
     * Returns the row id and updated_on formatted with the app's date format for the first link of
     * the pair, deleted or not, or null when there is none.
     */
    public String[] getPrimayKeyModifiedDateOnUUID(String tagUUID,String logUUID, Database DB) {
        String sql = "Select selected_tag_id, updated_on from selected_default_tags where tag_uuid=? and log_uuid=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {tagUUID, logUUID});
        String[] keys=null;

        if(c.getCount() > 0){
            c.moveToFirst();
            Integer key = c.getInt(0);
            Date modified_on  =  new Date(c.getLong(1));
            keys = new String[] {key.toString(), Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format)};
        }

        c.close();
        return keys;
    }

    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date from, Date to, Database DB) {
        // Both bounds are exclusive, and soft-deleted links are included.
        String sql = "select selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on FROM selected_default_tags where updated_on>? and updated_on<?";

        double fromTime = from.getTime();
        double toTime   = (to.getTime());

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(fromTime), String.valueOf(toTime)});

        // Returns null, not an empty list, when the window holds no rows.
        ArrayList<DataSelectedDefaultTags> returnValue = null;
        if(c.getCount() > 0) returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataSelectedDefaultTags log = new DataSelectedDefaultTags();
            toObject(c, log);
            log.defaultTag = new DataTagsDefault(log.tag_uuid, DB);
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    @Override
    public boolean deleteAllData(Database DB) {
        boolean returnValue = true;
        try {
            // Removes every link of every log outright, unlike the soft delete through deleted_on.
            String sql = "delete  from selected_default_tags";
            DB.getWritableDatabase().execSQL(sql);

        } catch (Exception ex) {

            Log.e("Delete-selected_default_tags", ex.getMessage());
            returnValue = false;
        }
        return returnValue;
    }

    public void toObject(Cursor c, DataSelectedDefaultTags object) {
        if (cIndex(c, "selected_tag_id") > -1)
            object.setPrimaryKey( c.getInt(cIndex(c, "selected_tag_id")));
        // The DataTag setUUID stores tag_uuid, so this object's uuid is the tag's, not the link's.
        object.setUUID(c.getString(cIndex(c, "tag_uuid")));


        object.user_id = c.getInt(cIndex(c, "user_id"));
        object.log_uuid = c.getString(cIndex(c, "log_uuid"));
        object.time_zone = c.getString(cIndex(c, "timezone"));
        object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));

        if(c.getLong(cIndex(c, "deleted_on"))<=0)
            object.deleted_on = null;
        else
            object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
    }

    /**
     * Both insert and update write the same columns; created_on and updated_on must be set, or
     * getTime throws NullPointerException.
     */
    public ContentValues getContentValues(boolean isUpdating) {

        ContentValues cp = new ContentValues();
        cp.put("user_id", user_id);
        cp.put("timezone", time_zone);
        cp.put("log_uuid", log_uuid);
        cp.put("updated_on", updated_on.getTime());

        if (deleted_on != null) {
            cp.put("deleted_on", deleted_on.getTime());
        }
        else
        {
            // A live link stores 0, which is the value the deleted_on=0 filters select.
            cp.put("deleted_on", 0);
        }

        cp.put("created_on", created_on.getTime());
        cp.put("tag_uuid", tag_uuid);

        return cp;
    }


}

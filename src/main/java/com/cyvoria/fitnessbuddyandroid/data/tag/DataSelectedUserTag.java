/*
 * Links a user-made tag to a log: each row of selected_user_tags ties a tag_uuid to a log_uuid,
 * and deleted_on marks a soft delete. getTagsOnLogUUID and getTagsOnTagUUID read live links from
 * either side and attach the DataTagsUser looked up by tag_uuid. getDataWithDateRange selects rows
 * by an updated_on window without attaching tags. insert and update write getContentValues. insert
 * reports success as 1 and does not record the new row id, while update matches rows on
 * selected_tag_id.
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

public class DataSelectedUserTag extends DataTag implements IDataSync {

    public Integer selected_tag_id = 0;
    public String log_uuid;
    public DataTagsUser localTag;

    public ArrayList<DataSelectedUserTag> getTagsOnLogUUID(String UUID, Database DB) {

        // The inner join drops links whose user tag is missing or soft-deleted, as well as deleted
        // links, ordered with the most recently changed first.
        String sql = "select t.selected_tag_id,t.user_id,t.tag_uuid,t.log_uuid,t.timezone, t.created_on,t.updated_on,t. deleted_on FROM selected_user_tags t inner join tags_user ut on t.tag_uuid=ut.tag_uuid where  t.deleted_on=0 and t.log_uuid=? and ut.deleted_on=0 order by t.updated_on desc";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});


        ArrayList<DataSelectedUserTag> returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            log.localTag = new DataTagsUser(log.tag_uuid, DB);
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }

    /**
     * Live links of one user tag across all logs, most recent first; returns null, not an empty
     * list, when there are none.
     */
    public ArrayList<DataSelectedUserTag> getTagsOnTagUUID(String UUID, Database DB) {

        String sql = "select selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on FROM selected_user_tags where  deleted_on=0 and tag_uuid=? order by updated_on desc";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});


        ArrayList<DataSelectedUserTag> returnValue = null;
        if(c.getCount() > 0) returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            log.localTag = new DataTagsUser(log.tag_uuid, DB);
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }


    @Override
    public int insert(Database DB) {
        int returnValue = -1;

        try {
            // Returns 1 on success rather than the row id, and leaves selected_tag_id as it was;
            // returns -1 when insert fails or throws.
            if (DB.getWritableDatabase().insert("selected_user_tags", null, getContentValues(false)) != -1)
                returnValue = 1;
        } catch (Exception ex) {

            Log.e("Insert-selected_user_tags", ex.getMessage());

        }
        return returnValue;
    }

    @Override
    public boolean update(Database DB) {
        // Returns true whenever update does not throw, including when no row matches.
        boolean returnValue = true;
        try {
            DB.getWritableDatabase().update("selected_user_tags", getContentValues(true), "selected_tag_id=?", new String[]{selected_tag_id.toString()});

        } catch (Exception ex) {

            Log.e("Update-selected_user_tags", ex.getMessage());
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        this.selected_tag_id = pk;
    }

    @Override
    public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
        // A link is found by its tag and log pair, so this single-UUID form always returns null.
        return null;
    }

    /**
     * Returns the row id and the formatted updated_on for the first link of the pair, deleted or
     * not, or null when there is none.
     */
    public String[] getPrimayKeyModifiedDateOnUUID(String tagUUID,String logUUID, Database DB) {
        String sql = "Select selected_tag_id, updated_on from selected_user_tags where tag_uuid=? and log_uuid=?";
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
        // Both bounds are exclusive and deleted links are included; the result is null when the
        // window holds no rows.
        String sql = "select selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on FROM selected_user_tags where updated_on>? and updated_on<?";

        double fromTime = from.getTime();
        double toTime   = (to.getTime());

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(fromTime), String.valueOf(toTime)});

        ArrayList<DataSelectedUserTag> returnValue = null;
        if(c.getCount() > 0) returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            // Unlike the other readers, no localTag is attached here, so localTag stays null.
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
            String sql = "delete  from selected_user_tags";
            DB.getWritableDatabase().execSQL(sql);

        } catch (Exception ex) {

            Log.e("Delete-selected_user_tags", ex.getMessage());
            returnValue = false;
        }
        return returnValue;
    }

    public void toObject(Cursor c, DataSelectedUserTag object) {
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
     * created_on and updated_on must be set, or getTime throws NullPointerException.
     */
    public ContentValues getContentValues(boolean isUpdating) {

        ContentValues cp = new ContentValues();
        cp.put("user_id", user_id);
        cp.put("timezone", time_zone);
        cp.put("log_uuid", log_uuid);
        cp.put("updated_on", updated_on.getTime());

        // deleted_on is put only when it is set. An update of a live link therefore leaves the
        // stored deleted_on untouched, and an insert omits the column.
        if (deleted_on != null) {
            cp.put("deleted_on", deleted_on.getTime());
        }

        cp.put("created_on", created_on.getTime());
        cp.put("tag_uuid", tag_uuid);

        return cp;
    }

}

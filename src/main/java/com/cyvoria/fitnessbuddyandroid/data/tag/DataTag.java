package com.cyvoria.fitnessbuddyandroid.data.tag;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base fields shared by tag rows. Insert, update and setPrimaryKey are no-ops here and subclasses
 * override them.
 */
public class DataTag extends BaseDataEntity {

    public long user_id = -1;
    public String tag_uuid = "";
    public String tag_name = "";
    public Date created_on;
    public Date updated_on;
    public Date deleted_on;
    public String time_zone = "";
    public boolean selected = false;
    public boolean dirty;

    @Override
    public int insert(Database DB) {
        return 0;
    }

    @Override
    public boolean update(Database DB) {
        return false;
    }

    @Override
    public void setUUID(String UUID) {
        this.tag_uuid = UUID;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
    }

    /**
     * Counts tags with no deleted_on, meaning not soft-deleted. An empty list gives 0, and a null
     * list throws.
     */
    public static Integer getTagsCount(ArrayList<? extends DataTag> tags) {
        Integer count = 0;

        for (DataTag tag : tags) {
            if (tag.deleted_on == null) count = count + 1;
        }

        return count;
    }

    /**
     * Brings a log's tag links in line with the comma-separated names the tag dialog gave: a name
     * not linked yet is linked to the default tag of that name, else to the user tag of that name;
     * a link whose tag is no longer named is marked deleted. The links take the log's change time
     * (now), so that a sync sends them with it. The log's updateTags then stores them.
     */
    public static void linkTags(String tags, String logUUID, long userId, String timeZone, Date now, ArrayList<DataSelectedDefaultTags> defaultTags, ArrayList<DataSelectedUserTag> localTags, Database DB) {
        ArrayList<String> names = new ArrayList<String>();
        for (String name : tags.split(","))
            if (name.trim().length() > 0) names.add(name.trim().toUpperCase());
        for (DataSelectedDefaultTags link : defaultTags)
            if (!names.remove(link.defaultTag.tag_name.toUpperCase()) && link.deleted_on == null) {
                link.deleted_on = link.updated_on = now;
                link.dirty = true;
            }
        for (DataSelectedUserTag link : localTags)
            if (!names.remove(link.localTag.tag_name.toUpperCase()) && link.deleted_on == null) {
                link.deleted_on = link.updated_on = now;
                link.dirty = true;
            }
        for (String name : names) {
            Cursor c = DB.getReadableDatabase().rawQuery("select tag_uuid from tags_default where upper(tag_name)=? and deleted_on=0", new String[] {name});
            DataTag link = c.moveToFirst() ? new DataSelectedDefaultTags() : new DataSelectedUserTag();
            link.tag_uuid = c.getCount() > 0 ? c.getString(0) : new DataTagsUser(name, true, DB).tag_uuid;
            c.close();
            link.user_id = userId;
            link.time_zone = timeZone;
            link.created_on = link.updated_on = now;
            if (link instanceof DataSelectedDefaultTags) {
                ((DataSelectedDefaultTags) link).log_uuid = logUUID;
                defaultTags.add((DataSelectedDefaultTags) link);
            } else if (link.tag_uuid != null && link.tag_uuid.length() > 0) {
                ((DataSelectedUserTag) link).log_uuid = logUUID;
                ((DataSelectedUserTag) link).selected_tag_id = 0;
                localTags.add((DataSelectedUserTag) link);
            }
        }
    }
}

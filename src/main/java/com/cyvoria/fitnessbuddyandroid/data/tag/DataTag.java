package com.cyvoria.fitnessbuddyandroid.data.tag;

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
}

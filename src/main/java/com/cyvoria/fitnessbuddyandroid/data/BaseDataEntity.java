package com.cyvoria.fitnessbuddyandroid.data;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseDataEntity implements IDataEntity, Serializable{
    /**
     * Returns -1 when the cursor has no such column, so callers reading by this index must handle
     * a missing column.
     */
    public int cIndex(Cursor entity, String columnName) {
    	return entity.getColumnIndex(columnName);
    }   

    /**
     * Runs sql (selecting the key and updated_on of the row with the given uuid) and returns the
     * key as text and updated_on formatted with R.string.date_format, or null without a row.
     */
    protected String[] getPrimayKeyModifiedDate(String sql, String uuid, Database DB) {
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{uuid});
        String[] values = null;
        if (c.moveToFirst())
            values = new String[]{String.valueOf(c.getInt(0)), Globals.getInstance().getFormatedDateString(new Date(c.getLong(1)), R.string.date_format)};
        c.close();
        return values;
    }
}

package com.cyvoria.fitnessbuddyandroid.data;

import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseDataEntity implements IDataEntity, Serializable{
    /**
     * Returns -1 when the cursor has no such column, so callers reading by this index must handle
     * a missing column.
     */
    public int cIndex(Cursor entity, String columnName) {
    	return entity.getColumnIndex(columnName);
    }   
}

/*
 * Holds a parameter definition from param_details (its name and data type) and, when the cursor
 * carries one, a value. The id constructor loads one row by param_id, and getAllParams loads every
 * row; both fill objects through toObject. The persistence overrides write nothing: insert returns
 * 0, update returns false, and setUUID ignores its input.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;

public class DataParamDetail extends BaseDataEntity {

    public Integer  param_id;
    public String param_name;
    public String param_data_type;
    public String param_value;
    public boolean selected;
    public boolean dirty;

    public DataParamDetail(){
        super();
        param_id = -1;
        param_name = "";
        param_data_type = "";
        param_value = "";
        selected = false;
        dirty = false;
    }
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

    }

    @Override
    public void setPrimaryKey(Integer pk) {
     this.param_id = pk;
    }

    /**
     * The requested param_id is set before the query, so when no row matches the object keeps that
     * id and the empty defaults.
     */
    public DataParamDetail(Database DB, Integer param_id){
        this();
        setPrimaryKey(param_id);

        String sql = "Select param_id,param_name,param_data_type from param_details where param_id=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {param_id.toString()});

        if(c.getCount() > 0) {
            c.moveToFirst();
            toObject(c, this);
        }
        c.close();
    }

    public  void toObject(Cursor c, DataParamDetail object){


        // param_value is read only when the query selects it; neither query here does, so it stays
        // "".
        if (cIndex(c,"param_id")>-1) object.setPrimaryKey( c.getInt(cIndex(c,"param_id")));
        object.param_name = c.getString(cIndex(c,"param_name"));
        object.param_data_type = c.getString(cIndex(c,"param_data_type"));

        if (cIndex(c,"param_value")>-1) object.param_value = c.getString(cIndex(c,"param_value"));
    }

    public ArrayList<DataParamDetail> getAllParams( Database DB) {

        // No filter and no ORDER BY: returns every definition, in whatever order SQLite yields
        // them.
        String sql = "Select param_id,param_name,param_data_type from param_details";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);

        ArrayList<DataParamDetail> returnValue = new ArrayList<>();

        while (c.moveToNext()) {
            DataParamDetail log = new DataParamDetail();
            toObject(c, log);
            returnValue.add(log);
        }

        c.close();
        return returnValue;
    }

}

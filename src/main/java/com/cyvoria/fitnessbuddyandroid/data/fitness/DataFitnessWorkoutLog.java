/*
 * Maps one row of the fitness_workout_logs SQLite table to a mutable entity, and converts it to
 * and from JSON for syncing. The constructors and initWithName run a raw query and copy the first
 * row's columns in through toObject. insert and update write the fields back out through
 * getContentValues. toJSONObject builds a sync payload that also pulls in the linked workout and
 * the exercise logs recorded under this log's uuid, and InitWithJSONObject reads the same keys
 * back in. Dates are kept as epoch milliseconds, and a stored deleted_on of zero means the log is
 * not deleted.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFitnessWorkoutLog extends BaseDataEntity implements IDataSync {

    /**
     * -1 marks an object with no primary key. update writes to the row whose
     * fitness_workout_log_id equals this value.
     */
    public Integer fitness_workout_log_id=-1;

    public String uuid ="";

    public Long user_id=-1L;

    public boolean selected;

    public String workout_name;

    /**
     * JSON text of the logged workout. toJSONObject parses it into an object, adds exercise_logs
     * and workout_description, and nests the result in the payload.
     */
    public String fitness_workout_json;

    /**
     * Time zone id. toJSONObject sends it as-is and also turns it into an hour offset.
     */
    public String time_zone;

    /**
     * Links the log to a workout by uuid. initWithName only matches rows where this is empty.
     */
    public String workout_uuid;

    public boolean dirty;

    public Date reading_on;

    public Date reading_on_utc;

    public Date created_on;

    public Date updated_on;

    /**
     * Null when not deleted. It is stored as 0 in that case, and toObject maps any stored value of
     * 0 or less back to null.
     */
    public Date deleted_on;

    /**
     * Replaced in toJSONObject by the workout loaded for workout_uuid.
     */
    public DataFitnessWorkout workout;

    /**
     * Empty when no server id is known. toJSONObject sends "id" only when this is non-empty.
     */
    public String server_id;

    public DataFitnessWorkoutLog()
    {
        super();
        emptyFields();
    }
    /**
     * Loads the row with the given primary key. If no row matches, the fields keep their
     * emptyFields defaults.
     */
    public DataFitnessWorkoutLog(Database DB,Integer primaryKey)
    {
        super();
        setPrimaryKey(primaryKey);
        emptyFields();


        String sql="Select uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc"+
                ",created_on,updated_on,deleted_on,server_id,workout_uuid from fitness_workout_logs where"+
                " fitness_workout_log_id=?";
        Cursor c =DB.getReadableDatabase().rawQuery(sql, new String[] { primaryKey.toString() });
        if(c.getCount()>0)
        {
            c.moveToFirst();
            toObject(c,this);
        }
        c.close();

    }

    /**
     * Loads the row whose uuid matches. This query also selects fitness_workout_log_id, so
     * toObject sets the primary key as well.
     */
    public DataFitnessWorkoutLog(Database DB, String UUID)
    {
        super();
        String sql="Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc"+
                ",created_on,updated_on,deleted_on,server_id,workout_uuid " +
                " from fitness_workout_logs " +
                " where uuid=?";
        emptyFields();
        Cursor c =DB.getReadableDatabase().rawQuery(sql, new String[] { UUID.toString() });
        if(c.getCount()>0)
        {
            c.moveToFirst();
            toObject(c,this);
        }
        c.close();

    }

    /**
     * The Date fields are not touched here. Callers must set reading_on, reading_on_utc,
     * updated_on and created_on before getContentValues, which calls getTime on each of them.
     */
    private void emptyFields()
    {
        fitness_workout_log_id=-1;
        uuid ="";
        user_id=-1L;
        selected=false;
        workout_name="";
        fitness_workout_json ="";
        time_zone ="";
        dirty =false;
        workout=new DataFitnessWorkout();
        server_id="";
        workout_uuid="";
    }

    /**
     * will find a match saved workout with the exact same name set up as a template
     */
    public void initWithName(Database DB,String name)
    {
        // Only the first row the cursor returns is used. The query has no ordering, so with
        // duplicate names the choice of row is not defined by it. With no match, the object is
        // left unchanged.
        String sql="Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc"+
                ",created_on,updated_on,deleted_on,server_id,workout_uuid " +
                " from fitness_workout_logs " +
                " where workout_name=? and workout_uuid=''";
        Cursor c =DB.getReadableDatabase().rawQuery(sql, new String[] { name.toString() });
        if(c.getCount()>0)
        {
            c.moveToFirst();
            toObject(c,this);
        }
        c.close();
    }


    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate,Date toDate,Database DB) {

        String sql="Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc"+
                ",created_on,updated_on,deleted_on,server_id,workout_uuid from fitness_workout_logs where "+
                "updated_on>? and updated_on<? order by reading_on";

        // The bounds are bound as double strings, so a time of 1000 ms is passed as "1000.0".
        double from=fromDate.getTime();
        double to=toDate.getTime();
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(from),String.valueOf(to) });
        ArrayList<DataFitnessWorkoutLog> returnValue=new ArrayList<DataFitnessWorkoutLog>();

        DataFitnessWorkoutLog _object;
        while(c.moveToNext())
        {
            _object=new DataFitnessWorkoutLog();
            toObject(c, _object);
            returnValue.add(_object);
        }
        c.close();

        return returnValue;
    }

    @Override
    public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
        return getPrimayKeyModifiedDate("Select fitness_workout_log_id,updated_on from fitness_workout_logs where uuid=?", UUID, DB);
    }
    @Override
    public boolean deleteAllData(Database DB) {
        boolean returnValue=false;
        try
        {
            String sql="delete  from fitness_workout_logs";
            DB.getWritableDatabase().execSQL(sql);
            returnValue=true;
        }
        catch(Exception e)
        {
            Log.e("Delete-fitness_workout_logs",e.getMessage());
        }
        return returnValue;
    }

    public Date getDeleted_on() {
        return deleted_on;
    }

    /**
     * returns the server id of the log
     * @param DB if null, will return the server_id field
     * @return the server id, or an empty string if none is stored
     */
    public String getServer_ID(Database DB)
    {
        String returnvalue="";
        if(DB==null)
        {
            returnvalue= server_id;
        }
        else
        {
            // The lookup is by the current primary key. When no row has that id, the empty default
            // is returned.
            String sql="SELECT server_id from fitness_workout_logs where fitness_workout_log_id=?";
            Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{fitness_workout_log_id.toString()});
            if(c.getCount()>0)
            {
                c.moveToFirst();
                returnvalue=c.getString(cIndex(c,"server_id"));
                if(returnvalue==null)
                {
                    returnvalue="";
                }
            }
            c.close();
        }
        return returnvalue;
    }

    /**
     * inserts the row
     * @return 1 on success, -1 on failure
     */
    @Override
    public int insert(Database DB) {
        int returnValue=-1;

        try
        {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // returned row id is checked before reporting success.
            if(DB.getWritableDatabase().insert("fitness_workout_logs",null,getContentValues(false))!=-1)
                returnValue=1;
        }
        catch(Exception e)
        {
            Log.e("Insert-fitness_workout_logs",e.getMessage());
        }
        return returnValue;
    }

    @Override
    public boolean update(Database DB) {
        boolean returnValue=false;

        try
        {
            // When server_id is empty the stored value is fetched and kept, so the server_id
            // written below does not overwrite the stored one.
            if(this.server_id.length()<1)
            {
                this.server_id=this.getServer_ID(DB);
            }
            DB.getWritableDatabase().update("fitness_workout_logs",getContentValues(true),"fitness_workout_log_id=?",
                    new String[]{fitness_workout_log_id.toString()});
            returnValue=true;
        }
        catch(Exception e)
        {
            Log.e("Update-fitness_workout_logs",e.getMessage());
        }
        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        fitness_workout_log_id=pk;
    }

    @Override
    public void setUUID(String UUID) {
        this.uuid = UUID;
    }

    /**
     * The cursor must already be positioned on a row. Each column is read through its name, so the
     * select lists above must include every column read here.
     */
    public void toObject(Cursor c,DataFitnessWorkoutLog object)
    {


        // The primary key is copied only when the result has that column. The primary-key
        // constructor's query does not select it.
        if(cIndex(c,"fitness_workout_log_id")>-1)
        {
            object.setPrimaryKey(c.getInt(cIndex(c, "fitness_workout_log_id")));
        }

        object.setUUID(c.getString(cIndex(c, "uuid")));
        object.user_id=c.getLong(cIndex(c,"user_id"));
        object.workout_name=c.getString(cIndex(c,"workout_name"));
        object.fitness_workout_json=c.getString(cIndex(c,"fitness_workout_json"));
        object.time_zone=c.getString(cIndex(c,"time_zone"));
        object.reading_on=new Date(c.getLong(cIndex(c,"reading_on")));
        object.reading_on_utc=new Date(c.getLong(cIndex(c, "reading_on_utc")));
        object.created_on=new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on=new Date(c.getLong(cIndex(c,"updated_on")));

        if(c.getLong(cIndex(c,"deleted_on"))<=0){
            object.deleted_on=null;
        }else{
            object.deleted_on=new Date(c.getLong(cIndex(c, "deleted_on")));
        }
        object.workout_uuid=c.getString(cIndex(c,"workout_uuid"));

        if(cIndex(c,"server_id")>0)
        {
            object.server_id=c.getString(cIndex(c,"server_id"));
        }
        // A NULL server_id column becomes an empty string, because update and toJSONObject call
        // length() on this field.
        if(object.server_id==null)
        {
            object.server_id="";
        }



    }

    /**
     * Every column except the primary key is written, with dates as epoch milliseconds.
     */
    public ContentValues getContentValues(boolean isUpdating)
    {
        ContentValues cp=new ContentValues();

        cp.put("user_id",user_id);
        cp.put("workout_name",workout_name);

        cp.put("fitness_workout_json",fitness_workout_json);
        cp.put("time_zone",time_zone);
        cp.put("workout_uuid",workout_uuid);

        cp.put("reading_on", reading_on.getTime());
        cp.put("reading_on_utc", reading_on_utc.getTime());
        cp.put("updated_on",updated_on.getTime());





        if(deleted_on!=null){
            cp.put("deleted_on", deleted_on.getTime());
        }else{
            // A null deleted_on is stored as 0, which toObject reads back as null.
            cp.put("deleted_on", 0);
        }
        cp.put("created_on",created_on.getTime());

        cp.put("uuid",uuid);
        cp.put("server_id", server_id);

        return cp;
    }

    public JSONObject toJSONObject(Database DB) throws JSONException {
        JSONObject json=new JSONObject();
        json.put("type","workout_log");
        json.put("remoteid", uuid);
        json.put("alldata",true);
        // The server "id" is sent only once one is known. remoteid always carries the local uuid.
        if(server_id.length()>0){

            json.put("id",server_id);

        }
        json.put("workout_name",workout_name);
        json.put("workout_uuid",workout_uuid);

        JSONObject d;
        // Non-empty text must be valid JSON, or a JSONException is thrown. Empty text starts a
        // fresh object.
        if(fitness_workout_json.length()>0)
        {
            d=new JSONObject(fitness_workout_json);
        }
        else
        {
            d=new JSONObject();
        }

        // Reloads the linked workout and overwrites the workout field. Its image URL is copied
        // into the payload only if the workout's own JSON has one.
        workout=new DataFitnessWorkout(workout_uuid,DB);
        if(workout.workout_json.length()>0)
        {
            JSONObject dx=new JSONObject(workout.workout_json);
            if(dx.has("workout_image_url"))
            {
                json.put("workout_image_url",dx.getString("workout_image_url"));
            }


        }



        //get all the exercise logs for this workout log
        DataLogFitnessTracker log;
        log=new DataLogFitnessTracker();
        // Each exercise log recorded under this log's uuid is serialized and nested under
        // exercise_logs.
        ArrayList<DataLogFitnessTracker> arr=log.getHistoryForWorkoutLog(uuid,true,DB);
        JSONArray fitness_logs=new JSONArray();

        for(DataLogFitnessTracker l: arr)
        {
            fitness_logs.put(l.toJSONObject(DB));
        }
        d.put("exercise_logs",fitness_logs);



        d.put("workout_description",workout.workout_description);
        json.put("fitness_workout_json", d);
        json.put("user_id",user_id);
        // Offset in hours from the zone's seconds. For example, 19800 seconds gives 5.5, which %g
        // formats as "5.50000". Locale.US keeps the decimal point a dot.
        Double t = Globals.getInstance().getTimeZoneSeconds(time_zone)/3600.0;

        json.put("timezone",String.format(Locale.US,"%g",t));

        json.put("timezone_id",time_zone);


        // The sync timestamp is reading_on in epoch milliseconds.
        json.put("timestamp",reading_on.getTime());
        // getYear counts from 1900, so any deleted_on after 1900 sets the deleted flag. A null
        // deleted_on never does.
        if(deleted_on!=null && deleted_on.getYear()>0){
                json.put("deleted",true);
        }

        return json;
    }

    /**
     * This overload returns null. The payload comes only from the Database overload.
     */
    public JSONObject toJSONObject() {
        return null;
    }

    /**
     * Only keys present in the JSON overwrite fields, and updated_on is never set here. When both
     * keys exist, remoteid is read after uuid and wins.
     */
    public void InitWithJSONObject(JSONObject dic) throws JSONException {

        if(dic.has("uuid"))
        {
            this.uuid=dic.getString("uuid");
        }
        if(dic.has("remoteid"))
        {
            this.uuid=dic.getString("remoteid");
        }

        if(dic.has("id")){

            server_id = dic.getString("id");

        }
        if(dic.has("workout_name"))
        {
            this.workout_name=dic.getString("workout_name");
        }
        if(dic.has("workout_uuid"))
        {
            this.workout_uuid=dic.getString("workout_uuid");
        }



        if(dic.has("fitness_workout_json")) {
            JSONObject d = dic.getJSONObject("fitness_workout_json");
            this.fitness_workout_json = d.toString();
        }

        if(dic.has("timezone_id")){
            time_zone = dic.getString("timezone_id");
        }

        // One timestamp sets created_on, reading_on and reading_on_utc to the same instant.
        if(dic.has("timestamp")){
            Long ts = dic.getLong("timestamp");
            created_on = new Date(ts);
            reading_on = new Date(ts);

            reading_on_utc = new Date(ts);
        }

        // Reset first, so input without a true "deleted" flag leaves the log undeleted. A true
        // flag needs a "modified" value, or getLong throws a JSONException.
        deleted_on=null;
        if(dic.has("deleted"))
        {
            if(dic.getBoolean("deleted"))
            {
                Date deleted_on_server=new Date(dic.getLong("modified"));

                deleted_on=deleted_on_server;
            }
        }

    }

    /**
     * determine if this set of exercises has been logged by anyone
     * @param uid   workout uuid
     * @return true if exists
     */
    public boolean logExistsWithExercises(String uid,Database DB)
    {
        boolean returnValue=false;

        String sql="Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc"+
                ",created_on,updated_on,deleted_on,server_id,workout_uuid  from fitness_workout_logs  where workout_uuid=? and deleted_on=0 order by updated_on desc";
        Cursor c =DB.getReadableDatabase().rawQuery(sql, new String[] { uid });
        if(c.getCount()>0)
        {
            c.moveToFirst();
            String _uuid=c.getString(cIndex(c,"uuid"));
            DataLogFitnessTracker log=new DataLogFitnessTracker();
            ArrayList<DataLogFitnessTracker> logs=log.getHistoryForWorkoutLog(_uuid,false,DB);
            if(logs.size()>0)
            {
                returnValue=true;
            }

        }
        c.close();
        return returnValue;

    }
}

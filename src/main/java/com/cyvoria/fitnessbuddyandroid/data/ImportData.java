/*
 * Migrates records from older local tables into the current data model, and only when the stored
 * database version is below 3.0. Import stores the context, opens a Database with auto-sync off,
 * runs each import step in a fixed order, then calls submitChanges once after every step has
 * appended its objects to the Database lists. Each step reads old rows through raw SQL or a model
 * class's history query, reshapes them, usually marks them dirty, and adds them to a matching
 * Database collection. The shared context field is set only by Import and is read by every UTC
 * conversion, so the other methods depend on Import running first.
 */
package com.cyvoria.fitnessbuddyandroid.data;

import android.content.Context;
import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.bm.DataLogBMTracker;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedUserTag;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportData 
{
	/**
	 * Null until Import assigns it; passed to every convertToUTC call in this class.
	 */
	private Context context;
	
	/**
	 * Returns -1 when the cursor has no such column; only log_weight_id is checked before use, and
	 * the other lookups pass the index straight to the getters.
	 */
	public int cIndex(Cursor c,String columnName)
	{
		return c.getColumnIndex(columnName);
	}
	
	String getFormatedText(String text) {
		// Turns a null column value into "" so the later equalsIgnoreCase and length calls never
		// run on null.
		return text == null ? "" : text;
	}
	
	/**
	 * Each weight row yields one updated WT log and, when it holds body measurements, a separate
	 * new BM log; both collections are filled in the same pass.
	 */
	void importBMDataUpdateWTTags(Database DB)
	{
		// The range runs from the epoch to the current time, so every reading up to now is
		// included and any reading dated later is left out.
		Long from = new Date(0).getTime();
		Long to = (new Date()).getTime();
		String sql = "select log_weight_id,uuid,user_id,weight,abdomen,hip,arms,neck,calf,thigh,chest,waist,dress_size,body_fat,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on,tags,height FROM log_weight_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
		
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(from),String.valueOf(to)});
		while(c.moveToNext())
		{
			DataLogWTTracker dataLog = new DataLogWTTracker();
			
			if(cIndex(c, "log_weight_id")>-1)
				dataLog.setPrimaryKey(c.getInt(cIndex(c, "log_weight_id")));
			dataLog.setUUID(c.getString(cIndex(c, "uuid")));
			dataLog.user_id=c.getLong(cIndex(c, "user_id"));
			dataLog.weight=c.getFloat(cIndex(c, "weight"));
			dataLog.abdomen=c.getFloat(cIndex(c, "abdomen"));		
			dataLog.hip = c.getFloat(cIndex(c, "hip"));
			dataLog.arms = c.getFloat(cIndex(c, "arms"));
			dataLog.neck = c.getFloat(cIndex(c, "neck"));
			dataLog.calf = c.getFloat(cIndex(c,"calf"));
			dataLog.thigh = c.getFloat(cIndex(c, "thigh"));
			dataLog.chest=c.getFloat(cIndex(c, "chest"));		
			dataLog.body_fat=c.getInt(cIndex(c, "body_fat"));
			dataLog.dress_size =c.getInt(cIndex(c, "dress_size"));
			dataLog.waist=c.getFloat(cIndex(c, "waist"));
			dataLog.notes=c.getString(cIndex(c, "notes"));
			dataLog.time_zone =c.getString(cIndex(c, "time_zone"));
			dataLog.reading_on=new Date(c.getLong(cIndex(c, "reading_on")));
			dataLog.reading_on_utc=new Date(c.getLong(cIndex(c, "reading_on_utc")));
			dataLog.created_on=new Date(c.getLong(cIndex(c,"created_on")));
			dataLog.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
			// The query already keeps only rows with deleted_on=0, so this always ends in the null
			// branch.
			if(c.getLong(cIndex(c, "deleted_on"))<=0)
				dataLog.deleted_on=null;
			else
				dataLog.deleted_on=new Date(c.getLong(cIndex(c, "deleted_on")));
			
			// Both tag lists are loaded by the log's uuid and must be present before the tag
			// string is built below.
			dataLog.defaultTags =  new DataSelectedDefaultTags().getTagsOnLogUUID(dataLog.uuid, DB);
			dataLog.localTags =  new DataSelectedUserTag().getTagsOnLogUUID(dataLog.uuid, DB);
			
			// create one bmTracker
			if(dataLog.abdomen>0 || dataLog.calf>0 || dataLog.arms>0 || dataLog.chest>0 || dataLog.dress_size>=0 || dataLog.hip>0 || dataLog.neck>0 || dataLog.thigh>0 || dataLog.waist>0 ||dataLog.body_fat>0)
			{
				// Reached when any measurement is positive or dress_size is at least 0, so a row
				// with every value 0 and dress size 0 still produces a BM log.
				DataLogBMTracker bmLog = new DataLogBMTracker();
				bmLog.neck = dataLog.neck;	
				bmLog.abdomen = dataLog.abdomen;
				// The old table has one value per limb, so it is copied to both the left and right
				// fields.
				bmLog.Larms = bmLog.Rarms = dataLog.arms;
				bmLog.Lcalf = bmLog.Rcalf = dataLog.calf;
				bmLog.chest = dataLog.chest;
				bmLog.hip = dataLog.hip;
				bmLog.Lthigh = bmLog.Rthigh = dataLog.thigh;
				bmLog.waist = dataLog.waist;
				bmLog.body_fat = dataLog.body_fat;
				// The integer dress size becomes its decimal text, for example 12 becomes "12".
				bmLog.dress_size  = String.format("%d", dataLog.dress_size);
				bmLog.reading_on = dataLog.reading_on;
				// The UTC reading is recomputed from the local reading time rather than copied
				// from the old reading_on_utc column.
				bmLog.reading_on_utc = Globals.getInstance().convertToUTC(bmLog.reading_on,context);
				bmLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
				bmLog.time_zone = Globals.getInstance().getTimeZoneNameFromID(dataLog.time_zone);
				// A fresh uuid keeps the BM log distinct from the WT row it was split from.
				bmLog.uuid = Globals.getInstance().getUUID();
				bmLog.created_on = dataLog.created_on;
				bmLog.deleted_on = null;
				bmLog.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
				DB.dataLogBMTrackers.add(bmLog);
			}
			
			// Builds a comma-joined tag string, default tags first and then user tags, skipping
			// deleted ones; a default tag "Morning" and a user tag "Gym" give "Morning,Gym".
			String ctags = "";
			for ( int j = 0; j < dataLog.defaultTags.size(); ++ j ){
				DataSelectedDefaultTags t = dataLog.defaultTags.get(j);
				if(t.deleted_on!=null) continue;
				if(ctags.length()>0)
					ctags = ctags +"," + t.defaultTag.tag_name;
				else
					ctags = t.defaultTag.tag_name;
			}
			for ( int j = 0; j < dataLog.localTags.size(); ++ j ){
				DataSelectedUserTag t = dataLog.localTags.get(j);
				if(t.deleted_on!=null) continue;
				if(ctags.length()>0)
					ctags = ctags +"," + t.localTag.tag_name;
				else
					ctags = t.localTag.tag_name;
			}
			dataLog.time_zone =Globals.getInstance().getTimeZoneNameFromID(dataLog.time_zone);
			dataLog.tags = ctags;
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
			dataLog.dirty = true;
			
			DB.dataLogWTTrackers.add(dataLog);
		}
		c.close();
	}
	
	/**
	 * Reruns the weight import's tag flattening for blood pressure logs, taking the rows from
	 * getHistoryData instead of raw SQL.
	 */
	void importBPData(Database DB)
	{
		Date from = new Date(0);
		Date to = new Date();
		DataLogBPTracker log = new DataLogBPTracker();
		ArrayList<DataLogBPTracker> data = log.getHistoryData(from, to,DB);
		for ( DataLogBPTracker dataLog : data) {
			dataLog.defaultTags =  new DataSelectedDefaultTags().getTagsOnLogUUID(dataLog.uuid, DB);
			dataLog.localTags =  new DataSelectedUserTag().getTagsOnLogUUID(dataLog.uuid, DB);
			String ctags = "";
			for ( int j = 0; j < dataLog.defaultTags.size(); ++ j ){
				DataSelectedDefaultTags t = dataLog.defaultTags.get(j);
				if(t.deleted_on!=null) continue;
				if(ctags.length()>0)
					ctags += "," + t.defaultTag.tag_name;
				else
					ctags = t.defaultTag.tag_name;
			}
			for ( int j = 0; j < dataLog.localTags.size(); ++ j ){
				DataSelectedUserTag t = dataLog.localTags.get(j);
				if(t.deleted_on!=null) continue;
				if(ctags.length()>0)
					ctags += "," + t.localTag.tag_name;
				else
					ctags = t.localTag.tag_name;
			}
			// Converts the stored time zone ID to its name, as the other imports do.
			dataLog.time_zone =Globals.getInstance().getTimeZoneNameFromID(dataLog.time_zone);
			dataLog.tags =  ctags;
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
			dataLog.dirty = true;
			DB.dataLogBPTrackers.add(dataLog);
		}
	}
	
	/**
	 * Attaches each fitness log that has no workout log to a generated per-day workout log,
	 * creating one per distinct formatted date.
	 */
	void importFitnessLogs(Database DB)
	{
		Date from = new Date(0);
		Date to = new Date();
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		ArrayList<DataLogFitnessTracker> data = log.getHistoryData(from, to, DB);
		// one generated workout log per day, keyed by its name
		JSONObject dic = new JSONObject();
		for(DataLogFitnessTracker dataLog : data)
		{
			dataLog.time_zone =Globals.getInstance().getTimeZoneNameFromID(dataLog.time_zone);
			dataLog.reading_on_utc=Globals.getInstance().resetFromDate(dataLog.reading_on_utc);
			// The date text is formatted in the log's own time zone, so the day grouping follows
			// local days rather than UTC days.
			dataLog.reading_on_date = Globals.getInstance().getFormatedDateString(dataLog.reading_on, "MMM dd, yyyy", dataLog.time_zone);
			// Logs that already carry a workout_log_uuid keep it and are only marked dirty.
			if(dataLog.workout_log_uuid.length()<1){
				
				
				DataFitnessWorkoutLog wlog = null;
				try {
					// JSONObject.get throws JSONException for a missing key; the catch leaves wlog
					// null, which means no log exists yet for that day.
					wlog = (DataFitnessWorkoutLog) dic.get("Workout ("+dataLog.reading_on_date+")");
				} catch (JSONException e1) {
				}
				// The first log of a day creates the workout log; later logs with the same date
				// text reuse it from dic.
				if(wlog==null){
				
					wlog = new DataFitnessWorkoutLog();
					wlog.uuid = Globals.getInstance().getUUID();
					wlog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
					wlog.workout_name ="Workout ("+dataLog.reading_on_date+")";
					wlog.workout = null;
					wlog.time_zone = dataLog.time_zone;
					wlog.workout_uuid = "";
					wlog.created_on = Globals.getInstance().convertToUTC(new Date(),context);
					wlog.reading_on = dataLog.reading_on;
					wlog.reading_on_utc = Globals.getInstance().convertToUTC(dataLog.reading_on,context);
					wlog.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
					wlog.deleted_on = null;
					wlog.dirty = true;
					
					// Added to the Database before it is cached, so each generated workout log is
					// queued exactly once.
					DB.dataFitnessWorkoutLogs.add(wlog);
					
					try {
						dic.put(wlog.workout_name, wlog);
					} catch (JSONException e) {
					}
				}
				dataLog.workout_log_uuid = wlog.uuid;
			}
			dataLog.dirty = true;
			DB.dataLogFitnessTrackers.add(dataLog);
		}
		
		
	}
	
	/**
	 * Each non-deleted favorite becomes a "favorite" label on an exercise, numbered 1, 2, 3 and so
	 * on in created_on order.
	 */
	void importFavorites(Database DB){	
		String sql = "Select exercise_id from fitness_my_fav_exercises where deleted_on=0 order by created_on";
		
		Cursor c  = DB.getReadableDatabase().rawQuery(sql, null);
		int orderIndex = 1;
		while (c.moveToNext()) {
			DataObjectLabel fav = new DataObjectLabel();
			fav.created_on = Globals.getInstance().convertToUTC(new Date(),context);
			fav.object_type = "exercise";
			fav.label_type = "favorite";
			fav.uuid = Globals.getInstance().getUUID();
			// The old exercise_id is stored as text in object_uuid.
			fav.object_uuid = c.getString(cIndex(c, "exercise_id"));
			fav.deleted_on = null;
			fav.sort_order = orderIndex;
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
			DB.dataObjectLabels.add(fav);
			orderIndex++;
		}
		c.close();
 }
	
	/**
	 * Called by importWorkouts once per workout, after that workout has been added, so each
	 * workout is queued ahead of its exercises.
	 */
	void importWorkoutsExercise(String workout_uuid,Database DB){
		DataFitnessWorkoutExercise log;
		String sql = "select favorite_exercise_id,user_id,fitness_favorite_uuid,exercise_id,created_on,updated_on,deleted_on,sort_order,custom_exericse_uuid,type,h_name,uuid from fitness_favorite_exercises where fitness_favorite_uuid=? and deleted_on=0 order by sort_order,created_on";
		
		Cursor cc = DB.getReadableDatabase().rawQuery(sql, new String[]{workout_uuid});
		while (cc.moveToNext()) {
			log = new DataFitnessWorkoutExercise();
			log.uuid = getFormatedText(cc.getString(cIndex(cc,"uuid")));
			log.workout_uuid = getFormatedText(cc.getString(cIndex(cc,"fitness_favorite_uuid")));
			log.type = getFormatedText(cc.getString(cIndex(cc,"type")));
			log.exercise_type = getFormatedText(cc.getString(cIndex(cc,"type")));
			// Header rows keep "header" in type but get an empty exercise_type, so they fall
			// through to the search-exercise branch.
			if(log.exercise_type.equalsIgnoreCase("header"))
				log.exercise_type="";
			if(log.exercise_type.equalsIgnoreCase("Custom")){
				log.exercise_id = getFormatedText(cc.getString(cIndex(cc,"custom_exericse_uuid")));
				log.exercise = new DataFitnessCustomExercises(log.exercise_id, DB);
			}else{
				// The integer id is formatted as text and parsed back to look up the search
				// exercise.
				log.exercise_id = String.format("%d", cc.getInt(cIndex(cc,"exercise_id")));
				log.exercise = new DataFitnessSearchExercises(DB,Integer.parseInt( (log.exercise_id.length()>0)? log.exercise_id:"-1"));
			}
			
			
			log.sort_order=cc.getInt(cIndex(cc,"sort_order"));
			log.hname = getFormatedText(cc.getString(cIndex(cc, "h_name")));
			// Param details are generated when absent so they exist before the default JSON is
			// built.
			if (log.exercise.param_Details == null)
				log.exercise.generateParamDetails(DB);
			JSONObject d = new JSONObject();
			// Moves param_order out of the generated params so the result has the form
			// {"param_order": ..., "params": {...}}; any exception is swallowed, leaving d with
			// whatever was put before it.
			try {
				JSONObject params = log.generateDefaultJson();
				d.put("param_order", params.get("param_order"));
				params.remove("param_order");
				d.put("params", params);
			} catch (Exception e) {
		    }
			
			log.workout_exercise_json = d.toString();
			log.server_id = "";
			log.created_on = new Date(cc.getLong(cIndex(cc,"created_on")));
			log.updated_on = new Date(cc.getLong(cIndex(cc,"updated_on")));
			log.deleted_on = null;
			log.dirty =  true;
			DB.dataFitnessWorkoutExercises.add(log);
		}
		cc.close();
	}
	
	
	/**
	 * Workouts are read in name order; each is queued and then its exercises are imported right
	 * away.
	 */
	void importWorkouts(Database DB)
	{
		String sql = "select favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on,server_id from fitness_favorites where  deleted_on=0 order by favorite_name";
		DataFitnessWorkout dataLogWorkout;
		Cursor c  = DB.getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			dataLogWorkout= new DataFitnessWorkout();
			dataLogWorkout.user_id = Long.parseLong(Globals.getInstance().getAccountId());
			dataLogWorkout.created_on = new Date(c.getLong(cIndex(c,"created_on")));
			dataLogWorkout.uuid  = c.getString(cIndex(c,"favorite_uuid"));
			dataLogWorkout.workout_name = c.getString(cIndex(c, "favorite_name"));
			dataLogWorkout.workout_type = "Custom";
			dataLogWorkout.originator_uuid = "";
			// Every imported workout gets the same sort order of 9999.
			dataLogWorkout.sort_order = 9999;
			dataLogWorkout.isCircuit = false;
			dataLogWorkout.updated_on  = Globals.getInstance().convertToUTC(new Date(),context);
			dataLogWorkout.deleted_on = null;
			
			DB.dataFitnessWorkouts.add(dataLogWorkout);
			
			importWorkoutsExercise(dataLogWorkout.uuid, DB);
		}
		c.close();
	}
	
	
	/**
	 * Custom exercises are requeued with both created_on and updated_on reset to the current UTC
	 * time.
	 */
	void importCustomExercise(Database DB)
	{
		ArrayList<DataFitnessCustomExercises> data = new DataFitnessCustomExercises().getCustomExercises(DB);
		for (DataFitnessCustomExercises ex : data) {
			ex.updated_on = Globals.getInstance().convertToUTC(new Date(),context);
			ex.created_on = Globals.getInstance().convertToUTC(new Date(),context);
			ex.dirty = true;
			DB.dataFitnessCustomExercises.add(ex);
		}
	}
	
	
	public void Import(Context c)
	{
		context = c;
		// Skips the whole migration when the database version is already 3.0 or higher.
		if(Globals.getInstance().getCurrentDBVersion(c)<3.0)
		{
			Database DB = new Database(c,true);
			// Auto-sync is turned off while the import steps fill the Database lists.
			DB.setAutoSync(false);
			
			importBMDataUpdateWTTags(DB);
			importBPData(DB);
			
			// Workouts and their exercises are queued before favorites, fitness logs and custom
			// exercises.
			importWorkouts(DB);
			importFavorites(DB);
			importFitnessLogs(DB);
			importCustomExercise(DB);
			
			// One submit follows all six import steps.
			DB.submitChanges();
		}
	}
	
}

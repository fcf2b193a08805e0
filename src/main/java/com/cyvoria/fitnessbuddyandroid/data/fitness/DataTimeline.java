/*
 * Builds the workout history timeline from workout logs and their logged exercises. getPagedData
 * (paged, through a temp table) and getHistoryData (by date range) each walk the logs that are not
 * deleted. For every log they call getHistoryForWorkoutLog to load its exercise entries, with
 * parameter values and workout details, and then filteredList to group those entries under one
 * header row per exercise. Logs with no entries are left out. Each result is a map of reading
 * date, grouped entries and an expanded flag.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataTimeline extends DataLogFitnessTracker {

    /**
     * The workout log and workout joined to this entry; header rows share the object of the entry
     * they were made from.
     */
    public DataFitnessWorkoutLog workoutLog;
    /**
     * 1-based set number; getHistoryForWorkoutLog sets the entry's position, and filteredList
     * renumbers it within its exercise group.
     */
    public Integer sets;
    /**
     * True only on the synthetic group rows created by filteredList.
     */
    public boolean header;


    /**
     * Returns {Integer totalRecords, ArrayList of maps}. index is a 1-based rank into the
     * newest-first order, so index 1 with limit 10 returns ranks 1 to 10. Because the temp table
     * is rebuilt on each call, ranks are renumbered after any change to the logs.
     */
    public Object[] getPagedData(Integer index, Integer limit, ArrayList<String> expandedList,boolean isPro, Database DB) {

        // The temp table is dropped first, so each call rebuilds it from the current logs.
        String sql = "DROP TABLE IF EXISTS TempWorkoutLogs";
        DB.getWritableDatabase().execSQL(sql);

        sql = "CREATE  TEMP TABLE  TempWorkoutLogs (wrk_row_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
                "reading_on_utc datetime ," +
                "workout_log_uuid VARCHAR(255) ," +
                "time_zone VARCHAR(255))";

        DB.getWritableDatabase().execSQL(sql);

        // Inserting in descending reading_on_utc order makes the autoincrement wrk_row_id the rank
        // of each log, newest first.
        sql = "insert into  TempWorkoutLogs (reading_on_utc,workout_log_uuid,time_zone) " +
                "Select reading_on,uuid,time_zone from fitness_workout_logs  where deleted_on=0 " + " order by  reading_on_utc desc ";
        DB.getWritableDatabase().execSQL(sql);


        sql = "Select reading_on_utc,workout_log_uuid,time_zone from TempWorkoutLogs where wrk_row_id >= ? order by wrk_row_id limit ?";

        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{index.toString(),limit.toString()});
        java.util.ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
        int tdelta = 0;
        while (c.moveToNext()) {

            Date _reading_on = new Date(c.getLong(cIndex(c, "reading_on_utc")));

            String _workout_log_uuid = c.getString(cIndex(c, "workout_log_uuid"));

            ArrayList<DataTimeline> sortedExercises = getHistoryForWorkoutLog(_workout_log_uuid, DB, isPro);


            if (sortedExercises.size() > 0) {


                // filtered list

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", _reading_on);
                data.put("value", filteredList(sortedExercises));
                if (expandedList.contains(_workout_log_uuid))
                    data.put("expanded", "1");
                else
                    data.put("expanded", "0");
                data.put("reading_on", _reading_on);
                returnValue.add(data);
            }else{
                // Counts logs on this page that have no entries, so the total can leave them out.
                tdelta++;
            }
        }
        c.close();

        //get total records
        Integer totalRecords = 0;
        sql = "Select count(*) from TempWorkoutLogs";

        c = DB.getReadableDatabase().rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            totalRecords = c.getInt(0);
        }
        // Only logs skipped on the current page are subtracted; empty logs on other pages still
        // count toward the total.
        totalRecords = totalRecords - tdelta;

        c.close();


        return new Object[]{totalRecords, returnValue};
    }

    /**
     * Both bounds are inclusive, and logs on the same reading time are ordered by uuid; showIndex
     * does not affect the result.
     */
    public ArrayList<Map<String, Object>> getHistoryData(Date fromDate,
                                                         Date toDate,
                                                         ArrayList<String> expandedList,
                                                         boolean showIndex, boolean isPro, Database DB) {

        String sql = "Select reading_on,uuid,time_zone,workout_name from fitness_workout_logs  where (reading_on>=? and reading_on<=?) and deleted_on=0  order by  reading_on desc,uuid";
        double from = (double) (fromDate.getTime());
        double to = (double) (toDate.getTime());

        Cursor c = DB.getReadableDatabase().rawQuery(
                sql,
                new String[]{String.valueOf(from),
                        String.valueOf(to)});
        java.util.ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
        while (c.moveToNext()) {


            Date _reading_on = new Date(c.getLong(cIndex(c, "reading_on")));

            String _workout_log_uuid = c.getString(cIndex(c, "uuid"));

            ArrayList<DataTimeline> sortedExercises = getHistoryForWorkoutLog(_workout_log_uuid, DB, isPro);

            if (sortedExercises.size() > 0) {

                //filtered list

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", _reading_on);
                data.put("value", filteredList(sortedExercises));
                if (expandedList.contains(_workout_log_uuid))
                    data.put("expanded", "1");
                else
                    data.put("expanded", "0");
                data.put("reading_on", _reading_on);
                returnValue.add(data);
            }
        }
        c.close();
        return returnValue;
    }

    /**
     * Columns are read by position, so indices 0 to 34 must keep the SELECT order. The inner join
     * drops entries whose workout log row is missing, while the left joins leave workout and
     * exercise fields null when those rows are absent. Entries come newest first, and sets is each
     * entry's 1-based position.
     */
    public ArrayList<DataTimeline> getHistoryForWorkoutLog(String log_uuid, Database DB, boolean isPro) {
        String sql = "Select lft.log_fitness_id,lft.uuid,lft.user_id,lft.exercise_id,lft.fitness_values,lft.notes,lft.time_zone,lft.reading_on,lft.reading_on_utc,lft.created_on,lft.updated_on,lft.deleted_on,lft.custom_exericse_uuid,lft.exercise_type,lft.server_id,lft.workout_log_uuid," +
                "e.exercise_name,e.exercise_desc,e.params," +
                "fwl.fitness_workout_log_id,fwl.uuid,fwl.user_id,fwl.workout_name,fwl.fitness_workout_json,fwl.time_zone,fwl.reading_on,fwl.reading_on_utc,fwl.created_on,fwl.updated_on,fwl.deleted_on,fwl.server_id,fwl.workout_uuid," +
                "fw.workout_category,fw.workout_image, fw.workout_type " +
                "from log_fitness_tracker lft inner join fitness_workout_logs fwl on lft.workout_log_uuid=fwl.uuid left join fitness_workout fw on fwl.workout_uuid=fw.workout_uuid left join fitness_exercises e " +
                "on lft.exercise_id=e.exercise_id  where  lft.deleted_on=0 and lft.workout_log_uuid=? order by lft.reading_on desc";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{log_uuid});
        java.util.ArrayList<DataTimeline> returnValue = new ArrayList<DataTimeline>();

        while (c.moveToNext()) {
            DataTimeline log = new DataTimeline();
            log.log_fitness_id = c.getInt(0);
            log.uuid = c.getString(1);
            log.user_id = c.getLong(2);
            log.exercise_id = c.getInt(3);
            log.values = c.getString(4);

            log.notes = c.getString(5);
            if (null == log.notes) log.notes = "";

            log.time_zone = c.getString(6);
            log.reading_on = new Date(c.getLong(7));
            log.reading_on_utc = new Date(c.getLong(8));
            log.created_on = new Date(c.getLong(9));
            log.updated_on = new Date(c.getLong(10));
            log.deleted_on = new Date(c.getLong(11));
            log.custom_exericse_uuid = c.getString(12);

            log.exercise_type = c.getString(13);
            if (null == log.exercise_type) log.exercise_type = "";

            log.server_id = c.getString(14);
            log.workout_log_uuid = c.getString(15);

            if (log.exercise_type.equalsIgnoreCase("Custom")) {
                log.exercise = new DataFitnessCustomExercises(log.custom_exericse_uuid, DB);
                // fitness_values is pipe-separated, one value per parameter in order.
                String[] param_Values = log.values.split("\\|");
                // Custom exercises get category -1 and search exercises get 1, which keeps the two
                // kinds apart.
                log.exercise.category_id=-1;
                if (log.exercise.param_Details.size() > 0) {
                    DataParamDetail[] pds = log.exercise.param_Details.toArray(
                            new DataParamDetail[log.exercise.param_Details.size()]);
                    for (int i = 0; i < log.exercise.param_Details.size(); i++) {

                        DataParamDetail param = pds[i];

                        // A parameter without a stored value is treated as empty and becomes "-1".
                        param.param_value = param_Values.length > i ? param_Values[i] : "";
                        String ps = param.param_value;
                        if (null == ps) ps = "";
                        if (ps.length() < 1) param.param_value = "-1";
                    }
                }
            } else {
                String[] param_Values = log.values.split("\\|");
                log.exercise = new DataFitnessSearchExercises();
                log.exercise.category_id=1;
                log.exercise_id = log.exercise_id;
                log.exercise.ex_id = log.exercise_id;
                log.exercise.exercise_name = c.getString(16);
                log.exercise.exercise_desc = c.getString(17);
                log.exercise.params = c.getString(18);
                if (null != log.exercise.params && log.exercise.params.length() > 0) {
                    log.exercise.param_Details = new ArrayList<DataParamDetail>();
                    // params is a pipe-separated list of numeric parameter detail ids, and each
                    // one is loaded from the database.
                    String[] ps = log.exercise.params.split("\\|");
                    if (ps.length > 0) {
                        for (int i = 0; i < ps.length; i++) {
                            int detailId = Integer.parseInt(ps[i]);
                            DataParamDetail param = new DataParamDetail(DB, detailId);
                            // Parameters beyond the stored values reuse the first value; for
                            // example, params "3|5" with values "12" give both "12".
                            if (param_Values.length > i)
                                param.param_value = param_Values[i];
                            else
                                param.param_value = param_Values[0];

                            String prm = param.param_value;
                            if (null == prm) prm = "";
                            if (prm.length() < 1) param.param_value = "-1";
                            log.exercise.param_Details.add(param);
                        }
                    }
                }
                // The thumbnail file name is built from the exercise name, so "Squat" gives
                // thumb-Squat-a.jpg.
                log.exercise.img = "thumb-" + log.exercise.exercise_name + "-a.jpg";

            }
            log.workoutLog = new DataFitnessWorkoutLog();
            log.workoutLog.fitness_workout_log_id = c.getInt(19);
            log.workoutLog.uuid = c.getString(20);
            log.workoutLog.user_id = c.getLong(21);
            log.workoutLog.workout_name = c.getString(22);
            log.workoutLog.fitness_workout_json = c.getString(23);
            if (null == log.workoutLog.fitness_workout_json)
                log.workoutLog.fitness_workout_json = "";
            log.workoutLog.time_zone = c.getString(24);
            log.workoutLog.reading_on = new Date(c.getLong(25));
            log.workoutLog.reading_on_utc = new Date(c.getLong(26));
            log.workoutLog.created_on = new Date(c.getLong(27));
            log.workoutLog.updated_on = new Date(c.getLong(28));
            log.workoutLog.deleted_on = new Date(c.getLong(29));
            log.workoutLog.server_id = c.getString(30);
            if (null == log.workoutLog.server_id) log.workoutLog.server_id = "";
            log.workoutLog.workout_uuid = c.getString(31);
            if (null == log.workoutLog.workout_uuid) log.workoutLog.workout_uuid = "";
            log.workoutLog.workout = new DataFitnessWorkout();
            log.workoutLog.workout.workout_category = c.getString(32);
            log.workoutLog.workout.workout_image = c.getString(33);
            log.workoutLog.workout.workout_type = c.getString(34);


            log.sets = returnValue.size() + 1;
            returnValue.add(log);
        }
        c.close();
        return returnValue;

    }

    /**
     * Groups entries by exercise, using the custom exercise uuid for custom entries and
     * exercise_id for the others. Each group is a new header row followed by its entries. Groups
     * keep the order in which each exercise first appears; entries that are already in the result
     * or are headers are skipped by the check below.
     */
    ArrayList<DataTimeline> filteredList(ArrayList<DataTimeline> sortedList) {
        ArrayList<DataTimeline> filteredList = new ArrayList<DataTimeline>();
        for (DataTimeline log : sortedList
                ) {
            if (!filteredList.contains(log) && !log.header) {
                ArrayList<DataTimeline> data = new ArrayList<DataTimeline>();
                for (int k = 0; k < sortedList.size(); k++) {
                    DataTimeline lhs = sortedList.get(k);

                    String exid1 = lhs.exercise_id.toString();
                    if (lhs.exercise_type.equalsIgnoreCase("custom"))
                        exid1 = lhs.custom_exericse_uuid;

                    String exid2 = log.exercise_id.toString();
                    if (log.exercise_type.equalsIgnoreCase("custom"))
                        exid2 = log.custom_exericse_uuid;


                    if (exid1
                            .equalsIgnoreCase(exid2) ) {
                        data.add(lhs);
                    }
                }

                DataTimeline tx = new DataTimeline();
                tx.workoutLog = log.workoutLog;
                tx.time_zone = log.time_zone;
                tx.exercise = log.exercise;
                tx.exercise_type = log.exercise_type;
                tx.reading_on = log.reading_on;
                tx.exercise_id = log.exercise_id;
                tx.custom_exericse_uuid = log.custom_exericse_uuid;
                tx.workout_log_uuid = log.workout_log_uuid;
                tx.header = true;
                filteredList.add(tx);

                // The input is newest first, so walking backwards puts the oldest entry first and
                // numbers it set 1; a group at positions 0, 1 and 2 gets sets 3, 2 and 1.
                for (int i = data.size() - 1; i >= 0; i--) {
                    DataTimeline ex = data.get(i);
                    if (!ex.header) {
                        ex.header = false;
                        ex.sets = data.size() - i;
                        filteredList.add(ex);
                    }
                }
            }
        }

        return filteredList;
    }

}

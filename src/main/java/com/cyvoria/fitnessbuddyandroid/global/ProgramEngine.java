/*
 * Keeps the user's workout-program schedule in step between a remote schedules API and a settings
 * JSON object held by TP_Global. getSchedule pulls the active schedule and caches the program,
 * days, goal, experience and schedule id in settings, and postToServer sends those settings back
 * as a new or updated schedule. checkState caches the server's next state, downloadNextWorkout
 * follows its workout link to cache the current workout, and logWorkout reports that workout. Ids
 * whose log call fails wait in a comma-separated "workout_queue" string in SharedPreferences until
 * processWorkoutQueue retries them. Most calls read the cached schedule id, so a schedule must
 * have been stored first, and every network result reaches callers through listener callbacks.
 */
package com.cyvoria.fitnessbuddyandroid.global;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.Log;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: all state lives in the settings object, in SharedPreferences or in the static counter
 * below, never in instance fields that callers set.
 */
public class ProgramEngine
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ProgramEngine sharedInstance;
    /**
     * Message of the exception passed to scheduleListener.failure when the server reports no
     * active schedule; callers can compare getMessage with it to tell that case from real errors.
     */
    public static String EXCEPTION_NO_ACTIVE_SCHEDULE = "No active schedule";
    /**
     * Number of queued log calls still pending in processWorkoutQueue. It is static, so every
     * caller shares it: each started call adds one, each callback takes one away, and the queue is
     * saved when it reaches zero or below.
     */
    static int i=0;

    private ProgramEngine()
    {

    }
    public static ProgramEngine getInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new ProgramEngine();
        }
        return  sharedInstance;
    }

    /**
     * Fetches the active schedule and, on success, caches it in settings before calling
     * schedule.success; an empty result clears the cached schedule fields and reports
     * EXCEPTION_NO_ACTIVE_SCHEDULE.
     */
    public void getSchedule(final scheduleListener schedule, final Context context)
    {
        AZHCIApi.asyncJsonCallAPI("/programs/v1/schedules/active","GET", null, new AZHCIApi.IProtocolAZHCIApi() {
            @Override
            public void onSuccess(AZHCIApiResponse resp) {
                try {
                    JSONObject dicSchedule = null;
                    // Only the first element of "data" is used; an empty array is treated the same
                    // as having no active schedule.
                    JSONArray arr = resp.json.getJSONArray("data");
                    if (arr.length()>0)
                    {
                        dicSchedule = arr.getJSONObject(0);
                    }

                    if (dicSchedule != null)
                    {
                        JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);
                        DataProgram prog = new DataProgram();
                        prog.program_id = dicSchedule.getLong("program_id");
                        // server_id holds the same id as decimal text; Locale.US keeps the digits
                        // ASCII whatever the device locale is.
                        prog.server_id = String.format(Locale.US, "%d", dicSchedule.getLong("program_id"));
                        prog.program_name = dicSchedule.getString("program_name");
                        prog.program_description = dicSchedule.getString("program_desc");
                        // The program is stored as a JSON string, not a nested object, so
                        // getProgram and postToServer must parse it back.
                        settings.put("program", prog.toJSONObject().toString());
                        // decode schedule days

                        JSONArray sdays = dicSchedule.getJSONArray("workout_days");
                        ArrayList<String> days = new ArrayList<String>(4);
                        // Maps numeric days 0 to 6 to names, Sunday first; for example ["1","3"]
                        // gives [MON, WED]. A non-numeric entry makes Integer.valueOf throw, which
                        // the outer catch reports as failure; a number outside 0 to 6 adds an
                        // empty string.
                        for (int i = 0; i<sdays.length(); i++)
                        {
                            String s = sdays.getString(i);
                            String day = "";
                            switch (Integer.valueOf(s))
                            {
                                case 0:
                                    day = "SUN";
                                    break;
                                case 1:
                                    day = "MON";
                                    break;
                                case 2:
                                    day = "TUE" ;
                                    break;
                                case 3:
                                    day = "WED" ;
                                    break;
                                case 4:
                                    day = "THU";
                                    break;
                                case 5:
                                    day = "FRI" ;
                                    break;
                                case 6:
                                    day = "SAT";
                                    break;
                            }

                            days.add(day);
                        }
                        // The server's own schedule_days wins when present; otherwise the list's
                        // toString form such as "[MON, WED]" is stored, which postToServer splits
                        // on commas and matches by substring, so the brackets and spaces do not
                        // matter.
                        if (dicSchedule.has("schedule_days")) {
                            settings.put("schedule_days",dicSchedule.get("schedule_days"));
                        }
                        else {
                            settings.put("schedule_days",days.toString());
                        }
                        settings.put("goal",dicSchedule.get("goal"));
                        settings.put("workout_experience", dicSchedule.get("experience"));
                        // Cleared only after its string form was stored, so the saved value keeps
                        // the days.
                        days.clear();
                        // The whole schedule object is saved, and its id is copied under
                        // schedule_id, where getScheduleId reads it.
                        settings.put("schedule",dicSchedule);
                        settings.put("schedule_id", dicSchedule.get("id"));
                        TP_Global.getInstance().setTPUserSettings(settings, context);
                        // Called only after the settings have been written back, so the listener
                        // can read the cached values.
                        schedule.success(dicSchedule);
                    }
                    else
                    {
                        // Removing these keys makes getProgram and getScheduleId return null;
                        // state and current_workout are left alone here, and clearProgram removes
                        // them.
                        JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);
                        settings.remove("schedule_id");
                        settings.remove("schedule_days");
                        settings.remove("goal");
                        settings.remove("workout_experience");
                        settings.remove("schedule");
                        settings.remove("program");
                        TP_Global.getInstance().setTPUserSettings(settings, context);
                        schedule.failure(new Exception(EXCEPTION_NO_ACTIVE_SCHEDULE));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    schedule.failure(e);
                }
            }

            @Override
            public void onError(Exception error) {
                schedule.failure(error);
            }
        }, context);
    }
    /**
     * Result callback for getSchedule: success receives the raw schedule object, failure any
     * error.
     */
    public interface scheduleListener{
        void success(JSONObject dic);
        void failure(Exception ex);
    }

    /**
     * Builds a schedule body from the cached settings and sends it; "POST" in any letter case
     * creates a schedule, any other method targets the cached schedule id. Settings must already
     * hold program, schedule_start_date, schedule_days, goal and workout_experience, or the
     * JSONException path reports failure.
     */
    public void postToServer(final String method,final POSTListerner pschedule,final Context context) {
        try {
            JSONObject dicSettings = TP_Global.getInstance().getTPUserSettings(context);

            // get program id
            JSONObject dicProgram = new JSONObject(dicSettings.getString("program"));

            // start date
            Date d = new Date(dicSettings.getLong("schedule_start_date"));
            // schedule_start_date is epoch milliseconds, formatted in UTC as ISO-8601 with
            // milliseconds and a literal Z, for example 0 becomes 1970-01-01T00:00:00.000Z.
            String sdate = Globals.getInstance().getFormatedDateString(d, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");

            //reminder_time
            Date d1;
            if(dicSettings.has("reminder_time")){
                d1 = new Date(dicSettings.getLong("reminder_time"));
            }
            else {
                  // Without a stored reminder time, epoch zero is sent, that is
                  // 1970-01-01T00:00:00.000Z.
                  d1 = new Date(0);
            }
            String sTime = Globals.getInstance().getFormatedDateString(d1, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
            // schedule days
            String schedule = dicSettings.getString("schedule_days");

            JSONArray sDays = new JSONArray();
            // Reverses getSchedule's mapping: each comma piece is matched by substring, so "[MON"
            // and " WED]" give 1 and 3; a piece matching no name adds nothing.
            String[] day = schedule.split(",");
            for (int i=0;i<day.length;i++)
            {
                if(day[i].contains("SUN")){
                    sDays.put(0);
                } else if (day[i].contains("MON")) {
                    sDays.put(1);
                }
                else if (day[i].contains("TUE")) {
                    sDays.put(2);
                } else if (day[i].contains("WED")) {
                    sDays.put(3);
                } else if (day[i].contains("THU")) {
                    sDays.put(4);
                } else if (day[i].contains("FRI")) {
                    sDays.put(5);
                } else if (day[i].contains("SAT")) {
                    sDays.put(6);
                }
            }

            // Local zone offset in hours formatted with %g, which gives six significant digits:
            // 19800 seconds becomes 5.5 and is sent as "5.50000", and -18000 becomes "-5.00000".
            String timezoneOffsetHeader = String.format(Locale.US, "%g",Globals.getInstance().getTimeZoneSeconds(Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName())) / 3600.0);
            if (Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName())!=null)
            Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
            JSONObject json = new JSONObject();
            json.put("program_id", dicProgram.get("id"));
            // goal and experience are formatted with %s so they are sent as strings even when
            // stored as numbers.
            json.put("goal", String.format("%s", dicSettings.get("goal")));
            json.put("experience", String.format("%s", dicSettings.get("workout_experience")));
            json.put("start_date", sdate);
            json.put("reminder_time",sTime);
            json.put("workout_days", sDays);
            json.put("timezone",Globals.getInstance().getLocalTimeZoneName());
            json.put("offset", timezoneOffsetHeader);


            String url;
            // A POST goes to the collection path; otherwise, for example for PUT, the path is
            // /programs/v1/schedules/ followed by the cached schedule id.
            if(method.equalsIgnoreCase("POST")){
                url = String.format("/programs/v1/schedules");
            }
            else{
                url = String.format("/programs/v1/schedules/%s", getInstance().getScheduleId(context));
            }

            Map<String, Object> params = new HashMap<String, Object>();
            // The body is passed as JSON text under the "json" key, whereas the log calls pass the
            // JSONObject itself.
            params.put("json", json.toString());

            AZHCIApi.asyncJsonCallAPI(url,method, params, new AZHCIApi.IProtocolAZHCIApi() {
                @Override
                public void onSuccess(AZHCIApiResponse resp) {
                    // Success is judged by the response holding schedule_id or id, not by status;
                    // the settings object read before the request is what gets written back,
                    // without the "upload" key.
                    if (resp.json.has("schedule_id") || resp.json.has("id")){
                        // we're good
                        dicSettings.remove("upload");
                        TP_Global.getInstance().setTPUserSettings(dicSettings, context);
                        if(pschedule!=null) {
                            pschedule.success(resp.json);
                        }
                        // allow caller to continue
                    } else {
                        // we might get here if error
                        // allow caller to display an error message
                        if(resp.errorDetail.length()>0) {
                           if(pschedule!=null) {
                               pschedule.failure(new Exception("Error occurred"));
                           }
                        } else if(pschedule!=null) {
                            pschedule.failure(new Exception("Error occurred"));
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    // As on the success path, a missing listener is allowed.
                    if(pschedule!=null) {
                        pschedule.failure(error);
                    }
                }
            }, context);
        } catch (JSONException e) {
            e.printStackTrace();
            if(pschedule!=null) {
                pschedule.failure(e);
            }
        }
    }
    /**
     * Result callback for postToServer; the listener may be null, and then results are dropped.
     */
    public interface POSTListerner
    {
        void success(JSONObject schedule);
        void failure(Exception ex);
    }

    /**
     * Retries logging every queued workout id and, once the shared counter falls to zero, saves
     * the ids that remain. Ids that succeed are removed, failed ones stay for the next run: a
     * queue "7,9" where 7 succeeds and 9 fails is saved as "9".
     */
    public void processWorkoutQueue(final Context context)
    {
        // This one list is shared by all callbacks below, and success callbacks remove from it.
        final ArrayList<String> array = getWorkoutQueue(context);
        for(final String s:array)
        {
            // Counted before the call starts so the callback's decrement always has a matching
            // increment.
            i++;
            // Each queued id triggers one call that logs that queued id s.
            logQueuedWorkout(s, new subscriptionListerner()
                       {
                           @Override
                           public void success(boolean success) {
                               array.remove(s);
                               i--;
                               // The list is written only when no call counted by i is still
                               // pending.
                               if(i<=0) {
                                   SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor = prefs.edit();
                                   // Joined with commas, the format getWorkoutQueue splits; an
                                   // empty list gives "", which getWorkoutQueue reads as an empty
                                   // queue.
                                   String joinedString = TextUtils.join(",", array);
                                   editor.putString("workout_queue", joinedString);
                                   editor.commit();
                               }
                           }

                           @Override
                           public void failure(Exception error) {
                               // A failed id is not removed, so it is saved again with the rest of
                               // the list.
                               i--;
                               if(i<=0)
                               {
                                   SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor = prefs.edit();
                                   String joinedString = TextUtils.join(",", array);
                                   editor.putString("workout_queue", joinedString);
                                   editor.commit();
                               }
                           }
                       }

                    , context);
        }
    }

    /**
     * Posts one workout id to the log path of the cached schedule; any response that reaches
     * onSuccess counts as success, whatever its body holds.
     */
    private void logQueuedWorkout(final String workoutId, final subscriptionListerner listner, final Context context)
    {
        JSONObject dicworkout = new JSONObject();
        try {
            dicworkout.put("workout_id", workoutId);
        } catch (JSONException e) {
            listner.failure(e);
            return;
        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        // The JSONObject itself goes in the params map, not its string form as in postToServer.
        data.put("json", dicworkout);

        AZHCIApi.asyncJsonCallAPI(String.format("/programs/v1/schedules/%s/log", getScheduleId(context)), "POST", data, new AZHCIApi.IProtocolAZHCIApi() {
            @Override
            public void onSuccess(AZHCIApiResponse resp) {
                listner.success(true);
            }

            @Override
            public void onError(Exception error) {
                listner.failure(error);
            }
        }, context);
    }

    /**
     * Asks the server to cancel the cached schedule; local settings are not touched, which
     * clearProgram does.
     */
    public void cancelProgram(final subscriptionListerner listner, Context context)
    {
        AZHCIApi.asyncJsonCallAPI(String.format("/programs/v1/schedules/%s/cancel", getScheduleId(context)), "PUT", null, new AZHCIApi.IProtocolAZHCIApi() {
            @Override
            public void onSuccess(AZHCIApiResponse resp) {

                listner.success(true);
            }

            @Override
            public void onError(Exception error)
            {
                listner.failure(error);
            }
        },context);
    }

    /**
     * Returns the cached schedule id as decimal text, or null when the context is null, no id is
     * cached or the value cannot be read as a long.
     */
    public String getScheduleId(Context context)
    {
        String s = null;
        if(context!=null)
        {
            try {
                JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);
                if (settings.has("schedule_id")) {
                    // getLong also accepts numeric strings, so 42 or "42" both give "42".
                    s = String.format(Locale.US, "%d", settings.getLong("schedule_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  s;
    }
    /**
     * Fetches the next step of the cached schedule and stores the whole response under "state",
     * where downloadNextWorkout looks for its workout link.
     */
    public void checkState(final subscriptionListerner listner, final Context context)
    {
        AZHCIApi.asyncJsonCallAPI(String.format("/programs/v1/schedules/%s/next", getScheduleId(context)), "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
            @Override
            public void onSuccess(AZHCIApiResponse resp) {

            try{
                JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);
                settings.put("state",resp.json);
                TP_Global.getInstance().setTPUserSettings(settings, context);
                listner.success(true);
            }
            catch (JSONException e)
            {
                listner.failure(e);
            }
            }

            @Override
            public void onError(Exception error)
            {
                Log.v("exception =",error +"heo");
                listner.failure(error);
            }
        },context);
    }
    boolean success = false;
    /**
     * Shows a progress dialog, so the context must be able to host one, then asks the server for
     * the premium asset; the result arrives through the listener, not the return value.
     */
    public boolean getSubscription(final subscriptionListerner listner, final Context context)
    {

        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading subscription..");
        progressDialog.show();
        AZHCIApi.asyncJsonCallAPI("/v2/assets/com.fitnessbuddy.premium", "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
            @Override
            public void onSuccess(AZHCIApiResponse resp) {
                progressDialog.cancel();
                try
                {
                    if(resp.json.has("status"))
                    {
                        // Only a status equal to the string "active" sets the flag; any other
                        // status, a missing status or a JSON error removes "subscribed", so its
                        // absence means not subscribed.
                        if(resp.json.get("status").equals("active")){

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("subscribed", true);
                            editor.commit();
                            listner.success(true);
                        }
                        else {
                            prefs.edit().remove("subscribed").commit();
                            listner.success(false);
                        }
                    }
                    else{
                        prefs.edit().remove("subscribed").commit();
                        listner.success(false);
                    }
                }
                catch (JSONException e)
                {
                    prefs.edit().remove("subscribed").commit();
                    listner.failure(e);
                }
            }

            @Override
            public void onError(Exception error)   {
                // On a network error the flag is removed and the dialog dismissed.
                prefs.edit().remove("subscribed").commit();
              progressDialog.cancel();

            }
        },context);
        return success;
    }
    /**
     * Callback for actions whose result is a boolean; failure carries any error.
     */
    public interface subscriptionListerner
    {
        void success(boolean success);
        void failure(Exception ex);
    }

    /**
     * Logs the cached current workout; does nothing, and calls no listener, when no current
     * workout is cached.
     */
    public void logWorkout(final subscriptionListerner listner,final Context context)
    {
         if(getCurrentWorkout(context)!=null)
         {
             JSONObject dicworkout = new JSONObject();
             try {
                 dicworkout.put("workout_id", getCurrentWorkout(context).get("workout_id"));
             } catch (JSONException e) {
                 e.printStackTrace();
                 listner.failure(e);
                 return;
             }

             HashMap<String, Object> data = new HashMap<String, Object>();
             data.put("json", dicworkout);

             AZHCIApi.asyncJsonCallAPI(String.format("/programs/v1/schedules/%s/log", getScheduleId(context)), "POST",data, new AZHCIApi.IProtocolAZHCIApi() {
                 @Override
                 public void onSuccess(AZHCIApiResponse resp) {
                     SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME),                    Context.MODE_PRIVATE);
                     // Success clears the whole queue, not just this id.
                     prefs.edit().remove("workout_queue").commit();
                     listner.success(true);
                 }

                 @Override
                 public void onError(Exception error)
                 {
                     try {
                         // On error the current workout's id is queued for processWorkoutQueue;
                         // the workout is read again here, at callback time.
                         addWorkoutToQueue(getCurrentWorkout(context).getString("workout_id"), context);
                     } catch (JSONException e) {
                         e.printStackTrace();
                         listner.failure(e);
                         return;
                     }
                     // Reached only when the catch above has not already called failure.
                     listner.failure(error);

                 }
             }, context);
         }
    }

    /**
     * Parses the stored program string back into a DataProgram; returns null when it is missing or
     * malformed.
     */
    public DataProgram getProgram(Context context)
    {
        DataProgram program;
        try {
            JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);
            if (settings.has("program")) {
                String strProgram = settings.getString("program");
                JSONObject dic = new JSONObject(strProgram);
                program = new DataProgram();
                program.InitWithJSONObject(dic);
            } else {
                program = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            program = null;
        }

        return program;
    }

    //
    //  workout queue (ids of workouts waiting to be logged)
    //
    ArrayList<String> getWorkoutQueue(Context context)
    {
        ArrayList<String> list;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE);

        // An empty default means no queue; "7,9" splits into [7, 9], and String.split drops
        // trailing empty pieces.
        String param = prefs.getString("workout_queue", "");
        if (param.length() > 0)
        {
            String[] x = param.split(",");
            // Copied into an ArrayList because Arrays.asList is fixed-size and callers add and
            // remove entries.
            list = new ArrayList<String>(Arrays.asList(x));
        }
        else {
            list = new ArrayList<String>();
        }
        return list;
    }
    /**
     * Appends the id unless it is already present, so this method never stores duplicates, then
     * rewrites the whole queue string.
     */
    void addWorkoutToQueue(String queue,Context context) {
        ArrayList<String> array = getWorkoutQueue(context);
        if (!array.contains(queue)) {
            array.add(queue);
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String joinedString = TextUtils.join(",", array);
        editor.putString("workout_queue", joinedString);
        editor.commit();
    }

    /**
     * Returns the cached current workout, or null when none is cached or it cannot be read as an
     * object.
     */
    public JSONObject getCurrentWorkout(Context context)
    {
        JSONObject dic = null;
        try {
            JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);

            if (settings.has("current_workout"))
            {
                dic = settings.getJSONObject("current_workout");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dic;
    }

    /**
     * Chains two requests: the workout link held in the cached state, then that link plus
     * "/details"; the exercises are merged into the workout and saved as current_workout.
     * checkState must have stored a state with a "workout" key, or nothing happens.
     */
    public void downloadNextWorkout(final subscriptionListerner listner, final Context context)
    {
        try {

            // Filled from the first response and read in the second request's callback.
            final DataProgramWorkout work = new DataProgramWorkout();
        final  JSONObject settings = TP_Global.getInstance().getTPUserSettings(context);

        if( settings.has("state"))
        {
            final JSONObject dic = settings.getJSONObject("state");
            if( dic.has("workout") )
            {
                //get workout
                AZHCIApi.asyncJsonCallAPI(dic.getString("workout"), "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                    @Override
                    public void onSuccess(AZHCIApiResponse resp) {
                       try
                       {
                           // If parsing fails the failure is reported and no workout is saved.
                           work.InitWithJSONObject(resp.json);
                      }
                       catch (JSONException e1)
                       {
                                e1.printStackTrace();
                                listner.failure(e1);
                                return;
                       }

                       try {
                                  AZHCIApi.asyncJsonCallAPI(String.format("%s/details", dic.getString("workout")), "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                                      @Override
                                      public void onSuccess(AZHCIApiResponse resp) {
                                          try {
                                              // Exercises are added only when the details response
                                              // has them; otherwise the workout is saved without
                                              // them.
                                              JSONObject dicWorkouts = work.toJSONObject();
                                              if(resp.json.has("exercises"))
                                              {
                                                  dicWorkouts.put("exercises", resp.json.getJSONArray("exercises"));
                                              }
                                              // The settings object read before both requests is
                                              // what gets written back.
                                              settings.put("current_workout", dicWorkouts);
                                              TP_Global.getInstance().setTPUserSettings(settings, context);
                                              listner.success(true);
                                          }
                                          catch (JSONException e)
                                          {
                                              listner.failure(e);
                                          }
                                      }

                                      @Override
                                      public void onError(Exception error)
                                      {
                                          Log.v("exception =",error +"heo");
                                          // The context is cast to MainActivity on error, so
                                          // passing any other Context type ends in a
                                          // ClassCastException.
                                          listner.failure(error);
                                          ((MainActivity)context).hideProgress();
                                      }
                                  },context);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                    }

                    @Override
                    public void onError(Exception error)
                    {
                        Log.v("exception =",error +"heo");
                        listner.failure(error);
                        ((MainActivity)context).hideProgress();
                    }
                }, context);

            }
        }
        } catch (Exception e) {
            // An error before any request is only printed; the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * Removes every cached program and schedule key, including state and current_workout, writes
     * the settings back and switches to free-play mode; the workout queue in SharedPreferences
     * stays as it was.
     */
    public void clearProgram(Context context)
    {
        try {
            JSONObject dic = TP_Global.getInstance().getTPUserSettings(context);
            if (dic != null) {
                dic.remove("program");
                dic.remove("schedule_id");
                dic.remove("current_workout");
                dic.remove("state");
                dic.remove("schedule");
                dic.remove("schedule_days");
                dic.remove("workout_experience");
                dic.remove("goal");
                TP_Global.getInstance().setTPUserSettings(dic, context);
                TP_Global.getInstance().setFreePlayMode(context, true);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

}

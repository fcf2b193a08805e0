/*
 * Queues finished workouts and uploads them to Google Fit as sessions through one shared instance
 * returned by instance(). saveWorkout appends each workout as a JSON object to the
 * "google_fit_log" preference and sets TP_Global.insertRecordOnConnect. It then starts
 * InsertAndVerifySessionTask at once if the client is connected, or builds and connects a client
 * otherwise. The connection callback runs the same task when that flag is set, and the task sends
 * each queued entry and removes it after a successful insert. authorize, onActivityResult and
 * onStart/onStop manage the client's connection and the OAuth resolution screen that a failed
 * connection can raise.
 */
package com.cyvoria.fitnessbuddyandroid.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.cyvoria.fitnessbuddyandroid.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFitIntegration {


    /**
     * Request code passed to startResolutionForResult; onActivityResult only reconnects when it
     * gets this same code back.
     */
    public static final int REQUEST_OAUTH = 131411444 ;
    static boolean authPending = false;
    private static final String TAG = "GoogleFitIntegration";
    Activity context;
    Activity mContext;
    /**
     * Stops onConnectionFailed from opening a second resolution screen while one is already
     * showing. It is cleared by authorize, by onConnected and by a non-cancelled OAuth result.
     * After a cancelled result it stays true, so later failures show nothing until authorize runs
     * again.
     */
    private boolean authInProgress = false;
    private static GoogleFitIntegration instance = null;


    public void initInstance(Activity context){
        this.context = context;
    }

    /**
     * Connects the Fitness client, if one has been built.
     */

    public void onStart (){
        if (mClient != null) {
            Log.i(TAG, "Connecting...");
            mClient.connect();
        }
    }

    /**
     * Disconnects the Fitness client, if it is connected.
     */

    public void onStop (){
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    /**
     * GoogleFitIntegration onActivityResult method to get result and verify after Fitness is authorized
     */


    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // A cancelled result leaves the client unconnected and authInProgress set. Any other
        // result for REQUEST_OAUTH retries the connection, unless a connect is already running or
        // the client is already connected.
        if (mClient != null && resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_OAUTH) {
                authInProgress = false;
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            }
        }
    }

    /**
     * Lazily creates the single shared instance; synchronized so two first calls cannot build two
     * instances with separate clients and flags.
     */
    public static synchronized GoogleFitIntegration instance() {
        if (instance == null) {
            instance = new GoogleFitIntegration();
        }
        return instance;
    }

    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    private static final String AUTH_PENDING = "auth_state_pending";
    
    /**
     * Built by buildFitnessClient; stays null until authorize or the first saveWorkout, which is
     * why onStart, onStop and onActivityResult check for null.
     */
    private GoogleApiClient mClient = null;

    /**
     *  build googleFitness client
     * @param activity
     */
    public void authorize(final Activity activity) {
        // Create the Google API Client
        TP_Global.insertRecordOnConnect = false;
        // The user asked to connect, so a failure may show the resolution screen again.
        authInProgress = false;
        // Each call builds a new client in place of any earlier one. The outcome of connect()
        // comes back asynchronously through the callbacks set up in buildFitnessClient, not as a
        // return value.
        buildFitnessClient(activity);
        mClient.connect();
    }

    private void buildFitnessClient(final Activity activity) {
         // The client asks for the Fitness API with write scopes for location and activity data.
         // Its callbacks capture the given activity, which they use for preferences, error dialogs
         // and the resolution screen.
         mClient = new GoogleApiClient.Builder(activity)
                    .addApi(Fitness.API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {

                                @Override
                                public void onConnected(Bundle bundle) {
                                    Log.i(TAG, "Connected!!!");
                                    // Now you can make calls to the Fitness APIs.
                                    if(TP_Global.insertRecordOnConnect== true) {
                                        // Uploads run only when saveWorkout has queued something
                                        // since the last upload started, so a plain authorize
                                        // connect sends nothing. The flag is cleared after the
                                        // task starts, so a later reconnect does not start a
                                        // second run for the same request.
                                        new InsertAndVerifySessionTask().execute();
                                        TP_Global.insertRecordOnConnect = false;
                                    }

                                    // Marks Google Fit as enabled under "GoogleFitEnabled" on
                                    // every successful connection; commit() writes synchronously
                                    // before the callback goes on.
                                    SharedPreferences appPrefs = activity.getSharedPreferences(activity.getString(R.string.PREFS_NAME), 0);
                                    SharedPreferences.Editor edit2 = appPrefs.edit();
                                    edit2.putBoolean("GoogleFitEnabled", true);
                                    edit2.commit();
                                    // Connected, so a later connection failure may start a new
                                    // resolution screen.
                                    authInProgress = false;
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    // If your connection to the sensor gets lost at some point,
                                    // you'll be able to determine the reason and react to it here.
                                    if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        Log.i(TAG, "Connection lost. Cause: Network Lost.");
                                    } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Log.i(TAG, "Connection lost. Reason: Service Disconnected");
                                    }
                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {
                                    Log.i(TAG, "Connection failed. Cause: " + result.toString());
                                    // Errors with no resolution get only the Play services error
                                    // dialog, shown with request code 0, and no retry.
                                    if (!result.hasResolution()) {
                                        // Show the localized error dialog
                                        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
                                        return;
                                    }

                                    if (!authInProgress) {
                                        try {
                                            Log.i(TAG, "Attempting to resolve failed connection");
                                            // The user's answer comes back through the activity's
                                            // onActivityResult, which must pass it to this class's
                                            // onActivityResult for the client to reconnect.
                                            result.startResolutionForResult(activity, REQUEST_OAUTH);
                                            authInProgress = true;
                                        } catch (IntentSender.SendIntentException e) {
                                            Log.e(TAG, "Exception while starting resolution activity", e);
                                        }
                                    }
                                }
                            }
                    )
                    .build();

    }

    /**
     * Builds, but does not send, a request for one circuit-training session. The session is named
     * after the workout, uses the queued uuid as its identifier and spans startTime to endTime. It
     * carries one calorie data set from a raw data source named after the workout.
     */
    private SessionInsertRequest insertFitnessSession(long startTime,long endTime,float calorie,Context context, String workoutName, String UUID,String desc) {

        // Create a data source
        Log.i(TAG,"Creating a new session for an afternoon run");
        DataSource runningDataSource = new DataSource.Builder()
                .setAppPackageName(context.getPackageName())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setName(workoutName)
                .setType(DataSource.TYPE_RAW)
                .build();

        // Create a data set
        float caloriesBurn = calorie;
        DataSet runningDataSet = DataSet.create(runningDataSource);
        // The single data point uses startTime as both ends of its interval, so all calories are
        // recorded at the session's start.
        runningDataSet.add(runningDataSet.createDataPoint()
                .setTimeInterval(startTime, startTime, TimeUnit.MILLISECONDS)
                .setFloatValues(caloriesBurn));


        // Create a session with metadata about the activity.
        Session session = new Session.Builder()
                .setName(workoutName)
                .setDescription(desc)
                .setIdentifier(UUID)
                .setActivity(FitnessActivities.CIRCUIT_TRAINING)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();

        // Build a session insert request
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(runningDataSet)
                .build();

        return insertRequest;
    }

    /**
     * Sends the calorie data set directly through the History API, with no session around it. The
     * result callback only logs success or failure, and nothing is removed from the queue.
     */
    private void insertFitnessSession_new(long startTime,long endTime,float calorie,Context context, String workoutName, String UUID,String desc) {

        // Create a data source
        Log.i(TAG,"Creating a new session for an afternoon run");
        DataSource runningDataSource = new DataSource.Builder()
                .setAppPackageName(context.getPackageName())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setName(workoutName)
                .setType(DataSource.TYPE_RAW)
                .build();

        // Create a data set
        float caloriesBurn = calorie;
        DataSet runningDataSet = DataSet.create(runningDataSource);
        runningDataSet.add(runningDataSet.createDataPoint()
                .setTimeInterval(startTime, startTime, TimeUnit.MILLISECONDS)
                .setFloatValues(caloriesBurn));


        Log.i(TAG, "Inserting the dataset in the History API");
        Fitness.HistoryApi.insertData(mClient,
                runningDataSet).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(com.google.android.gms.common.api.Status insertStatus) {

                if (insertStatus.isSuccess() == false) {
                    Log.i(TAG, "There was a problem inserting the dataset.");
                }else{
                    Log.i(TAG, "Data insert was successful!");
                }
            }
        });
    }

    /**
     * Method for save data into shared preference
     * @param startTime
     * @param endTime
     * @param ma_cal
     * @param activity
     * @param workoutName
     * @param uuid
     * @param description
     * @param timeZone
     * @param timeZoneOffSet
     */

    public synchronized void saveWorkout(long startTime, long endTime, double ma_cal, Activity activity, String workoutName, String uuid, String description, String timeZone, String timeZoneOffSet) {

        try {
            // Keeps the activity in mContext, which InsertAndVerifySessionTask needs to open the
            // preferences; the task relies on saveWorkout having run at least once before it.
            mContext = activity;
            SharedPreferences appPrefs = mContext.getSharedPreferences(mContext.getString(R.string.PREFS_NAME), 0);
            String logHistory = appPrefs.getString("google_fit_log", ""); // get log history here
            JSONArray workArray;
            // An empty stored string means an empty queue. removeLoggedWorkout writes "" when the
            // last entry goes, so both methods agree on this.
            if (logHistory.length() > 0) {
                workArray = new JSONArray(logHistory);
            } else {
                workArray = new JSONArray();
            }

            JSONObject jObject = new JSONObject();
            jObject.put("starttime", startTime);
            jObject.put("endtime", endTime);
            jObject.put("calorie", ma_cal);
            jObject.put("workoutName", workoutName);
            jObject.put("uuid", uuid);
            jObject.put("description", description);
            jObject.put("timezone", timeZone);
            jObject.put("timezoneOffSet", timeZoneOffSet);
            // Appends to the pending log; each entry stays queued until its upload succeeds and
            // it is removed from the log.
            workArray.put(jObject);
            SharedPreferences.Editor edit2 = appPrefs.edit();
            edit2.putString("google_fit_log", workArray.toString());
            edit2.commit();
            // Set before any connection attempt, so an entry saved while the client is absent or
            // still connecting is sent by onConnected once the connection completes.
            TP_Global.insertRecordOnConnect = true;
            // Create the Google API Client
            if (mClient != null) {
                // When the client exists but is not connected, nothing starts here; the entry
                // waits in the log until the next onConnected.
                if(mClient.isConnected()) {

                    new InsertAndVerifySessionTask().execute();
                }
            } else {
                // First save with no client yet: build one from this activity and connect, and
                // onConnected will then start the upload.
                buildFitnessClient(activity);
                mClient.connect();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Rewrites the log without the first entry whose "uuid" matches. It is synchronized on the
     * same instance as saveWorkout, so a save and a removal cannot overwrite each other's
     * read-modify-write of the log.
     */
    private synchronized void removeLoggedWorkout(SharedPreferences appPrefs, String uuid) throws JSONException {
        String logHistory = appPrefs.getString("google_fit_log", "");
        if (logHistory.length() == 0) {
            return;
        }
        JSONArray current = new JSONArray(logHistory);
        JSONArray remaining = new JSONArray();
        boolean removed = false;
        for (int i = 0; i < current.length(); i++) {
            JSONObject entry = current.getJSONObject(i);
            // Only the first match goes; for example, removing A from [A, B, A] leaves [B, A].
            // This keeps a duplicate uuid queued for a later upload.
            if (!removed && uuid.equals(entry.optString("uuid"))) {
                removed = true;
            } else {
                remaining.put(entry);
            }
        }
        SharedPreferences.Editor edit2 = appPrefs.edit();
        // An emptied queue is stored as "" and not "[]", which matches the length checks in
        // saveWorkout and doInBackground.
        edit2.putString("google_fit_log", remaining.length() > 0 ? remaining.toString() : "");
        edit2.commit();
    }

    /**
     * Background task that inserts the logged workouts as Google Fit sessions.
     */
    private class InsertAndVerifySessionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set once any session in this run is inserted; onPostExecute uses it only to decide
         * whether to log success.
         */
        boolean recordInsertStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recordInsertStatus = false;
        }

        protected Void doInBackground(Void... params) {
            try {


                JSONArray workArray = null;
                // Reads a snapshot of the log at the start of the run. Entries saved during the
                // run are not in this array, but they stay queued for a later upload.
                SharedPreferences appPrefs = mContext.getSharedPreferences(mContext.getString(R.string.PREFS_NAME), 0);
                String logHistory = appPrefs.getString("google_fit_log", ""); // get log history here

                if (logHistory.length() > 0) {
                    workArray = new JSONArray(logHistory);

                }
                // Goes through the snapshot in order. Each entry is removed from the stored log
                // right after its insert succeeds, so a crash or failure mid-run leaves only the
                // unsent entries queued.
                for(int i=0;i<workArray.length();i++) {


                    JSONObject workObject = workArray.getJSONObject(i);
                    long startTime = workObject.getLong("starttime");
                    long endTime = workObject.getLong("endtime");
                    double ma_cal =  workObject.getDouble("calorie");
                    String workoutName = workObject.getString("workoutName");
                    String uuid  = workObject.getString("uuid");
                    String description = workObject.getString("description");

                    // Build a session insert request
                    SessionInsertRequest insertRequest = insertFitnessSession(startTime, endTime, (float) ma_cal, mContext, workoutName, uuid, description);

                    // Then, invoke the Sessions API to insert the session and await the result,
                    // which is possible here because of the {@link AsyncTask}. Always include a
                    // timeout when calling await() to prevent hanging that can occur from the service
                    // being shutdown because of low memory or other conditions.
                    Log.i(TAG, "Inserting the session in the History API");
                    // Blocks this background thread for up to one minute for each session insert.
                    com.google.android.gms.common.api.Status insertStatus =
                            Fitness.SessionsApi.insertSession(mClient,
                                    insertRequest)
                                    .await(1, TimeUnit.MINUTES);

                    // The first failed insert ends the whole run, so that entry and every entry
                    // after it stay queued for a later connect or save. Entries sent before it in
                    // this run are already removed.
                    if (insertStatus.isSuccess() == false) {
                        Log.i(TAG, "There was a problem inserting the session: " + insertStatus.getStatusMessage());
                        return null;
                    }

                    // At this point, the session has been inserted and can be read.
                    Log.i(TAG, "Session insert was successful!");
                    recordInsertStatus = true;
                    // Removes only the entry just sent, so unsent and newly saved entries stay
                    // queued.
                    removeLoggedWorkout(appPrefs, uuid);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, whether or not every entry was
            // sent.
            if(recordInsertStatus) {
                Log.v(TAG, "Data insertion is successful");
            }
        }

    }
}

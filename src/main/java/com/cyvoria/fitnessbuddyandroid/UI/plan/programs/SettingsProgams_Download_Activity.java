/*
 * Downloads the user's selected training program and its shared audio assets, then closes.
 * onCreate reads the program from user settings and calls downloadProgramDetails, which fetches
 * the workout list and then sends one details request per workout. A shared counter, cnt, counts
 * finished requests so that finishDownloadingDetails runs once, after the last one returns. That
 * method writes the program, with its workouts and exercises, as JSON to external storage and
 * calls downloadAssets. downloadAssets skips the download when the audio folder already holds more
 * than 100 files; otherwise DownloadImageTask fetches a zip in the background, resuming a partial
 * file, and unzips it into the audio folder.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.common.Decompress;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsProgams_Download_Activity extends BaseFragmentActivity {
    ProgressBar pb,progress_bar;
    DataProgram program;
    Boolean isProgram_Downloaded;
    String dirPath;
    File projDir;
    /**
     * dicData holds the workout list of the current download. cnt counts detail requests that have
     * finished, whether by success, parse failure or error, and is compared with dicData.length()
     * to detect the last one.
     */
    JSONArray dicData = null; int cnt;
    /**
     * Handle of the asset download started by DownloadImages.
     */
    AsyncTask<String, Integer, Result> task=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsprogram_download);



        ImageView close=(ImageView)findViewById(R.id.closebtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand also sets the shared reloadPlan flag, as the download's own end
                // paths do.
                finish();
                TP_Global.reloadPlan=true;

            }
        });

        //Initialize View
        pb = (ProgressBar)findViewById(R.id.progSubTotal);
        // pb shows per-workout progress of the details step; progress_bar shows the zip download
        // and then the unzip.
        progress_bar = (ProgressBar)findViewById(R.id.progTotal);

        //Load current program from user settings
        try {
            JSONObject dicSettings = TP_Global.getInstance().getTPUserSettings(this);
            JSONObject dic = new JSONObject(dicSettings.getString("program"));
            program = new DataProgram();
            program.InitWithJSONObject(dic);
            String path = String.format("%s/program_%s.json",TP_Global.getInstance().getProgramPath(),program.server_id);
            isProgram_Downloaded = false;
            TP_Global.getInstance().fileExistsAtPath(path);
            downloadProgramDetails();
            isProgram_Downloaded = true;

           TextView lblProgramName = (TextView)findViewById(R.id.lblProgramName);
            lblProgramName.setText(program.program_name);

        } catch (JSONException e) {
            // A malformed settings entry lands here, so no download starts and the name label
            // keeps its layout text.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Download original programs
    void downloadProgramDetails()
    {
        try {
            cnt =0;
            final ArrayList<DataProgramWorkout> data=new ArrayList<>();
            TextView subtotal_lable =(TextView)findViewById(R.id.lblSubTotal);
            subtotal_lable.setText("Downloading Program Details");

            // First request: the workout list for this program's server id.
            String callURL = String.format("/programs/v1/programs/%s/workouts", program.server_id);
            AZHCIApi.asyncJsonCallAPI(callURL, "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                @Override
                public void onSuccess(AZHCIApiResponse resp) {
                    // Resets the counter for this run before any details request is sent.
                    cnt=0;
                    if (resp.json.has("data")) {
                        try {
                            dicData = resp.json.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With missing or empty data, the program is saved with an empty workouts
                    // array and the asset step still runs.
                    if (dicData == null || dicData.length() == 0) {
                        finishDownloadingDetails(data);
                        return;
                    }

                    for (int i = 0; i < dicData.length(); i++) {
                        try {
                            JSONObject dic= dicData.getJSONObject(i);
                            // Sends one details request per workout; the responses may arrive in
                            // any order.
                            String callURL = String.format("/programs/v1/programs/%s/workouts/%s/details", program.server_id,dic.getString("id"));
                            AZHCIApi.asyncJsonCallAPI(callURL, "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                                @Override
                                public void onSuccess(AZHCIApiResponse resp) {

                                    try {
                                        JSONObject selectedDic=null;
                                        //find the workout entry matching these details
                                        for (int j = 0; j < dicData.length(); j++) {
                                            JSONObject dd= dicData.getJSONObject(j);
                                            // The numeric workout_id of the details response is
                                            // compared as a string with each list entry's id, so 7
                                            // matches "7".
                                            Integer workoutId =resp.json.getInt("workout_id");
                                            String dataId = dd.getString("id");
                                            if (dataId.equals(String.valueOf(workoutId))) {
                                                selectedDic = dd;
                                                break;
                                            }
                                        }
                                        DataProgramWorkout workout = new DataProgramWorkout();
                                        workout.InitWithJSONObject(selectedDic);
                                        // Only workouts whose details contain an exercises array
                                        // are added to data; the others still count toward cnt.
                                        if (resp.json.has("exercises")) {
                                            // exercises
                                            ArrayList<DataProgramWorkoutExercise> exercises = new ArrayList<>();
                                            JSONArray json_exercises = resp.json.getJSONArray("exercises");
                                            for (int k = 0; k < json_exercises.length(); k++) {
                                                JSONObject d = json_exercises.getJSONObject(k);
                                                DataProgramWorkoutExercise ex = new DataProgramWorkoutExercise();
                                                ex.InitWithJSONObject(d);
                                                exercises.add(ex);
                                            }
                                            workout.exerciseList = exercises;
                                            data.add(workout);
                                        }
                                        // Progress uses the count before this response is added:
                                        // with 4 workouts the bar shows 0, 25, 50, then 75 before
                                        // the save step runs.
                                        float pf = (cnt+0.0f) /(dicData.length()+0.0f);

                                        Log.v("float value is ===",pf+"round value"+Math.round(pf*100));

                                        pb.setProgress(Math.round(pf*100));
                                        cnt++;
                                        // Only the callback that raises cnt to the workout count
                                        // triggers the save, so the save runs once per download.
                                        if(cnt >= dicData.length()) {
                                            finishDownloadingDetails(data);
                                        }

                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                        // A failed parse still counts as finished, so the save
                                        // does not wait forever; the guard keeps cnt from passing
                                        // the total.
                                        if (cnt < dicData.length()) {
                                            cnt++;
                                            if (cnt >= dicData.length()) {
                                                finishDownloadingDetails(data);
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onError(Exception error) {
                                    error.printStackTrace();
                                    // A failed details request counts as finished too, so one bad
                                    // workout doesn't block saving the rest.
                                    cnt++;
                                    if (cnt >= dicData.length()) {
                                        finishDownloadingDetails(data);
                                    }
                                }
                            }, SettingsProgams_Download_Activity.this);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    // If the workout list request fails, the error is only logged; nothing is
                    // saved and the asset step does not start.
                    error.printStackTrace();
                }
            }, this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //when download json data is finished
    void finishDownloadingDetails(ArrayList<DataProgramWorkout>data){
        // Builds one JSON object from the program's own fields plus a workouts array, each workout
        // carrying its exercises array. A JSONException skips both the write and the asset step.
        try {
            //Save program data to file
            JSONObject dic = program.toJSONObject();
            JSONArray arrWorkouts = new JSONArray();
            for(DataProgramWorkout work:data)
            {
                JSONObject dworkout = work.toJSONObject();
                JSONArray arrExercise = new JSONArray();
                for(int i=0;i<work.exerciseList.size();i++)
                {
                    DataProgramWorkoutExercise ex = work.exerciseList.get(i);
                    arrExercise.put(ex.toJSONObject());
                }
                dworkout.put("exercises",arrExercise);
                arrWorkouts.put(dworkout);
            }
            dic.put("workouts", arrWorkouts);
            String program_string = dic.toString();
            // Saved as program_<server_id>.json; the asset step follows whether or not the write
            // succeeds.
            String path = String.format("program_%s.json", program.server_id);
            writeFile(path,program_string);
            downloadAssets();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    //File operation
    public void writeFile(String fileName,String sBody) {
        try {

            // Writes into a training_programs folder at the root of external storage and creates
            // the folder if needed.
            File root = Environment.getExternalStorageDirectory();
            String dirPath = root.getAbsolutePath() + File.separator+"/training_programs/";
            File projDir = new File(dirPath);
            if (!projDir.exists()){
                projDir.mkdirs();
            }
            File outFile = new File(projDir, fileName);
            // false opens the file in overwrite mode, replacing any earlier save of the same
            // program; the body is wrapped in a leading and a trailing newline.
            BufferedWriter writer = new BufferedWriter(new FileWriter(outFile,false));
            writer.newLine();
            writer.write(sBody);
            writer.newLine();
            writer.flush();
            writer.close();

        } catch (IOException e) {
            // I/O failures are only logged; the caller goes on to the asset step either way.
            e.printStackTrace();
        }
    }

    //finishing downloading json data and start download assets
    void downloadAssets()
    {
        dirPath = TP_Global.getInstance().getProgramAudioPath();
        projDir = new File(dirPath);
        // listFiles returns null when the folder is missing or unreadable, which falls through to
        // a download.
        File[] dirFiles = projDir.listFiles();
        // More than 100 files in the audio folder is taken as a full earlier download, so the zip
        // is skipped.
        if(dirFiles != null && dirFiles.length > 100)
        {
            //Assets already loaded
            finish();
            TP_Global.reloadPlan = true;
            return;
        }
        DownloadImages();
    }

    //Background task for downloading
    public class DownloadImageTask extends AsyncTask<String, Integer, Result> {

        /**
         * Status values reported through Result; status stays DOWNLOADING unless the read loop
         * ends normally.
         */
        public static final int COMPLETE = 1;
        public static final int CANCELLED = -1;
        public static final int NO_CONNECTION = -2;
        public static final int DOWNLOADING = 0;
        /**
         * Largest read chunk, in bytes.
         */
        private static final int MAX_BUFFER_SIZE = 1024;
        private int status = DOWNLOADING;
        private FileOutputStream out;
        private Drawable d = null;
        private HttpURLConnection conn = null;
        /**
         * fileSize is the expected total, including bytes already on disk; downloaded counts bytes
         * on disk plus bytes read.
         */
        private double fileSize = 0;
        private double downloaded = 0;
        private BufferedInputStream stream;

        @Override
        protected void onCancelled() {
            // Cancelling returns RESULT_OK with a result extra of true and closes the activity;
            // unlike the other end paths, it does not set reloadPlan.
            status = CANCELLED;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result",true);
            setResult(RESULT_OK,returnIntent);
            finish();
            super.onCancelled();
        }

        public DownloadImageTask(){
            super();
            status = DOWNLOADING;
        }
        public File getDestinationFile(){
            // The zip lives in the program folder, apart from the audio folder it is unpacked
            // into.
            String dirPath = TP_Global.getInstance().getProgramPath();
            File outFile = new File(dirPath, "program_audio.zip");
            return outFile;
        }


        public boolean isOnline() {
            boolean connected = false;
            try{
                ConnectivityManager cm = (ConnectivityManager) SettingsProgams_Download_Activity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no active network; the resulting
                // exception is swallowed and reported as offline.
                connected =	cm.getActiveNetworkInfo().isConnectedOrConnecting();
            }catch (Exception ex){
            }
            return connected;
        }


        @Override
        protected Result doInBackground(String... url) {

            File file   = this.getDestinationFile();

            try {
                if (isOnline())
                {
                    Log.v("Test", "Starting loading image by URL: ");
                    conn = (HttpURLConnection) (new URL(url[0])).openConnection();

                    // resume a partial download if one exists
                    if(file.exists()){
                        // An existing zip is treated as a partial download: its length becomes the
                        // starting offset, and the Range header asks the server for the rest.
                        downloaded = (int) file.length();
                        conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    }
                    else{


                        // No file exists yet, so downloaded is 0 and the range starts at byte 0.
                        conn.setRequestProperty("Range", "bytes=" + (long) downloaded + "-");
                    }
                    conn.connect();

                    // getContentLength gives the bytes still to come, or -1 if unknown. Adding
                    // what is already on disk makes fileSize the full size: 3000 bytes on disk
                    // plus 5000 sent gives 8000.
                    fileSize = conn.getContentLength();
                    if (fileSize >= 0) {
                        fileSize += downloaded;
                    }

                    // Opens in append mode, so resumed bytes follow the existing ones.
                    out = new FileOutputStream(this.getDestinationFile(), true);

                    stream = new BufferedInputStream(conn.getInputStream());
                    while (status == DOWNLOADING) {
                        byte[] buffer;
                        // Near the end the buffer shrinks to the remaining byte count. When
                        // nothing remains, it has length 0, read returns 0, and the loop exits
                        // after publishing 100.
                        if (fileSize < 0 || fileSize - downloaded > MAX_BUFFER_SIZE) {
                            buffer = new byte[MAX_BUFFER_SIZE];
                        } else {
                            buffer = new byte[(int) (fileSize - downloaded)];
                        }

                        int read = stream.read(buffer);
                        if (read <= 0)
                        {
                            publishProgress(100);
                            break;
                        }
                        out.write(buffer, 0, read);
                        downloaded += read;
                        // Percent of the full file: with 3000 bytes on disk and 1024 just read out
                        // of 8000, this gives 50.
                        publishProgress((int) ((downloaded / fileSize) * 100));
                    }

                    if (status == DOWNLOADING) {
                        status = COMPLETE;
                    }
                    return new Result(status,file);
                }
                else
                {
                    // Offline: status is still DOWNLOADING, so onPostExecute takes its final
                    // branch and closes the activity.
                    return new Result(status,null);
                }

            } catch (Exception e) {
                // On any failure the partial zip is deleted, so the next attempt starts from byte
                // 0 instead of resuming.
                if (file.exists()) {
                    file.delete();
                }
                System.out.println("Exception: "+ e);

            } finally {
                // Runs on every exit path, including the offline return.
                Globals.closeQuietly(out);
                Globals.closeQuietly(stream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached only after an exception, with status still DOWNLOADING and no file.
            return new Result(status,null);
        }

        @Override
        protected void onProgressUpdate(Integer... changed) {

            // Runs on the UI thread, so the progress bar can be set directly.
            progress_bar.setProgress(changed[0]);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Result result) {
            // Only a completed download is unpacked. The zip is deleted whether the unzip succeeds
            // or fails, so a later attempt downloads it again.
            if (result.DownloadStatus == COMPLETE) {
                String dirPath = TP_Global.getInstance().getProgramAudioPath();
                Decompress d = new Decompress (result.file.getAbsolutePath(),dirPath+"/");
                d.setZipListerner(new Decompress.IZip() {
                    @Override
                    public void zip_onSuccess() {

                        result.file.delete();
                        setResult(1005);
                        finish();
                        TP_Global.reloadPlan = true;
                    }

                    @Override
                    public void zip_onError(Exception e) {
                        result.file.delete();
                        setResult(1005);
                        finish();
                        TP_Global.reloadPlan = true;
                    }

                    @Override
                    public void zip_onProgress(int progress) {
                        progress_bar.setProgress(progress);
                    }

                    @Override
                    public void zip_onStart(int size) {
                        // setMax switches the bar from download percent to the unzip's own
                        // progress units.
                        progress_bar.setMax(size);
                    }
                });
                d.unzip();

            }
            else if(result.DownloadStatus == CANCELLED)
            {
                setResult(1005);
                finish();
                TP_Global.reloadPlan = true;
            }
            else
            {
                // Offline and failed downloads end here: result code 1005, activity closed, reload
                // flagged.
                setResult(1005);
                finish();
                TP_Global.reloadPlan = true;
            }
        }
    }


    /**
     * Pairs the final status with the downloaded zip; file is null when offline or after an
     * exception.
     */
    public class Result {
        int DownloadStatus;
        File file;
        Result(int _status,File f)
        {
            DownloadStatus = _status;
            file = f;
        }
    }

    public void DownloadImages()
    {
        String zip_file = TP_Global.assset_zip_name;
        // The zip URL is the program asset base URL followed by the shared asset zip name.
        String downloadedUrl = TP_Global.getInstance().getProgramAssetURL() + zip_file;
        // On Honeycomb and later, executeOnExecutor runs the task on the thread pool; earlier
        // versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task = new DownloadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadedUrl);
        }
        else {
            task = (new DownloadImageTask()).execute(downloadedUrl);
        }
    }
}

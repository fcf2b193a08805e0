/*
 * Shows a program workout that arrives as a JSON object, set through setWorkout_jsonObject before
 * the view is built. The screen has a header with the name, description and exercise count,
 * followed by one row per exercise. The view is built only when a connection is reported and is
 * then kept for later calls. The workout button checks the program audio folder. With fewer than
 * 100 files it opens Program_Download_Activity and sets a flag that onResume checks later.
 * Otherwise it downloads any missing exercise videos in the background and, once none are missing,
 * stores the workout and a log entry in the database and starts the workout player.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workout_Detail_Fragment extends BaseFragment {
	View view;
    ListView detailList;
    WorkoutAdapter adapter;
    /**
     * The "exercises" array of the workout JSON, filled in onCreateView; the adapter, the row
     * clicks and the video scan all index into it.
     */
    JSONArray jsonArr;
    View header;

    public void setWorkout_jsonObject(JSONObject dic){
    	workout_jsonObject = dic;    	
    }
    /**
     * Read for the name, description and exercises, and handed whole to the player as the
     * "workout_jsonobject" extra.
     */
    JSONObject workout_jsonObject;
    public JSONObject getWorkout_jsonObject(){ return workout_jsonObject;}   
    


    /**
     * Built from the same JSON in onCreateView; end() uses its uuid and workout_name, and its JSON
     * form becomes the player's "workout" extra.
     */
    DataProgramWorkout workout;
    
    String fileName[] = {"Bodyweight Jumping Jacks - Start.mp4",
			"Bodyweight Jumping Jacks - Loop.mp4",
			"Bodyweight Jumping Jacks - End.mp4"
			};
    /**
     * Set when the button sends the user to the download screen, so that onResume on return can go
     * on to the video download; it is cleared just before that download starts.
     */
    Boolean isCheck = false;
    /**
     * Chooses workout_type "Freeplay" over "Program" in end() and is forwarded to the player as
     * "isTry".
     */
    Boolean isTry = false;
    /**
     * First visible list position and its pixel offset, saved in onPause and reapplied by
     * refreshData so scrolling survives the adapter being rebuilt.
     */
    int index=0,topOffset=0;
    public void setCheck(Boolean check) {this.isCheck = check;	}
    public Boolean getCheck() { return isCheck;	}
    public void setTry(Boolean isTry) {this.isTry = isTry;	}
    public Boolean getTry() { return isTry;	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A kept view is detached from its old parent before being returned, since a View can have
		// only one parent; only the title is set again, and the list and header are reused as they
		// are.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	        	parent.removeView(view);
	 		try {
				setTitle(getWorkout_jsonObject().getString("name"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}  
	 		return view;
	    }else{
	        // Without a connection nothing is inflated, so view stays null and is returned as
	        // null, and detailList stays null, which makes onResume and onPause return early.
	        if (TP_Global.getInstance().checkInternetConnection(getParent())) {

	        	workout = new DataProgramWorkout();
	        	try {
					workout.InitWithJSONObject(getWorkout_jsonObject());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
	        	view = inflater.inflate(R.layout.fragment_subs_workoutdetail, null);
	        	try {
					setTitle(getWorkout_jsonObject().getString("name"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}  
	        	showBack();
	        	detailList = (ListView) view.findViewById(R.id.listview_workout_fitnessworkout);
	            header = getParent().getLayoutInflater().inflate(R.layout.header_program_workout_detail, null);
	    		// The header is added as not selectable, but it still takes list position 0, which
	    		// is why row clicks subtract one.
	    		detailList.addHeaderView(header, null, false);
	    		header.setClickable(false);
	    		
	    		Button doWorkout = (Button)view.findViewById(R.id.btnDoWorkout);
	    		doWorkout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String dirPath = TP_Global.getInstance().getProgramAudioPath();
						File   projDir = new File(dirPath);
						// listFiles returns null when the path is not a readable directory, and in
						// that case the click does nothing.
						File[] dirFiles    = projDir.listFiles();
						if(dirFiles != null){
							// Below 100 files the user goes to the download screen with the check
							// flag set; at 100 or more the video download starts here directly.
							if(dirFiles.length<100){
								setCheck(true);
								if(TP_Global.getInstance().checkInternetConnection(getParent())){
									Intent ItemDetailIntent = new Intent(getParent(), Program_Download_Activity.class);
									startActivity(ItemDetailIntent);
								}else{
									TP_Global.getInstance().failedConnection(getParent());
								}
							}else if(TP_Global.getInstance().checkInternetConnection(getParent())){
								downloadVideos();
							}else {
								TP_Global.getInstance().failedConnection(getParent());
							}
						}
					}
				});
	        	
	                        
	            TextView desc = (TextView)header.findViewById(R.id.cell_workout_description);	    		
	    		TextView title = (TextView)header.findViewById(R.id.cell_workout_title);
	    		TextView exCount = (TextView)header.findViewById(R.id.cell_exercise_count);
	    		
	    		try {
					desc.setText(getWorkout_jsonObject().getString("description"));
					title.setText(getWorkout_jsonObject().getString("name"));
	    			jsonArr = getWorkout_jsonObject().getJSONArray("exercises");
	    			// The count label is set only for a non-empty array, so 8 exercises give "8
	    			// Ex." and an empty array leaves the layout's own text.
	    			if (jsonArr !=null && jsonArr.length() > 0){
	    				exCount.setText(new StringBuilder().append(jsonArr.length()).append(" Ex.").toString());
	    			}
	    		} catch (JSONException e) {
					e.printStackTrace();
				}
	                
	    		
	    		return view;
			}  		
	        return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (detailList == null) {
			return;
		}
				
		// The adapter is rebuilt from jsonArr on every resume, and then the scroll position saved
		// in onPause is restored.
		refreshData();
		getParent().getActiveFragment();	
		// After a return from the download screen, the flag is cleared and the download starts
		// only when the audio folder holds more than 100 files; otherwise the flag stays set for
		// the next resume.
		if(getCheck()){
			String dirPath = TP_Global.getInstance().getProgramAudioPath();
			File   projDir = new File(dirPath);
			File[] dirFiles    = projDir.listFiles();
			if(dirFiles.length>100){
				if(TP_Global.getInstance().checkInternetConnection(getParent())){
					setCheck(false);
					downloadVideos();
				}else {
					TP_Global.getInstance().failedConnection(getParent());
				}
			}
		}
		
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				Database DB = new Database(getParent());
				final FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
				 
				JSONObject c;
				try {
					// With the header at position 0, a tap on position 3 reads exercise index 2.
					c = jsonArr.getJSONObject(position-1);//-1 for header
					// The exercise is loaded from the database by its integer exercise_uuid and
					// shown read-only, with its controls hidden.
					frag.setExercise(new DataFitnessSearchExercises(DB,c.getInt("exercise_uuid")));
					frag.setValue(true);
					frag.setHideControls(true);					
					getParent().Push(frag, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
		});		
	}
	@Override
	public void onPause() {
		super.onPause();
		if (detailList == null) {
			return;
		}
		
		index = detailList.getFirstVisiblePosition();
		View v = detailList.getChildAt(0);
		// getChildAt(0) is the first row on screen; its top is negative when the row is partly
		// scrolled off, for example -40, and setSelectionFromTop later uses that value to restore
		// the exact offset.
		topOffset = (v == null) ? 0 : v.getTop();
	}
	void refreshData(){
		adapter = new WorkoutAdapter(getParent(), jsonArr);
		detailList.setAdapter(adapter);
		detailList.setSelectionFromTop(index, topOffset);		
	}
	ArrayList<String> arrayVideos;
	/**
	 * Fills a new arrayVideos with "<value>.mp4" for every value in each exercise's
	 * exercise_video_json whose file is missing from the program video folder; for example
	 * {"start":"Squat - Start"} adds "Squat - Start.mp4" if absent. An exercise without that key
	 * throws, is logged and skipped, and the loop goes on.
	 */
	void downloadProgramVideos(){
		arrayVideos = new ArrayList<String>();		
		for (int i=0;i < jsonArr.length();i++){
			try {
				JSONObject jObj = jsonArr.getJSONObject(i).getJSONObject("exercise_video_json");
				if(jObj!=null){
					Iterator<?> keys = jObj.keys();
					while( keys.hasNext() ){
					    String key = (String)keys.next();
					    String fileName = jObj.getString(key);					    
					    String path = TP_Global.getInstance().getProgramVideoPath() + fileName + ".mp4";
						File file = new File(path);
						if (!file.exists()){
							arrayVideos.add(fileName+".mp4");
					    }
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Records the start of the workout, builds the database rows and a log entry, pops this
	 * fragment and starts the player with the new log's uuid.
	 */
	void end(){
		DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
		Globals.getInstance().setNELogDate(new Date(), getParent());
		ArrayList<DataFitnessWorkoutExercise> data = new ArrayList<DataFitnessWorkoutExercise>();
		Database DB = new Database(getParent(), true);
		
		String workout_uuid = workout.uuid;
    	if (ProgramEngine.getInstance().getScheduleId(getParent())!=null){
    		// For example, workout uuid "w1" under schedule id "5" becomes "w1_5", so each
    		// schedule gets its own workout record.
    		workout_uuid = String.format("%s_%s", workout.uuid,ProgramEngine.getInstance().getScheduleId(getParent()));
    	}
    	DataFitnessWorkout work = new DataFitnessWorkout(workout_uuid, DB);
    	
	    // An id below 1 is taken to mean no workout with this uuid is stored yet, so the workout
	    // and exercise rows are created only the first time and reused on later runs.
	    if (work.fitness_workout_id < 1) {
			DataFitnessWorkout dataLogWorkout = new DataFitnessWorkout();
	        dataLogWorkout.user_id = Long.parseLong(Globals.getInstance().getAccountId());
	        dataLogWorkout.created_on = Globals.getInstance().convertToUTC(new Date(),  getParent());
	        dataLogWorkout.uuid = workout_uuid;
	        dataLogWorkout.workout_name = workout.workout_name;
			if(isTry){
	        	dataLogWorkout.workout_type = "Freeplay";
	        }else{
	        	dataLogWorkout.workout_type = "Program";
	        }
	        dataLogWorkout.originator_uuid = "";
	        // One more than the highest stored sort order, so the new workout sorts last.
	        dataLogWorkout.sort_order = dataLogWorkout.getMaxSortOrder(DB) + 1;
	        dataLogWorkout.isCircuit = true;
	        dataLogWorkout.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
	        dataLogWorkout.deleted_on = null;
			DB.dataFitnessWorkouts.add(dataLogWorkout);
			
			int j=0;			
			
			if(getWorkout_jsonObject().has("exercises")){
				try {
					JSONArray exlist = getWorkout_jsonObject().getJSONArray("exercises");
					for (int i = 0; i<exlist.length(); i++){
						JSONObject dicExercise = exlist.getJSONObject(i);
						DataFitnessWorkoutExercise dataLog = new DataFitnessWorkoutExercise();
						dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
						dataLog.uuid = Globals.getInstance().getUUID();

						// Sets, reps and rest are copied as they are into a small JSON object
						// whose param_order "sets,reps,rest" lists the keys in order.
						JSONObject dic = new JSONObject();
						ArrayList<String> param_order = new ArrayList<String>();
						dic.put("sets", dicExercise.get("exercise_sets"));
						param_order.add("sets");
						
						dic.put("reps", dicExercise.get("exercise_reps"));
						param_order.add("reps");
						
						dic.put("rest", dicExercise.get("exercise_rest"));
						param_order.add("rest");
						
						dic.put("param_order", TextUtils.join(",", param_order));
						param_order.clear();
						
						dataLog.workout_exercise_json = dic.toString();
						dataLog.exercise_type = "";				
						dataLog.hname = "";				
						dataLog.exercise_id = dicExercise.getString("exercise_uuid");
						dataLog.type = "";
						dataLog.workout_uuid = workout_uuid;
						// j counts the exercises added, so sort_order follows the JSON order
						// starting at 0.
						dataLog.sort_order = j;
						dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
						dataLog.deleted_on = null;
						dataLog.dirty = true;
						DB.dataFitnessWorkoutExercises.add(dataLog);
						j++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}  
		}
		    			
		// The first submit writes any new workout and exercise rows before the query below reads
		// the workout's exercises back for the log.
		DB.submitChanges();	
		
				
		DataFitnessWorkoutExercise d = new DataFitnessWorkoutExercise();
		log.uuid = Globals.getInstance().getUUID();
		log.user_id = Long.valueOf(Globals.getInstance().getAccountId());
		log.workout_name = workout.workout_name;
		log.workout = work;
		log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		log.workout_uuid = workout_uuid;
		// reading_on is the log date set to the current time at the top of this method;
		// reading_on_utc is its UTC conversion.
		log.reading_on = Globals.getInstance().getNELogDate(getParent());
		log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, getParent());
		log.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		log.deleted_on = null;
		
		// Every exercise of the stored workout is serialized into fe for the log's
		// fitness_workout_json, while rows typed "header" are kept out of data.
		ArrayList<DataFitnessWorkoutExercise> allCategories = d.getWorkoutExercisesOnWorkout(work, DB);
        JSONArray fe = new JSONArray();
		for (DataFitnessWorkoutExercise ex : allCategories){
			try {
				fe.put(ex.toJSONObject());
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
			if(!ex.type.equalsIgnoreCase("header")){
				data.add(ex);
			}
			
		}
		JSONObject dic = new JSONObject();
		try {
			dic.put("workout_exercises", fe);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		log.fitness_workout_json = dic.toString();
		DB.dataFitnessWorkoutLogs.add(log);
		DB.submitChanges();
		
		String wrk = "";
		try {
			wrk = workout.toJSONObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getParent().Pop();
		Intent playerIntent = new Intent(getParent(), com.cyvoria.fitnessbuddyandroid.ui.plan.programs.WorkoutPlayer_Activity.class);
    	// The player receives the workout's JSON form, the uuid of the log just stored, the raw
    	// workout JSON and the try flag.
    	playerIntent.putExtra("workout", wrk);
    	playerIntent.putExtra("workout_log_uuid", log.uuid);
    	playerIntent.putExtra("workout_jsonobject",getWorkout_jsonObject().toString());
    	playerIntent.putExtra("isTry", isTry);
    	startActivity(playerIntent);
	}
	/**
	 * Downloads any missing videos, or calls end() when none are missing. After a pass with no
	 * failures onPostExecute comes back here, so passes repeat until a scan finds nothing missing
	 * and end() runs.
	 */
	void downloadVideos(){
		downloadProgramVideos();
		
		if (arrayVideos.size() > 0) {
			 // From Honeycomb on, plain execute() runs tasks one at a time on a single thread, so
			 // the thread pool executor is asked for explicitly.
			 if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				 new DownloadVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayVideos);	    		}
			 else
			 {
			 	 new DownloadVideo().execute(arrayVideos);
			 }
		}else{
			end();
		}
	}

	/**
	 * Downloads each named file from the program download URL into the program video folder and
	 * counts failures. Its views are looked up from the fragment's view when the task is created,
	 * so that view must already exist.
	 */
	class DownloadVideo extends AsyncTask<ArrayList<String>, Integer, Integer> {
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);	
		ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.pb);
		TextView txtValue = (TextView)view.findViewById(R.id.txtProgress);
		/**
		 * Counts failed files, plus one for an error outside the per-file loop; onPostExecute
		 * stops the download cycle when it is above zero.
		 */
		int failed = 0;
		
		@Override
		protected void onPreExecute() {
			Log.i("Async-Example", "Video download onPreExecute Called");
			pb.setVisibility(View.VISIBLE);	
			progress_bar.setVisibility(View.VISIBLE);	
			txtValue.setVisibility(View.VISIBLE);	
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("Async-Example", "Video download onPostExecute Called");
			pb.setVisibility(View.GONE);	
			progress_bar.setVisibility(View.GONE);	
			txtValue.setVisibility(View.GONE);	
			
			String dirPath = TP_Global.getInstance().getProgramAudioPath();
			File   projDir = new File(dirPath);
			File[] dirFiles    = projDir.listFiles();
			// A pass with failed files stops here instead of starting another pass.
			if (failed > 0) {
				TP_Global.getInstance().failedConnection(getParent());
				return;
			}
			// After a clean pass, fewer than 100 audio files sends the user to the download
			// screen; otherwise a rescan either starts another pass or finishes with end().
			if(dirFiles.length<100){				
				Intent ItemDetailIntent = new Intent(getParent(), Program_Download_Activity.class);
				startActivity(ItemDetailIntent);
			}else{
				
				downloadVideos();
			}
		}

		@Override
		protected Integer doInBackground(ArrayList<String>... passed) {
			try {
				String RootDir = TP_Global.getInstance().getProgramVideoPath();
				File RootFile = new File(RootDir);							

				String path = TP_Global.getInstance().getProgramDownloadURL();	
				for (int i = 0; i< passed[0].size();i++){
					try{		   
						File target = new File(RootFile, passed[0].get(i));
						// Names come from the workout JSON, so a name such as "../x.mp4" that
						// resolves outside the video folder is skipped without counting as a
						// failure.
						if (!isWithinDirectory(RootFile, target)) {
							continue;
						}
						// URLEncoder applies form encoding, so "Squat - Start.mp4" is requested as
						// "Squat+-+Start.mp4" after the base URL.
						String u=path+ URLEncoder.encode(passed[0].get(i), "UTF-8");
			        	URL url = new URL(u);   			
	
			            HttpURLConnection c = (HttpURLConnection) url.openConnection();					
	
					    c.connect();	
					    c.getContentLength();
						
						FileOutputStream f = null;
						InputStream in = null;
						try {
						// The output file is created before getInputStream runs, and
						// getInputStream throws FileNotFoundException on an HTTP 404, so a missing
						// remote file leaves an empty local file behind.
						f = new FileOutputStream(target);
	
					    in = c.getInputStream();
	
					    byte[] buffer = new byte[1024];
					    int len1;
						// Copies 1 KB at a time until read reports end of stream.
						while ((len1 = in.read(buffer)) > 0) {
							f.write(buffer, 0, len1);
					    }
		    			// Progress is published only after a file is fully written and carries the
		    			// count done so far, i + 1.
		    			publishProgress(new Integer[] { i+1 });
			    		f.close();
						} finally {
							// Runs on every path, so both streams are closed and the connection is
							// dropped even when the copy throws.
							Globals.closeQuietly(in);
							Globals.closeQuietly(f);
							c.disconnect();
						}
					  }catch(Exception ex){
						  Log.d("Error....",ex.toString());
						  failed++;
						  // A missing remote file leads to a delete of the local file created
						  // for that name.
						  if(ex.toString().contains("FileNotFoundException")){
							  File file = new File(RootFile, passed[0].get(i));
							  file.delete();
						  }
						  
					  }
				}
			} catch (Exception e) {
				Log.d("Error....",e.toString());
				failed++;
			}
			return passed.length;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Percentage of the current list, for example 3 of 8 gives 37.5, which rounds to 38,
			// and the label reads "3 of 8".
			int vale = Math.round((progress[0]+0.0f)/(arrayVideos.size()+0.0f)*100.0f);
			pb.setProgress(vale);
			progress_bar.setProgress(vale);
		
			TextView lbl_progress_message = (TextView)view.findViewById(R.id.txtProgress);
			lbl_progress_message.setText(progress[0] + " of " + arrayVideos.size());
			
		}
	}	 
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is added to
     * the base so that a sibling folder such as "videos2" does not match "videos". The folder
     * itself does not count as inside.
     */
    private boolean isWithinDirectory(File dir, File file) throws IOException {
    	String base = dir.getCanonicalPath();
    	String target = file.getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return target.startsWith(prefix);
    }

    public void DownloadFile(String fileURL, String fileName) {
    	
    }

	/**
	 * One row per exercise in the given array; getItem and getItemId return fixed values, so row
	 * clicks look up jsonArr by position instead.
	 */
	class WorkoutAdapter extends BaseAdapter {
		Context context;
	    JSONArray exercises;
		private LayoutInflater inflater=null;
		
		WorkoutAdapter(Context context, JSONArray list) {
			this.context = context;
			this.exercises = list;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return this.exercises.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {			
			return 0;
		}

		class ViewHolder{
            public TextView textWide;
			public TextView workoukCalorie;
        	public TextView workoutName;
			public ImageView image;
	    	public TextView workoutSets;
	    }
		/**
		 * Shared by all getView calls and set again on each call, either from a new row or from
		 * the recycled row's tag.
		 */
		ViewHolder holder;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;	        
	        // Only newly inflated rows look up their child views; recycled rows get the holder
	        // back from their tag.
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.cell_program_workout_detail, null);
	            holder=new ViewHolder();		        
	            holder.workoutName = (TextView) vi.findViewById(R.id.cell_gradient_exercise_title);						
	            holder.image = (ImageView) vi.findViewById(R.id.cell_gradient_exercise_icon_image);					
		    	holder.workoutSets = (TextView) vi.findViewById(R.id.cell_gradient_exercise_sets);	
		    		    	
	            vi.setTag(holder);
	        }
	        else{
		        holder=(ViewHolder)vi.getTag();	        
	        }
	        
			try {
				JSONObject c = exercises.getJSONObject(position);
				
				// A line break is put before each "(", so "Squat (Barbell)" shows on two lines.
				holder.workoutName.setText(c.getString("exercise_name").replace("(", "\n("));
				holder.workoutName.setTypeface(TP_Global.getInstance().getFont(context));
				
				// For example, the label reads "sets:3, reps:12, rest:60".
				String sLbl = "sets:" + c.getString("exercise_sets")+ ", reps:" + c.getString("exercise_reps")+ ", rest:" + c.getString("exercise_rest");
				holder.workoutSets.setText(sLbl);
				holder.workoutSets.setTypeface(TP_Global.getInstance().getFont(context));
				
				// Thumbnails are looked up by the pattern "thumb-<exercise name>-a.jpg". When none
				// is found, the row's image is cleared.
				Bitmap bm =  TP_Global.getInstance().getExerciceThumbnailFromAsset("thumb-"+ c.getString("exercise_name") + "-a"+".jpg", context);
				if (bm != null) {
					holder.image.setImageBitmap(TP_Global.getInstance().getRoundedCornerBitmap(bm, 10));
				} else {
					holder.image.setImageDrawable(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return vi;
		}
		
	}		


}

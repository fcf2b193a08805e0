/*
 * Shows the free-play screen: an auto-scrolling pager of program banners and a sortable list of
 * free-play workouts. onCreateView builds the cached root view and starts refreshData, whose
 * HttpAsyncTask runs GET to fill workoutList and then refreshAdapter to show it. onResume calls
 * getPrograms, which fills arrProg, downloads any missing banners with DownloadExerciseImages, and
 * then calls refreshPager. Tapping a workout starts getJsonValue, which fetches that workout's
 * detail JSON, merges it through refreshData(String, DataProgramWorkout) and pushes
 * Workout_Detail_Fragment. Both loading tasks share the single progressDialog field.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.Log;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.common.LazyImageLoadAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan_FreePlan_Fragment extends BaseFragment {

	ListView subscribedlist;
	LazyImageLoadAdapter adapter;
	RadioGroup selectionLayout;
	ImageView headerImage;
	TextView txtTodayWorkout;

	RadioButton durationRB,caloriesRB,nameRB;
	String title;
	DataProgram DP;
	/**
	 * Root view kept across onCreateView calls so the list, pager and loaded data survive when the
	 * fragment is shown again.
	 */
	View view;

	public void setValue(String str){
		title = str;
	}

	public String getValue(){
		return title;
	}

	public void setValueDP(DataProgram str){
		DP = str;
	}

	public DataProgram getValueDP(){
		return DP;
	}

	/**
	 * Enabling the options menu is what makes onCreateOptionsMenu add the settings item.
	 */
	public Plan_FreePlan_Fragment(){
		setHasOptionsMenu(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again; refreshData is not rerun on this path.
		if(view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
			setTitle("Premium Plans");
			return view;
		}
		view = inflater.inflate(R.layout.fragment_subs_plan_overview,
				null);

		setTitle("Premium Plans");

		subscribedlist = (ListView) view.findViewById(R.id.list);
		selectionLayout = (RadioGroup) view.findViewById(R.id.selectionLayout);
		durationRB = (RadioButton)view.findViewById(R.id.radioGroupButton0);
		caloriesRB = (RadioButton)view.findViewById(R.id.radioGroupButton1);
		nameRB = (RadioButton)view.findViewById(R.id.radioGroupButton3);

		// Each radio button sorts workoutList in place by a different key and then rebuilds the
		// adapter over the reordered list; the list must already be filled by GET.
		selectionLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(durationRB.isChecked()){
					Collections.sort(workoutList, new Comparator<DataProgramWorkout>(){
						public int compare(DataProgramWorkout p1, DataProgramWorkout p2){
							// Ascending by workout_duration, the whole number read with getInt in
							// GET.
							return p1.workout_duration.compareTo(p2.workout_duration);
						}
					});

					for (DataProgramWorkout work : workoutList) {
						Log.e(work.workout_duration +"");
					}

					refreshAdapter();
				}
				else if(caloriesRB.isChecked()){
					Collections.sort(workoutList, new Comparator<DataProgramWorkout>(){
						public int compare(DataProgramWorkout p1, DataProgramWorkout p2){
							// calories is kept as a string, so it is parsed before comparing; "90"
							// then sorts before "120", where plain string order would put it
							// after, and a non-numeric value throws NumberFormatException.
							return Integer.valueOf(p1.calories).compareTo(Integer.valueOf(p2.calories));
						}
					});

					for (DataProgramWorkout work : workoutList) {
						Log.e(work.calories+"");
					}
					refreshAdapter();
				}
				else if(nameRB.isChecked()){
					Collections.sort(workoutList, new Comparator<DataProgramWorkout>(){
						public int compare(DataProgramWorkout p1, DataProgramWorkout p2){
							// String.compareTo is case-sensitive, so every upper-case initial
							// sorts before any lower-case one ("Zumba" before "abs").
							return p1.workout_name.compareTo(p2.workout_name);
						}
					});

					for (DataProgramWorkout work : workoutList) {
						Log.e(work.workout_name+"");
					}
					refreshAdapter();
				}

			}
		});

		// A user swipe records the page in focusedPage, and when the scroll state changes the
		// pager snaps to it and pageCount is reset, so the timer in refreshPager carries on from
		// the user's page.
		vPager = (ViewPager) view.findViewById(R.id.viewpager);
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageSelected(int position) {
				focusedPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				vPager.setCurrentItem(focusedPage);
				pageCount = focusedPage;
			}
		});
		refreshData();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(TP_Global.fromTimeline == true){
			showBack();
		}

		// When not in free-play mode and reached from the timeline, Plan_Subsciption_Fragment is
		// pushed and Pop is called straight after, in that order.
		if(TP_Global.getInstance().isFreePlayMode((MainActivity)getParent()) == false && TP_Global.fromTimeline == true){
			Plan_Subsciption_Fragment frag = new Plan_Subsciption_Fragment();
			frag.setValue("Premium Plans");
			getParent().Push(frag, true);
			getParent().Pop();
		}
		// Programs are fetched again on every resume while a connection exists; getPrograms
		// rebuilds its lists each time, so entries are not duplicated.
		if(TP_Global.getInstance().checkInternetConnection((MainActivity)getParent())){
			getPrograms();
		}
	}

	void getPrograms(){
		AZHCIApi.asyncJsonCallAPI("programs/v1/programs/", "GET", null,
				new AZHCIApi.IProtocolAZHCIApi() {

			@Override
			public void onSuccess(AZHCIApiResponse resp) {
				try {
					com.cyvoria.fitnessbuddyandroid.common.Log.e("" , resp.json.toString());

					// Both lists start empty on each response so only the programs in this reply
					// are paged and queued.
					arrProg = new ArrayList<DataProgram>();
					queue = new ArrayList<ExercisePackage>();

					JSONArray arr = resp.json.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject x = arr.getJSONObject(i);
						DataProgram prog = new DataProgram();
						prog.InitWithJSONObject(x);
						arrProg.add(prog);

						// The banner name is the program name with spaces turned into underscores
						// plus "-Banner.png"; "Core Blast" becomes "Core_Blast-Banner.png", used
						// both as the remote file under program-intro-cards/ and as the local
						// storage name checked by getBitmap.
						String url = TP_Global.getInstance().getProgramUrl() + "program-intro-cards/" + prog.program_name.replace(" ", "_") + "-Banner.png";

						String mainFolder = prog.program_name.replace(" ", "_") + "-Banner.png";

						Bitmap bm = TP_Global.getInstance().getBitmap(mainFolder, (MainActivity)getParent());

						if(bm == null){
							addToDownloadQueue(prog.program_name.replace(" ", "_") + "-Banner.png", url);
						}

					}

					// With missing banners the pager is built only after the download task
					// finishes; offline, a toast is shown and this path never builds the pager.
					if(queue.size() > 0){


						if(TP_Global.getInstance().checkInternetConnection((MainActivity)getParent()))
						{
							// From Honeycomb, plain execute runs AsyncTasks one at a time, so the
							// thread pool lets this download run beside the workout-list task.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								new DownloadExerciseImages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queue);
							else
								new DownloadExerciseImages().execute(queue);
						}
						else
							Toast.makeText((MainActivity)getParent(), "An Internet connection is required to download and view images.", Toast.LENGTH_LONG).show();
					}
					else{
						refreshPager();
					}


				} catch (Exception e) {
					Log.e("exception == ", e.toString());
				}
			}

			@Override
			public void onError(Exception error) {
				Log.v("error is : ", error+"<>");
			}
		}, (MainActivity)getParent());
	}

	/**
	 * Pages are nested fragments, hence the child fragment manager. The timer runs at once and
	 * then every 5000 ms on a background thread, so the page change is posted to the UI thread.
	 */
	void refreshPager(){
		programImageAdapter adapter = new programImageAdapter( getChildFragmentManager() );
		vPager.setAdapter(adapter);

		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (getParent() != null && vPager != null) {

					getParent().runOnUiThread(new Runnable() {
						public void run() {
							// Direction flips on reaching the first or last page; with 3 programs
							// the ticks request pages 0,1,2,1,0,1, and so on. pageCount and
							// forward are only read and changed on the UI thread.
							if(pageCount <= 0){
								forward = true;
							}
							if(pageCount >= arrProg.size() - 1){
								forward = false;
							}

							// The post-increment or decrement passes the current pageCount and
							// then moves it one step for the next tick.
							vPager.setCurrentItem(forward == true?pageCount++:pageCount--, true);
						}
					});
				}
			}
		}, 0, 5000);
	}


	/**
	 * Banners still to download, rebuilt on each getPrograms response.
	 */
	ArrayList<ExercisePackage> queue;
	ArrayList<DataProgram> arrProg;
	/**
	 * Replaced by GET on a background thread; read by the sort listener and by refreshAdapter.
	 */
	ArrayList<DataProgramWorkout> workoutList;
	Timer timer;
	boolean forward = true;
	int focusedPage = 0;
	int pageCount = 0;
	ViewPager vPager;

	void addToDownloadQueue(String fileName, String url){
		queue.add(new ExercisePackage(fileName, url));
	}
	/**
	 * Shared by HttpAsyncTask and DownloadExerciseImages; each creates it only when null, so
	 * overlapping loads show one dialog.
	 */
	ProgressDialog progressDialog;


	/**
	 * One page per entry of arrProg; each page is given its own index, which its banner hands on
	 * (the pager makes the next page before it is shown).
	 */
	private class programImageAdapter extends FragmentPagerAdapter {

		public programImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Plan_LoadPager_Fragment frag = new Plan_LoadPager_Fragment();
			frag.setValue(arrProg.get(position));
			frag.setFocusdPage(position);
			return frag;
		}

		@Override
		public int getCount() {
			return arrProg.size();
		}
	}

	/**
	 * Pairs the local file name a banner is saved under with the URL it is fetched from.
	 */
	private class ExercisePackage{
		public String fileName;
		public String url;

		public ExercisePackage(String fName, String furl){
			fileName = fName;
			url = furl;
		}
	}

	private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {

		int total = 0;

		@Override
		protected ArrayList<ExercisePackage> doInBackground(ArrayList<ExercisePackage>... params) {
			ArrayList<ExercisePackage> p = params[0];
			int i = 0;

			total = p.size();

			for (ExercisePackage pkg : p) {
				i++;
				URL url = null;

				try {
					url = new URL(pkg.url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				Bitmap bm = TP_Global.getInstance().downloadFile(url);

				if (bm != null) {
					TP_Global.getInstance().saveToInternalSorage(bm, pkg.fileName, (MainActivity)getParent());
				}

				// Percent done; the second of three files gives (2/3)*100 = 66 after the int cast.
				// onProgressUpdate does nothing with it.
				publishProgress((int)((i/(float)p.size())*100));
			}

			return p;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null) {
				progressDialog = new ProgressDialog((MainActivity)getParent());
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(ArrayList<ExercisePackage> result) {
			// HttpAsyncTask may have dismissed the shared dialog already
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The pager is built after every download attempt, whether or not each banner was
			// saved.
			refreshPager();
		}
	}

	void refreshData(){

		// The free-play list is one JSON file under the program URL, loaded on a background thread
		// by HttpAsyncTask.
		String url = TP_Global.getInstance().getProgramUrl() + "freeplay-workouts/freeplay_list.json";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new HttpAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			new HttpAsyncTask().execute(url);

	}

	/**
	 * Carries the detail URL together with the tapped workout, because getJsonValue takes a single
	 * parameter type.
	 */
	class DataUrl{
		public String url;
		public DataProgramWorkout workout;
		
		public DataUrl(String _url, DataProgramWorkout _workout)
		{
			url = _url;
			workout = _workout;
		}
	}

	@Override
	public void onDestroy() {
		if(timer != null){
			timer.cancel();
		}
		subscribedlist.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Runs on the background thread of HttpAsyncTask. It returns the body text: "" when the
	 * request throws, "Did not work!" when there is no stream, and the body even when parsing
	 * fails, after logging.
	 */
	public String GET(String url){
		InputStream inputStream = null;
		String result = "";
		try {
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if(inputStream != null){
				result = convertInputStreamToString(inputStream);
				try {

					// The list is replaced before parsing, so a parse error leaves only the
					// workouts read before it.
					workoutList = new ArrayList<DataProgramWorkout>();

					JSONObject jObj=new JSONObject(result);
					JSONArray workouts = jObj.getJSONArray("workouts");

					for(int i = 0;i<workouts.length();i++){
						JSONObject Obj=workouts.getJSONObject(i);
						DataProgramWorkout prog = new DataProgramWorkout();
						prog.uuid = Obj.getString("workout_uuid");
						prog.workout_name = Obj.getString("workout_name");
						prog.workout_description = Obj.getString("workout_description");
						prog.workout_met =  Obj.getLong("workout_met");
						prog.calories = Obj.getString("workout_cal_default");
						prog.workout_duration =  Obj.getInt("workout_duration");
						// lockMode is 0 for unlocked workouts; locked ones get 2 for subscribers
						// and 1 otherwise.
						int locked = Obj.getInt("workout_locked");
						if(TP_Global.getInstance().isSubscribed((MainActivity)getParent())) {
							if(locked == 1)
							prog.lockMode = 2;
							else
								prog.lockMode = 0;
						}
						else {
							if(locked == 1)
							prog.lockMode = 1;
							else
								prog.lockMode = 0;
						}
						workoutList.add(prog);
					}

					return result;

				} catch (Exception e) {
					com.cyvoria.fitnessbuddyandroid.common.Log.e("exception is ===", e.toString() + "<><><>");
				}
			}
			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}



		return result;
	}

	/**
	 * Lines are joined without line breaks, which leaves JSON content intact since newlines there
	 * are only whitespace.
	 */
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null) {
				progressDialog = new ProgressDialog((MainActivity)getParent());
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}
		// onPostExecute shows the parsed workouts in the list.
		@Override
		protected void onPostExecute(String result) {
			Log.v("result of json is ===", result);

			if(progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			if(workoutList != null) {
				refreshAdapter();
			}
		}
	}


	/**
	 * A new adapter is built on every call, both after loading and after each sort, and the sort
	 * buttons are shown only once a list exists.
	 */
	void refreshAdapter(){
		adapter = new LazyImageLoadAdapter((MainActivity)getParent(),workoutList,"sub");
		adapter.setListener(new LazyImageLoadAdapter.AdpaterListerner() {
			
			@Override
			public void onItemClick(int position, DataProgramWorkout program) {
				
				// Each workout's details live in freeplay-workouts/<uuid>.json under the program
				// URL.
				String url = TP_Global.getInstance().getProgramUrl() + "freeplay-workouts/" + program.uuid +".json";
				if(TP_Global.getInstance().checkInternetConnection((MainActivity)getParent())) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new getJsonValue().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new DataUrl(url, program));
					else
						new getJsonValue().execute(new DataUrl(url, program));
				} else {
					TP_Global.getInstance().failedConnection((MainActivity) getParent());
				}
				
			}
		});
		subscribedlist.setAdapter(adapter);
		selectionLayout.setVisibility(View.VISIBLE);
	}

	private class getJsonValue extends AsyncTask<DataUrl, Void, String>{
		/**
		 * Holds the tapped workout from doInBackground so onPostExecute can merge it with the
		 * fetched JSON.
		 */
		DataProgramWorkout log;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			 // With unparsable or empty JSON the merge returns null and the detail fragment is not
			 // opened.
			 JSONObject dic = refreshData(result,log);
			if(dic == null){
				TP_Global.getInstance().failedConnection((MainActivity)getParent());
				return;
			}
			Workout_Detail_Fragment frag = new Workout_Detail_Fragment();
			frag.setWorkout_jsonObject(dic);
			frag.setTry(true);
			getParent().Push(frag, true);

		}
		@Override
		protected String doInBackground(DataUrl... params) {

			log = params[0].workout;

			InputStream inputStream = null;
			String result = "";
			// result ends as the body text, null when there is no stream, or "" when the request
			// throws.
			try {
				// create HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(new HttpGet(params[0].url));
				// receive response as inputStream
				inputStream = httpResponse.getEntity().getContent();
				// convert inputstream to string
				if(inputStream != null){
					result = convertInputStreamToString(inputStream);

				}
				else
					result = null;
			} catch (Exception e) {
				Log.d("InputStream", e.getLocalizedMessage());
			}
			return result;
		}
	}

	 /**
	  * Saves the workout under "fp_selected_workout" before the exercises array is added, so the
	  * stored copy never holds exercises while the returned object does. If parsing fails before
	  * toJSONObject, null is returned.
	  */
	 JSONObject refreshData(String json,DataProgramWorkout workout){
		 JSONObject dicWorkouts = null;
		try {
			JSONObject dic = new JSONObject(json);
			System.out.println(dic.getString("exercises"));

			dicWorkouts = workout.toJSONObject();

			SharedPreferences prefs = getParent().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("fp_selected_workout", dicWorkouts.toString());
			editor.commit();

			dicWorkouts.put("exercises", dic.getJSONArray("exercises"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		 return dicWorkouts;
	}
	 void checkState(){
			ProgramEngine.getInstance().getSchedule(new ProgramEngine.scheduleListener() {

				@Override
				public void success(JSONObject schedule) {
					try {
						TP_Global.getInstance().getTPUserSettings((MainActivity)getParent()).getJSONObject("state");
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}

				@Override
				public void failure(Exception error) {

					if(error != null){
						error.getMessage().equalsIgnoreCase(ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE);
					}

				}

			}, (MainActivity)getParent());			
		}

	 @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is matched in onOptionsItemSelected to open Program_Settings_Fragment.
		MenuItem mi = menu.add(0, 0, 0, "");
		mi.setIcon(R.drawable.settings_icon);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After either case the item is still passed to the superclass handler.
		switch (item.getItemId())
		{
			case 0:
			{
				Program_Settings_Fragment frag = new Program_Settings_Fragment();
				getParent().Push(frag, true);
				break;
			}

			case android.R.id.home:
			{ 
				onBackPressed();
				break; 
			}
		}
		return super.onOptionsItemSelected(item);
	}
}

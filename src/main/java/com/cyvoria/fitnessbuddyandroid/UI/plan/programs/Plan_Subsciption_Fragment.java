/*
 * Shows the subscriber's plan screen: a header card for the scheduled workout above a list of
 * downloadable free-play workouts. On each resume, checkState asks ProgramEngine for the schedule
 * and state, and then fills the header in three steps. updateWorkoutImage loads the workout and
 * background, updateWorkoutSettings picks between play and rest views from the next-workout
 * timestamp, and getWorkoutDetail loads exercise thumbnails and calories. Separately, onCreateView
 * starts HttpAsyncTask, whose GET fills the shared workoutList that refreshAdapter binds to the
 * ListView. Tapping the header or a list row downloads workout JSON and pushes a
 * Workout_Detail_Fragment onto the parent activity.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.Log;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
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
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan_Subsciption_Fragment extends BaseFragment {

    /**
     * Screen title; onCreateView uses it when it is non-null and falls back to "Premium Plans"
     * otherwise, so it must be set before the view is created.
     */
    String title;
    public void setValue(String value){
        this.title = value;
    }
    public String getValue(){
        return this.title;
    }

	/**
	 * Turning on the options menu is what makes onCreateOptionsMenu and onOptionsItemSelected get
	 * called for this fragment.
	 */
	public Plan_Subsciption_Fragment() {
		super();
		this.setHasOptionsMenu(true);
	}

	/**
	 * updateUI(false) first hides the play button, header layout and labels, and checkState then
	 * reveals them only if ProgramEngine reports a state. Calling them in the other order would
	 * hide whatever checkState had just shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (TP_Global.fromTimeline){
			showBack();
		}
        updateUI(false);
        checkState();
	}
	
	ListView subscribedlist;
	View view;
	/**
	 * The inflated view is cached in the field, so the header, its listeners and the first data
	 * download are set up only the first time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call the cached view may still be attached to its old container; it is detached
		// here because a View can have only one parent, and adding it again would throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) parent.removeView(view);
            if(getValue() != null){
                setTitle(getValue());
            }
            else {
                setTitle("Premium Plans");
            }
		} else {
			// Inflates the layout, finds the list and header widgets, wires the click and sort
			// listeners, loads the loop CSV lists and starts the list download.
			view = inflater.inflate(R.layout.fragment_free_plan_overview, null);

            if(getValue() != null){
                setTitle(getValue());
            }
            else {
                setTitle("Premium Plans");
            }

			subscribedlist = (ListView) view.findViewById(R.id.list);

			// The header is inflated with the parent activity's inflater and no parent ViewGroup,
			// and is then added to the ListView as a header view below.
			header = getParent().getLayoutInflater().inflate(R.layout.header_subsplan_overview, null);

			lblTodayWorkout = (TextView) header.findViewById(R.id.lblTodayWorkout);
            lblTodayWorkouttext = (TextView) header.findViewById(R.id.lblTodayWorkouttext);

			imgTodayCheck = (ImageView) header.findViewById(R.id.imgTodayCheck);

			btnPlay = (Button) header.findViewById(R.id.btnPlay);

            headerLayout = (RelativeLayout) header.findViewById(R.id.headerLayout);
            relaxLayout = (RelativeLayout) header.findViewById(R.id.relaxLayout);

            lblTodayWorkoutName = (TextView) header.findViewById(R.id.lblTodayWorkoutName);
            lblTodayWorkoutCalorie = (TextView) header.findViewById(R.id.lblTodayWorkoutCalorie);

            ivWorkout = (ImageView) header.findViewById(R.id.ivWorkout);

            viewVideo1 = (ImageView) header.findViewById(R.id.viewVideo1);
            viewVideo2 = (ImageView) header.findViewById(R.id.viewVideo2);
            viewVideo3 = (ImageView) header.findViewById(R.id.viewVideo3);

			progress_bar = (ProgressBar) header.findViewById(R.id.pb);

			// Both the whole header card and the play button lead to playPressed, which ignores
			// taps while a header image is still downloading.
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playPressed();
				}
			});
			btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playPressed();
				}
			});

            rg = (RadioGroup) header.findViewById(R.id.radioGroup1);

            durationRB = (RadioButton) header.findViewById(R.id.radioGroupButton0);
            caloriesRB = (RadioButton) header.findViewById(R.id.radioGroupButton1);
            nameRB = (RadioButton) header.findViewById(R.id.radioGroupButton3);

            // Each radio button sorts workoutList in place and then rebuilds the adapter so the
            // list shows the new order. Sorting works on whatever list the last GET produced.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (workoutList == null) {
                        return;
                    }
                    if (durationRB.isChecked()){
                        /******   Sorting By Duration   ******/
                        Collections.sort(workoutList, new Comparator<DataProgramWorkout>() {

                            @Override
                            public int compare(DataProgramWorkout c1, DataProgramWorkout c2) {
                                // Ascending by duration, so a 300 s workout sorts before a 900 s
                                // one.
                                return  c1.workout_duration.compareTo(c2.workout_duration);
                            }
                        });
                        for (DataProgramWorkout work : workoutList){
                            Log.e("" + work.workout_duration);
                        }
                        refreshAdapter();
                    }
                    else if (caloriesRB.isChecked()){
                         /******   Sorting By Calories   ******/
                        Collections.sort(workoutList, new Comparator<DataProgramWorkout>() {

                            @Override
                            public int compare(DataProgramWorkout c1, DataProgramWorkout c2) {
                                // Calories are stored as strings, so they are parsed to Integer
                                // for a numeric order: "90" sorts before "120", which a plain
                                // string compare would reverse. A value that is not an integer
                                // makes Integer.valueOf throw NumberFormatException.
                                return Integer.valueOf(c1.calories).compareTo(Integer.valueOf(c2.calories));
                            }
                        });

                        for (DataProgramWorkout work : workoutList){
                            Log.e("" + work.calories);
                        }
                        refreshAdapter();
                    }
                    else if (nameRB.isChecked()){
                        /******   Sorting By Name   ******/
                        Collections.sort(workoutList, new Comparator<DataProgramWorkout>() {
                            @Override
                            public int compare(DataProgramWorkout c1, DataProgramWorkout c2) {
                                // Uses String.compareTo, which is case-sensitive, so all
                                // uppercase-initial names sort before lowercase-initial ones.
                                return  c1.workout_name.compareTo(c2.workout_name);
                            }
                        });

                        for (DataProgramWorkout work : workoutList){
                            Log.e("" + work.workout_name);
                        }
                        refreshAdapter();
                    }
                }
            });

			// Passing false for isSelectable keeps the header out of the ListView's own item
			// selection; taps on it are handled by the click listeners set above.
			subscribedlist.addHeaderView(header, null, false);

            // These lists are later searched for "boy-" or "girl-" prefixed loop names in
            // getWorkoutDetail to pick which frame set to load.
            boysList = TP_Global.getInstance().readCsv(getParent(),"csv/loop_list_boy.csv");
            girlsList = TP_Global.getInstance().readCsv(getParent(),"csv/loop_list_girl.csv");
			// Starts the asynchronous download; the list stays empty until HttpAsyncTask's
			// onPostExecute calls refreshAdapter.
			refreshData();
		}
		return view;
	}

    /**
     * Clears the adapter so the ListView no longer references the adapter and its workout data.
     */
    @Override
    public void onDestroy(){
        subscribedlist.setAdapter(null);
        super.onDestroy();
    }

	/**
	 * Adds a single always-visible settings icon with item id 0, which onOptionsItemSelected
	 * matches.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 0, 0, "")
		.setIcon(R.drawable.settings_icon)
		.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the settings item added in onCreateOptionsMenu; it pushes
		// Program_Settings_Fragment onto the parent's stack.
		switch (item.getItemId()) {
		case 0:
			Program_Settings_Fragment frag = new Program_Settings_Fragment();
			getParent().Push(frag, true);
			break;
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	View header;
	TextView lblTodayWorkouttext;
	TextView lblTodayWorkout;
    ImageView imgTodayCheck;
    Button btnPlay;
    RelativeLayout headerLayout, relaxLayout;

    TextView lblTodayWorkoutName, lblTodayWorkoutCalorie;

    ImageView ivWorkout;

    ImageView viewVideo1,viewVideo2,viewVideo3;

	/**
	 * Static, so the dialog is shared across every HttpAsyncTask; onPreExecute replaces it and
	 * onPostExecute or onCancelled close the most recent one.
	 */
	public static ProgressDialog d;
	/**
	 * Downloads the free-play list. GET runs off the UI thread and fills workoutList as a side
	 * effect, and onPostExecute on the UI thread closes the dialog and binds that list. The
	 * returned string itself is not used.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			d = new ProgressDialog((MainActivity) getParent());
			d.setMessage("Loading Data...");
			d.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			d.cancel();
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// refreshAdapter reads workoutList, which GET rebuilt in doInBackground, so it must
			// run only after the background work completes.
			d.dismiss();
			refreshAdapter();

		}
	}

	/**
	 * Builds the list URL from the program base URL and starts HttpAsyncTask.
	 */
	void refreshData() {
		String url = TP_Global.getInstance().getProgramUrl() + "freeplay-workouts/freeplay_list.json";

		// From Honeycomb on, plain execute() runs tasks one at a time; the thread pool executor
		// lets this download run alongside the other tasks of this fragment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			HttpAsyncTask myHttpTask = new HttpAsyncTask();
			myHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			HttpAsyncTask myHttpTask = new HttpAsyncTask();
			myHttpTask.execute(url);
		}
	}
	
	/**
	 * Opens today's scheduled workout. It first checks connectivity, then asks ProgramEngine to
	 * check state and download the next workout, and finally pushes Workout_Detail_Fragment with
	 * the engine's current workout JSON.
	 */
	void playPressed() {
        // loading is true while DownloadHeaderImages is running, so taps during a header image
        // download do nothing.
        if (!loading) {
            if (!TP_Global.getInstance().checkInternetConnection(getParent())) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getParent());
                alertDialogBuilder.setTitle("Connection Required");

                alertDialogBuilder
                        .setMessage(
                                "An internet connection is needed to download this workout. Please connect to the internet first before trying again.")
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();

                                    }
                                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } else {
                // The header and button are disabled until the engine calls back, which stops a
                // second tap from starting another download; each branch of the inner listener
                // enables them again.
                header.setEnabled(false);
                btnPlay.setEnabled(false);

                getParent().showProgress();

                // The chain is nested: downloadNextWorkout starts only inside checkState's success
                // callback, and the detail screen opens only inside downloadNextWorkout's success
                // callback.
                ProgramEngine.getInstance().checkState(new ProgramEngine.subscriptionListerner() {
                    @Override
                    public void success(boolean freePlay) {
                        ProgramEngine.getInstance().downloadNextWorkout(new ProgramEngine.subscriptionListerner() {

                            @Override
                            public void success(boolean show) {
                                getParent().hideProgress();

                                // Connectivity is checked again after the download, because it can
                                // drop while the engine works; without a connection
                                // failedConnection is shown instead of the detail screen.
                                if (TP_Global.getInstance().checkInternetConnection(
                                        getParent())) {
                                    Workout_Detail_Fragment frag = new Workout_Detail_Fragment();
                                    JSONObject dic = ProgramEngine.getInstance().getCurrentWorkout(getParent());
                                    frag.setWorkout_jsonObject(dic);
                                    getParent().Push(frag, true);

                                    header.setEnabled(true);
                                    btnPlay.setEnabled(true);
                                } else {
                                    TP_Global.getInstance().failedConnection(getParent());

                                    header.setEnabled(true);
                                    btnPlay.setEnabled(true);
                                }
                            }

                            @Override
                            public void failure(Exception error) {
                                Log.e("error msg in planSubscription", "" + error);
                                getParent().hideProgress();

                                header.setEnabled(true);
                                btnPlay.setEnabled(true);
                            }
                        }, getParent());
                    }

                    @Override
                    public void failure(Exception error) {
                        getParent().hideProgress();

                        header.setEnabled(true);
                        btnPlay.setEnabled(true);
                    }
                }, getParent());

            }
        }
	}

	/**
	 * Rebuilt by every refreshAdapter call; holds workoutList so the ListView shows that list.
	 */
	LazyImageLoadAdapter adapter;
	/**
	 * Replaced by each GET call and sorted in place by the radio buttons; refreshAdapter hands
	 * this same list to a new adapter.
	 */
	ArrayList<DataProgramWorkout> workoutList;

	/**
	 * Runs on a background thread. It returns the raw response body and, when that body parses,
	 * refills workoutList. It returns "Did not work!" when the entity has no stream, and the text
	 * read so far (possibly "") when the request throws.
	 */
	public String GET(String url) {
		InputStream inputStream = null;
		String result = "";
        Log.e("url is ==",url);
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();
			// convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				ArrayList<DataProgramWorkout> list = new ArrayList<DataProgramWorkout>();
				try {
					// The list is built locally and published after parsing, so if one entry fails
					// to parse, the entries before it stay in the list and the rest are dropped.

					JSONObject job = new JSONObject(result);
					JSONArray workouts = job.getJSONArray("workouts");
					for (int i = 0; i < workouts.length(); i++) {
						JSONObject jObj = workouts.getJSONObject(i);
						DataProgramWorkout prog = new DataProgramWorkout();
						prog.uuid = jObj.getString("workout_uuid");
						prog.workout_name = jObj.getString("workout_name");
						prog.workout_description = jObj
								.getString("workout_description");
						prog.workout_met = jObj.getLong("workout_met");
						prog.calories = jObj.getString("workout_cal_default");
                        prog.workout_duration = jObj.getInt("workout_duration");

                        // lockMode combines the server's workout_locked flag with the user's
                        // subscription. Locked and subscribed gives 2, locked and not subscribed
                        // gives 1, and unlocked gives 0 either way. For example, workout_locked =
                        // 1 for a non-subscriber yields lockMode 1.
                        int locked = jObj.getInt("workout_locked");

                        if (TP_Global.getInstance().isSubscribed(getParent())) {
                            if (locked == 1) {
                                prog.lockMode = 2;
                            }
                            else {
                                prog.lockMode = 0;
                            }
                        } else {
                            if (locked == 1) {
                                prog.lockMode = 1;
                            }
                            else {
                                prog.lockMode = 0;
                            }
                        }

						list.add(prog);
					}

				} catch (Exception e) {
					Log.e("exception is ===", e.toString() + "<><><>");
				}
				workoutList = list;

			} else {
				// Only this string marks an absent stream; the caller ignores the return value and
				// relies on workoutList.
				result = "Did not work!";
			}

		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * readLine drops line terminators, so the lines are joined with no separator; this is fine for
	 * JSON but changes any multi-line text values. The caller's stream is closed on return.
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Skipped when the fragment has no parent activity, because download callbacks can arrive
	 * after it is detached. Each call builds a new adapter over workoutList in its current order.
	 */
	void refreshAdapter() {
		if (getParent() != null) {
			adapter = new LazyImageLoadAdapter(getParent(), workoutList, "sub");
			adapter.setListener(new LazyImageLoadAdapter.AdpaterListerner() {
				@Override
				public void onItemClick(int position, DataProgramWorkout program) {
					// A tapped row fetches "freeplay-workouts/<uuid>.json" from the program base
					// URL. getJsonValue merges the result with the row's data before opening the
					// detail screen.
					String url = TP_Global.getInstance().getProgramUrl() + "freeplay-workouts/"
							+ program.uuid + ".json";

					if (TP_Global.getInstance().checkInternetConnection(getParent())) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							getJsonValue myHttpTask = new getJsonValue();
							myHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new DataUrl(url, program));
						} else {
							getJsonValue myHttpTask = new getJsonValue();
							myHttpTask.execute(new DataUrl(url, program));
						}
					} else {
						TP_Global.getInstance().failedConnection(getParent());
					}
				}
			});
			subscribedlist.setAdapter(adapter);

		}
	}

	/**
	 * Pairs a URL with its workout so both fit through getJsonValue's single AsyncTask parameter
	 * type.
	 */
	class DataUrl {
		public String url;
		public DataProgramWorkout workout;

		public DataUrl(String url, DataProgramWorkout workout) {
			this.url = url;
			this.workout = workout;
		}
	}

	/**
	 * Downloads one workout's exercise JSON and opens it in Workout_Detail_Fragment. It shows the
	 * parent's progress indicator from onPreExecute until onPostExecute.
	 */
	private class getJsonValue extends AsyncTask<DataUrl, Void, String> {

		/**
		 * Set in doInBackground from the request and read in onPostExecute, which runs after
		 * doInBackground completes.
		 */
		DataProgramWorkout log;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getParent().showProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty or non-JSON result makes refreshData catch the parse error and return null,
			// and the detail screen is then not opened.
			JSONObject dic = refreshData(result, log);

			// The parent can be gone if the user left while the download ran; in that case the
			// progress indicator and navigation are skipped.
			if (getParent() != null) {
				getParent().hideProgress();

				if (dic != null && TP_Global.getInstance().checkInternetConnection(getParent())) {
					Workout_Detail_Fragment frag = new Workout_Detail_Fragment();
					frag.setWorkout_jsonObject(dic);
					frag.setTry(true);
					getParent().Push(frag, true);
				} else {
					TP_Global.getInstance().failedConnection(getParent());
				}
			}

		}

		@Override
		protected String doInBackground(DataUrl... params) {
			// Only the first DataUrl is used; refreshAdapter always passes exactly one.
			log = params[0].workout;
			InputStream inputStream = null;
			String result = "";
			try {

				// create HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(new HttpGet(
						params[0].url));
				// receive response as inputStream
				inputStream = httpResponse.getEntity().getContent();
				// convert inputstream to string
				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
				} else {
					// A missing stream yields null, while a thrown request exception leaves "".
					// Both end up as parse failures in refreshData.
					result = null;
				}

			} catch (Exception e) {
				Log.d("InputStream", e.getLocalizedMessage());
			}

			return result;
		}
	}

	/**
	 * Builds the detail payload from the list entry's own fields plus the downloaded "exercises"
	 * array. On any failure it prints the stack trace and returns null, or returns the object as
	 * it was when the failure happened.
	 */
	JSONObject refreshData(String json, DataProgramWorkout workout) {
		JSONObject dic = null;
		try {

			JSONObject temp = new JSONObject(json);
			// Reading "exercises" here makes a response without that key throw before anything is
			// written to preferences.
			System.out.println(temp.getString("exercises"));

			dic = workout.toJSONObject();
			SharedPreferences prefs = getParent().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// dic is converted to a string before the put below, so the stored
			// "fp_selected_workout" value is the bare workout without its exercises array.
			editor.putString("fp_selected_workout", dic.toString());
			editor.commit();

			// Only the returned object gets the exercises, and it goes on to
			// Workout_Detail_Fragment.
			dic.put("exercises", temp.getJSONArray("exercises"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dic;
	}

    RadioGroup rg;
    RadioButton durationRB;
    RadioButton caloriesRB;
    RadioButton nameRB;

    ProgressBar progress_bar;

    /**
     * Set and cleared by DownloadHeaderImages on the UI thread and read by playPressed to ignore
     * taps while a header image downloads.
     */
    boolean loading;

    /**
     * Fills the header from the state's workout URL. It shows the locally saved background at
     * once, then fetches the workout, stores it as current_workout in the user settings, updates
     * the schedule texts, and downloads a fresh background into the same file.
     */
    void updateWorkoutImage(){

        String url = TP_Global.getInstance().getProgramPath()
                + "workout_background.jpg";
        // Reads the file that DownloadHeaderImages writes under the program path, so a previous
        // visit's image shows while the new one loads; if none has been saved yet, the image view
        // is left unchanged.
        Bitmap bm = TP_Global.getInstance().getBitmap(url, getParent());

        if (bm != null) {
            ivWorkout.setImageBitmap(bm);
        }

        // The spinner is hidden on API success and on API error, and again by DownloadHeaderImages
        // when the background download ends.
        progress_bar.setVisibility(View.VISIBLE);

        try {
            final JSONObject settings = TP_Global.getInstance().getTPUserSettings(getParent());

            if (settings.has("state")) {
                final JSONObject dic = settings.getJSONObject("state");

                // JSONObject.getString throws when "workout" is absent rather than returning null,
                // so a missing key goes to the catch below, which hides the spinner.
                if (dic.getString("workout") != null) {
                    AZHCIApi.asyncJsonCallAPI(dic.getString("workout").toString(), "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                        @Override
                        public void onSuccess(AZHCIApiResponse resp) {
                            final DataProgramWorkout work = new DataProgramWorkout();
                            progress_bar.setVisibility(View.GONE);

                            try {

                                // Both the settings and dic are final captures from the enclosing
                                // call, so the callback writes into the same settings object that
                                // was read before the request.
                                work.InitWithJSONObject(resp.json);

                                settings.put("current_workout", work.toJSONObject());
                                if (getParent() != null) {
                                    TP_Global.getInstance().setTPUserSettings(settings, getParent());
                                }

                                // Runs before the name label is set and uses the freshly parsed
                                // uuid, so the completed-workout check looks up the workout just
                                // returned.
                                updateWorkoutSettings(dic, work.uuid);

                                lblTodayWorkoutName.setText(resp.json.getString("name"));

                                // Breaks the name after each hyphen so a name like "Core-Blast"
                                // shows as "Core-" and "Blast" on two lines.
                                if (resp.json.getString("name").contains("-")) {
                                    lblTodayWorkoutName.setText(resp.json.getString("name").replace("-", "-\n"));
                                }else {
                                    lblTodayWorkoutName.setText(resp.json.getString("name"));
                                }
                                // The program background URL is built from the response's
                                // "workout" field; DownloadHeaderImages saves it as
                                // "workout_background.jpg", the same file read at the start of
                                // this method.
                                String programImageUrl = String.format(TP_Global.getInstance().getProgramUrl() + "program-backgrounds/"
                                        + resp.json.getString("workout") + ".jpg");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    Plan_Subsciption_Fragment.DownloadHeaderImages myHttpTask = new Plan_Subsciption_Fragment.DownloadHeaderImages();
                                    myHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            programImageUrl, "workout_background.jpg");
                                } else {
                                    DownloadHeaderImages myHttpTask = new DownloadHeaderImages();
                                    myHttpTask.execute(programImageUrl, "workout_background.jpg");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            Log.v("error in header image",error + "<er>");
                            progress_bar.setVisibility(View.GONE);
                        }
                    }, getParent());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progress_bar.setVisibility(View.GONE);
        }

    }

    /**
     * Loop names read from the CSV files; getWorkoutDetail checks only boysList for an exact
     * "boy-<loop>" entry and otherwise uses the "girl-" prefix.
     */
    ArrayList<String> boysList,girlsList;

    /**
     * Fetches "<workout URL>/details" and fills the header. The first three exercises that have
     * "exercise_video_json" get a frame animation in viewVideo1, viewVideo2 and viewVideo3, and
     * the calorie label gets the duration and calories. Any error before the request is swallowed.
     */
    void getWorkoutDetail(){

        try {
            final JSONObject settings = TP_Global.getInstance().getTPUserSettings(getParent());

            if (settings.has("state")) {
                final JSONObject dic = settings.getJSONObject("state");

                if (dic.getString("workout") != null) {
                    String url = String.format("%s/details", dic.getString("workout"));

                    AZHCIApi.asyncJsonCallAPI(url , "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
                        @Override
                        public void onSuccess(AZHCIApiResponse resp) {
                            try {
                                if (resp.json.getJSONArray("exercises") != null) {
                                    int i = 0;
                                    Drawable img;
                                    AnimationDrawable anim;
                                    final String delimits = "_";

                                    JSONArray arr = resp.json.getJSONArray("exercises");
                                    for (int j = 0; j < arr.length(); j++) {
                                        JSONObject dic = arr.getJSONObject(j);
                                        // Exercises without video data are skipped and do not use
                                        // up a slot, so the three slots go to the first three
                                        // exercises that have video.
                                        if (dic.has("exercise_video_json")) {
                                            String gender = String.format("boy-%s", dic.getJSONObject("exercise_video_json").getString("exercise_video_loop"));

                                            // i counts filled slots: 0 fills viewVideo1, 1 fills
                                            // viewVideo2 and 2 fills viewVideo3. After three,
                                            // later exercises match no branch and are ignored.
                                            if (i == 0) {
                                                // For loop "squat", "boy-squat" is kept if boysList
                                                // holds that exact string; otherwise "girl-squat" is
                                                // used without checking girlsList.
                                                if (boysList.contains(gender)) {

                                                } else {
                                                    gender = String.format("girl-%s", dic.getJSONObject("exercise_video_json").getString("exercise_video_loop"));
                                                }

                                                ArrayList<Drawable> images = new ArrayList<Drawable>();

                                                // delimits.length() is 1 and the bound is 1, so the
                                                // loop runs once and collects only frame
                                                // "<gender>_0.jpg".
                                                for (int k = 0; k < 1; k += delimits.length()) {
                                                    String image = String.format("%s_%d.jpg", gender, k);

                                                    img = TP_Global.getInstance().getAnimForFile(image, getParent());

                                                    images.add(img);

                                                }

                                                // frame 2 is loaded but not added to the animation
                                                TP_Global.getInstance().getAnimForFile(String.format("%s_%d.jpg", gender, 2), getParent());

                                                anim = new AnimationDrawable();

                                                int duration = 12;

                                                final int x = (int) Math.round((double) images.size() / (double) duration);

                                                // at least one 60 ms step: a 0 ms frame would repeat at once, a busy loop on the main thread
                                                duration = Math.max(x, 1) * 60;
                                                Log.e("duration", "" + duration);

                                                for (int ii = 0; ii < images.size(); ii++) {
                                                    if (anim != null) {
                                                        anim.addFrame(images.get(ii), duration);
                                                    }
                                                }
                                                anim.setOneShot(false);

                                                viewVideo1.setImageDrawable(anim);

                                                // Advancing i only here moves the next exercise that
                                                // has video to the next view.
                                                i++;

                                                images.clear();
                                                img = null;

                                                if (anim != null) {
                                                    anim.start();
                                                }
                                            } else if (i == 1) {
                                                if (boysList.contains(gender)) {

                                                } else {
                                                    gender = String.format("girl-%s", dic.getJSONObject("exercise_video_json").getString("exercise_video_loop"));
                                                }

                                                ArrayList<Drawable> images = new ArrayList<Drawable>();

                                                for (int k = 0; k < 1; k += delimits.length()) {
                                                    String image = String.format("%s_%d.jpg", gender, k);

                                                    img = TP_Global.getInstance().getAnimForFile(image, getParent());

                                                    images.add(img);

                                                }

                                                // frame 2 is loaded but not added to the animation
                                                TP_Global.getInstance().getAnimForFile(String.format("%s_%d.jpg", gender, 2), getParent());

                                                anim = new AnimationDrawable();

                                                int duration = 12;

                                                final int x = (int) Math.round((double) images.size() / (double) duration);

                                                // at least one 60 ms step: a 0 ms frame would repeat at once, a busy loop on the main thread
                                                duration = Math.max(x, 1) * 60;
                                                Log.e("duration", "" + duration);

                                                for (int ii = 0; ii < images.size(); ii++) {
                                                    if (anim != null) {
                                                        anim.addFrame(images.get(ii), duration);
                                                    }
                                                }
                                                anim.setOneShot(false);

                                                viewVideo2.setImageDrawable(anim);

                                                i++;

                                                images.clear();
                                                img = null;

                                                if (anim != null) {
                                                    anim.start();
                                                }
                                            } else if (i == 2) {
                                                if (boysList.contains(gender)) {

                                                } else {
                                                    gender = String.format("girl-%s", dic.getJSONObject("exercise_video_json").getString("exercise_video_loop"));
                                                }

                                                ArrayList<Drawable> images = new ArrayList<Drawable>();

                                                for (int k = 0; k < 1; k += delimits.length()) {
                                                    String image = String.format("%s_%d.jpg", gender, k);

                                                    img = TP_Global.getInstance().getAnimForFile(image, getParent());

                                                    images.add(img);

                                                }

                                                // frame 2 is loaded but not added to the animation
                                                TP_Global.getInstance().getAnimForFile(String.format("%s_%d.jpg", gender, 2), getParent());

                                                anim = new AnimationDrawable();

                                                int duration = 12;

                                                final int x = (int) Math.round((double) images.size() / (double) duration);

                                                // at least one 60 ms step: a 0 ms frame would repeat at once, a busy loop on the main thread
                                                duration = Math.max(x, 1) * 60;
                                                Log.e("duration", "" + duration);

                                                for (int ii = 0; ii < images.size(); ii++) {
                                                    if (anim != null) {
                                                        anim.addFrame(images.get(ii), duration);
                                                    }
                                                }
                                                anim.setOneShot(false);

                                                viewVideo3.setImageDrawable(anim);

                                                i++;

                                                images.clear();
                                                img = null;

                                                if (anim != null) {
                                                    anim.start();
                                                }
                                            }
                                        }
                                    }
                                }

                                // The duration, calories and MET are read only when the response
                                // has "workout_met"; otherwise the calorie label keeps its
                                // previous text.
                                if (resp.json.has("workout_met")) {

                                    final double met = resp.json.getDouble("workout_met");
                                    final double duration = resp.json.getDouble("workout_duration");
                                    final double calorie = resp.json.getDouble("workout_cal_default");

                                    final int d2m = (int) Math.floor(duration / 60);
                                    final int d2s = (int) ((duration - d2m * 60) / 1);

                                    if (d2m > 0 && d2s > 0){
                                        lblTodayWorkoutCalorie.setText(String.format("%d hour %d mins, %s cal",
                                                d2m, d2s, calorie));
                                    }
                                    else{
                                        lblTodayWorkoutCalorie.setText(String.format("%.0f mins, %.0f cal",
                                                duration, calorie));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            lblTodayWorkoutCalorie.setText("");
                            Log.v("exception is ==", error + "eoor");
                        }
                    }, getParent());
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Drives the header on each resume. A null schedule shows a "No Schedule" alert but still
     * continues: free-play mode is switched off and ProgramEngine.checkState is asked for the
     * state. Success with a "state" entry reveals the header and loads its contents. An
     * EXCEPTION_NO_ACTIVE_SCHEDULE failure from either call switches to free-play mode and leaves
     * this screen.
     */
    void checkState(){
        ProgramEngine.getInstance().getSchedule(new ProgramEngine.scheduleListener() {
            @Override
            public void success(JSONObject schedule) {
                try {
                    if (schedule == null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                getParent());
                        alertDialogBuilder.setTitle("No Schedule");

                        alertDialogBuilder
                                .setMessage("You dont have any subscribed schedule")
                                .setNegativeButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                // if this button is clicked, just close
                                                // the dialog box and do nothing
                                                dialog.cancel();

                                            }
                                        });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }

                    // Free-play mode is cleared before the state check; showFreePlayMode sets it
                    // back if the engine reports no active schedule.
                    TP_Global.getInstance().setFreePlayMode(getParent(), false);

                    ProgramEngine.subscriptionListerner listerner = new ProgramEngine.subscriptionListerner() {
                        @Override
                        public void success(boolean show) {
                            try {

                                JSONObject settings = TP_Global.getInstance().getTPUserSettings(getParent());

                                // Without a "state" entry the header stays in the hidden layout
                                // that updateUI(false) set in onResume.
                                if (settings.has("state")) {

                                    lblTodayWorkout.setVisibility(View.VISIBLE);
                                    lblTodayWorkoutName.setVisibility(View.VISIBLE);
                                    lblTodayWorkoutCalorie.setVisibility(View.VISIBLE);

                                    viewVideo1.setVisibility(View.VISIBLE);
                                    viewVideo2.setVisibility(View.VISIBLE);
                                    viewVideo3.setVisibility(View.VISIBLE);

                                    btnPlay.setVisibility(View.VISIBLE);
                                    headerLayout.setVisibility(View.VISIBLE);
                                    relaxLayout.setVisibility(View.GONE);

                                    imgTodayCheck.setVisibility(View.VISIBLE);
                                    header.setEnabled(true);

                                    // updateWorkoutImage later calls updateWorkoutSettings, which
                                    // may hide the play views shown here again if the next workout
                                    // is on a future day.
                                    updateWorkoutImage();
                                    getWorkoutDetail();
                                }
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void failure(Exception error) {

                            // The message is compared case-insensitively against the engine's
                            // constant; other failures are ignored.
                            if (error != null) {
                                if (error.getMessage().equalsIgnoreCase(ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE))
                                    showFreePlayMode();

                            }

                        }
                    };

                    ProgramEngine.getInstance().checkState(listerner, getParent());

                } catch (Exception e) {
                    Log.e("exception is ===", e + "<exception>");
                }
            }

            @Override
            public void failure(Exception error) {
                if (error != null) {
                    if (error.getMessage().equalsIgnoreCase(ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE)) {
                        showFreePlayMode();
                    }
                    Log.e("exception == ", error + "<><>");
                }
            }
        }, getParent());

        // Called once getSchedule returns, whichever of its listener branches runs.
        ProgramEngine.getInstance().processWorkoutQueue(getParent());
    }

    /**
     * Order matters: the flag is stored before MainActivity.updateProgramMode reads the mode, and
     * the fragment is popped afterwards because it serves only scheduled plans.
     */
    void showFreePlayMode() {
        TP_Global.getInstance().setFreePlayMode(getParent(), true);

        MainActivity main = (MainActivity) getParent();
        main.updateProgramMode();

        getParent().Pop();
    }

    /**
     * Chooses what the header shows from the state's next workout time compared with tstoday. A
     * later time gives the rest layout with "Tomorrow", "Day After Tomorrow" or "in N days" and a
     * rest image. An equal time gives "Scheduled Workout Today". An earlier time gives a "Make up"
     * message. In the last two cases a logged completion switches on the done check and the
     * do-again button.
     */
    void updateWorkoutSettings(JSONObject state, final String workout_uuid){
        // show relax image and next workout text
        try {
            if (state.getString("next_workout_timestamp") != null) {
                // The timestamp is in seconds and is scaled to milliseconds to compare with
                // Date.getTime().
                final long ts = state.getLong("next_workout_timestamp") * 1000;

                final long tstoday = TP_Global.getInstance().resetFromDate(new Date()).getTime();

                final int wn = state.getInt("workout_number");
                final int wc = state.getInt("workout_count");

                String wt = "Next";

                // wn == 1 is tested first, so a one-workout plan (wn = wc = 1) reads "First"
                // rather than "last".
                if (wn == 1){
                    wt = "First";
                }else if(wn == wc){
                    wt = "last";
                }

                // Exact equality is needed for the "today" case, so the stored timestamp must
                // match tstoday to the millisecond.
                if (ts > tstoday) {
                    // The long division truncates before rounding, so days counts whole days. For
                    // example, 36 hours (129,600,000 ms) divided by 86,400,000 gives 1, which
                    // reads "Tomorrow", and 3 days gives "in 3 days (Thu)"-style text with the
                    // weekday of ts.
                    int days = Math.round((ts - tstoday)
                            / (60 * 60 * 24 * 1000));

                    btnPlay.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    relaxLayout.setVisibility(View.VISIBLE);

                    header.setEnabled(false);

                    lblTodayWorkoutName.setVisibility(View.GONE);
                    imgTodayCheck.setVisibility(View.GONE);
                    lblTodayWorkoutCalorie.setVisibility(View.GONE);

                    viewVideo1.setVisibility(View.GONE);
                    viewVideo2.setVisibility(View.GONE);
                    viewVideo3.setVisibility(View.GONE);

                    // Values of 1 or less read "Tomorrow", 2 reads "Day After Tomorrow", and 3 or
                    // more reads "in N days".
                    if (days <= 1) {

                        // relaxLayout was just made visible, so the rest text goes to
                        // lblTodayWorkouttext when the layout is on screen; isShown also needs
                        // every ancestor visible, and otherwise lblTodayWorkout gets the text.
                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format("%s Workout Tomorrow", wt));
                        } else {
                            lblTodayWorkout.setText(String.format("%s Workout Tomorrow", wt));

                        }

                    } else if (days > 1 && days <= 2) {

                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format(
                                    "%s Workout Day After Tomorrow (%s)", wt,
                                    TP_Global
                                            .getInstance()
                                            .getFormatedDateString(
                                                    new Date(
                                                            ts),
                                                    "EEE")));
                        } else {
                            lblTodayWorkout
                                    .setText(String
                                            .format("%s Workout Day After Tomorrow (%s)", wt,
                                                    TP_Global
                                                            .getInstance()
                                                            .getFormatedDateString(
                                                                    new Date(
                                                                            ts),
                                                                    "EEE")));
                        }
                    } else {

                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format(
                                    "%s Workout in %d days (%s)", wt, days,
                                    TP_Global
                                            .getInstance()
                                            .getFormatedDateString(
                                                    new Date(
                                                            ts),
                                                    "EEE")));

                        } else {
                            lblTodayWorkout.setText(String.format(
                                    "%s Workout in %d days (%s)", wt, days,
                                    TP_Global
                                            .getInstance()
                                            .getFormatedDateString(
                                                    new Date(
                                                            ts),
                                                    "EEE")));
                        }
                    }

                    // nextInt(3) + 1 yields 1, 2 or 3, picking one of the rest backgrounds for
                    // ivWorkout.
                    Random random = new Random();
                    int randomNumber = random.nextInt((3 - 1) + 1) + 1;

                    switch(randomNumber){
                        case 1:
                            ivWorkout.setImageDrawable(getResources().getDrawable(R.drawable.program_rest_bg_1));
                            break;
                        case 2:
                            ivWorkout.setImageDrawable(getResources().getDrawable(R.drawable.program_rest_bg_2));
                            break;
                        case 3:
                            ivWorkout.setImageDrawable(getResources().getDrawable(R.drawable.program_rest_bg_3));
                            break;
                        case 4:
                            ivWorkout.setImageDrawable(getResources().getDrawable(R.drawable.program_rest_bg_4));
                            break;
                    }

                } else if (ts == tstoday) {

                    if (relaxLayout.isShown()) {
                        lblTodayWorkouttext.setText(String.format("%s Scheduled Workout Today", wt));
                    } else {
                        lblTodayWorkout.setText(String.format("%s Scheduled Workout Today", wt));
                    }

                    // Completion logs are keyed by "<workout uuid>_<schedule id>", so the same
                    // workout done under another schedule does not count as done here.
                    String uuid = String.format("%s_%s", workout_uuid, ProgramEngine.getInstance().getScheduleId(getParent()));
                    Database DB = new Database(getParent());

                    // A matching log with exercises marks the workout done but leaves the header
                    // enabled, so it can be played again.
                    if (new DataFitnessWorkoutLog().logExistsWithExercises(uuid, DB)) {
                        imgTodayCheck
                                .setImageDrawable(getResources()
                                        .getDrawable(R.drawable.workout_complete));

                        btnPlay.setBackground(getResources().getDrawable(R.drawable.workout_do_again));
                    }

                    header.setEnabled(true);

                } else {
                    // A timestamp before today means the scheduled day has passed, so the text
                    // offers a make-up session while play stays enabled.
                    if (relaxLayout.isShown()) {
                        lblTodayWorkouttext.setText(String.format("Make up your %s workout Today", wt));
                    } else {
                        lblTodayWorkout.setText(String.format("Make up your %s workout Today", wt));
                    }

                    String uuid = String.format("%s_%s", workout_uuid, ProgramEngine.getInstance().getScheduleId(getParent()));
                    Database DB = new Database(getParent());

                    if (new DataFitnessWorkoutLog()
                            .logExistsWithExercises(uuid, DB)) {
                        imgTodayCheck
                                .setImageDrawable(getResources()
                                        .getDrawable(R.drawable.workout_complete));

                        btnPlay.setBackground(getResources().getDrawable(R.drawable.workout_do_again));
                    }

                    header.setEnabled(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the header into its hidden state: the play button and header layout are hidden, the
     * rest layout is shown and taps are disabled. checkState later reveals the views when a state
     * exists.
     */
    void updateUI(final boolean show){
        if (show) {
            btnPlay.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            relaxLayout.setVisibility(View.VISIBLE);

            header.setEnabled(false);
            lblTodayWorkout.setVisibility(View.GONE);
            imgTodayCheck.setVisibility(View.GONE);
        }else{
            btnPlay.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            relaxLayout.setVisibility(View.VISIBLE);

            header.setEnabled(false);
            lblTodayWorkout.setVisibility(View.GONE);

            imgTodayCheck.setVisibility(View.GONE);
            lblTodayWorkoutName.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads an image from params[0] and saves it under the program path with the file name in
     * params[1]. While it runs, loading blocks playPressed.
     */
    private class DownloadHeaderImages extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            Log.i("Async-Example", "onPreExecute Called");

            progress_bar.setVisibility(View.VISIBLE);

            // Set on the UI thread before the download starts and cleared in onPostExecute, so
            // playPressed ignores taps for the whole download.
            loading = true;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.i("Async-Example", "onPostExecute Called");

            progress_bar.setVisibility(View.GONE);

            loading = false;

            // The image is applied only while the play button is visible, so a rest day's randomly
            // chosen background is not replaced.
            if (btnPlay.isShown()) {
                ivWorkout.setImageBitmap(result);
            }

        }

        /**
         * Runs off the UI thread. The bitmap is saved only when the download returned one, and the
         * same bitmap, possibly null, goes to onPostExecute.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Bitmap bm = TP_Global.getInstance().downloadFile(url);
            if (bm != null) {

                // Writes to the same path updateWorkoutImage reads on the next visit, so a
                // successful download is shown right away from then on.
                String path = TP_Global.getInstance().getProgramPath()
                        + params[1];

                TP_Global.getInstance().saveToInternalSorage(bm, "", path, getParent());
            }
            return bm;
        }

    }
}

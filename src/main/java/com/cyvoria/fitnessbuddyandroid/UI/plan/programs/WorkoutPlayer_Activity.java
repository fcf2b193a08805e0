/*
 * Plays a guided workout or fitness test on a full-screen player. The workout JSON and log uuid
 * from the launching intent are parsed into an exercise list. For each exercise, mp4parser appends
 * voice clips and video clips into one file under external storage, and the VideoView plays that
 * file. Spoken cues run as a chain of MediaPlayer completion callbacks steered by currentStage and
 * the k* stage constants, while java.util.Timer tasks count the ready period, rests, timed holds
 * and total elapsed time on background threads and post label updates through runOnUiThread.
 * Workouts whose fitnessTest code is set take the separate initializeFitnessTest and
 * loadFTExerciseAtIndex path and collect a reps count and difficulty per exercise in the feedback
 * view. Finished sets are stored through saveRep, and the end-of-workout cue leads to save, which
 * logs the workout and any fitness-test results.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.SilenceTrackImpl;
import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.Log;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataFitnessTestLog;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.GoogleFitIntegration;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutPlayer_Activity extends BaseFragmentActivity {

	/**
	 * Loaded in onCreate from the intent's log uuid. Its uuid tags every fitness-tracker row
	 * written by saveRep, and its created_on is the start time sent to GoogleFitIntegration. It
	 * stays null if the workout JSON fails to parse, since both assignments sit in the same try
	 * block.
	 */
	DataFitnessWorkoutLog dataWorkoutLog;

	VideoView videoView;
	View v;
	View v1;
	TextView album;
	TextView lblTime;
	TextView lblTime2;
	TextView title;
	TextView lblCountDown;
	
	TextView btnSongName;
	ImageView btnPlay;
	
	ImageView previos;
	RelativeLayout btnContinue;
	ImageView next;
	ImageView pause;
	Button btnBuiltIn;
	Button btnOther;
	Context mContext;

	
	TextView lblRestText;
	TextView lblcurrentExercise;
	
	ViewGroup mainView;
	
	ViewGroup pausedView;
	ViewGroup restView;
	ViewGroup musicView;
	ViewGroup viewFeedback;
	ImageView btnMute;
	LinearLayout progressView;
	
	AlertDialog mAlertBuilder;
	
	
	/**
	 * Index into _musicArray for the built-in background track. The next, previous and
	 * ipodNextPressed handlers and the completion listener all wrap it between 0 and 8, matching
	 * the nine entries init adds.
	 */
	int backgroundMusicIndex = 0;
	TextView lblExerciseName;
	TextView lblExerciseName2;
	TextView lblNextUp;
	ImageView btnForward;
	ImageView btnRevind;
	MediaPlayer backgroundPlayer;
	MediaPlayer currentPlayer;
	SeekBar sliderBackgroundVolume;
	/**
	 * Built-in background tracks. Each map holds "filename" (without extension), "title" and
	 * "album", and loadPlayer turns filename into a file under the program audio directory.
	 */
	ArrayList<Map<String, String>> _musicArray;
	/**
	 * Maps a cue category to its candidate clip names; getSoundFileName picks one entry of a
	 * category at random, so each added name is one equal chance.
	 */
	Map<String, ArrayList<String>> dataSound;

	/**
	 * Read only by ipodNextPressed, which advances the built-in track only while this is 0.
	 */
	int songProvider;
	/**
	 * Parsed from the intent JSON in onCreate. Its fitnessTest code, derived from the workout
	 * name, decides between the fitness-test and the normal load paths.
	 */
	DataProgramWorkout Workout = new DataProgramWorkout();
	TextView lblNextExerciseValue;
	String pg = "";
	boolean isClicked = false;
	/**
	 * True while the rest or ready screen is up; forwardPressed uses it to turn a first press into
	 * a rest and a second press into the next exercise.
	 */
	boolean isRest = false;
	/**
	 * Built by refreshData from the JSON "exercises" array with header rows dropped; positions in
	 * this list are the indices every loader and the progress bar use.
	 */
	ArrayList<DataProgramWorkoutExercise> workoutExercises;
	/**
	 * The exercise being played. Its reps, sets and rest strings are parsed on demand by many cue
	 * methods, and the loaders may rewrite an empty reps string and its rest length.
	 */
	DataProgramWorkoutExercise currentExerciseLog;
	
	/**
	 * Held as a float and passed through Math.round wherever it becomes a list index. It is -1
	 * during the ready countdown, and playBeginExercise treats anything below 1 as the first
	 * exercise.
	 */
	float currentExerciseIndex;
	int exerciseIndex;
	/**
	 * One-based set number within the current exercise, reset to 1 by the loaders;
	 * increamentSetExercise and playRest compare it with the parsed sets count.
	 */
	int currentSet;
	/**
	 * Whether the list has an entry after the current one; playRest skips resting after the final
	 * set of the last exercise when this is false.
	 */
	boolean hasNextExerciseInWorkout;
	/**
	 * Set by pausePressed when it paused the video, so startPressed resumes the video and re-posts
	 * the time observer instead of restarting the cue player.
	 */
	boolean videoWasPlaying;
	String postMessage;
	/**
	 * Read only by playRepsCount, where true drops the rep-number clip to 0.1 volume.
	 */
	boolean reduceVolume;
	/**
	 * Checked on each tick by every timer task, which then neither counts nor updates labels, and
	 * by the time observer, which stops re-posting itself; playAfterDuration also holds delayed
	 * cues while it is true.
	 */
	boolean isPaused;
	
	/**
	 * The raw workout JSON; refreshData reads its "exercises" array.
	 */
	JSONObject workout_dictonary = new JSONObject();

	/**
	 * Each Timer runs its tasks on its own background thread. stopTimers cancels and nulls each of
	 * these except workoutTimer, which keeps counting total time across exercises.
	 */
	Timer countTimer;
	Timer exerciseTimer;
	Timer restTimer;
	Timer durationTimer;
	Timer publishRepsTimer;
	Timer workoutTimer;

	/**
	 * Seconds left before the first exercise starts, set by initialize or initializeFitnessTest
	 * and counted down by countDownReady.
	 */
	int readyCount;
	/**
	 * Seconds left in a timed hold, counted down by MyTask.
	 */
	int durationTimerCount;
	/**
	 * Seconds left in the current rest, set by playRestNumber and decremented through UpdateTask.
	 */
	int restCountDown;
	/**
	 * Total elapsed workout seconds. While below 1 it also marks that the total timer has not been
	 * started, since each start path increments it before scheduling. save turns it into the end
	 * time sent to GoogleFitIntegration.
	 */
	int workoutTimerCount;
	/**
	 * Number of the next rep to announce, starting at 1; playRepsCount speaks it, shows it as
	 * "n/total" and wraps it back to 1 after the last rep.
	 */
	int repsCount;
	/**
	 * One-based count of Go/Hold/Stop cycles in a timed exercise; the kDurationRepCountLast stage
	 * compares it with the parsed reps.
	 */
	int durationRepCount;
	/**
	 * Phase within a Go/Hold/Stop cycle: 0 plays Go, 1 plays Hold and starts the countdown, 2
	 * plays Stop and returns to 0.
	 */
	int durationRepCountx;
	int logDuration;

	/**
	 * Latest selections of the reps and difficulty spinners on the feedback view. continuePressed
	 * reads them, and so does saveRep during fitness tests. They are null until a spinner reports
	 * a selection.
	 */
	String repsItem;
	String repsHardItem;
	
	boolean isMute;

	/**
	 * Stage identifiers stored in currentStage and used as case labels in
	 * audioPlayerDidFinishPlaying, so they must stay distinct.
	 */
	final int kRepsCount = 107;
	final int kRep = 118;
	final int kRepMaxEnd = 119;
	final int kRepsCountEnd = 108;
	final int kGetReady = 105;
	final int kAnd = 106;
	final int kBegin = 101;
	final int kExerciseName = 102;
	final int kSet = 103;
	final int kSetMaxEnd = 104;
	final int kSetEnd = 109;
	final int kNextSet = 113;
	final int kRestStart = 110;
	final int kRestNumber = 211;
	final int kNextExercise = 112;
	final int kRestSeconds = 111;
	final int kDurationRepCount = 116;
	final int kDurationRepCountLast = 117;
	final int kEndWorkout = 115;

	/**
	 * The cue stage the cue player is on, set just before each clip and read when it completes; -1
	 * has no case, so nothing follows that clip.
	 */
	int currentStage;
	/**
	 * True when the exercise's reps string ends in "s", such as "30s"; the exercise is then timed
	 * instead of counted.
	 */
	boolean isDurationBased;

	/**
	 * Mute toggle state. It starts false, so the first tap takes the unmute branch and shows the
	 * sound-on icon.
	 */
	boolean audioController = false;
	/**
	 * Step counters for the multi-clip phrases in playInitalizeRep and playInitalizeSet; each goes
	 * back to 0 after the phrase's last clip.
	 */
	int repCount = 0;
	int setCount = 0;
	/**
	 * From the intent's "isTry" extra. When true, the workout is not logged through ProgramEngine,
	 * and saved reps get a different notes text.
	 */
	boolean isTry;
	boolean isLastRecordStatPlayed;

	/**
	 * Runnable built by timeObserver(ArrayList) once the exercise clip is prepared; posted on the
	 * VideoView at 100 ms intervals while the video plays.
	 */
	Runnable timeObserver = null;
	/**
	 * Fitness-test answers keyed by exercise id, each a JSON array of [reps, feedback]; filled by
	 * continuePressed, then read and nulled by saveFitnessTest.
	 */
	JSONObject _fittestResult = new JSONObject();

	int publishDuration = 0;
	/**
	 * Guards saveFitnessTest so that save writes test results at most once.
	 */
	boolean saveFitTest = false;
	/**
	 * Full path of the description clip chosen for the upcoming exercise, or "" when none exists;
	 * set by the loaders and read when the next preview clip is built.
	 */
	String descriptionPath = "";

	/**
	 * Reads the workout JSON, log uuid and try flag from the intent and sets up a full-screen,
	 * keep-awake window. It then wires every control and derives the fitness-test code from the
	 * workout name. Last, it starts the ready phase and the background music.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle x = getIntent().getExtras();
		String work = x.getString("workout_jsonobject");
		String log_uuid = x.getString("workout_log_uuid");
		try {
			Database db = new Database(this);
			workout_dictonary = new JSONObject(work);
			Workout = new DataProgramWorkout();
			Workout.InitWithJSONObject(workout_dictonary);
			dataWorkoutLog = new DataFitnessWorkoutLog(db, log_uuid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
		// Hardware volume keys adjust the music stream while this activity is in front, the stream
		// the cue and background players use by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// requestWindowFeature has to run before setContentView; the fullscreen and keep-screen-on
		// flags keep the display awake for the whole workout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_program_workout_player);
		// the clips are cut into this folder (workout_output.mp4)
		new File(Environment.getExternalStorageDirectory(), "training_programs/videos").mkdirs();

		title = (TextView) findViewById(R.id.txttitle);
		album = (TextView) findViewById(R.id.txtalbum);

		next = (ImageView) findViewById(R.id.musicforward);
		previos = (ImageView) findViewById(R.id.musicprev);
		pause = (ImageView) findViewById(R.id.musicpause);
		// init fills _musicArray and dataSound, which loadPlayer and refreshData read further
		// down. It also resets isTry, so the intent's "isTry" value is read only after it.
		init();
		isTry = x.getBoolean("isTry");
		// The background player is created once and reused; loadPlayer resets it before each new
		// track.
		backgroundPlayer = new MediaPlayer();

		next.setOnClickListener(nextListener);
		previos.setOnClickListener(previousListener);
		pause.setOnClickListener(pauseListener);

		lblTime = (TextView) findViewById(R.id.lblTime);
		lblTime2 = (TextView) findViewById(R.id.lblTime2);
		btnMute = (ImageView) findViewById(R.id.btnMute);
		lblRestText = (TextView) findViewById(R.id.lblRestText);
		restLabel = (TextView) findViewById(R.id.restLabel);
		lblNextUp = (TextView) findViewById(R.id.lblNextUp);
		lblcurrentExercise = (TextView) findViewById(R.id.lblcurrentExercise);
		lblNextExerciseValue = (TextView) findViewById(R.id.lblNextExerciseValue);
		sliderBackgroundVolume = (SeekBar) findViewById(R.id.volbar);
		videoView = (VideoView) findViewById(R.id.videoView);
		lblCountDown = (TextView) findViewById(R.id.lblCountDown);
		btnForward = (ImageView) findViewById(R.id.btnForward);
		btnRevind = (ImageView) findViewById(R.id.btnRevind);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		pausedView = (ViewGroup) findViewById(R.id.pausedView);
		restView = (ViewGroup) findViewById(R.id.restView);
		viewFeedback = (ViewGroup) findViewById(R.id.feedbackView);
		musicView = (ViewGroup) findViewById(R.id.musicView);
		
		mainView = (ViewGroup) findViewById(R.id.mainView);
		
		btnContinue = (RelativeLayout) findViewById(R.id.continuelayout);
		btnSongName = (TextView) findViewById(R.id.txtPlayer);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		
		
		btnBuiltIn = (Button) findViewById(R.id.btnBuiltIn);
		btnOther = (Button) findViewById(R.id.btnOther);
		
		progressView = (LinearLayout) findViewById(R.id.progressView);

		final RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.exitlayout);
		
		final ImageView _musicPlayerBack = (ImageView) findViewById(R.id.back);
		
		// Closes the music panel. With the other-music tab chosen, the built-in track is stopped,
		// and the controls disabled on opening are enabled again.
		_musicPlayerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (btnOther.isSelected()) {
					
					btnSongName.setText("Tap to select built-in Fitness Buddy background music");
					
					if ( backgroundPlayer.isPlaying() ) {
						backgroundPlayer.stop();
					}
				}
				
				musicView.setVisibility(View.GONE);
				pausedView.setEnabled(true);
				exitLayout.setEnabled(true);
				btnSongName.setEnabled(true);
			}
		});
		
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				continuePressed();
			}
		});
		
		
		// A tap on the main layout pauses the workout, except while the fitness-test feedback view
		// is up, when taps only change enabled states.
		if ( mainLayout.isEnabled() ) {
			
			mainLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (viewFeedback.getVisibility() == View.VISIBLE) {
						
						mainView.setEnabled(false);
						viewFeedback.setEnabled(true);
					}
					else {
						
						pausePressed();
						mainView.setEnabled(false);
					}
				}
			});
		}
		
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPressed();
			}
		});
		
		
		final RelativeLayout pausedLayout = (RelativeLayout) findViewById(R.id.pausedView);
		
		// The paused overlay itself acts as the resume button.
		pausedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPressed();
			}
		});
	
		// Toggles the system mute on the music stream, which silences cues and background music
		// together; audioController records which state the icon shows.
		btnMute.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {
				if (audioController == true) {
					AudioManager
							audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					btnMute.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					btnMute.setImageDrawable(getResources().getDrawable(
							R.drawable.button_sound_off));
					audioController = false;
				} else {
					
					AudioManager
							audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					btnMute.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					btnMute.setImageDrawable(getResources().getDrawable(
							R.drawable.button_sound_on));
					audioController = true;
				}
			}
		});
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardPressed();
			}
		});
		btnRevind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				revindPressed();
			}
		});
		
		// Opening the music panel disables the controls behind it until the panel's back button
		// re-enables them.
		btnSongName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				musicView.setVisibility(View.VISIBLE);
				musicViewActionBar();
				pausedView.setEnabled(false);
				exitLayout.setEnabled(false);
				btnSongName.setEnabled(false);
				mainView.setEnabled(false);
			}
		});
		
		exitLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				showDialog();
			}
		});
		// Order matters: the generic "Fit Test" suffix also matches the three specific names, so
		// it is tested last. A name such as "Week 4 Final Fit Test" gives "fittest-ftl". A name
		// with no matching suffix keeps the fitnessTest value read from the JSON.
		if (Workout.workout_name.endsWith("First Fit Test"))
			Workout.fitnessTest = "fittest-fti";
		else if (Workout.workout_name.endsWith("Second Fit Test"))
			Workout.fitnessTest = "fittest-ftm";
		else if (Workout.workout_name.endsWith("Final Fit Test"))
			Workout.fitnessTest = "fittest-ftl";
		else if (Workout.workout_name.endsWith("Fit Test"))
			Workout.fitnessTest = "fittest-ftm";

		lblExerciseName = (TextView) findViewById(R.id.lblExerciseName);
		lblExerciseName2 = (TextView) findViewById(R.id.lblExerciseName2);
		lblExerciseName.setText(Workout.workout_name);
		lblExerciseName2.setText(Workout.workout_name);
		// The reps spinner offers 1 to 120 and the difficulty spinner three labels; their
		// selections land in repsItem and repsHardItem.
		Spinner repsSpinner = (Spinner) findViewById(R.id.repsspinner);
		Spinner hardSpinner = (Spinner) findViewById(R.id.spinner);
		List<String> repsCount = new ArrayList<String>();
		for (int i = 1; i <= 120; i++) {
			repsCount.add(i + "");
		}
		List<String> howHardReps = new ArrayList<String>();
		howHardReps.add("Too Easy");
		howHardReps.add("Just Right");
		howHardReps.add("Brutal");

		// Spinner item selection Listener

		repsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						repsItem = parent.getItemAtPosition(position)
								.toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		hardSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						repsHardItem = parent.getItemAtPosition(position)
								.toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, repsCount);
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_item, howHardReps);
		repsSpinner.setAdapter(dataAdapter);
		hardSpinner.setAdapter(dataAdapter1);
		// refreshData builds the exercise list and starts the ready countdown; music then starts
		// at track 0.
		refreshData();
		loadPlayer(backgroundMusicIndex);
		saveFitTest = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Built-in music plays only while the other-music tab is not selected.
	 */
	void playBackgroundMusic() {
		if (!btnOther.isSelected()) {
			backgroundPlayer.start();
		}
	}

	/**
	 * When a built-in track ends, the next one is loaded and started, wrapping from index 8 back
	 * to 0.
	 */
	MediaPlayer.OnCompletionListener musicCompListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (backgroundMusicIndex < 8) {
				backgroundMusicIndex++;
			} else {
				backgroundMusicIndex = 0;
			}
			unloadPlayer();
			loadPlayer(backgroundMusicIndex);
		}
	};

	/**
	 * Shows the track's title and album, then resets and synchronously prepares the shared player
	 * from the audio directory, File.separator, filename and ".mp4". Unlike getResourceAtPath, it
	 * inserts the separator itself. Volume 0.05 keeps the music under the voice cues, which play
	 * at 1.0. Failures are only printed.
	 */
	void loadPlayer(int backgroundMusicIndex) {
		Map<String, String> dic = _musicArray.get(backgroundMusicIndex);
		title.setText(dic.get("title"));
		album.setText(dic.get("album"));

		// The "Now Playing" text appears only for the built-in tab; with the other tab the label
		// keeps the prompt to pick built-in music.
		if (dic.get("title") != null) {

			if (btnOther.isSelected()) {
				
				btnSongName.setText("Tap to select built-in Fitness Buddy background music");
			}
			else {
				
				btnSongName.setText("Now Playing: " + dic.get("title"));
			}	
		}

		String audioPath = TP_Global.getInstance().getProgramAudioPath();
		String soundFilePath = audioPath + File.separator + dic.get("filename")
				+ ".mp4";
		try {

			backgroundPlayer.reset();
			backgroundPlayer.setDataSource(soundFilePath);
			backgroundPlayer.prepare();
			backgroundPlayer.setVolume((float) .05, (float) .05);
			playBackgroundMusic();
			backgroundPlayer.setOnCompletionListener(musicCompListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop() leaves the player in its stopped state; loadPlayer's reset makes it usable again.
	 */
	void unloadPlayer() {
		backgroundPlayer.stop();
	}

	/**
	 * Previous track, wrapping from index 0 to 8.
	 */
	View.OnClickListener previousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backgroundMusicIndex > 0) {
				backgroundMusicIndex--;
			} else {
				backgroundMusicIndex = 8;
			}
			unloadPlayer();
			loadPlayer(backgroundMusicIndex);
		}
	};

	/**
	 * Next track, wrapping from index 8 to 0.
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backgroundMusicIndex < 8) {
				backgroundMusicIndex++;
			} else {
				backgroundMusicIndex = 0;
			}
			unloadPlayer();
			loadPlayer(backgroundMusicIndex);
		}

	};
	/**
	 * Toggles built-in music and swaps the icon to show what the next tap will do.
	 */
	View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backgroundPlayer.isPlaying()) {
				pause.setImageDrawable(getResources().getDrawable(
						R.drawable.landscape_music_play));
				backgroundPlayer.pause();
			} else {
				pause.setImageDrawable(getResources().getDrawable(
						R.drawable.landscape_music_pause));
				playBackgroundMusic();
			}

		}

	};
	/**
	 * Pauses the cue player, background music and video together. Only the video's state is
	 * recorded, in videoWasPlaying, so startPressed knows what to resume. isPaused freezes the
	 * timer tasks and the time observer.
	 */
	void pausePressed() {
		pausedView.setVisibility(View.VISIBLE);
		lblTime.setVisibility(View.GONE);
		btnMute.setVisibility(View.GONE);
		lblCountDown.setVisibility(View.GONE);
		if (currentPlayer != null) {
			if (currentPlayer.isPlaying())
				currentPlayer.pause();
		}
		if (backgroundPlayer != null) {
			if (backgroundPlayer.isPlaying())
				backgroundPlayer.pause();
		}
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoWasPlaying = true;
				videoView.pause();
			}
		}
		isPaused = true;
	}

	/**
	 * Skips ahead in two presses. From an exercise, the first press starts its rest, adds "(Rest)"
	 * to the label and pauses. A press during rest loads the next exercise paused. On the last
	 * exercise the size check fails and nothing happens. During the ready countdown the index is
	 * -1, so a press loads exercise 0.
	 */
	void forwardPressed() {
		if (workoutExercises.size() > currentExerciseIndex + 1) {
			if (isRest == false) {
				playRest();
				lblcurrentExercise.setText(String.format("%s(Rest)",
						lblcurrentExercise.getText().toString()));
				pausePressed();
				restView.setVisibility(View.VISIBLE);
				videoWasPlaying = false;
			} else {
				loadExerciseAtIndex(Math.round(currentExerciseIndex + 1));
				pausePressed();
			}
		}
	}

	/**
	 * Loads the previous exercise paused; at index 0 the check fails and nothing happens.
	 */
	void revindPressed() {
		if (currentExerciseIndex - 1 >= 0) {
			loadExerciseAtIndex(Math.round(currentExerciseIndex - 1));
			pausePressed();
		}
	}

	/**
	 * Fills the two lookup tables used for all audio: nine background tracks and the voice-cue
	 * categories keyed by name.
	 */
	void init() {

		// --- init background music player list ---
		_musicArray = new ArrayList<Map<String, String>>();

		Map<String, String> _playerData = new HashMap<String, String>();
		_playerData.put("filename", "workout-music-Air");
		_playerData.put("title", "Air");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "workout-music-Forest");
		_playerData.put("title", "Forest");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "workout-music-Power");
		_playerData.put("title", "Power");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "workout-music-Gaga");
		_playerData.put("title", "Gaga");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "Up All Night");
		_playerData.put("title", "Up All Night");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "Happiness");
		_playerData.put("title", "Happiness");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "Supergroove");
		_playerData.put("title", "Supergroove");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "Sky Reach");
		_playerData.put("title", "Sky Reach");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		_playerData = new HashMap<String, String>();
		_playerData.put("filename", "Body Dance");
		_playerData.put("title", "Body Dance");
		_playerData.put("album", "Fitness Buddy");
		_musicArray.add(_playerData);

		// --- init sound list ---
		dataSound = new HashMap<String, ArrayList<String>>();
		
		// Each entry is one equal chance in getSoundFileName, so a name listed twice, as here, is
		// picked twice as often.
		ArrayList<String> _soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Done-all done");
		_soundValues.add("Audio-Done-awesome");
		_soundValues.add("Audio-Done-beast mode 2");
		_soundValues.add("Audio-Done-beast mode");
		_soundValues.add("Audio-Done-brilliant");
		_soundValues.add("Audio-Done-done");
		_soundValues.add("Audio-Done-excellent job");
		_soundValues.add("Audio-Done-excellent work");
		_soundValues.add("Audio-Done-excellent");
		_soundValues.add("Audio-Done-fantastic");
		_soundValues.add("Audio-Done-finished 2");
		_soundValues.add("Audio-Done-good work");
		_soundValues.add("Audio-Done-good");
		_soundValues.add("Audio-Done-good");
		_soundValues.add("Audio-Done-great job");
		_soundValues.add("Audio-Done-great set");
		_soundValues.add("Audio-Done-great work");
		_soundValues.add("Audio-Done-great");
		_soundValues.add("Audio-Done-let's keep it going");
		_soundValues.add("Audio-Done-marvelous");
		_soundValues.add("Audio-Done-nicely done");
		_soundValues.add("Audio-Done-perfect 2");
		_soundValues.add("Audio-Done-perfect");
		_soundValues.add("Audio-Done-recover now 2");
		_soundValues.add("Audio-Done-recover now");
		_soundValues.add("Audio-Done-set complete");
		_soundValues.add("Audio-Done-super");
		_soundValues.add("Audio-Done-superb");
		_soundValues.add("Audio-Done-that was a good set 2");
		_soundValues.add("Audio-Done-that was a good set");
		_soundValues.add("Audio-Done-that was exceptional");
		_soundValues.add("Audio-Done-that was fantastic");
		_soundValues.add("Audio-Done-that was great");
		_soundValues.add("Audio-Done-that was solid");
		_soundValues.add("Audio-Done-tremendous work");
		_soundValues.add("Audio-Done-tremendous");
		_soundValues.add("Audio-Done-very good");
		_soundValues.add("Audio-Done-well done");
		_soundValues.add("Audio-Done-you did it");
		_soundValues.add("Audio-Done-you made it 2");
		_soundValues.add("Audio-Done-you made it");
		_soundValues.add("Audio-Done-you're a beast 2");
		_soundValues.add("Audio-Done-you're a beast");
		dataSound.put("DoneSet", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Encourage-almost there");
		_soundValues.add("Audio-Encourage-come on");
		_soundValues.add("Audio-Encourage-don't stop until you're done");
		_soundValues.add("Audio-Encourage-get your heart rate up");
		_soundValues.add("Audio-Encourage-keep going don't give up on me now 2");
		_soundValues.add("Audio-Encourage-keep going don't give up on me now");
		_soundValues.add("Audio-Encourage-keep moving");
		_soundValues.add("Audio-Encourage-last stretch lets do this");
		_soundValues.add("Audio-Encourage-no pain no gain");
		_soundValues.add("Audio-Encourage-push it");
		_soundValues.add("Audio-Encourage-that's it");
		_soundValues.add("Audio-Encourage-work hard now you'll feel great afterwards");
		_soundValues.add("Audio-Encourage-you still have more in the tank 2");
		_soundValues.add("Audio-Encourage-you still have more in the tank");
		dataSound.put("Encourage", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Introduction-let's begin with");
		_soundValues.add("Audio-Introduction-let's start with");
		dataSound.put("Intro", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-IntroductionAgain-now for");
		_soundValues.add("Audio-IntroductionAgain-let's do 2");
		_soundValues.add("Audio-IntroductionAgain-let's do");
		_soundValues.add("Audio-IntroductionAgain-time for");
		dataSound.put("IntroAgain", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-IntroductionAgain-get ready for the next exercise");
		_soundValues.add("Audio-IntroductionAgain-our next exercise is");
		_soundValues.add("Audio-IntroductionAgain-prepare for the next exercise");
		dataSound.put("PrepareNextExercise", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-SetWords-of (long)");
		_soundValues.add("Audio-SetWords-of (short)");
		dataSound.put("Of", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Rest-ease up for");
		_soundValues.add("Audio-Rest-relax for");
		_soundValues.add("Audio-Rest-rest for");
		_soundValues.add("Audio-Rest-take a break for");
		_soundValues.add("Audio-Rest-unwind for");
		dataSound.put("Rest", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-RestEnd-now prepare for the next set");
		_soundValues.add("Audio-RestEnd-now prepare to start again");
		dataSound.put("RestEnd", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-StartingIndicator-and 2");
		_soundValues.add("Audio-StartingIndicator-and");
		_soundValues.add("Audio-StartingIndicator-go 2");
		_soundValues.add("Audio-StartingIndicator-go");
		dataSound.put("And", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Ready-get ready");
		_soundValues.add("Audio-Ready-get set");
		_soundValues.add("Audio-Ready-here we go 2");
		_soundValues.add("Audio-Ready-here we go");
		dataSound.put("Ready", _soundValues);
		
		_soundValues = new ArrayList<String>();
		_soundValues.add("Audio-Finished-excellent work powering through that workout");
		_soundValues.add("Audio-Finished-great work");
		_soundValues.add("Audio-Finished-that was an awesome job");
		_soundValues.add("Audio-Finished-that was perfect");
		_soundValues.add("Audio-Finished-we are all done");
		_soundValues.add("Audio-Finished-we're done with today's workout");
		_soundValues.add("Audio-Finished-workout completed");
		_soundValues.add("Audio-Finished-you did a fantastic job");
		_soundValues.add("Audio-Finished-you did an awesome job with this workout");
		_soundValues.add("Audio-Finished-you did tremendously well good job");
		_soundValues.add("Audio-Finished-you did your very best");
		_soundValues.add("Audio-Finished-you made it to the end");
		_soundValues.add("Audio-Finished-you powered through that workout");
		dataSound.put("Finish", _soundValues);
		
		// onCreate reads the real isTry from the intent right after this call.
		isTry = false;
		oneExerciseDone = false;

	}

	/**
	 * Hides the paused overlay and resumes. The cue player restarts only when no video was paused.
	 * A paused video resumes instead, and the time observer is re-posted, because it stopped
	 * re-posting itself while isPaused was true.
	 */
	void startPressed() {
		pausedView.setVisibility(View.GONE);
		lblTime.setVisibility(View.VISIBLE);
		btnMute.setVisibility(View.VISIBLE);
		lblCountDown.setVisibility(View.VISIBLE);
		if (currentPlayer != null && !currentPlayer.isPlaying()) {
			if (!videoWasPlaying) {
				currentPlayer.start();
			}
		}
		if (videoWasPlaying) {
			videoView.start();
			videoView.postDelayed(timeObserver, 100);
			videoWasPlaying = false;
		}
		playBackgroundMusic();
		isPaused = false;
	}

	/**
	 * Rebuilds workoutExercises from the JSON. Entries without "object_type" are kept, as are
	 * those whose type is not "header". A JSON error stops the loop but keeps the exercises read
	 * so far. It then starts the ready phase of the matching mode.
	 */
	void refreshData() {
		exerciseIndex = 0;
		hasNextExerciseInWorkout = false;
		workoutExercises = new ArrayList<DataProgramWorkoutExercise>();
		if (workout_dictonary.has("exercises")) {
			try {
				JSONArray exlist = workout_dictonary.getJSONArray("exercises");
				for (int i = 0; i < exlist.length(); i++) {
					JSONObject dic = exlist.getJSONObject(i);
					
					if ( dic.has("object_type") ) {
						
						if (!dic.getString("object_type").equalsIgnoreCase("header")) {
							
							DataProgramWorkoutExercise ex = new DataProgramWorkoutExercise();
							ex.InitWithJSONObject(dic);
							workoutExercises.add(ex);
						}
					}
					else {
						
						DataProgramWorkoutExercise ex = new DataProgramWorkoutExercise();
						ex.InitWithJSONObject(dic);
						workoutExercises.add(ex);
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (Workout.fitnessTest.length() > 0)
			initializeFitnessTest();
		else
			initialize();
	}

	/**
	 * Cancels the countdown timers and resets the rest label to "00:00". workoutTimer is left
	 * running so total time keeps counting across exercises.
	 */
	void stopTimers() {
		if (countTimer != null) {
			countTimer.cancel();
			countTimer = null;
		}
		if (exerciseTimer != null) {
			exerciseTimer.cancel();
			exerciseTimer = null;
		}
		if (restTimer != null) {
			restTimer.cancel();
			restTimer = null;
		}
		if (durationTimer != null) {
			durationTimer.cancel();
			durationTimer = null;
		}
		if (durationRepTimer != null) {
			durationRepTimer.cancel();
			durationRepTimer = null;
		}
		if (publishRepsTimer != null) {
			publishRepsTimer.cancel();
			publishRepsTimer = null;
		}
		restLabel.setText("00:00");
	}
	
	/**
	 * Ready phase for a normal workout: the rest view serves as a start screen, and the first
	 * exercise's preview clip is built and played. countDownReady then counts readyCount seconds
	 * before it calls loadExerciseAtIndex(0). An exception before the countdown is scheduled,
	 * including an empty list at get(0), is only printed and leaves no countdown running.
	 */
	void initialize() {
		
		lblTime.setVisibility(View.GONE);
		btnMute.setVisibility(View.GONE);
		restView.setVisibility(View.VISIBLE);
		isRest = true;
		lblRestText.setVisibility(View.GONE);
		stopTimers();
		// Starts the total-time timer once; the increment before scheduling makes later calls skip
		// this block.
		if (workoutTimerCount < 1) {
			workoutTimerCount++;
			workoutTimer = new Timer();
			workoutTimer.scheduleAtFixedRate(workoutTimerTask, 0, 1000);
		}

		String soundFilePath = getResourceAtPath(getSoundFileName("BEGIN"),
                "mp4");

		// The intro clip is prepared on a fresh player but not started; the next cue resets it.
		currentPlayer = new MediaPlayer();
		try {
			
			if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
				
				currentPlayer.setDataSource(soundFilePath);
			}

			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentExerciseLog = workoutExercises.get(0);
			
			logDuration = 0;
			currentExerciseIndex = 0;
			String exerciseNameTemp = currentExerciseLog.exercise_name;

			// The name before any "(" is shown first so the "First Exercise" banner omits the
			// parenthesised part; the full name is restored once the banner text is set.
			if (!exerciseNameTemp.contains("(")) {
				lblExerciseName.setText(exerciseNameTemp);
				lblExerciseName.setVisibility(View.GONE);
				lblExerciseName2.setText(lblExerciseName.getText());

			} else {
				String[] split = exerciseNameTemp.split("\\(");
				lblExerciseName.setText(split[0]);
				lblExerciseName.setVisibility(View.GONE);
				lblExerciseName2.setText(lblExerciseName.getText());
			}

			lblNextUp.setVisibility(View.VISIBLE);
			String name = lblExerciseName.getText().toString();
			name.replace("\n(", "(");
			lblNextUp.setText(String.format("First Exercise: %s",
					name.replace("\n(", "(")));

			// The banner is hidden by alpha after three seconds, posted on the main thread's
			// handler.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideNextUp();
				}
			}, 3000);
			lblExerciseName.setText(exerciseNameTemp);
			lblExerciseName.setVisibility(View.GONE);
			lblExerciseName2.setText(lblExerciseName.getText());
			lblcurrentExercise.setText("Current Exercise");
			currentPace = 1.5f;
			// The next exercise's name is shown with its parenthesised part moved to a new line;
			// the flag records whether a following exercise exists.
			if (workoutExercises.size() > 1) {
				DataProgramWorkoutExercise log = workoutExercises.get(1);
				if (log != null) {
					lblNextExerciseValue.setText(log.exercise_name.replace(
							"(", "\n("));
					hasNextExerciseInWorkout = true;
				} else {
					lblNextExerciseValue.setText("");
					hasNextExerciseInWorkout = false;
				}
			} else {
				lblNextExerciseValue.setText("");
				hasNextExerciseInWorkout = false;
			}
			DataProgramWorkoutExercise Log = workoutExercises.get(0);
			String _exName = Log.exercise_name.trim();
			readyCount = 10;
			int max = 0;
			
			// Clip names end in "-<group>-<variant>". The loop probes variant 1 of group 2, then
			// of group 1, and keeps the first group found as max; max stays 0 when neither exists.
			for (int i=2; i>=1; i--) {
				
				String audioPath = String.format("Audio-ExerciseDescription-%s-%d-1", _exName, i);
				
				soundFilePath = getResourceAtPath(audioPath, "mp4");
				
				if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
					
					max = i;
					break;
				}
			}
			
			if (max > 0) {
				
				Random random = new Random();
				// max is the highest variant group found; the number picked lies in 1..max-1, or is 1
				// when max is 1.
				int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
				
				descriptionPath = "Audio-ExerciseDescription-" + _exName + "-" + max + "-" + randomNumber;
				descriptionPath = getResourceAtPath(descriptionPath, "mp4");
				
				if (TP_Global.getInstance().fileExistsAtPath(descriptionPath)) {
					
					Track clipAudioTrack = getAudioTrack(descriptionPath);
					double _audioTime = getTrackTime(clipAudioTrack);
					double secs = _audioTime;
					// readyCount is raised so a description clip fits with five seconds to spare,
					// rounded up to a multiple of five. For a 7.3 s clip, 10 < 12.3, so readyCount
					// = 5 * ceil(12.3 / 5) = 15.
					if (readyCount < (5.0 + secs)) {
						secs = 5.0 * Math.ceil((secs + 5.0) / 5.0);
						readyCount = (int) secs;
					}
				}
				else
					descriptionPath = "";
			}

			String loopVideoPath = "";
			// Without a loop video name in the exercise's video JSON, no video track is added.
			if (Log.exercise_video.has("exercise_video_loop")) {
				
				String vname = Log.exercise_video.getString("exercise_video_loop");
				loopVideoPath = getVideoAtPath(vname, "mp4");
			}
			
			// Audio and video tracks that are appended into one clip
			List<Track> audioTracks = new LinkedList<Track>();
			List<Track> videoTracks = new LinkedList<Track>();
			
			// The preview audio is "the first exercise is", then the exercise name, then the
			// description when one was found; duration sums their lengths.
			soundFilePath = getResourceAtPath("Audio-Introduction-the first exercise is", "mp4");
			Track clipAudioTrack = getAudioTrack(soundFilePath);
			double _videoTime;
			double _audioTime = getTrackTime(clipAudioTrack);
			audioTracks.add(clipAudioTrack);
			double duration = _audioTime;
			
			
			soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-%s", Log.exercise_name), "mp4");
			
			// A generic exercise-name clip takes over when none exists for this exercise.
			if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
				
				clipAudioTrack = getAudioTrack(soundFilePath);
				_audioTime = getTrackTime(clipAudioTrack);
				audioTracks.add(clipAudioTrack);
				duration += _audioTime;
			}
			else {
				
				soundFilePath = getResourceAtPath("Audio-ExerciseName-Bodyweight Shuffle", "mp4");
				clipAudioTrack = getAudioTrack(soundFilePath);
				_audioTime = getTrackTime(clipAudioTrack);
				audioTracks.add(clipAudioTrack);
				duration += _audioTime;
			}

			if ( descriptionPath.length()>0 && TP_Global.getInstance().fileExistsAtPath(descriptionPath) ) {
				
				clipAudioTrack = getAudioTrack(descriptionPath);
				_audioTime = getTrackTime(clipAudioTrack);
				audioTracks.add(clipAudioTrack);
				duration += _audioTime;
			}
			
			
			if (loopVideoPath.length() > 0) {

				Track TrackVideoStart = getVideoTrack(loopVideoPath);
				_videoTime = getTrackTime(TrackVideoStart);
				
				// The loop clip is appended once per rep. The reps string loses "s" and then "min"
				// before parsing, so "12" gives 12 copies, "30s" gives 30 and "3min" gives 3.
				for (int i = 1; i <= Integer.parseInt(Log.reps.replace("s", "").replace("min", "")); i++) {

					videoTracks.add(TrackVideoStart);
				}
			}

			// Each AppendTrack joins its clips in list order into one continuous track; the movie
			// gets one audio and one video track.
			Movie result = new Movie();

			result.addTrack(new AppendTrack(audioTracks
					.toArray(new Track[audioTracks.size()])));
			
			result.addTrack(new AppendTrack(videoTracks
					.toArray(new Track[videoTracks.size()])));

			// Every loader writes into this same output file from position 0 and then points the
			// VideoView at it, so each build overwrites the clip shown before.
			IsoFile out = new DefaultMp4Builder().build(result);
			String newPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			FileChannel fc = new RandomAccessFile(String.format(newPath
					+ File.separator + "training_programs/videos"
					+ File.separator + "workout_output.mp4"), "rw")
					.getChannel();

			fc.position(0);
			out.getBox(fc);
			fc.close();

			
			Uri uri = Uri.parse(newPath + File.separator
					+ "training_programs/videos" + File.separator
					+ "workout_output.mp4");
			videoView.setVideoURI(uri);

			// Ticks once per second; the task loads exercise 0 when readyCount reaches 0.
			countTimer = new Timer();
			countTimer.scheduleAtFixedRate(countDownReady, 0, 1000);

			// Marks the ready phase: forward then targets index 0, and rewind finds no earlier
			// exercise.
			currentExerciseIndex = -1;

			videoView.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Opens the file with mp4parser and returns its first track whose handler type is "soun", the
	 * ISO media handler for sound. Returns null when there is no such track or the file cannot be
	 * read; the error is only printed.
	 */
	private Track getAudioTrack(String filePath) {
		
		Track clipAudioTrack = null;
		
		try {
			
			Movie audioMovie = MovieCreator.build(new FileInputStream(filePath).getChannel());
			
			Iterator<Track> iterator = audioMovie.getTracks().iterator();
			while ( iterator.hasNext() ) {
			
				Track t4 = iterator.next();
				if ( t4.getHandler().equals("soun")) {
					
					clipAudioTrack = t4;
					break;
				}
			}
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e1) {
	        e1.printStackTrace();
	    }
		
		return clipAudioTrack;
	}
	
	/**
	 * Works like getAudioTrack but matches the "vide" handler; a null path shows a toast and
	 * returns null.
	 */
	private Track getVideoTrack(String filePath) {
		
		Log.v("video path ===", "" + filePath);
		Track clipAudioTrack = null;
		if(filePath!=null){
			
			try {
				
				Movie audioMovie = MovieCreator.build(new FileInputStream(filePath).getChannel());
				
				Iterator<Track> iterator = audioMovie.getTracks().iterator();
				while ( iterator.hasNext() ) {
				
					Track t4 = iterator.next();
					if ( t4.getHandler().equals("vide")) {
						
						clipAudioTrack = t4;
						break;
					}
				}
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }
		}
		else{
			Toast.makeText(this, "filepath is missing ==" + filePath, Toast.LENGTH_LONG).show();
		}
		return clipAudioTrack;
	}
	
	/**
	 * Sums the duration of every sample in the track's decoding-time entries, each delta divided
	 * by the track timescale. An entry of 100 samples with delta 1024 at timescale 44100 adds 100
	 * * 1024 / 44100, about 2.32 seconds.
	 */
	private double getTrackTime(Track track) {
		
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
		    TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
		    for (int j = 0; j < entry.getCount(); j++) {
		        // entry.getDelta() is the amount of time the current sample covers.
		        currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
		    }
		}
		
		return currentTime;
	}

	/**
	 * Hides the banner by alpha rather than visibility, so each later banner first sets alpha back
	 * to 1.
	 */
	@SuppressLint("NewApi")
	void hideNextUp() {
		lblNextUp.setAlpha(0);
	}

	/**
	 * The mm:ss countdown shown on the rest and ready screen; stopTimers resets it to "00:00".
	 */
	TextView restLabel;
	float currentPace;

	/**
	 * Fixed full volume for the voice cues.
	 */
	float getVolume() {
		return (float) 1.0;
	}
	
	/**
	 * Joins the program audio directory and the name with no separator, so the directory string
	 * must already end in one. "Audio-Number-5" with type "mp4" becomes "<audio
	 * dir>Audio-Number-5.mp4".
	 */
	String getResourceAtPath(String path, String type) {
        return String.format("%s%s.%s", TP_Global.getInstance().getProgramAudioPath(), path, type);
    }
	
	/**
	 * Same joining rule, for the program video directory.
	 */
	String getVideoAtPath(String path, String type) {
        return String.format("%s%s.%s", TP_Global.getInstance().getProgramVideoPath(), path, type);
    }

	/**
	 * Ready phase for a fitness test. Unlike initialize, it starts from five seconds, adds the
	 * test's intro clip, then adds the description and rounds up to a multiple of five. When the
	 * first exercise has no loop video, it skips the clip and only starts the countdown. The
	 * "First Exercise" banner appears after three seconds.
	 */
	void initializeFitnessTest() {
		lblTime.setVisibility(View.GONE);
		btnMute.setVisibility(View.GONE);
		isLastRecordStatPlayed=false;
		restView.setVisibility(View.VISIBLE);
		isRest = true;
		lblRestText.setVisibility(View.GONE);
		stopTimers();
		if (workoutTimerCount < 1) {
			workoutTimerCount++;
			workoutTimer = new Timer();
			workoutTimer.scheduleAtFixedRate(workouttimer, 0, 1000);
		}
		String soundFilePath = getResourceAtPath(getSoundFileName("BEGIN"),
                "mp4");

		// A new player gets no source here; an existing one is reset and prepared with the intro
		// cue but not started.
		if (currentPlayer == null) {
			currentPlayer = new MediaPlayer();
		} else {
			currentPlayer.reset();
			try {
				currentPlayer.setDataSource(soundFilePath);
				currentPlayer.setVolume(getVolume(), getVolume());
				currentPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		currentExerciseLog = workoutExercises.get(0);
		logDuration = 0;
		currentExerciseIndex = 0;
		String exerciseNameTemp = currentExerciseLog.exercise_name;
		
		if (!exerciseNameTemp.contains("(")) {
			lblExerciseName.setText(exerciseNameTemp);
			lblExerciseName2.setText(lblExerciseName.getText().toString());
			
		} else {
			String[] split = exerciseNameTemp.split("\\(");
			lblExerciseName.setText(split[0]);
			lblExerciseName2.setText(lblExerciseName.getText().toString());
		}

		lblExerciseName.setText(exerciseNameTemp);
		lblExerciseName2.setText(lblExerciseName.getText());
		lblcurrentExercise.setText("Current Exercise");
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						lblNextUp.setAlpha(1);
						lblNextUp.setVisibility(View.VISIBLE);
						lblNextUp.setText(String
								.format("First Exercise: %s",
										lblExerciseName.getText()
												.toString()
												.replace("\n(", "(")));
						lblNextUp.setTextColor(getResources().getColor(
								R.color.white));

						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								hideNextUp();
							}
						}, 3000);

					}

				});

			}
		}, 3000);

		currentPace = 1.5f;

		if (workoutExercises.size() > 1) {
			DataProgramWorkoutExercise log = workoutExercises.get(1);
			if (log != null) {
				lblNextExerciseValue
						.setText(log.exercise_name.replace("(", "\n("));
				hasNextExerciseInWorkout = true;
			} else {
				lblNextExerciseValue.setText("");
				hasNextExerciseInWorkout = false;
			}
		} else {
			lblNextExerciseValue.setText("");
			hasNextExerciseInWorkout = false;
		}
		
		DataProgramWorkoutExercise Log = workoutExercises.get(0);
		String _exName = Log.exercise_name.trim();
		
		String introPath = "";
		readyCount = 5;
		String ftIntro = "Audio-FirstFitTestIntro";
		int max = 0;
		
		// The intro prefix follows the test code: fittest-fti, fittest-ftm and fittest-ftl pick
		// the first, middle and last intro clips. Groups 4 down to 1 are probed and the first
		// found becomes max.
		for (int i=4; i>=1; i--) {

			if (Workout.fitnessTest.equalsIgnoreCase("fittest-fti")) {
				
				ftIntro = "Audio-FirstFitTestIntro";
			}
			else if (Workout.fitnessTest.equalsIgnoreCase("fittest-ftm")) {
				
				ftIntro = "Audio-MiddleFitTestIntro";
			}
			else if (Workout.fitnessTest.equalsIgnoreCase("fittest-ftl")) {
				
				ftIntro = "Audio-LastFitTestIntro";
			}
			
			String audioPath = String.format("%s-%d-1", ftIntro, i);
			introPath = getResourceAtPath(audioPath, "mp4");
			
			if (TP_Global.getInstance().fileExistsAtPath(introPath)) {
				
				max = i;
				break;
			}
		}
		
		if (max > 0) {
			
			Random random = new Random();
			int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
			
			introPath = String.format("%s-%d-%d", ftIntro, max, randomNumber);
			introPath = getResourceAtPath(introPath, "mp4");
			
			if (TP_Global.getInstance().fileExistsAtPath(introPath)) {
				
				descriptionPath = String.format("%s", introPath);
				Track clipAudioTrack = getAudioTrack(descriptionPath);
				double secs = getTrackTime(clipAudioTrack);
				// The compound assignment casts the sum to int, so 5 + 8.7 seconds gives 13.
				readyCount += secs;
			}
		}

		max = 0;
		for (int i=2; i>=1; i--) {
			
			String audioPath = String.format("Audio-ExerciseDescription-%s-%d-1", _exName, i);
			
			soundFilePath = getResourceAtPath(audioPath, "mp4");
			
			if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
				
				max = i;
				break;
			}
		}
		
		if (max > 0) {
			
			Random random = new Random();
			int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
			
			descriptionPath = String.format("Audio-ExerciseDescription-%s-%d-%d", _exName, max, randomNumber);
			descriptionPath = getResourceAtPath(descriptionPath, "mp4");
			
			if (TP_Global.getInstance().fileExistsAtPath(descriptionPath)) {
				
				Track clipAudioTrack = getAudioTrack(descriptionPath);
				double secs = getTrackTime(clipAudioTrack);
				// Adding the description truncates again, and the total is rounded up to a
				// multiple of five: 13 + 6.2 gives 19, and 5 * ceil(19 / 5.0) gives 20.
				readyCount += secs;
				readyCount = (int) (5.0 * Math.ceil((readyCount / 5.0)));
			}
		}

		String loopVideoPath = "";
		if (Log.exercise_video.has("exercise_video_loop")) {
				
			String vname = "";
			try {
				
				vname = Log.exercise_video.getString("exercise_video_loop");
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			}
			
			loopVideoPath = String.format("%s%s.mp4", TP_Global.getInstance().getProgramVideoPath(), vname);
			
			Track clipVideoTrack = getVideoTrack(loopVideoPath);
			double _videoTime = getTrackTime(clipVideoTrack);
		}
		
		// Audio and video tracks that are appended into one clip
		double duration = 0;
		List<Track> audioTracks = new LinkedList<Track>();
		List<Track> videoTracks = new LinkedList<Track>();
		
		// The intro, when found, leads the preview audio, followed by the exercise name and the
		// description.
		if ( introPath.length()>0 && TP_Global.getInstance().fileExistsAtPath(introPath) ) {
			
			Track clipAudioTrack = getAudioTrack(introPath);
			audioTracks.add(clipAudioTrack);
			duration += getTrackTime(clipAudioTrack);
		}
		
		soundFilePath = getResourceAtPath("Audio-Introduction-the first exercise is", "mp4");
		Track clipAudioTrack = getAudioTrack(soundFilePath);
		duration += getTrackTime(clipAudioTrack);
		
		soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-%s", Log.exercise_name), "mp4");
		
		if (!TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
			
			soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-Bodyweight Shuffle"), "mp4");
		}
		
		clipAudioTrack = getAudioTrack(soundFilePath);
		audioTracks.add(clipAudioTrack);
		duration += getTrackTime(clipAudioTrack);

		if ( descriptionPath.length()>0 && TP_Global.getInstance().fileExistsAtPath(descriptionPath) ) {
			
			clipAudioTrack = getAudioTrack(descriptionPath);
			audioTracks.add(clipAudioTrack);
		}
		duration += getTrackTime(clipAudioTrack);
		

		// The preview file is built only when a loop video exists; otherwise the countdown starts
		// without a new clip.
		if (loopVideoPath.length() > 0) {
			
			Track clipVideoTrack = getVideoTrack(loopVideoPath);
			videoTracks.add(clipVideoTrack);
			
			double videTime = getTrackTime(clipVideoTrack);
			
			for (int i = 1; i <= Integer.parseInt(Log.reps.replace("s", "").replace("min", "")); i++) {

				videoTracks.add(clipVideoTrack);
				duration += videTime;
			}
		
			Movie result = new Movie();
			
			try {
				
				result.addTrack(new AppendTrack(audioTracks
						.toArray(new Track[audioTracks.size()])));
				
				result.addTrack(new AppendTrack(videoTracks
						.toArray(new Track[videoTracks.size()])));

				IsoFile out = new DefaultMp4Builder().build(result);
				String newPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				FileChannel fc = new RandomAccessFile(String.format(newPath
						+ File.separator + "training_programs/videos"
						+ File.separator + "workout_output.mp4"), "rw")
						.getChannel();

				fc.position(0);
				out.getBox(fc);
				fc.close();

				
				Uri uri = Uri.parse(newPath + File.separator
						+ "training_programs/videos" + File.separator
						+ "workout_output.mp4");
				videoView.setVideoURI(uri);

				countTimer = new Timer();
				countTimer.scheduleAtFixedRate(countDownReady, 0, 1000);

				currentExerciseIndex = -1;

				videoView.start();
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		} else {
			countTimer = new Timer();
			countTimer.scheduleAtFixedRate(countDownReady, 0, 1000);
			currentExerciseIndex = -1;
		}
	}
	
	/**
	 * Maps a cue type to a clip name. Types backed by a dataSound category return a random entry,
	 * index 0 to size - 1. "CURRENT_SET" and "SET_MAX" become number clips for currentSet and the
	 * parsed sets count. "REP" gives the singular clip only when reps is exactly "1", and an
	 * unknown type returns "".
	 */
	String getSoundFileName(String type) {

		String s = "";
		if (type.equalsIgnoreCase("BEGIN")) {
			
			ArrayList<String> data = dataSound.get("Intro");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("BEGIN_NEXT")) {
			
			ArrayList<String> data = dataSound.get("IntroAgain");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("SET")) {
			
			s = "Audio-SetWords-set";
		} else if (type.equalsIgnoreCase("CURRENT_SET")) {
			
			s = getNumericSoundFileName(currentSet);
		} else if (type.equalsIgnoreCase("OF")) {
			
			ArrayList<String> data = dataSound.get("Of");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("SET_MAX")) {
			
			s = getNumericSoundFileName(Integer
					.parseInt(currentExerciseLog.sets));
		} else if (type.equalsIgnoreCase("GET_READY")) {
			
			ArrayList<String> data = dataSound.get("Ready");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("SET_END")) {
			
			ArrayList<String> data = dataSound.get("DoneSet");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("SET_ONE")) {
			
			s = "Audio-SetWords-just one set";
		} else if (type.equalsIgnoreCase("REST_FOR")) {
			
			ArrayList<String> data = dataSound.get("Rest");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("GET_READY_NEXT_SET")) {
			
			ArrayList<String> data = dataSound.get("RestEnd");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("WORKOUT_FINISH")) {
			
			ArrayList<String> data = dataSound.get("Finish");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("PREPARE_NEXT_EXERCISE")) {
			
			ArrayList<String> data = dataSound.get("PrepareNextExercise");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("AND")) {
			
			ArrayList<String> data = dataSound.get("And");
			Random random = new Random();
			int min = 0;
			int max = data.size();
			int r = random.nextInt(max - min) + min;
			s = data.get(r);
		} else if (type.equalsIgnoreCase("REP")) {
			
			if (currentExerciseLog.reps.equalsIgnoreCase("1")) {
				
				s = "Audio-Reps-rep";
			} else {
				
				s = "Audio-Reps-reps";
			}
		}

		return s;
	}

	/**
	 * 12 becomes "Audio-Number-12"; callers add the directory and extension.
	 */
	String getNumericSoundFileName(Integer num) {

		String numString = String.format("Audio-Number-%d", num);
		return numString;
	}

	/**
	 * Starts exercise index of a normal workout; fitness tests go to loadFTExerciseAtIndex. It
	 * stops running timers and cues, resets set and rep counters, and redraws the progress bar. It
	 * then builds one clip: an optional start clip, the loop clip once per rep and an optional end
	 * clip, under audio of a get-ready cue, ten seconds of silence and exercise tips. VideoData
	 * events mark times along the clip for the time observer. An index past the end plays the
	 * finish cue instead. Exceptions are only logged.
	 */
	@SuppressLint("NewApi")
	void loadExerciseAtIndex(int index) {
		
		if (Workout.fitnessTest.length() > 0) {
			
			loadFTExerciseAtIndex(index);
		}
		else {
			
			lblTime.setVisibility(View.VISIBLE);
			btnMute.setVisibility(View.VISIBLE);
			lblNextUp.setVisibility(View.GONE);
			videoView.pause();
			videoWasPlaying = false;
			restView.setVisibility(View.GONE);
			isDurationBased = false;
			int durationSecs = 0;
			isRest = false;
			// Usually skipped, since the ready phase has already started the total timer and
			// raised workoutTimerCount.
			if (workoutTimerCount < 1) {
				
				workoutTimerCount++;
				workoutTimer = new Timer();
				workoutTimer.scheduleAtFixedRate(workouttimer, 0, 1000);
			}
			// Rewind is disabled on the first exercise and forward on the last; a one-exercise
			// workout takes the first branch.
			if (index == 0) {
				btnRevind.setEnabled(false);
				btnForward.setEnabled(true);

			} else if (index == workoutExercises.size() - 1) {
				btnRevind.setEnabled(true);
				btnForward.setEnabled(false);

			} else {
				btnRevind.setEnabled(true);
				btnForward.setEnabled(true);

			}
			try {
				if (workoutExercises.size() > index) {
					
					restView.setAlpha(1);
					stopTimers();
					if (currentPlayer != null) {
						if (currentPlayer.isPlaying())
							currentPlayer.stop();
					}
					currentExerciseLog = workoutExercises.get(index);
					currentExerciseIndex = index;
					// An empty reps string is treated as one rep.
					if (currentExerciseLog.reps.length() < 1) {
						currentExerciseLog.reps = "1";
					}
					String exerciseNameTemp = currentExerciseLog.exercise_name;

					if (!exerciseNameTemp.contains("(")) {
						lblExerciseName.setText(exerciseNameTemp);
						lblExerciseName.setVisibility(View.GONE);
						lblExerciseName2.setText(lblExerciseName.getText());

					} else {
						String[] split = exerciseNameTemp.split("\\(");
						lblExerciseName.setText(split[0]);
						lblExerciseName.setVisibility(View.GONE);
						lblExerciseName2.setText(lblExerciseName.getText());
					}

					// Whatever the branch above chose, both labels end up with the full name.
					lblExerciseName.setText(exerciseNameTemp);
					lblExerciseName2.setText(exerciseNameTemp);
					lblcurrentExercise.setText("Current Exercise");
					currentPace = 1.5f;
					
					Log.e("substring is ===", ""+currentExerciseLog.reps.substring(0, currentExerciseLog.reps.length() - 1));
					// A trailing "s" marks a timed exercise, so "45s" gives durationSecs 45.
					// "3min" ends in "n" and is handled as a count of 3 by the later parse.
					if (currentExerciseLog.reps.substring(
							currentExerciseLog.reps.length() - 1,
							currentExerciseLog.reps.length()).equalsIgnoreCase(
							"s")) {
						isDurationBased = true;

						durationSecs = Integer

								.parseInt(
										currentExerciseLog.reps.replace("s", "")
												.replace("min", ""));
					}
					if (workoutExercises.size() > index + 1) {
						DataProgramWorkoutExercise log = workoutExercises
								.get(index + 1);
						if (log != null) {
							lblNextExerciseValue.setText(log.exercise_name
									.replace("(", "\n("));
							hasNextExerciseInWorkout = true;
						} else {
							lblNextExerciseValue.setText("");
							hasNextExerciseInWorkout = false;
						}
					} else {
						// "None" shows on the last exercise. The false flag lets playRest end the
						// workout instead of resting after the final set.
						lblNextExerciseValue.setText("None");
						hasNextExerciseInWorkout = false;
					}
					currentSet = 1;
					repsCount = 1;
					durationRepCount = 1;
					durationRepCountx = 0;
					float seduation = 0;

					for (int i = 0; i < progressView.getChildCount(); i++) {
						progressView.removeAllViews();
					}
					
					// The bar is rebuilt on each load with one bar per exercise. barSize is the
					// view's width in dp divided by the exercise count. Each bar is one dp
					// narrower than that, with a one-dp white divider after it, except the last,
					// which wraps its content. Bars up to and including the current exercise are
					// blue and later ones gray; at 300 dp and five exercises each bar is 59 dp
					// plus a divider.
					int w1 = progressView.getWidth();
					int h = progressView.getHeight();
					int barSize = (int) (TP_Global.getInstance().pxToDp(this, w1) / workoutExercises
							.size());
					float xx = 0;
					for (int i = 0; i < workoutExercises.size(); i++) {
						View ivbar = new View(this);
						ivbar.setLayoutParams(new ViewGroup.LayoutParams(TP_Global
								.getInstance()
								.convertToPixels(barSize - 1, this), TP_Global
								.getInstance().convertToPixels(h, this)));

						if (i < currentExerciseIndex) {
							ivbar.setBackgroundColor(getResources().getColor(
									R.color.bluebar));
						} else if (i == currentExerciseIndex) {
							ivbar.setBackgroundColor(getResources().getColor(
									R.color.bluebar));
						} else {
							ivbar.setBackgroundColor(Color.GRAY);
						}

						ivbar.setId(100 + i);
						progressView.addView(ivbar);
						
						if (i == workoutExercises.size() - 1) {
							ivbar.setLayoutParams(new LinearLayout.LayoutParams(
									-2, -2));
						}
						else {
							
							xx = xx + barSize - 1;

							View ivbar1 = new View(this);
							ivbar1.setLayoutParams(new ViewGroup.LayoutParams(TP_Global
									.getInstance().convertToPixels(1, this),
									TP_Global.getInstance().convertToPixels(
											progressView.getHeight(), this)));

							ivbar1.setBackgroundColor(Color.WHITE);
							progressView.addView(ivbar1);
							
							xx = xx + 1;
						}
					}
					List<Track> audioTracks = new LinkedList<Track>();
					List<Track> videoTracks = new LinkedList<Track>();
					String startVideoPath = "";
					Log.e("start videopath",""+currentExerciseLog.exercise_video);
					// Start and end clip lengths are gathered in seduation for the timed rep count
					// computed below.
					if (currentExerciseLog.exercise_video.has("exercise_video_start")) {
							
							String s = currentExerciseLog.exercise_video.getString("exercise_video_start");
							if (s.length() > 0) {
								
								String vname = currentExerciseLog.exercise_video.getString("exercise_video_start");
								startVideoPath = String.format("%s%s.mp4",
										TP_Global.getInstance()
												.getProgramVideoPath(),
										vname);

								Track TrackVideoStart = getVideoTrack(startVideoPath);
								double _videoTime = getTrackTime(TrackVideoStart);
								
								seduation += _videoTime;
							}
						}

					double loopduration = 0;
					String loopVideoPath = "";
						Log.e("loop videopath",""+currentExerciseLog.exercise_video);
					if (currentExerciseLog.exercise_video
								.has("exercise_video_loop")) {
							
							String s = currentExerciseLog.exercise_video.getString("exercise_video_loop");
							if (s.length() > 0) {
								
								String vname = currentExerciseLog.exercise_video.getString("exercise_video_loop");
								loopVideoPath = String.format("%s%s.mp4",
										TP_Global.getInstance()
												.getProgramVideoPath(),
										vname);

								Track TrackVideoLoop = getVideoTrack(loopVideoPath);
								loopduration = getTrackTime(TrackVideoLoop);
							}
					}

					String endVideoPath = "";
					Log.e("end videopath",""+currentExerciseLog.exercise_video);
					if (currentExerciseLog.exercise_video
								.has("exercise_video_end")) {
							
							String s = currentExerciseLog.exercise_video.getString("exercise_video_end");
						if (s.length() > 0) {
								
							String vname = currentExerciseLog.exercise_video.getString("exercise_video_end");
								endVideoPath = String.format("%s%s.mp4",
										TP_Global.getInstance()
												.getProgramVideoPath(),
										vname);

								Track TrackendVideo = getVideoTrack(endVideoPath);
								double _videoTime = getTrackTime(TrackendVideo);
								
								seduation += _videoTime;
							}
						}
					
						// Leaves the time the loop clip must fill. For "30s" with a 2 s start and
						// 3 s end clip, 25 s remain; with a 5 s loop, reps becomes round(25 / 5) =
						// 5.
						seduation = durationSecs - seduation;
	
					// Timeline events in ascending time, consumed front to back by the time
					// observer; the onPrepared listener captures this list.
					final ArrayList<VideoData> endTime = new ArrayList<VideoData>();
					
					double _audioTime;
					double current = 0;
					
					// The audio track begins with a random get-ready cue.
					String soundFilePath = getSoundFileName("GET_READY");
					soundFilePath = getResourceAtPath(soundFilePath, "mp4");
					Track clipAudioTrack = getAudioTrack(soundFilePath);
					_audioTime =getTrackTime(clipAudioTrack);
					audioTracks.add(clipAudioTrack);
					// With a start clip, the "start" event falls at its end and loops are timed
					// from there; without one, the first loop event is placed at one second.
					if (startVideoPath.length() > 0) {
						
						Track startVideoTrack = getVideoTrack(startVideoPath);
						double _videoTime = getTrackTime(startVideoTrack);
						current=_videoTime;
						endTime.add(new VideoData("start", current));
						int i1 = (int) Math.round(_videoTime * 24);
						videoTracks.add(startVideoTrack);

						
					} else {
						
						current = 1.0;
					}
					int reps = Integer
							.parseInt(currentExerciseLog.reps.replace("s", "")
									.replace("min", ""));
					
					// For a timed exercise, the rep count comes from the remaining time computed
					// above, not from the reps string.
					if (isDurationBased) {
						reps = (int) Math.round(seduation / loopduration);
					}

					// For a counted exercise the end clip plays the last rep, so one loop fewer is
					// appended: with reps 10 and an end clip, loops 1 to 9 are followed by the end
					// clip labelled "loop10".
					if (!isDurationBased && endVideoPath.length() > 0) {
						reps--;
					}
					
					if (loopVideoPath.length() > 0) {

						Track TrackVideoLoop = getVideoTrack(loopVideoPath);
						
						// Each loop event carries the time its copy starts: after a 2 s start clip
						// with a 3 s loop, loop1 fires at 2, loop2 at 5 and loop3 at 8 seconds.
						for (int i = 1; i <= reps; i++) {
							
							videoTracks.add(TrackVideoLoop);
							endTime.add(new VideoData(String.format("loop%d", i), current));
							current = current + getTrackTime(TrackVideoLoop);
							
						}
					} 
					
					
					if (endVideoPath.length() > 0) {
						
						// The end clip also counts as a rep, and "end" marks the clip's total
						// length.
						endTime.add(new VideoData(String.format("loop%d", reps + 1), current));
						Track TrackendVideo = getVideoTrack(endVideoPath);
						current = current + getTrackTime(TrackendVideo);
						videoTracks.add(TrackendVideo);
						
						endTime.add(new VideoData("end", current));
					}
					
					String _exName = "";
					int max = 0;
					
					// Tip clips are probed from group 4 down to 1, keeping the first group found.
					for (int i=4; i>=1; i--) {
						
						String audioPath = String.format("Audio-ExerciseTip-%s-%d-1", currentExerciseLog.exercise_name, i);
						
						String soundFilePath1 = getResourceAtPath(audioPath, "mp4");
						
						if (TP_Global.getInstance().fileExistsAtPath(soundFilePath1)) {
							
							max = i;
							break;
						}
					}
					
					// Ten seconds of silence, in the get-ready clip's sample format, separate that
					// cue from the tips; _audioTime tracks the audio length in seconds.
					audioTracks.add(new SilenceTrackImpl(clipAudioTrack, 10000));
					_audioTime += 10;
					
					if (max > 0) {
						
						Random random = new Random();
						int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
						
						soundFilePath = String.format("Audio-ExerciseTip-%s-%d-%d", currentExerciseLog.exercise_name, max, randomNumber);
						soundFilePath = getResourceAtPath(soundFilePath, "mp4");
						
						if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
							
							clipAudioTrack = getAudioTrack(soundFilePath);
							audioTracks.add(clipAudioTrack);
							_audioTime += getTrackTime(clipAudioTrack);
						}
						
						// A second variant neighbours the first: the next number when it stays
						// below max, otherwise the previous one. With max 4, a pick of 2 gives 3
						// and a pick of 3 gives 2. With max 2, the pick 1 gives 0, and the file
						// check below decides whether that clip is used.
						if (randomNumber+1 < max) {
							
							randomNumber++;
						}
						else {
							
							randomNumber--;
						}
						
						// Only exercises of more than 12 reps get the second tip, after another
						// ten seconds of silence.
						if (reps > 12) {
							
							_audioTime += 10;
							
							soundFilePath = String.format("Audio-ExerciseTip-%s-%d-%d", currentExerciseLog.exercise_name, max, randomNumber);
							soundFilePath = getResourceAtPath(soundFilePath, "mp4");
							
							if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
								
								clipAudioTrack = getAudioTrack(soundFilePath);
								_audioTime += getTrackTime(clipAudioTrack);
								audioTracks.add(new SilenceTrackImpl(clipAudioTrack, 10000));
								audioTracks.add(clipAudioTrack);
								_audioTime += 10;
							}
						}
					}
					
					Movie result = new Movie();

					result.addTrack(new AppendTrack(videoTracks
							.toArray(new Track[videoTracks.size()])));

					result.addTrack(new AppendTrack(audioTracks
							.toArray(new Track[audioTracks.size()])));

					IsoFile out = new DefaultMp4Builder().build(result);
					String newPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();

					FileChannel fc = new RandomAccessFile(String.format(newPath
							+ File.separator + "training_programs/videos"
							+ File.separator + "workout_output.mp4"), "rw")
							.getChannel();

					fc.position(0);
					out.getBox(fc);
					fc.close();


					Uri uri = Uri.parse(newPath + File.separator
							+ "training_programs/videos" + File.separator
							+ "workout_output.mp4");
					videoView.setVideoURI(uri);
					// The end of the clip ends the set and logs it through playSetEnd(true).
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {
							playSetEnd(true);

						}
					});
					// Positions the clip at 10 ms; playback starts later from the cue chain.
					videoView.seekTo(10);
					if (currentExerciseIndex == 0) {
						playBeginExercise();
					} else {
						playBeginExercise();
					}

					// Once the file is prepared, its duration is recorded and the time observer is
					// built over this exercise's events; it runs only when a cue later posts it.
					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								public void onPrepared(MediaPlayer mp) {
									
									publishDuration = videoView.getDuration();
									timeObserver(endTime);
								}
							});
					
					// Looks ahead to the next exercise's description clip for the preview played
					// during the coming rest. If the current rest is shorter than the clip plus
					// five seconds, the rest is lengthened to that, rounded up to a multiple of
					// five. Rest "10s" with an 8.4 s clip gives 10 < 13.4, so rest becomes "15s";
					// "2min" counts as 120 s.
					descriptionPath = "";
					
					if (index < workoutExercises.size() - 1) {
						
						DataProgramWorkoutExercise log = workoutExercises.get(index+1);
						_exName = log.exercise_name.trim();
						
						max = 0;
						
						for (int i=2; i>=1; i--) {
							
							String audioPath = String.format("Audio-ExerciseDescription-%s-%d-1", _exName, i);
							
							soundFilePath = getResourceAtPath(audioPath, "mp4");
							
							if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
								
								max = i;
								break;
							}
						}
						
						if (max > 0) {
							
							Random random = new Random();
							int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
							
							descriptionPath = String.format("Audio-ExerciseDescription-%s-%d-%d", _exName, max, randomNumber);
							descriptionPath = getResourceAtPath(descriptionPath, "mp4");
							
							if (TP_Global.getInstance().fileExistsAtPath(descriptionPath)) {
								
								clipAudioTrack = getAudioTrack(descriptionPath);
								double secs = getTrackTime(clipAudioTrack);
								String val =currentExerciseLog.rest.replace("s", "").replace("min", "");
								if (Integer.parseInt(val) * (currentExerciseLog.rest.endsWith("min") ? 60 : 1) < (5.0 + secs)) {
									secs = 5.0 * Math.ceil((secs + 5.0) / 5.0);
									currentExerciseLog.rest = String.format("%.0fs", secs);
								}
							}
							else {
								
								descriptionPath = "";
							}
						}

					}
					// Returns here so the end-of-workout steps below run only for an index past
					// the end.
					return;
				}

				// Past the last exercise, the finish cue plays and all timers, including the total
				// one, stop.
				playEndWorkout();
				stopTimers();
				if (workoutTimer != null) {
					
					workoutTimer.cancel();
					workoutTimer = null;
				}
			} catch (Exception e) {
				
				Log.e("exception", "" + e);
			}
		}
	}
	
	/**
	 * Builds the Runnable that walks the event list against the video position. Each run fires at
	 * most one event, the head, once the position in ms reaches time * 1000, and then removes it.
	 * For counted exercises, "loopN" events update the rep label and speak the rep number; timed
	 * ones pass silently. It re-posts itself every 100 ms until the list is empty or the workout
	 * is paused.
	 */
	void timeObserver(ArrayList<VideoData> end) {
		
		final ArrayList<VideoData> paramData = end;
		
		timeObserver = new Runnable() {
			
			@Override
			public void run() {
				Log.v("duration of lenght", "");
				final int current = videoView.getCurrentPosition();
				try{
					if (paramData.size() > 0) {
	
						final VideoData dx = paramData.get(0);
						if (dx.time * 1000 <= current) {
			
							Log.v("duration publishing", "" + dx.time);
	
							runOnUiThread(new Runnable() {
	
								public void run() {
									if (!isDurationBased
											&& !(dx.event.contains("end"))
											&& !(dx.event.contains("start"))) {
										lblCountDown.setText(dx.event);
									}
									if (dx.event.contains("loop") && !isDurationBased) {
										playRepsCount();
									}

								}
							});
							
							paramData.remove(0);
						}
					}
				}
				catch(Exception e){
					Log.e("Timeobserver"+e.getMessage());
				}

				if (paramData.size() > 0 && !isPaused) {
					
					videoView.postDelayed(timeObserver, 100);
				}
			}
		};
	}

	/**
	 * A named point on the exercise clip's timeline; time is in seconds from the clip's start.
	 */
	class VideoData {
		public VideoData(String _event, Double _time) {
			event = _event;
			time = _time;
		}

		public String event;
		public Double time;
	}

	/**
	 * Counts a timed hold down once per second on durationTimer, showing mm:ss, so 75 shows
	 * "01:15". At 0 it shows "00:00" and cancels its timer.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			if (isPaused == false) {
				if (durationTimerCount <= 0) {
					durationTimer.cancel();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lblCountDown.setText("00:00");
						}
					});
					durationTimerCount = 0;
					durationTimer = null;

				}
				// Integer division already floors, so 75 / 60 gives 1 minute and 75 - 60 leaves 15
				// seconds.
				int d2m = (int) Math
						.floor(durationTimerCount / 60);
				final int d2s = (durationTimerCount - d2m * 60) / 1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblCountDown.setText(String.format("%02d:%02d", d2m, d2s));
					}
				});
				durationTimerCount--;
			}
		}
	}

	/**
	 * Adds one second of total workout time per tick while not paused and shows it in both time
	 * labels; initialize schedules this instance.
	 */
	TimerTask workoutTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (isPaused == false) {
				workoutTimerCount++;
				int d2m = (int) Math.floor(workoutTimerCount / 60);
				final int d2s = (workoutTimerCount - d2m * 60) / 1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblTime.setText(String.format("%02d:%02d", d2m, d2s));
						lblTime2.setText(lblTime.getText());

					}
				});
			}
		}
	};
	/**
	 * Counts readyCount down on the rest label once per second; at 0 it cancels itself and loads
	 * exercise 0 on the main thread.
	 */
	TimerTask countDownReady = new TimerTask() {
		@Override
		public void run() {
			if (isPaused == false) {
				if (readyCount <= 0) {
					countTimer.cancel();
					countDownReady.cancel();
					countDownReady = null;
					readyCount = 0;
					countTimer = null;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadExerciseAtIndex(0);
						}
					});
				}
				int d2m = (int) Math.floor(readyCount / 60);
				final int d2s = (readyCount - d2m * 60) / 1;

				final String txt = String.format("%02d:%02d", d2m, d2s);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						restLabel.setText(txt);
					}
				});

				readyCount--;
			}
		}
	};
	/**
	 * Same counting as workoutTimerTask; the fitness-test ready phase and the exercise loaders
	 * schedule this instance.
	 */
	TimerTask workouttimer = new TimerTask() {
		@Override
		public void run() {
			if (isPaused == false) {
				workoutTimerCount++;
				int d2m = (int) Math.floor(workoutTimerCount / 60);
				final int d2s = (workoutTimerCount - d2m * 60) / 1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblTime.setText(String.format("%02d:%02d", d2m, d2s));
						lblTime2.setText(lblTime.getText());

					}
				});
			}
		}
	};

	/**
	 * Counts the rest down once per second on the rest label. The decrement happens in the posted
	 * main-thread block. Once the count drops below 0, the timer is cancelled and
	 * increamentSetExercise moves to the next set or exercise.
	 */
	private class UpdateTask extends TimerTask {
		@Override
		public void run() {
			if (isPaused == false) {
				if (restCountDown < 0) {
					restTimer.cancel();
					restTimer = null;
					restCountDown = 0;
					isRest = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							increamentSetExercise();
						}
					});

				}
				int d2m = (int) Math.floor(restCountDown / 60);
				final int d2s = (restCountDown - d2m * 60) / 1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						restLabel.setText(String.format("%02d:%02d", d2m, d2s));
						restCountDown--;
					}
				});
			}
		}
	}

	/**
	 * Plays a random finish cue; stage kEndWorkout makes the shared completion handler call
	 * save(true).
	 */
	void playEndWorkout() {

		currentStage = kEndWorkout;
		String soundFilePath = getResourceAtPath(getSoundFileName("WORKOUT_FINISH"), "mp4");
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the cue chain for an exercise: an Intro clip for the first exercise, an IntroAgain
	 * clip for later ones. Its completion at kBegin leads to playExerciseName and then the set and
	 * rep phrases. The player is created on first use and reset afterwards.
	 */
	void playBeginExercise() {
		
		currentStage = kBegin;
		
		String soundFilePath;
		
		if (currentExerciseIndex < 1) {
			
			soundFilePath = getResourceAtPath(getSoundFileName("BEGIN"), "mp4");
		} else {
			soundFilePath = getResourceAtPath(getSoundFileName("BEGIN_NEXT"), "mp4");
		}
		if (currentPlayer == null) {
			
			currentPlayer = new MediaPlayer();
		} else {
			
			currentPlayer.reset();
		}
		try {
			
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.setOnCompletionListener(audioPlayerDidFinishPlaying);
			currentPlayer.prepare();
			currentPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set true by saveRep once any set has been logged.
	 */
	Boolean oneExerciseDone;

	void checkPro() {
		finish();
	}

	/**
	 * Non-cancelable please-wait dialog with the loading layout, kept in mAlertBuilder.
	 */
	private void showAlertDialog() {
		
		mAlertBuilder = new AlertDialog.Builder(WorkoutPlayer_Activity.this).create();
		mAlertBuilder.setCancelable(false);
		mAlertBuilder.setTitle(R.string.please_wait_title);
		
		View v = getLayoutInflater().inflate(R.layout.view_loading, null);
		
		TextView tv = (TextView) v.findViewById(R.id.messageTextViewFromLoading);
		tv.setText(getString(R.string.posting_image_message));
		
		mAlertBuilder.setView(v);
		mAlertBuilder.show();
	}
	
	/**
	 * Finishes the workout. With the GoogleFitEnabled preference set, the session goes to
	 * GoogleFitIntegration and the activity finishes. Otherwise a dialog offers to connect, which
	 * starts authorisation, or to skip to the quit prompt. Either way, unsaved fitness-test
	 * results are stored, and ProgramEngine logs the workout unless this is a try or
	 * logWorkoutToServer is false.
	 */
	void save(boolean logWorkoutToServer) {
		
		SharedPreferences prefs = getSharedPreferences(getString(R.string.PREFS_NAME), MODE_PRIVATE);
		boolean googleFitEnabled = prefs.getBoolean("GoogleFitEnabled", false);
		if (googleFitEnabled) {
			String _cal = Workout.calories;
		    // Workout.calories must hold a number; Double.parseDouble throws otherwise.
		    Double calories = Double.parseDouble(_cal);


		    // The local offset in hours, formatted with %g and its default six significant digits:
		    // 19800 s gives 5.5, written as "5.50000".
		    String timezoneOffsetHeader = String.format(Locale.US, "%g", Globals
						.getInstance()
						.getTimeZoneSeconds(
								Globals.getInstance().getTimeZoneValue(
										Globals.getInstance()
										.getLocalTimeZoneName()))
				.intValue() / 3600.0);

			String timezone = "";
			if (Globals.getInstance().getTimeZoneValue(
					Globals.getInstance().getLocalTimeZoneName()) != null)
				timezone = Globals.getInstance().getTimeZoneValue(
						Globals.getInstance()
								.getLocalTimeZoneName());

			// The session runs from the log's creation time for the counted seconds, so 1500
			// counted seconds add 1,500,000 ms.
			Date startTime = new Date(dataWorkoutLog.created_on.getTime());
		    Date endTime = new Date(dataWorkoutLog.created_on.getTime() + workoutTimerCount*1000); 
			GoogleFitIntegration.instance().saveWorkout(
					// timestamp milliseconds
					startTime.getTime(), endTime.getTime(), calories,
					((FitnessBuddyApplication) getApplication())
							.getMainActivity(),
					Workout.workout_name, Workout.uuid, Workout.workout_description, timezone, timezoneOffsetHeader);
			
			finish();
		}
		else {
			
			final Dialog dialog = new Dialog(WorkoutPlayer_Activity.this);
			if (!dialog.isShowing()) {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				Button dialogButton = (Button) dialog.findViewById(R.id.connectbtn);
	
				dialogButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						// Connecting starts authorisation, whose result returns through
						// onActivityResult.
						GoogleFitIntegration.instance().authorize(
								WorkoutPlayer_Activity.this);
						dialog.dismiss();
					}
				});
	
				final TextView skip = (TextView) dialog.findViewById(R.id.skip);
				// Skipping leads to the quit prompt rather than closing directly.
				skip.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						dialog.dismiss();
						showDialog();
					}
				});
	
				dialog.show();
			}
		}

		// Runs whether or not the Google Fit branch ran; the flag blocks a second write.
		if (Workout.fitnessTest.length() > 0 && !saveFitTest) {
			saveFitnessTest();
		}

		// Both callbacks are empty, so the logging result is ignored here.
		if (!isTry && logWorkoutToServer) {
			ProgramEngine.getInstance().logWorkout(new ProgramEngine.subscriptionListerner() {

				@Override
				public void success(boolean success) {
				}

				@Override
				public void failure(Exception error) {
				}
			}, this);
		}
	}

	/**
	 * Completes the Google Fit connection started from the save dialog. The result is passed to
	 * GoogleFitIntegration. On success the workout is sent the same way save sends it, and either
	 * outcome closes the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == GoogleFitIntegration.REQUEST_OAUTH) {
			GoogleFitIntegration.instance().onActivityResult(requestCode,
					resultCode, data);
		}
		if (resultCode == Activity.RESULT_OK
				&& requestCode == GoogleFitIntegration.REQUEST_OAUTH) {
			
			String _cal = Workout.calories;
			Double calories = Double.parseDouble(_cal);

			String timezoneOffsetHeader = String.format(Locale.US,
					"%g",
					Globals.getInstance()
							.getTimeZoneSeconds(
									Globals.getInstance().getTimeZoneValue(
											Globals.getInstance()
											.getLocalTimeZoneName()))
							.intValue() / 3600.0);

			String timezone = "";
			if (Globals.getInstance().getTimeZoneValue(
					Globals.getInstance().getLocalTimeZoneName()) != null)
				timezone = Globals.getInstance().getTimeZoneValue(
						Globals.getInstance()
								.getLocalTimeZoneName());

			Date startTime = new Date(dataWorkoutLog.created_on.getTime());
		    Date endTime = new Date(dataWorkoutLog.created_on.getTime() + workoutTimerCount*1000); 
			GoogleFitIntegration.instance().saveWorkout(
					// timestamp milliseconds
					startTime.getTime(), endTime.getTime(), calories,
					((FitnessBuddyApplication) getApplication())
							.getMainActivity(),
					Workout.workout_name, Workout.uuid, Workout.workout_description, timezone, timezoneOffsetHeader);
			
			finish();

		}
		if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == GoogleFitIntegration.REQUEST_OAUTH) {
			finish();
		}

	}

	/**
	 * Writes one test log per exercise, copying reps and feedback from _fittestResult when that
	 * exercise has an entry, and commits them with one submitChanges. Afterwards saveFitTest stops
	 * save from calling it again, and the results are dropped.
	 */
	void saveFitnessTest() {

		Database DB = new Database(this, true);
		for (DataProgramWorkoutExercise ex : workoutExercises) {

			DataFitnessTestLog log = new DataFitnessTestLog();
			log.uuid = Globals.getInstance().getUUID();
			// exercise_id strings must parse as integers.
			log.exercise_id = Integer.parseInt(ex.exercise_id);
			log.workout_id = Workout.uuid;
			log.schedule_id = ProgramEngine.getInstance().getScheduleId(this);
			 log.time_zone =
		     Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
			try {
				if (_fittestResult != null && _fittestResult.has(ex.exercise_id)) {
					JSONArray arr = _fittestResult.getJSONArray(ex.exercise_id);
					if (arr != null) {
						log.reps = Integer.parseInt(arr.getString(0));
						log.feedback = arr.getString(1);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			log.reading_on_utc = Globals.getInstance().resetFromDate(new Date());
			log.updated_on = new Date();
			log.created_on = new Date();
			log.reading_on = Globals.getInstance().resetFromDate(new Date());
			log.deleted_on = null;
			DB.dataFitnessTestLogs.add(log);

		}
		DB.submitChanges();
		saveFitTest = true;
		_fittestResult = null;
	}

	/**
	 * Marks the workout log deleted and dirty rather than removing it, then commits.
	 */
	void deleteWorkoutLog() {

		Database DB = new Database(this, true);
		dataWorkoutLog.updated_on = new Date();
		dataWorkoutLog.deleted_on = new Date();
		dataWorkoutLog.dirty = true;
		DB.dataFitnessWorkoutLogs.add(dataWorkoutLog);
		DB.submitChanges();

	}

	/**
	 * Scheduled once per second on durationRepTimer when playdurationRepCount enters the hold
	 * phase; stopTimers or the set's end cancels it.
	 */
	TimerTask countDownRepDuration = new TimerTask() {
		@Override
		public void run() {
			int x = 0;
			if (isPaused == false) {
				
				if (x > Math.floor(logDuration)) {
					durationRepTimer.cancel();
					x = 0;
					durationRepTimer = null;
					if (durationRepCount <= Integer
							.parseInt(currentExerciseLog.reps.replace("s", "")
									.replace("min", ""))) {
						playdurationRepCount();
					}
				}
				x++;
			}
		}
	};
	/**
	 * Timer for countDownRepDuration, started in the hold phase and cancelled by stopTimers.
	 */
	Timer durationRepTimer;
	/**
	 * Steps the voice-cue chain each time the cue player finishes, according to the stage the
	 * finished clip set. A counted exercise runs kBegin, kExerciseName, the set phrase (kSet until
	 * kSetMaxEnd), the rep phrase (kRep, kRepMaxEnd), and then playGetReady starts the video. The
	 * video's end plays the set-end cue. kSetEnd then shows the feedback view for a timed fitness
	 * test, skips the rest for "0s", or runs kRestStart, kRestNumber and kRestSeconds, where the
	 * chain stops and the rest timer takes over.
	 */
	MediaPlayer.OnCompletionListener audioPlayerDidFinishPlaying = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			switch (currentStage) {
			case kBegin:
				playExerciseName();
				break;
			case kExerciseName:
				setCount = 0;
				repCount = 0;
				playInitalizeSet();
				break;
			case kSet:
				playInitalizeSet();
				break;
			case kSetMaxEnd:
				// Timed exercises skip the rep phrase and start the video and countdown at once.
				if (isDurationBased == true) {
					playGetReady();
				} else {
					repCount = 0;
					playInitalizeRep();
				}
				break;
			case kGetReady:
				
				if (isDurationBased == false) {
					lblCountDown.setText(String.format("%d/%d",repsCount,
							Integer.parseInt(currentExerciseLog.reps.replace("s",
									"").replace("min", ""))));
				}
				break;
			case kAnd:
				
				repsCount = 1;
				videoView.start();
				videoView.postDelayed(timeObserver, 100);
				break;
			case kRepsCountEnd:
				
				playSetEnd(true);
				break;
			case kSetEnd:
				
				if (isDurationBased == true
						&& Workout.fitnessTest.length() > 0) {
					viewFeedback.setVisibility(View.VISIBLE);
					lblTime.setVisibility(View.GONE);
					btnMute.setVisibility(View.GONE);
					lblCountDown.setVisibility(View.GONE);
				} else {
					// A rest of exactly "0s", case-insensitive, goes straight to the next set or
					// exercise.
					if (currentExerciseLog.rest.equalsIgnoreCase("0s")) {
						increamentSetExercise();
					} else {
						playRest();
					}
				}
				break;
			case kRestStart:
				
				playRestNumber();
				break;
			case kRestNumber:
				
				playRestSeconds();
				break;
			case kRestSeconds:
				break;
			case kNextExercise:
				playBeginExercise();
			
				break;
			case kNextSet:
				playInitalizeSet();
				break;
			case kDurationRepCount:
				currentPlayer = null;
				playdurationRepCount();
				break;
			case kDurationRepCountLast:
				currentPlayer = null;
				if (durationRepCount > Integer
						.parseInt(currentExerciseLog.reps.replace("s", "")
								.replace("min", ""))) {

					if (durationRepTimer != null) {

						durationRepTimer.cancel();
						durationRepTimer = null;
					}
					playSetEnd(true);

				} else {
					playdurationRepCount();
				}
				break;
			// The finish cue's completion saves and logs the workout.
			case kEndWorkout:
				save(true);
				break;
			case kRep:
				playInitalizeRep();
				break;
			case kRepMaxEnd:
				playGetReady();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Plays one phase of a Go/Hold/Stop cycle for timed reps. Go sets kDurationRepCount so its
	 * completion moves on. Hold sets stage -1, which the completion handler ignores, and starts
	 * the hold countdown and the per-second rep timer instead. Stop counts the cycle and sets
	 * kDurationRepCountLast, so its completion decides whether another cycle follows.
	 */
	void playdurationRepCount() {
		String soundFilePath = "";
		if (durationRepCountx == 0) {
			currentStage = kDurationRepCount;
			soundFilePath = getResourceAtPath("Audio-Duration-Go", "mp4");
			durationRepCountx++;
		} else if (durationRepCountx == 1) {
			soundFilePath = getResourceAtPath("Audio-Duration-Hold", "mp4");
			durationRepCountx++;
			currentStage = -1;
			playDurationCount();
			durationRepTimer = new Timer();
			durationRepTimer.scheduleAtFixedRate(countDownRepDuration, 0, 1000);
		} else if (durationRepCountx == 2) {
			soundFilePath = getResourceAtPath("Audio-Duration-Stop", "mp4");
			durationRepCountx++;
			durationRepCountx = 0;
			durationRepCount++;
			currentStage = kDurationRepCountLast;
		}

		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer.start();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the "seconds" word after the rest number; stage kRestSeconds ends the cue chain,
	 * leaving UpdateTask to end the rest.
	 */
	void playRestSeconds() {
		currentStage = kRestSeconds;
		String repString = "";
		String soundFilePath;
		if (currentExerciseLog.rest.endsWith("s")) {
			repString = currentExerciseLog.rest.replace("s", "");
			soundFilePath = getResourceAtPath(
					String.format("Audio-Time-seconds", repString), "mp4");
		} else {

			soundFilePath = getResourceAtPath("Audio-Time-seconds", "mp4");
		}
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer.start();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets restCountDown from the rest string, plays that number and shows the rest view with a
	 * half-second fade while UpdateTask counts down. "45s" gives 45; "3min", "4min" and "5min"
	 * give 180, 240 and 300; other minute values leave restCountDown unchanged. The number clip
	 * starts after 500 ms through playAfterDuration, so a pause in between keeps it held. A new
	 * rest timer starts only when none is running.
	 */
	@SuppressLint("NewApi")
	void playRestNumber() {
		currentStage = kRestNumber;
		String soundFilePath = "";
		if (currentExerciseLog.rest.endsWith("s")) {

			String val = currentExerciseLog.rest.replace("s", "").replace("min",
					"");
			restCountDown = Integer.parseInt(val);

			soundFilePath = getResourceAtPath(String.format("Audio-Duration-%d",
					restCountDown), "mp4");
		} else {

			if (currentExerciseLog.rest.equalsIgnoreCase("3min")) {

				soundFilePath = getResourceAtPath("Audio-Duration-180", "mp4");
				restCountDown = 180;
			}
			if (currentExerciseLog.rest.equalsIgnoreCase("4min")) {

				soundFilePath = getResourceAtPath("Audio-Duration-240", "mp4");
				restCountDown = 240;
			}
			if (currentExerciseLog.rest.equalsIgnoreCase("5min")) {

				soundFilePath = getResourceAtPath("Audio-Duration-300", "mp4");
				restCountDown = 300;
			}
		}
		soundFilePath = getResourceAtPath(String.format("Audio-Number-%d", restCountDown), "mp4");
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						playAfterDuration();
					}
				});
			}
		}, 500);
		
		restView.setVisibility(View.VISIBLE);
		isRest = true;
		restView.setAlpha(1);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);
		restView.startAnimation(fadeIn);
		UpdateTask countdownUpdateMethod = new UpdateTask();

		if (restTimer == null) {
			restTimer = new Timer();
			restTimer.scheduleAtFixedRate(countdownUpdateMethod, 0,
					1000);
		}

		// The labels switch to the next exercise while resting.
		lblExerciseName.setText(String.format("Next: %s",
				lblNextExerciseValue.getText()));
		lblExerciseName2.setText(lblNextExerciseValue.getText().toString());
		lblcurrentExercise.setText("Next Exercise");
		Handler h2 = new Handler();

		h2.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// While the rest after an exercise's last set runs, the next exercise's
						// preview clip is built and played; between sets the set's clip stays.
						if (currentSet == Integer.parseInt(currentExerciseLog.sets))
							loadExerciseDuringRest(Math.round(currentExerciseIndex + 1));
					}
				});
			}
		}, 2000);
	}

	/**
	 * Builds and plays the preview for the exercise at number during a rest. For the final
	 * exercise it adds a last-exercise intro, then "our next exercise is", the name clip or its
	 * generic fallback, and the description chosen when the current exercise loaded, over the loop
	 * video once per rep. Without a loop video nothing is rebuilt. The completion listener is
	 * cleared so the preview's end does not end a set, and the "Next Up" banner shows after three
	 * seconds.
	 */
	void loadExerciseDuringRest(int number) {
		int idx = number;
		lblCountDown.setText("");
		if (workoutExercises.size() > idx) {
			isRest = true;
			DataProgramWorkoutExercise Log = workoutExercises.get(idx);
			String loopVideoPath = "";
			if (Log.exercise_video.has("exercise_video_loop")) {
				try {
					String vname = Log.exercise_video.getString("exercise_video_loop");
					loopVideoPath = String.format("%s%s.mp4", TP_Global.getInstance().getProgramVideoPath(), vname);
					Track clipVideoTrack = getVideoTrack(loopVideoPath);
					double _videoTime = getTrackTime(clipVideoTrack);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			double duration = 0;
			List<Track> audioTracks = new LinkedList<Track>();
			List<Track> videoTracks = new LinkedList<Track>();
			String soundFilePath;
			Track clipAudioTrack;

			// Reference comparison, true only when this entry is the list's last element.
			if (Log == workoutExercises.get(workoutExercises.size() - 1)) {
				
				int max = 10;
				Random random = new Random();
				// Last-exercise intros use group 10 with a variant from 1 to 9.
				int randomNumber = random.nextInt(max-1) + 1;
				
				soundFilePath = String.format("Audio-LastExercise-%d-%d", max, randomNumber);
				soundFilePath = getResourceAtPath(soundFilePath, "mp4");
				if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
					
					clipAudioTrack = getAudioTrack(soundFilePath);
					audioTracks.add(clipAudioTrack);
					duration += getTrackTime(clipAudioTrack);
				}
			}

			soundFilePath = getResourceAtPath("Audio-IntroductionAgain-our next exercise is", "mp4");
			if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
				
				clipAudioTrack = getAudioTrack(soundFilePath);
				audioTracks.add(clipAudioTrack);
				duration += getTrackTime(clipAudioTrack);
			}

			soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-%s", Log.exercise_name), "mp4");
			
			if (!TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
				
				soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-Bodyweight Shuffle"), "mp4");
			}
			
			clipAudioTrack = getAudioTrack(soundFilePath);
			audioTracks.add(clipAudioTrack);
			duration += getTrackTime(clipAudioTrack);

			if ( descriptionPath.length()>0 && TP_Global.getInstance().fileExistsAtPath(descriptionPath) ) {
				
				clipAudioTrack = getAudioTrack(descriptionPath);
				audioTracks.add(clipAudioTrack);
			}
			duration += getTrackTime(clipAudioTrack);
			duration = 0;

			if (loopVideoPath.length() > 0) {
				
				Track clipVideoTrack = getVideoTrack(loopVideoPath);
				
				// The preview repeats the loop once per rep of the upcoming exercise, with reps
				// parsed as in the loaders.
				for (int i = 1; i <= Integer.parseInt(Log.reps.replace("s", "").replace("min", "")); i++) {

					videoTracks.add(clipVideoTrack);
					duration += getTrackTime(clipVideoTrack);
				}

				Movie result = new Movie();
				
				try {
					
					result.addTrack(new AppendTrack(audioTracks
							.toArray(new Track[audioTracks.size()])));
					
					result.addTrack(new AppendTrack(videoTracks
							.toArray(new Track[videoTracks.size()])));

					IsoFile out = new DefaultMp4Builder().build(result);
					String newPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();

					FileChannel fc = new RandomAccessFile(String.format(newPath
							+ File.separator + "training_programs/videos"
							+ File.separator + "workout_output.mp4"), "rw")
							.getChannel();

					fc.position(0);
					out.getBox(fc);
					fc.close();
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}

				String newPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				Uri uri = Uri.parse(newPath + File.separator
						+ "training_programs/videos" + File.separator
						+ "workout_output.mp4");
				videoView.setOnCompletionListener(null);
				videoView.setVideoURI(uri);
				videoView.start();

				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								lblNextUp.setAlpha(1);
								lblNextUp.setVisibility(View.VISIBLE);
								lblNextUp.setText(String
										.format("Next Up: %s",
												lblNextExerciseValue.getText()
														.toString()
														.replace("\n(", "(")));
								lblNextUp.setTextColor(getResources().getColor(
										R.color.white));

								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										hideNextUp();
									}
								}, 3000);
							}
						});
					}
				}, 3000);
			}
		}
	}

	/**
	 * Sets kSetEnd and prepares a random set-done cue, which starts one second later through
	 * playAfterDuration. With logRep, the set is saved at once, before the cue plays.
	 */
	void playSetEnd(final boolean logRep) {

		currentStage = kSetEnd;
		String soundFilePath = getResourceAtPath(getSoundFileName("SET_END"), "mp4");
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						playAfterDuration();
					}
				});
			}
		}, 1000);
		if (logRep) {
			saveRep();
		}
	}

	/**
	 * Writes one fitness-tracker row for the current set. values follows the exercise's parameter
	 * order, joined by "|": "-1" for weight, and for reps the spinner value in a fitness test or
	 * the program's reps string otherwise. So weight then reps, with reps "12", gives "-1|12". In
	 * a fitness test with no spinner selection, the reps value is left out.
	 */
	void saveRep() {
		Database DB = new Database(this, true);
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises(DB,
				Integer.valueOf(Integer.parseInt(currentExerciseLog.exercise_id)));
		if (ex.param_Details != null)
			ex.generateParamDetails(DB);

		ArrayList<String> val = new ArrayList<String>();
		for (DataParamDetail pd : ex.param_Details) {

			if (pd.param_name.equalsIgnoreCase("weight")) {
				val.add("-1");
			}
			if (pd.param_name.equalsIgnoreCase("reps")) {

				if (Workout.fitnessTest.length() > 0) {
					if (repsItem != null)
						val.add(String.format(String.format("%d",
								Integer.parseInt(repsItem))));
				} else {

					val.add(currentExerciseLog.reps);
				}
			}
		}

		String values = TextUtils.join("|", val);
		DataLogFitnessTracker _dataLog = new DataLogFitnessTracker();
		_dataLog.uuid = Globals.getInstance().getUUID();
		_dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
		_dataLog.time_zone = Globals.getInstance().getTimeZoneValue(
				Globals.getInstance().getLocalTimeZoneName());
		_dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),
				this);
		_dataLog.dirty = true;
		_dataLog.exercise_id = Integer.parseInt(currentExerciseLog.exercise_id);
		_dataLog.reading_on = Globals.getInstance().getNELogDate(this);
		_dataLog.values = values;
		_dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),
				this);

		if (isTry) {
			_dataLog.notes = "from freeplay playpen";
		} else {
			_dataLog.notes = "from training programs";
		}

		_dataLog.reading_on_utc = Globals.getInstance().resetFromDate(
				_dataLog.reading_on);
		_dataLog.reading_on_date = Globals.getInstance().getFormatedDateString(
				_dataLog.reading_on, "MMM dd, yyyy", _dataLog.time_zone);
		_dataLog.workout_log_uuid = dataWorkoutLog.uuid;
		DB.dataLogFitnessTrackers.add(_dataLog);
		DB.submitChanges();

		oneExerciseDone = true;
	}

	/**
	 * Plays the current exercise's name clip, or the generic name clip when that file is absent;
	 * kExerciseName then leads to the set phrase.
	 */
	void playExerciseName() {

		currentStage = kExerciseName;
		String prefix = "Audio-ExerciseName";
		if (TP_Global.getInstance().getVoiceOver(this).equalsIgnoreCase("female")) {
			
			prefix = "Audio-ExerciseName";
		}
		
		String soundFilePath = getResourceAtPath(String.format("%s-%s", prefix, currentExerciseLog.exercise_name), "mp4");
		
		if (!TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
			
			soundFilePath = getResourceAtPath(String.format("Audio-ExerciseName-Bodyweight Shuffle"), "mp4");
		}
		
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setOnCompletionListener(audioPlayerDidFinishPlaying);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Plays one clip of the set phrase per call. With several sets it speaks "set", the current
	 * number, "of" and the total over four completions, as in set 2 of 3; with one set it speaks
	 * "just one set". The last clip sets kSetMaxEnd, which moves on to the reps or the timed
	 * start. Each clip starts 500 ms later through playAfterDuration.
	 */
	void playInitalizeSet() {
		currentStage = kSet;
		String soundFilePath = "";

		if (Integer.parseInt(currentExerciseLog.sets) > 1) {
			if (setCount == 0) {
				soundFilePath = getResourceAtPath(getSoundFileName("SET"), "mp4");

				setCount++;
			} else if (setCount == 1) {
				soundFilePath = getResourceAtPath(getSoundFileName("CURRENT_SET"), "mp4");
				setCount++;
			} else if (setCount == 2) {
				soundFilePath = getResourceAtPath(getSoundFileName("OF"), "mp4");
				setCount++;
			} else if (setCount == 3) {
				soundFilePath = getResourceAtPath(getSoundFileName("SET_MAX"), "mp4");
				setCount = 0;
				currentStage = kSetMaxEnd;
			}
		} else {
			soundFilePath = getResourceAtPath(getSoundFileName("SET_ONE"),
                    "mp4");
			setCount = 0;
			currentStage = kSetMaxEnd;
		}

		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						playAfterDuration();
					}
				});
			}
		}, 500);
	}

	/**
	 * Starts a prepared cue unless the workout is paused, in which case the cue stays held until
	 * startPressed resumes it.
	 */
	void playAfterDuration() {
		if (isPaused) {
			if (currentPlayer != null)
				currentPlayer.pause();
		} else {
			if (currentPlayer != null)
				currentPlayer.start();
		}

	}

	/**
	 * Starts the exercise clip and the time observer; a timed exercise also starts its countdown.
	 */
	void playGetReady() {
		videoView.start();
		videoView.postDelayed(timeObserver, 100);

		if (isDurationBased == true) {

			playDurationCount();
		}
	}

	/**
	 * Restarts the hold countdown at the parsed reps value in seconds; an existing durationTimer
	 * gets the new task scheduled on it.
	 */
	void playDurationCount() {
		durationTimerCount = Integer.parseInt(
				currentExerciseLog.reps.replace("s", "").replace("min", ""));
		MyTask countDownDuration = new MyTask();
		if (durationTimer == null) {
			durationTimer = new Timer();
			durationTimer.scheduleAtFixedRate(countDownDuration, 0, 1000);
		} else {
			durationTimer.scheduleAtFixedRate(countDownDuration, 0, 1000);
		}

	}

	/**
	 * Plays the rep phrase over two completions: the total as a number clip at kRep, then "rep" or
	 * "reps" at kRepMaxEnd, which leads to playGetReady. Reps "10" plays "Audio-Number-10" and
	 * then the plural clip. Each clip starts 500 ms later through playAfterDuration.
	 */
	void playInitalizeRep() {

		String soundFilePath = "";
		if (repCount == 0) {
			soundFilePath = getResourceAtPath(getNumericSoundFileName(Integer
					.parseInt(currentExerciseLog.reps.replace("s", "").replace(
							"min", ""))), "mp4");
			
			currentStage = kRep;
			repCount++;
		} else if (repCount == 1) {
			soundFilePath = getResourceAtPath(getSoundFileName("REP"), "mp4");

			repCount = 0;
			currentStage = kRepMaxEnd;
		}else if (repCount == 2) {
			
			repCount = 0;
			currentStage = kRepMaxEnd;
		}

		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						playAfterDuration();
					}
				});
			}
		}, 500);
	}

	/**
	 * Runs after a set's rest. After the last set it moves to the next exercise, or past the end
	 * to the finish cue. Otherwise the set number rises, the rest view hides and the next-set cue
	 * plays.
	 */
	void increamentSetExercise() {

		if (currentSet == Integer
				.parseInt(currentExerciseLog.sets)) {

			currentExerciseIndex++;
		
			loadExerciseAtIndex(Math.round(currentExerciseIndex));

		} else {
			currentSet++;
			restView.setVisibility(View.GONE);
			playNextSet();
		}
	}

	/**
	 * Plays a random prepare-for-next-set cue; kNextSet then announces the new set through
	 * playInitalizeSet.
	 */
	void playNextSet() {
		currentStage = kNextSet;
		String soundFilePath = getResourceAtPath(getSoundFileName("GET_READY_NEXT_SET"), "mp4");
		currentPlayer.reset();
		try {
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer.prepare();
			currentPlayer.start();
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the rest after a set. After the final set of the last exercise there is no rest, and
	 * increamentSetExercise ends the workout. Otherwise the background music advances a track and
	 * the rest-for phrase plays, its completion leading to playRestNumber.
	 */
	void playRest() {
		lblTime.setVisibility(View.GONE);
		btnMute.setVisibility(View.GONE);
		if (currentSet == Integer
				.parseInt(currentExerciseLog.sets)
				&& hasNextExerciseInWorkout == false) {
			increamentSetExercise();
		} else {
			ipodNextPressed();
			isRest = true;
			lblRestText.setVisibility(View.VISIBLE);
			currentStage = kRestStart;
			String soundFilePath = getResourceAtPath(getSoundFileName("REST_FOR"), "mp4");
			if (currentPlayer != null) {
				currentPlayer.reset();
			}

			try {
				currentPlayer.setDataSource(soundFilePath);
				currentPlayer.setVolume(getVolume(), getVolume());
				currentPlayer.prepare();
				currentPlayer.start();
				currentPlayer
						.setOnCompletionListener(audioPlayerDidFinishPlaying);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							playAfterDuration();
						}
					});
				}
			}, 1000);
		}
	}
	

	/**
	 * Advances the built-in background track, wrapping 8 to 0, when songProvider is 0.
	 */
	void ipodNextPressed() {
		if (songProvider == 0) {
			if (backgroundMusicIndex < 8) {
				backgroundMusicIndex++;
			} else {
				backgroundMusicIndex = 0;
			}
			backgroundPlayer.stop();
			loadPlayer(backgroundMusicIndex);
		}
	}
	
	/**
	 * Speaks the current rep number, shows "n/total" and advances repsCount, wrapping to 1 after
	 * the last, so with reps "10" the label runs 1/10 to 10/10. Stage kRepsCount has no case in
	 * the completion handler, so nothing follows the clip.
	 */
	void playRepsCount() {
		currentStage = kRepsCount;
		String soundFilePath = getResourceAtPath(getNumericSoundFileName(repsCount), "mp4");
		try {
			currentPlayer.reset();
			currentPlayer.setDataSource(soundFilePath);
			currentPlayer.prepare();
			if (reduceVolume) {
				currentPlayer.setVolume((float) 0.1, (float) 0.1);
			} else
				currentPlayer.setVolume(getVolume(), getVolume());
			currentPlayer
					.setOnCompletionListener(audioPlayerDidFinishPlaying);
			currentPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		lblCountDown.setText(String.format("%d/%d",repsCount,
				Integer.parseInt(currentExerciseLog.reps.replace("s", "").replace("min",
						"")))); 
		if (repsCount != Integer.parseInt(currentExerciseLog.reps.replace("s",
				"").replace("min", ""))) {
			repsCount++;
		} else {
			repsCount = 1;
		}
	}

	/**
	 * Fitness-test version of loadExerciseAtIndex, differing in the clip it builds. The audio has
	 * no silence and carries a tip and a random encouragement clip. Loop events are stamped at the
	 * end of each copy. An "end" event is added even without an end clip, and no rep is removed
	 * for the end clip.
	 */
	@SuppressLint("NewApi")
	void loadFTExerciseAtIndex(int index) {
		
		lblTime.setVisibility(View.VISIBLE);
		btnMute.setVisibility(View.VISIBLE);
		lblNextUp.setVisibility(View.GONE);
		videoView.pause();
		videoWasPlaying = false;
		isDurationBased = false;
		int durationSecs = 0;
		isRest = false;
		restView.setVisibility(View.GONE);

		if (workoutTimerCount < 1) {
			workoutTimerCount++;
			workoutTimer.scheduleAtFixedRate(workouttimer, 0, 1000);
		}
		if (index == 0) {
			btnForward.setEnabled(true);
 
		} else if (index == workoutExercises.size() - 1) {
			btnRevind.setEnabled(true);
			btnForward.setEnabled(false);
 
		} else {
			btnRevind.setEnabled(true);
			btnForward.setEnabled(true);
 
		}
		try {
			if (workoutExercises.size() > index) {
				
				restView.setAlpha(1);
				stopTimers();
				if (currentPlayer != null) {
					if (currentPlayer.isPlaying())
						currentPlayer.stop();
				}
				currentExerciseLog = workoutExercises.get(index);
				currentExerciseIndex = index;
				if (currentExerciseLog.reps.length() < 1) {
					currentExerciseLog.reps = "1";
				}
				String exerciseNameTemp = currentExerciseLog.exercise_name;

				if (exerciseNameTemp.contains("(")) {
					lblExerciseName.setText(exerciseNameTemp);
					lblExerciseName.setVisibility(View.GONE);
					lblExerciseName2.setText(lblExerciseName.getText().toString());
					
				} else {
					String[] split = exerciseNameTemp.split("\\(");
					lblExerciseName.setText(split[0]);
					lblExerciseName.setVisibility(View.GONE);
					lblExerciseName2.setText(lblExerciseName.getText().toString());
				}

				// Whatever the branch above chose, both labels end up with the full name.
				lblExerciseName.setText(exerciseNameTemp);
				lblExerciseName2.setText(exerciseNameTemp);
				lblcurrentExercise.setText("Current Exercise");
				currentPace = 1.5f;
				
				if (currentExerciseLog.reps.substring(
						currentExerciseLog.reps.length() - 1,
						currentExerciseLog.reps.length()).equalsIgnoreCase(
						"s")) {
					isDurationBased = true;

					durationSecs = Integer

							.parseInt(
									currentExerciseLog.reps.replace("s", "")
											.replace("min", ""));
				}
				if (workoutExercises.size() > index + 1) {
					DataProgramWorkoutExercise log = workoutExercises
							.get(index + 1);
					if (log != null) {
						lblNextExerciseValue.setText(log.exercise_name
								.replace("(", "\n("));
						hasNextExerciseInWorkout = true;
					} else {
						lblNextExerciseValue.setText("");
						hasNextExerciseInWorkout = false;
					}
				} else {
					lblNextExerciseValue.setText("None");
					hasNextExerciseInWorkout = false;
				}
				currentSet = 1;
				repsCount = 1;
				durationRepCount = 1;
				durationRepCountx = 0;
				float seduation = 0;

				for (int i = 0; i < progressView.getChildCount(); i++) {
					progressView.removeAllViews();
				}
				
				int w1 = progressView.getWidth();
				int h = progressView.getHeight();
				int barSize = (int) (TP_Global.getInstance().pxToDp(this, w1) / workoutExercises
						.size());
				float xx = 0;
				for (int i = 0; i < workoutExercises.size(); i++) {
					View ivbar = new View(this);
					ivbar.setLayoutParams(new ViewGroup.LayoutParams(TP_Global
							.getInstance()
							.convertToPixels(barSize - 1, this), TP_Global
							.getInstance().convertToPixels(h, this)));

					if (i < currentExerciseIndex) {
						ivbar.setBackgroundColor(getResources().getColor(
								R.color.bluebar));
					} else if (i == currentExerciseIndex) {
						ivbar.setBackgroundColor(getResources().getColor(
								R.color.bluebar));
					} else {
						ivbar.setBackgroundColor(Color.GRAY);
					}

					ivbar.setId(100 + i);
					progressView.addView(ivbar);
					
					if (i == workoutExercises.size() - 1) {
						ivbar.setLayoutParams(new LinearLayout.LayoutParams(
								-2, -2));
					}
					else {
						
						xx = xx + barSize - 1;

						View ivbar1 = new View(this);
						ivbar1.setLayoutParams(new ViewGroup.LayoutParams(TP_Global
								.getInstance().convertToPixels(1, this),
								TP_Global.getInstance().convertToPixels(
										progressView.getHeight(), this)));

						ivbar1.setBackgroundColor(Color.WHITE);
						progressView.addView(ivbar1);
						
						xx = xx + 1;
					}
				}
				List<Track> audioTracks = new LinkedList<Track>();
				List<Track> videoTracks = new LinkedList<Track>();
				String startVideoPath = "";
				Log.e("start videopath",""+currentExerciseLog.exercise_video);
				if (currentExerciseLog.exercise_video.has("exercise_video_start")) {
						
						String s = currentExerciseLog.exercise_video.getString("exercise_video_start");
						if (s.length() > 0) {
							
							String vname = currentExerciseLog.exercise_video.getString("exercise_video_start");
							startVideoPath = String.format("%s%s.mp4",
									TP_Global.getInstance()
											.getProgramVideoPath(),
									vname);

							Track TrackVideoStart = getVideoTrack(startVideoPath);
							double _videoTime = getTrackTime(TrackVideoStart);
							
							seduation += _videoTime;
						}
					}

				double loopduration = 0;
				String loopVideoPath = "";
					Log.e("loop videopath",""+currentExerciseLog.exercise_video);
				if (currentExerciseLog.exercise_video
							.has("exercise_video_loop")) {
						
						String s = currentExerciseLog.exercise_video.getString("exercise_video_loop");
						if (s.length() > 0) {
							
							String vname = currentExerciseLog.exercise_video.getString("exercise_video_loop");
							loopVideoPath = String.format("%s%s.mp4",
									TP_Global.getInstance()
											.getProgramVideoPath(),
									vname);

							Track TrackVideoLoop = getVideoTrack(loopVideoPath);
							loopduration = getTrackTime(TrackVideoLoop);
						}
				}

				String endVideoPath = "";
				Log.e("end videopath",""+currentExerciseLog.exercise_video);
				if (currentExerciseLog.exercise_video
							.has("exercise_video_end")) {
						
						String s = currentExerciseLog.exercise_video.getString("exercise_video_end");
					if (s.length() > 0) {
							
						String vname = currentExerciseLog.exercise_video.getString("exercise_video_end");
							endVideoPath = String.format("%s%s.mp4",
									TP_Global.getInstance()
											.getProgramVideoPath(),
									vname);

							Track TrackendVideo = getVideoTrack(endVideoPath);
							double _videoTime = getTrackTime(TrackendVideo);
							
							seduation += _videoTime;
						}
					}
				
					seduation = durationSecs - seduation;
				
				final ArrayList<VideoData> endTime = new ArrayList<VideoData>();
				
				double _audioTime;
				double current = 0;
				
				String soundFilePath = getResourceAtPath(getSoundFileName("GET_READY"), "mp4");
				Track clipAudioTrack = getAudioTrack(soundFilePath);
				_audioTime =getTrackTime(clipAudioTrack);
				audioTracks.add(clipAudioTrack);
				if (startVideoPath.length() > 0) {
					
					Track startVideoTrack = getVideoTrack(startVideoPath);
					double _videoTime = getTrackTime(startVideoTrack);
					current=_videoTime;
					endTime.add(new VideoData("start", current));
					int i1 = (int) Math.round(_videoTime * 24);
					  double oneFrame = _videoTime / i1; 
					  double rate = oneFrame/_videoTime;
					  String oneFramePath = String.format("%s%s.mp4",
								TP_Global.getInstance()
										.getProgramVideoPath(),
								"1frame");
					videoTracks.add(startVideoTrack);

					
				} else {
					
					// Without a start clip the timeline starts at one loop length, so with a 4 s
					// loop the first event, loop1, falls at 8 s.
					Track loopVideoTrack = getVideoTrack(loopVideoPath);
					double _videoTime = getTrackTime(loopVideoTrack);
					current = _videoTime;
				}
				double secs = current;
				secs += 5;
				int reps = Integer
						.parseInt(currentExerciseLog.reps.replace("s", "")
								.replace("min", ""));
				
				if (isDurationBased) {
					reps = (int) Math.round(seduation / loopduration);
				}
				String _exName = "";
				int max = 0;
				
				for (int i=4; i>=1; i--) {
					
					String audioPath = String.format("Audio-ExerciseTip-%s-%d-1", currentExerciseLog.exercise_name, i);
					
					String soundFilePath1 = getResourceAtPath(audioPath, "mp4");
					
					if (TP_Global.getInstance().fileExistsAtPath(soundFilePath1)) {
						
						max = i;
						break;
					}
				}
				
				if (max > 0) {
					
					Random random = new Random();
					int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
					
					soundFilePath = String.format("Audio-ExerciseTip-%s-%d-%d", currentExerciseLog.exercise_name, max, randomNumber);
					soundFilePath = getResourceAtPath(soundFilePath, "mp4");
					
					if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
						
						clipAudioTrack = getAudioTrack(soundFilePath);
						audioTracks.add(clipAudioTrack);
					}
					
					// The encouragement clip comes from group 30, variant 1 to 29, and only
					// exercises with tips get one.
					max = 30;
					randomNumber = random.nextInt(max-1) + 1;
					
					double d = secs + 5;
					soundFilePath = String.format("Audio-RepetitionEncouragement-%d-%d", max, randomNumber);
					soundFilePath = getResourceAtPath(soundFilePath, "mp4");
					if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
						
						clipAudioTrack = getAudioTrack(soundFilePath);
						audioTracks.add(clipAudioTrack);
					}
				}
				
				if (loopVideoPath.length() > 0) {

					Track TrackVideoLoop = getVideoTrack(loopVideoPath);
					
					// Each loop event is stamped at the end of its copy: after a 2 s start clip
					// with a 3 s loop, loop1 is at 5 s and loop2 at 8 s.
					for (int i = 1; i <= reps; i++) {
						
						videoTracks.add(TrackVideoLoop);
						current = current + getTrackTime(TrackVideoLoop);
						endTime.add(new VideoData(String.format("loop%d", i), current));
						
					}
				} 
				
				
				if (endVideoPath.length() <= 0) {
					
					for (int i=0; i<30; i++){
						
					}
					
					// Without an end clip, "end" marks the end of the last loop copy.
					endTime.add(new VideoData("end", current));
					
				} 
				else {
					
					Track TrackendVideo = getVideoTrack(endVideoPath);
					current = current + getTrackTime(TrackendVideo);
					videoTracks.add(TrackendVideo);
					
					endTime.add(new VideoData("end", current));
				}
				
				Random random = new Random();

				Movie result = new Movie();

				result.addTrack(new AppendTrack(videoTracks
						.toArray(new Track[videoTracks.size()])));
				
				result.addTrack(new AppendTrack(audioTracks
						.toArray(new Track[audioTracks.size()])));
				
				IsoFile out = new DefaultMp4Builder().build(result);
				String newPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				FileChannel fc = new RandomAccessFile(String.format(newPath
						+ File.separator + "training_programs/videos"
						+ File.separator + "workout_output.mp4"), "rw")
						.getChannel();

				fc.position(0);
				out.getBox(fc);
				fc.close();

				Uri uri = Uri.parse(newPath + File.separator
						+ "training_programs/videos" + File.separator
						+ "workout_output.mp4");
				videoView.setVideoURI(uri);
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {

						playSetEnd(true);

					}
				});
				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							public void onPrepared(MediaPlayer mp) {
								
								timeObserver(endTime);
							}
						});
				if (currentExerciseIndex == 0) {
					playBeginExercise();
				} else {
					playBeginExercise();
				}

				descriptionPath = "";
				
				if (index < workoutExercises.size() - 1) {
					
					DataProgramWorkoutExercise log = workoutExercises.get(index+1);
					_exName = log.exercise_name.trim();
					
					max = 0;
					
					for (int i=2; i>=1; i--) {
						
						String audioPath = String.format("Audio-ExerciseDescription-%s-%d-1", _exName, i);
						
						soundFilePath = getResourceAtPath(audioPath, "mp4");
						
						if (TP_Global.getInstance().fileExistsAtPath(soundFilePath)) {
							
							max = i;
							break;
						}
					}
					
					if (max > 0) {
						
						int randomNumber = random.nextInt(Math.max(max-1, 1)) + 1;
						
						descriptionPath = String.format("Audio-ExerciseDescription-%s-%d-%d", _exName, max, randomNumber);
						descriptionPath = getResourceAtPath(descriptionPath, "mp4");
						
						if (TP_Global.getInstance().fileExistsAtPath(descriptionPath)) {
							
							clipAudioTrack = getAudioTrack(descriptionPath);
							double secs1 = getTrackTime(clipAudioTrack);
							String val =currentExerciseLog.rest.replace("s", "").replace("min", "");
							// Same rest lengthening as in loadExerciseAtIndex, applied to the
							// current exercise's rest.
							if (Integer.parseInt(val) * (currentExerciseLog.rest.endsWith("min") ? 60 : 1) < (5.0 + secs1)) {
								secs1 = 5.0 * Math.ceil((secs1 + 5.0) / 5.0);
								currentExerciseLog.rest = String.format("%.0fs", secs1);
							}
						}
						else {
							
							descriptionPath = "";
						}
					}

				}
				return;
			}

			playEndWorkout();
			stopTimers();
			if (workoutTimer != null) {
				workoutTimer.cancel();
				workoutTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inclusive on both ends: randomInt(0, 1) draws from nextInt(2) and returns 0 or 1.
	 */
	int randomInt(int low, int high) {
		Random random = new Random();
		return random.nextInt(high - low + 1) + low;
	}

	/**
	 * True or false with equal chance.
	 */
	boolean randomBool() {
		boolean highOrLow;
		return (highOrLow = (randomInt(0, 1) != 0) ? true : false);
	}

	/**
	 * Submits fitness-test feedback for a timed set. It saves the set with the spinner's reps,
	 * stores [reps, difficulty] under the exercise id for saveFitnessTest and restores the workout
	 * labels. It then rests, or for rest "0s" moves straight on. repsItem must hold a selection,
	 * since Integer.parseInt is applied to it.
	 */
	void continuePressed() {
		saveRep();
		int reps = Integer.parseInt(repsItem);
		String feedback = repsHardItem;
		JSONArray arr = new JSONArray();
		arr.put(reps);
		arr.put(feedback);
		try {
			_fittestResult.put(currentExerciseLog.exercise_id, arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewFeedback.setVisibility(View.GONE);
		lblTime.setVisibility(View.VISIBLE);
		btnMute.setVisibility(View.VISIBLE);
		lblCountDown.setVisibility(View.VISIBLE);
		if (currentExerciseLog.rest.equalsIgnoreCase("0s")) {
			increamentSetExercise();
		} else {
			playRest();
		}
	}

	/**
	 * Stops built-in music and drops the player reference.
	 */
	void stopBackgroundMusic() {
		if (backgroundPlayer != null) {
			if (backgroundPlayer.isPlaying())
				backgroundPlayer.stop();
			backgroundPlayer = null;
		}
	}

	/**
	 * Stops the countdown timers, the cue player, the total timer and background music, dropping
	 * the player and view references.
	 */
	void releaseComponents() {

		stopTimers();
		if (currentPlayer != null) {
			if (currentPlayer.isPlaying())
				currentPlayer.stop();
			currentPlayer = null;
		}
		if (videoView != null) {
			videoView = null;
		}
		if (workoutTimer != null) {
			workoutTimer.cancel();
			workoutTimer = null;
		}
		stopBackgroundMusic();
	}

	@Override
	protected void onDestroy() {
		// Only the timers are stopped: onPause already paused the players, and delayed steps
		// still posted may use them.
		stopTimers();
		if (workoutTimer != null) {
			workoutTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Leaving the screen stops the background track and pauses cues and video through
	 * pausePressed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unloadPlayer();
		pausePressed();
	}

	/**
	 * Sets up the music panel each time it opens. With the other tab selected, the built-in track
	 * is paused; otherwise the built-in tab is selected and the current track reloads from the
	 * start. The tab listeners swap colours, visible layouts and selection, and the built-in tab
	 * resumes music.
	 */
	void musicViewActionBar() {
		
		final RelativeLayout musicLayout = (RelativeLayout) findViewById(R.id.musiclayout);
		final RelativeLayout otherMusicLayout = (RelativeLayout) findViewById(R.id.otherMusiclayout);
		
		if (btnOther.isSelected()) {
			
			backgroundPlayer.pause();
		}
		else {
			
			btnBuiltIn.setSelected(true);
			btnBuiltIn.setTextColor(getResources().getColor(R.color.blue));
			btnOther.setTextColor(getResources().getColor(R.color.white));
			loadPlayer(backgroundMusicIndex);
		}
		
		btnBuiltIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if ( ! backgroundPlayer.isPlaying() ) {
					
					playBackgroundMusic();
				}
				
				if ( !btnBuiltIn.isSelected() ) {
					
					btnBuiltIn.setTextColor(getResources().getColor(R.color.blue));
					btnOther.setTextColor(getResources().getColor(R.color.white));
					
					musicLayout.setVisibility(View.VISIBLE);
					otherMusicLayout.setVisibility(View.GONE);
					
					btnBuiltIn.setSelected(true);
					btnOther.setSelected(false);
				}
			}
		});
		
		btnOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Check music status
				if ( backgroundPlayer.isPlaying() ) {
					
					backgroundPlayer.pause();
				}
				
				if ( !btnOther.isSelected() ) {
					
					btnBuiltIn.setTextColor(getResources().getColor(R.color.white));
					btnOther.setTextColor(getResources().getColor(R.color.blue));
					
					musicLayout.setVisibility(View.GONE);
					otherMusicLayout.setVisibility(View.VISIBLE);
					btnOther.setSelected(true);
					btnBuiltIn.setSelected(false);
				}
			}
		});	
	}
	
	/**
	 * Asks before quitting. "Yes" closes the activity without saving or logging, and "No" only
	 * dismisses the prompt.
	 */
	void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage("Are you sure you want to quit this workout?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, close
								// current activity
								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	
	/**
	 * Back goes through the quit prompt.
	 */
	@Override
	public void onBackPressed() {
		showDialog();
	}
}

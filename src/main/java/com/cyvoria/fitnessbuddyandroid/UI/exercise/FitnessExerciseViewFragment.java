/*
 * Shows one exercise as a sequence of pages built in code: one page per instruction step, plus an
 * opening page that cycles through the steps every second, or a single page for a custom exercise.
 * onResume drives the flow. refreshData rebuilds the pages from the exercise given to setExercise,
 * queues images that have no bundled asset for a background download, and starts the step
 * animation; refreshFavorite then syncs the favorite flag that onCreateOptionsMenu reads. Menu
 * actions open the summary, log, graph and workout-picker screens, toggle a soft-deletable
 * favorite label row, or fetch and play a video through a temp file. setExercise must be called
 * before the fragment is shown, since nearly every method dereferences exercise.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataExerciseStep;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.graph.FitnessGraphActivity;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;
import com.cyvoria.fitnessbuddyandroid.ui.setting.FitnessDownloadImagesActivity;
import com.cyvoria.fitnessbuddyandroid.ui.workout.WorkoutDialogueFragment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Built-in exercises (category_id other than -1) are keyed by their numeric ex_id turned into a
 * string, and custom ones by uuid; every method here that stores or looks up a record follows that
 * same split.
 */
public class FitnessExerciseViewFragment extends BaseFragment {
	DataFitnessExercise exercise;
	View mainView;
	TextView lastStepLabel;
	TextView lastStepView;
	ImageView lastStepImage;
	LinearLayout scrollView;
	RelativeLayout view_progess;
	TextView lbl_HD;
	TextView lbl_message;
	/**
	 * When true, the home button pops this fragment off the parent's stack with Pop instead of
	 * calling onBackPressed.
	 */
	boolean value = false;
	/**
	 * Image download task started by refreshData, kept so onStop can cancel it.
	 */
	private AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> bTask;
	/**
	 * Posts updateCountdown on the main thread, which lets the runnable change views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Index into exercise.steps of the step the next animation tick shows; lastPage starts it at 1
	 * and updateCountdown wraps it to 0 after the last step.
	 */
	int stepCount = 0;
	/**
	 * When true, the menu offers only the info and favorite items.
	 */
	private boolean hideControls = false;
	/**
	 * Cached favorite state: refreshFavorite sets it from the database, favPressed flips it, and
	 * onCreateOptionsMenu picks the favorite icon from it.
	 */
	Boolean favorite = false;
	/**
	 * Custom workouts loaded when the add-to-workout item is chosen; an empty list means there is
	 * no workout to add the exercise to.
	 */
	ArrayList<DataFitnessWorkout> favList;
	Integer exercise_id;
	/**
	 * Running video download; the progress dialog's cancel listener cancels it.
	 */
	AsyncTask<String, String, String> videoDownload;
	/**
	 * Shared by videoPressed, startDownload and DownloadFileAsync, which in turn show, update and
	 * dismiss it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Images with no bundled asset, collected while refreshData builds pages and handed to
	 * DownloadExerciseImages; recreated on every refresh.
	 */
	ArrayList<ExercisePackage> queue;

	/**
	 * Registering for options menu callbacks is what makes onCreateOptionsMenu and
	 * onOptionsItemSelected run.
	 */
	public FitnessExerciseViewFragment() {
		setHasOptionsMenu(true);

	}

	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is built once and reused: on a later call it is detached from its old parent so
		// it can be attached again, and the pages built by refreshData stay in it.
		if (mainView != null) {
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
			return mainView;
		}

		mainView = inflater.inflate(R.layout.activity_fitnessexerciseview, null);
		lbl_HD = (TextView) mainView.findViewById(R.id.label_HD);
		lbl_HD.setOnClickListener(hd_click);

		showBack();
		// initialize member variables
		scrollView = (LinearLayout) mainView
				.findViewById(R.id.scrollview_exercise);
		view_progess = (RelativeLayout) mainView
				.findViewById(R.id.progress_view);
		lbl_message = (TextView) mainView.findViewById(R.id.label_message);

		// Downloaded images are written under the fitness images path on external storage. The
		// root directory is created before the images directory because mkdir creates only one
		// level.
		File root = Environment.getExternalStorageDirectory();
		if (!root.canWrite()) {
			lbl_message.setText("An SD card or external storage is required to view images.");
			lbl_message.setVisibility(View.VISIBLE);
		}

		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_root_path);
		File projDir = new File(dirPath);

		if (!projDir.exists()) {
			projDir.mkdir();
		}

		dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_images_path);
		File imagesDir = new File(dirPath);
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		}
		if (root.canWrite())
			lbl_message.setVisibility(View.GONE);
		return mainView;
	}

	/**
	 * Item ids map to actions in onOptionsItemSelected: 0 summary, 1 favorite toggle, 2 video, 3
	 * log, 4 add to workout. The order argument puts the log, info and add items first, then
	 * favorite, then video.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (!hideControls) {
			// Category ids 1 through 6 get the video item, but only when the exercise has a video
			// id above zero and the user is pro. Every other category, including custom exercises
			// at -1, gets the same items without video.
			if (getExercise().category_id > 0 && getExercise().category_id < 7) {
				if (getExercise().exercise_video_id > 0
						&& Globals.getInstance().isPro(getParent())) {

					menu.add(0, 3, 0, "")
							.setIcon(R.drawable.icon_add)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menu.add(0, 0, 0, "")
							.setIcon(R.drawable.info_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menu.add(0, 4, 0, "")
							.setIcon(R.drawable.fitness_add_to_workout_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					if (!favorite) {
						menu.add(0, 1, 1, "")
								.setIcon(R.drawable.favorites_unselected_button)
								.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					} else {
						menu.add(0, 1, 1, "")
								.setIcon(R.drawable.favorites_selected_button)
								.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
					menu.add(0, 2, 2, "")
							.setIcon(R.drawable.video_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {// does not have video
					menu.add(0, 3, 0, "")
							.setIcon(R.drawable.icon_add)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menu.add(0, 0, 0, "")
							.setIcon(R.drawable.info_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menu.add(0, 4, 0, "")
							.setIcon(R.drawable.fitness_add_to_workout_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					if (!favorite) {
						menu.add(0, 1, 1, "")
								.setIcon(R.drawable.favorites_unselected_button)
								.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					} else {
						menu.add(0, 1, 1, "")
								.setIcon(R.drawable.favorites_selected_button)
								.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}

				}
			} else { // not built in exercise

				menu.add(0, 3, 0, "")
						.setIcon(R.drawable.icon_add)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, 0, 0, "")
						.setIcon(R.drawable.info_button)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, 4, 0, "")
						.setIcon(R.drawable.fitness_add_to_workout_button)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (!favorite) {
					menu.add(0, 1, 1, "")
							.setIcon(R.drawable.favorites_unselected_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					menu.add(0, 1, 1, "")
							.setIcon(R.drawable.favorites_selected_button)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}

			}
		} else { // hiding controls

			// With controls hidden only info and favorite remain, so logging and adding to a
			// workout can't be started from this screen.
			menu.add(0, 0, 0, "")
					.setIcon(R.drawable.info_button)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			if (!favorite) {
				menu.add(0, 1, 1, "")
						.setIcon(R.drawable.favorites_unselected_button)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(0, 1, 1, "")
						.setIcon(R.drawable.favorites_selected_button)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			if (getValue() == true) {
				getParent().Pop();
			} else {
				onBackPressed();
			}
			break;
		case 0:
			// Opens the summary screen for the same exercise through the parent's fragment stack.
			FitnessExerciseSummaryFragment frag = new FitnessExerciseSummaryFragment();
			frag.setExercise(getExercise());
			getParent().Push(frag, true);
			break;
		case 1:
			favPressed();
			// Rebuilding the menu makes onCreateOptionsMenu draw the icon for the favorite value
			// that favPressed just flipped.
			getParent().supportInvalidateOptionsMenu();
			break;
		case 2:
			videoPressed();
			break;
		case 3:

			Intent i = new Intent(getParent(), FitnessLogActivity.class);
			// FitnessLogActivity receives the exercise key under uuid (the numeric ex_id for
			// built-in exercises, the uuid string for custom ones), along with the category so it
			// can tell them apart.
			if (getExercise().category_id != -1) {
				i.putExtra("uuid", "" + getExercise().ex_id);
			} else {
				i.putExtra("uuid", getExercise().uuid);
			}
			i.putExtra("categoryid", getExercise().category_id);
			i.putExtra("hidecontrols", false);
			startActivity(i);

			break;
		case 4:
			Database DB = new Database(getActivity());

			// Only custom workouts can take exercises. With none, an alert is shown and break
			// leaves the switch without opening the picker.
			favList = new DataFitnessWorkout().getWorkoutByType("Custom", DB);
			DB.dispose();

			if (favList.size() < 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getParent());
				builder.setTitle("Fitness Buddy");
				builder.setMessage(
						"Please create a workout first from within the Workouts tab.")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("OK", null).show();
				break;
			}

			WorkoutDialogueFragment wfrag = new WorkoutDialogueFragment();
			wfrag.setWorkoutListener(new WorkoutDialogueFragment.IWorkoutDialogueResult() {

				@Override
				public void workout_onSave(DataFitnessWorkout workout) {
					// Runs when the user picks a workout in the dialog. The new workout-exercise
					// row and the touched parent workout are both queued and then written by one
					// submitChanges.
					Database DB = new Database(getParent(), true);

					DataFitnessWorkoutExercise dataLog = new DataFitnessWorkoutExercise();
					dataLog.created_on = Globals.getInstance().convertToUTC(
							new Date(), getParent());
					dataLog.uuid = Globals.getInstance().getUUID();
					dataLog.exercise = getExercise();

					if (dataLog.exercise != null)
						dataLog.exercise.generateParamDetails(DB);
					try {
						// The default parameter JSON is split so that its param_order value sits
						// at the top level and the rest nests under params; for example
						// {param_order, reps, weight} becomes {param_order, params:{reps,
						// weight}}. Any JSON failure is swallowed and leaves workout_exercise_json
						// unset.
						JSONObject d = new JSONObject();
						JSONObject params = dataLog.generateDefaultJson();
						d.put("param_order", params.getString("param_order"));// add
																				// list
																				// of
																				// names
						params.remove("param_order");
						d.put("params", params);
						dataLog.workout_exercise_json = d.toString();
					} catch (Exception ex) {
					}

					// exercise_id follows the same key split as elsewhere; %d renders ex_id as a
					// plain decimal string such as 42.
					if (getExercise().category_id != -1) {// built in exercise
						dataLog.exercise_id = String.format("%d",
								getExercise().ex_id);
						dataLog.exercise_type = "";
						dataLog.hname = "";
						dataLog.type = "";
					} else {// custom exercise
						dataLog.exercise_id = getExercise().uuid;
						dataLog.exercise_type = "Custom";
						dataLog.hname = "";
						dataLog.type = "";
					}
					dataLog.workout_uuid = workout.uuid;
					dataLog.sort_order = 999;
					dataLog.updated_on = Globals.getInstance().convertToUTC(
							new Date(), getParent());
					dataLog.deleted_on = null;
					dataLog.dirty = true;

					DB.dataFitnessWorkoutExercises.add(dataLog);

					// The parent workout is reloaded by uuid, and its updated_on and dirty flag
					// are set, so the change to its exercise list is recorded on the workout row
					// too.
					DataFitnessWorkout wrk = new DataFitnessWorkout(
							workout.uuid, DB);
					if (wrk != null) {
						wrk.updated_on = Globals.getInstance().convertToUTC(
								new Date(), getParent());
						wrk.dirty = true;
						DB.dataFitnessWorkouts.add(wrk);
					}

					DB.submitChanges();

					DB.dispose();
				}

				@Override
				public void workout_onCancel() {

				}
			});

			getParent().showDialog(wfrag);
			break;
		case 5: // graph
			// Passes the exercise object itself to the graph screen as a Serializable extra under
			// the key data.
			Intent myIntent = new Intent(getParent(), FitnessGraphActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("data", getExercise());
			myIntent.putExtras(b);
			startActivity(myIntent);

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Plays the exercise video from local storage if the file exists, otherwise downloads it
	 * first. The remote address is the base video URL, then the URL-encoded exercise name, then
	 * .mp4, so a name like Push Up becomes Push+Up.mp4.
	 */
	public void videoPressed() {
		File root = Environment.getExternalStorageDirectory();
		if (!root.canWrite()) {
			String url = Globals.getInstance().getFBVideoURL(getParent())
					+ URLEncoder.encode(getExercise().exercise_name) + ".mp4";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			startActivity(intent);
			return;
		}

		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_video_path);
		// The local file is named after the exercise. DownloadFileAsync gives its temp file
		// exactly this name only by renaming it after its copy loop, so an existing file here is
		// one that went through that rename.
		File projDir = new File(dirPath, getExercise().exercise_name + ".mp4");

		if (!projDir.exists()) // does not exist
		{
			// A cancellable horizontal progress dialog. Cancelling it cancels videoDownload, and
			// the try absorbs the case where no download task was started.
			mProgressDialog = new ProgressDialog(getParent());
			mProgressDialog.setMessage("Downloading video..");
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						videoDownload.cancel(true);
					} catch (Exception e) {
					}
				}
			});

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			startDownload();
		} else {
			String movieurl = "file://" + dirPath + File.separator
					+ getExercise().exercise_name + ".mp4";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(movieurl), "video/*");
			startActivity(intent);
		}
	}

	/**
	 * Toggles the favorite label stored for this exercise. The label row is looked up by the
	 * exercise key, and an id below 1 means no row was found, so a new one is filled in with a
	 * fresh uuid and creation time. Unfavoriting never removes the row; it stamps deleted_on
	 * instead.
	 */
	public void favPressed() {
		Database DB = new Database(getParent(), true);
		DataObjectLabel fav = null;
		if (exercise.category_id == -1)
			fav = new DataObjectLabel(
					exercise.uuid, DB);
		else {
			fav = new DataObjectLabel(exercise.ex_id.toString(), DB);
		}

		// Relies on favorite matching the database, which refreshFavorite ensures on every resume.
		if (favorite == false) {

			if (fav.object_label_id < 1) {
				fav = new DataObjectLabel();
				fav.created_on = Globals.getInstance().convertToUTC(new Date(),
						getParent());
				fav.object_type = "exercise";
				fav.label_type = "favorite";
				fav.uuid = Globals.getInstance().getUUID();
			} else {
				// An existing row, possibly soft-deleted earlier, is revived: the fields below
				// reset it and deleted_on is cleared.
				fav.dirty = true;
			}
			if (exercise.category_id == -1)
				fav.object_uuid = exercise.uuid;
			else {
				fav.object_uuid = exercise.ex_id.toString();
			}
			fav.sort_order = 1;
			fav.deleted_on = null;
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(),
					getParent());

			favorite = true;
		} else {
			// Soft delete: the row stays, with deleted_on and updated_on set to the current time
			// converted to UTC.
			fav.dirty = true;
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(),
					getParent());
			fav.deleted_on = Globals.getInstance().convertToUTC(new Date(),
					getParent());
			favorite = false;

		}
		// The same add call queues new and changed rows alike before submitChanges writes them.
		DB.dataObjectLabels.add(fav);
		DB.submitChanges();
		DB.dispose();

	}

	/**
	 * Reads the stored favorite state for this exercise's key into favorite. onResume calls it so
	 * that the menu icon and favPressed start from the database value.
	 */
	public void refreshFavorite() {
		Database DB = new Database(getParent());
		DataObjectLabel fav = new DataObjectLabel();

		String exId;
		if (exercise.category_id == -1)
			exId = exercise.uuid;
		else {
			exId = exercise.ex_id.toString();
		}

		if (fav.exerciseExistsInFavorite(exId, DB)) {
			favorite = true;
		} else {
			favorite = false;
		}

		DB.dispose();
	}

	/**
	 * Offers the full HD image download. If the stored image version is below the IMG_VERSION
	 * string resource parsed as a float, it checks for writable storage and free space before
	 * asking for confirmation. Otherwise it reports up to date when both image directories exist,
	 * and repeats the same checks and prompt when they don't.
	 */
	OnClickListener hd_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Globals.getInstance().getFitnessImagesVersion(getParent()) < Float
					.parseFloat(getString(R.string.IMG_VERSION))) {// new hd
																	// version
																	// available

				Boolean canProceed = true;
				File root = Environment.getExternalStorageDirectory();

				if (!root.canWrite()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getParent());
					builder.setTitle("Download");
					builder.setMessage(
							"An SD card or external storage is required to download images.")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("OK", null).show();
					canProceed = false;
				}

				if (canProceed) {
					StatFs stat = new StatFs(Environment
							.getExternalStorageDirectory().getPath());
					// Both factors are cast to double before multiplying, so the product can't
					// overflow int on large cards. For example, 25,600 blocks of 4,096 bytes is
					// 104,857,600 bytes, or 100 MB, which passes the 50 MB minimum; 10,000 such
					// blocks give about 39 MB and stop the download.
					double sdAvailSize = (double) stat.getAvailableBlocks()
							* (double) stat.getBlockSize();
					// One binary gigabyte equals 1,073,741,824 bytes.
					// One MB = 1048576
					double sdAvailSizeMb = sdAvailSize / 1048576;
					if (sdAvailSizeMb < 50) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getParent());
						builder.setTitle("Download");
						builder.setMessage(
								"Not enough space available in external storage.")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("OK", null).show();
						canProceed = false;
					}
				}

				// Request code 101 marks the download activity, and onActivityResult reads its
				// result extra.
				if (canProceed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getParent());
					builder.setTitle("Download")
							.setMessage(
									"Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													getParent(),
													FitnessDownloadImagesActivity.class);
											startActivityForResult(intent, 101);
										}
									}).setNegativeButton("NO", null).show();

				}

			} else {

				// Up to date here means the version check passed and both the root and images
				// directories exist. If either is missing, the images are offered for download
				// again even though the version is current.
				Boolean canProceed = false;
				File root = Environment.getExternalStorageDirectory();

				String dirPath = root.getAbsolutePath() + File.separator
						+ getResources().getString(R.string.fitness_root_path);
				File projDir = new File(dirPath);
				if (projDir.exists())
					canProceed = true;

				if (canProceed) {
					dirPath = root.getAbsolutePath()
							+ File.separator
							+ getResources().getString(
									R.string.fitness_images_path);
					File imagesDir = new File(dirPath);
					if (imagesDir.exists())
						canProceed = true;
					else
						canProceed = false;
				}

				if (canProceed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getParent());
					builder.setTitle("Fitness Buddy");
					builder.setMessage("Your images are already up to date.")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("OK", null).show();

				} else {
					canProceed = true;
					if (!root.canWrite()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getParent());
						builder.setTitle("Download");
						builder.setMessage(
								"An SD card or external storage is required to view images.")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("OK", null).show();
						canProceed = false;
					}

					if (canProceed) {
						StatFs stat = new StatFs(Environment
								.getExternalStorageDirectory().getPath());
						double sdAvailSize = (double) stat.getAvailableBlocks()
								* (double) stat.getBlockSize();
						// One binary gigabyte equals 1,073,741,824 bytes.
						// One MB = 1048576
						double sdAvailSizeMb = sdAvailSize / 1048576;
						if (sdAvailSizeMb < 50) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getParent());
							builder.setTitle("Download");
							builder.setMessage(
									"Not enough space available in external storage.")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setPositiveButton("OK", null).show();
							canProceed = false;
						}
					}

					if (canProceed) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getParent());
						builder.setTitle("Download")
								.setMessage(
										"Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("YES",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														getParent(),
														FitnessDownloadImagesActivity.class);
												startActivityForResult(intent,
														101);
											}
										}).setNegativeButton("NO", null).show();
					}

				}
			}
		}// end of onClick
	};

	/**
	 * Every resume rebuilds all pages, which restarts downloads and the animation, and rereads the
	 * favorite state before the menu uses it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refreshData();

		if (Globals.getInstance().getFitnessImagesVersion(getParent()) < Float
				.parseFloat(getString(R.string.IMG_VERSION))) {
			lbl_HD.setVisibility(View.GONE);
		} else {
			lbl_HD.setVisibility(View.GONE);
		}

		refreshFavorite();
		// trim the page title of the preceding label
		String lblValue = getExercise().exercise_name;

		// The sentinel makes replace remove nothing when no prefix matches; at most one of the
		// three prefixes can match a name.
		String replace = "---x---"; // guarantee it won't find anything

		if (lblValue.startsWith("Bodyweight"))
			replace = "Bodyweight";

		if (lblValue.startsWith("Dumbbell"))
			replace = "Dumbbell";

		if (lblValue.startsWith("Resistance Band"))
			replace = "Resistance Band";

		lblValue = lblValue.replace(replace, "");
		setTitle("");
	}

	/**
	 * Stopping the animation and cancelling the image task keeps them from updating views after
	 * the fragment stops; the next onResume starts both again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeCallbacks(updateCountdown);

		if (bTask != null) {
			bTask.cancel(true);
		}
	}

	/**
	 * Clears scrollView and recreates queue, builds one RelativeLayout page per step (or one for a
	 * custom exercise), then starts any image downloads and the step animation.
	 */
	void refreshData() {

		WindowManager wm = (WindowManager) getParent().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		scrollView.removeAllViews();

		queue = new ArrayList<ExercisePackage>();

		// Built-in exercises get one page per step, plus an extra opening page when there are two
		// or more steps. For example, 3 steps make 4 pages: page 0 is a copy of step 1, and pages
		// 1 to 3 are the steps themselves. A single step gives just the copy page. steps must hold
		// at least one entry, since page 0 reads get(0).
		if (exercise.category_id != -1) {// built in exercise

			// add an extra page to for the initial step
			int numberOfPages = exercise.steps.size();
			if (numberOfPages > 1)
				numberOfPages++;

			for (int i = 0; i < numberOfPages; i++) {

				DataExerciseStep step = null;
				boolean lastStep = false;

				if (i == 0) {// extra initial page

					// Page 0 shows a copy of the first step's number, text and image. lastStep
					// marks it as the page whose views updateCountdown later rewrites.
					step = new DataExerciseStep();
					lastStep = true;

					// copy the values of the first step
					DataExerciseStep first = exercise.steps.get(0);

					step.step = first.step;
					step.description = first.description;
					step.image_name = first.image_name;

				} else {
					step = exercise.steps.get(i - 1);
					lastStep = false;
				}

				// create Relativelayout
				RelativeLayout container = new RelativeLayout(getParent());

				// Each page spans the screen width and 80 percent of its height; for example, a
				// 720 by 1280 display gives pages of 720 by 1024. Multiplying before dividing
				// keeps integer math from losing precision.
				int h = height * 80 / 100;

				LayoutParams layoutParams = new LayoutParams(width, h);
				layoutParams.setMargins(0, 0, 0, 0);
				scrollView.addView(container, layoutParams);

				ImageView iv = new ImageView(getParent());
				iv.setImageResource(R.drawable.exercise_view_bg);
				iv.setScaleType(ScaleType.FIT_XY);
				RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				bgParams.setMargins(
						Globals.getInstance().convertToPixels(5, getParent()),
						0, Globals.getInstance().convertToPixels(5, getParent()),
						0);
				container.addView(iv, bgParams);

				ImageView ivEx = new ImageView(getParent());
				ivEx.setScaleType(ScaleType.FIT_XY);

				RelativeLayout.LayoutParams exParams = new RelativeLayout.LayoutParams(
						Globals.getInstance().convertToPixels(280, getParent()),
						Globals.getInstance().convertToPixels(312, getParent()));
				exParams.setMargins(0, Globals.getInstance().convertToPixels(
						40, getParent()), 0, 0);
				exParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				container.addView(ivEx, exParams);

				// set image to be the loading image
				Bitmap bm = getBitmap(step.image_name);

				if (bm != null)
					ivEx.setImageBitmap(bm);
				else {// add loading image

					Bitmap bml = getLowBitmap(step.image_name);
					if (bml != null) {
						ivEx.setImageBitmap(bml);
					}
					// A hidden small spinner is placed over each missing image and queued with it,
					// so DownloadExerciseImages can hide it and set the image when it finishes.
					ProgressBar pb = new ProgressBar(getParent(), null,
							android.R.attr.progressBarStyleSmall);
					pb.setVisibility(View.GONE);
					RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					container.addView(pb, pbParams);

					addToDownloadQueue(step.image_name, ivEx, pb);
				}

				TextView lblStep = new TextView(getParent());
				lblStep.setTypeface(Globals.getInstance().getFont(
						lblStep.getContext()) , Typeface.NORMAL);
				lblStep.setTextSize(13);
				// The fixed id lets the name label be placed LEFT_OF this step label;
				// RelativeLayout resolves such rules among siblings, so the id only needs to be
				// unique within each page.
				lblStep.setId(606);
				lblStep.setTextColor(Color.argb(255, 78, 87, 96));

				// Step labels show only for step numbers above zero, for example "Step: 2 of 5".
				if (step.step > 0)
					lblStep.setText(String.format("Step: %d of %d", step.step,
							exercise.steps.size()));

				RelativeLayout.LayoutParams stepParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				stepParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				stepParams.setMargins(this.convertToPixels(0),
						this.convertToPixels(10), 40, 0);
				container.addView(lblStep, stepParams);

				TextView lblname = new TextView(getParent());
				lblname.setMaxLines(2);
				lblname.setTypeface(Globals.getInstance().getFont(
						lblname.getContext()) , Typeface.BOLD);
				lblname.setTextSize(13);
				lblname.setTextColor(Color.argb(255, 78, 87, 96));
				lblname.setText(getExercise().exercise_name.toUpperCase());

				RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				nameParams.addRule(RelativeLayout.LEFT_OF, 606);
				nameParams.setMargins(this.convertToPixels(20),
						this.convertToPixels(10), 20, 0);
				container.addView(lblname, nameParams);

				TextView descTextView = new TextView(getParent());
				descTextView.setBackgroundColor(Color.WHITE);
				descTextView.setTypeface(Globals.getInstance().getFont(
						lblStep.getContext()), Typeface.NORMAL);
				descTextView.setTextSize(15);
				descTextView.setTextColor(Color.argb(255, 78, 87, 96));
				descTextView.setSingleLine(false);

				descTextView.setText(step.description);
				// The description sits in a fixed 90 dp high ScrollView pinned to the bottom, so
				// long text scrolls instead of overlapping the image.
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, this.convertToPixels(90));
				descParams.setMargins(this.convertToPixels(22),
						this.convertToPixels(2), this.convertToPixels(20),
						this.convertToPixels(25));
				descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ScrollView x = new ScrollView(getParent());
				x.setPadding(0, 0, 20, 0);
				x.setBackgroundColor(Color.TRANSPARENT);
				x.addView(descTextView, tvParams);
				container.addView(x, descParams);

				// Only page 0 sets these, which leaves them pointing at the views the animation
				// updates.
				if (lastStep) {

					lastStepImage = ivEx;
					lastStepLabel = lblStep;
					lastStepView = descTextView;
				}
			}

		} else {// custom exercise

			// A custom exercise has no steps to show, so it gets one page with a placeholder image
			// and its free-text description.
			RelativeLayout container = new RelativeLayout(getParent());

			int h = height * 80 / 100;

			LayoutParams layoutParams = new LayoutParams(width, h);
			layoutParams.setMargins(0, 0, 0, 0);
			scrollView.addView(container, layoutParams);

			ImageView iv = new ImageView(getParent());
			iv.setImageResource(R.drawable.exercise_view_bg);
			iv.setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bgParams.setMargins(
					Globals.getInstance().convertToPixels(10, getParent()),
					Globals.getInstance().convertToPixels(8, getParent()),
					Globals.getInstance().convertToPixels(10, getParent()), 0);
			container.addView(iv, bgParams);

			ImageView ivEx = new ImageView(getParent());
			ivEx.setScaleType(ScaleType.FIT_XY);

			RelativeLayout.LayoutParams exParams = new RelativeLayout.LayoutParams(
					Globals.getInstance().convertToPixels(280, getParent()),
					Globals.getInstance().convertToPixels(312, getParent()));
			exParams.setMargins(
					Globals.getInstance().convertToPixels(37, getParent()),
					Globals.getInstance().convertToPixels(35, getParent()), 0,
					0);
			container.addView(ivEx, exParams);

			ivEx.setImageResource(R.drawable.custom_exercise_holder);

			TextView lblname = new TextView(getParent());
			lblname.setMaxLines(2);
			lblname.setTypeface(Globals.getInstance().getFont(
					lblname.getContext()) , Typeface.BOLD);
			lblname.setTextSize(20);
			lblname.setTextColor(Color.argb(255, 78, 87, 96));
			lblname.setText(getExercise().exercise_name.toUpperCase());

			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			nameParams.setMargins(this.convertToPixels(20),
					this.convertToPixels(10), 20, 0);
			container.addView(lblname, nameParams);

			TextView descTextView = new TextView(getParent());
			descTextView.setBackgroundColor(Color.WHITE);
			descTextView.setTypeface(Globals.getInstance().getFont(getParent())
					, Typeface.NORMAL);
			descTextView.setTextSize(15);
			descTextView.setTextColor(Color.argb(255, 78, 87, 96));
			descTextView.setSingleLine(false);

			descTextView.setText(getExercise().exercise_desc);
			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
					this.convertToPixels(275), this.convertToPixels(70));
			descParams.setMargins(this.convertToPixels(22), 0, 15, 15);
			descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ScrollView x = new ScrollView(getParent());
			x.setBackgroundColor(Color.TRANSPARENT);
			x.addView(descTextView, tvParams);
			container.addView(x, descParams);

		}

		// Downloads start only with a connection; bTask keeps the task so onStop can cancel it.
		if (queue.size() > 0) { // download any remaining images in background

			// call download images
			if (Globals.getInstance().checkInternetConnection(getParent()))
				this.bTask = new DownloadExerciseImages().execute(queue);
			else {
				lbl_message
						.setText("An Internet connection is required to download and view images.");
				lbl_message.setVisibility(View.VISIBLE);
			}
		}

		// start the step animation when there are several steps
		if (getExercise().steps.size() > 1) {
			lastPage();
		}
	}

	/**
	 * Converts a dp value to pixels through Globals, using the parent's context.
	 */
	int convertToPixels(int value) {
		return Globals.getInstance().convertToPixels(value, getParent());
	}

	void addToDownloadQueue(String fileName, ImageView Image, ProgressBar pb) {
		this.queue.add(new ExercisePackage(fileName, Image, pb));
	}

	/**
	 * Starts the animation one second from now at stepCount 1, since page 0 already shows the
	 * first step. Removing pending callbacks first keeps repeated refreshes from running several
	 * loops at once.
	 */
	void lastPage() {
		mHandler.removeCallbacks(updateCountdown);
		mHandler.postDelayed(updateCountdown, 1000);

		stepCount = 1;
	}

	// cycles the first page through the steps once a second
	private Runnable updateCountdown = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself only while there are two or more steps; otherwise it
			// stops, and onStop and lastPage remove any pending run.
			if (exercise.steps != null && exercise.steps.size() > 1) {

				// With 3 steps, stepCount runs 1, 2, 0, 1 and so on, so the page shows steps 2, 3,
				// 1, 2 on successive ticks.
				DataExerciseStep step = exercise.steps.get(stepCount);
				// set image to be the loading image
				Bitmap bm = getBitmap(step.image_name);
				if (bm != null)
					lastStepImage.setImageBitmap(bm);
				else
					lastStepImage
							.setImageBitmap(getLowBitmap(step.image_name));

				lastStepLabel.setText(String.format("ANIMATE: %d of %d",
						step.step, exercise.steps.size()));

				lastStepView.setText(step.description);

				stepCount++;

				if (stepCount >= exercise.steps.size()) {
					stepCount = 0;
				}

				// The next run is scheduled at the next whole second of uptime. At 125,400 ms,
				// seconds is 125, minutes 2 and seconds 5, giving (120 + 5 + 1) × 1000 = 126,000
				// ms.
				int seconds = (int) (SystemClock.uptimeMillis() / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				mHandler.postAtTime(this, (minutes * 60 + seconds + 1) * 1000);
			}
		}
	};

	/**
	 * The image saved in the external images directory (the full image download, or one that
	 * DownloadExerciseImages fetched), else getLowBitmap's bundled asset, or null when neither is
	 * there or the lookup throws.
	 */
	private Bitmap getBitmap(String filename) {
		try {
			Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + getResources().getString(R.string.fitness_images_path) + "/" + filename);
			if (saved != null)
				return saved;
			// ASSET
			return getLowBitmap(filename);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads images/fb_images_LQ/ plus the file name from the app's assets. A missing asset raises
	 * IOException, which is logged and yields null, and BitmapFactory also returns null for data
	 * it can't decode.
	 */
	private Bitmap getLowBitmap(String filename) {
		AssetManager assetManager = getParent().getAssets();

		String path = "images/fb_images_LQ/" + filename;
		Bitmap bitmap = null;
		try {
			InputStream istr = assetManager.open(path);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();

		}

		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG into the external images directory that onCreateView creates. PNG
	 * is lossless, so the quality of 100 has no effect. Failures are only logged.
	 */
	private void saveToInternalSorage(Bitmap bitmapImage, String filename) {
		File root = Environment.getExternalStorageDirectory();

		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_images_path) + "/"
				+ filename;

		FileOutputStream fos;

		try {
			fos = new FileOutputStream(dirPath);
			// Use the compress method on the BitMap object to write
			// image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves through saveFile only when external storage is mounted read-write; read-only or
	 * missing media are only logged.
	 */
	public void saveToSDCard(Bitmap bitmap, String name) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			boolean mExternalStorageAvailable = true;
			boolean mExternalStorageWriteable = true;
			Log.v("Info", "SD Card is available for read and write "
					+ mExternalStorageAvailable + mExternalStorageWriteable);
			saveFile(bitmap, name);
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			boolean mExternalStorageAvailable = true;
			boolean mExternalStorageWriteable = false;
			Log.v("Info", "SD Card is available for read "
					+ mExternalStorageAvailable);
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			Log.v("Info", "Please insert a SD Card to save your image "
					+ mExternalStorageAvailable + mExternalStorageWriteable);
		}

	}

	/**
	 * Registers a MediaStore image entry whose data path lies under the device data directory. It
	 * then writes the bitmap as JPEG at quality 95 through the content resolver stream for the
	 * returned uri.
	 */
	private void saveFile(Bitmap bitmap, String name) {
		// SAVE IMAGE
		String filename = name;
		ContentValues values = new ContentValues();

		File sdImageMainDirectory = new File(Environment.getDataDirectory(),
				getResources().getString(R.string.fitness_images_path));
		sdImageMainDirectory.mkdirs();

		values.put(Images.Media.DATA, new File(sdImageMainDirectory, filename)
				.toString());
		values.put(Images.Media.TITLE, filename);
		values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put("mime_type", "image/jpeg");
		Uri uri = getParent().getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			OutputStream outStream = getParent().getContentResolver()
					.openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads a URL fully into memory and decodes it as a bitmap, returning null on any failure.
	 * That includes a null url, whose openConnection call throws and is caught by the generic
	 * handler.
	 */
	protected Bitmap downloadFile(URL url) {
		String TAG = "Ex Download";
		try {
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// When the server gives a content length, the loop stops as soon as that many bytes
			// arrive; -1 means unknown, and the loop then reads to the end of the stream.
			int length = connection.getContentLength();

			InputStream is = (InputStream) url.getContent();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];
			int read = 0;

			while ((read = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
				if (length >= 0 && bytes.size() >= length) {
					break;
				}
			}

			byte[] imageData = bytes.toByteArray();

			// decodeByteArray returns null for bytes it can't parse, and that null is passed back
			// to the caller.
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length);
			if (bitmap != null) {
				Log.i(TAG, "Bitmap created");
			} else {
				Log.i(TAG, "Bitmap not created");
			}
			is.close();

			return bitmap;

		} catch (MalformedURLException e) {
			Log.e(TAG, "Malformed exception: " + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}

		return null;
	}

	/**
	 * Links an image file name to the view and spinner created for it, so the task's result
	 * updates the right page.
	 */
	private class ExercisePackage {
		public String fileName;
		public ImageView image;
		public ProgressBar progress;

		public ExercisePackage(String fName, ImageView img, ProgressBar p) {
			fileName = fName;
			image = img;
			progress = p;
		}
	}

	/**
	 * Fetches the queued images one after another on a background thread and saves each to
	 * external storage. Back on the UI thread it hides each spinner and reloads each image through
	 * getBitmap. The shared progress view is visible while the task runs and hidden when it
	 * finishes or is cancelled.
	 */
	private class DownloadExerciseImages
			extends
			AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {
		int total = 0;

		@Override
		protected ArrayList<ExercisePackage> doInBackground(
				ArrayList<ExercisePackage>... params) {
			ArrayList<ExercisePackage> p = params[0];
			int i = 0;
			total = p.size();
			for (ExercisePackage pkg : p) {
				i++;
				URL url = null;
				// The URL is the images base plus the Uri-encoded file name. If it is malformed,
				// url stays null, downloadFile returns null, and the item is skipped.
				try {
					url = new URL(Globals.getInstance().getFBImagesURL(
							getParent())
							+ Uri.encode(pkg.fileName));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				Bitmap bm = downloadFile(url);
				if (bm != null) {
					saveToInternalSorage(bm, pkg.fileName);
				}

				// Percent done after each item; for example, item 3 of 4 gives 75.
				publishProgress((int) (((float) i / p.size()) * 100));
			}

			return p;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			view_progess.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			view_progess.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(ArrayList<ExercisePackage> result) {

			// Runs on the UI thread, so views can be changed. Each spinner is hidden and each
			// image reloaded through getBitmap, which reads a saved download.
			for (ExercisePackage pkg : result) {
				File root = Environment.getExternalStorageDirectory();

				String path = root.getAbsolutePath() + File.separator
						+ getResources().getString(R.string.fitness_images_path)
						+ "/" + pkg.fileName;

				Bitmap mIcon11 = BitmapFactory.decodeFile(path);
				pkg.progress.setVisibility(View.GONE);
				pkg.image.setImageBitmap(getBitmap(pkg.fileName));
			}

			view_progess.setVisibility(View.GONE);
		}

	}

	public boolean isHideControls() {
		return hideControls;
	}

	public void setHideControls(boolean hideControls) {
		this.hideControls = hideControls;
	}

	/**
	 * Every request code is handled alike: a false or missing result extra leads to the retry
	 * prompt.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean value = data != null && data.getBooleanExtra("result", false);

		if (!value) {
			downloadFailed();
		}
	}

	/**
	 * Retrying starts the same download activity with request code 101, so another failure brings
	 * this prompt back.
	 */
	void downloadFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Download")
				.setMessage(
						"There was an issue with the download. Please ensure that you have a stable WiFi/3G connection. Would you like to try again?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getParent(),
										FitnessDownloadImagesActivity.class);
								startActivityForResult(intent, 101);
							}

						}).setNegativeButton("NO", null).show();
	}

	/**
	 * Copies the video into a temp file in the video directory. The file is renamed to the
	 * exercise name only if running is still true after the copy loop, so the final name is
	 * assigned only once copying has ended.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Declared volatile because onCancelled sets it on the UI thread while doInBackground
		 * reads it on the worker thread.
		 */
		private volatile boolean running = true;

		@Override
		protected void onCancelled() {
			running = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				input = new BufferedInputStream(url.openStream());

				File root = Environment.getExternalStorageDirectory();
				String dirPath = root.getAbsolutePath() + File.separator
						+ getResources().getString(R.string.fitness_video_path);
				File file = new File(dirPath, "_temp_video.mp4");
				File outFile = new File(dirPath, getExercise().exercise_name
						+ ".mp4");

				output = new FileOutputStream(file);

				byte data[] = new byte[1024];

				long total = 0;

				while (running && (count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				if (running)// rename
				{
					file.renameTo(outFile);
				}

			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getMessage()), e);
				Globals.closeQuietly(output);
				Globals.closeQuietly(input);
				return "error";
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress arrives as a decimal string and is parsed back to an int for the dialog.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			mProgressDialog.dismiss();
			if (unused != null)
				return;
			File root = Environment.getExternalStorageDirectory();
			String dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.fitness_video_path);
			String movieurl = "file://" + dirPath + File.separator
					+ getExercise().exercise_name + ".mp4";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(movieurl), "video/*");
			startActivity(intent);
		}
	}

	/**
	 * Requires a connection. It creates the video directory with mkdir (one level, under the root
	 * that onCreateView creates) and keeps the task in videoDownload so the dialog's cancel can
	 * reach it. Without a connection it closes the dialog that videoPressed opened and shows an
	 * alert.
	 */
	private void startDownload() {

		if (Globals.getInstance().checkInternetConnection(getParent())) {

			File root = Environment.getExternalStorageDirectory();
			String dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.fitness_video_path);
			File projDir = new File(dirPath);
			if (!projDir.exists()) {
				projDir.mkdir();
			}

			String url = Globals.getInstance()
					.getFBVideoURL(getParent())
					+ URLEncoder.encode(getExercise().exercise_name) + ".mp4";
			videoDownload = new DownloadFileAsync().execute(url);
		}
		else {

			mProgressDialog.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Network Error")
					.setMessage(
							"An internet connection is required to download the video.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("OK", null).show();
		}
	}

}

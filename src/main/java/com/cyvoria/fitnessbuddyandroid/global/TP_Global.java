/*
 * Holds the training-plan settings, paths and helpers in one shared instance that extends Globals
 * and is created on its first getInstance call, next to public static flags that any code can read
 * or set. Settings live in the PREFS_NAME preferences: each getter returns a default when its key
 * is missing, and each setter commits at once. URLs are built from the site URL passed through
 * serverURL, and storage folders under external storage are created each time their path is asked
 * for. The other helpers read asset csv files and exercise-loop frames, save and load bitmaps in
 * the app's private imageDir, and send events to the log.
 */
package com.cyvoria.fitnessbuddyandroid.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * The premium training plans' settings, paths and helpers, beside the app-wide ones of Globals.
 */
public class TP_Global extends Globals {

	private static TP_Global sharedInstance = null;

	public static String assset_zip_name = "program_audio.zip";
	public static boolean fromMainActivity = false;
	public static boolean fromTimeline = false;
	public static boolean reloadPlan = false;
	public static boolean insertRecordOnConnect = false;

	private TP_Global() {}

	public static TP_Global getInstance() {
		if (sharedInstance == null)
		{
			sharedInstance = new TP_Global();
		}
		return sharedInstance;
	}

	// the programs' static content (pages, banners, free-play workouts) on the app's site
	public String getProgramUrl() {
		// The trailing slash lets the asset and video URLs append their folder names directly,
		// giving .../programs/assets/ and .../programs/videos/.
		return serverURL(URL_SITE) + "/programs/";
	}

	public String getProgramAssetURL() {
		return getProgramUrl() + "assets/";
	}

	public String getProgramDownloadURL() {
		return getProgramUrl() + "videos/";
	}

	String getFolder(String path) {
		// mkdirs creates any missing parents, and its result is ignored, so the path comes back
		// whether or not the folder could be made.
		new File(path).mkdirs();
		return path;
	}

	public String getProgramPath() {
		return getFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FitnessBuddy/programs/");
	}

	public String getProgramAudioPath() {
		// Going through getProgramPath creates the program folder first and then the audio folder
		// inside it.
		return getFolder(getProgramPath() + "audio/");
	}

	public String getProgramVideoPath() {
		return getFolder(getProgramPath() + "video/");
	}

	SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	}

	public JSONObject getTPUserSettings(Context c) {
		try {
			// Both a missing key (default "{}") and stored text that is not valid JSON give an
			// empty object.
			return new JSONObject(getPrefs(c).getString("tpUserSettings", "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public void setTPUserSettings(JSONObject settings, Context c) {
		// The stored text is replaced as a whole, so callers must pass the full settings object
		// and not just the changed keys.
		getPrefs(c).edit().putString("tpUserSettings", settings.toString()).commit();
	}

	public boolean isFreePlayMode(Context c) {
		// Free-play mode is on until something stores false.
		return getPrefs(c).getBoolean("freePlayMode", true);
	}

	public void setFreePlayMode(Context c, boolean value) {
		getPrefs(c).edit().putBoolean("freePlayMode", value).commit();
	}

	// set by ProgramEngine.getSubscription from the premium asset's status
	public boolean isSubscribed(Context c) {
		return getPrefs(c).getBoolean("subscribed", false);
	}

	public String getVoiceOver(Context c) {
		return getPrefs(c).getString("voiceOver", "male");
	}

	// a purchase whose receipt still waits to be validated on the server
	public boolean pendingReceipt(Context c) {
		return getPrefs(c).getBoolean("pendingReceipt", false);
	}

	public void setPendingReceipt(boolean value, Context c) {
		getPrefs(c).edit().putBoolean("pendingReceipt", value).commit();
	}

	public String getPurchaseReceipt(Context c) {
		return getPrefs(c).getString("purchaseReceipt", "");
	}

	public String getSubscriptionPeroid(Context c) {
		return getPrefs(c).getString("subscriptionPeriod", "");
	}

	// the values of an asset csv file, row by row
	public ArrayList<String> readCsv(Context c, String path) {
		ArrayList<String> values = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(c.getAssets().open(path)));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line is split on commas, and blank values are dropped, so "a, ,b" adds "a"
				// and "b"; row boundaries are lost in the flat list, and a read failure returns
				// the values gathered so far.
				for (String value : line.split(",")) {
					if (value.trim().length() > 0)
						values.add(value.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	// a frame of an exercise loop ("boy-squat_0.jpg") from the assets, null when there is none
	public Drawable getAnimForFile(String file, Context c) {
		try {
			// Any failure, including a missing file, returns null, and getAnim treats null as the
			// end of the frames.
			InputStream is = c.getAssets().open("images/loops/" + file);
			Drawable d = Drawable.createFromStream(is, file);
			is.close();
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	// the frames of one loop picked at random from the list, null when it has none
	public AnimationDrawable getAnim(ArrayList<String> loops, Context c) {
		if (loops.size() == 0)
			return null;
		String loop = loops.get(new Random().nextInt(loops.size()));
		AnimationDrawable anim = new AnimationDrawable();
		Drawable frame;
		// Frames are read from _0 upward until the first missing file: a loop with _0, _1 and _2
		// gives three frames, and a gap cuts the sequence short.
		for (int i = 0; (frame = getAnimForFile(loop + "_" + i + ".jpg", c)) != null; i++)
			anim.addFrame(frame, 83);
		// This happens when even the _0 frame is missing.
		if (anim.getNumberOfFrames() == 0)
			return null;
		anim.setOneShot(false);
		return anim;
	}

	// a saved image: a full path, or a name saved by saveToInternalSorage
	public Bitmap getBitmap(String name, Context c) {
		// A name that starts with the separator is used as an absolute path; any other name is
		// looked up in imageDir.
		File file = name.startsWith(File.separator) ? new File(name) : new File(c.getDir("imageDir", Context.MODE_PRIVATE), name);
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveToInternalSorage(Bitmap bitmap, String fileName, Context c) {
		// The folder path gets a trailing separator here because the other overload joins path and
		// file name directly.
		saveToInternalSorage(bitmap, fileName, c.getDir("imageDir", Context.MODE_PRIVATE).getAbsolutePath() + File.separator, c);
	}

	public void saveToInternalSorage(Bitmap bitmap, String fileName, String path, Context c) {
		try {
			FileOutputStream fos = new FileOutputStream(path + fileName);
			// PNG is lossless, so the quality value of 100 has no effect; failures are only
			// printed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap downloadFile(URL url) {
		try {
			// This opens a blocking network stream, so Android requires the call to run off the
			// main thread; failures return null.
			InputStream is = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean fileExistsAtPath(String path) {
		return new File(path).exists();
	}

	public float pxToDp(Context c, int px) {
		// For example, 300 px at density 2.0 gives 150 dp.
		return px / c.getResources().getDisplayMetrics().density;
	}

	public void failedConnection(Context c) {
		new AlertDialog.Builder(c)
			.setTitle("No Connection")
			.setMessage("Could not connect to the server. Please check your internet connection and try again.")
			.setPositiveButton("OK", null)
			.show();
	}

	// analytics are off in this build: events go to the log
	public void LogEvent(String event) {
		Log.i("TP_Global", "Event: " + event);
	}

	public void addToLog(String message, boolean isEvent) {
		Log.i("TP_Global", message);
		// With isEvent set, the message is logged twice: once as it is and once with the "Event: "
		// prefix.
		if (isEvent)
			LogEvent(message);
	}
}

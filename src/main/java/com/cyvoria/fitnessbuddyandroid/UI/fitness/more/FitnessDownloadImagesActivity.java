/*
 * Downloads a versioned zip of fitness images in the background, resumes any partial file on
 * external storage, unpacks the zip into the images folder and returns a boolean "result" extra to
 * the caller. onCreate wires the cancel button and starts DownloadImageTask through
 * DownloadImages. doInBackground streams bytes into the zip and posts percentages that
 * onProgressUpdate shows. onPostExecute hands the finished file to Decompress, whose listener
 * reports progress and finishes the activity.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.Decompress;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FitnessDownloadImagesActivity extends Activity {

	ProgressBar pb_downlProgressBar;
	TextView txt_progress;
	AsyncTask<String, Integer, Result> task;

    @Override
  	public void overridePendingTransition(int enterAnim, int exitAnim) {
  	    // The passed animations are ignored, so every transition uses the slide animations.
  	    super.overridePendingTransition(R.anim.slide_bottom_top, R.anim.slide_top_bottom);
  	}

    /**
     * Back does not finish directly: it cancels the task, and onCancelled then sets the result and
     * finishes.
     */
    public void onBackPressed() {
		task.cancel(true);
	}

	public FitnessDownloadImagesActivity() {
		pb_downlProgressBar = null;
		txt_progress = null;
		task = null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitness_download);
		pb_downlProgressBar = (ProgressBar) findViewById(R.id.progressBar_download);
		txt_progress = (TextView) findViewById(R.id.txt_progress);
		Button btn_Cancel = (Button) findViewById(R.id.btn_cancel);
		btn_Cancel.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				task.cancel(true);
			}
		});
		DownloadImages();
	}

	/**
	 * The task is stored so that cancel and back can reach it; before this runs, both would hit a
	 * null task.
	 */
	public void DownloadImages() {
		String url = Globals.getInstance().getFBImagesURL(this)
								+ "fitness_img_v" + getString(R.string.IMG_VERSION) + "_all.zip";
		task = (new DownloadImageTask()).execute(url);
	}

	public class DownloadImageTask extends AsyncTask<String, Integer, Result> {

		private static final int MAX_BUFFER_SIZE = 1024;
		public static final int DOWNLOADING = 0;
		public static final int COMPLETE = 1;
		public static final int CANCELLED = -1;
		/**
		 * Stays DOWNLOADING on offline or failed runs, so their Result makes onPostExecute report
		 * false.
		 */
		private int status;
		private FileOutputStream out;
		private BufferedInputStream stream;
		private Drawable d;
		private HttpURLConnection conn;
		private double fileSize;
		private double downloaded;

		/**
		 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so a cancelled
		 * download reports true and closes the activity here.
		 */
		protected void onCancelled() {
			status = CANCELLED;

			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", true);
			setResult(RESULT_OK, returnIntent);
			finish();
			super.onCancelled();
		}

		public DownloadImageTask() {
			d = null;
			conn = null;
			fileSize = 0;
			downloaded = 0;
			status = DOWNLOADING;
		}

		/**
		 * The partial zip stays here between runs, which is what lets a later run resume it.
		 */
		public File getDestinationFile() {
			File root = Environment.getExternalStorageDirectory();
			String dir = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.fitness_root_path);
			File f = new File(dir, "fitness_img_v"
						+ getString(R.string.IMG_VERSION) + ".zip");
			return f;
		}

		/**
		 * With no active network, getActiveNetworkInfo returns null and the resulting exception is
		 * caught, so that case also counts as offline.
		 */
		public boolean isOnline() {
			try {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
						CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				return networkInfo.isConnectedOrConnecting();
			} catch (Exception e) {
				return false;
			}

		}

		protected Result doInBackground(String... url) {
			File f;
			Result result;
			f = getDestinationFile();
			try {
				if (isOnline()) {
					Log.v("Test", "Starting loading image by URL: ");
					conn = (HttpURLConnection) (new URL(url[0])).openConnection();
					// Resume a partial download from where the existing file ends
					if (f.exists()) {
						// Bytes already on disk count as downloaded, so the Range header asks only
						// for the rest and the percentage starts where the file ends.
						downloaded = (int) f.length();
						conn.setRequestProperty("Range", (new StringBuilder()).append("bytes=")
								.append(f.length()).append("-").toString());
					} else {
						conn.setRequestProperty("Range", (new StringBuilder()).append("bytes=")
								.append(downloaded).append("-").toString());
					}
					// with a Range the length is the rest of the file; -1 (no length) leaves the total unknown
					fileSize = conn.getContentLength();
					// Example: 400 bytes on disk and a reported length of 600 give a fileSize of
					// 1000.
					if (fileSize >= 0)
						fileSize += downloaded;
					// Append mode makes the new bytes follow the existing partial data.
					out = new FileOutputStream(getDestinationFile(), true);
					conn.connect();
					stream = new BufferedInputStream(conn.getInputStream());
					do {
						// cancel and back set the task's flag at once, status only after this returns
						if (status != DOWNLOADING || isCancelled())
							break;
						byte buffer[];
						int readCount;
						// Near the end the buffer shrinks to what remains. With a fileSize of 1000
						// and 900 downloaded it holds 100 bytes. Once both are equal it is empty,
						// read returns 0 and the loop ends below.
						if (fileSize < 0 || fileSize - downloaded > MAX_BUFFER_SIZE)
							buffer = new byte[MAX_BUFFER_SIZE];
						else
							buffer = new byte[(int) (fileSize - downloaded)];
						readCount = stream.read(buffer);
						if (readCount <= 0) {
							publishProgress(new Integer[]{100});
							break;
						}
						out.write(buffer, 0, readCount);
						downloaded += readCount;
						// In the example, 600 of 1000 bytes gives 60.
						publishProgress(new Integer[]{
								(int) ((downloaded / fileSize) * 100D) });
					} while (true);
					// CANCELLED is only set in onCancelled, which runs after this method returns,
					// so a loop stopped by cancel is still marked COMPLETE here.
					if(status != CANCELLED)
						status = COMPLETE;
					result = new Result(status, f);
				} else {
					result = new Result(status, null);
				}
			} catch (Exception e) {
				// A failed run deletes the partial file, so the next attempt starts from byte
				// zero.
				if (f.exists())
					f.delete();

				System.out.println((new StringBuilder()).append("Exception: ")
						.append(e).toString());

				result = new Result(status, null);
			}
			return result;
		}

		protected void onProgressUpdate(Integer... changed) {
			pb_downlProgressBar.setProgress(changed[0]);
			txt_progress.setText(String.format(
					"Downloading \nImages (%d)%%", changed[0]));
		}

		protected void onPreExecute() {
			txt_progress.setText("Downloading Images...");
		}

		protected void onPostExecute(final Result result) {
			if (result.DownloadStatus == COMPLETE) {
				txt_progress.setText("Decompressing Files ...");
				File root = Environment.getExternalStorageDirectory();
				String dir = root.getAbsolutePath()
						+ File.separator
						+ getResources().getString(R.string.fitness_root_path);
				File projDir = new File(dir);
				// mkdir creates only the last path element, so each parent must already exist.
				if (!projDir.exists())
					projDir.mkdir();
				dir = root.getAbsolutePath()
						+ File.separator
						+ getResources().getString(R.string.fitness_images_path);
				projDir = new File(dir);
				if (!projDir.exists())
					projDir.mkdir();
				Decompress d = new Decompress(
						result.file.getAbsolutePath(), (new StringBuilder())
								.append(dir).append("/").toString());
				d.setZipListerner(new Decompress.IZip() {

					// IMG_VERSION is parsed as a float here, so that string must be numeric.
					public void zip_onSuccess() {
						result.file.delete();
						Globals.getInstance().setFitnessImagesVersion(FitnessDownloadImagesActivity.this,
								Float.parseFloat(getString(R.string.IMG_VERSION)));
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", true);
						setResult(RESULT_OK, returnIntent);
						finish();
					}

					// A failed unzip also deletes the zip, so a retry downloads it in full.
					public void zip_onError(Exception e) {
						result.file.delete();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", false);
						setResult(RESULT_OK, returnIntent);
						finish();
					}

					public void zip_onProgress(int progress) {
						pb_downlProgressBar.setProgress(progress);
						// Example: zip_onStart(50) sets the maximum to 50, so a progress of 20
						// shows 40%.
						txt_progress.setText(String.format(
								"Decompressing Files\n (%d)%%",
								Integer.valueOf(Math.round(((float) progress / (float) pb_downlProgressBar
										.getMax()) * 100F))));
					}

					public void zip_onStart(int size) {
						pb_downlProgressBar.setMax(size);
					}

				});
				d.unzip();
			} else if(result.DownloadStatus == CANCELLED) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", true);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				// Offline runs and download errors end here with result false.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", false);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}

	}

	/**
	 * Carries the final status and the zip, which is null when offline or after an error, from
	 * doInBackground to onPostExecute.
	 */
	public class Result {

		int DownloadStatus;
		File file;

		Result(int status, File f) {
			DownloadStatus = status;
			file = f;
		}
	}

}

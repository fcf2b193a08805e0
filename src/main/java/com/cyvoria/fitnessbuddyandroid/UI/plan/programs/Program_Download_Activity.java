/*
 * Fetches the program asset archive, unpacks it into the program audio folder, then closes with a
 * result for the caller. On creation the folder is listed: if it holds more than 100 entries the
 * screen finishes at once. Otherwise DownloadImageTask downloads the zip on a background thread,
 * resuming a partial file with an HTTP Range header and showing the percent on the progress bar
 * and label. When the download completes, Decompress extracts the archive, the zip is deleted and
 * the screen finishes with a boolean "result" extra; a cancelled download also reports true, and
 * any other outcome reports false. DownloadAudio and UnzipFiles form a second
 * download-then-extract chain whose last step lists the folder again and either finishes or calls
 * downloadAssets once more, and all tasks share the activity's progress bar, label and dirPath.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.common.Decompress;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class Program_Download_Activity extends BaseFragmentActivity {

	ProgressBar progress_bar;
	TextView lbl_progress_message;
	/**
	 * Set by downloadAssets and again by UnzipFiles.onPostExecute; DownloadAudio passes it to
	 * UnzipFiles as the folder to extract into.
	 */
	String dirPath;
	File projDir;
	/**
	 * The DownloadImageTask started by DownloadImages; it stays null when the folder check
	 * finishes the screen first.
	 */
	AsyncTask<String, Integer, Result> task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this screen is shown, which covers both the download
		// and the unzip.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_program_download);
		progress_bar = (ProgressBar) findViewById(R.id.progressBar);
		lbl_progress_message = (TextView) findViewById(R.id.txtProgress);

		downloadAssets();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Used for the first start and again by UnzipFiles.onPostExecute, so it re-reads the audio
	 * path from TP_Global each time.
	 */
	void downloadAssets() {
		dirPath = TP_Global.getInstance().getProgramAudioPath();
		projDir = new File(dirPath);
		File[] dirFiles = projDir.listFiles();
		// More than 100 entries in the audio folder counts as already downloaded, so the screen
		// closes without starting the download; a missing folder lists nothing and is downloaded.
		if (dirFiles != null && dirFiles.length > 100) {
			this.finish();
			return;
		}
		DownloadImages();
	}

	/**
	 * Creates the directory and any missing parents only when the path is not already a directory;
	 * the mkdirs result is ignored, so a failure shows up later when a file inside it is opened.
	 */
	private void dirChecker(String dir) {
		File f = new File(dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	void downloadProgramVideos() {

		JSONObject programs = new JSONObject();

	}

	/**
	 * Download the program image/audio zip file
	 */

	public void DownloadImages() {
		// The base URL and the zip name are joined exactly as they are, with no separator added
		// between them.
		String downloadedUrl = TP_Global.getInstance().getProgramAssetURL()
				+ TP_Global.assset_zip_name;

		// executeOnExecutor exists only from API level 11, and on those versions the thread pool
		// lets the download run beside other AsyncTasks instead of waiting on the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= 11)
			task = new DownloadImageTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, downloadedUrl);
		else
			task = new DownloadImageTask().execute(downloadedUrl);

	}

	/**
	 * Appends the downloaded bytes to program_audio.zip under the program path and then starts
	 * UnzipFiles on that archive, whether or not the download succeeded.
	 */
	class DownloadAudio extends AsyncTask<String, String, Long> {
		@Override
		protected void onPreExecute() {
			Log.i("Async-Example", "onPreExecute Called");
		}

		/**
		 * After the download, unzip the audio archive into the audio folder
		 * **/
		protected void onPostExecute(Long result) {
			Log.i("Async-Example", "onPostExecute Called");
			if (Build.VERSION.SDK_INT >= 11) {
				new UnzipFiles()
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,

								TP_Global.getInstance().getProgramPath()
										+ File.separator + "program_audio.zip",
								dirPath);
			} else {
				new UnzipFiles().execute(TP_Global.getInstance()
						.getProgramPath()
						+ File.separator
						+ "program_audio.zip",
						dirPath);
			}
		}

		/**
		 * Downloading file in background thread
		 * **/
		@Override
		protected Long doInBackground(String... params) {
			int count;
			long total = 0;
			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();

				String sdPath = TP_Global.getInstance().getProgramPath()
						+ "program_audio.zip";
				File fileThatExists = new File(sdPath);
				// Append mode makes a partial archive from an earlier run grow rather than start
				// over, matching the Range offset sent below.
				OutputStream output = new FileOutputStream(sdPath, true);
				// resume from the bytes already on disk
				connection.setRequestProperty("Range", "bytes="
						+ fileThatExists.length() + "-");
				connection.connect();
				// getting file length
				int lenghtOfFile = connection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(
						connection.getInputStream());

				byte data[] = new byte[1024];

				while ((count = input.read(data)) != -1) {

					total += count;

					// Example: 250 of 1000 bytes gives 250*100/1000 = 25. The content length of a
					// ranged reply covers only the missing tail, a length of -1 gives negative
					// values, and a length of 0 throws ArithmeticException, which the catch below
					// absorbs.
					int myProgess = (int) ((total * 100) / lenghtOfFile);
					// The value is sent as a string with a "zip:" prefix, which onProgressUpdate
					// splits on the colon.
					publishProgress("zip:" + myProgess);

					output.write(data, 0, count);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the number of bytes read in this run, also after an exception; onPostExecute
			// does not look at it.
			return total;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			String[] arr = progress[0].split(":");

			// The text after the colon is the percent, so "zip:25" gives 25.
			int progr = Integer.parseInt(arr[1]);
			// sets the progress indicator level
			progress_bar.setProgress(progr);
			// update percentage complete text view control
			TextView lbl_progress_message = (TextView) findViewById(R.id.txtProgress);
			lbl_progress_message.setText(String.format("%d%% ", progr));
		}

	}

	public class DownloadImageTask extends
			AsyncTask<String, Integer, Result> {

		private FileOutputStream out;
		private BufferedInputStream stream;
		/**
		 * Only DOWNLOADING, COMPLETE and CANCELLED are assigned in this class; onCancelled sets
		 * CANCELLED.
		 */
		private int status = DOWNLOADING;
		private Drawable d = null;
		private HttpURLConnection conn = null;
		/**
		 * Byte counts are doubles so that downloaded / fileSize divides without integer
		 * truncation.
		 */
		private double fileSize = 0.0;
		private double downloaded = 0.0;
		private static final int MAX_BUFFER_SIZE = 1024;
		public static final int DOWNLOADING = 0;
		public static final int COMPLETE = 1;
		public static final int CANCELLED = -1;
		public static final int NO_CONNECTION = -2;

		/**
		 * Reports result true, the same as a successful unzip, and closes the screen.
		 */
		@Override
		protected void onCancelled() {
			status = CANCELLED;
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", true);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			super.onCancelled();
		}

		public DownloadImageTask() {

			status = DOWNLOADING;
		}

		/**
		 * Returns the same file on every call; doInBackground uses it both for the Range offset
		 * and for the append stream.
		 */
		public File getDestinationFile() {
			String dirPath = TP_Global.getInstance().getProgramPath();
			File outFile = new File(dirPath, "program_audio.zip");

			return outFile;
		}

		/**
		 * getActiveNetworkInfo returns null when no network is active; the NullPointerException
		 * that follows is caught, so the method returns false.
		 */
		public boolean isOnline() {
			boolean connected = false;
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			} catch (Exception e) {
				// no network info available: treat as offline
			}
			return connected;
		}

		@Override
		protected Result doInBackground(String... url) {
			File file = getDestinationFile();
			try {
				if (isOnline()) {
					Log.v("Test", "Starting loading image by URL: ");
					conn = (HttpURLConnection) new URL(url[0]).openConnection();

					// Example: a 4000-byte partial file sends bytes=4000-; with no file,
					// downloaded is still 0 and the request is bytes=0-.
					if (file.exists()) {
						downloaded = (int) file.length();
						conn.setRequestProperty("Range", "bytes="
								+ file.length() + "-");
					} else {
						conn.setRequestProperty("Range", "bytes=" + (long) downloaded
								+ "-");
					}
					conn.connect();
					// With a Range request the content length is the remaining bytes, while
					// downloaded already holds the bytes on disk, so the total is both together;
					// a missing length (-1) leaves the total unknown.
					int contentLength = conn.getContentLength();
					// Example: 4000 bytes on disk and a content length of 6000 give a fileSize of
					// 10000.
					fileSize = contentLength < 0 ? (double) -1 : downloaded + contentLength;
					out = new FileOutputStream(getDestinationFile(), true);
					stream = new BufferedInputStream(conn.getInputStream());
					while (status == DOWNLOADING) {

						byte buffer[];
						// The buffer shrinks to the bytes still expected so the last read stops at
						// fileSize; when that difference is zero the array is empty, ending the
						// loop. An unknown total reads full buffers until the stream ends.
						if (fileSize < 0 || fileSize - downloaded > MAX_BUFFER_SIZE) {
							buffer = new byte[MAX_BUFFER_SIZE];
						} else {
							buffer = new byte[(int) (fileSize - downloaded)];
						}
						int read = stream.read(buffer);
						// A return of 0 or -1 ends the loop and reports 100 percent, also when the
						// stream ends before fileSize is reached.
						if (read <= 0) {
							publishProgress(100);
							break;
						}

						out.write(buffer, 0, read);
						downloaded += read;
						// Example: 7500 of 10000 bytes gives 75; with an unknown total fileSize is
						// -1 and the value is negative.
						Integer percent = (int) ((downloaded / fileSize) * 100);
						publishProgress(percent);
					}
					// Only a loop left while still DOWNLOADING is marked COMPLETE; any other
					// status is kept.
					if (status == DOWNLOADING)
						status = COMPLETE;

					return new Result(status, file);
				} else
					return new Result(this.status, null);
			} catch (final Exception e) {
				// Any exception deletes the partial archive, so the next attempt requests bytes=0-
				// instead of resuming.
				if (file.exists()) {
					file.delete();
				}
				System.out.println("Exception: " + e);
				return new Result(status, null);
			} finally {
				// Streams and connection are released on every path, including the offline return
				// where conn was never opened.
				Globals.closeQuietly(stream);
				Globals.closeQuietly(out);
				if (conn != null)
					conn.disconnect();
			}
		}

		/**
		 * Example: 75 shows the label text "(75)%".
		 */
		@Override
		protected void onProgressUpdate(Integer... changed) {

			// sets the progress indicator level
			progress_bar.setProgress(changed[0]);
			// update percentage complete text view control
			lbl_progress_message.setText(String.format("(%d)%%", changed[0]));

		}

		@Override
		protected void onPreExecute() {
			lbl_progress_message.setText("Downloading Images...");

		}

		@Override
		protected void onPostExecute(Result result) {

			/***
			 * once the download is complete, unzip the files and close this screen
			 **/
			if (result.DownloadStatus == COMPLETE) {
				lbl_progress_message.setText("Decompressing Files ...");
				File fl = Environment.getExternalStorageDirectory();
				String dirPath = TP_Global.getInstance().getProgramAudioPath();
				// Extracts into the audio folder with a trailing slash; both listener outcomes
				// delete the zip and finish the screen.
				Decompress d = new Decompress(result.file.getAbsolutePath(),
						dirPath + "/");

				d.setZipListerner(new Decompress.IZip() {

					@Override
					public void zip_onSuccess() {
						// With the archive deleted, a later start downloads the whole file again
						// rather than resuming it.
						result.file.delete();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", true);
						setResult(Activity.RESULT_OK, returnIntent);
						finish();

					}

					@Override
					public void zip_onError(Exception ex) {
						result.file.delete();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", false);
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}

					@Override
					public void zip_onProgress(int progress) {
						// sets the progress indicator level
						progress_bar.setProgress(progress);
						// update percentage complete text view control
						lbl_progress_message.setText(String.format("(%d)%%",
								Math.round(((float) progress / (float) progress_bar
										.getMax()) * 100)));

					}

					@Override
					public void zip_onStart(int totalSize) {
						// Setting the max to the size Decompress reports lets zip_onProgress
						// values fill the bar directly.
						progress_bar.setMax(totalSize);

					}
				});
				d.unzip();

			} else if (result.DownloadStatus == CANCELLED) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", true);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", false);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}

	}

	/**
	 * Pairs the final status with the archive file, which is null on the offline and exception
	 * paths.
	 */
	public class Result {

		int DownloadStatus;
		File file;

		Result(int status, File f) {
			DownloadStatus = status;
			file = f;
		}

	}

	/**
	 * Extracts the archive at params[0] into the folder params[1]; entry names are appended to
	 * params[1] as plain strings, so the two are joined exactly as given.
	 */
	class UnzipFiles extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Counts the file entries written so far; it is a float so the percent division is not
		 * truncated.
		 */
		float zipProgress = 0.0f;

		@Override
		protected void onPreExecute() {
			Log.i("Async-Example", "unziped pre Called");
		}

		/**
		 * After unzipping, close the screen or download again if the audio
		 * folder is still incomplete
		 * **/
		protected void onPostExecute(Boolean result) {
			Log.i("Async-Example", "unziped post Called");
			dirPath = TP_Global.getInstance().getProgramAudioPath();
			projDir = new File(dirPath);
			File[] dirFiles = projDir.listFiles();
			// More than 100 entries closes the screen; otherwise downloadAssets checks the folder
			// again and starts DownloadImages.
			if (dirFiles.length > 100) {
				Program_Download_Activity.this.finish();
			} else {
				downloadAssets();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Creates the target folder first so that entries at the top level can be written into
			// it.
			dirChecker(params[1]);
			ZipInputStream zin = null;
			FileOutputStream fout = null;
			try {
				FileInputStream fin = new FileInputStream(params[0]);
				zin = new ZipInputStream(fin);
				// entry count, used for the progress
				ZipFile zip = new ZipFile(params[0]);
				float fileCount = zip.size();
				// for geting the unziped file
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {

					// Skips any entry whose canonical path falls outside the target folder, such
					// as a name with ../ segments.
					if (!isInsideDir(params[1], ze.getName())) {
						zin.closeEntry();
						continue;
					}

					if (ze.isDirectory()) {
						// Only a directory entry named exactly __MACOSX/ (in any case) is skipped;
						// other directories, including ones below it, are created.
						if (!ze.getName().equalsIgnoreCase("__MACOSX/")) {
							dirChecker(params[1] + ze.getName());
						}
					} else {
						// File entries anywhere under __MACOSX/ are skipped and do not count
						// toward progress.
						if (!ze.getName().contains("__MACOSX/")) {
							zipProgress += 1;
							// Example: the 3rd of 12 entries gives round(3/12*100) = 25. fileCount
							// includes directory and __MACOSX entries, which never add to
							// zipProgress, so the result may stay below 100.
							int myProgess = Math.round((zipProgress / fileCount) * 100f);

							publishProgress(myProgess);

							// The parent folder is created here as well, since a file entry can
							// come before its directory entry or have none.
							dirChecker(new File(params[1] + ze.getName()).getParent());
							fout = new FileOutputStream(
									params[1] + ze.getName());
							// Copies one byte per read call; zin.read returns -1 at the end of the
							// current entry, not at the end of the whole archive.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}

							zin.closeEntry();
							fout.close();
						}
					}
				}
				zin.close();
			} catch (Exception e) {
				System.out.println(e);
				// Any error, including one from the canonical path lookup, returns false;
				// onPostExecute ignores the result and lists the folder again.
				return false;
			} finally {
				Globals.closeQuietly(fout);
				Globals.closeQuietly(zin);
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * getCanonicalPath resolves . and .. segments, and the entry is accepted when its path
		 * starts with the base. A separator is added to the base only when baseDir ends with one.
		 * Example: base /a/audio/ and name ../x.mp3 resolve to /a/x.mp3, which does not start with
		 * /a/audio/, so the result is false.
		 */
		private boolean isInsideDir(String baseDir, String name)
				throws IOException {
			String basePath = new File(baseDir).getCanonicalPath();
			if (baseDir.endsWith("/") || baseDir.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(baseDir + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// sets the progress indicator level
			progress_bar.setProgress(progress[0]);
			// update percentage complete text view control
			TextView lbl_progress_message = (TextView) findViewById(R.id.txtProgress);
			lbl_progress_message.setText(String.format("%d%% ", progress[0]));
		}

	}
}

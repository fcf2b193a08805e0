/*
 * Downloads the versioned fitness image archive into the app's folder on external storage,
 * resuming a partial file if one exists, then unzips it into the images folder and closes with a
 * result. onCreate builds the screen and starts a DownloadImageTask. The task streams bytes in the
 * background, reports percentages to the progress bar and text, and hands a Result with a status
 * code to onPostExecute. A completed download is unpacked by Decompress, whose callbacks delete
 * the archive, record the image version and finish. Being offline, an exception or an unzip error
 * finishes with result false, while cancelling from the button finishes with result true.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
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
import com.cyvoria.fitnessbuddyandroid.ui.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FitnessDownloadImagesActivity extends BaseActivity
{
	/**
	 * The passed animations are ignored; every transition of this activity uses the bottom-to-top
	 * and top-to-bottom slides.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
	    super.overridePendingTransition(R.anim.slide_bottom_top, R.anim.slide_top_bottom);
	}
	/**
	 * An empty body means Back does nothing here, so the screen closes only through the task's
	 * finish paths.
	 */
	@Override
	  public void onBackPressed() {
		 
		  }
	ProgressBar pb_downlProgressBar   = null;
	TextView txt_progress             = null;
	/**
	 * Kept so the Cancel button can stop the running download; DownloadImages sets it, and
	 * onCreate calls that after wiring the button.
	 */
	AsyncTask<String, Integer, Result> task   = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		setContentView(R.layout.activity_fitness_download);
		 pb_downlProgressBar   = (ProgressBar)findViewById(R.id.progressBar_download);
		 txt_progress          = (TextView)findViewById(R.id.txt_progress); 
		 
		 Button btn_Cancel        = (Button)findViewById(R.id.btn_cancel);
		 btn_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cancelling interrupts the background thread and leads to onCancelled, which
				// finishes the activity with result true.
				task.cancel(true);
				
			}
		});
		 
		DownloadImages();
	}

	public void DownloadImages()
	{
		// The archive name is built from the IMG_VERSION string resource, so a new version
		// requests a different file.
		String url = Globals.getInstance().getFBImagesURL(this) + "fitness_img_v"+ getString(R.string.IMG_VERSION)+"_all.zip";
		task =new DownloadImageTask().execute(url);
	}
	
	public class DownloadImageTask extends AsyncTask<String, Integer, Result> 
	{
		
		/**
		 * Upper bound for each read; the last read is sized to the bytes still expected.
		 */
		private static final int MAX_BUFFER_SIZE = 1024 ;
		public static final int DOWNLOADING  = 0;
		public static final int COMPLETE     =  1;
		public static final int CANCELLED    =  -1;
		public static final int NO_CONNECTION=  -2;
		private FileOutputStream out;
	    private BufferedInputStream stream;
		/**
		 * DOWNLOADING keeps the read loop going; doInBackground switches it to COMPLETE when the
		 * loop ends and onCancelled sets CANCELLED.
		 */
		private int status                  = DOWNLOADING;
		private Drawable drawable           = null;
		private HttpURLConnection conn      = null;
	    /**
	     * Total expected bytes including any resumed part, or negative when the server sends no
	     * length; downloaded counts bytes already on disk plus those written since.
	     */
	    private double fileSize             = 0;
	    private double downloaded           = 0;
		
		@Override
		protected void onCancelled() {
			status = -1;
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result",true);
			setResult(RESULT_OK,returnIntent);        
			finish();
			super.onCancelled();
			
		  }
		
		public DownloadImageTask() 
		{
			status = DOWNLOADING;
		}
		
		 /**
		  * Builds the archive path under the external storage root and fitness_root_path; the
		  * local file name leaves out the "_all" part of the URL name.
		  */
		 public File getDestinationFile()
		 {
			 File root = android.os.Environment.getExternalStorageDirectory();
			 String dirPath = root.getAbsolutePath() +  File.separator + getResources().getString(R.string.fitness_root_path);

			String fileName= "fitness_img_v"+ getString(R.string.IMG_VERSION)+".zip";
			// the download is written into the app's folder, which a first download has to make
			new File(dirPath).mkdirs();
			 File file = new File(dirPath , fileName );
			 return file;
		 }

		 /**
		  * Any failure, including having no active network, makes the lookup throw and is reported
		  * as offline.
		  */
		 public boolean isOnline()
	    {
	        boolean Isonline = false;
	        try
	        {
	            final ConnectivityManager cm = (ConnectivityManager) getSystemService( CONNECTIVITY_SERVICE );
	            Isonline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	        }
	        catch ( Exception e )
	        {

	        }
	        return ( Isonline );
	    }
		
		@Override
		protected Result doInBackground(String... url) 
		{
			
		 File file = getDestinationFile(); 
			try 
			{
				// Being offline skips the request and returns DOWNLOADING with no file, which
				// onPostExecute treats as a failure.
				if(isOnline())
				{
					Log.v("Test", "Starting loading image by URL: ");
					URL aURL = new URL(url[0]);
					conn = (HttpURLConnection)aURL.openConnection();
				
					// resume a partial download from where the existing file ends
					if (file.exists()) 
					{
						// For example, a 4000-byte leftover file sends Range bytes=4000- and
						// starts the count at 4000.
						downloaded = (int) file.length();
					    conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
					}
					else
					{
					    conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
					}
					conn.connect();
					// with a Range the length is the rest of the file; -1 (no length) leaves the total unknown
					fileSize = conn.getContentLength();
					if (fileSize >= 0)
						fileSize += downloaded;
				    // Opened in append mode so new bytes follow the resumed part instead of
				    // replacing it.
				    out = new FileOutputStream(getDestinationFile(), true);
				  
				    stream = new BufferedInputStream(conn.getInputStream());
					// cancel sets the task's flag at once, status only after this returns
					while(!isCancelled() && status == DOWNLOADING )
					{
						byte[] buffer;
						  // Example: with fileSize 10000 and downloaded 9500 only 500 remain, so a
						  // 500-byte buffer is used; once nothing remains, the zero-length read
						  // returns 0 and ends the loop.
						  if (fileSize < 0 || (fileSize - downloaded) > MAX_BUFFER_SIZE)
					        {
					            buffer = new byte[MAX_BUFFER_SIZE];
					        }
					        else
					        {
					            buffer = new byte[(int)(fileSize - downloaded)];
					        }
					        int read = stream.read(buffer);
					        if (read <= 0)
					        {
					        	publishProgress(100);
					            break;    
					        }
					        out.write(buffer, 0, read);
					        downloaded += read;
					        // Progress is the share of the full file, e.g. 5000 of 10000 bytes
					        // gives 50.
					        publishProgress((int)((downloaded/fileSize) * 100));
					}
					// A loop that ends while still DOWNLOADING marks the download COMPLETE, the
					// status onPostExecute unpacks on.
					if(status == DOWNLOADING )
					{
					  status = COMPLETE;
					}
					return new Result(status,file);
					
				}
				else
				{
					return new Result(status,null);
				}
			
			}
			catch (Exception e)
			{
				// A failed transfer deletes the partial file so the next attempt starts from zero
				// instead of resuming; status stays DOWNLOADING, which ends as result false.
				if(file.exists())
				{
					file.delete();
				}
				System.out.println("Exception: " + e);
				return new Result(status,null);
			} 
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			pb_downlProgressBar.setProgress(values[0]);
			txt_progress.setText( String.format("Downloading \nImages (%d)%%",values[0] )); 
			
		}

		@Override
		protected void onPreExecute() 
		{   
			txt_progress.setText("Downloading Images...");
		}

		@Override
		protected void onPostExecute(final Result result) 
		{
			// Status 1 is COMPLETE: the root folder and then the images folder are created before
			// unzipping into the latter.
			if(result.DownloadStatus == 1)
			{
			  txt_progress.setText("Decompressing Files ...");
			  
			  File root = android.os.Environment.getExternalStorageDirectory();
			  String dirPath =  root.getAbsolutePath()  + File.separator + getResources().getString(R.string.fitness_root_path);
			  File projDir = new File(dirPath);
			  if(!projDir.exists())
			  {
			      projDir.mkdir();
			  }
  			   dirPath =  root.getAbsolutePath()  + File.separator + getResources().getString(R.string.fitness_images_path);
  			  projDir = new File(dirPath);
  			  if(!projDir.exists())
  			  {
  			      projDir.mkdir();
  			  }
				
			      // Decompress reports back through the listener below; zip_onStart sets the bar's
			      // maximum, which zip_onProgress divides by.
			      Decompress d = new Decompress(result.file.getAbsolutePath(), dirPath + '/');
			      d.setZipListerner(new Decompress.IZip() {
					
					@Override
					public void zip_onSuccess() {
						result.file.delete();
						// Stores the unpacked version as a float parsed from IMG_VERSION, so that
						// resource must hold a number.
						Globals.getInstance().setFitnessImagesVersion(FitnessDownloadImagesActivity.this,  Float.parseFloat(getString(R.string.IMG_VERSION)));
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result",true);
						setResult(RESULT_OK,returnIntent);        
						finish();
					}
					
					@Override
					public void zip_onError(Exception e) {
						result.file.delete();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result",false);
						setResult(RESULT_OK,returnIntent);        
						finish();
						
					}
					
					@Override
					public void zip_onProgress(int progress) {
						
						pb_downlProgressBar.setProgress(progress);
						// Example: progress 25 with a maximum of 200 shows 13%, since 12.5 rounds
						// up.
						txt_progress.setText( String.format("Decompressing Files\n (%d)%%", Math.round ( (((float)progress / (float)pb_downlProgressBar.getMax()))  *100) ));
						
					}
					
					@Override
					public void zip_onStart(int size) {
						pb_downlProgressBar.setMax(size);
						
					}
				});
			  d.unzip();

			}
			else if(result.DownloadStatus ==-1 )
			  {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result",true);
				setResult(RESULT_OK,returnIntent);        
				finish();
			  }
			else
			{ 
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result",false);
				setResult(RESULT_OK,returnIntent);        
				finish();
			}
		}
		
		 
		 

	}// end download task
	
	/**
	 * Carries the final status and the downloaded file, which is null for offline or failed
	 * downloads.
	 */
	public class Result 
	{
		int DownloadStatus;
		File file;
		Result(int status, File f ) {
			DownloadStatus = status;
			file = f;
		}
	}
}

/*
 * Decides at launch whether the local database must be built, builds it off the main thread if
 * needed, then prepares a folder on external storage and routes to the main or welcome screen.
 * onCreate compares the stored database version with the DATABASE_VERSION string resource. When
 * the stored value is already at least as high, it calls createDB_Finished directly; otherwise it
 * shows the progress views and runs CreateDBTask, whose onPostExecute calls the same method on the
 * UI thread. createDB_Finished always ends by finishing this activity.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.data.ImportData;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseFragmentActivity {




	@Override protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		// Example: stored 1.0 and resource "1.1" gives 1.0 < 1.1, so the tables are built and the
		// data imported; stored 1.1 skips straight to routing. The resource must parse as a float
		// or Float.parseFloat throws.
		if (Globals.getInstance().getCurrentDBVersion(this) >= Float.parseFloat(getString(R.string.DATABASE_VERSION)))	createDB_Finished();
		else {
			TextView txt_title = (TextView) findViewById(R.id.txt_sp);
			txt_title.setVisibility(View.VISIBLE);
			RelativeLayout lp = (RelativeLayout) findViewById(R.id.splash_bottom_layout);
			lp.setVisibility(View.VISIBLE);
			// The argument 1 is never read by doInBackground.
			new CreateDBTask().execute(1);

		}
		
	}
	/**
	 * The empty body swallows the back button, so the user cannot leave the splash screen,
	 * including while the build is running.
	 */
	@Override
	public void onBackPressed() {
		
	}
	/**
	 * The returned Long is ignored, and onProgressUpdate never fires because doInBackground never
	 * calls publishProgress.
	 */
	private class CreateDBTask extends AsyncTask<Integer, Integer, Long> {
		protected Long doInBackground(Integer... val) {
			DatabaseScript script = new DatabaseScript(SplashActivity.this);
			// Tables are generated before ImportData.Import runs against the same context.
			script.generateDBTables();
			ImportData imp = new ImportData();
			imp.Import(SplashActivity.this);
			return (long)1;
		}
		protected void onProgressUpdate(Integer... progress) {
		}
		protected void onPostExecute(Long result) {
			createDB_Finished();
		}
	}
		
	void createDB_Finished() {
		// The version is recorded first, so later launches take the fast path in onCreate.
		Globals.getInstance().setCurrentDBVersion(this, Float.parseFloat(getString(R.string.DATABASE_VERSION)));

		final File root = Environment.getExternalStorageDirectory();
		String dirPath = root.getAbsolutePath()+File.separator+getResources().getString(R.string.FOLDER_NAME);
		File projDir = new File(dirPath);
		// mkdir creates only the last path level, directly under the external storage root.
		if (!projDir.exists()) projDir.mkdir();
		
		// A failure to create the .nomedia marker file is only printed, and routing continues.
		String fName = dirPath+File.separator+".nomedia";
		File fl = new File(fName);
		if (!fl.exists()) 
			try {
				fl.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		// One-off image purge: when the stored DELETE_IMAGE marker is below the resource value,
		// the FOLDER_IMAGES directory is wiped and the marker raised, so the purge repeats only
		// after the resource value is increased.
		if (Globals.getInstance().getDeleteImages(this) < Float.parseFloat(getString(R.string.DELETE_IMAGE))) {
			dirPath = root.getAbsolutePath()+File.separator+getResources().getString(R.string.FOLDER_IMAGES);
			File fDir = new File(dirPath);
			DeleteRecursive(fDir);
			Globals.getInstance().setDeleteImages(this, Float.parseFloat(getString(R.string.DELETE_IMAGE)));
		}
		
		Log.e(""+Float.parseFloat(getString(R.string.DATABASE_VERSION)), ""+Globals.getInstance().getAppRateVersion(this));
		// Welcome flag unset leads to WelcomeActivity with rating=false. Flag set and stored rate
		// version equal to DATABASE_VERSION leads to MainActivity. Flag set but values differing
		// leads to WelcomeActivity with rating=true.
		if (Globals.getInstance().getWelcomePage(this)) {
			
			if (Float.parseFloat(getString(R.string.DATABASE_VERSION)) == Globals.getInstance().getAppRateVersion(this)) {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, WelcomeActivity.class);
				i.putExtra("rating", true);
				startActivity(i);
			}
		} else {
			Intent i = new Intent(this, WelcomeActivity.class);
			i.putExtra("rating", false);
			startActivity(i);
		}
		// The splash is finished on every path, so backing out of the next screen does not return
		// here.
		finish();
	}
	
	/**
	 * Depth-first delete: files are removed, subdirectories are recursed into, then the emptied
	 * directory itself is deleted. A path that is not a directory, including one that does not
	 * exist, is left untouched, and delete results are ignored.
	 */
	void DeleteRecursive(File dir) {
	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	            File temp = new File(dir, children[i]);
	            if(temp.isDirectory())
	            {
	                DeleteRecursive(temp);
	            }
	            else
	            {
	                temp.delete();
	            }
	        }

	        dir.delete();

	    }

	
}
}

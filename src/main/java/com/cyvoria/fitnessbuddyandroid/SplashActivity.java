/*
 * Decides at start-up whether the local database must be built, and if so builds it off the main
 * thread. Both paths meet in createDB_Finished, which prepares the image folders and opens the tab
 * screen. Versions are floats compared against string resources.
 */
package com.cyvoria.fitnessbuddyandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.UI.fitness.FitnessTabActivity;
import com.cyvoria.fitnessbuddyandroid.data.DatabaseScript;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;

public class SplashActivity extends Activity 
{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        
        // Example: a stored version of 1.0 against a bundled 1.1 gives 1.0 < 1.1, so the tables
        // are built. An equal or higher stored value skips straight on.
        if(Globals.getInstance().getCurrentDBVersion(this) >= Float.parseFloat(getString(R.string.BUNDLE_VERSION)))
        	createDB_Finished();
        else
        {
        	TextView txt_title = (TextView)findViewById(R.id.txt_title);
        	txt_title.setVisibility(View.VISIBLE);
        	RelativeLayout lp = (RelativeLayout)findViewById(R.id.layout_progress);
        	lp.setVisibility(View.VISIBLE);
        	// The title and progress layout are shown only on this path; the task never reads its
        	// argument.
        	new CreateDBTask().execute(1);
        }
	}
	
	
	// create Db task
	private class CreateDBTask extends AsyncTask<Integer, Integer, Long> {
	     protected Long doInBackground(Integer... val) {
			 DatabaseScript script = new DatabaseScript(SplashActivity.this);
			 // This runs on a background thread; onPostExecute then calls createDB_Finished on the
			 // main thread.
			 script.generateDBTables();
		     return 1L;
	     }

	     protected void onProgressUpdate(Integer... progress) {
	         
	     }

	     protected void onPostExecute(Long result) {
	    	 createDB_Finished();
	     }
 	}
	
	void createDB_Finished()
	{
		
		// create folder for save images
		File root = Environment.getExternalStorageDirectory();
		String dirPath = root.getAbsolutePath()+File.separator+getResources().getString(R.string.fitness_root_path);
		File projDir = new File(dirPath);
		// mkdir creates only the last level of the path.
		if(!projDir.exists())
			projDir.mkdir();
		
		// delete all images
		if(Globals.getInstance().getDeleteImages(this) < Float.parseFloat(getString(R.string.DELETE_IMAGE)))
		{
			String fPath = root.getAbsolutePath()+File.separator+getResources().getString(R.string.fitness_images_path);
			File fDir = new File(fPath);
			DeleteRecursive(fDir);
			Globals.getInstance().setDeleteImages(this,Float.parseFloat(getString(R.string.DELETE_IMAGE)));
		}
		
		// go to the APP
		Intent i =new Intent(SplashActivity.this,FitnessTabActivity.class);
	    startActivity(i);
	    // finish removes the splash, so Back from the tab screen does not return here.
	    finish();
	}
	
	void DeleteRecursive(File dir)
	{
	    // Depth-first: files are deleted, subfolders are recursed into, then the emptied folder is
	    // removed. A plain file or a missing path is left alone.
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

/*
 * Builds the database schema and loads its starting data from SQL text files in the assets.
 * generateDBTables first runs every line of DB_script.txt. It then counts the rows in cbc_params
 * and loads the master-data files only when that table is empty, so once it has rows the files are
 * not loaded again. Each step opens and disposes its own Database, and opening one copies the
 * prebuilt asset database if no file exists yet.
 */
package com.cyvoria.fitnessbuddyandroid.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DatabaseScript {
	private final Context myContext;
	
	public DatabaseScript(Context context) {
		myContext = context;
	}
	
	private int checkMasterData() {
		int returnValue = 0;
		Database DB = new Database(myContext);		
		Cursor c= DB.getReadableDatabase().query("cbc_params", new String[] { "param_id as _id" }, 
				null, null, null, null, null);		
		returnValue = c.getCount();
		c.close();
		
		DB.dispose();
		return returnValue;
	}
	
	private void InsertMasterData() {
		String[] tables = { "cbc_params.txt", 
				"fitness_body_part.txt", "fitness_categories.txt", "fitness_category_body_part.txt", "fitness_exercises.txt",
				"fitness_workout_category.txt", "fitness_workout_exercises.txt","fitness_workout_subcategory.txt","fitness_workout.txt", 
				"foods_brand_name.txt", "foods_common.txt","foods_restaurant.txt", 
				"param_details.txt",
				"tags.txt",
				"health_trackers.txt",
				"fitness_exercise_muscle.txt",
				"fitness_videos.txt"
		};
		
		Database DB = new Database(myContext);
       try { 
			// All files run in one transaction. Any exception logs its message and ends the
			// transaction without success, so no rows from any file are kept and the bundle
			// version is not recorded.
			DB.getWritableDatabase().beginTransaction();
			for (String s : tables) {
				InputStreamReader is = new InputStreamReader(myContext.getAssets().open("DB_Scripts/" + s), "UTF-8");
				BufferedReader br = new BufferedReader(is);
				try {
				
				String line;
				Log.i("tableName", s);
				
				while ((line = br.readLine()) != null)   {
					// Lines of five characters or fewer, such as blank lines, are skipped; each
					// longer line runs as one statement.
					if (line.length() > 5)
						DB.getWritableDatabase().execSQL(line);				
				}				
				} finally {
					br.close();
				}
			}			
			DB.getWritableDatabase().setTransactionSuccessful();	
			Globals.getInstance().setCurrentDBVersion(myContext, Float.parseFloat(myContext.getString(R.string.BUNDLE_VERSION)));
			
       }catch(Exception e) {          
            Log.e("Error", e.getMessage());		    		    	
    	} finally {
    		DB.getWritableDatabase().endTransaction(); 
    		DB.dispose();
    	}
	}


	private void createDatabaseTables() {
		Database DB = new Database(myContext);
		try {
			InputStreamReader is = new InputStreamReader(myContext.getAssets().open("DB_Scripts/DB_script.txt"), "UTF-8");
			BufferedReader br = new BufferedReader(is);
			try {
	
			String line;
			while ((line = br.readLine()) != null)   {
				// Each statement runs on its own and a failure is only logged, so one bad line
				// does not stop the lines after it.
				try {
					DB.getWritableDatabase().execSQL(line);
				} catch (Exception e) {
					Log.i("sql",line);
					Log.e("Error", e.getMessage());
				}
	
				
			}
			} finally {
				br.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
    		DB.dispose();
    	}		
	}
	
	public void generateDBTables() {
		createDatabaseTables();
		if (checkMasterData()<1) {
			InsertMasterData();
		}
	}
	
}

/*
 * Opens the app's SQLite database, copying a prebuilt file from the assets when none can be
 * opened, and writes in-memory entity lists out as inserts and updates. Each constructor runs
 * createDataBase, which probes the file read-only with checkDataBase. If that probe fails, it has
 * the helper create a blank database and then overwrites it with copyDataBase. With
 * initializeTables true the public lists start empty. Callers fill them and call submitChanges,
 * which walks every non-null list in a fixed order and ends by starting an auto sync unless
 * setAutoSync(false) was called.
 */
package com.cyvoria.fitnessbuddyandroid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.bm.DataLogBMTracker;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessMyFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataObjectLabel;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataFitnessTestLog;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedUserTag;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsDefault;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsUser;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.sync.SyncManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper{
	/**
	 * Pending entities per table, null unless the Database(Context, boolean) constructor is given
	 * true. submitChanges skips a null list, inserts an entity whose key is at or below zero, and
	 * updates one with a positive key only when it is dirty.
	 */
	public ArrayList<DataLogBPTracker> dataLogBPTrackers;
	public ArrayList<DataLogWTTracker> dataLogWTTrackers;
	public ArrayList<DataLogFitnessTracker> dataLogFitnessTrackers;
	public ArrayList<DataFitnessFavorite> dataFitnessFavorites;
	public ArrayList<DataFitnessFavoriteExercise> dataFitnessFavoriteExercises;
	public ArrayList<DataFitnessMyFavorite> dataFitnessMyFavorites;
	public ArrayList<DataFitnessCustomExercises> dataFitnessCustomExercises;
	public ArrayList<DataTagsUser> dataTagsUsers;
	public ArrayList<DataTagsDefault> dataTagsDefaults;
	public ArrayList<DataSelectedUserTag> dataSelectedUserTags;
	public ArrayList<DataSelectedDefaultTags> dataSelectedDefaultTags;
	public ArrayList<DataObjectLabel> dataObjectLabels;
	public ArrayList<DataFitnessWorkout> dataFitnessWorkouts;
	public ArrayList<DataFitnessWorkoutExercise> dataFitnessWorkoutExercises;
	public ArrayList<DataFitnessWorkoutLog> dataFitnessWorkoutLogs;
	public ArrayList<DataFitnessTestLog> dataFitnessTestLogs;
	public ArrayList<DataLogBMTracker> dataLogBMTrackers;
	
	/**
	 * Left empty: when no file exists, createDataBase lets the helper create a blank database,
	 * which runs this method, and copyDataBase then replaces that file with the asset copy, so no
	 * tables are built here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	/**
	 * Raising DB_VERSION would make the helper call this method, which leaves existing tables and
	 * data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Declares IOException, but a failed asset copy surfaces from createDataBase as an Error
	 * instead.
	 */
	public Database(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) throws IOException {
		super(context, name, factory, DB_VERSION);
		myContext = context;
		createDataBase();
	}

	/**
	 * Used both as the asset file name and as the database file name under the app's database
	 * path, so the probed file and the copied asset are the same name.
	 */
	private static final String DB_NAME = "db_healthycloud.sqlite"; 
	private static final int DB_VERSION = 1;

	private final Context myContext;	
	
	/**
	 * An IOException here is only logged. The lists stay null, so submitChanges on this instance
	 * writes nothing and only starts the auto sync.
	 */
	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
		try {
			createDataBase();
		} catch (IOException e) {
			Log.e("Database contructor", "unable to initialize database");
			e.printStackTrace();			
		}
	}
	/**
	 * true gives every list an empty ArrayList to fill before submitChanges; false leaves them
	 * null as in the one-argument constructor.
	 */
	public Database(Context context, boolean initializeTables) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
		try {
			createDataBase();
		} catch (IOException e) {
			Log.e("Database contructor", "unable to initialize database");
			e.printStackTrace();			
		}
		if (initializeTables) {
			dataLogBPTrackers = new ArrayList<DataLogBPTracker>();
			dataLogWTTrackers = new ArrayList<DataLogWTTracker>();
			dataLogFitnessTrackers = new ArrayList<DataLogFitnessTracker>();
			dataFitnessFavorites = new ArrayList<DataFitnessFavorite>();
			dataFitnessFavoriteExercises = new ArrayList<DataFitnessFavoriteExercise>();
			dataFitnessMyFavorites = new ArrayList<DataFitnessMyFavorite>();
			dataFitnessCustomExercises = new ArrayList<DataFitnessCustomExercises>();
			dataTagsUsers = new ArrayList<DataTagsUser>();
			dataTagsDefaults = new ArrayList<DataTagsDefault>();
			dataSelectedUserTags = new ArrayList<DataSelectedUserTag>();
			dataSelectedDefaultTags = new ArrayList<DataSelectedDefaultTags>();
			dataObjectLabels = new ArrayList<DataObjectLabel>();
			dataFitnessWorkouts = new ArrayList<DataFitnessWorkout>();
			dataFitnessWorkoutExercises = new ArrayList<DataFitnessWorkoutExercise>();
			dataFitnessWorkoutLogs = new ArrayList<DataFitnessWorkoutLog>();
			dataFitnessTestLogs = new ArrayList<DataFitnessTestLog>();
			dataLogBMTrackers = new ArrayList<DataLogBMTracker>();
		}
	}
	
	public void createDataBase() throws IOException{
		// checkDataBase returns true whenever the file opens read-only, so an existing database
		// file is never overwritten by the asset.
		boolean dbExist = checkDataBase();
		if(dbExist){
			//do nothing - database already exist
		} else {
			// Opening through the helper creates the database directory and a blank file, so the
			// output path in copyDataBase exists before the copy writes over it.
			this.getReadableDatabase().close();

        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		// The Error is unchecked and not an IOException, so the constructors' catch blocks
        		// do not stop it and it reaches whoever created the Database.
        		throw new Error("Error copying database");
        	}
		}
	}

	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			// A missing or unreadable file throws SQLiteException, which is swallowed so checkDB
			// stays null and the method returns false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e){
		}
		if(checkDB != null)
			checkDB.close();
		return checkDB != null ? true : false;
	}

	@Override
	public void close() {
		super.close();
		if (this.getReadableDatabase().isOpen()) {
			this.getReadableDatabase().close();
		}
		if (this.getWritableDatabase().isOpen()) {
			this.getWritableDatabase().close();
		}		
	}
	
	/**
	 * Overwrites the app's database file DB_NAME with the asset of the same name in 1024-byte
	 * chunks; streams are closed even if a read or write throws.
	 */
	private void copyDataBase() throws IOException{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		try {
			String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
			// If opening the output file throws, the outer finally still closes the asset stream.
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				byte[] buffer = new byte[1024];
				int length;

				// read returns -1 at end of stream, which ends the loop. Each pass writes only the
				// bytes read, so a short last chunk such as 300 of 1024 bytes is not padded.
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
			} finally {
				myOutput.close();
			}
		} finally {
			myInput.close();
		}
	}

	/**
	 * Each entity is written through its own insert or update, with this helper passed in, list by
	 * list in the order of the field declarations. For example, an entity with log_bp_id 0 is
	 * inserted, one with 12 and dirty true is updated, and one with 12 and dirty false is skipped.
	 */
	public void submitChanges(){
		if (dataLogBPTrackers != null) {
			for (DataLogBPTracker dataEntity : dataLogBPTrackers) {
				if (dataEntity.log_bp_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.log_bp_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}

		if (dataLogWTTrackers != null) {
			for (DataLogWTTracker dataEntity : dataLogWTTrackers) {
				if (dataEntity.log_weight_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.log_weight_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}

		if (dataLogFitnessTrackers != null) {
			for (DataLogFitnessTracker dataEntity : dataLogFitnessTrackers) {
				if (dataEntity.log_fitness_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.log_fitness_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if ( dataFitnessFavorites != null) {
			for (DataFitnessFavorite dataEntity : dataFitnessFavorites) {
				if (dataEntity.favorite_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.favorite_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataFitnessFavoriteExercises != null) {
			for (DataFitnessFavoriteExercise dataEntity : dataFitnessFavoriteExercises) {
				if (dataEntity.favorite_exercise_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.favorite_exercise_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataFitnessMyFavorites != null) {
			for (DataFitnessMyFavorite dataEntity : dataFitnessMyFavorites) {
				if (dataEntity.fitness_my_fav_exercise_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.fitness_my_fav_exercise_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}

		if (dataFitnessCustomExercises != null) {
			for (DataFitnessCustomExercises dataEntity : dataFitnessCustomExercises) {
				if (dataEntity.exercise_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.exercise_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataTagsUsers != null) {
			for (DataTagsUser dataEntity : dataTagsUsers) {
				if (dataEntity.tag_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.tag_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataTagsDefaults != null) {
			for (DataTagsDefault dataEntity : dataTagsDefaults) {
				if (dataEntity.tag_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.tag_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataSelectedUserTags != null) {
			for (DataSelectedUserTag dataEntity : dataSelectedUserTags) {
				if (dataEntity.selected_tag_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.selected_tag_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataSelectedDefaultTags != null) {
			for (DataSelectedDefaultTags dataEntity : dataSelectedDefaultTags) {
				if (dataEntity.selected_tag_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.selected_tag_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}

			}
		}
		if (dataObjectLabels != null) {
			for (DataObjectLabel dataEntity : dataObjectLabels) {
				if (dataEntity.object_label_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.object_label_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		if (dataFitnessWorkouts != null) {
			for (DataFitnessWorkout dataEntity : dataFitnessWorkouts) {
				if (dataEntity.fitness_workout_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.fitness_workout_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		if (dataFitnessWorkoutExercises != null) {
			for (DataFitnessWorkoutExercise dataEntity : dataFitnessWorkoutExercises) {
				if (dataEntity.workout_exercise_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.workout_exercise_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		if (dataFitnessWorkoutLogs != null) {
			for (DataFitnessWorkoutLog dataEntity : dataFitnessWorkoutLogs) {
				if (dataEntity.fitness_workout_log_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.fitness_workout_log_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		if (dataFitnessTestLogs != null) {
			for (DataFitnessTestLog dataEntity : dataFitnessTestLogs) {
				if (dataEntity.fittest_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.fittest_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		if (dataLogBMTrackers != null) {
			for (DataLogBMTracker dataEntity : dataLogBMTrackers) {
				if (dataEntity.log_bodymetrics_id <=0) {
					dataEntity.insert(this);
				} else if (dataEntity.log_bodymetrics_id > 0 && dataEntity.dirty){
					dataEntity.update(this);
				}
			}
		}
		// Reached even when every list is null or empty, so a bare submitChanges call still starts
		// an auto sync unless it was turned off.
		if (autoSync) {
			SyncManager.getInstance().startAutoSync(myContext);
		}
	}

	/** Whether submitChanges starts an auto sync (which runs only while the user has it on and is logged in). */
	private boolean autoSync = true;

	/**
	 * Affects only later submitChanges calls on this instance; a new Database starts with auto
	 * sync on.
	 */
	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	/**
	 * Same as close; DatabaseScript uses it to release each short-lived instance it opens.
	 */
	public void dispose(){
		this.close();
	}
}

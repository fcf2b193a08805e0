/*
 * Lets the user edit a workout's name, description and picture, and writes the edited workout back
 * to the Database. onCreateView fills the fields from the workout passed in through setWorkout,
 * and one shared text watcher marks the screen dirty on any edit. A picture can come from the
 * camera, the gallery or the exercise image library. Each route writes an image under the user
 * images folder, records its base name in fileName and its full path in path, and then points
 * workout_image at that name. savePressed checks the name, persists the workout and then calls
 * back(), which asks for confirmation only while unsaved changes remain.
 */
package com.cyvoria.fitnessbuddyandroid.ui.workout.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.bm.ImageUtil;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseLibraryFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutEditFragment extends BaseFragment {

	protected static final String PHOTO_TAKEN = "photo_taken";
	EditText txtWorkoutName;
	EditText txtWorkoutDesc;
	ImageView workoutImage;
	/**
	 * True once a field is edited or an image option is picked. It is cleared at the end of
	 * onCreateView and again once a save passes the name check, and back() reads it to decide
	 * whether to warn.
	 */
	boolean dirty;
	/**
	 * Base name, without extension, of the image written most recently: the workout uuid, then
	 * "_", then the current time in milliseconds. It becomes workout_image once the image is
	 * accepted.
	 */
	String fileName;
	Bitmap bitmap;
	/**
	 * Absolute path of that same file, extension included. onActivityResult decodes the camera or
	 * gallery image from here and overwrites it.
	 */
	String path;
	boolean _taken;
	boolean camera;
	View mainView;
	DataFitnessWorkout workout;
	

	public DataFitnessWorkout getWorkout() {
		return workout;
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the workout's fields
	 * directly.
	 */
	public void setWorkout(DataFitnessWorkout workout) {
		this.workout = workout;
	}
	
	/**
	 * Registers for an options menu so the Save item added in onCreateOptionsMenu is shown.
	 */
	public WorkoutEditFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setTitle("Edit Workout");
		showBack();
		
		mainView = inflater.inflate(R.layout.fragment_edit_workout, null);
		txtWorkoutName =(EditText) mainView.findViewById(R.id.txt_workout_name);
		txtWorkoutDesc = (EditText)mainView.findViewById(R.id.txt_description);
		
		txtWorkoutName.setText(getWorkout().workout_name);
		txtWorkoutDesc.setText(getWorkout().workout_description);
		
		// The watchers are attached after setText, so loading the stored values does not count as
		// an edit.
		txtWorkoutName.addTextChangedListener(text_watcher);
		txtWorkoutDesc.addTextChangedListener(text_watcher);
		
		workoutImage = (ImageView)mainView.findViewById(R.id.workout_image);
		// An empty workout_image gives just ".png", which is turned into "" for the user-image
		// lookup. For example, "w1_1234" becomes "w1_1234.png".
		String imageUUID = workout.workout_image + ".png";
		if (imageUUID.equalsIgnoreCase(".png"))
			imageUUID = "";
		// A bundled icon asset matching the raw workout_image name is tried first. Only when none
		// is found is the user image loaded from storage, reduced to 100x100.
		Bitmap img=  Globals.getInstance().getBitmapFromAsset("images/workout_icons/" + workout.workout_image, workoutImage.getContext());
		if (img == null)
			img = Globals.getInstance().getUserImageBitmapReduced(imageUUID, 100, 100, getParent());
		
    	if (img != null)
    		workoutImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 10.0f));
    	View v = mainView.findViewById(R.id.cell_workoutimage);
    	v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectImage();
			}
    		
    	});
		dirty = false;
		return mainView;
	}
	
	/**
	 * With pending changes, Save runs savePressed, which calls back() again once dirty is cleared,
	 * and OK discards the changes. Either way the parent activity is finished.
	 */
	void back()
	{
		if (dirty)
		{
			new AlertDialog.Builder(getParent())
	        .setTitle("Changes")
	        .setMessage("You have unsaved progress in  your workout."
	        + "Press OK to continue or Save to save  your progress")
	        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	                savePressed();
	            }
	        })
	        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	getParent().finish();
	            }
	        })
	        .create().show();
		}
		else
		{
			getParent().finish();
		}
	}
	@Override
    public boolean onBackPressed() {
		back();
        // back() has already closed the screen or shown the prompt; false is returned whichever
        // path was taken.
        return false;
	}
	/**
	 * The branch is chosen by comparing the tapped label's text, so the options array and the
	 * equals checks must match exactly. Every real choice sets dirty before any image arrives.
	 */
	private void selectImage() {

		final String[] options = { "Take Photo", "Choose from Gallery","Choose existing","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Add Photo");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {
					dirty = true;
					// Camera route: the output file is prepared here, and the result arrives in
					// onActivityResult with request code 1.
					saveFullImage(".png");

				} else if (options[item].equals("Choose from Gallery")) {
					dirty = true;
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 2 marks a gallery result in onActivityResult.
					startActivityForResult(intent, 2);

				}else if (options[item].equals("Choose existing")) {
					dirty = true;
				
					// Library route: this skips onActivityResult, because the chosen bitmap comes
					// back through the listener and is saved as a PNG straight away.
					FitnessExerciseLibraryFragment frag = new FitnessExerciseLibraryFragment();
					frag.setImageListener(new  FitnessExerciseLibraryFragment.IImageListener()
					{

						@Override
						public void onImageSelected(Bitmap image) {
							if (image != null)
							{
								saveBitmapToExternalSorage(image);
								// The shared-workout URL, the id and the image URL are dropped
								// from the stored JSON because the picture changed. An empty
								// workout_json is skipped, so "" is never parsed.
								if (workout.workout_json.length()> 0  )
								{
									JSONObject dic = null;
									try {
										dic = new JSONObject(workout.workout_json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dic.remove("shared_workout_url");
									dic.remove("shared_workout_id");
									dic.remove("workout_image_url");
									
									workout.workout_json = dic.toString();
								}
								// fileName was just set by saveBitmapToExternalSorage. It has no
								// extension, which matches how onCreateView appends ".png".
								workout.workout_image = fileName;
								workoutImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(image, 30.0f));
							}
						}
					});
					frag.setshowads(false);
					getParent().Push(frag, true);
					
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}
	/**
	 * Writes the bitmap as a PNG into the user images folder and, as a side effect, sets fileName
	 * and path. I/O exceptions are printed and not rethrown.
	 */
	private void saveBitmapToExternalSorage(Bitmap bitmapImage) {

		File root = Environment.getExternalStorageDirectory();
		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_user_images_path);
		File mediaStorageDir = new File(dirPath);
		if (!mediaStorageDir.exists()) {
			// Create the storage directory if it does not exist
			mediaStorageDir.mkdirs();
		}
		try {
			// The name is unique per workout and millisecond: uuid "w1" at time 1234 gives
			// "w1_1234". String.format uses the default locale.
			fileName = workout.uuid
					+ String.format("_%d", (new Date()).getTime());

			// Create a media file name
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ fileName
					+ ".png");
			final File file = mediaFile;
			path = file.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(mediaFile);

			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Copies the stream into a new file in 1024-byte chunks until read returns -1, then closes
	 * both streams. Extension is appended as given, so callers include the dot, as in ".png".
	 */
	public void saveImageToExternalStorage(String Extension,
			InputStream inputStream) throws IOException {

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		try {

			File root = Environment.getExternalStorageDirectory();
			String dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.fitness_user_images_path);
			File mediaStorageDir = new File(dirPath);
			if (!mediaStorageDir.exists()) {
				// Create the storage directory if it does not exist
				mediaStorageDir.mkdirs();
			}
			 fileName = workout.uuid
						+ String.format("_%d", (new Date()).getTime());

			 // Create a media file name
			 File mediaFile = new File(mediaStorageDir.getPath() + File.separator
			 + fileName
			 + Extension);
			final File file = mediaFile;
			path = file.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(mediaFile);

			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {

				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shared by both text fields; any character change marks the screen dirty.
	 */
	TextWatcher text_watcher = 
			
			new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					dirty = true;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}

			};
	/**
	 * Builds the target file and passes its file Uri as EXTRA_OUTPUT, so the camera app writes the
	 * full image there. path then tells onActivityResult where to read it. This method writes no
	 * image itself.
	 */
	private void saveFullImage(String Extension) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		File root = Environment.getExternalStorageDirectory();
		
		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_user_images_path);
		File mediaStorageDir = new File(dirPath);
		if (!mediaStorageDir.exists()) {
			// Create the storage directory if it does not exist
			mediaStorageDir.mkdirs();
		}
		fileName = workout.uuid
				+ String.format("_%d", (new Date()).getTime());

		// Create a media file name
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ fileName
				+ Extension);
		final File file = mediaFile;
		path = file.getAbsolutePath();
		camera = true;
		Uri outputFileUri = Uri.fromFile(mediaFile);
		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// start the image capture Intent
		startActivityForResult(intent, 1);
	}
	
	/**
	 * An empty name shows an alert and returns without leaving the screen. Otherwise the workout
	 * is added to a Database opened with the true flag, then submitChanges and dispose are called.
	 * Any exception is swallowed, and back() still runs afterwards.
	 */
	void savePressed()
	{
		
		try {
			if (txtWorkoutName.getText().toString().length() < 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		        builder.setTitle("Error");
		        builder.setMessage("Please enter a workout name.");
		        builder.setIcon(android.R.drawable.ic_dialog_alert);		          
		        builder.setPositiveButton("OK",null);
		        builder.show();
		        return;
			}
						
			dirty = false;
	       
			Database DB = new Database(getParent(), true);
			
			// Only the shared URL and id are removed here; workout_image_url is kept, unlike in
			// the image-change routes.
			if (workout.workout_json.length()> 0  )
			{
				JSONObject dic = new JSONObject(workout.workout_json);
				dic.remove("shared_workout_url");
				dic.remove("shared_workout_id");
				
				workout.workout_json = dic.toString();
			}
			// Marks the record as changed and clears deleted_on, so saving also restores a deleted
			// workout.
			workout.dirty = true;
			workout.workout_name = txtWorkoutName.getText().toString();
			workout.workout_description = txtWorkoutDesc.getText().toString();
			workout.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			workout.deleted_on = null;
			DB.dataFitnessWorkouts.add(workout);
			DB.submitChanges();
			DB.dispose();
			
		}
		catch (Exception e)
		{
			
		}
		// dirty was cleared right after the name check, before anything else could throw, so
		// back() finishes without asking.
		back();
	}

	/**
	 * Only RESULT_OK is handled. Both routes decode the file at path through ShrinkBitmap with 512
	 * bounds, then center-crop it to 256x256. The result is rotated by its EXIF orientation and
	 * written back over the same path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int size = 256;

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1) {
				bitmap = Globals.getInstance().ShrinkBitmap(path, 512, 512);
				bitmap = Globals.getInstance().scaleCenterCrop(bitmap, size,
						size);
			}

			else if (requestCode == 2) {
				InputStream mInputStream = null;
				final Uri selectedimage = data.getData();
				// Get the path of the image from the data

				String selectedImagePath="";
				// The gallery Uri is resolved to a file path and copied into the user images
				// folder, so path and fileName refer to the copy.
				if (selectedimage != null) {
					selectedImagePath = Globals.getInstance().getImagePath(
							selectedimage, getParent());
				}
				if (selectedImagePath != null) {
					
					
					try {
						mInputStream = new BufferedInputStream(
								new FileInputStream(selectedImagePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mInputStream != null) {
						try {
							saveImageToExternalStorage(".png", mInputStream);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					bitmap = null;
				}

				// Decodes the copy at path, not the gallery original.
				if (mInputStream != null) {
					bitmap = Globals.getInstance().ShrinkBitmap(path, 512, 512);
					bitmap = Globals.getInstance().scaleCenterCrop(bitmap, size,
							size);
				} else {
					bitmap = null;
				}
			}
			if (bitmap != null) {

				// The EXIF orientation is read from the file at path before the next line
				// overwrites that file.
				bitmap = ImageUtil.rotate(bitmap,
						ImageUtil.getExifOrientation(path));

				Globals.getInstance().saveBitmapToExternalSorage(bitmap, path, getParent());

				
			}

			// Same JSON cleanup as the library route, including workout_image_url.
			if (bitmap != null) {
					if (workout.workout_json.length()> 0  )
					{
						JSONObject dic = null;
						try {
							dic = new JSONObject(workout.workout_json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dic.remove("shared_workout_url");
						dic.remove("shared_workout_id");
						dic.remove("workout_image_url");
						
						workout.workout_json = dic.toString();
					}
					workout.workout_image = fileName;
					workoutImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bitmap, 30.0f));
			}
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Item id 1 is what onOptionsItemSelected matches to trigger a save.
	    menu.add(0, 1, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    super.onCreateOptionsMenu( menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case 1:
		        // After saving, the superclass result is still returned.
		        savePressed();
		        break;
		          
		 
		    default:
		        break;
		}

		return super.onOptionsItemSelected(item);
	}

}

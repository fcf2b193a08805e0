/*
 * Edits one stored body-measurement entry. It fills a form of numeric fields and two photo slots
 * from a DataLogBMTracker, lets the user change them, and writes the entry back through Database
 * on update or soft delete. onCreateView builds the form once and calls updateValues, which shows
 * stored centimetre lengths in inches when the user's length unit is "in"; updatePressed reverses
 * that before saving. Photo slots live in the JSON object dicImages: photo1 holds the front view
 * and photo2 the side view, each mapped to an image file base name. Adding a photo runs through
 * selectImage, an external activity and onActivityResult, and the fields front, Side, flagRetake,
 * fileName and path carry state between those calls.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bm.DataLogBMTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DecimalDigitsInputFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyMetricUpdateTrackerFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The entry being edited. It must be set through setDataLog before the view is first created,
	 * because updateValues reads it without a null check; updatePressed and deletePressed modify
	 * and save this same object.
	 */
	DataLogBMTracker datalog;
	View mainView;
	Button updatebtn;
	AlertDialog builder;
	RelativeLayout containerLayout;
	/**
	 * Static, so one value is shared by every instance. It holds whichever image was loaded or
	 * captured last, and the preview and onActivityResult read it after other methods may have
	 * replaced it.
	 */
	static Bitmap bitmap;
	Integer EditStateId;
	LinearLayout btmLayout;
	protected static final String PHOTO_TAKEN = "photo_taken";
	ImageView imagePreview;
	LinearLayout frontView;
	LinearLayout sideView;
	ImageView cameraViewImage;
	ImageView galleryViewImage;
	RelativeLayout topLayout;
	RelativeLayout mainLayout;
	/**
	 * Maps "photo1" (front) and "photo2" (side) to image file base names without extension; ".png"
	 * and "_thumb.png" are appended when files are read. It is only copied into datalog.images
	 * when updatePressed runs, so photos chosen and then abandoned leave the stored entry
	 * unchanged.
	 */
	JSONObject dicImages = null;
	/**
	 * Base name of the newest image file created by saveFullImage or saveImageToExternalStorage;
	 * onActivityResult stores it in dicImages and uses it to name the thumbnail.
	 */
	String fileName = "";

	protected boolean gallery = false;
	protected boolean camera;
	/**
	 * front and Side select which slot the next image result fills, and every slot-setting branch
	 * of onClick sets exactly one of them true.
	 */
	protected boolean front;
	protected boolean Side;
	/**
	 * Marks that the pending image result came from the Retake button on the preview, so
	 * onActivityResult also refreshes the open preview.
	 */
	protected boolean flagRetake;
	/**
	 * Starts true and is only ever set to true in this class, so the slot branches in
	 * onActivityResult depend on front and Side.
	 */
	protected boolean _taken = true;
	/**
	 * Absolute path of the newest image file; onActivityResult reads it to shrink, rotate and
	 * overwrite the image.
	 */
	String path;
	EditText editNeck;
	EditText editArmL;
	EditText editArmR;
	EditText editChest;
	EditText editWaist;
	EditText editAbdominal;
	EditText editHip;
	EditText editCalfL;
	EditText editCalfR;
	EditText editThighL;
	EditText editThighR;
	EditText editBodyFat;
	EditText editDressSize;

	public DataLogBMTracker getDataLog() {
		return datalog;
	}

	public void setDataLog(DataLogBMTracker bm) {
		this.datalog = bm;
	}

	/**
	 * EditStateId starts at -1. setHasOptionsMenu(true) is what makes the host call
	 * onCreateOptionsMenu to add the delete icon.
	 */
	public BodyMetricUpdateTrackerFragment() {
		super();
		EditStateId = -1;
		setHasOptionsMenu(true);
	}

	/**
	 * Builds the view tree only on the first call and keeps it in mainView, so later calls return
	 * the same tree with its entered text and thumbnails. A view may have only one parent, so a
	 * reused tree is first detached from the container it was last attached to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setTitle("BM Details");
		if (mainView != null) {
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
		} else {
			showBack();
			mainView = inflater.inflate(R.layout.activity_body_metrics,
					null);

			updatebtn = (Button) mainView.findViewById(R.id.update);
			btmLayout = (LinearLayout) mainView.findViewById(R.id.bottomLayout);
			btmLayout.setVisibility(View.GONE);
			updatebtn.setVisibility(View.VISIBLE);
			// An empty map is created here so that updateValues still has one if the stored images
			// text fails to parse.
			dicImages = new JSONObject();
			Button retake = (Button) mainView.findViewById(R.id.retake);
			Button cancel = (Button) mainView.findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
			retake.setOnClickListener(this);

			frontView = (LinearLayout) mainView.findViewById(R.id.frontView);
			sideView = (LinearLayout) mainView.findViewById(R.id.sideView);

			frontView.setOnClickListener(this);
			sideView.setOnClickListener(this);
			containerLayout = (RelativeLayout) mainView
					.findViewById(R.id.innerLayout);
			topLayout = (RelativeLayout) mainView.findViewById(R.id.TOPLayout);
			mainLayout = (RelativeLayout) mainView
					.findViewById(R.id.secondlayout);
			imagePreview = (ImageView) mainView.findViewById(R.id.image);

			cameraViewImage = (ImageView) mainView
					.findViewById(R.id.cameraImage);
			galleryViewImage = (ImageView) mainView
					.findViewById(R.id.galleryImage);

			cameraViewImage.setOnClickListener(this);
			galleryViewImage.setOnClickListener(this);

			// One filter instance is shared by all thirteen fields. Body fat gets an input type
			// without the decimal flag, so its keyboard offers whole numbers only.
			DecimalDigitsInputFilter maxLengthFilter = new DecimalDigitsInputFilter(
					3, 2);
			editNeck = (EditText) mainView.findViewById(R.id.editneck);
			editNeck.setFilters(new InputFilter[] { maxLengthFilter });
			editNeck.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The next-focus ids chain the fields in an order unlike their declaration order:
			// neck, body fat, left arm, right arm, chest, waist, abdominal, hip, left thigh, right
			// thigh, left calf, right calf, dress size. Changing one link can break the chain.
			editNeck.setNextFocusDownId(R.id.editbodyfat);

			editArmL = (EditText) mainView.findViewById(R.id.editarmL);
			editArmL.setFilters(new InputFilter[] { maxLengthFilter });
			editArmL.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editArmL.setNextFocusDownId(R.id.editarmR);

			editHip = (EditText) mainView.findViewById(R.id.edithip);
			editHip.setFilters(new InputFilter[] { maxLengthFilter });
			editHip.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editHip.setNextFocusDownId(R.id.editthighL);

			editThighL = (EditText) mainView.findViewById(R.id.editthighL);
			editThighL.setFilters(new InputFilter[] { maxLengthFilter });
			editThighL.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editThighL.setNextFocusDownId(R.id.editthighR);

			editCalfL = (EditText) mainView.findViewById(R.id.editcalfL);
			editCalfL.setFilters(new InputFilter[] { maxLengthFilter });
			editCalfL.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editCalfL.setNextFocusDownId(R.id.editcalfR);

			editBodyFat = (EditText) mainView.findViewById(R.id.editbodyfat);
			editBodyFat.setFilters(new InputFilter[] { maxLengthFilter });
			editBodyFat.setInputType(InputType.TYPE_CLASS_NUMBER);
			editBodyFat.setNextFocusDownId(R.id.editarmL);

			editArmR = (EditText) mainView.findViewById(R.id.editarmR);
			editArmR.setFilters(new InputFilter[] { maxLengthFilter });
			editArmR.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editArmR.setNextFocusDownId(R.id.editchest);

			editChest = (EditText) mainView.findViewById(R.id.editchest);
			editChest.setFilters(new InputFilter[] { maxLengthFilter });
			editChest.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editChest.setNextFocusDownId(R.id.editwaist);

			editWaist = (EditText) mainView.findViewById(R.id.editwaist);
			editWaist.setFilters(new InputFilter[] { maxLengthFilter });
			editWaist.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editWaist.setNextFocusDownId(R.id.editabdominal);

			editAbdominal = (EditText) mainView.findViewById(R.id.editabdominal);
			editAbdominal.setFilters(new InputFilter[] { maxLengthFilter });
			editAbdominal.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editAbdominal.setNextFocusDownId(R.id.edithip);

			editThighR = (EditText) mainView.findViewById(R.id.editthighR);
			editThighR.setFilters(new InputFilter[] { maxLengthFilter });
			editThighR.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editThighR.setNextFocusDownId(R.id.editcalfL);

			editCalfR = (EditText) mainView.findViewById(R.id.editcalfR);
			editCalfR.setFilters(new InputFilter[] { maxLengthFilter });
			editCalfR.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editCalfR.setNextFocusDownId(R.id.editdresssize);

			editDressSize = (EditText) mainView.findViewById(R.id.editdresssize);
			editDressSize.setFilters(new InputFilter[] { maxLengthFilter });
			editDressSize.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			updatebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updatePressed();
				}
			});
			// Order matters here. updateValues fills the fields first and clearFields attaches the
			// watchers afterwards, so prefilled text stays light gray and only text the user
			// changes takes the edit color.
			updateValues();
			clearFields();
		}
		return mainView;
	}

	/**
	 * Acts only on EditText views that are direct children of containerLayout; a field nested
	 * inside another layout gets no gray text, watcher or select-all. Select-all on focus lets a
	 * typed value replace the shown one.
	 */
	void clearFields() {
		for (int i = 0; i < containerLayout.getChildCount(); i++) {
			View v = containerLayout.getChildAt(i);
			if (v instanceof EditText) {
				((EditText) v).setTextColor(Color.LTGRAY);
				((EditText) v).addTextChangedListener(new CustomTextWatcher(
						(EditText) v));
				((EditText) v).setSelectAllOnFocus(true);
			}
		}
	}

	/**
	 * Sets its field to a fixed opaque color on every change, marking the value as edited rather
	 * than carried over. Nothing sets the color back to gray.
	 */
	class CustomTextWatcher implements TextWatcher {

		private EditText mEditText;

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mEditText.setTextColor(Color.argb(0xFF, 0x75, 0x86, 0x92));

		}

		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Copies datalog into the fields and loads the two photo thumbnails. A measurement of zero or
	 * less shows as an empty field instead of "0". Lengths go through getFormatedValue with unit
	 * conversion, while body fat is passed false so it is shown as stored.
	 */
	void updateValues() {

		NumberFormat ns = NumberFormat.getInstance();
		if (datalog.neck > 0) {
			editNeck.setText(getFormatedValue(datalog.neck, true));
		} else
			editNeck.setText("");

		if (datalog.chest > 0) {
			editChest.setText(getFormatedValue(datalog.chest, true));
		} else
			editChest.setText("");

		if (datalog.waist > 0) {
			editWaist.setText(getFormatedValue(datalog.waist, true));
		} else
			editWaist.setText("");

		if (datalog.hip > 0) {
			editHip.setText(getFormatedValue(datalog.hip, true));
		} else
			editHip.setText("");

		if (datalog.Lcalf > 0) {
			editCalfL.setText(getFormatedValue(datalog.Lcalf, true));
		} else
			editCalfL.setText("");

		if (datalog.Rcalf > 0) {
			editCalfR.setText(getFormatedValue(datalog.Rcalf, true));
		} else
			editCalfR.setText("");

		if (datalog.body_fat > 0) {
			editBodyFat.setText(getFormatedValue(datalog.body_fat, false));
		} else {
			editBodyFat.setText("");
		}

		if (datalog.Larms > 0) {
			editArmL.setText(getFormatedValue(datalog.Larms, true));
		} else
			editArmL.setText("");

		if (datalog.Rarms > 0) {
			editArmR.setText(getFormatedValue(datalog.Rarms, true));
		} else
			editArmR.setText("");

		if (datalog.abdomen > 0) {
			editAbdominal.setText(getFormatedValue(datalog.abdomen, true));
		} else
			editAbdominal.setText("");

		if (datalog.Lthigh > 0) {
			editThighL.setText(getFormatedValue(datalog.Lthigh, true));
		} else
			editThighL.setText("");

		if (datalog.Rthigh > 0) {
			editThighR.setText(getFormatedValue(datalog.Rthigh, true));
		} else
			editThighR.setText("");

		 // Dress size is shown when its text parses to a number of zero or more, and blank
		 // otherwise. updatePressed stores "-1" for an empty field, which lands in the blank case.
		 // Text that does not start with a number throws, is caught, and leaves the field as it
		 // was. NumberFormat.parse reads only a leading number, so "12W" counts as 12 and the full
		 // "12W" is shown.
		 try {
				if (ns.parse(datalog.dress_size).intValue() >= 0) {
					editDressSize.setText(datalog.dress_size);
				} else {
					editDressSize.setText("");
				}
			} catch (Exception e1) {e1.printStackTrace();}

		// An empty images string gives an empty map. Text that fails to parse keeps the empty map
		// created in onCreateView.
		if (datalog.images.length() > 0) {
			try {
				this.dicImages = new JSONObject(datalog.images);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			dicImages = new JSONObject();
		}
		// Each thumbnail prefers the saved "_thumb.png" file and falls back to a 60 by 60 centre
		// crop of the reduced full image, then gets corners rounded with radius 5. photo2 goes to
		// cameraViewImage and photo1 to galleryViewImage. One try covers both, so a failure while
		// loading photo2 also skips photo1.
		try {
			if (dicImages.has("photo2")) {
				bitmap = Globals.getInstance().getUserImageBitmapReduced(
						dicImages.getString("photo2") + ".png", 60, 60,getParent());
				Bitmap bx = Globals.getInstance().getUserImageBitmap(
						dicImages.getString("photo2") + "_thumb.png",getParent());
				if (bx == null)
					bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
				cameraViewImage.setImageBitmap(Globals.getInstance()
						.getRoundedCornerBitmap(bx, 5f));

			}
			if (dicImages.has("photo1")) {
				bitmap = Globals.getInstance().getUserImageBitmapReduced(
						dicImages.getString("photo1") + ".png", 60, 60,getParent());
				Bitmap bx = Globals.getInstance().getUserImageBitmap(
						dicImages.getString("photo1") + "_thumb.png",getParent());
				if (bx == null)
					bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
				galleryViewImage.setImageBitmap(Globals.getInstance()
						.getRoundedCornerBitmap(bx, 5f));
			}
 		} catch (Exception e) {
		}

	}

	/**
	 * Converts centimetres to inches only when the length unit is "in" and checkUnit is true. It
	 * then formats with at most two fraction digits in the default locale. For example, 12.3456
	 * gives "12.35" and 40.0 gives "40" where the separator is a dot. Default grouping applies, so
	 * 1234 would show as "1,234", which the parser in updatePressed reads back as 1234.
	 */
	String getFormatedValue(float value, boolean checkUnit) {
		if (Globals.getInstance().getLengthUnits(getParent())
				.equalsIgnoreCase("in")
				&& checkUnit)
			value = Globals.getInstance().cms_inch(value);

		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(2);
		return ns.format(value);
	}

	/**
	 * Adds one always-visible trash icon with item id 100, the id onOptionsItemSelected matches.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, 100, Menu.NONE, "")
				.setIcon(R.drawable.trashcan)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Item 100 asks for confirmation first. On Yes the dialog closes, deletePressed soft-deletes
	 * the entry and the screen is popped; No only closes the dialog. Every item, 100 included, is
	 * then passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			builder = new AlertDialog.Builder(getParent())
					.setTitle("Delete")
					.setMessage(
							"Are you sure you want to delete this measurement?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BodyMetricUpdateTrackerFragment.this.builder
											.cancel();
										deletePressed();
										getParent().Pop();
								}

							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BodyMetricUpdateTrackerFragment.this.builder
											.cancel();
								}
							}).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true as soon as one direct-child EditText holds any text, so values prefilled by
	 * updateValues count. It does not check that the text is a number.
	 */
	boolean checkFields() {
		for (int i = 0; i < containerLayout.getChildCount(); i++) {
			View v = containerLayout.getChildAt(i);
			if (v instanceof EditText
					&& ((EditText) v).getText().toString().length() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Checks that something is entered, copies the fields into datalog, converts lengths to
	 * centimetres, saves and pops the screen. An empty field leaves the stored value untouched
	 * instead of zeroing it. Parsing uses the default locale, so it reads back the separator the
	 * formatter wrote.
	 */
	public void updatePressed() {
		if (!checkFields()) {
			AlertDialog alertDialog = new AlertDialog.Builder(getParent())
					.create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Please enter a value of body metrics.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			return;
		}
		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(1);
		try {

			// If any field fails to parse, control jumps to the catch at the end. Fields parsed
			// earlier are already in datalog, but nothing is written and the screen stays open.
			if (!editNeck.getText().toString().equalsIgnoreCase(""))
				datalog.neck = ns.parse(editNeck.getText().toString())
						.floatValue();
			if (!editAbdominal.getText().toString().equalsIgnoreCase(""))
				datalog.abdomen = ns.parse(editAbdominal.getText().toString())
						.floatValue();
			if (!editArmL.getText().toString().equalsIgnoreCase(""))
				datalog.Larms = ns.parse(editArmL.getText().toString())
						.floatValue();
			if (!editArmR.getText().toString().equalsIgnoreCase(""))
				datalog.Rarms = ns.parse(editArmR.getText().toString())
						.floatValue();
			if (!editCalfL.getText().toString().equalsIgnoreCase(""))
				datalog.Lcalf = ns.parse(editCalfL.getText().toString())
						.floatValue();
			if (!editCalfR.getText().toString().equalsIgnoreCase(""))
				datalog.Rcalf = ns.parse(editCalfR.getText().toString())
						.floatValue();
			if (!editChest.getText().toString().equalsIgnoreCase(""))
				datalog.chest = ns.parse(editChest.getText().toString())
						.floatValue();
			if (!editHip.getText().toString().equalsIgnoreCase(""))
				datalog.hip = ns.parse(editHip.getText().toString())
						.floatValue();
			if (!editThighL.getText().toString().equalsIgnoreCase(""))
				datalog.Lthigh = ns.parse(editThighL.getText().toString())
						.floatValue();
			if (!editThighR.getText().toString().equalsIgnoreCase(""))
				datalog.Rthigh = ns.parse(editThighR.getText().toString())
						.floatValue();
			if (!editWaist.getText().toString().equalsIgnoreCase(""))
				datalog.waist = ns.parse(editWaist.getText().toString())
						.floatValue();
			if (!editBodyFat.getText().toString().equalsIgnoreCase(""))
				datalog.body_fat = ns.parse(editBodyFat.getText().toString())
						.floatValue();
			
			// Dress size is kept as raw text, and an empty field is stored as "-1", which
			// updateValues shows as blank.
			if (editDressSize.getText().length() > 0) {
				datalog.dress_size = editDressSize.getText().toString();
			} else
				datalog.dress_size = "-1";

			Database db = new Database(getParent(), true);
			datalog.updated_on = new Date();
			datalog.dirty = true;

			// An empty photo map is stored as an empty string, the case updateValues treats as no
			// images.
			if (this.dicImages.length() > 0) {
				datalog.images = dicImages.toString();
			} else
				datalog.images = "";

			// Values are stored in centimetres
			if (Globals.getInstance().getLengthUnits(getParent())
					.equalsIgnoreCase("in")) {
				// Only positive values typed in a field are converted: an empty field keeps the
				// stored centimetres, and zero and negative values stay as they are. Body fat is
				// left out, matching the false flag getFormatedValue gets for it.
				if (datalog.abdomen > 0 && editAbdominal.length() > 0) {
					datalog.abdomen = Globals.getInstance().inch_cms(
							datalog.abdomen);
				}
				if (datalog.Larms > 0 && editArmL.length() > 0) {
					datalog.Larms = Globals.getInstance().inch_cms(
							datalog.Larms);
				}
				if (datalog.Rarms > 0 && editArmR.length() > 0) {
					datalog.Rarms = Globals.getInstance().inch_cms(
							datalog.Rarms);
				}
				if (datalog.Lcalf > 0 && editCalfL.length() > 0) {
					datalog.Lcalf = Globals.getInstance().inch_cms(
							datalog.Lcalf);
				}
				if (datalog.Rcalf > 0 && editCalfR.length() > 0) {
					datalog.Rcalf = Globals.getInstance().inch_cms(
							datalog.Rcalf);
				}
				if (datalog.chest > 0 && editChest.length() > 0) {
					datalog.chest = Globals.getInstance().inch_cms(
							datalog.chest);
				}
				if (datalog.hip > 0 && editHip.length() > 0) {
					datalog.hip = Globals.getInstance().inch_cms(datalog.hip);
				}
				if (datalog.neck > 0 && editNeck.length() > 0) {
					datalog.neck = Globals.getInstance().inch_cms(datalog.neck);
				}
				if (datalog.Lthigh > 0 && editThighL.length() > 0) {
					datalog.Lthigh = Globals.getInstance().inch_cms(
							datalog.Lthigh);
				}
				if (datalog.Rthigh > 0 && editThighR.length() > 0) {
					datalog.Rthigh = Globals.getInstance().inch_cms(
							datalog.Rthigh);
				}
				if (datalog.waist > 0 && editWaist.length() > 0) {
					datalog.waist = Globals.getInstance().inch_cms(
							datalog.waist);
				}
			}
			// The existing entry object is passed to add and then committed; deletePressed saves
			// the same way.
			db.dataLogBMTrackers.add(datalog);
			db.submitChanges();
			getParent().Pop();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getParent(), "Log could not be saved.", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Marks the entry deleted by setting deleted_on instead of removing it, stamps updated_on and
	 * dirty, and saves it as updatePressed does. The caller must leave the screen itself.
	 */
	public void deletePressed() {
		Database db = new Database(getParent(), true);
		datalog.deleted_on = new Date();
		datalog.updated_on = new Date();
		datalog.dirty = true;
		db.dataLogBMTrackers.add(datalog);
		db.submitChanges();
	}

	/**
	 * Handles every click except the update button. When Checksdcard fails, only a toast is shown
	 * and no branch runs, Cancel included. frontView and sideView pick the slot and open the
	 * source dialog. Retake keeps the slot set by the last thumbnail tap.
	 */
	@Override
	public void onClick(View v) {
		flagRetake = false;
		if (!Globals.getInstance().Checksdcard())
			Toast.makeText(getParent(), "Sdcard not present", Toast.LENGTH_SHORT)
					.show();
		else {
			if (v.getId() == R.id.frontView) {
				this.front = true;
				this.Side = false;
				flagRetake = false;
				selectImage();
			}
			else if (v.getId() == R.id.sideView) {
				this.Side = true;
				this.front = false;
				flagRetake = false;
				selectImage();
			} else if (v.getId() == R.id.retake) {
				flagRetake = true;
				topLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				selectImage();
			} else if (v.getId() == R.id.cancel) {
				topLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.cameraImage) {
				// Tapping the side thumbnail previews the stored photo2 image at up to 640 by 480
				// when it loads, otherwise it opens the source dialog. Setting Side and front
				// after selectImage still works, because the dialog call returns at once and the
				// image result arrives later in onActivityResult.
				if (dicImages.has("photo2")) {
					try {
						bitmap = Globals.getInstance().getUserImageBitmapReduced(
								dicImages.getString("photo2") + ".png", 640, 480,getParent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					bitmap = null;
				if (bitmap != null) {
					topLayout.setVisibility(View.VISIBLE);
					imagePreview.setImageBitmap(bitmap);
					mainLayout.setVisibility(View.GONE);
				} else {
					selectImage();
				}
				Side = true;
				front = false;
			} else if (v.getId() == R.id.galleryImage) {
				// Same as the side thumbnail, but for the front slot photo1 shown in
				// galleryViewImage.
				if (dicImages.has("photo1")) {
					try {
						bitmap = Globals.getInstance().getUserImageBitmapReduced(
								dicImages.getString("photo1") + ".png", 640, 480,getParent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					bitmap = null;
				
				if (bitmap != null) {
					topLayout.setVisibility(View.VISIBLE);
					imagePreview.setImageBitmap(bitmap);
					mainLayout.setVisibility(View.GONE);
				} else {
					selectImage();
				}
				front = true;
				Side = false;
			}
		}
	}

	/**
	 * Requests 1 (camera) and 2 (gallery) both end with a file at path. The camera writes to the
	 * file chosen by saveFullImage, while a picked image is first copied into a new file. The
	 * image is shrunk to fit 640 by 960, rotated by its EXIF orientation, written back over path,
	 * and given a 78 by 78 thumbnail named from fileName.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String selectedImagePath="";
		// 1: camera capture, 2: gallery pick
		if (resultCode == -1) {
			if (requestCode == 1) {
				bitmap = Globals.getInstance().ShrinkBitmap(path, 640, 960);
			} else if (requestCode == 2) {
				InputStream mInputStream = null;
				// The picked URI is resolved to a file path and copied, and the copy sets fileName
				// and path to the new file that the shrink below reads.
				Uri selectedImageUri = data.getData();
				if(selectedImageUri!=null)
					selectedImagePath = Globals.getInstance().getImagePath(selectedImageUri, getParent());
				bitmap = null;
				if(selectedImagePath!=null){
					try {
						mInputStream = new BufferedInputStream(new FileInputStream(selectedImagePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (mInputStream != null) {
							saveImageToExternalStorage(".png", mInputStream);
							bitmap = Globals.getInstance().ShrinkBitmap(path, 640, 960);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (bitmap != null) {
				bitmap = ImageUtil
						.rotate(bitmap, ImageUtil.getExifOrientation(path));
				Globals.getInstance().saveBitmapToExternalSorage(bitmap, path, getParent());
				Bitmap thumb = Globals.getInstance().scaleCenterCrop(
						bitmap, 78, 78);
				Globals.getInstance().saveBitmapToUserStorage(thumb,
						fileName + "_thumb.png",getParent());
			}
			
			
			// A new image stores fileName under photo1 (front) or photo2 (side) and drops the
			// matching bm_photoN_url key, so the slot now points at the local file. A retake does
			// the same and also refreshes the open preview. The thumbnail is read back from the
			// file just saved, with a 60 by 60 crop as fallback.
			if (bitmap != null) {
				if (!flagRetake) {
					if (front && this._taken) {
					
						try {
							dicImages.put("photo1", fileName);
							dicImages.remove("bm_photo1_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if (bx == null)
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
						galleryViewImage.setImageBitmap(Globals.getInstance()
								.getRoundedCornerBitmap(bx, 5f));
					}

					else if (this.Side && this._taken) {
			
						try {
							dicImages.put("photo2", fileName);
							dicImages.remove("bm_photo2_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if (bx == null)
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
						cameraViewImage.setImageBitmap(Globals.getInstance()
								.getRoundedCornerBitmap(bx, 5f));
					}
				} else {

					if (flagRetake && this.Side) {
						try {
							dicImages.put("photo2", fileName);
							dicImages.remove("bm_photo2_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						imagePreview.setImageBitmap(bitmap);
						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if (bx == null)
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
						cameraViewImage.setImageBitmap(Globals.getInstance()
								.getRoundedCornerBitmap(bx, 5f));
					} else if (flagRetake && this.front) {
						try {
							dicImages.put("photo1", fileName);
							dicImages.remove("bm_photo1_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						imagePreview.setImageBitmap(bitmap);
						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if (bx == null)
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
						galleryViewImage.setImageBitmap(Globals.getInstance()
								.getRoundedCornerBitmap(bx, 5f));

					}
				}
			}
		}
	}

	/**
	 * Copies the stream into a new file in the user images directory on external storage, named by
	 * a fresh UUID plus Extension, and creates the directory if needed. fileName and path are set
	 * before copying, so they name the new file even if the copy fails. IOExceptions inside are
	 * printed and rethrown, and the streams are closed on every path.
	 */
	public void saveImageToExternalStorage(String Extension,
			InputStream inputStream) throws IOException {
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		FileOutputStream fos;
		try {
			File root = Environment.getExternalStorageDirectory();
			String dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.fitness_user_images_path);

			File mediaStorageDir = new File(dirPath);
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			fileName = Globals.getInstance().getUUID();
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ fileName + Extension);
			path = mediaFile.getAbsolutePath();
			fos = new FileOutputStream(mediaFile);
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Offers camera, gallery or cancel. Camera goes through saveFullImage with request code 1, and
	 * gallery starts ACTION_PICK on external images with request code 2; both results return to
	 * onActivityResult. The slot must already be set in front and Side, since the result carries
	 * only the request code.
	 */
	private void selectImage() {
		final String[] options = { "Take Photo",
				"Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Add Photo");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					if (info.facing == 1) {
						cameraFacing = 1;
					} else {
						cameraFacing = 0;
					}
					saveFullImage(".png");

				} else if (options[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 2);

				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	/**
	 * Reserves a new UUID-named file in the user images directory and passes its URI as
	 * EXTRA_OUTPUT, so the camera app writes the full image there instead of returning a small one
	 * in the intent. fileName and path are kept in fields because onActivityResult for request 1
	 * has only them to find the image.
	 */
	private void saveFullImage(String Extension) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File mediaFile = null;
		File root = Environment.getExternalStorageDirectory();
		String dirPath = root.getAbsolutePath() + File.separator
				+ getResources().getString(R.string.fitness_user_images_path);
		File mediaStorageDir = new File(dirPath);

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		fileName = Globals.getInstance().getUUID();
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ fileName + Extension);
		path = mediaFile.getAbsolutePath();
		camera = true;
		Uri outputFileUri = Uri.fromFile(mediaFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Static and shared by all instances; selectImage sets it just before launching the camera.
	 */
	public static int cameraFacing;

	/**
	 * Reads the PHOTO_TAKEN flag written by onSaveInstanceState; a false value leaves _taken as it
	 * is.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.getBoolean(BodyMetricUpdateTrackerFragment.PHOTO_TAKEN)) {
			this._taken = true;
		}
	}

	/**
	 * Saves only _taken under PHOTO_TAKEN; dicImages, fileName and path are not put in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(BodyMetricUpdateTrackerFragment.PHOTO_TAKEN, this._taken);
	}
}

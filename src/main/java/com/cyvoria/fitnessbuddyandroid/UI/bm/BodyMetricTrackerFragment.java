/*
 * Drives the body-metrics entry screen: one form of body measurements for the date chosen in the
 * action bar, plus an optional front and side photo. onCreateView builds the form once and fills
 * it from the most recent stored log for that date; savePressed turns the fields into a
 * DataLogBMTracker and stores it. Lengths are shown in the user's chosen unit, centimetres or
 * inches, but are stored in centimetres. A photo is chosen through selectImage, returns through
 * onActivityResult, and is saved with a thumbnail; its UUID base name is kept in dicImages under
 * photo1 (front) or photo2 (side). The fields fileName, path, front, Side and flagRetake carry
 * state from the click that starts a capture to the result callback that finishes it.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bm.DataLogBMTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DateTimePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.DecimalDigitsInputFilter;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the photo tiles, the thumbnails and the preview's retake
 * and cancel buttons; onClick tells them apart by view id.
 */
public class BodyMetricTrackerFragment extends BaseFragment implements OnClickListener{

	/**
	 * Kept across onCreateView calls, so the form, its listeners and any picked photos survive
	 * when the fragment's view is rebuilt.
	 */
	View mainView;
	MenuItem item , item1;
	
	TextView lblDay , lblMonth;
	EditText editNeck , editChest , editWaist , editHip , editThighL , editThighR , editCalfL , editCalfR;
	EditText editArmR , editArmL , editBodyFat , editAbdominal , editDressSize;
	
	LinearLayout frontView , sideView;
	RelativeLayout containerLayout , topLayout , mainLayout;
	
	Button leftBtn ,rightBtn , savebtn;
	
	ImageView cameraViewImage , galleryViewImage;
	ImageView imagePreview;
	
	/**
	 * UUID base name of the newest image written by saveFullImage or saveImageToExternalStorage;
	 * onActivityResult uses it for the thumbnail file name and the dicImages entry.
	 */
	String fileName = "";
	/**
	 * Maps photo1 (front) and photo2 (side) to image base names without an extension; it is
	 * serialized into the log's images column when the form is saved.
	 */
	JSONObject dicImages = null;
	
	/**
	 * Static, so all instances of this fragment share it; it holds whichever image was last loaded
	 * for the preview or just captured.
	 */
	static Bitmap bitmap;
	
	protected boolean gallery = false;
	
	public BodyMetricTrackerFragment(){
		super();
		// Registers the fragment to take part in the options menu.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onCreateView sets the custom action bar view only on its first run, so on later resumes
		// this only re-enables showing that view.
		getParent().getSupportActionBar().setDisplayShowCustomEnabled(true);
		return;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// On a later call the cached view is detached from its old parent and returned as it is;
		// adding a view that still has a parent throws, and nothing below runs again.
		if(mainView != null)
		{
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if(parent != null)
				parent.removeView(mainView);
			return mainView;
		}

		else
		{
			// Inflated with a null root, so the container's layout parameters are not applied
			// here.
			mainView = inflater.inflate(R.layout.activity_body_metrics, null);
			
			// The action bar's custom view holds the title, the month and day labels, the history
			// button and the date picker area.
			View customNav = LayoutInflater.from(getParent()).inflate(R.layout.ab_view_weight, null);
			
			TextView textview = (TextView) customNav.findViewById(R.id.lblTitle);
			textview.setText("BM Track");
			
			lblMonth = (TextView) customNav.findViewById(R.id.lblMonth);
			lblDay = (TextView) customNav.findViewById(R.id.lblDay);
			
			ImageButton btnSetting = (ImageButton) customNav.findViewById(R.id.btn_setting);
			// The action bar's settings button is reused to open the history screen, so its icon
			// is swapped.
			btnSetting.setImageDrawable(getResources().getDrawable(R.drawable.icon_history));
			
			btnSetting.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					BodyMetricHistoryFragment frag = new BodyMetricHistoryFragment();
					getParent().Push(frag, true);
					
				}
			});
			
			View date = customNav.findViewById(R.id.layout_calandar);
			date.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final DateTimePickerDialogue dialogue = new DateTimePickerDialogue();
					// The picker opens on the shared tracker date, and a chosen date is written
					// back to that shared store.
					dialogue.setCurrentDate(Globals.getInstance().getTrackerLogDate(getParent()));
					dialogue.setDatePickerListner(new IDatePicker() {

						@Override
						public void DatePicker_onSet(Date date) {

							Globals.getInstance().setTrackerLogDate(date,getParent());
							// Only the month and day labels are refreshed here; the form fields
							// keep their contents.
							updateTitleText();
						}
						
						@Override
						public void DatePicker_onCancel() {
							
						}
					});
					
					getParent().showDialog(dialogue);
					
				}
			});
			
			getParent().getSupportActionBar().setDisplayShowCustomEnabled(true);
			getParent().getSupportActionBar().setCustomView(customNav);
			
			// Starts empty each time the view is built, so a save with no photos stores an empty
			// images string.
			dicImages = new JSONObject();

			leftBtn = (Button) mainView.findViewById(R.id.leftbtn);
			rightBtn = (Button) mainView.findViewById(R.id.rightbtn);

			Button retake =	(Button)  mainView.findViewById(R.id.retake);
			Button cancel =	(Button)  mainView.findViewById(R.id.cancel);
			retake.setOnClickListener(this);
			cancel.setOnClickListener(this);

			frontView =	(LinearLayout)  mainView.findViewById(R.id.frontView);
			sideView =	(LinearLayout)  mainView.findViewById(R.id.sideView);
			frontView.setOnClickListener(this);
			sideView.setOnClickListener(this);

			containerLayout =	(RelativeLayout)  mainView.findViewById(R.id.innerLayout);
			topLayout = (RelativeLayout) mainView.findViewById(R.id.TOPLayout);
			mainLayout = (RelativeLayout) mainView.findViewById(R.id.secondlayout);
			imagePreview = (ImageView) mainView.findViewById(R.id.image);
			
			cameraViewImage = (ImageView) mainView.findViewById(R.id.cameraImage);
			galleryViewImage = (ImageView) mainView.findViewById(R.id.galleryImage);

			cameraViewImage.setOnClickListener(this);
			galleryViewImage.setOnClickListener(this);

			savebtn = (Button) mainView.findViewById(R.id.save);

			// The left button selects centimetres. Its body runs only when the stored unit is not
			// already cm: it highlights this button, stores the unit and converts any typed
			// lengths.
			leftBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm")){
						leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_select));
						rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_unselect));
						Globals.getInstance().setLengthUnits(getParent(),"cm");
						updateTextFieldsWithUnit();
					}
				}
			});

			// The right button selects inches and mirrors the left button: nothing happens when
			// the stored unit is already in.
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in")){
						rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_select));
						leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_unselect));
						Globals.getInstance().setLengthUnits(getParent(),"in");
						updateTextFieldsWithUnit();
					}
				}
			});

			// Fires the click handler of the button that matches the stored unit.
			if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				leftBtn.performClick();
			else
				rightBtn.performClick();

			editNeck = (EditText) mainView.findViewById(R.id.editneck);
			// One filter instance is shared by every field: at most 3 digits before the decimal
			// separator and 2 after.
			int digitsAfterZero = 2;
			DecimalDigitsInputFilter maxLengthFilter = new DecimalDigitsInputFilter(3,digitsAfterZero);
			// Uses the device locale's symbols, the same locale NumberFormat.getInstance uses
			// later to parse and format these fields.
			DecimalFormatSymbols d = DecimalFormatSymbols.getInstance(Locale.getDefault());
			editNeck.setFilters(new InputFilter[]{maxLengthFilter});
			// The decimal input type's own key handling works with a period, so where the locale
			// separator is a comma the field takes plain digits and gets an explicit key listener
			// that also allows the comma.
			if(d.getDecimalSeparator() == ',')
			{
				editNeck.setInputType(InputType.TYPE_CLASS_NUMBER);
				editNeck.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editNeck.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			// The focus chain runs neck, body fat, left arm, right arm, chest, waist, abdominal,
			// hip, left thigh, right thigh, left calf, right calf, dress size; the links are
			// spread over the field setups below.
			editNeck.setNextFocusDownId(R.id.editbodyfat);
			
			editArmL = (EditText) mainView.findViewById(R.id.editarmL);
			editArmL.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editArmL.setInputType(InputType.TYPE_CLASS_NUMBER);
				editArmL.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editArmL.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			editArmL.setNextFocusDownId(R.id.editarmR);
			
			editHip = (EditText) mainView.findViewById(R.id.edithip);
			editHip.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editHip.setInputType(InputType.TYPE_CLASS_NUMBER);
				editHip.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editHip.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			editHip.setNextFocusDownId(R.id.editthighL);
			
			editThighL = (EditText) mainView.findViewById(R.id.editthighL);
			editThighL.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editThighL.setInputType(InputType.TYPE_CLASS_NUMBER);
				editThighL.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editThighL.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			}
			
			editThighL.setNextFocusDownId(R.id.editthighR);
			
			editCalfL = (EditText) mainView.findViewById(R.id.editcalfL);
			editCalfL.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editCalfL.setInputType(InputType.TYPE_CLASS_NUMBER);
				editCalfL.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editCalfL.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			}
			
			editCalfL.setNextFocusDownId(R.id.editcalfR);
			
			editBodyFat = (EditText) mainView.findViewById(R.id.editbodyfat);
			editBodyFat.setFilters(new InputFilter[]{maxLengthFilter});
			// Body fat is set to whole numbers with no decimal key, and it is never converted
			// between units.
			editBodyFat.setInputType(InputType.TYPE_CLASS_NUMBER);
			editBodyFat.setNextFocusDownId(R.id.editarmL);
			
			editArmR = (EditText) mainView.findViewById(R.id.editarmR);
			editArmR.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editArmR.setInputType(InputType.TYPE_CLASS_NUMBER);
				editArmR.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editArmR.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			editArmR.setNextFocusDownId(R.id.editchest);
			
			editChest = (EditText) mainView.findViewById(R.id.editchest);
			editChest.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editChest.setInputType(InputType.TYPE_CLASS_NUMBER);
				editChest.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editChest.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			editChest.setNextFocusDownId(R.id.editwaist);
			
			editWaist = (EditText) mainView.findViewById(R.id.editwaist);
			editWaist.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editWaist.setInputType(InputType.TYPE_CLASS_NUMBER);
				editWaist.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editWaist.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			
			editWaist.setNextFocusDownId(R.id.editabdominal);
			
			editAbdominal = (EditText) mainView.findViewById(R.id.editabdominal);
			editAbdominal.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editAbdominal.setInputType(InputType.TYPE_CLASS_NUMBER);
				editAbdominal.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editAbdominal.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
			}
			
			editAbdominal.setNextFocusDownId(R.id.edithip);
			
			editThighR = (EditText) mainView.findViewById(R.id.editthighR);
			editThighR.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editThighR.setInputType(InputType.TYPE_CLASS_NUMBER);
				editThighR.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editThighR.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
			}
			
			editThighR.setNextFocusDownId(R.id.editcalfL);
			
			editCalfR = (EditText) mainView.findViewById(R.id.editcalfR);
			editCalfR.setFilters(new InputFilter[]{maxLengthFilter});
			if(d.getDecimalSeparator() == ',')
			{
				editCalfR.setInputType(InputType.TYPE_CLASS_NUMBER);
				editCalfR.setKeyListener(DigitsKeyListener.getInstance("0123456789" + d.getDecimalSeparator()));
			}
			else
			{
				editCalfR.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
			}
			
			editCalfR.setNextFocusDownId(R.id.editdresssize);

			editDressSize = (EditText) mainView.findViewById(R.id.editdresssize);
			editDressSize.setFilters(new InputFilter[]{maxLengthFilter});
			// Dress size always uses the decimal input type whatever the locale separator, and it
			// is stored as raw text rather than parsed.
			editDressSize.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);



			savebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					savePressed();

				}
			});

			// Runs after every field has been looked up, because reloadRecentDate writes into
			// those fields.
			updateTitleText();

			reloadRecentDate();
			
			return mainView;
		}

	}
	
	
	
	/**
	 * Returns true as soon as one direct EditText child of containerLayout holds text. EditTexts
	 * nested deeper are not inspected, and an empty container gives false.
	 */
	boolean checkFields(){
		boolean flag = false;
		for(int i = 0; i < containerLayout.getChildCount(); i++) {
            View v = containerLayout.getChildAt(i);
            if(v instanceof EditText){
            	if(((EditText) v).getText().toString().length() > 0){
            		flag = true;
            		break;
            	}
            }
        }
		
		return flag;
	}
	
	/**
	 * Fills the form from the most recent stored log for the tracker date. When none is found the
	 * fields are left as they are.
	 */
	void reloadRecentDate(){
		Database DB = new Database(getParent());
		DataLogBMTracker log = new DataLogBMTracker();
		log.initWithRecentLogForDate(Globals.getInstance().getTrackerLogDate(getParent()), DB);
		// An id above zero is taken to mean a stored log was found.
		if(log.log_bodymetrics_id > 0){
			updateValues(log);
			clearFields();
		}
	}
	
	/**
	 * The text is left in place. Each direct EditText child is greyed out so loaded values look
	 * like placeholders, gains a watcher that darkens the text on any edit, and selects all on
	 * focus so typing replaces the old value. Each call adds one more watcher per field.
	 */
	void clearFields(){
		for(int i = 0; i < containerLayout.getChildCount(); i++) {
	            View v = containerLayout.getChildAt(i);
	            if(v instanceof EditText){
	            	((EditText) v).setTextColor(Color.LTGRAY);
	            	((EditText) v).addTextChangedListener(new CustomTextWatcher((EditText) v));
	            	((EditText) v).setSelectAllOnFocus(true);	
	            }
	    }
	}
	
	/**
	 * Values of zero or below show as an empty field. Every length goes through getFormatedValue
	 * with unit conversion, while body fat is formatted without it.
	 */
	void updateValues(DataLogBMTracker _dataLogView){
		NumberFormat ns = NumberFormat.getInstance();
		if(_dataLogView.neck > 0)
			editNeck.setText(getFormatedValue(_dataLogView.neck , true));
		else
			editNeck.setText("");
		
		if(_dataLogView.chest > 0)
			editChest.setText(getFormatedValue(_dataLogView.chest , true));
		else
			editChest.setText("");
		
		
		if(_dataLogView.waist > 0)
			editWaist.setText(getFormatedValue(_dataLogView.waist , true));
		else
			editWaist.setText("");
		
		if(_dataLogView.hip > 0)
			editHip.setText(getFormatedValue(_dataLogView.hip , true));
		else
			editHip.setText("");
		
		if(_dataLogView.Lcalf > 0)
			editCalfL.setText(getFormatedValue(_dataLogView.Lcalf , true));
		else
			editCalfL.setText("");
		
		if(_dataLogView.Rcalf > 0)
			editCalfR.setText(getFormatedValue(_dataLogView.Rcalf , true));
		else
			editCalfR.setText("");
		
		if(_dataLogView.body_fat > 0)
			editBodyFat.setText(getFormatedValue(_dataLogView.body_fat , false));
		else
			editBodyFat.setText("");
		
		if(_dataLogView.Larms > 0)
			editArmL.setText(getFormatedValue(_dataLogView.Larms , true));
		else
			editArmL.setText("");
		
		if(_dataLogView.Rarms > 0)
			editArmR.setText(getFormatedValue(_dataLogView.Rarms , true));
		else
			editArmR.setText("");
		
		if(_dataLogView.abdomen > 0)
			editAbdominal.setText(getFormatedValue(_dataLogView.abdomen , true));
		else
			editAbdominal.setText("");
		
		if(_dataLogView.Lthigh > 0)
			editThighL.setText(getFormatedValue(_dataLogView.Lthigh , true));
		else
			editThighL.setText("");
		
		
		if(_dataLogView.Rthigh > 0)
			editThighR.setText(getFormatedValue(_dataLogView.Rthigh , true));
		else
			editThighR.setText("");

		try{
			// "-1" is the stored marker for no dress size, matching what savePressed writes. A
			// null dress_size throws on length(), which is caught here, and the field is then left
			// as it was.
			if(_dataLogView.dress_size.length() > 0 && !_dataLogView.dress_size.equals("-1"))
				editDressSize.setText(_dataLogView.dress_size);
			else
				editDressSize.setText("");
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void updateTitleText(){
		Date d = Globals.getInstance().getTrackerLogDate(getParent());
		lblMonth.setText(Globals.getInstance().getFormatedDateString(d, "MMM"));
		lblDay.setText(Globals.getInstance().getFormatedDateString(d, "dd"));
	}
	
	/**
	 * Stored lengths are in centimetres. When the unit is in and checkUnit is true, the value is
	 * converted with cms_inch first. It is then formatted in the default locale with at most two
	 * fraction digits, for example 33.333 becomes "33.33", or "33,33" under a comma locale.
	 */
	String getFormatedValue(float value , boolean checkUnit){
		float v = value;
		if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in") && (checkUnit))
			v = Globals.getInstance().cms_inch(v);
		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(2);
		return ns.format(v);
	}
		
	/**
	 * Called right after a new unit is stored, so the unit read here is the target: in means each
	 * field is converted from centimetres to inches, otherwise from inches to centimetres. Body
	 * fat and dress size are left out. A field that fails to parse is left unchanged and the rest
	 * are still converted.
	 */
	void updateTextFieldsWithUnit(){
		
		if(editNeck.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editNeck.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				// The result is rounded to two fraction digits, so a value switched back and forth
				// between units is rounded again on each switch.
				ns.setMaximumFractionDigits(2);
				editNeck.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editArmL.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editArmL.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editArmL.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editWaist.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editWaist.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editWaist.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editHip.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editHip.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editHip.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editThighL.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editThighL.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editThighL.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editCalfL.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editCalfL.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editCalfL.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editArmR.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editArmR.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editArmR.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editChest.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editChest.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editChest.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editAbdominal.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editAbdominal.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editAbdominal.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editThighR.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editThighR.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editThighR.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(editCalfR.getText().toString().length() > 0){
			NumberFormat ns = NumberFormat.getInstance();
			try{
				float v = ns.parse(editCalfR.getText().toString()).floatValue();
				if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in"))
					v = Globals.getInstance().cms_inch(v);
				else
					v = Globals.getInstance().inch_cms(v);
				ns.setMaximumFractionDigits(2);
				editCalfR.setText(ns.format(v));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty form shows an error dialog and saves nothing. Otherwise each non-empty field is
	 * parsed in the default locale, lengths are converted to centimetres when the unit is in, and
	 * the log is written with the tracker date and the current photos.
	 */
	public void savePressed(){
		
		
		// Uses the same direct-child test as checkFields, so the form counts as empty only when no
		// direct EditText child of containerLayout holds text.
		if(checkFields() == false)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this.getParent()).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Please enter a value of body metrics.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
		}
		else{
			// Fields left empty are not assigned, so the log keeps its own default for them.
			DataLogBMTracker log = new DataLogBMTracker();
			NumberFormat ns = NumberFormat.getInstance();
			try {
				if(!editNeck.getText().toString().equalsIgnoreCase("")){
					log.neck = ns.parse(editNeck.getText().toString()).floatValue();
				}
				if(!editAbdominal.getText().toString().equalsIgnoreCase("")){
					log.abdomen = ns.parse(editAbdominal.getText().toString()).floatValue();
				}
				if(!editArmL.getText().toString().equalsIgnoreCase("")){
					log.Larms = ns.parse(editArmL.getText().toString()).floatValue();
				}
				if(!editArmR.getText().toString().equalsIgnoreCase("")){
					log.Rarms = ns.parse(editArmR.getText().toString()).floatValue();
				}
				if(!editCalfL.getText().toString().equalsIgnoreCase("")){
					log.Lcalf = ns.parse(editCalfL.getText().toString()).floatValue();
				}
				if(!editCalfR.getText().toString().equalsIgnoreCase("")){
					log.Rcalf = ns.parse(editCalfR.getText().toString()).floatValue();
				}
				if(!editChest.getText().toString().equalsIgnoreCase("")){
					log.chest = ns.parse(editChest.getText().toString()).floatValue();
				}
				if(!editHip.getText().toString().equalsIgnoreCase("")){
					log.hip = ns.parse(editHip.getText().toString()).floatValue();
				}
				if(!editThighL.getText().toString().equalsIgnoreCase("")){
					log.Lthigh = ns.parse(editThighL.getText().toString()).floatValue();
				}
				if(!editThighR.getText().toString().equalsIgnoreCase("")){
					log.Rthigh = ns.parse(editThighR.getText().toString()).floatValue();
				}
				if(!editWaist.getText().toString().equalsIgnoreCase("")){
					log.waist = ns.parse(editWaist.getText().toString()).floatValue();
				}
				if(!editBodyFat.getText().toString().equalsIgnoreCase("")){
					log.body_fat = ns.parse(editBodyFat.getText().toString()).floatValue();
				}
				// An empty dress size is stored as "-1", which updateValues reads back as no
				// value.
				if(editDressSize.getText().length()>0){
					log.dress_size = editDressSize.getText().toString();
				}
				else{
					log.dress_size = "-1";
				}
				
				// Both the local reading time and the UTC reading time are set from the same
				// tracker date.
				log.reading_on = Globals.getInstance().getTrackerLogDate(getParent());
				log.reading_on_utc = Globals.getInstance().getTrackerLogDate(getParent());
				
				Database db = new Database(getParent(),true);		   	
		   		// A non-numeric account id throws here, and the catch below shows the failure
		   		// toast.
		   		log.user_id = Long.parseLong(Globals.getInstance().getAccountId());
		   		log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		   		log.uuid = Globals.getInstance().getUUID();
		   		log.created_on = Globals.getInstance().convertToUTC(new Date() , getParent());
		   		log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				
		   		// Writes the JSON form of the photo map, for example {"photo1":"<uuid>"}, or an
		   		// empty string when no photo was taken.
		   		if(dicImages.length() > 0)
		   			log.images = dicImages.toString();
		   		else
		   			log.images = "";
		   		
		   		// The database keeps centimetres, so in inch mode each positive length is
		   		// converted back. With the unit set to in, a typed neck of 15 is converted by
		   		// inch_cms before it is stored; body fat is never converted.
		   		if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in")){
		   			if(log.abdomen > 0)
		   				log.abdomen =  Globals.getInstance().inch_cms(log.abdomen);
		   			if(log.Larms > 0)
		   				log.Larms =  Globals.getInstance().inch_cms(log.Larms);
		   			if(log.Rarms > 0)
		   				log.Rarms =  Globals.getInstance().inch_cms(log.Rarms);
		   			if(log.Lcalf > 0)
		   				log.Lcalf =  Globals.getInstance().inch_cms(log.Lcalf);
		   			if(log.Rcalf > 0)
		   				log.Rcalf = Globals.getInstance().inch_cms(log.Rcalf);
		   			if(log.chest > 0)
		   				log.chest = Globals.getInstance().inch_cms(log.chest);
		   			if(log.hip > 0)
		   				log.hip = Globals.getInstance().inch_cms(log.hip);
		   			if(log.neck > 0)
		   				log.neck = Globals.getInstance().inch_cms(log.neck);
		   			if(log.Lthigh > 0)
		   				log.Lthigh = Globals.getInstance().inch_cms(log.Lthigh);
		   			if(log.Rthigh > 0)
		   				log.Rthigh = Globals.getInstance().inch_cms(log.Rthigh);
		   			if(log.waist > 0)
		   				log.waist = Globals.getInstance().inch_cms(log.waist);
		   		}

		   		db.dataLogBMTrackers.add(log);
		   		// A parse or database failure jumps to the catch below and skips the success
		   		// dialog, and an error message is shown instead.
		   		db.submitChanges();
				
				final AlertDialog alertDialog = new AlertDialog.Builder(this.getParent()).create();

				alertDialog.setTitle("Success");
				alertDialog.setMessage("Log successfully saved.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				}
				});
				alertDialog.show();
				// After a successful save the values stay in the fields and are greyed out as
				// placeholders; dicImages is not reset.
				clearFields();
				
				
			}
			catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(getParent(), "Log could not be saved.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * True only while a capture started from the preview's retake button is pending; it decides in
	 * onActivityResult whether the preview image is updated too.
	 */
	protected boolean flagRetake = false;
	/**
	 * With no SD card only a toast is shown and no branch runs. The front and Side flags set here
	 * choose which photo slot onActivityResult fills; the result arrives after this method
	 * returns, so setting them after selectImage in the thumbnail branches still takes effect.
	 */
	public void onClick(View v) {
		flagRetake = false;
		// Every branch below reads or writes image files on external storage, so they all wait on
		// this check.
		if(Globals.getInstance().Checksdcard() == false){
			Toast.makeText(getParent(), "Sdcard not present",Toast.LENGTH_SHORT).show();
		}
		else{
			// Front photo tile: marks the front slot and asks for a camera or gallery image.
			if(v.getId() == R.id.frontView)
			{
				front = true;
				Side = false;
				flagRetake =false;
				selectImage();
			}
			else if(v.getId() == R.id.sideView)
			{
				Side = true;
				front = false;
				flagRetake =false;
				selectImage();
			}
			else if(v.getId() == R.id.retake)
			{
				// Retake keeps whichever of front or Side was set when the preview opened, so the
				// new image replaces that same slot.
				flagRetake = true;
				topLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				selectImage();
			}
			else if(v.getId() == R.id.cancel)
			{
				// Cancel only hides the preview and shows the form again.
				topLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}
			else if(v.getId() == R.id.cameraImage)
			{
				// The side thumbnail: when a side photo exists it is loaded at reduced size and
				// previewed, otherwise a new one is requested. Either way the side slot becomes
				// the target for a retake.
				if(dicImages.has("photo2")){
					try {
						bitmap = Globals.getInstance().getUserImageBitmapReduced(dicImages.getString("photo2")+ ".png",640,480,getParent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					bitmap = null;
				}
				if(bitmap != null){
					topLayout.setVisibility(View.VISIBLE);
					imagePreview.setImageBitmap(bitmap);
					mainLayout.setVisibility(View.GONE);
				}
				else{
					selectImage();
				}
				Side = true;
				front = false;
			}
			else if(v.getId() == R.id.galleryImage)
			{
				// The front thumbnail works like the side one, using photo1 and the front slot.
				if(dicImages.has("photo1")){
					try {
						bitmap = Globals.getInstance().getUserImageBitmapReduced(dicImages.getString("photo1") + ".png",640,480, getParent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					bitmap = null;
				}
				if(bitmap != null){
					topLayout.setVisibility(View.VISIBLE);
					imagePreview.setImageBitmap(bitmap);
					mainLayout.setVisibility(View.GONE);
				}
				else{
					selectImage();
				}
				front = true;
				Side = false;
			}

		}
	}
	
	/**
	 * Side and front pick the photo slot and are set as a pair by onClick, so exactly one is true
	 * after any photo click.
	 */
	protected boolean Side;
	protected boolean front;
	protected boolean camera;
	/**
	 * Written by selectImage when Take Photo is chosen; the value is one of the CameraInfo facing
	 * constants.
	 */
	public static int cameraFacing = 0;

	/**
	 * Reserves a new UUID-named file in the images folder on external storage, records its name
	 * and path for onActivityResult, and starts the camera with request code 1.
	 */
	private void saveFullImage(String Extension) 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File root = Environment.getExternalStorageDirectory(); 

		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_user_images_path);

		File mediaStorageDir = new File(dirPath);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Create a media file name
		fileName = Globals.getInstance().getUUID();

		// The UUID gives each capture its own file, so earlier photos and their thumbnails are not
		// overwritten.
		String mediaFileName = mediaStorageDir.getPath() + File.separator + fileName + Extension;

		File mediaFile = new File(mediaFileName);
		// onActivityResult reads this path back to load, rotate and resave the captured image.
		path = mediaFile.getAbsolutePath();
		camera = true;
		Uri outputFileUri = Uri.fromFile(mediaFile);
		// With EXTRA_OUTPUT set, the camera app writes the full-size image to this file instead of
		// returning only a small bitmap in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);

		startActivityForResult(intent, 1);

	}
	/**
	 * Absolute path of the newest image file; it is set before the camera starts or while a
	 * gallery image is copied.
	 */
	String path;
	
	protected static final String PHOTO_TAKEN = "photo_taken";
	
	/**
	 * Starts true, and the code here only ever sets it to true, so the checks on it in
	 * onActivityResult always pass.
	 */
	protected boolean _taken = true;	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {
		_taken= true;
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // The super implementation is not called; only the PHOTO_TAKEN flag is written.
	    outState.putBoolean(PHOTO_TAKEN, _taken);
	}
	
	/**
	 * Offers camera, gallery or cancel. The choice is matched by comparing label strings, so any
	 * change to the option labels must also be made in the comparisons below.
	 */
	private void selectImage() {

		final String[] options = { "Take Photo", "Choose from Gallery","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		builder.setTitle("Add Photo");

		builder.setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (options[item].equals("Take Photo")) 
				{
					CameraInfo cameraInfo = new CameraInfo();
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
						cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;	
					}
					else{
						cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
					}
					// Camera images are saved with a .png extension, the same extension the
					// thumbnail loaders in onClick add.
					saveFullImage(".png");

				} 
				else if (options[item].equals("Choose from Gallery"))
				{
					Intent intent = new Intent(   
							Intent.ACTION_PICK,           
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					// Request code 2 marks a gallery pick; request code 1 is the camera.
					startActivityForResult(intent, 2);
					
				}

				else if (options[item].equals("Cancel")) 
				{
					dialog.dismiss();
				}

			}

		});

		builder.show();

	}
	
	/**
	 * Finishes a capture or pick. The image is loaded at most 640 by 960, rotated to match its
	 * EXIF orientation, saved back over its file, and given a 78 by 78 thumbnail; then its base
	 * name goes into the slot chosen by front, Side and flagRetake. For example, front tapped,
	 * then Take Photo, gives fileName U: U.png is saved, U_thumb.png is created, photo1 becomes U,
	 * and the front thumbnail shows U.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String selectedImagePath = "";	
		// -1 is Activity.RESULT_OK; a cancelled or failed capture leaves every slot and thumbnail
		// as it was.
		if (resultCode == -1) {
			if (requestCode == 1) {
				// The camera wrote straight into the file reserved by saveFullImage, so that path
				// is loaded.
				bitmap = Globals.getInstance().ShrinkBitmap(path, 640, 960);
			} 

			else if (requestCode == 2) {
				InputStream mInputStream = null;
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// The picked Uri is resolved to a file path so the image can be copied into
					// the app's own images folder.
					selectedImagePath = Globals.getInstance().getImagePath(selectedImageUri,getParent());

				}
				// getImagePath may return null for a Uri it cannot map to a file; in that case no
				// copy is made and no image is loaded.
				bitmap = null;
				if(selectedImagePath != null){
					try{
						mInputStream = new BufferedInputStream(new FileInputStream(selectedImagePath));
					}catch(Exception e){
						e.printStackTrace();
					}

					try {
						if(mInputStream != null){
							saveImageToExternalStorage(".png", mInputStream);
							// Only a completed copy is loaded, from the path it was written to.
							bitmap = Globals.getInstance().ShrinkBitmap(path, 640, 960);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					bitmap = null;
				}	
			}

			if(bitmap != null){
				// EXIF orientation is read from the file at path before that file is overwritten
				// with the rotated bitmap on the next line.
				bitmap = ImageUtil.rotate(bitmap, ImageUtil.getExifOrientation(path));
				Globals.getInstance().saveBitmapToExternalSorage(bitmap, path, getParent());
				
				//create thumbs images
				Bitmap thumb = Globals.getInstance().scaleCenterCrop(bitmap, 78, 78);
				// The thumbnail is named after fileName, which the onClick loaders and the slot
				// code below rely on by adding "_thumb.png".
				Globals.getInstance().saveBitmapToUserStorage(thumb, fileName + "_thumb.png", getParent());
			}

			if(bitmap != null){
				// A normal capture fills the front or side slot and updates only its thumbnail.
				if(flagRetake == false){
					if(front == true && _taken == true){
						try {
							dicImages.put("photo1", fileName);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Uses the saved thumbnail when it can be read back, otherwise a 60 by 60
						// crop of the full image, and draws it with rounded corners of radius 5.
						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if(bx == null){
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
							
						}
						
						galleryViewImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bx , 5));
					}
					else if(Side == true && _taken == true){
						try {
							dicImages.put("photo2", fileName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
						if(bx == null){
							bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
							
						}
						
						cameraViewImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bx , 5));

					}
				}
				else if(flagRetake == true && Side == true){
					try {
						dicImages.put("photo2", fileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					imagePreview.setImageBitmap(bitmap);
					
					Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
					if(bx == null){
						bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);
						
					}
					cameraViewImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bx , 5));

				}
				else if(flagRetake == true && front == true){
					try {
						dicImages.put("photo1", fileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					imagePreview.setImageBitmap(bitmap);
					
					Bitmap bx = Globals.getInstance().getUserImageBitmap(fileName + "_thumb.png",getParent());
					if(bx == null){
						bx = Globals.getInstance().scaleCenterCrop(bitmap, 60, 60);

					}
					galleryViewImage.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bx , 5));
				}

			}
		}
	}
	
	/**
	 * The input stream is copied into a new UUID-named file under the images folder, and fileName
	 * and path are updated to match. An IOException during the copy is printed and rethrown, and
	 * the streams are closed on every path.
	 */
	public void saveImageToExternalStorage(String Extension, InputStream inputStream)throws IOException {

		// Copies in 1 KB chunks until read returns -1.
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		FileOutputStream fos;
		try {
			File root = Environment.getExternalStorageDirectory(); 

			String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_user_images_path);

			File mediaStorageDir = new File(dirPath);
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}

			// Create a media file name
			fileName = Globals.getInstance().getUUID();

			String mediaFileName = mediaStorageDir.getPath() + File.separator + fileName + Extension;

			File mediaFile = new File(mediaFileName);
			path = mediaFile.getAbsolutePath();
			// Opening the output stream can throw; the outer catch prints and rethrows that, and
			// the outer finally still closes the input stream.
			fos = new FileOutputStream(mediaFile);
			try {
				while ((len = inputStream.read(buffer)) !=-1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} finally {
				// The output file is closed whether or not the copy loop finishes.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The input stream is always closed here, so callers must not use it again after this
			// call.
			inputStream.close();
		}
	}
	
	/**
	 * Marks a field as edited by the user: any text change switches its colour from the grey set
	 * by clearFields to an opaque blue-grey, so values typed by hand can be told apart from the
	 * loaded ones.
	 */
	class CustomTextWatcher implements TextWatcher
    {

			private EditText mEditText;
			
			public CustomTextWatcher(EditText e) 
			{
				mEditText = e;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also runs when setText changes the text in code, for example during unit
				// conversion, so converted values turn the same colour.
				mEditText.setTextColor(Color.argb(255,117,134,146));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
	
    	}
}

/*
 * Shows editable body measurement fields for one DataLogWTTracker entry and writes them back into
 * it when Done is tapped. The caller hands the entry in with setDataLog before the view is built.
 * onCreateView fills the fields from the entry's positive lengths, either as stored or converted
 * to inches, depending on the length unit from Globals. onResume picks the comparison picture for
 * the same unit. The Done handler parses every field back into the entry, sets BMupdated, hides
 * the keyboard and calls Pop on the parent.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.log;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class WTAddBodyMetricsFragment extends BaseFragment {
	/**
	 * Holds the same object that was passed to setDataLog, so the writes made by Done land in the
	 * caller's entry.
	 */
	DataLogWTTracker dataLog = null;
	
	EditText txt_neck = null;
	EditText txt_chest = null;
	EditText txt_waist = null;
	EditText txt_body_fat = null;
	EditText txt_arm = null;
	EditText txt_abdomen = null;
	EditText txt_hip = null;
	EditText txt_thigh = null;
	EditText txt_calf = null;
	EditText txt_dress_size = null;
	/**
	 * Swapped in onResume between a cm picture and an inch picture.
	 */
	ImageView img_bm = null;

	@Override
	public void onResume( ) {
		super.onResume();
		
		// In the fragment lifecycle onResume runs after onCreateView, so img_bm is already found
		// here. The unit is checked again on every resume, so a unit change shows up when the
		// screen comes back.
		if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
			img_bm.setImageResource(R.drawable.bm_comparison_cm);
		else
			img_bm.setImageResource(R.drawable.bm_comparison_inch);
	}
	
	public DataLogWTTracker getDataLog() {
		return dataLog;
	}

	public void setDataLog(DataLogWTTracker dataLog) {
		this.dataLog = dataLog;
	}
	 
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		// BaseFragment supplies the base view, and this screen's layout is added into its
		// R.id.content container.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_wt_addbodymertics,null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		
		content.addView(view);
		
		
		txt_neck = (EditText) view.findViewById(R.id.txt_neck);
		txt_chest = (EditText) view.findViewById(R.id.txt_chest);
		txt_waist = (EditText) view.findViewById(R.id.txt_waist);
		txt_body_fat = (EditText) view.findViewById(R.id.txt_body_fat);
		
		txt_arm = (EditText) view.findViewById(R.id.txt_arm);
		txt_abdomen = (EditText) view.findViewById(R.id.txt_abdomen);
		txt_hip = (EditText) view.findViewById(R.id.txt_hip);
		txt_thigh = (EditText) view.findViewById(R.id.txt_thigh);
		txt_calf = (EditText) view.findViewById(R.id.txt_calf);
		txt_dress_size = (EditText) view.findViewById(R.id.txt_dress_size);
		
		img_bm = (ImageView) view.findViewById(R.id.img_bm);
		
		// Only positive values are written, so 0 leaves the field empty. The value is shown as is
		// when the unit is "cm" (case ignored) and otherwise passed through convertToInch, then
		// formatted to one decimal, e.g. 72.34 becomes "72.3".
		if (dataLog.neck > 0) {
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_neck.setText(String.format("%.1f", dataLog.neck));
			else
				txt_neck.setText(String.format("%.1f", convertToInch(dataLog.neck)));
		}
			
		if (dataLog.chest > 0) {
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_chest.setText(String.format("%.1f", dataLog.chest));
			else
				txt_chest.setText(String.format("%.1f", convertToInch(dataLog.chest)));
		}
		
		if (dataLog.waist > 0){
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_waist.setText(String.format("%.1f", dataLog.waist));
			else
				txt_waist.setText(String.format("%.1f", convertToInch(dataLog.waist)));
		}
		// These ifs have no braces, but each inner if/else is the single statement of the outer
		// if, so they behave like the braced blocks above.
		if (dataLog.arms > 0)
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_arm.setText(String.format("%.1f", dataLog.arms));
			else
				txt_arm.setText(String.format("%.1f", convertToInch(dataLog.arms)));
		if (dataLog.abdomen > 0)
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_abdomen.setText(String.format("%.1f", dataLog.abdomen));
			else
				txt_abdomen.setText(String.format("%.1f", convertToInch(dataLog.abdomen)));
		if (dataLog.hip > 0)
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_hip.setText(String.format("%.1f", dataLog.hip));
			else
				txt_hip.setText(String.format("%.1f", convertToInch(dataLog.hip)));
		if (dataLog.thigh > 0)
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_thigh.setText(String.format("%.1f", dataLog.thigh));
			else
				txt_thigh.setText(String.format("%.1f", convertToInch(dataLog.thigh)));
		if (dataLog.calf > 0)
			if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm"))
				txt_calf.setText(String.format("%.1f", dataLog.calf));
			else
				txt_calf.setText(String.format("%.1f", convertToInch(dataLog.calf)));

		// Dress size uses -1 for "not set", which is what Done stores for an empty field, so 0 is
		// still shown. Body fat is shown only when above 0.
		if (dataLog.dress_size >= 0)
			txt_dress_size.setText(String.format("%d", dataLog.dress_size));
		
		if (dataLog.body_fat > 0)
			txt_body_fat.setText(String.format("%d", dataLog.body_fat));
		
		// The Done button is 32 units tall with a 5-unit right margin, both scaled through
		// convertToPixels, and is added to the navigation bar's right item.
		Button done = (Button) inflater.inflate(R.layout.bar_button, null);	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		
		done.setLayoutParams(lp);
		done.setText("Done");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(done);
	
		
		done.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				txt_dress_size.requestFocus();
        		// BMupdated is set on every Done, whether or not any field changed.
        		dataLog.BMupdated = true;
				// Each length field is parsed with tryParseFloat when it has text. An empty field
				// stores 0, the same value the fill code skips with its "> 0" test.
				if (txt_abdomen.getText().length() > 0) dataLog.abdomen = Globals.getInstance().tryParseFloat(txt_abdomen.getText().toString());
				else dataLog.abdomen = 0;
				
				if (txt_neck.getText().length() > 0) dataLog.neck = Globals.getInstance().tryParseFloat(txt_neck.getText().toString());
				else dataLog.neck = 0;
				
				if (txt_chest.getText().length() > 0) dataLog.chest = Globals.getInstance().tryParseFloat(txt_chest.getText().toString());
				else dataLog.chest = 0;
				
				if (txt_waist.getText().length() > 0) dataLog.waist = Globals.getInstance().tryParseFloat(txt_waist.getText().toString());
				else dataLog.waist = 0;
				
				if (txt_hip.getText().length() > 0) dataLog.hip = Globals.getInstance().tryParseFloat(txt_hip.getText().toString());
				else dataLog.hip = 0;
				
				if (txt_calf.getText().length() > 0) dataLog.calf = Globals.getInstance().tryParseFloat(txt_calf.getText().toString());
				else dataLog.calf = 0;


				if (txt_arm.getText().length() > 0) dataLog.arms = Globals.getInstance().tryParseFloat(txt_arm.getText().toString());
				else dataLog.arms =  0;
				
				if (txt_thigh.getText().length() > 0) dataLog.thigh = Globals.getInstance().tryParseFloat(txt_thigh.getText().toString());
				else dataLog.thigh =  0;
				
				// Dress size and body fat go through Integer.parseInt, so these fields need
				// whole-number text; something like "12.5" throws NumberFormatException. An empty
				// dress size stores -1 and an empty body fat stores 0, matching the values the
				// fill code leaves blank.
				if (txt_dress_size.getText().length() > 0) dataLog.dress_size = Integer.parseInt(txt_dress_size.getText().toString());
				else dataLog.dress_size = -1;

				if (txt_body_fat.getText().length() > 0) dataLog.body_fat = Integer.parseInt(txt_body_fat.getText().toString());
				else dataLog.body_fat = 0;
				
				// The keyboard is hidden through the window token of txt_dress_size, which sits in
				// the same window as the other fields.
				InputMethodManager imm = (InputMethodManager)getParent().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txt_dress_size.getWindowToken(), 0);
        	     
				getParent().Pop();
        	}
        });
		
		return base;
	}
	
	/**
	 * Places five fields by setting their margins as percentages of the display size. For example,
	 * on a 1080x1920 display the neck field gets left 1080*12/100 = 129 and top 1920*11/100 = 211,
	 * since integer division drops the fraction. The casts require each field's layout params to
	 * be RelativeLayout.LayoutParams.
	 */
	private void setUpTextFieldCordinates(View v) {
		WindowManager wm = (WindowManager) getParent().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		EditText btn = (EditText) v.findViewById(R.id.txt_neck);
		int btnLeft = width * 12 / 100;
		int btnTop = height * 11 / 100;
		
		RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams)btn.getLayoutParams();
		rel.setMargins(btnLeft, btnTop, 0, 0);
		
		//8/20
		EditText btn1 = (EditText) v.findViewById(R.id.txt_chest);
		btnLeft = width * 8 / 100;
		btnTop = height * 20 / 100;
		
		RelativeLayout.LayoutParams rel1 = (RelativeLayout.LayoutParams)btn1.getLayoutParams();
		rel1.setMargins(btnLeft, btnTop, 0, 0);
		
		//5/29
		EditText btn2 = (EditText) v.findViewById(R.id.txt_waist);
		btnLeft = width * 5 / 100;
		btnTop = height * 29 / 100;
		
		RelativeLayout.LayoutParams rel2 = (RelativeLayout.LayoutParams)btn2.getLayoutParams();
		rel2.setMargins(btnLeft, btnTop, 0, 0);
		
		//7/36
		EditText btn3 = (EditText) v.findViewById(R.id.txt_hip);
		btnLeft = width * 7 / 100;
		btnTop = height * 36 / 100;
		
		RelativeLayout.LayoutParams rel3 = (RelativeLayout.LayoutParams)btn3.getLayoutParams();
		rel3.setMargins(btnLeft, btnTop, 0, 0);

		//12/55
		EditText btn4 = (EditText) v.findViewById(R.id.txt_calf);
		btnLeft = width * 12 / 100;
		btnTop = height * 55 / 100;
		
		RelativeLayout.LayoutParams rel4 = (RelativeLayout.LayoutParams)btn4.getLayoutParams();
		rel4.setMargins(btnLeft, btnTop, 0, 0);
	}
	
	/**
	 * Hands the conversion to Globals.cms_inch; in this class it is used only when filling the
	 * fields for display.
	 */
	float convertToInch(float cms) {
		return Globals.getInstance().cms_inch(cms);
	}
}

/*
 * Lets the user edit upper and lower bounds for systolic, diastolic and heart-rate readings,
 * prefilled from the values `Globals` returns. A Save button is added to the navigation bar's
 * right item. Its listener checks the three pairs in order, and each pair must have a non-empty
 * upper, a non-empty lower, and lower not above upper. The first failing check shows an alert and
 * returns without storing anything. Only when all nine checks pass are the six values written back
 * through `Globals`, after which the parent pops this fragment. The `EditText` fields are shared
 * between `onCreateView`, which fills them, and the click listener, which reads them.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class BPTargetRangeFragment extends BaseFragment {

	/**
	 * Kept as fields so the Save listener reads the current text at click time rather than the
	 * text at creation.
	 */
	EditText sysUpperTxt;
	EditText sysLowerTxt;
	EditText diaUpperTxt;
	EditText diaLowerTxt;
	EditText hrUpperTxt;
	EditText hrLowerTxt;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base fragment's view must be a `LinearLayout` holding `R.id.content`, into which
		// this screen's layout is appended.
		LinearLayout view = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.activity_bp_target_range, null);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
		content.addView(mainView);

		setTitle("BP Target Range");
		
		
		
		// Applies the app font from `Globals` to each of the nine labels: a heading, an upper and
		// a lower label for each measure.
		TextView cell_Sysv = (TextView) mainView.findViewById(R.id.cell_Sys_title);
		cell_Sysv.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_sysupper = (TextView) mainView.findViewById(R.id.cell_sys_upper_title);
		cell_sysupper.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_syslower = (TextView) mainView.findViewById(R.id.cell_sys_lower_title);
		cell_syslower.setTypeface(Globals.getInstance().getFont(getParent()));
		
		TextView cell_diav = (TextView) mainView.findViewById(R.id.cell_dia_title);
		cell_diav.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_diaupper = (TextView) mainView.findViewById(R.id.cell_dia_upper_title);
		cell_diaupper.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_dialower = (TextView) mainView.findViewById(R.id.cell_dia_lower_title);
		cell_dialower.setTypeface(Globals.getInstance().getFont(getParent()));
		
		TextView cell_hrv = (TextView) mainView.findViewById(R.id.cell_hr_title);
		cell_hrv.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_hrupper = (TextView) mainView.findViewById(R.id.cell_hr_upper_title);
		cell_hrupper.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView cell_hrlower = (TextView) mainView.findViewById(R.id.cell_hr_lower_title);
		cell_hrlower.setTypeface(Globals.getInstance().getFont(getParent()));
		
		
		
		// Each field is prefilled by calling `toString` on the stored value, so each getter must
		// return a non-null object.
		sysUpperTxt = (EditText) mainView.findViewById(R.id.cell_sys_upper_text);
		sysUpperTxt.setText(Globals.getInstance().getSysUpper(getParent()).toString());
		sysLowerTxt = (EditText) mainView.findViewById(R.id.cell_sys_lower_text);
		sysLowerTxt.setText(Globals.getInstance().getSysLower(getParent()).toString());
		diaUpperTxt = (EditText) mainView.findViewById(R.id.cell_dia_upper_text);
		diaUpperTxt.setText(Globals.getInstance().getDiaUpper(getParent()).toString());
		diaLowerTxt = (EditText) mainView.findViewById(R.id.cell_dia_lower_text);
		diaLowerTxt.setText(Globals.getInstance().getDiaLower(getParent()).toString());
		hrUpperTxt = (EditText) mainView.findViewById(R.id.cell_hr_upper_text);
		hrUpperTxt.setText(Globals.getInstance().getHrUpper(getParent()).toString());
		hrLowerTxt = (EditText) mainView.findViewById(R.id.cell_hr_lower_text);
		hrLowerTxt.setText(Globals.getInstance().getHrLower(getParent()).toString());
		

		// The Save button is created in code, with 5-pixel margins, and placed in the navigation
		// bar instead of the inflated layout.
		Button done = new Button(getParent());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		done.setLayoutParams(lp);

		done.setTypeface(Globals.getInstance().getFont(getParent()));
		done.setText("Save");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		this.navigationBar.getRightItem().addView(done);
		registerForContextMenu(done);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only emptiness is checked here, so any non-empty text passes this step.
				if (sysUpperTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid upper systolic range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				if (sysLowerTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid lower systolic range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				// Both systolic fields are known to be non-empty before parsing. Equal bounds
				// pass, so lower 120 with upper 120 is accepted, while lower 130 with upper 120 is
				// rejected.
				if (Integer.parseInt(sysLowerTxt.getText().toString()) > Integer
						.parseInt(sysUpperTxt.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Upper systolic range cannot be lesser than lower range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				// The diastolic pair follows the same order as systolic: upper present, lower
				// present, then lower not greater than upper.
				if (diaUpperTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid upper diastolic range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				if (diaLowerTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid lower diastolic range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				if (Integer.parseInt(diaLowerTxt.getText().toString()) > Integer
						.parseInt(diaUpperTxt.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Upper diastolic range cannot be lesser than lower range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				// The heart-rate pair repeats that order, and its comparison runs only after both
				// fields are known to be non-empty.
				if (hrUpperTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid upper HR range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				if (hrLowerTxt.getText().length() < 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Please enter valid lower HR range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				if (Integer.parseInt(hrLowerTxt.getText().toString()) > Integer
						.parseInt(hrUpperTxt.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Error");
					builder.setMessage("Upper hr range cannot be lesser than lower range.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK", null);
					builder.show();
					return;
				}
				
				
				
				
				// The setters run only after every check has passed, so a rejected save leaves all
				// six stored bounds unchanged.
				Globals.getInstance().setSysUpper(getParent(), Integer.parseInt(sysUpperTxt.getText().toString()));
				Globals.getInstance().setSysLower(getParent(), Integer.parseInt(sysLowerTxt.getText().toString()));
				Globals.getInstance().setDiaUpper(getParent(), Integer.parseInt(diaUpperTxt.getText().toString()));
				Globals.getInstance().setDiaLower(getParent(), Integer.parseInt(diaLowerTxt.getText().toString()));
				Globals.getInstance().setHrUpper(getParent(), Integer.parseInt(hrUpperTxt.getText().toString()));
				Globals.getInstance().setHrLower(getParent(), Integer.parseInt(hrLowerTxt.getText().toString()));

				
				
				sysUpperTxt.requestFocus();
				// Once the values are stored, the parent's `Pop` removes this screen.
				getParent().Pop();
				return;

			}

		});


		return view;
	}
}

/*
 * Edits the user's target ranges for systolic pressure, diastolic pressure and heart rate, plus
 * whether tags show on blood-pressure screens. onCreateView loads the UserSettings singleton and
 * fills six fields from it, and the tags toggle writes its inverse straight into the settings. On
 * back, checkSettings validates the input, and only a passing result lets the six numbers be
 * parsed and stored. save runs either way, and onBackPressed returns the validation result.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

public class BPSettingsFragment extends BaseFragment{
	
	EditText txtSysUpper;
	EditText txtSysLower;
	EditText txtDiaUpper;
	EditText txtDiaLower;
	EditText txtHRUpper;
	EditText txtHRLower;
    UserSettings setting;
	
	/**
	 * Turns on the options menu, although onCreateOptionsMenu adds nothing to it.
	 */
	public BPSettingsFragment(){
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_bp_settings_view,null);
		txtSysUpper=(EditText)view.findViewById(R.id.txtSysUpper);
		txtSysLower=(EditText)view.findViewById(R.id.txtSysLower);
		txtDiaUpper=(EditText)view.findViewById(R.id.txtDiaUpper);
		txtDiaLower=(EditText)view.findViewById(R.id.txtDiaLower);
		txtHRUpper=(EditText)view.findViewById(R.id.txtHRUpper);
		txtHRLower=(EditText)view.findViewById(R.id.txtHRLower);
        setting = UserSettings.getInstance();
        // Must run before the getters below so that the fields show stored values.
        setting.load(getParent());
        txtSysUpper.setText("" + setting.getMaxTargetSys());
        txtSysLower.setText("" + setting.getMinTargetSys());
        txtDiaUpper.setText("" + setting.getMaxTargetDia());
        txtDiaLower.setText("" + setting.getMinTargetDia());
        txtHRUpper.setText("" + setting.getMaxTargetHR());
        txtHRLower.setText("" + setting.getMinTargetHR());
        ToggleButton tags = (ToggleButton) view.findViewById(R.id.toggleTags);
        // The listener is attached before the initial setChecked below, so that call can fire it;
        // it then writes back the same value it just read.
        tags.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				// The toggle is inverted: checked means tags are hidden.
				setting.setShowTagsBP(!isChecked);
			}
		});
        if (setting.isShowTagsBP()) {
            tags.setChecked(false);
        }
        else {
            tags.setChecked(true);
        }
		showBack();		
		
		return view;
	}
	
	/**
	 * Left empty so this screen adds no menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	}
	
	/**
	 * Checks the systolic, then diastolic, then heart-rate fields in order. It stops at the first
	 * failure with a single alert and returns true only when every check passes. Each range tests
	 * both fields for emptiness before comparing them, so parseInt never sees an empty field.
	 */
	boolean checkSettings() {
		boolean valid = false;
		if (txtSysUpper.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid upper systolic range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (txtSysLower.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid lower systolic range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (Integer.parseInt(txtSysLower.getText().toString()) > Integer.parseInt(txtSysUpper.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Upper systolic range cannot be lesser than lower range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		}  else if (txtDiaUpper.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid upper diastolic range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (txtDiaLower.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid lower diastolic range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (Integer.parseInt(txtDiaLower.getText().toString()) > Integer.parseInt(txtDiaUpper.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Upper diastolic range cannot be lesser than lower range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (txtHRUpper.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid upper HR range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (txtHRLower.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Please enter valid lower HR range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else if (Integer.parseInt(txtHRLower.getText().toString()) > Integer.parseInt(txtHRUpper.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("Error");
			builder.setMessage("Upper hr range cannot be lesser than lower range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", null);
			builder.show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public boolean onBackPressed() {
		// The six fields are parsed only after validation succeeds.
		boolean ret = checkSettings();
		if (ret) {
			setting.setMaxTargetSys(Integer.parseInt(txtSysUpper.getText().toString()));
			setting.setMinTargetSys(Integer.parseInt(txtSysLower.getText().toString()));
			setting.setMaxTargetDia(Integer.parseInt(txtDiaUpper.getText().toString()));
			setting.setMinTargetDia(Integer.parseInt(txtDiaLower.getText().toString()));
			setting.setMaxTargetHR(Integer.parseInt(txtHRUpper.getText().toString()));
			setting.setMinTargetHR(Integer.parseInt(txtHRLower.getText().toString()));
		}
		// Saves even when validation fails; the toggle change and the previously loaded ranges are
		// then what gets written.
		setting.save(getParent());
		return ret;
	}

}

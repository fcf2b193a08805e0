/*
 * Screen that edits the notes of a blood-pressure record handed in through setDataLog and lists
 * that record's selected default tags. setDataLog must be called before the view is built, since
 * onCreateView reads dataLog.notes and dataLog.defaultTags. Tapping the default-tags row pushes
 * BPAddGlobalTagFragment with the same object, and the Done button copies the typed notes into the
 * record, hides the keyboard and pops back to the previous screen.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class BPNotesAndTagsFragment extends BaseFragment {
	/**
	 * Held by reference, so every change here shows up in the screen that passed it in.
	 */
	DataLogBPTracker dataLog;
	public DataLogBPTracker getDataLog() {
		return dataLog;
	}
	public void setDataLog(DataLogBPTracker dataLog) {
		this.dataLog = dataLog;
	}

	TextView lbl_default_Tags = null;
	EditText txtNotes = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_wt_notesandtags, null);
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);

		this.setTitle("Note & Tags");

		TextView lbl = (TextView)view.findViewById(R.id.lbl_default);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl_default_Tags = (TextView) view.findViewById(R.id.lbl_default_tags);		
		lbl_default_Tags.setTypeface(Globals.getInstance().getFont(getParent()));
		txtNotes = (EditText) view.findViewById(R.id.txt_notes);
		// Only non-empty notes pre-fill the field; notes must not be null.
		if (dataLog.notes.length() > 0) {
			txtNotes.setText(dataLog.notes);
		}

		LinearLayout cell = (LinearLayout)view.findViewById(R.id.row_default_tags);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BPAddGlobalTagFragment global = new BPAddGlobalTagFragment();
				global.setDataLog(dataLog);
				getParent().Push(global, true);
			}
		});
		
		// The Done button is built in code and placed as the right item of the navigation bar.
		Button done = new Button(getParent());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		done.setLayoutParams(lp);
		done.setTypeface(Globals.getInstance().getFont(getParent()));
		done.setText("Done");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.setRightItem(done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Typed text reaches dataLog only here, when Done is pressed.
				dataLog.notes = txtNotes.getText().toString();
				BaseFragmentActivity parent = getParent();
				InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);
				getParent().Pop();
			}
		});

		// The tag label is filled once, when the view is created.
		this.createGlobalTagLabels();
		
		return base;
	}

	/**
	 * Joins with commas the tag_name of each selected default tag whose deleted_on is null; e.g.
	 * tags A, B (deleted) and C give "A,C", and an empty list gives an empty label.
	 */
	void createGlobalTagLabels() {
		String text = "";
		for (int i = 0; i < dataLog.defaultTags.size(); i++) {
			DataSelectedDefaultTags gt = dataLog.defaultTags.get(i);
			if (gt.deleted_on == null) {
				if (text.length() == 0) {
					text = gt.defaultTag.tag_name;
				}
				else {
					text = text + "," + gt.defaultTag.tag_name;
				}
			}
		}
		lbl_default_Tags.setText(text);
	}

}

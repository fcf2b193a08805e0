/*
 * Edits the notes of a weight log record handed in by the caller and lists that record's default
 * tags that are not deleted. Tapping the tags row pushes WTAddGlobalTagFragment with the same
 * record. Done copies the note text into the record, hides the keyboard and pops back to the
 * previous screen.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class WTNotesAndTagsFragment extends BaseFragment
{
	
	DataLogWTTracker dataLog;
	TextView lbl_default_Tags=null;
	EditText txtNotes=null;
	
	public DataLogWTTracker getDataLog() {
		return dataLog;
	}

	/**
	 * Must be called before the view is created, because onCreateView reads dataLog.notes and the
	 * tags without a null check.
	 */
	public void setDataLog(DataLogWTTracker dataLog) {
		this.dataLog = dataLog;
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout base=(LinearLayout)super.onCreateView(inflater, container, savedInstanceState);		
		View view=inflater.inflate(R.layout.activity_wt_notesandtags, null);
		LinearLayout content=(LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("Note & Tags");
		TextView lbl=(TextView)view.findViewById(R.id.lbl_default);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl_default_Tags=(TextView)view.findViewById(R.id.lbl_default_tags);
		lbl_default_Tags.setTypeface(Globals.getInstance().getFont(getParent()));
		txtNotes=(EditText)view.findViewById(R.id.txt_notes);
		// Requires notes to be non-null.
		if(dataLog.notes.length()>0)
		{
			txtNotes.setText(dataLog.notes);
		}
		
		
		LinearLayout cell=(LinearLayout)view.findViewById(R.id.row_default_tags);
		cell.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				WTAddGlobalTagFragment global=new WTAddGlobalTagFragment();
				global.setDataLog(dataLog);
				getParent().Push(global,true);
			}
		});

		// Done goes into the navigation bar's right slot. Its height is 32 and its right margin 5,
		// both passed through convertToPixels.
		Button done=(Button)inflater.inflate(R.layout.bar_button,null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		done.setLayoutParams(lp);
		done.setText("Done");	
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.setRightItem(done);
		done.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				//send notes to parent VC
				dataLog.notes=txtNotes.getText().toString();
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);
				
				
				
				getParent().Pop();
			}
		});
		
		
		// Tag labels are built only here, when the view is created.
		createGlobalTagLabels();
		return base;

	}
	
	/**
	 * Joins the tag names with a bare comma and skips entries whose deleted_on is set. Tags A, B
	 * with deleted_on set, and C give "A,C"; no live tags gives an empty label.
	 */
	void createGlobalTagLabels()
	{
		String text="";
		for (int i = 0; i < dataLog.defaultTags.size(); i++) 
		{
			DataSelectedDefaultTags gt = dataLog.defaultTags.get(i);
			
			if (gt.deleted_on == null) 
			{
				if (text.length() == 0) 
				{
					text = gt.defaultTag.tag_name;
				} 
				else 
				{
					text = text + "," + gt.defaultTag.tag_name;
				}
			}
		}
		
		lbl_default_Tags.setText(text);
	}
}

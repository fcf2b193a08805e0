/*
 * Screen of body-measurement input fields with a two-button unit toggle and an action-bar item
 * that opens the filter screen. onCreateView inflates the layout, wires the toggle so each click
 * sets the two buttons' backgrounds to opposite states, and keeps references to the EditText
 * fields. The menu item with id 0 pushes a BodyMetricFilterFragment through the parent's Push.
 * EditStateId, exposed through getEditId and setEditId, defaults to -1 and is not otherwise read
 * in this class.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

public class BodyMetricCompareFragment extends BaseFragment {
	View mainView;
	Button leftBtn;
	Button rightBtn;
	/**
	 * Returns -1 until setEditId has been called.
	 */
	public Integer getEditId() {
		return EditStateId;
	}

	public void setEditId(Integer editId) {
		EditStateId = editId;
	}

	Integer EditStateId = -1;
	EditText editNeck;
	EditText editArmL;
	EditText editWaist;
	EditText editHip;
	EditText editThighL;
	EditText editCalfL;
	EditText editBodyFat;		
	EditText editArmR;		
	EditText editChest;		
	EditText editAbdominal;		
	EditText editThighR;		
	EditText editCalfR;		
	EditText editDressSize;	
	/**
	 * setHasOptionsMenu is called in the constructor so the framework calls onCreateOptionsMenu
	 * for this fragment.
	 */
	public BodyMetricCompareFragment()
	{
		setHasOptionsMenu(true);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the framework attaches the returned view itself.
		mainView = inflater.inflate(R.layout.fragment_body_compare_metrics, null);
		showBack();
		leftBtn = (Button) mainView.findViewById(R.id.leftbtn);
		rightBtn = (Button) mainView.findViewById(R.id.rightbtn);
		
		
		  
		
		leftBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The toggle state is read by comparing the current background with a freshly
				// loaded drawable. When equals reports a match, the left button becomes unselected
				// and the right selected; otherwise the reverse.
				if (leftBtn.getBackground().equals(getResources().getDrawable(R.drawable.lb_kg_left_select))) {
					leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_unselect));
					rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_select));
				} else {
					leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_select));
					rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_unselect));
				}
					
			}
			
		});
		
		
		rightBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same comparison as the left button, against the lb_kg_left_select drawable. A
				// match sets right unselected and left selected; anything else sets right selected
				// and left unselected.
				if (rightBtn.getBackground().equals(getResources().getDrawable(R.drawable.lb_kg_left_select))) {
					rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_unselect));
					leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_select));
				} else {
					rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_right_select));
					leftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.lb_kg_left_unselect));
				}
			}
			
		});
		
		// These references are stored for later reads; nothing in this class reads their text.
		editNeck = (EditText) mainView.findViewById(R.id.editneck);
		editArmL = (EditText) mainView.findViewById(R.id.editarmL);
		editWaist = (EditText) mainView.findViewById(R.id.editwaist);		
		editHip = (EditText) mainView.findViewById(R.id.edithip);			
		editThighL = (EditText) mainView.findViewById(R.id.editthighL);		
		editCalfL = (EditText) mainView.findViewById(R.id.editcalfL);		
		editBodyFat = (EditText) mainView.findViewById(R.id.editbodyfat);		
		editArmR = (EditText) mainView.findViewById(R.id.editarmR);		
		editChest = (EditText) mainView.findViewById(R.id.editchest);		
		editAbdominal = (EditText) mainView.findViewById(R.id.editabdominal);		
		editThighR = (EditText) mainView.findViewById(R.id.editthighR);		
		editCalfR = (EditText) mainView.findViewById(R.id.editcalfR);		
		editDressSize = (EditText) mainView.findViewById(R.id.editdresssize);		

		return mainView;
	} //end method
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// A single always-shown item with id 0 and an empty title, drawn by a custom action-view
		// layout instead of an icon.
		final MenuItem item = menu.add(0, 0, 0, "");
		item.setActionView(R.layout.cell_menu_background).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.getActionView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOptionsItemSelected(item);
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Id 0 matches the item added in onCreateOptionsMenu. After the push, the call still
		// returns the superclass result.
		switch (item.getItemId()) {
		case 0:
			BodyMetricFilterFragment frag = new BodyMetricFilterFragment();
			getParent().Push(frag, true);
			break;

		}
		
		return super.onOptionsItemSelected(item);
	}
	
}

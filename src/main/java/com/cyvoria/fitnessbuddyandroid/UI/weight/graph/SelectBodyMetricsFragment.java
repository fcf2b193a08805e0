/*
 * Shows the body metric names in a single-choice list inside the base fragment's content area so
 * the user can pick one. The shared GENRES list backs both the adapter and the tap handler, so a
 * row position maps straight to a name. The stored choice is read from Globals to seed selectedBM
 * and check its row. The Done button in the navigation bar writes selectedBM back through Globals
 * and then calls Pop on the parent.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.graph;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class SelectBodyMetricsFragment extends BaseFragment {
	ListView mainMenu = null;
	/**
	 * Static, so every instance shares it and it outlives the fragment; its order fixes which name
	 * each row position stands for.
	 */
	private static final ArrayList<String> GENRES = new ArrayList<String>();
	
	/**
	 * Starts as the stored metric and changes when a row is tapped.
	 */
	String selectedBM = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view must be a LinearLayout that contains a content view, because the result is
		// cast and then used without a null check.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		
		View viewMain = inflater.inflate(R.layout.activity_wt_select_body_metrics, null); 
		
		LinearLayout contentLayout = (LinearLayout) base.findViewById(R.id.content);
		contentLayout.addView(viewMain);
		
		// The metric list is shared and filled only once
		if(GENRES.size() < 1){
			GENRES.add("Weight");
			GENRES.add("Abdominal");
	        GENRES.add("Arms");
	        GENRES.add("Body Fat");
	        GENRES.add("Calf");
	        GENRES.add("Chest");
	        GENRES.add("Dress Size");
	        GENRES.add("Hip");
	        GENRES.add("Neck");
	        GENRES.add("Thigh");
	        GENRES.add("Waist");
		}
		
		mainMenu = (ListView) viewMain.findViewById(R.id.listview_bm);
        mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 	
	        	
	        	// Position indexes GENRES directly because the adapter shows that same list, so
	        	// tapping position 2 picks "Arms".
	        	selectedBM = GENRES.get(position);
	        	
	        }
        });
        mainMenu.setAdapter(new BMAdapter(getParent(), GENRES));
        
        Button btnSave = (Button)inflater.inflate(R.layout.bar_button, null);
        // The button's height of 32 and right margin of 5 are each converted to pixels by Globals,
        // using the parent as context.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		btnSave.setLayoutParams(lp);
		
		selectedBM = Globals.getInstance().getSelectedBodyMetric(getParent());
		// The row is found by an exact text match against GENRES, so a stored "Body Fat" checks
		// position 3.
		mainMenu.setItemChecked(GENRES.indexOf(selectedBM), true);

		btnSave.setText("Done");
		
		navigationBar.getRightItem().addView(btnSave);
		
		registerForContextMenu(btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Saves the last tapped row, or the stored value if no row was tapped.
            	Globals.getInstance().setSelectedBodyMetric(getParent(), selectedBM);
            	getParent().Pop();
            }
        });
		
		setTitle("Body Metrics");
		
        return base;
	}
	
	class BMAdapter extends ArrayAdapter<String> {
	    private final Context context;
	    private final ArrayList<String> values;

	    public BMAdapter(Context context, ArrayList<String> values) {
	        super(context, android.R.layout.simple_list_item_single_choice, values);
	        this.context = context;
	        this.values = values;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// The platform single-choice row layout yields a CheckedTextView, which is why the
	    	// cast holds; styling is reapplied on each call because rows may be recycled.
	    	CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
	    	view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	    	
	    	Typeface force = Globals.getInstance().getFont(context);
            view.setTypeface(force);
            view.setTextColor(context.getResources().getColor(R.color.label));
	    	
	        return view;
	    }

	    class ViewHolder {
	        protected TextView text;
	    }
	}
}

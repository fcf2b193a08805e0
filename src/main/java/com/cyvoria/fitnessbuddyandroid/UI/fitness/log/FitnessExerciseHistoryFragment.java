/*
 * Shows the logging history of one exercise: the distinct days it was logged on and, for a chosen
 * day, the sets logged in that range. onCreateView adds this screen's layout into the base
 * fragment's content area and calls refreshDates, which queries the database and fills the dates
 * list through DatesAdapter. Tapping a date parses it back into a Date and calls refreshData,
 * which loads that day's logs into a single hidden-header group of FitnessExerciseAdapter. Tapping
 * a set stores its reading date through Globals and pops the parent. setExercise must be called
 * before the view is created, because refreshDates reads the exercise at once.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FitnessExerciseHistoryFragment extends BaseFragment {
	
	ListView listview_dates = null;
	ExpandableListView listview_logs = null;
	/**
	 * The exercise whose history is shown; it must be non-null by the time onCreateView runs.
	 */
	DataFitnessExercise exercise;
	public IExerciseHistory historyListerner;
	
	
	/**
	 * Callback type for a chosen history log; HistoryPressed receives the selected
	 * DataLogFitnessTracker.
	 */
	public interface IExerciseHistory
	{
		public abstract void HistoryPressed(DataLogFitnessTracker log);
		
	}
	
	public IExerciseHistory getHistoryListerner()
	{
		return historyListerner;
	}
	
	public void setHistoryListerner(IExerciseHistory l)
	{
		historyListerner = l;
	}
	
	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	 
		// The base fragment's own view is reused as the root, with this screen's layout added to
		// its content container; the cast expects that root to be a LinearLayout.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_exercise_history, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		
		listview_dates = (ListView) view.findViewById(R.id.listview_dates);
		listview_logs = (ExpandableListView) view.findViewById(R.id.listview_logs);
		
		setTitle("Exercises");
		
		refreshDates();
	
		return base;
	}

	
	

	
	void refreshDates()
	{
		Database DB = new Database(getParent());
		DataLogFitnessTracker dataLog = new DataLogFitnessTracker();
		String exId = getExercise().ex_id.toString();
		// Exercises with category_id -1 are looked up by uuid and all others by ex_id as text;
		// refreshData applies the same rule.
		if(getExercise().category_id.intValue() == -1)
			exId = getExercise().uuid;
		
		ArrayList<DataLogFitnessTracker> rowsArray = dataLog.getHistoryDataOnExerciseId(exId, getExercise().category_id, DB);
		// The database is disposed of once the rows are loaded; the rest of the method works only
		// on the returned list.
		DB.dispose();
		
		// Collect the distinct dates on which this exercise was logged
		ArrayList<String> categoryList = new ArrayList<String>();
		// Dates are compared as MM/dd/yyyy strings, so several logs on the same day collapse into
		// one entry, and entries keep the order in which the query returned them.
		for(int i = 0; i < rowsArray.size(); i++)
		{
			DataLogFitnessTracker dataLog1 = rowsArray.get(i);
			Date cdate = dataLog1.reading_on;
			String currdate = Globals.getInstance().getFormatedDateString(cdate, "MM/dd/yyyy");
			
			// Both branches add the date when it is new; the empty-list branch only skips the
			// contains check.
			if(categoryList.size() > 0)
			{
				if(!categoryList.contains(currdate))
				{
					categoryList.add(Globals.getInstance().getFormatedDateString(dataLog1.reading_on,"MM/dd/yyyy"));
				}
			}
			else
			{
				categoryList.add(Globals.getInstance().getFormatedDateString(dataLog1.reading_on,"MM/dd/yyyy"));
			}

		}
		
		
        DatesAdapter adapter = new DatesAdapter(getParent(), categoryList);
		
        listview_dates.setAdapter(adapter);
        listview_dates.setOnItemClickListener(dates_onclick);   	
        
        
	}
	
	
	
	void refreshData(Date date)
	{

    	Database DB = new Database(getParent());    	
        // The range ends at getToDate's result for the chosen day and starts where getFromDate
        // places it for "D" and -1, both computed in Globals.
        Date toDate = Globals.getInstance().getToDate(date,getParent());        
        Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
        
        
        String exId = String.format("%d", exercise.ex_id);
		if(exercise.category_id.intValue() == -1)
			exId = exercise.uuid;
		
		
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		// Builds the one-group shape FitnessExerciseAdapter expects, with "key" for the header
		// text and "value" for the rows.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("key", getExercise().exercise_name);
		final ArrayList<DataLogFitnessTracker> val = log.getHistoryDataEx(fromDate, toDate, exId, getExercise().category_id , DB);
		
		data.put("value", val);
		ArrayList<Map<String, Object>>arrayData = new ArrayList<Map<String, Object>>();
		arrayData.add(data);
		DB.dispose();
		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(arrayData, getParent());
        // The group header is hidden and group 0 is expanded, so the sets appear as a flat list.
        adapter.setShowGroup(false);
        listview_logs.setAdapter(adapter);
        listview_logs.expandGroup(0);
        listview_logs.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// val is captured as final, so the click resolves the child position against the
				// same list the adapter shows.
				DataLogFitnessTracker log = val.get(childPosition);		
				Globals.getInstance().setNELogDate(log.reading_on,getParent());
				getParent().Pop();
				// Returning false leaves the click unconsumed, so the list can still apply its own
				// handling.
				return false;
			}
        });
		DB.dispose();
		
	}
	
	
	
    /**
     * Reads the date string at the clicked position from the adapter's list, parses it with the
     * same MM/dd/yyyy pattern and reloads that day's logs.
     */
    private AdapterView.OnItemClickListener dates_onclick =
    		new AdapterView.OnItemClickListener() {
            	@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
            	{
            		DatesAdapter adapater = (DatesAdapter) listview_dates.getAdapter();
        			List<String> list = adapater.getData();
        			String date = list.get(arg2);
        				
            		refreshData(Globals.getInstance().getDateFromString(date,"MM/dd/yyyy"));
    					
            	}

            };	
            
            
        /**
         * Shows each stored MM/dd/yyyy string as month, day and weekday name, in the order of the
         * list it was given.
         */
        public class DatesAdapter extends ArrayAdapter<String>
		{
			private final Activity context;
			private final List<String> list;
			
			public DatesAdapter(Activity context,  List<String> list)
			{
				super(context,R.layout.cell_gradient_simple_4,list);
				
				this.context = context;
				this.list = list;
				
			}
			
			public List<String> getData()
			{
				return list;
			}
			
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				View rowView = view;
				ViewHolder viewHolder;
				
				// Only newly inflated rows get a holder, the font and a hidden checkbox; recycled
				// rows already carry these in their tag.
				if(view == null)
				{
					LayoutInflater inflator = context.getLayoutInflater();
					rowView = inflator.inflate(R.layout.cell_gradient_simple_4, null);
					viewHolder = new ViewHolder();
					viewHolder.text = (TextView) rowView.findViewById(R.id.cell_gradient_simple_title);
					viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
					CheckBox cb = (CheckBox) rowView.findViewById(R.id.cell_gradient_simple_checkbox);
					cb.setVisibility(View.GONE);
					rowView.setTag(viewHolder);
				}
			
				ViewHolder holder = (ViewHolder) rowView.getTag();
				String dVal = list.get(position);
				// Each date is parsed back from MM/dd/yyyy and reformatted with the pattern "MMM
				// dd (EEEE)".
				Date d = Globals.getInstance().getDateFromString(dVal,"MM/dd/yyyy");
				
				holder.text.setText(Globals.getInstance().getFormatedDateString(d,"MMM dd (EEEE)"));
				
				rowView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
				
				return rowView;
			}
			
			

			class ViewHolder
			{
				protected TextView text;
			}
		}	

}

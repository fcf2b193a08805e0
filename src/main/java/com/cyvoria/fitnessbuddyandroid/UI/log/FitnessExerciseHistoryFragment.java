/*
 * Shows the history of one exercise: a list of the dates it was logged on, and the logged sets for
 * the selected date. onCreateView calls refreshDates, which reads the dates from the Database,
 * installs a DatesAdapter and loads the sets for the first date. Tapping a date makes it the only
 * bold row and reloads the sets through refreshData. setExercise has to be called before the view
 * is created, because both queries read the exercise.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FitnessExerciseHistoryFragment extends BaseFragment {

	public IExerciseHistory getHistoryListerner() {
		return historyListerner;
	}

	public void setHistoryListerner(IExerciseHistory historyListerner) {
		this.historyListerner = historyListerner;
	}

	public IExerciseHistory historyListerner;
	DataFitnessExercise exercise;
	TextView tv;
	ListView listview_dates = null;
	ListView listview_logs = null;
	Boolean notify=false;

	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		
		View view = inflater.inflate(R.layout.activity_fitness_exercise_history, null);

		showBack();

		listview_dates = (ListView) view.findViewById(R.id.listview_dates);
		listview_logs = (ListView) view.findViewById(R.id.listview_logs);

		setTitle("Exercise History");

		getParent().invalidateOptionsMenu();
		refreshDates();

		return view;
	}

	/**
	 * Loads the dates for the exercise. Each date is a string of epoch milliseconds, which is
	 * later parsed into a Date.
	 */
	void refreshDates() {

		Database DB = new Database(getParent());
		
		// get the dates this exercise was logged on
		DataLogFitnessTracker dataLog = new DataLogFitnessTracker();

		String exId = getExercise().ex_id.toString();

		// Exercises with category_id -1 are queried by uuid; all others use the numeric ex_id.
		if (getExercise().category_id==-1)
			exId = getExercise().uuid;

		
		ArrayList<String> rowsArray = dataLog
				.getHistoryDataOnExerciseIdByReadingOn(exId,
						getExercise().category_id,DB);

		// The database is closed once the query returns, before the adapter is built.
		DB.dispose();
		
		DatesAdapter adapter = new DatesAdapter(getParent(),
				rowsArray);
		listview_dates.setAdapter(adapter);

		DatesAdapter adapater = (DatesAdapter) listview_dates.getAdapter();

		List<String> list = adapater.getData();

		// Loads the first date's sets, which matches DatesAdapter marking index 0 as selected.
		if (list.size() > 0) {
			Date dx = new Date(Long.parseLong(list.get(0)));
			refreshData(dx);
		}

		listview_dates.setOnItemClickListener(dates_onclick);
	}

	/**
	 * Queries the sets logged for the exercise between fromDate and toDate, both derived through
	 * Globals from the given date.
	 */
	void refreshData(Date date) {
		
		Database DB = new Database(getParent());
		
		Date toDate = Globals.getInstance().getToDate(date,
				getParent());

		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);

		// The id text is chosen the same way as in refreshDates, so both queries refer to the same
		// exercise.
		String exId = String.format("%d", this.exercise.ex_id);

		if (this.exercise.category_id==-1)
			exId = this.exercise.uuid;

		
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		
		ArrayList<DataLogFitnessTracker> val = log.getHistoryDataEx(fromDate, toDate, exId,getExercise().category_id,DB);

		DB.dispose();
		
		// A new adapter is built on every refresh with no delete listener and with editing left
		// false, so its delete buttons stay hidden.
		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(getParent(), 1,
				val);
		listview_logs.setAdapter(adapter);

		DB.dispose();

	}

	/**
	 * The selection is updated before reloading so that the tapped date is drawn in bold.
	 */
	private AdapterView.OnItemClickListener dates_onclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			DatesAdapter adapater = (DatesAdapter) listview_dates.getAdapter();
			
			adapater.setNewSelection(position, true);

			List<String> list = adapater.getData();
			Date dx = new Date(Long.parseLong(list.get(position)));

			refreshData(dx);

		}
	};

	// selection state per date row; the selected row is shown in bold
	HashMap<Integer,Boolean> arrayList;
	
	/**
	 * Lists the date strings, formatted as "MMM dd (EEEE)". It stores the selection in the
	 * fragment's arrayList map, keyed by row index.
	 */
	public class DatesAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final List<String> list;

		public DatesAdapter(Activity context, List<String> list) 
		{
			super(context, R.layout.cell_gradient_simple_4, list);
			this.context = context;
			this.list = list;
			
			
			// Each new adapter resets the shared map and marks only index 0 as selected.
			arrayList=new HashMap<Integer,Boolean>();
			
			for(int i=0;i<list.size();i++)
			{
				if(i==0)
					arrayList.put(i, true);
				else
					arrayList.put(i, false);
					
			}
		}
		
		/**
		 * Marks only position as selected, then notifyDataSetChanged redraws the rows so the bold
		 * text moves to it.
		 */
		public void setNewSelection(int position,boolean value)
		{
			
			for(int i=0;i<list.size();i++)
			{
				
				if(i==position)
					arrayList.put(i, true);
				else
					arrayList.put(i, false);
			}
			
			notifyDataSetChanged();
		}

		public List<String> getData() {
			return this.list;
		}

		class ViewHolder {
			protected TextView text;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.cell_gradient_simple_4, null);

				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view
						.findViewById(R.id.cell_gradient_simple_title);

				final CheckBox check = (CheckBox) view
						.findViewById(R.id.cell_gradient_simple_checkbox);

				// The checkbox is hidden once, when the row is inflated, and recycled rows keep it
				// hidden.
				check.setVisibility(View.GONE);

				view.setTag(viewHolder);
			} else {
				view = convertView;

			}

			ViewHolder holder = (ViewHolder) view.getTag();

			
			
			// The map holds an entry for every index from 0 to size-1, so this lookup unboxes a
			// real value.
			if(arrayList.get(position))
				holder.text.setTypeface(Globals.getInstance().getFontBold(context));
			else
				holder.text.setTypeface(Globals.getInstance().getFont(context));
			
			holder.text.setTag(position);
			String tz = Globals.getInstance().getLocalTimeZoneName();
			Globals.getInstance().getTimeZoneValue(tz);
			
			// The stored string is parsed as epoch milliseconds.
			Date d = new Date(Long.parseLong(list.get(position)));
			
			String s=Globals.getInstance().getFormatedDateString(d, "MMM dd (EEEE)");

			holder.text.setText(s);

			return (view);
		}
	}
	
	public interface IExerciseHistory
	{
		public void HistoryPressed(DataLogFitnessTracker log);
	}
	
	
}

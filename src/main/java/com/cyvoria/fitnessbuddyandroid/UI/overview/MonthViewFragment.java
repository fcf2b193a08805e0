/*
 * Shows a month calendar of logged fitness entries, with an expandable list below it of the
 * entries for one selected day. The selected day is kept in the shared global log date. Menu
 * items, month arrows and cell taps write that date, and refreshData or refreshList then read it
 * back on a background thread. refreshData loads the whole month, hands the days that have entries
 * to the calendar and then calls refreshList. refreshList loads the single day and rebuilds the
 * list adapter. Either load shows a progress dialog only if it runs longer than half a second.
 */
package com.cyvoria.fitnessbuddyandroid.ui.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.CalendarView;
import com.cyvoria.fitnessbuddyandroid.common.Cell;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataTimeline;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseBrowseCategory;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MonthViewFragment extends BaseFragment {
	TextView lblHeadertxt = null;
	Button btn_done = null;
	CalendarView cal = null;
	/**
	 * Each task's onPreExecute posts this runnable with a 500 ms delay, and hideProgress removes
	 * it, so a load that finishes sooner never shows the dialog.
	 */
	Handler handlerProgress = new Handler();
	Runnable progress = new Runnable() {
		public void run() {
			showprogress();
		}
	};
	/**
	 * Both tasks write this from the global log date on their background thread; the UI thread
	 * then reads it for the header text and for stepping months.
	 */
	private Date currentDate;
	private ImageButton btn_previous;
	private ImageButton btn_next;
	/**
	 * Only the day task replaces this list, on the UI thread just before it sets the matching
	 * adapter. The child click listener indexes into it by group position, so it must match the
	 * adapter currently set.
	 */
	private ArrayList<Map<String, Object>> arrayData;
	ExpandableListView mainMenu;
	public ProgressDialog pd;

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the month, which then chains into reloading the day list.
		refreshData();
		}

	public MonthViewFragment() {
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	  Bundle savedInstanceState) {

		// Resets the log date to now each time the view is built, so the first load shows the
		// current month.
		Globals.getInstance().setNELogDate(new Date(),(MainActivity) getParent());
		View view = inflater.inflate(R.layout.activity_fitness_month, null);

		setTitle("Month View");

		 cal  = (CalendarView) view.findViewById(R.id.calendar);
	
		 WindowManager wm = (WindowManager) getParent().getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 int width = display.getWidth();
		 // The cell width is the screen width over seven, rounded up, and the row height is 90% of
		 // it, across six rows. For example, 480 px gives ceil(68.57) = 69, then 69*90/100 = 62 in
		 // integer math, so the calendar is 372 px tall.
		 int screen_cell_width = (int)Math.ceil(width/7.0F);
		 int heightRatio = (screen_cell_width*90)/100;
		 cal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,heightRatio*6));
		 cal.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
			
			@Override
			public void onTouch(Cell cell) {
				// future days fall back to today
				if(cell.getdDate().getTime()<new Date().getTime())
				{
					Globals.getInstance().setNELogDate(cell.getdDate(), (MainActivity)getParent());
				}else
				{
					Globals.getInstance().setNELogDate(new Date(), (MainActivity)getParent());
					
				}
				refreshList();
			}
		});

		mainMenu = (ExpandableListView) view.findViewById(R.id.listview_workout_fitnessworkoutbrowse);

		mainMenu.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Each group map holds its DataTimeline rows under "value". Header rows open the
				// exercise view with controls hidden, and other rows open the log editor for that
				// entry.
				@SuppressWarnings("unchecked")
				ArrayList<DataTimeline> data = (ArrayList<DataTimeline>) arrayData
						.get(groupPosition).get("value");
				DataTimeline log = data.get(childPosition);
				if (log.header == true) {
					// Custom exercises are identified by their custom uuid; all others by
					// exercise_id as a string.
					Intent i = new Intent((MainActivity) getParent(),
	                        ExerciseViewActivity.class);

					if (log.exercise_type.equalsIgnoreCase("custom")) {
						i.putExtra("uuid", log.custom_exericse_uuid);
						i.putExtra("custom", true);
					} else i.putExtra("uuid", log.exercise_id.toString());
					
					i.putExtra("hidecontrols", true);

					startActivity(i);
				} else {
					// Moves the global log date to the entry's own date so the editor opens on
					// that day.
					Globals.getInstance().setNELogDate(log.reading_on,(MainActivity) getParent());
					Intent i = new Intent((MainActivity) getParent(),
							FitnessLogActivity.class);
					
					if (log.exercise_type.equalsIgnoreCase("custom")) {
						i.putExtra("uuid", log.custom_exericse_uuid);
					} else i.putExtra("uuid", log.exercise_id.toString());
					
					i.putExtra("editing", true);
					i.putExtra("categoryid", log.exercise.category_id);
					startActivity(i);

				}

				return true;
			}
		});
		
		RelativeLayout rdb = (RelativeLayout) view.findViewById(R.id.date_bar);
		LinearLayout ll = (LinearLayout) rdb.findViewById(R.id.week_bar);
		
		ll.setVisibility(View.VISIBLE);
		
		 btn_previous = (ImageButton) view.findViewById(R.id.left_button);
		 btn_previous.setOnClickListener(previousDayPressed);
		 btn_next = (ImageButton) view.findViewById(R.id.right_button);
		 btn_next.setOnClickListener(nextDayPressed);

		 lblHeadertxt = (TextView) view.findViewById(R.id.txt_date);
		 lblHeadertxt.setTypeface(Globals.getInstance().getFont((MainActivity) getParent()),Typeface.BOLD);

		this.setHasOptionsMenu(true);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Item ids 0 and 1 here are the ids matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "Today").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, "").setIcon(R.drawable.icon_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 
		 switch (item.getItemId()) {
	        case 0:
	        	//code For Today
	        	Globals.getInstance().setNELogDate(new Date(),(MainActivity) getParent());
	        	cal.goToday();
				refreshData();
	        	break;
	        case 1:
	        	//code for Add
	        	currentDate = Globals.getInstance().getNELogDate((MainActivity) getParent());

				// A log date after now is pulled back to now before the browse screen is pushed.
				if (currentDate.getTime()>new Date().getTime())
				{
					currentDate = new Date();
				}

				Globals.getInstance().setNELogDate(currentDate,(MainActivity) getParent());

    			FitnessExerciseBrowseCategory frag = new FitnessExerciseBrowseCategory();
    			((MainActivity) getParent()).Push(frag);
	        	break;
        }
		 return super.onOptionsItemSelected(item);
	    }
	private OnClickListener previousDayPressed = new OnClickListener() {
		public void onClick(View v) {
			// Despite the listener names, these step by one month using the "M" unit. They move
			// the global date and the calendar together, then reload.
			currentDate = Globals.getInstance().getFromDate(currentDate, "M",-1);
			Globals.getInstance().setNELogDate(currentDate,(MainActivity) getParent());
			cal.previousMonth();
			refreshData();
		}
	};
	private OnClickListener nextDayPressed = new OnClickListener() {
		public void onClick(View v) {
			currentDate = Globals.getInstance().getFromDate(currentDate, "M",1);
			Globals.getInstance().setNELogDate(currentDate,(MainActivity) getParent());
			cal.nextMonth();
			refreshData();
		}
	};

	void refreshList() {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// is chosen. The empty string argument is never read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DisplayRefreshListRecords().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new DisplayRefreshListRecords().execute("");
		}
	}

	// loads the entries of the selected day
	private class DisplayRefreshListRecords extends
			AsyncTask<String, Void, Void> {
		ArrayList<Map<String, Object>> dayData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handlerProgress.postDelayed(progress, 500);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			arrayData = dayData;
			// The adapter is rebuilt from scratch from arrayData after every day load.
			TimelineAdapter adapter = new TimelineAdapter(arrayData,
					(MainActivity) getParent());
			mainMenu.setAdapter(adapter);
		}

		@Override
		protected Void doInBackground(String... params) {

			Database DB = new Database((MainActivity) getParent());
			// Reads the selected date and loads one day, running from one "D" unit before
			// getToDate's result up to that result.
			currentDate = Globals.getInstance().getNELogDate((MainActivity) getParent());
			// should display complete day
			Date toDate = Globals.getInstance().getToDate(
					currentDate, (MainActivity) getParent());
			Date fromDate = Globals.getInstance().getFromDate(toDate,
					"D", -1);

			// load data
			DataTimeline log = new DataTimeline();

			dayData = log.getHistoryData(fromDate, toDate,
					new ArrayList<String>(), false, Globals.getInstance()
							.isPro((MainActivity) getParent()), DB);
			// The database is disposed once the history read returns.
			DB.dispose();
			return null;
		}

	}

	void refreshData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DisplayRecords().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new DisplayRecords().execute("");
		}
	}

	// loads the entries of the selected month and marks their days in the calendar
	private class DisplayRecords extends AsyncTask<String, Void, Void> {
		/**
		 * Filled on the background thread and handed to the calendar in onPostExecute on the UI
		 * thread.
		 */
		final ArrayList<Date> calData = new ArrayList<Date>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handlerProgress.postDelayed(progress, 500);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			// Formats the header as the full month name followed by the four-digit year.
			lblHeadertxt.setText(Globals.getInstance()
					.getFormatedDateString(currentDate, "MMMM yyyy"));
			cal.setCalData(calData);
			// The day load starts only after the month load has finished.
			refreshList();
		}

		@Override
		protected Void doInBackground(String... params) {

			Database DB = new Database((MainActivity) getParent());
			currentDate = Globals.getInstance().getNELogDate((MainActivity) getParent());
			Date toDate = new Date(currentDate.getYear(), currentDate.getMonth() + 1,
					0, 23, 59, 59);
			// The window starts at midnight on the first day of the selected month, built with the
			// deprecated year and month Date constructors.
			Date fromDate = new Date(currentDate.getYear(),
					currentDate.getMonth(), 01);

			// load data
			DataTimeline log = new DataTimeline();

			ArrayList<Map<String, Object>> monthData = log.getHistoryData(fromDate, toDate,
					new ArrayList<String>(), false, Globals.getInstance()
							.isPro((MainActivity) getParent()), DB);

			// A null result leaves calData empty, so no days are marked.
			if (monthData != null)
				for (Map<String, Object> d : monthData) {
					Date d2 = (Date) d.get("reading_on");
					// Drops the time of day so each mark is the midnight of the entry's day. For
					// example, an entry at 18:30 on the 12th becomes the 12th at 00:00, and a day
					// with several entries is added several times.
					Date x = new Date(d2.getYear(), d2.getMonth(),
							d2.getDate());
					calData.add(x);
				}

			DB.dispose();
			return null;
		}
	}

	void showprogress() {

		// Builds a new dialog that cannot be cancelled on the parent activity, replacing the
		// reference in pd.
		pd = new ProgressDialog((MainActivity) getParent());
		pd.setTitle("Loading");
		pd.setMessage("Please wait...");
		pd.setCancelable(false);
		pd.show();
	}

	void hideProgress() {
		// Removing the pending runnable first keeps the dialog from appearing after the load has
		// ended. pd stays null until the first dialog is shown.
		handlerProgress.removeCallbacks(progress);
		if (pd != null)
			pd.dismiss();
	}
}

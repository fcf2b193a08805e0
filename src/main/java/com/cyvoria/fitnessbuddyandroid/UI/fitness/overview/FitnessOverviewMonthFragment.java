/*
 * Shows a month calendar, sized from the screen width, above an expandable list of the selected
 * day's logs. The selected date lives in Globals: month arrows move it by a month and page the
 * calendar, a cell tap sets it to that day, and the Today button resets it. refreshList reloads
 * only the day's list, while refreshData also reloads the month's reading dates, marks them on the
 * calendar and sets the month-and-year header. Choosing the day option pushes
 * FitnessOverviewDayFragment, and the options menu soft-deletes selected logs as in the day view.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.common.CalendarView;
import com.cyvoria.fitnessbuddyandroid.common.Cell;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessExerciseAdapter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FitnessOverviewMonthFragment extends BaseFragment {

	TextView lblHeadertxt = null;
	ExpandableListView mainMenu;

	private ImageButton btn_previous;
	private ImageButton btn_next;

	private Date currentDate;
	private ArrayList<Map<String, Object>> arrayData;

	Button btn_done = null;
	/**
	 * Assigned in onCreateView and used later by the navigation handlers and refreshData, which
	 * all assume it is already set.
	 */
	CalendarView cal = null;

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	public FitnessOverviewMonthFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_fitness_month, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);

		setTitle("");

		cal = (CalendarView) view.findViewById(R.id.calendar);

		WindowManager wm = (WindowManager) getParent().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();

		// A cell is one seventh of the screen width, rounded up, and 90% as tall; the calendar is
		// six rows high. For a width of 720: 720/7f ≈ 102.86, ceil gives 103, 103*90/100 gives 92
		// in integer division, so the height is 552.
		int screen_cell_width = (int) Math.ceil(width / 7f);
		int heightRatio = screen_cell_width * 90 / 100;

		cal.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, heightRatio * 6));

		cal.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
			@Override
			public void onTouch(Cell cell) {

				// Only the list is reloaded; the calendar marks and header stay as they are
				// because refreshList does not touch them.
				Globals.getInstance().setNELogDate(cell.getdDate(), getParent());				
				refreshList();

			}
		});

		mainMenu = (ExpandableListView) view
				.findViewById(R.id.listview_exercise);

		RelativeLayout rdb = (RelativeLayout) view.findViewById(R.id.date_bar);
		LinearLayout lpb = (LinearLayout) rdb.findViewById(R.id.week_bar);
		// The week bar is hidden by default in the layout and is shown only in this view.
		lpb.setVisibility(View.VISIBLE);

		btn_previous = (ImageButton) view.findViewById(R.id.left_button);
		btn_previous.setOnClickListener(previousDayPressed);

		btn_next = (ImageButton) view.findViewById(R.id.right_button);
		btn_next.setOnClickListener(nextDayPressed);

		lblHeadertxt = (TextView) view.findViewById(R.id.txt_date);

		LinearLayout bar_btn = (LinearLayout) view.findViewById(R.id.btn_bar);
		LinearLayout p = (LinearLayout) bar_btn.getParent();
		// The bar is detached from its inflated parent first, since addView on the navigation bar
		// would throw while it still has a parent.
		p.removeView(bar_btn);
		bar_btn.setVisibility(View.VISIBLE);

		Button today = (Button) bar_btn.findViewById(R.id.btn_today);
		today.setText("Today");
		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentDate = new Date();
				Globals.getInstance().setNELogDate(currentDate, getParent());
				// The calendar is moved to today separately, since it keeps its own month and is
				// not driven by the Globals date.
				cal.goToday();
				refreshData();
			}
		});

		navigationBar.getCenterItem().addView(bar_btn);

		RadioGroup rg = (RadioGroup) bar_btn
				.findViewById(R.id.radiogroup_selection);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioDay) {

					// The listener is removed before pushing, so re-checking the button at index 1
					// below does not run this handler again.
					group.setOnCheckedChangeListener(null);
					FitnessOverviewDayFragment frag = new FitnessOverviewDayFragment();
					getParent().Push(frag, false);
					((RadioButton) group.getChildAt(1)).setChecked(true);
				}
			}
		});

		Button add = (Button) bar_btn.findViewById(R.id.btn_add);
		add.setText("");
		add.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.fitness_add_button, 0, 0, 0);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getParent().getTabHost().setCurrentTab(1);
			}
		});

		return base;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onOptionsItemSelected ignores the item id, so any item chosen runs the delete pass.
		menu.add(Menu.FIRST, Menu.FIRST, 1, "Delete Selected logs");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu
				.getExpandableListAdapter();

		boolean flag = false;
		Database DB = new Database(getParent(), true);

		for (Map<String, Object> map : adpater.getData()) {
			ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) map
					.get("value");

			for (DataLogFitnessTracker log : rows) {
				// Soft delete: timestamps are set to now in UTC, the log is marked dirty, and
				// submitChanges writes it.
				if (log.selected) {

					flag = true;
					log.updated_on = Globals.getInstance().convertToUTC(
							new Date(), getParent());
					log.deleted_on = Globals.getInstance().convertToUTC(
							new Date(), getParent());
					log.dirty = true;

					DB.dataLogFitnessTrackers.add(log);
				}
			}
		}

		DB.submitChanges();
		DB.dispose();

		// The list is reloaded only when something was deleted; otherwise the user is told that
		// nothing was selected.
		if (flag) {
			Toast.makeText(getParent(), "Logs deleted", Toast.LENGTH_SHORT)
					.show();
			refreshData();

		} else {
			Toast.makeText(getParent(), "No logs selected", Toast.LENGTH_SHORT)
					.show();
		}

		return super.onOptionsItemSelected(item);
	}

	private View.OnClickListener previousDayPressed = new View.OnClickListener() {

		public void onClick(View v) {

			// The Globals date and the calendar are moved one month in separate calls; both must
			// move together or the marks and header fall out of step with the grid.
			currentDate = Globals.getInstance().getFromDate(currentDate, "M",
					-1);
			Globals.getInstance().setNELogDate(currentDate, getParent());

			cal.previousMonth();
			refreshData();

		}
	};

	private View.OnClickListener nextDayPressed = new View.OnClickListener() {

		public void onClick(View v) {

			currentDate = Globals.getInstance().getFromDate(currentDate, "M", 1);
			Globals.getInstance().setNELogDate(currentDate, getParent());

			cal.nextMonth();
			refreshData();

		}
	};
	
	/**
	 * Runs the same one-day query as refreshData but skips the calendar marks and the header,
	 * which is cheaper on a cell tap.
	 */
	void refreshList(){
		
		Database DB = new Database(getParent());

		currentDate = Globals.getInstance().getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate, getParent());
		Date fromDate = Globals.getInstance()
				.getFromDate(toDate, "D", -1);

		DataLogFitnessTracker log = new DataLogFitnessTracker();
		arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);

		DB.dispose();

		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(arrayData,
				getParent());

		adapter.setShowGroup(true);
		adapter.setShowCategory(true);		
		// Edit mode is forced off because this view has no edit toggle.
		adapter.setEditing(false);		

		mainMenu.setAdapter(adapter);
		mainMenu.setOnChildClickListener(didSelectRow);

		for (int i = 0; i < arrayData.size(); i++) {
			mainMenu.expandGroup(i);
		}
	}

	void refreshData() {

		Database DB = new Database(getParent());

		currentDate = Globals.getInstance().getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate, getParent());
		// The list window ends at getToDate of the selected date and starts one day before that
		// end.
		Date fromDate = Globals.getInstance()
				.getFromDate(toDate, "D", -1);

		DataLogFitnessTracker log = new DataLogFitnessTracker();
		arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);
		
		// The mark range uses the selected year and month, from the 1st to its last day.
		Date fDate = new Date(currentDate.getYear(), currentDate.getMonth(), 1);
		// Day 0 of the next month normalizes to the last day of the selected month, so for
		// February in a leap year the end is the 29th at 23:59:59. getYear and the constructor use
		// the same offset from 1900, so the year is kept.
		Date tDate = new Date(currentDate.getYear(), currentDate.getMonth() + 1, 0, 23, 59, 59);
		ArrayList<Date> cData =  log.getHistoryReadingDates(fDate, tDate, DB);		
		ArrayList<Date> calData = new ArrayList<Date>();
		
		for (Date d : cData) {
			// Each reading date is rebuilt at midnight with its own year, so it can match
			// calendar cells by day.
			Date x = new Date(d.getYear(),d.getMonth(),d.getDate());
			calData.add(x);				
		}		

		DB.dispose();

		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(arrayData,
				getParent());

		adapter.setShowGroup(true);
		adapter.setShowCategory(true);		
		// Each refresh replaces the adapter with edit mode off, which also drops any row
		// selections.
		adapter.setEditing(false);		

		mainMenu.setAdapter(adapter);
		mainMenu.setOnChildClickListener(didSelectRow);

		Date yesterday = Globals.getInstance().getToDate(new Date(),
				getParent());
		Globals.getInstance().addDays(yesterday, -1);

		// The header shows the full month name and four-digit year of the selected date.
		lblHeadertxt.setText(Globals.getInstance().getFormatedDateString(
				currentDate, "MMMM yyyy"));

		for (int i = 0; i < arrayData.size(); i++) {
			mainMenu.expandGroup(i);
		}
		
		// The marks are set last, after the list is rebuilt, and are replaced as a whole on every
		// refresh.
		cal.setCalData(calData);
	}

	private ExpandableListView.OnChildClickListener didSelectRow = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) parent
					.getExpandableListAdapter();
			DataLogFitnessTracker dataLog = (DataLogFitnessTracker) adpater
					.getChild(groupPosition, childPosition);

			FitnessAddLogFragment frag = new FitnessAddLogFragment();
			// Passing no data log and blanking the exercise's parameter values makes the pushed
			// screen start a new entry for that exercise; the blanking mutates the exercise held
			// by this adapter's row.
			frag.setDataLog(null);

			for (DataParamDetail dpd : dataLog.exercise.param_Details) {
				dpd.param_value = "";
			}

			frag.setExercise(dataLog.exercise);
			getParent().Push(frag, true);

			return false;
		}
	};

}

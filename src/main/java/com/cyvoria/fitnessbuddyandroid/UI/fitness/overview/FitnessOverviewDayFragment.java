/*
 * Shows one day's fitness logs, grouped by exercise, in an expandable list. Controls step the day
 * back or forward, jump to today, toggle edit mode and open the add tab. The chosen day is kept in
 * Globals through setNELogDate; each handler writes it there and then calls refreshData, which
 * reads it back, queries the database and rebuilds the adapter. The options menu soft-deletes
 * selected logs, and tapping a row opens FitnessAddLogFragment for that row's exercise.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessExerciseAdapter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FitnessOverviewDayFragment extends BaseFragment {
	TextView lblHeadertxt = null;
	ExpandableListView mainMenu;

	private ImageButton btn_previous;
	private ImageButton btn_next;

	/**
	 * Overwritten from Globals at the start of every refreshData, so handlers must also store
	 * their new date in Globals or the change is lost on refresh.
	 */
	private Date currentDate;
	private ArrayList<Map<String, Object>> arrayData;

	Button btn_done = null;

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded from the database on each resume, so it picks up logs written while
		// another screen was showing.
		refreshData();
	}

	public FitnessOverviewDayFragment() {
		// Without this, onCreateOptionsMenu is not called and the delete item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_fitness_day, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);

		setTitle("");

		mainMenu = (ExpandableListView) view
				.findViewById(R.id.listview_exercise);

		btn_previous = (ImageButton) view.findViewById(R.id.left_button);
		btn_previous.setOnClickListener(previousDayPressed);

		btn_next = (ImageButton) view.findViewById(R.id.right_button);
		btn_next.setOnClickListener(nextDayPressed);

		lblHeadertxt = (TextView) view.findViewById(R.id.txt_date);

		LinearLayout bar_btn = (LinearLayout) view
				.findViewById(R.id.btn_bar);
		// A view can have only one parent, so the bar is detached from the inflated layout before
		// it is added to the navigation bar; addView would throw otherwise.
		LinearLayout p = (LinearLayout) bar_btn.getParent();
		p.removeView(bar_btn);
		bar_btn.setVisibility(View.VISIBLE);

		Button today = (Button) bar_btn.findViewById(R.id.btn_today);

		today.setText("Today");
		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentDate = new Date();
				Globals.getInstance().setNELogDate(currentDate, getParent());

				refreshData();
			}
		});

		navigationBar.getCenterItem().addView(bar_btn);

		RadioGroup rg = (RadioGroup) bar_btn
				.findViewById(R.id.radiogroup_selection);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the month option pops this fragment off the parent's stack instead of
				// pushing a new screen.
				if (checkedId == R.id.radioMonth) {
					getParent().Pop();
				}
			}
		});

		btn_done = (Button) bar_btn.findViewById(R.id.btn_done);
		btn_done.setText("Edit");
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button's own text is the edit-mode flag: "Edit" means not editing.
				// refreshData reads the same text, so a rebuilt adapter keeps the current mode.
				if (btn_done.getText().toString()
						.equalsIgnoreCase("Edit")) {
					FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu
							.getExpandableListAdapter();
					adpater.setEditing(true);
					adpater.notifyDataSetChanged();
					btn_done.setText("Done");
				} else {
					FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu
							.getExpandableListAdapter();
					adpater.setEditing(false);
					btn_done.setText("Edit");
					adpater.notifyDataSetChanged();
				}
			}
		});

		Button add = (Button) bar_btn.findViewById(R.id.btn_add);
		add.setText("");
		add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_add_button, 0, 0, 0);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches the parent's tab host to the tab at index 1.
				getParent().getTabHost().setCurrentTab(1);				
			}
		});
		return base;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onOptionsItemSelected does not check which item was chosen; it runs the delete pass on
		// any selection.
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
				// Deletion is soft: the log gets deleted_on and updated_on set to now in UTC and
				// is marked dirty, then it is queued on the tracker collection for submitChanges
				// to write.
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

		// Changes are submitted and the database disposed even when nothing was selected; only the
		// refresh below depends on the flag.
		DB.submitChanges();
		DB.dispose();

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

			// getFromDate with "D" and -1 moves one day back; the result is stored in Globals
			// because refreshData reads the date from there.
			currentDate = Globals.getInstance().getFromDate(currentDate, "D",
					-1);
			Globals.getInstance().setNELogDate(currentDate, getParent());

			refreshData();
		}
	};

	private View.OnClickListener nextDayPressed = new View.OnClickListener() {

		public void onClick(View v) {

			currentDate = Globals.getInstance().getFromDate(currentDate, "D", 1);
			Globals.getInstance().setNELogDate(currentDate, getParent());

			refreshData();

		}
	};

	void refreshData() {

		Database DB = new Database(getParent());

		// The query window ends at getToDate of the stored date and starts one day before that
		// end.
		currentDate = Globals.getInstance().getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate, getParent());
		Date fromDate = Globals.getInstance()
				.getFromDate(toDate, "D", -1);

		DataLogFitnessTracker log = new DataLogFitnessTracker();
		arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);

		DB.dispose();

		// A fresh adapter is built on every refresh, so row selections held by the previous
		// adapter are dropped.
		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(arrayData,
				getParent());

		adapter.setShowGroup(true);
		adapter.setShowCategory(true);
		
		// Case-insensitive check against the button text, so "Edit" matches and the new adapter
		// starts out of edit mode.
		if (btn_done.getText().toString().equalsIgnoreCase("edit")) {
			adapter.setEditing(false);
		} else {
			adapter.setEditing(true);
		}

		mainMenu.setAdapter(adapter);
		mainMenu.setOnChildClickListener(didSelectRow);

		Date yesterday = Globals.getInstance().getToDate(new Date(),
				getParent());
		Globals.getInstance().addDays(yesterday, -1);

		// The header comes from Globals' own string for the stored date, not from currentDate.
		lblHeadertxt.setText(Globals.getInstance().getNEDateString(getParent()));

		// Every group is expanded after setAdapter so all logs show without tapping a header.
		for (int i = 0; i < arrayData.size(); i++) {
			mainMenu.expandGroup(i);
		}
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
			// No data log is passed, and the exercise's parameter values are blanked, so the
			// pushed screen starts a new entry for the exercise rather than editing the tapped
			// log. The blanking changes the exercise object held in this adapter's data.
			frag.setDataLog(null);

			for (DataParamDetail dpd : dataLog.exercise.param_Details) {
				dpd.param_value = "";
			}

			frag.setExercise(dataLog.exercise);
			getParent().Push(frag, true);

			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};

}

/*
 * Shows the fitness logs for the selected day as an expandable list grouped by exercise, and
 * exports the same entries either as a CSV file attachment or as an HTML table through Android
 * send intents. refreshData queries the database between a from and a to date derived from
 * selectedDate and stores the groups in arrayData. The delete callback, the group click handler
 * and both export generators all read that shared arrayData. The editing flag is toggled from the
 * options menu, pushed into the adapter, and the menu is rebuilt so that Edit and Done swap. The
 * scroll position is saved in onSaveInstanceState and reapplied in onResume after the data has
 * been reloaded.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;
import com.cyvoria.fitnessbuddyandroid.ui.log.FitnessLogActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FitnessHistoryOverviewFragment extends BaseFragment {

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
	 * the same strings or the restored values fall back to defaults.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Stays null until a state has been saved or restored, and onResume only restores the list
	 * state when it is set.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, so setSelectionFromTop can return to a
	 * partly scrolled row; e.g. row 5 with top -40 is shown again 40 pixels above the list edge.
	 */
	private int mItemPosition = 0;

	/**
	 * Must be set before onCreateView and onResume run, because the title and the date range in
	 * refreshData are both derived from it.
	 */
	private Date selectedDate;
	/**
	 * Each map holds, under "value", an ArrayList of DataLogFitnessTracker for one exercise;
	 * element 0 supplies headers and group-click targets, so a group may not be empty.
	 */
	private ArrayList<Map<String, Object>> arrayData;
	ExpandableListView mainMenu;

	public FitnessHistoryOverviewFragment() {
		// Enabling the options menu here makes the host call onCreateOptionsMenu for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded first so that the saved list state and positions are applied to the
		// freshly set adapter.
		this.refreshData();
		if (mListState != null) {
			mainMenu.onRestoreInstanceState(mListState);
		}
		// Also runs when nothing was saved; with both positions at 0 the list starts at the top.
		mainMenu.setSelectionFromTop(mListPosition, mItemPosition);
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.activity_fitness_history_overview, null);
		// The pattern gives the weekday, the short month and the day of the selected date.
		setTitle(Globals.getInstance().getFormatedDateString(
				this.getSelectedDate(), "EEEE, MMM dd"));
		// Every other method reaches the list through mainMenu, so the view must be created before
		// they run.
		mainMenu = (ExpandableListView) view
				.findViewById(R.id.listview_exercise);
		showBack();
		return view;
	}

	/**
	 * Reads back the three values written by onSaveInstanceState; Bundle.getInt yields 0 for an
	 * absent key, which scrolls to the top.
	 */
	protected void onRestoreInstanceState(Bundle state) {
		mListState = state.getParcelable(LIST_STATE_KEY);
		mListPosition = state.getInt(LIST_POSITION_KEY);
		mItemPosition = state.getInt(ITEM_POSITION_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Save list state
		mListState = mainMenu.onSaveInstanceState();
		state.putParcelable(LIST_STATE_KEY, mListState);

		// Save list position
		mListPosition = mainMenu.getFirstVisiblePosition();
		state.putInt(LIST_POSITION_KEY, mListPosition);

		// Save scroll position
		View itemView = mainMenu.getChildAt(0);
		// getChildAt(0) is null when no row is laid out, so the offset falls back to 0.
		mItemPosition = itemView == null ? 0 : itemView.getTop();
		state.putInt(ITEM_POSITION_KEY, mItemPosition);
	}

	/**
	 * Survives refreshData because each new adapter receives it, and decides whether the Edit or
	 * the Done item is added to the menu.
	 */
	boolean editing = false;
	TextView lblHeadertxt = null;
	Button btn_done = null;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids 1, 2 and 3 are the values matched in onOptionsItemSelected; the export icon is
		// always present.
		menu.add(0, 1, 0, "").setIcon(R.drawable.export_icon).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (!editing) {
			menu.add(0, 2, 0, "Edit").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(0, 3, 0, "Done").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Edit and Done push the flag into the current adapter, redraw its rows, and invalidate
		// the menu so onCreateOptionsMenu runs again and swaps the button.
		switch (item.getItemId()) {
		case 1:
			sendCSVEmail();
			break;
		case 2:
			editing = true;
			FitnessHistoryExerciseAdapter adpater = (FitnessHistoryExerciseAdapter) mainMenu
					.getExpandableListAdapter();
			adpater.setEditing(editing);
			adpater.notifyDataSetChanged();
			getParent().invalidateOptionsMenu();
			break;
		case 3:
			editing = false;
			adpater = (FitnessHistoryExerciseAdapter) mainMenu
					.getExpandableListAdapter();
			adpater.setEditing(editing);
			adpater.notifyDataSetChanged();
			getParent().invalidateOptionsMenu();
			break;
		// Home returns false here, so the event is left to the activity or other handlers.
		case android.R.id.home:
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}

		// Cases 1 to 3 leave handled false; only the default branch reports what the superclass
		// returned.
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Export Options");
		// All three entries use the view's id as item id, so they can only be told apart by their
		// titles.
		menu.add(0, v.getId(), 0, "CSV");
		menu.add(0, v.getId(), 0, "Text");
		menu.add(0, v.getId(), 0, "CSV & Text");

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Only the "Text" entry leads to an export, with the HTML built from arrayData sent as the
		// message body; the other titles do nothing and still report the event as consumed.
		if (item.getTitle() == "Text") {
			sendEmail(this.exportHTMLData().toString(), "text/html");
		}

		return true;
	}

	/**
	 * Builds an ACTION_SEND intent with the given MIME type, an empty recipient and subject, and a
	 * body rendered from HTML by Html.fromHtml, then lets the user pick the app through a chooser.
	 */
	void sendEmail(String data, String Type) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType(Type);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(data));

		startActivity(Intent.createChooser(emailIntent, "Export"));
	}

	/**
	 * Writes the CSV to export.csv in a folder under external storage, replacing any earlier
	 * export, then shares it as a stream attachment. If storage is not writable the file stays
	 * null and nothing is sent; if the file cannot be opened the method returns before sending.
	 */
	void sendCSVEmail() {
		String data = this.exportCSVData().toString();

		File file = null;

		File root = Environment.getExternalStorageDirectory();

		if (root.canWrite()) {
			File dir = new File(root.getAbsolutePath()
					+ "/FitnessBuddy/PersonData");
			dir.mkdirs();
			file = new File(dir, "export.csv");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			try {
				out.write(data.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the file keeps the send step from attaching a partly written export,
				// while the close below still runs.
				file = null;
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (file == null)
			return;
		// The attachment is referenced by a file URI built from the path on external storage.
		Uri uri = Uri.fromFile(file);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.setType("text/html");
		startActivity(sendIntent);
	}

	/**
	 * Exports whatever arrayData refreshData last loaded, so it must have run; the date heading
	 * comes from getNELogDate rather than from selectedDate.
	 */
	StringBuilder exportCSVData() {
		Database DB = new Database(getParent());

		DataLogFitnessTracker log = new DataLogFitnessTracker();
		StringBuilder exportData = new StringBuilder();

		exportData.append(generateLogsCSV(this.arrayData, Globals
				.getInstance().getNELogDate(this.getParent())));

		return exportData;

	}

	/**
	 * Emits one date line, then for each exercise a header row (quoted name, Set Count, one column
	 * per parameter, Notes) followed by one row per log. Each log row starts with an empty cell
	 * under the name column and then a descending set number.
	 */
	StringBuilder generateLogsCSV(ArrayList<Map<String, Object>> list,
			Date date) {

		StringBuilder data = new StringBuilder();

		// The pattern wraps the date in double quotes, so the comma inside it stays in one CSV
		// field, and ends the line.
		data.append(Globals.getInstance().getFormatedDateString(date,
				"\"MMM dd, yyyy\"\n"));

		// Values are parsed with the default locale's NumberFormat; the one-digit limit only
		// affects formatting, and a ParseException is caught per cell below.
		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(1);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> exercises = list.get(i);

			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>) exercises
					.get("value");
			// The header uses the first log's parameter list, and later rows are written in their
			// own list order under it.
			DataLogFitnessTracker log = eData.get(0);
			data.append(csvQuote(log.exercise.exercise_name) + ",");
			data.append("Set Count,");
			Context c = this.getParent();
			for (int k = 0; k < log.exercise.param_Details.size(); k++) {
				String unit = "";
				DataParamDetail pDetail = log.exercise.param_Details.get(k);
				// Duration gets no unit in the header because it is written as hh:mm:ss.
				if (pDetail.param_name.equalsIgnoreCase("weight")) {
					if (Globals.getInstance().getWeightUnits(c)
							.equalsIgnoreCase("lbs"))
						unit = "lbs";
					else
						unit = "kgs";
				} else if (pDetail.param_name.equalsIgnoreCase("duration")) {
					// duration is written as hh:mm:ss without a unit
				} else if (pDetail.param_name.equalsIgnoreCase("distance")) {
					if (Globals.getInstance().getDistanceUnits(c)
							.equalsIgnoreCase("miles"))
						unit = "miles";
					else
						unit = "kms";
				} else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
					if (Globals.getInstance().getElevationUnits(c)
							.equalsIgnoreCase("yards"))
						unit = "yards";
					else
						unit = "meter";
				} else if (pDetail.param_name.equalsIgnoreCase("speed")) {
					if (Globals.getInstance().getSpeedUnits(c)
							.equalsIgnoreCase("mi/hr"))
						unit = "mi/hr";
					else
						unit = "km/hr";
				}

				if (unit.length() > 0) {
					data.append(pDetail.param_name + "(" + unit + "),");
				} else {
					data.append(pDetail.param_name + ",");
				}

			}
			data.append("Notes\n");

			for (int j = 0; j < eData.size(); j++) {

				DataLogFitnessTracker row = eData
						.get(j);
				// Set numbers count down: with 4 logs, the rows get 4, 3, 2, 1.
				data.append(String.format(",%d,", eData.size() - j));
				for (int k = 0; k < row.exercise.param_Details.size(); k++) {
					try {
						DataParamDetail pDetail = row.exercise.param_Details
								.get(k);
						String value = "";
						if (pDetail.param_name.equalsIgnoreCase("weight")) {
							float orgValue = ns.parse(pDetail.param_value)
									.floatValue();
							float pvalue = 0;
							// Stored weight is treated as kgs and converted only when the user
							// prefers lbs; distance, elevation and speed below follow the same
							// rule with kms, meters and km/hr.
							if (Globals.getInstance().getWeightUnits(c)
									.equalsIgnoreCase("lbs"))
								pvalue = Globals
										.getInstance()
										.kgs_lbs(
												ns.parse(pDetail.param_value)
														.floatValue());
							else
								pvalue = ns.parse(pDetail.param_value)
										.floatValue();
							// A negative value is written as the placeholder "- "; otherwise one
							// decimal is kept, e.g. 72.46 becomes 72.5.
							if (pvalue < 0)
								value = value + "- ";
							else
								value = value + String.format("%.1f", pvalue);
						} else if (pDetail.param_name.equalsIgnoreCase("duration")) {
							// The stored duration is read as minutes and rounded to whole seconds;
							// e.g. 90.5 gives 5430 seconds, which formats as 01:30:30.
							int secs = Math.round(Globals.getInstance()
									.tryParseFloat(pDetail.param_value) * 60);
							String dur = "";
							if (secs <= 0)
								dur = "";
							else {
								int hour = (int) Math.floor(secs / 3600);
								int min = (secs / 60) % 60;
								int s = (secs % 60);
								dur = String.format("%02d:%02d:%02d", hour,
										min, s);
							}

							// Zero gives an empty cell, a negative value gives "- ".
							if (secs < 0)
								value = value + "- ";
							else
								value = value + dur;
						} else if (pDetail.param_name.equalsIgnoreCase("distance")) {
							float orgValue = ns.parse(pDetail.param_value)
									.floatValue();
							float pvalue = 0;
							if (Globals.getInstance().getDistanceUnits(c)
									.equalsIgnoreCase("miles"))
								pvalue = Globals
										.getInstance()
										.kms_miles(
												ns.parse(pDetail.param_value)
														.floatValue());
							else
								pvalue = ns.parse(pDetail.param_value)
										.floatValue();
							if (pvalue < 0)
								value = value + "- ";
							else
								value = value + String.format("%.1f", pvalue);
						} else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
							float orgValue = ns.parse(pDetail.param_value)
									.floatValue();
							float pvalue = 0;
							if (Globals.getInstance().getElevationUnits(c)
									.equalsIgnoreCase("yards"))
								pvalue = Globals
										.getInstance()
										.meter_yards(
												ns.parse(pDetail.param_value)
														.floatValue());
							else
								pvalue = ns.parse(pDetail.param_value)
										.floatValue();
							if (pvalue < 0)
								value = value + "- ";
							else
								value = value + String.format("%.1f", pvalue);
						} else if (pDetail.param_name.equalsIgnoreCase("speed")) {
							float orgValue = ns.parse(pDetail.param_value)
									.floatValue();
							float pvalue = 0;
							if (Globals.getInstance().getSpeedUnits(c)
									.equalsIgnoreCase("mi/hr"))
								pvalue = Globals.getInstance().kmhr_mihr(
										Float.parseFloat(pDetail.param_value));
							else
								pvalue = Float
										.parseFloat(pDetail.param_value);
							if (pvalue < 0)
								value = value + "- ";
							else
								value = value + String.format("%.1f", pvalue);
						} else {
							// Other parameters are copied unchanged unless they parse to a
							// negative number.
							if (Globals.getInstance().tryParseFloat(
									pDetail.param_value) < 0)
								value += "- ";
							else
								value += pDetail.param_value;

						}
						data.append(value + ",");
					} catch (Exception ex) {
						ex.printStackTrace();
						data.append(",");
					}
				}
				// Notes are quoted so that commas, quotes or line breaks inside them stay in one
				// field.
				data.append(csvQuote(row.notes) + "\n");

			}
		}
		return data;
	}

	/**
	 * Wraps the rows in an html element with inline styles and an outer full-width table; class t
	 * gives each exercise's inner table its solid border.
	 */
	StringBuilder exportHTMLData() {
		Database DB = new Database(getParent());

		DataLogFitnessTracker log = new DataLogFitnessTracker();
		StringBuilder exportData = new StringBuilder();
		exportData.append("<html>");

		exportData
				.append("<style>.t {border-color: #000000;border-width: 1px 1px 1px 1px;border-style: solid;}  td{text-align:center;font-family:Helvetica;font-weight:normal;font-size:11px;}"
						+ " th{font-family:Helvetica;font-weight:strong;font-size:11px;}"
						+ " .red{color:red;} "
						+ "</style>");
		exportData
				.append("<table  cellpadding=0 cellspacing=0 width='100%' >");

		exportData.append(generateLogsHTML(this.arrayData, Globals
				.getInstance().getNELogDate(this.getParent())));

		exportData.append("</table></html>");
		return exportData;

	}

	/**
	 * Doubles every embedded quote and wraps the whole value in quotes, e.g. He said "go" becomes
	 * "He said ""go"""; String.valueOf turns null into the text null.
	 */
	private static String csvQuote(String s) {
		return "\"" + String.valueOf(s).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Mirrors generateLogsCSV as nested tables, one bordered table per exercise. Values here are
	 * parsed with Float.parseFloat without a per-cell catch, so one unparsable value aborts the
	 * whole HTML export.
	 */
	StringBuilder generateLogsHTML(ArrayList<Map<String, Object>> list,
			Date date) {

		StringBuilder data = new StringBuilder();

		data.append("<tr><td align='left'>");
		// The date row reuses the CSV pattern, so its quotes appear literally in the cell.
		data.append(Globals.getInstance().getFormatedDateString(date,
				"\"MMM dd, yyyy\"\n"));
		data.append("</td></tr>");

		for (int i = 0; i < list.size(); i++) {
			data.append("<tr><td><table border=1 cellpadding=0 cellspacing=0 width='100%' class='t'><tr>");
			Map<String, Object> exercises = list.get(i);

			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>) exercises
					.get("value");
			DataLogFitnessTracker log = eData.get(0);
			data.append("<th>" + log.exercise.exercise_name + "</th>");
			data.append("<th>Set Count</th>");
			Context c = this.getParent();
			for (int k = 0; k < log.exercise.param_Details.size(); k++) {
				String unit = "";
				DataParamDetail pDetail = log.exercise.param_Details.get(k);
				if (pDetail.param_name.equalsIgnoreCase("weight")) {
					if (Globals.getInstance().getWeightUnits(c)
							.equalsIgnoreCase("lbs"))
						unit = "lbs";
					else
						unit = "kgs";
				} else if (pDetail.param_name.equalsIgnoreCase("duration")) {
					if (Globals.getInstance().getWeightUnits(c)
							.equalsIgnoreCase("hours"))
						unit = "hours";
					else
						unit = "mins";
				} else if (pDetail.param_name.equalsIgnoreCase("distance")) {
					if (Globals.getInstance().getDistanceUnits(c)
							.equalsIgnoreCase("miles"))
						unit = "miles";
					else
						unit = "kms";
				} else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
					if (Globals.getInstance().getElevationUnits(c)
							.equalsIgnoreCase("yards"))
						unit = "yards";
					else
						unit = "meter";
				} else if (pDetail.param_name.equalsIgnoreCase("speed")) {
					if (Globals.getInstance().getSpeedUnits(c)
							.equalsIgnoreCase("mi/hr"))
						unit = "mi/hr";
					else
						unit = "km/hr";
				}
				if (unit.length() < 1)
					data.append("<th>" + pDetail.param_name + "</th>");
				else
					data.append("<th>" + pDetail.param_name + "(" + unit
							+ ")</th>");
			}
			data.append("<th>Notes</th></tr>");

			for (int j = 0; j < eData.size(); j++) {

				DataLogFitnessTracker row = eData
						.get(j);
				// The leading blank cell sits under the exercise-name header so that the values
				// line up with their columns.
				data.append("<tr><td>&nbsp;</td>");
				data.append("<td>" + String.format("%d", eData.size() - j)
						+ "</td>");
				for (int k = 0; k < row.exercise.param_Details.size(); k++) {
					DataParamDetail pDetail = row.exercise.param_Details
							.get(k);
					String value = "";
					if (pDetail.param_name.equalsIgnoreCase("weight")) {
						float orgValue = Float
								.parseFloat(pDetail.param_value);
						float pvalue = 0;
						if (Globals.getInstance().getWeightUnits(c)
								.equalsIgnoreCase("lbs"))
							pvalue = Globals.getInstance().kgs_lbs(
									Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						if (pvalue < 0)
							value = value + "- ";
						else
							value = value + String.format("%.1f", pvalue);
					} else if (pDetail.param_name.equalsIgnoreCase("duration")) {
						float orgValue = Float
								.parseFloat(pDetail.param_value);
						float pvalue = 0;
						if (Globals.getInstance().getWeightUnits(c)
								.equalsIgnoreCase("hours"))
							pvalue = Globals.getInstance().mins_hours(
									Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						if (pvalue < 0)
							value = value + "- ";
						else
							value = value + String.format("%.1f", pvalue);
					} else if (pDetail.param_name.equalsIgnoreCase("distance")) {
						float orgValue = Float
								.parseFloat(pDetail.param_value);
						float pvalue = 0;
						if (Globals.getInstance().getDistanceUnits(c)
								.equalsIgnoreCase("miles"))
							pvalue = Globals.getInstance().kms_miles(
									Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						if (pvalue < 0)
							value = value + "- ";
						else
							value = value + String.format("%.1f", pvalue);
					} else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
						float orgValue = Float
								.parseFloat(pDetail.param_value);
						float pvalue = 0;
						if (Globals.getInstance().getElevationUnits(c)
								.equalsIgnoreCase("yards"))
							pvalue = Globals.getInstance().meter_yards(
									Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						if (pvalue < 0)
							value = value + "- ";
						else
							value = value + String.format("%.1f", pvalue);
					} else if (pDetail.param_name.equalsIgnoreCase("speed")) {
						float orgValue = Float
								.parseFloat(pDetail.param_value);
						float pvalue = 0;
						if (Globals.getInstance().getSpeedUnits(c)
								.equalsIgnoreCase("mi/hr"))
							pvalue = Globals.getInstance().kmhr_mihr(
									Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						if (pvalue < 0)
							value = value + "- ";
						else
							value = value + String.format("%.1f", pvalue);
					} else {

						// Parameters without a known name are shown with one decimal after
						// tryParseFloat.
						if (Globals.getInstance().tryParseFloat(pDetail.param_value) < 0)

							value = value + "- ";
						else
							value = value
									+ String.format("%.1f",
											(Globals.getInstance().tryParseFloat(pDetail.param_value)));

					}
					data.append("<td>" + value + "</td>");

				}
				data.append("<td>" + row.notes + "</td></tr>");
			}
			// Closes the exercise's inner table and its outer row, then adds an empty spacer row
			// before the next exercise.
			data.append("</td></tr></table></td></tr>");
			data.append("<tr><td>&nbsp;</td></tr>");
		}
		return data;
	}

	/**
	 * Queries the logs, disposes the database before building the adapter, and then replaces the
	 * adapter on each call, which is why groups are re-expanded and listeners are reattached every
	 * time.
	 */
	void refreshData() {
		Database DB = new Database(this.getParent());
		Date toDate = Globals.getInstance().getToDate(this.selectedDate,
				this.getParent());
		// The from date is computed from the resolved to date with a "D" step of -1.
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);
		DB.dispose();

		FitnessHistoryExerciseAdapter adapter = new FitnessHistoryExerciseAdapter(
				arrayData, this.getParent());
		adapter.setShowGroup(true);
		adapter.setShowCategory(true);
		adapter.setDeleteListener(new FitnessHistoryExerciseAdapter.ILogDelete() {

			@Override
			public void onDelete(int childPosition, int groupPosition) {
				// The first visible position is captured before the reload so the list can be
				// returned near the same place afterwards.
				int pos = mainMenu.getFirstVisiblePosition();

				ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>) arrayData
						.get(groupPosition).get("value");

				// A separate Database instance, opened with the extra true argument, is used for
				// this write and disposed after it.
				Database DB = new Database(getParent(), true);
				DataLogFitnessTracker log = eData.get(childPosition);

				// Soft delete: mark the log deleted and dirty so it gets synced
				log.deleted_on = Globals.getInstance().convertToUTC(
						new Date(), getParent());
				log.updated_on = Globals.getInstance().convertToUTC(
						new Date(), getParent());
				log.dirty = true;

				DB.dataLogFitnessTrackers.add(log);
				DB.submitChanges();
				DB.dispose();
				// The reload rebuilds arrayData and the adapter so the list reflects the deletion.
				refreshData();

				mainMenu.setSelection(pos);
			}
		});
		// Carries the current edit mode into the new adapter so a reload does not leave edit mode.
		adapter.setEditing(editing);
		mainMenu.setAdapter(adapter);

		mainMenu.setOnChildClickListener(didSelectRow);
		// Every group is expanded so all logged sets are visible without a tap.
		for (int i = 0; i < arrayData.size(); i++) {
			mainMenu.expandGroup(i);
		}
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) arrayData.get(groupPosition).get("value");
				DataFitnessExercise ex =rows.get(0).exercise;
				Intent i = new Intent(getParent(), ExerciseViewActivity.class);
				// A category_id of -1 marks a custom exercise, which is identified by its uuid;
				// any other exercise is passed by ex_id, with the custom extra set to match.
				if(ex.category_id != -1)
				{
					i.putExtra("uuid", ""+ ex.ex_id);
					i.putExtra("hidecontrols", true);
					i.putExtra("custom", false);
				}
				else
				{
					i.putExtra("uuid", ""+ ex.uuid);
					i.putExtra("hidecontrols", true);
					i.putExtra("custom", true);
				}
				startActivity(i);
				// Returning true consumes the click, so the group is not collapsed by the default
				// handling.
				return true;
			}
		});
	}

	/**
	 * Opens the log editor for the tapped set; custom exercises are identified by the log's custom
	 * uuid, others by exercise_id as text, and the category id is passed along.
	 */
	private ExpandableListView.OnChildClickListener didSelectRow = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			FitnessHistoryExerciseAdapter adpater = (FitnessHistoryExerciseAdapter) parent
					.getExpandableListAdapter();
			
			DataLogFitnessTracker dataLog = (DataLogFitnessTracker) adpater
					.getChild(groupPosition, childPosition);

			Intent i = new Intent(getParent(), FitnessLogActivity.class);
			if (dataLog.exercise_type.equalsIgnoreCase("custom"))
				i.putExtra("uuid", dataLog.custom_exericse_uuid);
			else
				i.putExtra("uuid", dataLog.exercise_id.toString());
			i.putExtra("editing", false);
			i.putExtra("categoryid", dataLog.exercise.category_id);
			startActivity(i);
			// Returning false leaves the click unconsumed for the list's default handling.
			return false;
		}
	};

}

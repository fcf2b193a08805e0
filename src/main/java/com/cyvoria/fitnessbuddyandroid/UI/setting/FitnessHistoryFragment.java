/*
 * Lists the timestamps of logged fitness history within a chosen time range, opens a detail screen
 * for a tapped entry, and exports the listed entries as a CSV file. onCreateView finds the list
 * view and calls DrawDataTable, which queries the database and installs a fresh DatesAdapter. The
 * action-bar items call DrawDataTable again with another range index. Export reads the timestamp
 * strings back from that adapter; exportCSVData then loads each day's logs and generateLogsCSV
 * formats them, and sendCSVEmail writes the text to external storage and starts a send intent. The
 * list view and its current adapter are the state that both export and item clicks depend on.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FitnessHistoryFragment extends  BaseFragment  {
	
	/**
	 * Strings returned by getHistoryDataOrderReadingOnByUTC, each parsed with Long.parseLong as
	 * milliseconds since the epoch. DrawDataTable replaces the list only for indexes 1 to 5; any
	 * other index keeps the previous value, which starts as null.
	 */
	ArrayList<String> historyData = null;
	/**
	 * Must be assigned in onCreateView before DrawDataTable runs, because DrawDataTable calls
	 * setAdapter on it and export reads its adapter.
	 */
	ListView mainMenu = null;
		
	/**
	 * setHasOptionsMenu must be called so the framework calls onCreateOptionsMenu and
	 * onOptionsItemSelected for this fragment.
	 */
	public FitnessHistoryFragment()
	{
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout baseLayout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.activity_fitness_history, null);
	
		setTitle("History");
		showBack();
		
		this.mainMenu = (ListView) view.findViewById(R.id.listview_dates);
		
		// Index 1 selects the last seven days.
		DrawDataTable(1);
	
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
	    // Each item id is also the range index passed to DrawDataTable: 1 is 7 days, 3 is 30, 4 is
	    // 90 and 5 is all history. Id 6 is the icon-only export action.
	    MenuItem item1 = menu.add(Menu.NONE, 1, Menu.NONE, "7D");
	    item1.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    MenuItem item2 = menu.add(Menu.NONE, 3, Menu.NONE, "30D");
	    item2.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    MenuItem item3 = menu.add(Menu.NONE, 4, Menu.NONE, "90D");
	    item3.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    MenuItem item4 = menu.add(Menu.NONE, 5, Menu.NONE, "All");
	    item4.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	
	    MenuItem item5 = menu.add(Menu.NONE, 6, Menu.NONE, "");
	    item5.setIcon(R.drawable.export_icon);
	    item5.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		// The numeric ids leave result false, as does home, so only unknown ids are passed to the
		// superclass.
		switch(item.getItemId()){
		    case 1:
		    	DrawDataTable(1);
		        break;
		    case 2:
		    	DrawDataTable(2);
		        break;
		    case 3:
		    	DrawDataTable(3);
		        break;
		    case 4:
		    	DrawDataTable(4);
		        break;
		    case 5:
		    	DrawDataTable(5);
		        break;
		    case 6:
	    	{
	    		// Export always covers the range the list currently shows, because the data is
	    		// read back from the adapter.
	    		DatesAdapter adapter = (DatesAdapter) mainMenu.getAdapter();
	    		List<String> data = adapter.getData();
	    		
	    		// With an empty list, an alert is shown and the switch is left before any file is
	    		// written.
	    		if(data.size() < 1)
	    		{
	    			AlertDialog.Builder builder = new AlertDialog.Builder(getParent()); 
	        		builder.setTitle("Fitness Buddy");
	        		builder.setMessage("There is no data to export, please select a time frame with data.");
	        		builder.setIcon(android.R.drawable.ic_dialog_alert);
	        		builder.setPositiveButton("OK", null);
	        		builder.show();
	        			         		          
	        		break;
	    		}
	    		
	    		sendCSVEmail();
		    }
	        break;
		    case android.R.id.home:
		       break;
		    default:
		    	result = super.onOptionsItemSelected(item);
		    	break;
		}
		 
		 return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle("Export Options");
	    
	    // All three entries share the view's id, so only their titles tell them apart.
	    // onContextItemSelected returns true for every entry, which marks the selection as
	    // handled.
	    menu.add(0, v.getId(), 0, "CSV");
	    menu.add(0, v.getId(), 0, "Text");
	    menu.add(0, v.getId(), 0, "CSV & Text");
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		item.getTitle();
		return true; 
	}
	
	/**
	 * Builds a send intent of the given MIME type whose body is data parsed as HTML, with empty
	 * recipient and subject, and wraps it in a chooser titled "Export".
	 */
	void sendEmail(String data, String Type)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType(Type);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(data));
		startActivity(Intent.createChooser(emailIntent, "Export"));
	}
	
	/**
	 * Writes the CSV text to FitnessBuddy/PersonData/export.csv on external storage, replacing any
	 * earlier export, then starts ACTION_SEND with that file as the stream. No chooser is used
	 * here, unlike sendEmail.
	 */
	void sendCSVEmail()
	{
		String data = exportCSVData().toString();
		
		File file = null;
		File root = Environment.getExternalStorageDirectory();
		// The directory and file are written only when the storage root reports that it is
		// writable.
		if (root.canWrite()) {
		    File dir =  new File(root.getAbsolutePath() + "/FitnessBuddy/PersonData");
		    // mkdirs creates any missing parent folders and leaves existing ones in place.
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
		Uri fileUri = Uri.fromFile(file);


		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Export Data");
		sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		sendIntent.setType("text/html");
		startActivity(sendIntent);
	}
	
	/**
	 * Loops over the timestamps in list order. For each one it loads that day's logs grouped by
	 * exercise and appends one generateLogsCSV block. A single Database instance serves the whole
	 * loop and is disposed of at the end.
	 */
	StringBuilder exportCSVData()
    {
    	StringBuilder exportData = new StringBuilder();
    	
    	DatesAdapter adapter = (DatesAdapter) mainMenu.getAdapter();
		List<String> data = adapter.getData();
		
    	Database DB = new Database(getParent());
		   
	    for(String h : data) {
	    	Date date = new Date(Long.parseLong(h));
	    	
	    	// The query window is one day long: it ends at the day boundary that getToDate returns
	    	// and starts one "D" step earlier.
	    	Date toDate = Globals.getInstance().getToDate(date, getParent());
	    	Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
			
	    	DataLogFitnessTracker log = new DataLogFitnessTracker();
	    	ArrayList<Map<String, Object>> arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);
	    	
	    	exportData.append(generateLogsCSV(arrayData, date));
	    }
		
		DB.dispose();
		
		return exportData;
    }
	
	/**
	 * Builds one CSV block: a quoted date line, then for each exercise a header row and one row
	 * per logged entry. The header row holds the exercise name, "Set Count", each param with a
	 * unit suffix, and "Notes". Each data row holds an empty cell, a set number, the param values
	 * and the notes.
	 */
	StringBuilder generateLogsCSV( ArrayList<Map<String, Object>> list, Date date)
	{
		StringBuilder data = new StringBuilder();
		
		// The quotes and newline are part of the pattern, so the date, which contains a comma,
		// stays a single CSV field on its own line.
		data.append(Globals.getInstance().getFormatedDateString(date, "\"MMM dd, yyyy\"\n"));
		
		// ns parses stored values with the default locale's number format.
		NumberFormat ns = NumberFormat.getInstance();
		ns.setMaximumFractionDigits(1);
		
		//Print Out Headers for Exercise and Params
		for(int i = 0 ; i < list.size(); i++ ) {
			Map<String, Object> exercises = list.get(i);
			// Each map's "value" entry must be a non-empty list of DataLogFitnessTracker, because
			// the header reads its first element.
			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>)exercises.get("value");
			
			// Header columns come from the first entry's params. Each row uses its own entry's
			// params, so columns line up only when every entry lists the same params in the same
			// order.
			DataLogFitnessTracker log = eData.get(0);
			data.append(Globals.csvField(log.exercise.exercise_name) + ","); 
			data.append("Set Count,");
			
			Context c = this.getParent();
			
			for (int k = 0; k < log.exercise.param_Details.size(); k++)
			{
				String unit = "";
				DataParamDetail pDetail = log.exercise.param_Details.get(k);
			
					 			
	 			// The unit follows the user's preference and matches the conversion applied to the
	 			// values below. Params other than these four get no unit suffix.
	 			if(pDetail.param_name.equalsIgnoreCase("weight"))
	 			{
	 				if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
	 					unit = "lbs";
	 				else 
	 					unit = "kgs";
	 			}
	 			else if (pDetail.param_name.equalsIgnoreCase("distance"))
	 			{
	 				if(Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
	 					unit = "miles";
	 				else 
	 					unit = "kms";
	 			}
	 			else if (pDetail.param_name.equalsIgnoreCase("elevation"))
	 			{
	 				if(Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
	 					unit = "yards";
	 				else 
	 					unit = "meter";
	 			}
	 			else if (pDetail.param_name.equalsIgnoreCase("speed"))
	 			{
	 				if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
	 					unit = "mi/hr";
	 				else 
	 					unit = "km/hr";
	 			}

	 			if(unit.length()>0)
	 				data.append(pDetail.param_name + "(" + unit + ")" + ",");
	 			else
	 				data.append(pDetail.param_name + ",");
			}
			
			data.append("Notes" + "\n");
			//For every log
			for(int j = 0; j < eData.size(); j++)
			{
				DataLogFitnessTracker entry = eData.get(j);
				
				// The leading empty cell sits under the exercise-name column. Set numbers count
				// down; with three entries the rows start ",3,", ",2," and ",1,".
				data.append(String.format(",%d,", eData.size() - j));
				
				//For every param
				try
				{
					// A parse failure on any param skips that row's remaining params through the
					// catch below. The notes are still appended, so that row can have fewer cells.
					for(int k = 0; k < entry.exercise.param_Details.size(); k++)
		 			{
						float pvalue;
						DataParamDetail pDetail = entry.exercise.param_Details.get(k);
						String value = "";
						
			 			if(pDetail.param_name.equalsIgnoreCase("weight"))
			 			{
			 				float kgs = ns.parse(pDetail.param_value).floatValue();
			 				
			 				if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
			 				{
			 					// Weight is converted with kgs_lbs when pounds are preferred.
			 					// Negative values print as "- "; others get one decimal, so 72.46
			 					// becomes "72.5".
			 					pvalue = Globals.getInstance().kgs_lbs(ns.parse(pDetail.param_value).floatValue());
			 				}
			 				else 
			 				{
			 					pvalue = ns.parse(pDetail.param_value).floatValue();
			 				}
			 				
			 				if(pvalue < 0)
			 					value += "- ";
			 				else
			 					value += String.format("%.1f", pvalue);
			 			}
			 			else if (pDetail.param_name.equalsIgnoreCase("duration"))
			 			{
			 				// Duration is stored in minutes and converted to seconds. For example,
			 				// 90.5 becomes 5430 seconds, shown as "01:30:30". Zero gives an empty
			 				// cell, and a negative value gives "- ".
			 				float minutes = Globals.getInstance().tryParseFloat(pDetail.param_value);
			 				
			 				String dur;
			 				int secs = Math.round(minutes * 60);
			 				if(secs <=0)
			 					dur = "";
			 				else {
			 					int hour = (int)Math.floor(secs/3600);
			 					int min = (secs/60)%60;
			 					int s = secs%60;
			 					
			 					dur = String.format("%02d:%02d:%02d", hour, min, s);
			 				}
			 				
			 				if(secs<0)
			 					value += "- ";
			 				else
			 					value += dur;
			 			}
			 			else if (pDetail.param_name.equalsIgnoreCase("distance"))
			 			{
			 				float kms = ns.parse(pDetail.param_value).floatValue();
			 				
			 				// Distance, elevation and speed below follow the weight pattern:
			 				// convert when miles, yards or mi/hr is preferred, print "- " for
			 				// negatives, otherwise use one decimal.
			 				if(Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
			 				{
			 					pvalue = Globals.getInstance().kms_miles(ns.parse(pDetail.param_value).floatValue());
			 				}
			 				else 
			 				{
			 					pvalue = ns.parse(pDetail.param_value).floatValue();
			 				}
			 				
			 				if(pvalue < 0)
			 					value += "- ";
			 				else
			 					value += String.format("%.1f", pvalue);
			 			}
			 			else if (pDetail.param_name.equalsIgnoreCase("elevation"))
			 			{
			 				float meters = ns.parse(pDetail.param_value).floatValue();
			 				
			 				if(Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
			 				{
			 					pvalue = Globals.getInstance().meter_yards(ns.parse(pDetail.param_value).floatValue());
			 				}
			 				else 
			 				{
			 					pvalue = ns.parse(pDetail.param_value).floatValue();
			 				}
			 				
			 				if(pvalue < 0)
			 					value += "- ";
			 				else
			 					value += String.format("%.1f", pvalue);
			 			}
			 			else if (pDetail.param_name.equalsIgnoreCase("speed"))
			 			{
			 				float kmhr = ns.parse(pDetail.param_value).floatValue();
			 				
			 				if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
			 				{
			 					pvalue = Globals.getInstance().kmhr_mihr(ns.parse(pDetail.param_value).floatValue());
			 				}
			 				else 
			 				{
			 					pvalue = ns.parse(pDetail.param_value).floatValue();
			 				}
			 				
			 				if(pvalue < 0)
			 					value += "- ";
			 				else
			 					value += String.format("%.1f", pvalue);
			 			}
			 			else
			 			{
			 				// Other params keep their stored text. tryParseFloat is used only to
			 				// detect negative values, which print as "- ".
			 				float fdata = Globals.getInstance().tryParseFloat(pDetail.param_value);
			 				if(fdata < 0)
			 					value += "- ";
			 				else
			 					value += pDetail.param_value;
			 			}
			 				
			 			// Every value is followed by a comma, so the notes land in the column
			 			// after the last param.
			 			data.append(value + ",");
		 			}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				data.append(Globals.csvField(entry.notes) + "\n");
			}
		}
		
		return data;
	}
	
	/**
	 * Maps selectIndex to a start date: 1 is 7 days back, 2 is 14, 3 is 30, 4 is 90, and 5 is the
	 * epoch. Each call builds a new adapter and attaches a new click listener.
	 */
	void DrawDataTable(int selectIndex)
	{		
		Database DB = new Database(getParent());

    	DataLogFitnessTracker dataLog = new DataLogFitnessTracker();
    	
    	// The range ends at the day boundary that getToDate derives from the current time.
    	Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
    	
		if(selectIndex==1)
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
			historyData = dataLog.getHistoryDataOrderReadingOnByUTC(fromDate, toDate, DB);
		}
		else if(selectIndex==2)
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
			historyData = dataLog.getHistoryDataOrderReadingOnByUTC(fromDate, toDate, DB);
		}
		else if(selectIndex==3)
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -30);
			historyData = dataLog.getHistoryDataOrderReadingOnByUTC(fromDate, toDate, DB);
		}
		else if(selectIndex==4)
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -90);
			historyData = dataLog.getHistoryDataOrderReadingOnByUTC(fromDate, toDate, DB);
		}
		else if(selectIndex==5)
		{
			// Date(0) is the epoch, so every stored entry falls inside the range.
			fromDate =new Date(0);
			historyData = dataLog.getHistoryDataOrderReadingOnByUTC(fromDate, toDate, DB);
		}
		
		
		
		// The database can be disposed of before the adapter is built, because the adapter holds
		// only plain strings.
		DB.dispose();

		DatesAdapter adapter = new DatesAdapter(this.getParent(), historyData);
		mainMenu.setAdapter(adapter);
		
		// The listener reads the adapter at click time, so it follows later range changes. It
		// pushes a FitnessHistoryOverviewFragment for the tapped timestamp.
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DatesAdapter adapter = (DatesAdapter) mainMenu.getAdapter();
				List<String> data = adapter.getData();
				
				Date date = new Date(Long.parseLong(data.get(position)));

				FitnessHistoryOverviewFragment Frag = new FitnessHistoryOverviewFragment();
				Frag.setSelectedDate(date);
				getParent().Push(Frag, true);
			}
		});
    }
	
	/**
	 * Keeps its own reference to the list so the fragment can read the displayed timestamps back
	 * through getData.
	 */
	public class DatesAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final List<String> list;
				
		public DatesAdapter(Activity context, List<String> list) {
			super(context, R.layout.cell_gradient_simple_4, list);
			this.context = context;
			this.list = list;
		}
		
		/**
		 * Returns the same list object passed to the constructor.
		 */
		public List<String> getData() {
			return this.list;
		}

		class ViewHolder {
			protected TextView text;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// New rows are inflated, padded, given the font, have their checkbox hidden, and store
			// a ViewHolder. Recycled rows reuse all of that and only get new text.
			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.cell_gradient_simple_4, null);
				
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
				viewHolder.text.setPadding(Globals.getInstance().convertToPixels(10, this.context), 0, 0, 0);
				viewHolder.text.setTypeface(Globals.getInstance().getFont(this.context));
						
				CheckBox cb = (CheckBox) view.findViewById(R.id.cell_gradient_simple_checkbox);
				cb.setVisibility(View.GONE);
				
				view.setTag(viewHolder);
				
			} else {
				view = convertView;
			}
			
			Date date = new Date(Long.parseLong(list.get(position)));
			
			ViewHolder holder = (ViewHolder) view.getTag();
			// Shows the date with the weekday in parentheses, formatted in the device's default
			// time zone.
			holder.text.setText(Globals.getInstance().getFormatedDateString(date, "MMM dd, yyyy (EEEE)", TimeZone.getDefault().getID()));
			
			return view;
		}
	}
}

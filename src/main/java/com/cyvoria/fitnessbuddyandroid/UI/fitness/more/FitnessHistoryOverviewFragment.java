/*
 * Shows the fitness logs for the current log date as an expandable list grouped by exercise, with
 * an Edit/Done toggle, deletion of selected logs from the options menu, and CSV or HTML export.
 * refreshData loads the groups into arrayData and rebuilds the adapter. It runs on every resume
 * and again after a deletion, so the list and both exports always reflect the most recent load.
 * Each group map holds its rows under "value" as an ArrayList of DataLogFitnessTracker. The CSV
 * and HTML generators take a group's column headers from its first row and write one line per row,
 * converting values into the user's chosen units.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class FitnessHistoryOverviewFragment extends BaseFragment {
	ExpandableListView mainMenu;
	TextView lblHeadertxt = null;
	Button btn_done = null;
	/**
	 * Groups returned by getHistoryDataGroupByExercise. refreshData replaces this list, the
	 * adapter is built from it, and both export builders read it.
	 */
	private ArrayList<Map<String, Object>> arrayData;
	/**
	 * The log date used by the last refreshData call; it sets the start of the loaded range.
	 */
	private Date currentDate;
	
	@Override
	public void onResume() {
	
		super.onResume();
	
		// Reloading on every resume keeps the list and arrayData in step with the current log date
		// whenever the fragment becomes visible.
		refreshData();
	}
	public FitnessHistoryOverviewFragment()
	{
		// Without this call onCreateOptionsMenu would never run, and the delete item would not
		// appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base layout from BaseFragment must contain R.id.content; this screen's layout is
		// inserted into it.
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_history_overview, null);
			
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		
		content.addView(view);
		
		setTitle(Globals.getInstance().getNEDateString(getParent()));
	
		mainMenu =(ExpandableListView)view.findViewById(R.id.listview_exercise);
		// The text of this button is the only record of edit mode. "Edit" means not editing, and
		// refreshData reads the text to carry the mode into each new adapter. The button must
		// therefore exist before the first refreshData, which onResume guarantees because it runs
		// after onCreateView.
		btn_done = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
		btn_done.setLayoutParams(lp);
		btn_done.setText("Edit");	
		btn_done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the adapter's editing flag and the label together, so the label always
				// names the next action.
				if(btn_done.getText().toString().equalsIgnoreCase("Edit"))
				{					
					FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu.getExpandableListAdapter();
					adpater.setEditing(true);
					adpater.notifyDataSetChanged();
					btn_done.setText("Done");
				}
				else
				{
					FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu.getExpandableListAdapter();
					adpater.setEditing(false);
					btn_done.setText("Edit");	
					adpater.notifyDataSetChanged();
				}
				
			}
		});
		// navigationBar comes from BaseFragment; Edit goes on the left and Export on the right.
		navigationBar.getLeftItem().addView(btn_done);
		
		
		
		Button export = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		export.setLayoutParams(lp1);		
		export.setText("Export");		
		export.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendCSVEmail();
			}
		});
		navigationBar.getRightItem().addView(export);
		
		return base;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	  	
		    // Group id 1, item id 1, order 1. onOptionsItemSelected handles every selection the
		    // same way, since this is the only item added here.
		    menu.add(1, 1, 1, "Delete Selected logs");
		    super.onCreateOptionsMenu(menu, inflater);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// The selection state lives on each row's selected flag, read through the adapter's data.
		// While editing is on, the list's rows presumably toggle this flag.
		FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) mainMenu.getExpandableListAdapter();
		
		boolean flag = false;
		
		// Rows are flagged rather than removed. Each selected row gets updated_on and deleted_on
		// set to the current time converted to UTC and dirty set to true. It is then queued in
		// DB.dataLogFitnessTrackers for submitChanges.
		Database DB = new Database(getParent(),true);
		 		 
		for (Map<String, Object> map : adpater.getData())
		{ 	 @SuppressWarnings("unchecked")
			ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) map.get("value");	 	 	
		 	 for(DataLogFitnessTracker log : rows)
		 	 {			
				if (log.selected)
				{
					flag = true;
					log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
					log.dirty = true;
					DB.dataLogFitnessTrackers.add(log);
				}			
		 	 }
			 
		} 	
		// submitChanges runs even when nothing was selected; the database is disposed in either
		// case.
		DB.submitChanges();		
		DB.dispose();
		
		// flag is true if at least one row was selected. Only then is the list reloaded, and the
		// edit mode survives the reload through the button text.
		if (flag)
		{
			Toast.makeText(getParent(), "Logs deleted", Toast.LENGTH_SHORT).show();			
			refreshData();
		}
		else
		{
			Toast.makeText(getParent(), "No logs selected", Toast.LENGTH_SHORT).show();
		}
         return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Export Options");
		// All three items share v.getId() as their id, so only the title tells them apart in
		// onContextItemSelected.
		menu.add(0, v.getId(), 0, "CSV");
		menu.add(0, v.getId(), 0, "Text");
		menu.add(0, v.getId(), 0, "CSV & Text");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  	 // The HTML export becomes the message body with type text/html. Every context selection
	  	 // is reported as handled by returning true.
	  	 if (item.getTitle() == "Text") {
	  		sendEmail(exportHTMLData().toString(), "text/html");
	  	 }
	  	 return true;
	}

	// Opens the add-log screen for the tapped exercise with its values cleared
private ExpandableListView.OnChildClickListener didSelectRow = new ExpandableListView.OnChildClickListener()
{
    @Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
    	FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) parent.getExpandableListAdapter();
    	
    	// The adapter's children are DataLogFitnessTracker rows.
    	DataLogFitnessTracker dataLog = (DataLogFitnessTracker)adpater.getChild(groupPosition,childPosition);

		FitnessAddLogFragment frag = new FitnessAddLogFragment();
		// Passes no existing log, only the exercise, whose parameter values are blanked in the
		// loop below.
		frag.setDataLog(null);
		
		Iterator<DataParamDetail> iterator = dataLog.exercise.param_Details.iterator();
		
		while (iterator.hasNext()){
		iterator.next().param_value = "";
		}		
		frag.setExercise(dataLog.exercise); 
		
		getParent().Push(frag, true);
		
		// Returning false leaves the click unconsumed by this listener.
		return false;
    }
};

/**
 * Html.fromHtml turns the markup into styled text for the body. The recipient list holds one empty
 * address and the subject is empty, so the user fills both in the chooser titled "Export".
 */
void sendEmail(String data, String Type) {	    	
	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	emailIntent.setType(Type);
	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
	emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(data));
	startActivity(Intent.createChooser(emailIntent, "Export"));
}
    
/**
 * Builds the CSV text and writes it to FitnessBuddy/PersonData/export.csv under external storage,
 * which is only done when that root is writable. It then hands the file to an ACTION_SEND intent
 * as EXTRA_STREAM.
 */
void sendCSVEmail() {	    	
	String data = exportCSVData().toString();
	File file  = null;
	File root = Environment.getExternalStorageDirectory();
	if (root.canWrite()){
		File dir =new File(root.getAbsolutePath()+"/FitnessBuddy/PersonData");
	    // mkdirs creates any missing parent folders; its return value is ignored, so an existing
	    // folder is fine.
	    dir.mkdirs();
	    file = new File(dir, "export.csv");
	    FileOutputStream out = null;
		try {
			// Opening a FileOutputStream this way truncates the file, so each export overwrites
			// the previous export.csv.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
	    try {
			// getBytes encodes with the platform default charset.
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
	Uri u1  = null;
	if (file == null) return;
	u1 = Uri.fromFile(file);
		    	   
	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
	sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
	sendIntent.setType("text/html");
	startActivity(sendIntent);		        
}    
 
	/**
	 * Exports whatever the last refreshData put in arrayData, labeled with the current log date
	 * from getNELogDate.
	 */
	StringBuilder exportCSVData()
	{
		Database DB = new Database(getParent());
		DB.dispose();
		DataLogFitnessTracker dloc = new DataLogFitnessTracker();				
		
		StringBuilder exportData = new StringBuilder();
		
		exportData.append(generateLogsCSV(arrayData, Globals.getInstance().getNELogDate(getParent())));

		return exportData;
	} 
	/**
	 * Writes a date line followed by one block per exercise. Each block has a header row, for
	 * example "Bench Press,Set Count,weight(kgs),Notes", and then one row per log. Each group must
	 * hold at least one row, because its headers come from eData.get(0).
	 */
	StringBuilder generateLogsCSV (ArrayList <Map<String, Object>> list, Date date)
	{
		StringBuilder data = new StringBuilder();
		
		// The quotes in the pattern keep the comma of "MMM dd, yyyy" inside a single CSV field,
		// and the trailing newline ends the date line.
		data.append(Globals.getInstance().getFormatedDateString(date,"\"MMM dd, yyyy\"\n"));
	
		for (int i = 0; i < list.size(); i++)
		{
			@SuppressWarnings("unchecked")
			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>)list.get(i).get("value");
			
			// Headers come from the first row only, so every row in the group is assumed to list
			// its parameters in the same order.
			DataLogFitnessTracker log = eData.get(0);
			
			data.append(log.exercise.exercise_name + ",");
			
			data.append("Set Count,");
				
				Context c = getParent();
						
				for (int k = 0; k < log.exercise.param_Details.size(); k++)
				{
					String unit = "";
					
					DataParamDetail pDetail = log.exercise.param_Details.get(k);
					
					// The unit comes from the user's setting for the parameter name, matched
					// case-insensitively. Names other than weight, duration, distance, elevation
					// and speed get no unit and print bare.
					if (pDetail.param_name.equalsIgnoreCase("weight"))
					{
						if (Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
						{
							unit = "lbs";
						}
						else
						{
							unit = "kgs";
						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("duration"))
					{
						if (Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours"))
						{
							unit = "hours";
						}
						else
						{
							unit = "mins";
						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("distance"))
					{
						if (Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
		

						{
							unit = "miles";
		

						}
						else
						{
							unit = "kms";
		

						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("elevation"))
					{
						if (Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
						{
			

							unit = "yards";
						}
						else
						{
			

							unit = "meter";
						}
					}

					else if (pDetail.param_name.equalsIgnoreCase("speed"))
					{
						if (Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
						{
							unit = "mi/hr";
						}
						else
						{
							unit = "km/hr";
						}
					}
	
										
					// A unit is shown in parentheses, for example "distance(miles)".
					if(unit.length()>0)
					data.append( pDetail.param_name +"("+ unit+"" + ")" + ",");
				else
					data.append( pDetail.param_name + ",");
				}
				

				data.append("Notes\n");
			
			for (int j = 0; j < eData.size(); j++)
			{
				DataLogFitnessTracker log1 = eData.get(j);		

				// The leading empty field sits under the exercise-name column. The set number
				// counts down: with 3 rows, j=0 prints 3 and j=2 prints 1.
				data.append(String.format(",%d,", (eData.size() - j)));	
			

					
					for (int k = 0; k < log1.exercise.param_Details.size(); k++)
					{
						
						DataParamDetail pDetail = log1.exercise.param_Details.get(k);
						String value = ""; 
						

	

						if (pDetail.param_name.equalsIgnoreCase("weight"))
						{
							float pvalue;
	

							// A value is converted only when the user's unit is lbs, hours, miles,
							// yards or mi/hr; otherwise it prints as stored. Every param_value
							// must parse as a float, or parseFloat throws NumberFormatException
							// and the export stops.
							pvalue = Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
							{
								 pvalue = Globals.getInstance().kgs_lbs(Float.parseFloat(pDetail.param_value));
							}
		

							// A negative value prints as the placeholder "- ". Any other value
							// prints with one decimal in the default locale, so 12.345 becomes
							// "12.3".
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

		

							
						}
	
										
						else if (pDetail.param_name.equalsIgnoreCase("duration"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours"))
							{
								pvalue = Globals.getInstance().mins_hours(Float.parseFloat(pDetail.param_value));
							}
							else
							{
								pvalue = Float.parseFloat(pDetail.param_value);
			

								
							}
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
	
										
				 		else if (pDetail.param_name.equalsIgnoreCase("distance"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
							{
								pvalue =  Globals.getInstance().kms_miles(Float.parseFloat(pDetail.param_value));
							}
							else
							{
								pvalue = Float.parseFloat(pDetail.param_value);
			

								
							}
							
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
		

	
										
						else if (pDetail.param_name.equalsIgnoreCase("elevation"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
							{
			

								pvalue = Globals.getInstance().meter_yards(Float.parseFloat(pDetail.param_value));
							}
							else
							{
			

								pvalue = Float.parseFloat(pDetail.param_value);
								
							}
							
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
	   

	
										
						else if (pDetail.param_name.equalsIgnoreCase("speed"))
						{ 
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							 if (Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr")) {
								 pvalue = Globals.getInstance().kmhr_mihr(Float.parseFloat(pDetail.param_value));	
			

							 }
							else
							{
							 pvalue = Float.parseFloat(pDetail.param_value);
							}
							 
							if ( pvalue < 0)
				
									value += "- ";
								else
								value += String.format("%.1f", pvalue);

			

						}
		   
						else
						{
							// Parameters with other names print their stored text unchanged, for
							// example "10" stays "10". They are still parsed first, to test for a
							// negative value.
							if ( Float.parseFloat(pDetail.param_value) < 0)
			
								value += "- ";
							else
							value += pDetail.param_value;

						}
							// Every value is followed by a comma, so the notes always land in the
							// last field of the row.
							data.append(value + ",");
			

					}
					data.append(csvField(log1.notes) + "\n");
			
				}	
			}
		return data;
	}
	private static String csvField(String s) {
		String v = String.valueOf(s);
		return "\"" + v.replace("\"", "\"\"") + "\"";
	}
	/**
	 * Wraps generateLogsHTML in an html element with an inline style block and a full-width outer
	 * table. Like the CSV export, it reads arrayData from the last refresh.
	 */
	StringBuilder exportHTMLData()
	{
		Database DB = new Database(getParent());
		DB.dispose();
		DataLogFitnessTracker dloc = new DataLogFitnessTracker();
		
		StringBuilder exportData = new StringBuilder();
		
		exportData.append("<html>");
		
		exportData.append("<style>.t {border-color: #000000;border-width: 1px 1px 1px 1px;border-style: solid;}  td{text-align:center;font-family:Helvetica;font-weight:normal;font-size:11px;} th{font-family:Helvetica;font-weight:strong;font-size:11px;} .red{color:red;} </style>");
		
		exportData.append("<table  cellpadding=0 cellspacing=0 width='100%' >");
		
		exportData.append(generateLogsHTML(arrayData, Globals.getInstance().getNELogDate(getParent())));
		
		exportData.append("</table></html>");
		
		return exportData;
	}

	/**
	 * Mirrors generateLogsCSV as table markup. There is a date row, then for each exercise a
	 * bordered nested table with a header row and one row per log, then a spacer row. Headers also
	 * come from each group's first row, so every group needs at least one row.
	 */
	StringBuilder generateLogsHTML (ArrayList <Map<String, Object>> list, Date date)
	{
		StringBuilder data = new StringBuilder();
		
		data.append("<tr><td align='left'>");
		
		data.append(Globals.getInstance().getFormatedDateString(date,"\"MMM dd, yyyy\"\n"));
		
		data.append("</td></tr>");
		
		for (int i = 0; i < list.size(); i++)
		{
			
			data.append("<tr><td><table border=1 cellpadding=0 cellspacing=0 width='100%' class='t'><tr>");
		
			@SuppressWarnings("unchecked")
			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>)list.get(i).get("value");
			
			DataLogFitnessTracker log = eData.get(0);			
			
			data.append("<th>" + log.exercise.exercise_name + "</th>");
			
			data.append("<th>Set Count</th>");
				
				Context c = getParent();
						
				for (int k = 0; k < log.exercise.param_Details.size(); k++)
				{
					String unit = "";
					
					DataParamDetail pDetail = log.exercise.param_Details.get(k);			

	
					if (pDetail.param_name.equalsIgnoreCase("weight"))
					{
						if (Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
						{
							unit = "lbs";
						}
						else
						{
							unit = "kgs";
						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("duration"))
					{
						if (Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours"))
						{
							unit = "hours";
						}
						else
						{
							unit = "mins";
						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("distance"))
					{
						if (Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
		

						{
							unit = "miles";
		

						}
						else
						{
							unit = "kms";
		

						}
					}
					else if (pDetail.param_name.equalsIgnoreCase("elevation"))
					{
						if (Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
						{
			

							unit = "yards";
						}
						else
						{
			

							unit = "meter";
						}
					}

					else if (pDetail.param_name.equalsIgnoreCase("speed"))
					{
						if (Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr") )
						{
							unit = "mi/hr";
						}
						else
						{
							unit = "km/hr";
						}
					}
	         
										
					// The test is inverted compared with the CSV version but gives the same
					// result: a bare name when there is no unit, and "name(unit)" otherwise.
					if(unit.length()<1)
					data.append("<th>" + pDetail.param_name + "</th>");
				else
					data.append("<th>" + pDetail.param_name +"("+ unit + ")</th>");
				}
						
			
						

				data.append("<th>Notes</th></tr>");
			
			for (int j = 0; j < eData.size(); j++)
			{
				DataLogFitnessTracker log1 = eData.get(j);		

				// The blank first cell lines each data row up under the exercise-name header.
				data.append("<tr><td>&nbsp;</td>");
	
				// Set numbers count down the same way as in the CSV, from eData.size() to 1.
				data.append("<td>" + String.format("%d", (eData.size() - j)) + "</td>");
					
					for (int k = 0; k < log1.exercise.param_Details.size(); k++)
					{
						
						DataParamDetail pDetail = log1.exercise.param_Details.get(k);
						String value = ""; 
	

						if (pDetail.param_name.equalsIgnoreCase("weight"))
						{
							float pvalue;
	

							pvalue = Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
							{
								 pvalue = Globals.getInstance().kgs_lbs(Float.parseFloat(pDetail.param_value));
							}
		

							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

		

							
						}
	

								
						else if (pDetail.param_name.equalsIgnoreCase("duration"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours"))
							{
								pvalue = Globals.getInstance().mins_hours(Float.parseFloat(pDetail.param_value));
							}
							else
							{
								pvalue = Float.parseFloat(pDetail.param_value);
			

								
							}
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
		

								
						else if (pDetail.param_name.equalsIgnoreCase("distance"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles"))
							{
								pvalue =  Globals.getInstance().kms_miles(Float.parseFloat(pDetail.param_value));
							}
							else
							{
								pvalue = Float.parseFloat(pDetail.param_value);
			

								
							}
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
		

								
						else if (pDetail.param_name.equalsIgnoreCase("elevation"))
						{
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							if (Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards"))
							{
			

								pvalue = Globals.getInstance().meter_yards(Float.parseFloat(pDetail.param_value));
							}
							else
							{
			

								pvalue = Float.parseFloat(pDetail.param_value);
								
							}
							
							if ( pvalue < 0)
			
								value += "- ";
							else
							value += String.format("%.1f", pvalue);

							
						}
		   

	
										
						else if (pDetail.param_name.equalsIgnoreCase("speed"))
						{ 
							float pvalue;
							Float.parseFloat(pDetail.param_value);
							 if (Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr")) {
								 pvalue = Globals.getInstance().kmhr_mihr(Float.parseFloat(pDetail.param_value));	
			

							 }
							else
							{
							 pvalue = Float.parseFloat(pDetail.param_value);
							}
							 
							if ( pvalue < 0)
				
									value += "- ";
								else
								value += String.format("%.1f", pvalue);

			

						}
							
						else
						{
							// Unlike the CSV, other parameters are formatted here with one
							// decimal, so "10" shows as "10.0".
							if ( Float.parseFloat(pDetail.param_value) < 0)
			

								value += "- ";
							else
							value += String.format("%.1f", Float.parseFloat(pDetail.param_value));
			

						}
	
							data.append("<td>" + value + "</td>");			

					}
						data.append("<td>" + log1.notes + "</td></tr>");
			
				}		
			data.append("</td></tr></table></td></tr>");
			
			// An empty row separates consecutive exercise tables.
			data.append("<tr><td>&nbsp;</td></tr>");
		}
		return data;
		
			}

	/**
	 * Recomputes the date range from the current log date. toDate comes from getToDate, and
	 * fromDate comes from getFromDate applied to toDate with "D" and -1. The grouped history is
	 * loaded, the database is disposed, and a fresh adapter is installed.
	 */
	void refreshData()
	{
		Database DB = new Database(getParent());
		

		
		currentDate = Globals.getInstance().getNELogDate(getParent());
		Date toDate = Globals.getInstance().getToDate(currentDate, getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
		
		DataLogFitnessTracker log = new DataLogFitnessTracker();
		// The grouped data is fully loaded before dispose, so the adapter needs no open database.
		arrayData = log.getHistoryDataGroupByExercise(fromDate,toDate, DB);
		DB.dispose();

		FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(arrayData, getParent());	
		adapter.setShowGroup(true);
		adapter.setShowCategory(true);
		
		// The mode is read back from the button label, so a reload keeps whatever mode the user
		// last chose.
		if(btn_done.getText().toString().equalsIgnoreCase("edit"))
		{					
			adapter.setEditing(false);
		}
		else
		{
			adapter.setEditing(true);
		}
		mainMenu.setAdapter(adapter);		
	   	// The listener is attached again on every reload, together with the new adapter.
	   	mainMenu.setOnChildClickListener(didSelectRow); 	
	   	// Every group is expanded after each setAdapter, so all rows are visible without tapping;
	   	// a new adapter starts with its groups collapsed.
	   	for (int i = 0; i < arrayData.size(); i++)
	   	{
	   		mainMenu.expandGroup(i);
	   	}
	
	}	
}

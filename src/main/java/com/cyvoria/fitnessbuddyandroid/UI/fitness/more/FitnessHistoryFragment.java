/*
 * Lists the days that have fitness log entries within a chosen time frame and exports those days
 * as a CSV file. Checking a radio button calls DrawDataTable, which queries the Database for that
 * range, collapses the entries to one History row per formatted day and installs a new
 * DatesAdapter on mainMenu. That adapter's list is the shared source for both row taps, which
 * store the row's date in Globals and push FitnessHistoryOverviewFragment, and the Export button.
 * Export runs sendCSVEmail, which builds text through exportCSVData and generateLogsCSV, writes it
 * to external storage and hands the file to an ACTION_SEND intent.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.more;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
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
import java.util.List;
import java.util.Map;

public class FitnessHistoryFragment extends BaseFragment{
	
	/**
	 * Replaced on every DrawDataTable call by the query result for the selected range, ordered by
	 * reading_on.
	 */
	ArrayList<DataLogFitnessTracker> historyData = null;
	/**
	 * Its current adapter holds the day rows that both the Export button and row taps read, so it
	 * must be set before either runs.
	 */
	ListView mainMenu = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// BaseFragment's view is expected to be a LinearLayout with an R.id.content child, into
		// which this screen's own layout is inserted.
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fitness_history, null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("History");
		
		mainMenu = (ListView)view.findViewById(R.id.listview_dates);
		
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.radiogroup_selection);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Child position plus one gives DrawDataTable's 1-based range code: the third
				// button has index 2, which becomes selectIndex 3, a 30-day window.
				int selectIndex = group.indexOfChild(group.findViewById(checkedId)) + 1;
		        DrawDataTable(selectIndex);
		    }
		});
		
		Button done = (Button)inflater.inflate(R.layout.bar_button, null);
		// The button height (32) and right margin (5) go through Globals.convertToPixels before
		// they are used as layout sizes.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		done.setLayoutParams( lp);
	    done.setText("Export");
	    done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
	    navigationBar.getRightItem().addView(done);
	    done.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Exports exactly the days currently listed, so the selected time frame decides
				// what goes into the file.
				DatesAdapter adapter = (DatesAdapter)mainMenu.getAdapter();
				List<History> data = adapter.getData();
				if(data.size()<1){
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Fitness Buddy");
					builder.setMessage("There is no data to export, please select a time frame with data.");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("OK",null);
					builder.show();					
				}
				else{
					sendCSVEmail();
				}
			}
		});
		// This empty listener is replaced by the one DrawDataTable installs each time it rebuilds
		// the adapter.
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
				
			}
		});
		
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		
		// The first radio button is checked after the listener is attached, so the 7-day list is
		// already built when the view is returned.
		return base;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle("Export Options");
	  // All three items use the view's id as their item id, so only their titles tell them apart.
	  menu.add(0, v.getId(), 0, "CSV");
	  menu.add(0, v.getId(), 0, "Text");
	  menu.add(0, v.getId(), 0, "CSV & Text");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    item.getTitle();
	    // Returning true marks every selected item as consumed.
	    return true;
	}
	/**
	 * Keeps the same list object it was built with and hands it out through getData, so the rows,
	 * the export and the tap handler all work from one list.
	 */
	public class DatesAdapter extends ArrayAdapter<History> {
	    private final Activity context;
	    private final List<History> list;

	    public DatesAdapter(Activity context, List<History> list) {
	        super(context, R.layout.cell_gradient_simple_4, list);
	        this.context = context;
	        this.list = list;
	    }
	    
	    public List<History> getData(){
	    	return list;
	    }

	    class ViewHolder {
	        protected TextView text;
	    }

	    /**
	     * Views are only inflated when none can be recycled; the holder and the hidden checkbox
	     * are set up once at that point. Text and background are set on every call because a
	     * recycled view still shows another row's values.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        View view = null;
	        if (convertView == null) {
	            LayoutInflater inflator = context.getLayoutInflater();
	            view = inflator.inflate(R.layout.cell_gradient_simple_4, null);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
	            viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
	            CheckBox cb = (CheckBox)view.findViewById(R.id.cell_gradient_simple_checkbox);
	            cb.setVisibility(View.GONE);
	            view.setTag(viewHolder);
	        } else {
	            view = convertView;
	        }
	        
	        ViewHolder holder = (ViewHolder) view.getTag();
	        holder.text.setText(list.get(position).date);
	        view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	        return view;
	    }
	}

	/**
	 * Builds an ACTION_SEND intent with the given MIME type and an HTML-parsed body, then shows a
	 * chooser titled Export.
	 */
	void sendEmail(String data, String Type){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType(Type);
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(data));
   
		startActivity(Intent.createChooser(emailIntent, "Export"));
	}
	/**
	 * The CSV text is built before any file work. If external storage cannot be written, file
	 * stays null and nothing is shared.
	 */
	void sendCSVEmail(){
		String data = exportCSVData().toString();
		File file = null;
		File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()){
            File dir = new File(root.getAbsolutePath() + "/FitnessBuddy/PersonData");
            dir.mkdirs();
            // Always the same name, so each export overwrites the previous file.
            file = new File(dir, "export.csv");
            FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file cannot be opened, the method stops before trying to share.
				return;
			}
            try {
				out.write(data.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write clears file so a partial export is not shared; close is still
				// attempted afterwards.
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
		Uri u1 = null;
	    u1 = Uri.fromFile(file);
	    // Create the Intent and set the data
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
	    sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
	    sendIntent.setType("text/html");
	    // Unlike sendEmail, this starts the intent directly without a chooser and sends the file
	    // as a stream extra.
	    startActivity(sendIntent);
	}
	/**
	 * Produces one CSV block per listed day, in list order, from a shared Database that is
	 * disposed once the loop finishes.
	 */
	StringBuilder exportCSVData()
	{
		StringBuilder exportData = new StringBuilder();
		DatesAdapter adapter = (DatesAdapter)mainMenu.getAdapter();
		List<History> data = adapter.getData();
		Database DB = new Database(getParent());
		for(History h : data){
			Date toDate = Globals.getInstance().getToDate(h.reading_on, getParent());
			// The window ends at getToDate of the row's reading_on and starts one day ("D", -1)
			// earlier, so each query covers that single day.
			Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
			DataLogFitnessTracker log = new DataLogFitnessTracker();
			ArrayList<Map<String, Object>> arrayData = log.getHistoryDataGroupByExercise(fromDate, toDate, DB);
			exportData.append(generateLogsCSV(arrayData, h.reading_on));
		}
		DB.dispose();
		return exportData;
	}

	/**
	 * For each exercise group, writes a header row (exercise name, "Set Count", each parameter
	 * with its unit, "Notes"), then one row per logged entry. Every entry in a group is assumed to
	 * have the first entry's parameters in the same order, because the header is taken from
	 * eData.get(0).
	 */
	StringBuilder generateLogsCSV(ArrayList<Map<String, Object>> list, Date date){
		StringBuilder data = new StringBuilder();
		// The quote characters and newline pass through the date pattern as literals, so the date
		// sits alone in one quoted cell and its comma does not split it.
		data.append(Globals.getInstance().getFormatedDateString(date, "\"MMM dd, yyyy\"\n"));
		for(int i=0;i< list.size();i++){
			// Each map in the grouped result holds that exercise's entries under the key "value".
			ArrayList<DataLogFitnessTracker> eData = (ArrayList<DataLogFitnessTracker>) list.get(i).get("value");
			DataLogFitnessTracker log = eData.get(0);
			data.append(log.exercise.exercise_name+",");
			data.append("Set Count,");
			Context c = getParent();
			for(int k=0;k<log.exercise.param_Details.size();k++){
				String unit = "";
				DataParamDetail pDetail =log.exercise.param_Details.get(k);
				// Only weight, duration, distance, elevation and speed get a unit label, chosen
				// from the user's setting; a weight parameter with the lbs setting is written as
				// "weight(lbs),". Any other parameter keeps its bare name.
				if(pDetail.param_name.equalsIgnoreCase("weight")){
					
        			if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
        				unit = "lbs";
        			else
        				unit ="kgs";
				}
				else if(pDetail.param_name.equalsIgnoreCase("duration")){
					if(Globals.getInstance().getDurationUnits(c).equalsIgnoreCase("hours")) 
    					unit = "hours";
    				else 
    					unit ="mins";
				}
				else if(pDetail.param_name.equalsIgnoreCase("distance")){
					if(Globals.getInstance().getDistanceUnits(c).equalsIgnoreCase("miles")) 
    					unit = "miles";
    				else 
    					unit ="kms";
				}
				else if(pDetail.param_name.equalsIgnoreCase("elevation")){
					if(Globals.getInstance().getElevationUnits(c).equalsIgnoreCase("yards")) 
    					unit = "yards";
    				else 
    					unit ="meter";
				}
				else if(pDetail.param_name.equalsIgnoreCase("speed"))
				{
					if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr")) 
    					unit = "mi/hr";
    				else 
    					unit ="km/hr";
				}
				
				if(unit.length()>0)
					data.append(pDetail.param_name+"("+unit+"),");
				else data.append(pDetail.param_name+",");
			  }
			data.append("Notes\n");
			for(int j=0;j<eData.size();j++){
				DataLogFitnessTracker log1 = eData.get(j);
				// The leading comma leaves the exercise-name column empty. The set count runs
				// downward, so three entries are numbered 3, 2, 1.
				data.append(String.format(",%d,", eData.size()-j));
				for(int k=0;k<log1.exercise.param_Details.size();k++){
					DataParamDetail pDetail =log1.exercise.param_Details.get(k);
					String value = new String();
					if(pDetail.param_name.equalsIgnoreCase("weight")){
						// Each param_value must parse as a float, otherwise the export throws.
						// When the weight setting is lbs the stored value goes through kgs_lbs;
						// otherwise it is written as stored.
						float absolute_value = Float.parseFloat(pDetail.param_value);
						float pvalue = 0.0f;
						if(Globals.getInstance().getWeightUnits(c).equalsIgnoreCase("lbs"))
							pvalue = Globals.getInstance().kgs_lbs(Float.parseFloat(pDetail.param_value));	
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						
						// Negative values print as "- "; others get one decimal, so 72.46 becomes
						// "72.5". The duration, distance, elevation and speed branches below
						// follow the same pattern with their own settings and converters.
						if(pvalue<0)
						{
							value += "- ";
						}
						else
							value+= String.format("%.1f", pvalue);
					}
					else if(pDetail.param_name.equalsIgnoreCase("duration")){
						float absolute_value = Float.parseFloat(pDetail.param_value);
						float pvalue = 0.0f;
						if(Globals.getInstance().getDurationUnits((c)).equalsIgnoreCase("hours"))
							pvalue = Globals.getInstance().mins_hours(Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						
						if(pvalue<0)
						{
							value += "- ";
						}
						else
							value+= String.format("%.1f", pvalue);
					}
					else if(pDetail.param_name.equalsIgnoreCase("distance")){
						float absolute_value = Float.parseFloat(pDetail.param_value);
						float pvalue = 0.0f;
						if(Globals.getInstance().getDistanceUnits((c)).equalsIgnoreCase("miles"))
							pvalue =Globals.getInstance().kms_miles(Float.parseFloat(pDetail.param_value));
						else
							pvalue =Float.parseFloat(pDetail.param_value);
						
						if(pvalue<0)
						{
							value += "- ";
						}
						else
							value+= String.format("%.1f", pvalue);
						
					}
					else if(pDetail.param_name.equalsIgnoreCase("elevation")){
						float absolute_value = Float.parseFloat(pDetail.param_value);
						float pvalue = 0.0f;
						if(Globals.getInstance().getElevationUnits((c)).equalsIgnoreCase("yards"))
							pvalue = Globals.getInstance().meter_yards(Float.parseFloat(pDetail.param_value));
						else
							pvalue =Float.parseFloat(pDetail.param_value);
						
						if(pvalue<0)
						{
							value += "- ";
						}
						else
							value+= String.format("%.1f", pvalue);
					}
					else if(pDetail.param_name.equalsIgnoreCase("speed"))
					{
						float absolute_value = Float.parseFloat(pDetail.param_value);
						float pvalue = 0.0f;
						if(Globals.getInstance().getSpeedUnits(c).equalsIgnoreCase("mi/hr"))
							pvalue = Globals.getInstance().kmhr_mihr(Float.parseFloat(pDetail.param_value));
						else
							pvalue = Float.parseFloat(pDetail.param_value);
						
						if(pvalue<0)
						{
							value += "- ";
						}
						else
							value+= String.format("%.1f", pvalue);
					}
					else{
						
						// Parameters without a unit are written as their raw stored text, without
						// rounding, unless negative.
						if(Float.parseFloat(pDetail.param_value)<0)
						{
							value += "- ";
						}
						else
							value+= pDetail.param_value;
					}
						
					// Every value, including the last one, ends with a comma, so the notes fall
					// into the Notes column of the header row.
					data.append(value+",");
				  }
				// Notes holding a comma, quote or line break are quoted so they stay in one CSV
				// column.
				data.append(Globals.csvField(log1.notes)+"\n");
				}
			}
			
		return data;
	}

	/**
	 * selectIndex 1 to 4 look back 7, 14, 30 or 90 days from toDate, and 5 starts in 1900 to cover
	 * everything.
	 */
	void DrawDataTable(int selectIndex)
	{
		
		Database DB = new Database(getParent());
		DataLogFitnessTracker dataLog = new DataLogFitnessTracker();
		
		Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
		Date fromDate1;
		if(selectIndex ==1){
			fromDate1 = Globals.getInstance().getFromDate(toDate, "D", -7);
			historyData = dataLog.getHistoryDataOrderReadingOn(fromDate1, toDate, DB);
		}
		else if(selectIndex ==2){
			fromDate1 = Globals.getInstance().getFromDate(toDate, "D", -14);
			historyData = dataLog.getHistoryDataOrderReadingOn(fromDate1, toDate, DB);
		}
		else if(selectIndex ==3){
			fromDate1 = Globals.getInstance().getFromDate(toDate, "D", - 30);
			historyData = dataLog.getHistoryDataOrderReadingOn(fromDate1, toDate, DB);
		}
		else if(selectIndex ==4){
			fromDate1 = Globals.getInstance().getFromDate(toDate, "D", -90);
			historyData = dataLog.getHistoryDataOrderReadingOn(fromDate1, toDate, DB);
		}
		else if(selectIndex ==5){
			fromDate1 = Globals.getInstance().getDateFromString("Jan 01, 1900 00:00:00", getString(R.string.date_format));
			historyData = dataLog.getHistoryDataOrderReadingOn(fromDate1, toDate, DB);
		}
		DB.dispose();
		ArrayList<History> categoryList = new ArrayList<History>();
		String currdate="";
		// Entries that share a "MMM dd (EEEE)" label collapse into one row. The first entry met
		// sets the row's reading_on, and rows keep the query's order.
		for(int i=0;i<historyData.size();i++){
			DataLogFitnessTracker dataLog1 = historyData.get(i);
			Date cdate = dataLog1.reading_on;
			currdate = Globals.getInstance().getFormatedDateString(cdate, "MMM dd (EEEE)");
			if(categoryList.size()>0){
				
				History his = findCustomerByid(currdate, categoryList);
				if(his==null){
					categoryList.add(new History(currdate, dataLog1.reading_on));
				}

			}
			else{
				categoryList.add(new History(currdate, dataLog1.reading_on));
			}
		}

		final DatesAdapter adapter = new DatesAdapter(getParent(),categoryList);
		mainMenu .setAdapter(adapter);
		// Replaces any earlier handler. It looks up the tapped row by position in the current
		// adapter's list and stores its reading_on through setNELogDate before pushing the
		// overview fragment.
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				List<History> d = ((DatesAdapter)mainMenu.getAdapter()).getData();
				History h = d.get(arg2);
				Globals.getInstance().setNELogDate(h.reading_on,getParent());
				FitnessHistoryOverviewFragment Frag = new FitnessHistoryOverviewFragment();
				getParent().Push(Frag, true);
			}
		});
	}

	/**
	 * Linear, case-insensitive search by label that returns the first match or null; called once
	 * per history entry, so the work grows with entries times rows.
	 */
	History findCustomerByid(String val,  ArrayList<History> data){
	    for (History customer : data) {
	        if (customer.date.equalsIgnoreCase(val)) {
	            return customer;
	        }
	    }
	    return null;
	}

	/**
	 * Pairs the label shown in the list with the timestamp that is used for the export window and
	 * passed to the overview screen.
	 */
	public class History{
		public Date reading_on;
		public String date;
		public History(String dt, Date rdon){
			date = dt;
			reading_on = rdon;
		}
	}
	
}

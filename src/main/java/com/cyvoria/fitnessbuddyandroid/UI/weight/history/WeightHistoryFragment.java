/*
 * Shows the weight log history as a list for a chosen period and exports it. DrawDataTable queries
 * the database for the range picked in the radio group, stores the rows in historyData and binds
 * them through TagsAdapter; both onResume and the radio listener call it. Tapping a row pushes a
 * detail fragment for that same record. The Export button writes the generateCSV output to
 * external storage and hands the file to a send intent, while generateHTML and the context menu
 * offer other export paths over the same row objects.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.history;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.weight.log.WTViewLogFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTag;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightHistoryFragment extends BaseFragment {
	
	/**
	 * Rows currently listed. The adapter, the item-click handler and generateCSV all read this
	 * list, so a click at position n opens the nth shown record.
	 */
	ArrayList<DataLogWTTracker> 	historyData = null;
	/**
	 * Used only as the object that runs history queries in DrawDataTable; its own field values are
	 * never read here.
	 */
	DataLogWTTracker				dataLog = new DataLogWTTracker();
	ListView						mainMenu = null;
	RadioGroup						rg=null;
	/**
	 * One-based position of the checked radio button (1 = first button). It is kept across pauses
	 * so onResume can redraw the same range.
	 */
	int								selectIndex =1;
	/**
	 * Kept as a field so onResume can refresh its unit label after the user changes units
	 * elsewhere.
	 */
	TextView						lblWeight = null;
	
	public void onResume()
	{		
		super.onResume();
		// The data is reloaded on every resume, so edits made in a pushed detail fragment show up
		// when the user comes back.
		DrawDataTable(selectIndex);
		// selectIndex is one-based and child indexes are zero-based, hence the minus one; e.g.
		// selectIndex 3 checks child 2.
		RadioButton rd = (RadioButton)rg.getChildAt(selectIndex -1);
		rd.setChecked(true);
		
		lblWeight.setText("Weight("+Globals.getInstance().getWeightUnits(getParent())+")");
	}

	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The base fragment supplies the outer layout, and the history layout is placed into its
		// content container.
		LinearLayout v = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);

		View preView = inflater.inflate(R.layout.activity_wt_history, null);
		LinearLayout content = (LinearLayout)v.findViewById( R.id.content );
		content.addView(preView);

		setTitle("History");

		mainMenu = (ListView)preView.findViewById( R.id.listview_history );
		TextView txt1 = (TextView)preView.findViewById( R.id.cell_text1 );
		txt1.setTypeface(Globals.getInstance().getFont(getParent()));
		
		// The weight column header is the only header cell kept in a field, because its text
		// carries the unit and changes in onResume.
		lblWeight = (TextView)preView.findViewById( R.id.cell_text2 );
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		
		TextView txt3 = (TextView)preView.findViewById( R.id.cell_text3 );
		txt3.setTypeface(Globals.getInstance().getFont(getParent()));
		TextView txt4 = (TextView)preView.findViewById( R.id.cell_text4 );
		txt4.setTypeface(Globals.getInstance().getFont(getParent()));
		
        rg = (RadioGroup)preView.findViewById(R.id.radiogroup_selection);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                       public void onCheckedChanged(RadioGroup group, int checkedId) {

                                     // The checked id is turned into a child position and then
                                     // made one-based, so the first button gives 1, matching the
                                     // values DrawDataTable branches on.
                                     selectIndex = group.indexOfChild(group.findViewById(checkedId)) + 1;
                                     DrawDataTable(selectIndex);
                       }
        });
        
        Button done = (Button)inflater.inflate(R.layout.bar_button, null);   
        // The button is 32 units tall with a 5-unit right margin, both converted to pixels for the
        // current screen.
        LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, this.getParent()));
        lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, this.getParent()), 0);
        done.setLayoutParams(lp);
        done.setText("Export");
        navigationBar.getRightItem().addView(done);
		done.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				sendCSVEmail();
			}
		});

		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	// Works because the adapter was built on this same historyData list, so list
		    	// positions and list indexes match.
		    	DataLogWTTracker	d = historyData.get(position);
		    	WTViewLogFragment vf = new WTViewLogFragment();
		    	vf.setDataLog(d);
		    	getParent().Push(vf, true);
		    }
	        });
		
		return v;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);  
		menu.setHeaderTitle("Export Options");
	    // All three items share the view's id as their item id, so the only thing that tells them
	    // apart is their title.
	    menu.add(0, v.getId(), 0, "CSV");
	    menu.add(0, v.getId(), 0, "Text");
	    menu.add(0, v.getId(), 0, "CSV & Text");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// Only the "Text" title starts an export, and it runs the CSV export. Every selection
		// returns true, so the menu event counts as handled either way.
		if (item.getTitle()=="Text")
		{
			sendCSVEmail();
		} 
		return true;
	}
	
	/**
	 * Opens a chooser for an HTML send intent that carries only a subject line; neither parameter
	 * is placed in the intent.
	 */
	void sendHTMLEmail(String data, String Type)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Export");
		 startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	
	void sendCSVEmail()
	{
		String data = generateCSV();
		File file=null;
    	// The file goes to external storage under PersonData/export.csv, replacing any earlier
    	// export each time.
    	File root = Environment.getExternalStorageDirectory();
    	// If the storage can't be written, the method returns before building any intent, so
    	// nothing is sent.
    	if (root.canWrite())
    	{
        	File dir = new File(root.getAbsolutePath() + "/PersonData" );
        	dir.mkdirs();
        	file= new File(dir, "export.csv");
        	FileOutputStream out =null;
	    	try {
	    		out = new FileOutputStream(file);
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				// Returning here skips the write, close and send steps, so no intent refers to a
				// file that couldn't be opened.
				return;
			}
	    	try 
	    	{
				// The bytes use the platform default charset. A write or close failure is only
				// logged, and the file is still sent afterwards.
				out.write(data.getBytes());
			} 
	    	catch (IOException e) 
	    	{
				e.printStackTrace();
			}
        	try 
        	{
				out.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    	else
    		return;

        // file is non-null here, because every path where it stays null has already returned.
        Uri u1  = Uri.fromFile(file);

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
        sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
        // The intent is started directly, without a chooser, and carries the file as a stream
        // extra.
        sendIntent.setType("text/html");
        startActivity(sendIntent);
	}
	
	/**
	 * Builds an HTML table from the given rows, with header labels that follow the current weight
	 * and length units.
	 */
	String generateHTML(ArrayList<DataLogWTTracker> eData)
	{
    	int rowCount = eData.size();
    	StringBuilder data = new StringBuilder();

        data.append("<table border=1 cellpadding=0 cellspacing=0 width='100%'>");
        
        //header 
        if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("kgs"))
        	data.append("<tr><th>Date/Time</th><th>Weight(kgs)</th>");
        else
        	data.append("<tr><th>Date/Time</th><th>Weight(lbs)</th>");

        String length;
        if (Globals.getInstance().getLengthUnits(this.getParent()).equalsIgnoreCase("cm"))
        	length = "cm";
        else
        	length = "in.";
        
        data.append("<th>Abdomen("+length+")</th>");
        data.append("<th>Hip("+length+")</th>");
        data.append("<th>Arms("+length+")</th>");
        data.append("<th>Neck("+length+")</th>");
        data.append("<th>Calf("+length+")</th>");
        data.append("<th>Thigh("+length+")</th>");
        data.append("<th>Chest("+length+")</th>");
        data.append("<th>Waist("+length+")</th>");
        data.append("<th>Dress Size</th>");
        data.append("<th>Body Fat</th>");
        data.append("<th>Notes</th><th>Tags</th></tr>");
        
    	//rows
    	for(int i=0;i<rowCount; i++)
    	{
    		data.append("<tr>");
    		DataLogWTTracker row = eData.get(i);
    		float wt = row.weight;

    		//date
    		data.append("<td>"+Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy HH:mm")+"</td>");
    		
    		// The weight is printed as stored, with no unit conversion, unlike generateCSV, which
    		// converts to pounds.
    		data.append(String.format("<td>%.1f</td>",wt));
    		
    		// When the unit is not cm, the eight measurements are converted to inches and written
    		// back into the row objects themselves.
    		if (!Globals.getInstance().getLengthUnits(this.getParent()).equalsIgnoreCase("cm"))
    		{
    			row.abdomen = Globals.getInstance().cms_inch(row.abdomen);
    			row.hip = Globals.getInstance().cms_inch(row.hip);
    			row.arms = Globals.getInstance().cms_inch(row.arms);
    			row.neck = Globals.getInstance().cms_inch(row.neck);
    			row.calf = Globals.getInstance().cms_inch(row.calf);
    			row.thigh = Globals.getInstance().cms_inch(row.thigh);
    			row.chest = Globals.getInstance().cms_inch(row.chest);
    			row.waist = Globals.getInstance().cms_inch(row.waist);
    		}
    		
    		// Zero or negative measurements count as not recorded and print "-". Positive ones get
    		// one decimal, e.g. 81.26 prints as 81.3 (the default locale sets the decimal mark).
    		if (row.abdomen>0)
    			data.append(String.format("<td>%.1f</td>",row.abdomen));
    		else
        		data.append("<td>-</td>");
    		if (row.hip>0)
    			data.append(String.format("<td>%.1f</td>",row.hip));
    		else
        		data.append("<td>-</td>");
    		if (row.arms>0)
    			data.append(String.format("<td>%.1f</td>",row.arms));
    		else
        		data.append("<td>-</td>");
    		if (row.neck>0)
    			data.append(String.format("<td>%.1f</td>",row.neck));
    		else
        		data.append("<td>-</td>");
    		if (row.calf>0)
    			data.append(String.format("<td>%.1f</td>",row.calf));
    		else
        		data.append("<td>-</td>");
    		if (row.thigh>0)
    			data.append(String.format("<td>%.1f</td>",row.thigh));
    		else
        		data.append("<td>-</td>");
    		if (row.chest>0)
    			data.append(String.format("<td>%.1f</td>",row.chest));
    		else
        		data.append("<td>-</td>");
    		if (row.waist>0)
    			data.append(String.format("<td>%.1f</td>",row.waist));
    		else
        		data.append("<td>-</td>");
    		// Dress size uses >= 0, so a size of 0 is printed. Body fat needs > 0, so 0 prints
    		// "-".
    		if (row.dress_size>=0)
    			data.append(String.format("<td>%d</td>",row.dress_size));
    		else
        		data.append("<td>-</td>");
    		if (row.body_fat>0)
    			data.append(String.format("<td>%d</td>",row.body_fat));
    		else
        		data.append("<td>-</td>");
    		
    		
    		// Notes and tags are inserted as they are, without HTML escaping.
    		data.append("<td>"+row.notes+"</td>");
    		data.append("<td>"+row.tags+"</td>");
    		data.append("</tr>");
    	}
    	data.append("</table>");
    	return data.toString();
	}
	
	/**
	 * Builds the CSV text from historyData. The header has 14 columns and each row adds exactly 14
	 * fields, ending with quoted notes and tags and a newline.
	 */
	String generateCSV()
	{
    	int rowCount = historyData.size();
    	StringBuilder data = new StringBuilder();
        
        //header 
        if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("kgs"))
        	data.append("Date/Time,Weight(kgs),");
        else
        	data.append("Date/Time,Weight(lbs),");
        
        String length;
        // The unit label must agree with the in-place inch conversion inside the loop, which uses
        // the same non-cm test.
        if (!Globals.getInstance().getLengthUnits(this.getParent()).equalsIgnoreCase("cm"))
        	length = "in.";
        else
        	length = "cm";
        
        data.append("Abdomen("+length+"),");
        data.append("Hip("+length+"),");
        data.append("Arms("+length+"),");
        data.append("Neck("+length+"),");
        data.append("Calf("+length+"),");
        data.append("Thigh("+length+"),");
        data.append("Chest("+length+"),");
        data.append("Waist("+length+"),");
        data.append("Dress Size,");
        data.append("Body Fat,");
        data.append("Notes,Tags\n");
        
    	//rows
    	for(int i=0;i<rowCount; i++)
    	{
    		DataLogWTTracker row = historyData.get(i);
    		
    		//date and weight
    		if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("kgs"))
    			data.append(Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy HH:mm")+","+String.format(Locale.US, "%.1f",row.weight)+",");
    		else
    			data.append(Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy HH:mm")+","+String.format(Locale.US, "%.1f",Globals.getInstance().kgs_lbs(row.weight))+",");
    		
			if (!Globals.getInstance().getLengthUnits(this.getParent()).equalsIgnoreCase("cm"))
			{
    			row.abdomen = Globals.getInstance().cms_inch(row.abdomen);
    			row.hip = Globals.getInstance().cms_inch(row.hip);
    			row.arms = Globals.getInstance().cms_inch(row.arms);
    			row.neck = Globals.getInstance().cms_inch(row.neck);
    			row.calf = Globals.getInstance().cms_inch(row.calf);
    			row.thigh = Globals.getInstance().cms_inch(row.thigh);
    			row.chest = Globals.getInstance().cms_inch(row.chest);
    			row.waist = Globals.getInstance().cms_inch(row.waist);
    		}
    		
    		// Each measurement field includes its own trailing comma, so a "-" placeholder keeps
    		// the column count the same as a number would.
    		if (row.abdomen>0)
    			data.append(String.format(Locale.US, "%.1f,",row.abdomen));
    		else
        		data.append("-,");
    		if (row.hip>0)
    			data.append(String.format(Locale.US, "%.1f,",row.hip));
    		else
        		data.append("-,");
    		if (row.arms>0)
    			data.append(String.format(Locale.US, "%.1f,",row.arms));
    		else
        		data.append("-,");
    		if (row.neck>0)
    			data.append(String.format(Locale.US, "%.1f,",row.neck));
    		else
        		data.append("-,");
    		if (row.calf>0)
    			data.append(String.format(Locale.US, "%.1f,",row.calf));
    		else
        		data.append("-,");
    		if (row.thigh>0)
    			data.append(String.format(Locale.US, "%.1f,",row.thigh));
    		else
        		data.append("-,");
    		if (row.chest>0)
    			data.append(String.format(Locale.US, "%.1f,",row.chest));
    		else
        		data.append("-,");
    		if (row.waist>0)
    			data.append(String.format(Locale.US, "%.1f,",row.waist));
    		else
        		data.append("-,");
    		// Integers use %d without a locale, since they have no decimal mark that could clash
    		// with the comma separator.
    		if (row.dress_size>=0)
    			data.append(String.format("%d,",row.dress_size));
    		else
        		data.append("-,");
    		if (row.body_fat>0)
    			data.append(String.format("%d,",row.body_fat));
    		else
        		data.append("-,");
    		
    		// Notes are quoted and any inner quotes doubled, so He said "hi" becomes "He said
    		// ""hi""". String.valueOf turns a null note into the text null. Tags are quoted but
    		// not escaped.
    		data.append("\""+String.valueOf(row.notes).replace("\"", "\"\"")+"\",\""+row.tags+"\"\n");
    	}
    	return data.toString();
	}
	
    /**
     * Binds each history record to a four-column row: date, weight in the chosen unit, body-metric
     * count, and notes prefixed by a tag count.
     */
    public class TagsAdapter extends ArrayAdapter<DataLogWTTracker>
    {
    	private final Activity context;
    	private final List<DataLogWTTracker> list;
    	  
    	public TagsAdapter(Activity context, List<DataLogWTTracker> list) 
    	{
    		// The layout given to the superclass is used only by ArrayAdapter's default getView,
    		// which this class overrides with cell_wt_history.
    		super(context, R.layout.cell_gradient_simple_4, list);
    		this.context = context;
    		this.list = list;
    	}
    	 
    	public View getView(int position, View view, ViewGroup parent)
    	{
    		
    		View rowView = view;
    		
    		// Fonts and the holder are set up only when a row is first inflated. Recycled rows
    		// reuse the holder from their tag and only get their text reset below.
    		if(rowView == null)
    		{
    			rowView = context.getLayoutInflater().inflate( R.layout.cell_wt_history, null);
    			// configure view holder
    			TextView txt1 = (TextView)rowView.findViewById(R.id.cell_text1);
    			txt1.setTypeface(Globals.getInstance().getFont(context));
    			TextView txt2 = (TextView)rowView.findViewById(R.id.cell_text2);
    			txt2.setTypeface(Globals.getInstance().getFont(context));
    			TextView txt3 = (TextView)rowView.findViewById(R.id.cell_text3);
    			txt3.setTypeface(Globals.getInstance().getFont(context));
    			TextView txt4 = (TextView)rowView.findViewById(R.id.cell_text4);
    			txt4.setTypeface(Globals.getInstance().getFont(context));
    			ViewHolder viewHolder = new ViewHolder();
    			viewHolder.text1 = txt1;
    			viewHolder.text2 = txt2;
    			viewHolder.text3 = txt3;
    			viewHolder.text4 = txt4;
    			rowView.setTag(viewHolder);
    		}
	       
    		float wt = list.get(position).weight;

    		ViewHolder holder = (ViewHolder) rowView.getTag();
    		holder.text1.setText(Globals.getInstance().getFormatedDateString(list.get(position).reading_on, "MM/dd/yyyy kk:mm" ));
    		
    		// The stored kilogram value is converted only when the unit is exactly "lbs"
    		// (case-insensitive); any other unit shows kilograms.
    		if (Globals.getInstance().getWeightUnits(context).equalsIgnoreCase("lbs"))
    			wt = Globals.getInstance().kgs_lbs(wt);
    		
    		holder.text2.setText(String.format("%.1f",wt));
    		holder.text3.setText(String.format("%d", Globals.getInstance().getBodyMetricCount(list.get(position))));
        	
            // Adds up the default and local tags, e.g. 2 default plus 1 local gives "(3) notes".
            // With no tags, the notes are shown alone.
            Integer defaulTagsCount = 0;
        	int tcount = DataTag.getTagsCount(list.get(position).defaultTags);
        	defaulTagsCount += tcount;
        	tcount = DataTag.getTagsCount(list.get(position).localTags);
        	defaulTagsCount += tcount;
        	
        	if (defaulTagsCount>0)
        		holder.text4.setText("("+defaulTagsCount+") "+list.get(position).notes);
        	else
        		holder.text4.setText(list.get(position).notes);

    		return rowView;
    	}
    	
    	/**
    	 * Holds the four cell views so a recycled row needs no findViewById lookups.
    	 */
    	class ViewHolder
    	{
    		protected TextView text1;
    		protected TextView text2;
    		protected TextView text3;
    		protected TextView text4;
    	}
    }
	
	/**
	 * Loads rows for the period at the given one-based index (1 = one week, 2 = two weeks, 3 to 5
	 * = month spans) and rebinds the list. A new Database is opened on each call and disposed
	 * after the queries, before the adapter is built.
	 */
	void DrawDataTable(int selectIndex)
	{
		Database DB = new Database(getParent());

		Date	toDate = Globals.getInstance().getToDate(new Date(),getParent());
		Date	fromDate = Globals.getInstance().getFromDate(toDate,"D", -7);
		ArrayList<DataLogWTTracker> rowArray = new ArrayList<DataLogWTTracker>();
		
		
		// month-based ranges start with the current month, then earlier months are appended
		if (selectIndex>2)
		{
			// Steps back from toDate by the value getDayFromDate returns. This start point is
			// where the earlier month queries below end, and the first query reads from it up to
			// toDate.
			Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(toDate);
			
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -daysFromCurrentDate);
			
			rowArray = dataLog.getHistoryData(fromDate, toDate, DB);
			// A fresh list is created so the month branches below can append to it without reusing
			// the previous range's rows.
			historyData = new ArrayList<DataLogWTTracker>();
			historyData.addAll(rowArray);
		}
		
		if (selectIndex == 1) //1 week
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
			
			// The one- and two-week branches replace historyData with the query's returned list
			// instead of appending.
			historyData = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		else if (selectIndex == 2)//2 weeks
		{
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
			
			historyData = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		else if (selectIndex==3)
		{
			Date mthFirstDate = fromDate;
			// Reaches back 2, 5 or 11 months before the start point, giving progressively longer
			// spans for indexes 3, 4 and 5; those older rows are appended after the current-period
			// rows.
			fromDate = Globals.getInstance().getFromDate(mthFirstDate,"M", -2);
			rowArray = dataLog.getHistoryData(fromDate, mthFirstDate, DB);
			historyData.addAll(rowArray);
		}
		else if (selectIndex==4)
		{
			Date mthFirstDate = fromDate;
			fromDate = Globals.getInstance().getFromDate(mthFirstDate,"M", -5);
			rowArray = dataLog.getHistoryData(fromDate, mthFirstDate, DB);
			historyData.addAll(rowArray);
		}
		else if (selectIndex==5)
		{
			Date mthFirstDate = fromDate;
			fromDate = Globals.getInstance().getFromDate(mthFirstDate,"M", -11);
			rowArray = dataLog.getHistoryData(fromDate, mthFirstDate, DB);
			historyData.addAll(rowArray);
		}
		
		DB.dispose();
		// A new adapter is built over historyData on every redraw, so the list, the click handler
		// and the CSV export all work on the same rows.
		TagsAdapter adapter = new TagsAdapter(getParent(), historyData);
	    mainMenu.setAdapter(adapter);
	    mainMenu.setTextFilterEnabled(true);
	}
}

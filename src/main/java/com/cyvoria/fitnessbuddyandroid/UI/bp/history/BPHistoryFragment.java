/*
 * Shows the user's blood-pressure log for a chosen period as a list and exports it. A radio group
 * picks the period, and each change calls DrawDataTable, which queries the database through
 * dataLog, stores the rows in historyData and binds them to the list through TagsAdapter. Tapping
 * a row opens that entry in BPViewLogFragment. The Export button writes historyData as CSV to
 * external storage and hands it to a send intent. Row taps and exports both read historyData, so
 * they rely on DrawDataTable having run, which the initial radio selection in onCreateView
 * triggers.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.history;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.cyvoria.fitnessbuddyandroid.UI.bp.log.BPViewLogFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BPHistoryFragment extends BaseFragment  {
	
	/**
	 * Rows currently listed, null until DrawDataTable first runs. The adapter, the row-click
	 * handler and generateCSV all use this same list, so a list position maps to the same entry in
	 * each.
	 */
	ArrayList<DataLogBPTracker> historyData = null;
	/**
	 * Used only as the source of getHistoryData queries in DrawDataTable.
	 */
	DataLogBPTracker dataLog = new DataLogBPTracker();
	/**
	 * Kept so DrawDataTable can replace its adapter on each period change.
	 */
	ListView mainMenu = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class supplies a layout with a content container, and this screen's layout is
		// inflated into it. That is why base, not view, is returned.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_bp_history, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		
		// Update the navigation bar title value
		setTitle("History");
		
		mainMenu = (ListView) view.findViewById(R.id.listview_history);

        // Applies the app font to the five cells of this layout; TagsAdapter does the same for
        // each row it inflates.
        TextView txt1 = (TextView) view.findViewById(R.id.cell_text1);
        txt1.setTypeface(Globals.getInstance().getFont(getParent()));
        TextView txt2 = (TextView) view.findViewById(R.id.cell_text2);
        txt2.setTypeface(Globals.getInstance().getFont(getParent()));
        TextView txt3 = (TextView) view.findViewById(R.id.cell_text3);
        txt3.setTypeface(Globals.getInstance().getFont(getParent()));
        TextView txt4 = (TextView) view.findViewById(R.id.cell_text4);
        txt4.setTypeface(Globals.getInstance().getFont(getParent()));
        TextView txt5 = (TextView) view.findViewById(R.id.cell_text5);
        txt5.setTypeface(Globals.getInstance().getFont(getParent()));
        
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.radiogroup_selection);
	    // Every selection change redraws the list. Checking the first button at the end of
	    // onCreateView fires this listener, which loads the initial 7-day view.
	    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	      @Override
	      public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	// indexOfChild is zero-based, so adding one gives 1 for the first button, 2 for
		    	// the second and so on, matching the cases in DrawDataTable.
		    	int selectIndex = group.indexOfChild(group.findViewById(checkedId)) + 1;
		    	DrawDataTable(selectIndex);
	      }
	    });
		
	    // export button
	    Button done = new Button(getParent());
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		done.setLayoutParams(lp);
		done.setTypeface(Globals.getInstance().getFont(getParent()));
		done.setText("Export");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		// The button is built in code and placed in the navigation bar's right slot rather than in
		// this screen's layout.
		navigationBar.getRightItem().addView(done);		
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCSVEmail();
			}			
		});
	    
		// on item select handler
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    // arg2 is the tapped position, which indexes historyData because the adapter was built
		    // over that same list.
		    DataLogBPTracker log = historyData.get(arg2);
		    BPViewLogFragment fragment = new BPViewLogFragment();
		    fragment.setDataLog(log);
		    getParent().Push(fragment, true);
		}});
		
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		
		return base;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  // Offers three export choices that share the view's id as item id, so they differ only by
	  // title.
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle("Export Options");
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, "CSV");
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, "Text");
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, "CSV & Text");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  // Choices are told apart by title. Only the Text choice is acted on, and it runs the CSV
	  // export; the event is reported as handled for every choice.
	  if(item.getTitle()=="Text"){
	      sendCSVEmail();
	  }
	  return true;
	}
	
	void sendCSVEmail(){
	    // generateCSV reads historyData, so DrawDataTable must have run before an export.
	    String data = generateCSV();
	    
	    // The CSV file is written only when external storage is writable. The send intent is built
	    // in either case, unless opening or writing the file fails.
	    File root = Environment.getExternalStorageDirectory();
	    File file = null;
	    if (root.canWrite()){
	        // Creates the PersonData folder if needed; export.csv is overwritten on each export.
	        File dir = new File(root.getAbsolutePath() + "/PersonData");
	        dir.mkdirs();
	        file = new File(dir, "export.csv");
	        FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file cannot be opened, nothing is sent.
				return;
			}
	        try {
				out.write((data).getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing file after a failed write makes the check below return once the stream
				// is closed, so a partly written file is not attached.
				file = null;
			}
	        try {
				// Reached whenever the stream was opened, including after a failed write.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        if (file == null) {
	        	return;
	        }
	        
	 
	    }
		

	    
	    // When storage was not writable, file is still null and the intent goes out with a null
	    // stream extra.
	    Uri u1 = (file != null) ? Uri.fromFile(file) : null;
	    
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
	    sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
	    sendIntent.setType("text/html");
	    // Started directly rather than through a chooser, unlike sendHTMLEmail.
	    startActivity(sendIntent);	    
	}
	
	/**
	 * Sends data as rich text in the body instead of as an attachment, converted by Html.fromHtml,
	 * with Type as the MIME type. Recipient and subject are empty, and the user picks an app from
	 * a chooser titled Export.
	 */
	void sendHTMLEmail(String data, String Type){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType(Type);
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(data));
	    startActivity(Intent.createChooser(emailIntent, "Export"));
	}
	
	/**
	 * Builds an HTML table over eData with the same columns as the CSV export. Each metric's
	 * limits come from Globals and are inclusive. For example, with a systolic range of 90 to 140,
	 * a reading of 140 prints plainly while 141 or 89 gets the red class.
	 */
	String generateHTML(ArrayList<DataLogBPTracker> eData){
		int sysUpper = Globals.getInstance().getSysUpper(getParent());
		int sysLower = Globals.getInstance().getSysLower(getParent());
		int diaUpper = Globals.getInstance().getDiaUpper(getParent());
		int diaLower = Globals.getInstance().getDiaLower(getParent());
		int hrUpper = Globals.getInstance().getHrUpper(getParent());
		int hrLower = Globals.getInstance().getHrLower(getParent());
		

	    int rowCount = eData.size();
	    StringBuilder date = new StringBuilder();
	    
	    date.append("<html>");
	    // The red class marks out-of-range cells; the border and small centered font style the
	    // table.
	    date.append("<style>" +
	    		"table {border-color: #000000;" +
	    		"border-width: 1px 1px 1px 1px;" +
	    		"border-style: solid;" +
	    		"} " +
	    		" td{" +
	    		"text-align:center;" +
	    		"font-family:Helvetica;" +
	    		"font-weight:normal;" +
	    		"font-size:11px;" +
	    		"}" +
	    		" th{" +
	    		"font-family:Helvetica;" +
	    		"font-weight:strong;" +
	    		"font-size:11px;" +
	    		"}" +
	    		" .red{" +
	    		"color:red;" +
	    		"}" +
	    		"</style>");
	    date.append("<table border=1 cellpadding=0 cellspacing=0 width='100%'>");
	    date.append("<tr><th>Date/Time</th><th>Sys(mmHg)</th><th>Dia(mmHg)</th><th>HR(bpm)</th><th>Notes</th><th>Tags</th></tr>");
	    for(int i = 0; i < rowCount; i++){
	    	date.append("<tr>");
	    	DataLogBPTracker row = eData.get(i);
	    	date.append("<td>"+Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy HH:mm")+"</td>");
	    	if(row.systole >= sysLower && row.systole <= sysUpper){
	    		date.append(String.format("<td>%d</td>",row.systole));
	    	}else{
	    		date.append(String.format("<td class='red'>%d</td>",row.systole));
	    	}
	    	
	    	if(row.diastole >= diaLower && row.diastole <= diaUpper){
	    		date.append(String.format("<td>%d</td>", row.diastole));
	    	}else{
	    		date.append(String.format("<td class='red'>%d</td>", row.diastole));
	    	}
	    	
	    	if(row.hr >= hrLower && row.hr <= hrUpper){
	    		date.append(String.format("<td>%d</td>",row.hr));	
	    	}else{
	    		date.append(String.format("<td class='red'>%d</td>",row.hr));	
	    	}

	    	date.append("<td>"+row.notes+"</td>");
	    	date.append("<td>"+row.tags+"</td>");
	    	date.append("</tr>");
	    }
	    
	    date.append("</table></html>");
	    
	    return date.toString();
	}
	
	String generateCSV(){
	    // Fails if historyData is still null; an empty list yields only the header line.
	    int rowCount = historyData.size();
	    StringBuilder date = new StringBuilder();
	    // The header has six columns. Each row ends with notes and tags, quoted when they hold
	    // commas, quotes or line breaks.
	    date.append("Date/Time,Sys(mmHg),Dia(mmHg),HR(bpm),Notes,Tags\n");
	    for(int i = 0; i < rowCount; i++){
	    	DataLogBPTracker row = historyData.get(i);
	    	// The HH pattern gives a 24-hour clock, so 14:05 is written as 14:05.
	    	date.append((Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy HH:mm"))+","+(String.format("%d", row.systole))+","+String.format("%d",row.diastole)+","+String.format("%d", row.hr)+",");
	    	date.append(Globals.csvField(row.notes)+","+Globals.csvField(row.tags)+"\n");
	    }
	    
	    return date.toString();
	}
	
	// Draw Data Table
	void DrawDataTable(int selectIndex){
	    
	    // database reference for quering data
	    Database DB = new Database(this.getParent());
	    
        // to and from date range
        Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
        // Default start 7 days back. Options 3 to 5 overwrite it before using it.
        Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
        ArrayList<DataLogBPTracker> rowsArray1 = new ArrayList<DataLogBPTracker>();
	    
	    // Options 3 to 5 first load a recent range ending at toDate and reaching back the number
	    // of days getDayFromDate returns for toDate. The result goes into a new historyData list,
	    // and the matching case below appends an older range to it.
	    if(selectIndex > 2){
	        Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(toDate);
	        fromDate = Globals.getInstance().getFromDate(toDate, "D", -daysFromCurrentDate);
	        
	        ArrayList<DataLogBPTracker> rowArray = dataLog.getHistoryData(fromDate, toDate, DB);
	        
	        historyData = new ArrayList<DataLogBPTracker>();
		    historyData.addAll(rowArray);		    
	    }
	    
	    // select ranged tags from and to date
        if(selectIndex == 1){
    		fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
    		historyData = dataLog.getHistoryData(fromDate, toDate, DB);
        }else if(selectIndex == 2){
    		fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
    		historyData = dataLog.getHistoryData(fromDate, toDate, DB);
        }else if(selectIndex == 3){
        	// The older range ends where the recent one started and reaches back 2, 5 or 11 months
        	// by option, so the recent range's rows come before the older range's. For example,
        	// option 4 lists the recent range and then the 5 months before it.
        	toDate = fromDate;
    		fromDate = Globals.getInstance().getFromDate(toDate, "M", -2);
    		rowsArray1 = dataLog.getHistoryData(fromDate, toDate, DB);
    		historyData.addAll(rowsArray1);
        }else if(selectIndex == 4){
        	toDate = fromDate;
    		fromDate = Globals.getInstance().getFromDate(toDate, "M", -5);
    		rowsArray1 = dataLog.getHistoryData(fromDate, toDate, DB);
    		historyData.addAll(rowsArray1);
        }else if(selectIndex == 5){
        	toDate = fromDate;
    		fromDate = Globals.getInstance().getFromDate(toDate, "M", -11);
    		rowsArray1 = dataLog.getHistoryData(fromDate, toDate, DB);
    		historyData.addAll(rowsArray1);
        }
        // A new Database is opened on every call and released here, after all of this redraw's
        // queries.
        DB.dispose();
        
		// A new adapter over historyData is set on each redraw, so the list shows the same list
		// object the other handlers read.
		TagsAdapter adapter = new TagsAdapter(getParent(), historyData);
		mainMenu.setAdapter(adapter);	
		mainMenu.setTextFilterEnabled(true);	    
	}
	
	// Adapter for handling listview row functionality
	public class TagsAdapter extends ArrayAdapter<DataLogBPTracker>{
		/**
		 * Supplies the layout inflater and the font for each row.
		 */
		private final Activity context;
		private final List<DataLogBPTracker> list;

		public TagsAdapter(Activity context, List<DataLogBPTracker> list) {
			super(context, R.layout.cell_bp_history, list);
			this.context = context;
			this.list = list;
		}
		/**
		 * Caches the five cell views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			protected TextView text1;
			protected TextView text2;
			protected TextView text3;
			protected TextView text4;
			protected TextView text5;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Only freshly inflated rows get fonts and a ViewHolder; recycled rows reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.cell_bp_history, null);
                TextView txt1 = (TextView) view.findViewById(R.id.cell_text1);
                txt1.setTypeface(Globals.getInstance().getFont(context));
                TextView txt2 = (TextView) view.findViewById(R.id.cell_text2);
                txt2.setTypeface(Globals.getInstance().getFont(context));
                TextView txt3 = (TextView) view.findViewById(R.id.cell_text3);
                txt3.setTypeface(Globals.getInstance().getFont(context));
                TextView txt4 = (TextView) view.findViewById(R.id.cell_text4);
                txt4.setTypeface(Globals.getInstance().getFont(context));
                TextView txt5 = (TextView) view.findViewById(R.id.cell_text5);
                txt5.setTypeface(Globals.getInstance().getFont(context));
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text1 = txt1;
				viewHolder.text2 = txt2;
				viewHolder.text3 = txt3;
				viewHolder.text4 = txt4;
				viewHolder.text5 = txt5;
				view.setTag(viewHolder);				
			} else {
				view = convertView;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// A row shows the date, the three readings and the notes, but not the tags. Its date
			// pattern uses kk where the exports use HH.
			holder.text1.setText(Globals.getInstance().getFormatedDateString(list.get(position).reading_on, "MM/dd/yyyy kk:mm"));
			holder.text2.setText(String.format("%d", list.get(position).systole));
			holder.text3.setText(String.format("%d", list.get(position).diastole));
			holder.text4.setText(String.format("%d", list.get(position).hr));
			holder.text5.setText(list.get(position).notes);
			return view;
		}
	}
		
}

/*
 * Lists every stored weight reading from the epoch up to now and opens a detail screen for the row
 * the user taps. onCreateView inflates the layout, finds the list and calls refreshData.
 * refreshData loads the history through DataLogWTTracker, binds it to a BPAdapter and wires the
 * click handler. BPAdapter builds each row through an ExerciseItemWrapper, which converts the
 * weight when the unit setting is lbs, formats date and time in each reading's own time zone, and
 * merges notes and tags into one line.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class WTHistoryFragment extends BaseFragment {

	
	
	ListView mainView;
	/**
	 * Replaced by refreshData; the click listener reads this field, so a tapped position indexes
	 * the same list the adapter displays.
	 */
	ArrayList<DataLogWTTracker> WTData = new ArrayList<DataLogWTTracker>();
	
	
	BPAdapter adapter;
	ArrayList<String[]> categories;
	
	Date date1, date2;
	/**
	 * Overwritten on every getView call, so it only ever refers to the wrapper of the last row
	 * built.
	 */
	ExerciseItemWrapper wrapper;
	
	NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		super.onCreateView(inflater, container, savedInstanceState);
		
        setTitle("Weight History");
        View rootViewRoot   = inflater.inflate(R.layout.fragment_wt_history, null);
        
        
        showBack();
        
			
        mainView = (ListView)rootViewRoot.findViewById(R.id.listview_fitnessexercise);
		
		refreshData();

		return rootViewRoot;
    }

	private void refreshData() {
		
		 // The database is only needed for the history query and is disposed at the end of this
		 // method, after the rows are loaded into WTData.
		 Database DB = new Database(this.getParent());
		 
		 DataLogWTTracker log = new DataLogWTTracker();
		 Date today = new Date();
		 // Date(0) is the epoch, so the range covers all readings up to the current moment.
		 Date from = new Date(0);
		 
		 WTData = log.getHistoryData(from, today, DB);
		  
		 adapter = new BPAdapter(getParent(),WTData);
		  mainView.setAdapter(adapter);
		  mainView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				 
				 TextView valueView = (TextView)view.findViewById(R.id.cell_wt_weight_value);
				 TextView dateView = (TextView)view.findViewById(R.id.cell_wt_date);
				 TextView timeView = (TextView)view.findViewById(R.id.cell_wt_time);
				
				 WTDetailFragment frag = new WTDetailFragment();
				 // The detail screen gets both the whole list and the chosen entry; position maps
				 // straight into WTData because the adapter shows the rows in list order.
				 frag.setMeasurementArray(   WTData  ); 
				 frag.setWTData(   WTData.get(position)  ); 
				 
				  
				 getParent().Push(frag, true);

			}
			  
		  });
		  
		  DB.dispose();
		  
	}
	
	public class BPAdapter extends BaseAdapter
	{
		
		ArrayList<DataLogWTTracker> dataList = new ArrayList<DataLogWTTracker>();
		Context context;
		
		private LayoutInflater mInflater;
		
		public BPAdapter(Context context, ArrayList<DataLogWTTracker> dataList ) 
		{
			super();
			
			this.context = context;
			this.dataList = dataList;
				
			mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
		}
		
		@Override
		public int getCount()
		{
			return dataList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the index, not the log entry, so callers must look the entry up in dataList
			// or WTData themselves.
			return position;

		}
		 
		@Override
		public long getItemId(int position)
		{
			return position;

		}
		

		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 
			View row = convertView;
			// Recycled rows are reused; a new row is inflated only when the list has none to
			// offer.
			if(row == null) {
				 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 
				row = inflater.inflate(R.layout.cell_wt_historylist, null);
			}
			 
			// A fresh wrapper is built even for a recycled row, so its cached view lookups last
			// only for this one call; the tag is set but never read back here.
			wrapper   = new ExerciseItemWrapper(row);
			wrapper.populateFrom(dataList.get(position));
			row.setTag(wrapper);
			// Resets the background on every bind, since a recycled row may carry a colour from
			// earlier use.
			row.setBackgroundColor(Color.TRANSPARENT);
			return row;

		}
		
		
	}

	class ExerciseItemWrapper
	{
		private TextView title = null;
		private TextView desc  = null;
		private ImageView icon = null;
		private TextView date = null;
		private TextView time = null;
		private View      row  = null;
		private TextView tagValue = null;
		 
		DataLogWTTracker dataLog = null;
		
		public ExerciseItemWrapper( View rowView)
		{
			row  = rowView;
		}
		
		public void populateFrom(DataLogWTTracker log) 
		{

			dataLog = log;
			
			NumberFormat ns = NumberFormat.getInstance();
			// One fraction digit for display, e.g. 72.46 is shown as "72.5".
			ns.setMaximumFractionDigits(1);
			
			float wt = log.weight;
			
			// The unit check here and the label on the title line read the same setting, so the
			// number and its unit always agree.
			if( Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs") )
			{
				wt = Globals.getInstance().kgs_lbs(wt);
			}
			
			// Both strings use the reading's stored time zone rather than the device's.
			String dateValue = Globals.getInstance().getFormatedDateString(log.reading_on, "EEEE, MMM dd",log.time_zone);
			String timeValue = Globals.getInstance().getFormatedDateString(log.reading_on, "hh:mm a",log.time_zone);
			 
			getTitle().setText(  ns.format(wt) + " " + Globals.getInstance().getWeightUnits(getParent()) );
			getDate().setText(  dateValue );
			getTime().setText(  timeValue );
			
			
			String note = "";
			// notes is dereferenced without a null check, unlike tags below; line breaks are
			// stripped so the text stays on one line.
			if(log.notes.length()>0)
				note = log.notes.replace("\n", "");
			
			if(log.tags!=null && log.tags.length() > 0){
				String arr[] = log.tags.split(",");
			
				// Each tag gets a "#" prefix, with a space before it once the text is non-empty:
				// notes "ran" with tags "a,b" gives "ran #a #b", and empty notes give "#a #b".
				for(String s: arr){
					if(note.length() > 0)
						note += " #" + s;
					else
						note += "#" + s;
				}
				
			}					
			
			// Visibility is set on both branches because a recycled row may still show the
			// previous entry's tag text.
			if(note.length() > 0 ){
				getTag().setVisibility(View.VISIBLE);
				getTag().setText(note);
			}
			else{
				getTag().setVisibility(View.GONE);
			}
			 
		}
		
		TextView getTitle()
		{
			// Looks the view up and applies the app font only on first use within this wrapper;
			// the other getters follow the same pattern.
			if(title == null)
			{
				title = (TextView)row.findViewById(R.id.cell_wt_weight_value);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}
		 
		TextView getDate()
		{
			if(date==null)
			{
				date = (TextView)row.findViewById(R.id.cell_wt_date);
				date.setTypeface(Globals.getInstance().getFont(date.getContext())); 
			}
			return date;
		}
		
		TextView getTime()
		{
			if(time==null)
			{
				time = (TextView)row.findViewById(R.id.cell_wt_time);
				time.setTypeface(Globals.getInstance().getFont(time.getContext())); 
			}
			return time;
		}
		
		TextView getTag()
		{
			if(tagValue==null)
			{
				tagValue = (TextView)row.findViewById(R.id.tagValue);
				tagValue.setTypeface(Globals.getInstance().getFont(tagValue.getContext())); 
			}
			return tagValue;
		}
		
		
	}
	
}

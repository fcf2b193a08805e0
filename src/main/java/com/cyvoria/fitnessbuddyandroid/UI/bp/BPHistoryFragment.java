/*
 * Lists every stored blood-pressure reading, from the epoch up to now, and opens a detail screen
 * for the reading the user taps. onCreateView inflates the layout and calls refreshData.
 * refreshData loads the readings through a short-lived Database, binds them to BPAdapter and
 * attaches the item-click handler. BPAdapter fills each row through a new ExerciseItemWrapper,
 * which writes one reading into the row's text views. The click handler reads the systolic and
 * heart-rate values back out of the tapped row's text, so it relies on the format that
 * populateFrom writes.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bp;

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
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

public class BPHistoryFragment extends BaseFragment {
	ListView mainView;
	
	TextView btmText;
	/**
	 * refreshData replaces this list, and the click handler indexes it by list position, so it
	 * must stay the same list the adapter was built from.
	 */
	ArrayList<DataLogBPTracker> bpData = new ArrayList<DataLogBPTracker>();
	ArrayList<String[]> categories;
	BPAdapter adapter;
    /**
     * Holds only the wrapper for the row drawn most recently, because every getView call
     * overwrites it.
     */
    ExerciseItemWrapper wrapper;
	Date date1;
	Date date2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.setTitle("BP History");
		View view = inflater.inflate(R.layout.fragment_bp_history, null);
		this.showBack();
		mainView = (ListView) view.findViewById(R.id.listview_fitnessexercise);
		refreshData();
		return view;
	}
	
	// Private Methods
	private void refreshData() {
		Database DB = new Database(getParent());
		DataLogBPTracker log = new DataLogBPTracker();
		Date toda = new Date();
		// Date(0) is the epoch, so the range runs from the earliest possible reading up to the
		// current moment.
		Date frmd = new Date(0);
		bpData = log.getHistoryData(frmd, toda, DB);
	    adapter = new BPHistoryFragment.BPAdapter(getParent(), bpData);
	    mainView.setAdapter(adapter);
	    mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Clearing the background both ways removes any highlight from the tapped row's
	    		// tag line before the detail screen opens.
	    		btmText = (TextView) view.findViewById(R.id.tagValue);
                TextView sysView = (TextView) view.findViewById(R.id.cell_bp_sysdia_value);
                TextView hrView = (TextView) view.findViewById(R.id.cell_bp_hr_value);
	    		btmText.setBackgroundDrawable(null);
	    		btmText.setBackgroundResource(0);
	    		
	    		BPDetailFragment frag = new BPDetailFragment();
	    		frag.setMeasurementArray(bpData);
	    		frag.setBPData(bpData.get(position));
                
                // Each value keeps only the text before its first space. Because the title
                // "120/80" contains no space, sysText[0] is the whole "120/80". The heart-rate
                // text "72" likewise comes through unchanged.
                String[] sysText = sysView.getText().toString().split(" ");
                String[] bpText = hrView.getText().toString().split(" ");
                frag.setsys(sysText[0]);
                frag.sethr(bpText[0]);
                getParent().Push(frag, true);
	    	}
	    });
	    // The history list has already been copied into bpData and the click handler never touches
	    // DB, so the connection can be released here.
	    DB.dispose();

	}
	/**
	 * Adapts the list of readings to rows, using list positions as both items and ids.
	 */
	public class BPAdapter extends BaseAdapter {
        ArrayList<DataLogBPTracker> ed = new ArrayList<DataLogBPTracker>();
        private LayoutInflater mInflater;
        Context context;

        public BPAdapter(Context mCntext, ArrayList<DataLogBPTracker> ed) {
            context = mCntext;
            this.ed = ed;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return ed.size();
        }

        /**
         * Returns the position rather than the reading, so callers that need the data go through
         * the list itself.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.cell_bp_historylist, null);
            }
            // A new wrapper is built on every call, even for a recycled row, so its views are
            // looked up again each time.
            wrapper = new BPHistoryFragment.ExerciseItemWrapper(row);
            wrapper.populateFrom(ed.get(position));
            row.setTag(wrapper);
            // Resets any background left over when a row is recycled.
            row.setBackgroundColor(Color.TRANSPARENT);

            return row;
        }
    }
    
    /**
     * Looks up a row's text views lazily, applying the shared font the first time each view is
     * fetched.
     */
    class ExerciseItemWrapper {
        private TextView title = null;
        private TextView desc = null;
        private ImageView icon = null;
        private TextView date = null;
        private TextView time = null;
        private TextView tagValue = null;
        
        private View row = null;
        DataLogBPTracker dataLog = null;

        public ExerciseItemWrapper(View r) {
            row = r;
        }

        public void populateFrom(DataLogBPTracker r) {
            dataLog = r;
            // A reading with systole 120 and diastole 80 produces the label "120/80".
            String lblValue = r.systole + "/" + r.diastole;
            String descValue = "" + r.hr;
            String dateValue = Globals.getInstance().getFormatedDateString(r.reading_on, "EEEE, MMM dd", r.time_zone);
            String timeValue = Globals.getInstance().getFormatedDateString(r.reading_on, "hh:mm a", r.time_zone);
            getTitle().setText(lblValue);
            getDesc().setText(descValue);
            getDate().setText(dateValue);
            getTime().setText(timeValue);
            String note = "";
            // notes must be non-null here, while tags are null-checked. Newlines are removed so
            // the note stays on one line.
            if (r.notes.length() > 0) {
                note = r.notes.replace("\n", "");
            }
            if (r.tags != null) {
                if (r.tags.length() > 0) {
                    // With notes "ran" and tags "am,home", note becomes "ran #am #home". With
                    // empty notes it becomes "#am #home", with no leading space.
                    String[] t = r.tags.split(",");
                    for (String s: t) {
                        if (note.length() > 0) {
                            note += " #" + s;
                        }
                        else
                            note += "#" + s;
                    }
                }
            }

            // When there is neither a note nor a tag, the view is hidden with GONE so the row
            // takes no space for it.
            if (note.length() > 0) {
                getTag().setVisibility(View.VISIBLE);
                getTag().setText(note);
            }
            else {
                getTag().setVisibility(View.GONE);
            }

        }

        TextView getTitle() {
            if (title == null) {
                title = (TextView) row.findViewById(R.id.cell_bp_sysdia_value);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }
            return title;
        }
        TextView getDesc() {
            if (desc == null) {
                desc = (TextView) row.findViewById(R.id.cell_bp_hr_value);
                desc.setTypeface(Globals.getInstance().getFont(desc.getContext()));
            }
            return desc;
        }
        TextView getDate() {
            if (date == null) {
                date = (TextView) row.findViewById(R.id.cell_bp_date);
                date.setTypeface(Globals.getInstance().getFont(date.getContext()));
            }
            return date;
        }
        TextView getTime() {
            if (time == null) {
                time = (TextView) row.findViewById(R.id.cell_bp_time);
                time.setTypeface(Globals.getInstance().getFont(time.getContext()));
            }
            return time;
        }
        TextView getTag() {
            if (tagValue == null) {
                tagValue = (TextView) row.findViewById(R.id.tagValue);
                tagValue.setTypeface(Globals.getInstance().getFont(tagValue.getContext()));
            }
            return tagValue;
        }


    }
	
}

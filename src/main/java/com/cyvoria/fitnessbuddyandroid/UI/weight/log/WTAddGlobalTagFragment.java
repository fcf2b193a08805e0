/*
 * Lets the user tick default tags for one weight log entry. onCreateView loads the weight
 * tracker's default tags from Database and shows them through TagsAdapter, one checkbox row per
 * tag. A row's box is checked when tagExists finds a live selection for that tag in
 * dataLog.defaultTags. Toggling a box calls updateLogWithTag, which edits that list in place. Done
 * only calls Pop on the parent, because every change is already applied to dataLog.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsDefault;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WTAddGlobalTagFragment extends BaseFragment {
	DataLogWTTracker dataLog = null;
	ArrayList<DataTagsDefault> globalTags = null;

	public DataLogWTTracker getDataLog() {
		return dataLog;
	}

	public void setDataLog(DataLogWTTracker dataLog) {
		this.dataLog = dataLog;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_wt_addglobaltags,null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		
		content.addView(view);
		setTitle("Default Tags");
		
		// The database is open only for the load and is closed right after; the tags stay in
		// globalTags for the adapter.
		Database DB = new Database(getParent());
		DataTagsDefault tags = new DataTagsDefault();
		
		this.globalTags = tags.getAllData(getString(R.string.wt_tracker_id), DB);
		DB.close();
	
		
		ListView mainMenu = (ListView) view.findViewById(R.id.listview_tags);
		
		TagsAdapter adapter = new TagsAdapter(getParent(), this.globalTags);
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		
		Button done = (Button) inflater.inflate(R.layout.bar_button, null);	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                Globals.getInstance().convertToPixels(32, getParent()));
		lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		
		done.setLayoutParams(lp);
		done.setText("Done");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(done);
	
		
		done.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				getParent().Pop();
        	}
        });
		
		return base;
	}
	
	/**
	 * Matches on tag_uuid ignoring case and counts only entries whose deleted_on is null, so a
	 * soft-deleted selection shows unchecked. dataLog.defaultTags must be non-null here, because
	 * this method does not create it.
	 */
	boolean tagExists(DataTagsDefault gt) {
		
		boolean found = false;
		
		for (int i = 0; i < dataLog.defaultTags.size(); i++) {
			DataSelectedDefaultTags df = dataLog.defaultTags.get(i);
			
			if (df.tag_uuid.equalsIgnoreCase(gt.tag_uuid) && df.deleted_on == null) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Keeps dataLog.defaultTags in step with one checkbox. When an entry with the same tag_uuid
	 * exists, selecting clears its deleted_on and marks it dirty. Unselecting a saved entry
	 * (selected_tag_id > 0) stamps deleted_on and updated_on in UTC and marks it dirty, while an
	 * entry with id 0 or less is removed outright. With no match, only selecting adds an entry;
	 * unselecting does nothing.
	 */
	void updateLogWithTag(DataTagsDefault gt, boolean selected) {
		boolean found = false;
		
		if (dataLog.defaultTags == null)
			dataLog.defaultTags = new ArrayList<DataSelectedDefaultTags>();
		
		for (int i = 0; i < dataLog.defaultTags.size(); i++) {
			DataSelectedDefaultTags df = dataLog.defaultTags.get(i);
			
			if (df.tag_uuid.equalsIgnoreCase(gt.tag_uuid)) {
				found = true;
				if (selected) {
					df.deleted_on = null;
					df.dirty = true;
				} else {
					if (df.selected_tag_id > 0) {
						df.deleted_on = Globals.getInstance().convertToUTC(
	                            new Date(), getParent());
						df.updated_on = Globals.getInstance().convertToUTC(
	                            new Date(), getParent());
						df.dirty = true;
					} else 
						dataLog.defaultTags.remove(i);
				}
				// Stopping at the first match means remove(i) never shifts items under the running
				// loop, and any later duplicates are left as they are.
				break;
			}
		}
		
		if (!found)
			if (selected) {
				DataSelectedDefaultTags df = new DataSelectedDefaultTags();
				
				df.tag_uuid = gt.tag_uuid;
				df.log_uuid = dataLog.uuid;
				// The account id must be numeric text, or parseInt throws.
				df.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
				df.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
				df.defaultTag = gt;
				df.created_on = Globals.getInstance().convertToUTC(
                        new Date(), getParent());
				df.updated_on = Globals.getInstance().convertToUTC(
                        new Date(), getParent());
				df.deleted_on = null;
				
				dataLog.defaultTags.add(df);
			}
	}
	
	/**
	 * Declared non-static so each row can call the fragment's tagExists and updateLogWithTag on
	 * the same dataLog.
	 */
	public class TagsAdapter extends ArrayAdapter<DataTagsDefault> {
	 
		private final Activity context;
		private final List<DataTagsDefault> list;
	 
		public TagsAdapter(Activity context, List<DataTagsDefault> list) {
			super(context, R.layout.cell_gradient_simple_4, list);
			this.context = context;
			this.list = list;
			
			
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = context.getLayoutInflater().inflate(R.layout.cell_gradient_simple_4, null);

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
			viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cell_gradient_simple_checkbox);
			// The listener takes its element from the checkbox tag set below, so it does not
			// depend on the position captured for this row.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DataTagsDefault element = (DataTagsDefault) viewHolder.checkbox.getTag();
					element.selected = buttonView.isChecked();
					
					updateLogWithTag(element, buttonView.isChecked());
				}
			});
			
			view.setTag(viewHolder);
			viewHolder.checkbox.setTag(list.get(position));
			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(list.get(position).tag_name);
			// The listener is already attached, so each of these setChecked calls runs it whenever
			// it changes the box's state, which passes through updateLogWithTag. The second call
			// sets the final state from the log, not from element.selected.
			holder.checkbox.setChecked(list.get(position).selected);
			
			holder.checkbox.setChecked(tagExists(list.get(position)));
			
			return view;
		}
	 
		class ViewHolder {
			protected TextView text;
			protected CheckBox checkbox;
		}
	}
}

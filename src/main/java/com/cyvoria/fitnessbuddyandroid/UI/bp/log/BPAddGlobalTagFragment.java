/*
 * Shows the blood-pressure tracker's default tags as a checkbox list and edits which of them are
 * attached to one log entry. The caller must supply the entry through setDataLog before the view
 * is built, because the adapter reads its defaultTags while drawing rows. Toggling a checkbox goes
 * through updateLogWithTag, which adds, revives, soft-deletes or drops records in that in-memory
 * list. The Done button only pops the screen, so the edited entry stays with whoever holds it.
 */
package com.cyvoria.fitnessbuddyandroid.UI.bp.log;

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
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsDefault;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BPAddGlobalTagFragment extends BaseFragment
{
    DataLogBPTracker dataLog=null;
    public DataLogBPTracker getDataLog()
    {
        return dataLog;
    }

    public void setDataLog(DataLogBPTracker dataLog)
    {
        this.dataLog = dataLog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The base fragment's layout has a content container; the tag list layout is inflated and
        // placed inside it.
        LinearLayout baseFragmentView = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_wt_addglobaltags, null);

        LinearLayout lay = (LinearLayout)baseFragmentView.findViewById(R.id.content);
        lay.addView(view);

        setTitle("Default Tags");

        Database DB = new Database(getParent());
        DataTagsDefault tags = new DataTagsDefault();
        // All default tags for the tracker id are read at once into globalTags, so the database
        // can be closed right after.
        globalTags = tags.getAllData(getString(R.string.bp_tracker_id), DB);
        DB.close();

        ListView mainMenu = (ListView)view.findViewById(R.id.listview_tags);
        TagsAdapter adapter = new TagsAdapter(getParent(), globalTags);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);

        Button done = new Button(getParent());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(5, 5, 5, 5);
        done.setLayoutParams(btnParams);
        done.setTypeface(Globals.getInstance().getFont(getParent()));
        done.setText("Done");
        done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
        // The button goes into the navigation bar's right slot rather than the inflated layout.
        navigationBar.getRightItem().addView(done);

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Nothing is saved here; tag choices already live in dataLog's defaultTags list.
                getParent().Pop();
            }
        });

        return baseFragmentView;
    }

    ArrayList<DataTagsDefault> globalTags = null;

    /**
     * Linear search with a case-insensitive uuid match; a record counts only while deleted_on is
     * null, so a soft-deleted tag reads as unchecked. dataLog.defaultTags must not be null here.
     */
    boolean tagExists(DataTagsDefault gt)
    {
        boolean found = false;
        int i;
        for(i=0;i<dataLog.defaultTags.size();++i)
        {
            DataSelectedDefaultTags df = dataLog.defaultTags.get(i);
            if(df.tag_uuid.equalsIgnoreCase(gt.tag_uuid) && df.deleted_on==null)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Uses the first record whose uuid matches. Checking it clears deleted_on and marks it dirty.
     * Unchecking soft-deletes it if it has a positive selected_tag_id, otherwise removes it from
     * the list. No match plus checked appends a new record; no match plus unchecked does nothing.
     */
    void updateLogWithTag(DataTagsDefault gt, boolean selected)
    {
        boolean found = false;
        DataSelectedDefaultTags df=null;

        // The list is created on demand so the first selection on a fresh log entry has somewhere
        // to go.
        if(dataLog.defaultTags==null) dataLog.defaultTags = new ArrayList<DataSelectedDefaultTags>();

        int i;
        for(i=0;i<dataLog.defaultTags.size();++i)
        {
            df = dataLog.defaultTags.get(i);
            if(df.tag_uuid.equalsIgnoreCase(gt.tag_uuid))
            {
                found = true;
                if(selected)
                {
                    //tag selected, we should mark this as active
                    df.deleted_on=null;
                    df.dirty = true;
                }
                else
                {
                    //tag not selected, we should either mark it as deleted or remove it completely if tag log never existed before
                    if(df.selected_tag_id>0)
                    {
                        df.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                        df.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                        df.dirty = true;
                    }
                    else
                        dataLog.defaultTags.remove(i);
                }
                // Breaking right after a removal means the shifted indexes are never walked.
                break;
            }
        }

        if(!found && selected)
        {
            df = new DataSelectedDefaultTags();
            df.tag_uuid = gt.tag_uuid;
            df.log_uuid = dataLog.uuid;
            // Integer.parseInt throws NumberFormatException if the account id is not numeric.
            df.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
            df.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
            df.defaultTag = gt;
            df.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
            df.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
            dataLog.defaultTags.add(df);
        }
    }

    /**
     * Binds each DataTagsDefault to a recycled row of a title and a checkbox, with the checked
     * state taken from the log entry.
     */
    public class TagsAdapter extends ArrayAdapter<DataTagsDefault>
    {
        private final Activity context;
        private final List<DataTagsDefault> list;

        public TagsAdapter(Activity context, List<DataTagsDefault> list)
        {
            super(context, R.layout.cell_gradient_simple_4, list);
            this.context = context;

            this.list = list;
        }

        public View getView(final int position, View view, ViewGroup parent)
        {
            ViewHolder viewHolder;

            if (view == null)
            {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.cell_gradient_simple_4, null);

                final ViewHolder cellHolder = new ViewHolder();
                cellHolder.text = (TextView)view.findViewById(R.id.cell_gradient_simple_title);
                cellHolder.text.setTypeface(Globals.getInstance().getFont(context));
                cellHolder.checkbox = (CheckBox)view.findViewById(R.id.cell_gradient_simple_checkbox);

                cellHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        // The tag object is read from the checkbox when the event fires, so a
                        // recycled row acts on the tag it currently shows, not the one it was
                        // built for.
                        DataTagsDefault element = (DataTagsDefault)cellHolder.checkbox.getTag();
                        element.selected = compoundButton.isChecked();

                        updateLogWithTag(element, compoundButton.isChecked());
                    }
                });

                view.setTag(cellHolder);
                // The checkbox carries its row's tag so the shared listener can find it.
                cellHolder.checkbox.setTag(list.get(position));
            }
            else
            {
                viewHolder = (ViewHolder)view.getTag();
                // The tag is re-pointed before setChecked below, so any change event that call
                // raises updates the row now shown.
                viewHolder.checkbox.setTag(list.get(position));
            }

            viewHolder = (ViewHolder)view.getTag();
            viewHolder.text.setText(list.get(position).tag_name);
            // selected is recomputed from dataLog on every bind instead of trusting the flag
            // stored on the tag.
            list.get(position).selected = tagExists(list.get(position));
            viewHolder.checkbox.setChecked(list.get(position).selected);

            viewHolder.checkbox.setChecked(tagExists(list.get(position)));

            return view;
        }

        /**
         * Caches the row's views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder
        {
            protected TextView text;
            protected CheckBox checkbox;
        }
    }
}

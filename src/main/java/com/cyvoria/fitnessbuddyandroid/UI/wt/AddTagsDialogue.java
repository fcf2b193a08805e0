/*
 * Shows a dialog listing the tags for one tracker, where the user can tick, create, rename and
 * delete tags, and hands the ticked names back as one comma-joined string. The caller sets the
 * incoming tag string, the tracker id and the ITags listener before the view is built. refreshData
 * fills tagsArray from default tags, user tags and any names in the incoming string that match
 * neither; it puts selected rows first and ends the list with a "New tag" row. ArrayAdapterItem
 * draws tagsArray, and its checkboxes write each row's selected flag, which the Done button reads.
 * The create, rename and delete handlers write a DataTagsUser through a Database, then change
 * tagsArray in place and notify the adapter.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsDefault;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AddTagsDialogue extends SherlockDialogFragment {
    /**
     * Incoming comma-separated tag names. refreshData reads them to preselect rows; the dialog's
     * result goes to the listener, not into this field.
     */
    String tags ="";
    int tracker_id;
    /**
     * Shared by the click handlers, the delete callback and the adapter, which uses this same list
     * as its backing data. After refreshData the "New tag" row is last, and the create handler
     * inserts above it to keep it there.
     */
    ArrayList<Tags> tagsArray;
    View mainView;
    ListView lvTags;
    ArrayAdapterItem adapter;
    /**
     * Must be set before Done is tapped, because the Done handler calls it directly.
     */
    ITags tagDialogueListner;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTracker_id(int tracker_id) {
        this.tracker_id = tracker_id;
    }

    public void setTagDialogueListner(ITags tagDialogueListner) {
        this.tagDialogueListner = tagDialogueListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setTitle("Add Tags");

        // The view is kept across onCreateView calls. A reused view is detached from its old
        // parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);
        } else {
            // The layout, the listeners and the data load run only on first creation; later calls
            // return the same view with its current rows.
            mainView = inflater.inflate(R.layout.dialogue_tags, null);
            lvTags = (ListView) mainView.findViewById(R.id.listview_tags);
            Button done = (Button) mainView.findViewById(R.id.btnDone);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each selected name is appended with a trailing comma, in list order, so
                    // selected "Run" and "Gym" give "Run,Gym,".
                    String tags ="";
                    for(Tags t : tagsArray){
                        if(t.selected){
                              tags +=t.tagName+",";
                        }
                    }

                    // Only strings longer than two characters lose their last character, so
                    // "Run,Gym," becomes "Run,Gym". With nothing selected, the empty string is
                    // passed on.
                    if(tags.length()>2)
                        tags = tags.substring(0, tags.length()-1);
                    tagDialogueListner.Done(tags);
                    AddTagsDialogue.this.dismiss();
                }
            });
            // Must run after lvTags is found, because refreshData sets the new adapter on it.
            refreshData();


            lvTags.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    final Tags t = tagsArray.get(i);
                    // Long press acts only on user tags (type 0). Default, custom and "New tag"
                    // rows ignore it.
                    if(t.tagType==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Edit Tag");
                        builder.setMessage("Edit the title of your tag.");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        final EditText input = new EditText(getActivity());
                        input.setId(303);
                        input.setText(t.tagName);
                        builder.setView(input);

                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The rename builds a DataTagsUser from the row's uuid and DB,
                                // sets the new name and an update time, clears deleted_on, and
                                // marks it dirty before adding and submitting it. The DB is
                                // disposed afterwards.
                                Database DB = new Database(getActivity(), true);
                                DataTagsUser userTag = new DataTagsUser(t.uuid, DB);

                                userTag.tag_name= input.getText().toString();
                                userTag.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
                                userTag.deleted_on=null;
                                userTag.dirty= true;
                                DB.dataTagsUsers.add(userTag);
                                DB.submitChanges();
                                DB.dispose();
                                // The in-memory row takes the new name so the list shows it
                                // without reloading.
                                t.tagName = userTag.tag_name;
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();

                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }

                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            lvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                     final Tags t = tagsArray.get(i);
                    // A plain tap acts only on the "New tag" row. Other rows are ticked through
                    // their checkbox.
                    if(t.tagType==-1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Create New Tag");
                        builder.setMessage("Enter the title of your new tag.");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        final EditText input = new EditText(getActivity());
                        input.setId(303);
                        builder.setView(input);

                        builder.setPositiveButton("Create New", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Database DB = new Database(getActivity(), true);
                                DataTagsUser userTag = new DataTagsUser();

                                // Long.parseLong throws NumberFormatException if the account id is
                                // not a plain integer.
                                userTag.user_id = Long.parseLong(Globals.getInstance().getAccountId());
                                userTag.time_zone=(Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName()));
                                userTag.created_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
                                userTag.tag_uuid = Globals.getInstance().getUUID();
                                userTag.tag_name= input.getText().toString();
                                userTag.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
                                userTag.deleted_on=null;
                                DB.dataTagsUsers.add(userTag);
                                DB.submitChanges();
                                DB.dispose();
                                // This t is a new row, separate from the tapped "New tag" row
                                // captured above.
                                Tags t = new Tags();
                                t.tagName= userTag.tag_name;
                                t.tagDescription="swipe to delete, hold to edit";
                                t.tagType=0;
                                // A newly created tag starts ticked, so Done returns it unless the
                                // user clears the box.
                                t.selected=true;
                                t.uuid=userTag.tag_uuid;
                                // Inserting at size-1 puts the tag just above the "New tag" row,
                                // which stays last.
                                tagsArray.add(tagsArray.size()-1,t);
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();

                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }
                }
            });
        }
        return mainView;
    }

    /**
     * Replaces tagsArray and the adapter on every call, so the selection comes only from the tags
     * string. Defaults (type 1) come first, then user tags (type 0), then unmatched names as type
     * 1 "Custom tag" rows with an empty uuid.
     */
    void refreshData(){
        Database DB = new Database(getActivity());
        DataTagsDefault gt = new DataTagsDefault();
        DataTagsUser lt = new DataTagsUser();
        tagsArray = new ArrayList<Tags>();

        // tracker_id is passed as a decimal string.
        ArrayList<DataTagsDefault> globalTags = gt.getAllData(tracker_id+"",DB);
        for(DataTagsDefault dataTagsDefault :  globalTags){
            Tags t = new Tags();
            t.tagName = dataTagsDefault.tag_name;
            t.tagDescription = dataTagsDefault.tag_desc;
            t.tagType =1;
            t.uuid=dataTagsDefault.tag_uuid;
            tagsArray.add(t);
        }

        ArrayList<DataTagsUser> localTags = lt.getAllData(DB);
        for(DataTagsUser dataTagsUser: localTags){
            Tags t = new Tags();
            t.tagName=dataTagsUser.tag_name;
            t.tagDescription="hold to edit";
            t.tagType=0;
            t.uuid=dataTagsUser.tag_uuid;
            tagsArray.add(t);
        }
        String[] tags = new String[0];
        // The string is split only when it has more than one character; for example "Run,Gym"
        // gives "Run" and "Gym".
        if(getTags().length()>1)
        tags = getTags().split(",");
        for(String s: tags){
            boolean isFound=false;
            // Matching ignores case and stops at the first row found. A repeated name marks that
            // same row again instead of adding a row.
            for(Tags tt: tagsArray){
                if(tt.tagName.equalsIgnoreCase(s))
                    {
                        tt.selected=true;
                        isFound=true;
                        break;
                    }
            }
            if(!isFound){
                 Tags tx =  new Tags();
                tx.tagName = s;
                tx.tagDescription="Custom tag";
                tx.tagType = 1;
                tx.selected=true;
                tx.uuid="";
                tagsArray.add(tx);

            }

        }

        // Selected tags come first; the sort is stable, so each part keeps its order.
        Collections.sort(tagsArray, new Comparator<Tags>() {
            @Override
            public int compare(Tags lhs, Tags rhs) {
                if(lhs.selected == rhs.selected)
                    return 0;
                else
                    return lhs.selected ? -1 : 1;

            }
        });
        // The "New tag" row is added after the sort so it stays last whatever the selection.
        Tags t = new Tags();
        t.tagName ="New tag";
        t.tagDescription = "Create your own custom tag";
        t.tagType =-1;
        t.uuid="";
        tagsArray.add(t);
        adapter = new ArrayAdapterItem(getActivity(), R.layout.cell_gradient_tags, tagsArray);
        // Delete sets deleted_on and an update time, marks the user tag dirty and submits it, then
        // removes the row at that position. The adapter shows the delete icon only on type 0 rows.
        adapter.setListener(new ItagDelete() {
            @Override
            public void onDelete(int position) {
                Tags t = tagsArray.get(position);
                Database DB = new Database(getActivity(), true);
                DataTagsUser userTag = new DataTagsUser(t.uuid, DB);
                userTag.dirty= true;
                userTag.deleted_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
                userTag.updated_on = Globals.getInstance().convertToUTC(new Date(), getActivity());
                DB.dataTagsUsers.add(userTag);
                DB.submitChanges();
                DB.dispose();
                tagsArray.remove(position);
                adapter.notifyDataSetChanged();

            }
        });
        lvTags.setAdapter(adapter);
    }
    /**
     * Binds each Tags row to the cell layout: title, optional description, a checkbox tied to
     * selected, and a delete icon for user tags.
     */
    public class ArrayAdapterItem extends ArrayAdapter<Tags>
    {

        Context mContext;
        int layoutResourceId;
        ItagDelete listener;

        public ItagDelete getListener() {
            return listener;
        }

        public void setListener(ItagDelete listener) {
            this.listener = listener;
        }

        public ArrayAdapterItem(Context mContext, int layoutResourceId, ArrayList<Tags> data)
        {
            // The list given to ArrayAdapter is the dialog's tagsArray, so adds and removes on
            // that list appear after notifyDataSetChanged.
            super(mContext, layoutResourceId, tagsArray);

            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;

        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View row = convertView;

            if (row == null) {
                // Casting mContext to Activity requires an Activity context; any other Context
                // throws ClassCastException.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

                row = inflater.inflate(layoutResourceId, parent, false);
            }
            final Tags t =tagsArray.get(position);
            final int pos = position;
            TextView title = (TextView)row.findViewById(R.id.cell_gradient_title);
            title.setText(t.tagName);

            TextView desc = (TextView)row.findViewById(R.id.cell_gradient_description);
            if(t.tagDescription.length()>0){
                desc.setVisibility(View.VISIBLE);
                desc.setText(t.tagDescription);
            }
            else
                desc.setVisibility(View.GONE);

            CheckBox chk = (CheckBox) row.findViewById(R.id.checkbox);
            // The old listener is removed before setting the box, so rebinding a recycled row does
            // not write this state into the previously bound row's Tags.
            chk.setOnCheckedChangeListener(null);
            if (t.selected) {
                chk.setChecked(true);
            } else {
                chk.setChecked(false);
            }
            chk.setTag(position + 500);
            chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking only changes the in-memory flag; Done reads it later.
                    t.selected=b;
                }
            });
            // The "New tag" row has no checkbox because it cannot be selected.
            if(t.tagType==-1)
                chk.setVisibility(View.GONE);
            else
                chk.setVisibility(View.VISIBLE);

            // A focusable checkbox inside a list row stops the ListView from getting item clicks,
            // so focus is turned off here.
            chk.setFocusable(false);
            chk.setFocusableInTouchMode(false);

            ImageView ivDelete = (ImageView) row.findViewById(R.id.cell_gradient_exercise_delete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when the row was bound.
                    listener.onDelete(pos);
                }
            });
            if(t.tagType==0){
                ivDelete.setVisibility(View.VISIBLE);

            }
            else {
                ivDelete.setVisibility(View.GONE);
            }
            return row;
        }
    }
    interface ItagDelete{
        void onDelete(int position);
    }
    /**
     * One list row. tagType selects how the row behaves, and selected is changed by its checkbox.
     */
    public class Tags{
        public String tagName;
        public String tagDescription;
        public int tagType; //0 local tags 1 global tags -1 "New tag" entry
        public String uuid;
        public boolean selected;

    }
    /**
     * Done receives the comma-joined names of the selected tags, or an empty string.
     */
    public interface ITags{
        void Done(String Tags);
    }
}

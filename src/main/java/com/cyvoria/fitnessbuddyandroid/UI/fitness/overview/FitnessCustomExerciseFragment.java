/*
 * Form for creating or editing a custom exercise: a name, a description, and a checklist of
 * parameters shown as the single group of an expandable list. When dataLog is set before the view
 * is built, its fields prefill the form and its pipe-separated parameter ids pre-check the
 * matching boxes. The children list is shared state: the adapter renders it, checkbox listeners
 * write each item's selected flag back into it, and savePressed reads those flags. A Save button
 * in the navigation bar runs savePressed. It validates the name, rejects a duplicate name,
 * requires a description and at least one parameter, then persists dataLog and pops the fragment.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class FitnessCustomExerciseFragment extends BaseFragment {

    EditText txt_exercise_name = null;
    EditText txt_notes = null;
    /**
     * Every parameter loaded from the database. Each item's selected flag is the only record of
     * its checkbox state.
     */
    private ArrayList<DataParamDetail> children;
    ExpandableListView  mainMenu = null;
    /**
     * Null means a new exercise is being created; non-null means an existing one is being edited.
     * savePressed fills it in for a new exercise.
     */
    DataFitnessCustomExercises dataLog = null;

    public DataFitnessCustomExercises getDataLog() {
        return dataLog;
    }

    /**
     * Must be called before onCreateView for the form to be prefilled, because the prefill happens
     * only during view creation.
     */
    public void setDataLog(DataFitnessCustomExercises dataLog) {
        this.dataLog = dataLog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_fitness_custom_exercise, null);

        // Add the current layout to base layout
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);
        setTitle("Custom Exercise");

        // The Save button is 32 converted units tall with a right margin of 5, both passed through
        // convertToPixels.
        Button add = (Button)inflater.inflate(R.layout.bar_button, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                Globals.getInstance().convertToPixels(32, getParent()));
        lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
        add.setLayoutParams(lp);
        add.setText("Save");
        // Add the button to the navigation bar
        navigationBar.getRightItem().addView(add);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save the data
                savePressed();
            }
        });



        TextView txt = (TextView)view.findViewById(R.id.lbl_exercise_name);
        txt.setTypeface(Globals.getInstance().getFont(txt.getContext()));

        TextView txt1 = (TextView)view.findViewById(R.id.lbl_notes);
        txt1.setTypeface(Globals.getInstance().getFont(txt1.getContext()));

        TextView txt2 = (TextView)view.findViewById(R.id.lbl_params);
        txt2.setTypeface(Globals.getInstance().getFont(txt2.getContext()));

        txt_exercise_name = (EditText)view.findViewById(R.id.txt_exercise_name);
        txt_notes = (EditText)view.findViewById(R.id.txt_notes);
        mainMenu = (ExpandableListView)view.findViewById(R.id.listview_params);
        //Create an instance of the database and pass it to each Data item
        Database DB = new Database(getParent());
        // Parameters are reloaded each time the view is created, so every selected flag starts
        // from the database value before dataLog's ids are reapplied.
        DataParamDetail pd = new DataParamDetail();
        children = pd.getAllParams(DB);
        DB.dispose();

        if(dataLog != null){
            txt_exercise_name.setText(dataLog.exercise_name);
            txt_notes.setText(dataLog.exercise_desc);
            if(dataLog.params != null){
                // split takes a regex, so the pipe must be escaped. For example, "3|7" selects the
                // parameters whose param_id prints as "3" or "7". Ids with no matching parameter
                // are ignored.
                for (String id : dataLog.params.split("\\|")) {
                    for (DataParamDetail p : children) {
                        if(p.param_id.toString().equals(id)){
                            p.selected = true;
                        }
                    }
                }
            }
        }

        ParamsAdapter adapter = new ParamsAdapter();
        mainMenu.setAdapter(adapter);
        // Group 0 is the only group; expanding it shows the parameter rows without a tap.
        mainMenu.expandGroup(0);


        return base;
    }

    /**
     * View holder kept in each row's tag. It caches the title and checkbox lookups and remembers
     * which DataParamDetail the row is currently bound to.
     */
    class MoreItemWrapper
    {
        private TextView title=null;
        private CheckBox checkBox = null;
        private View row=null;
        DataParamDetail dataLog = null;

        public MoreItemWrapper(View r)
        {
            row=r;
        }

        public void populateFrom(DataParamDetail r)
        {
            // dataLog must be updated before setChecked. setChecked can fire the checkbox
            // listener, and on a recycled row the earlier order would write the new item's state
            // into the previously bound item.
            dataLog = r;
            getTitle().setText(r.param_name);
            getCheckbox().setChecked(r.selected);
        }

        TextView getTitle()
        {
            if (title==null)
            {
                title=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }

            return(title);
        }

        /**
         * The listener is attached only on the first lookup. It reads dataLog when it fires, so it
         * always writes to whichever item the row is bound to at that moment.
         */
        CheckBox getCheckbox(){
            if(checkBox == null){
                checkBox = (CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        dataLog.selected = isChecked;
                    }
                });
            }
            // Visibility is forced on every call, whatever the inflated cell layout sets.
            checkBox.setVisibility(View.VISIBLE);

            return (checkBox);
        }
    }

    /**
     * Fixed single-group adapter whose children are backed directly by the children list. Ids are
     * plain positions, and hasStableIds returns true.
     */
    class ParamsAdapter extends BaseExpandableListAdapter
    {
        private String[] groups={"Exercise Parameters"};

        /**
         * Builds the group header. Its row height is convertToPixels(1, ...), with no padding.
         */
        public TextView getGenericView()
        {

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Globals.getInstance().convertToPixels(1, getParent()));
            TextView textView = new TextView(getParent());
            textView.setLayoutParams(lp);
            textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
            textView.setTextSize(17);
            textView.setTextColor(getResources().getColor(R.color.label));

            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(0, 0, 0, 0);
            return (textView);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Returns the item at childPosition; there is only one group.
            return(children.get(childPosition));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return(children.size());
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return(groups[groupPosition]);
        }

        @Override
        public int getGroupCount()
        {
            return(groups.length);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return(groupPosition);
        }

        /**
         * A new header view is built on every call; convertView is not reused.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent)
        {
            TextView result=getGenericView();

            result.setText(getGroup(groupPosition).toString());

            return(result);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return(true);
        }

        @Override
        public boolean hasStableIds()
        {
            return(true);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Recycles convertView when one is given and takes its wrapper from the tag; otherwise
            // it inflates a row and attaches a new wrapper.
            View row=convertView;
            MoreItemWrapper wrapper=null;

            if (row==null)
            {

                LayoutInflater inflater=getParent().getLayoutInflater();

                row=inflater.inflate(R.layout.cell_gradient_simple_1, null);
                wrapper=new MoreItemWrapper(row);
                row.setTag(wrapper);
            }
            else
            {
                wrapper=(MoreItemWrapper)row.getTag();
            }

            wrapper.populateFrom(children.get(childPosition));
            // Chooses the rounded background by position. With three parameters the rows get top,
            // middle, bottom; a single parameter gets the single-cell background.
            if(childPosition == 0 && isLastChild){
                row.setBackgroundResource(R.drawable.ic_cell_gradient_single);
            }
            else if(childPosition == 0){
                row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
            }
            else if(isLastChild){
                row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
            }
            else
            {
                row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            }
            return(row);
        }
    }

    /**
     * Checks run in order: empty name, duplicate name, empty description, no parameter selected.
     * Each failing branch disposes DB and shows an error dialog, and nothing is written.
     */
    void savePressed(){
        //Create an instance of the database and pass it to each object
        Database DB = new Database(getParent(), true);

        if(txt_exercise_name.getText().toString().length() < 1){
            //Empty Exercise Name
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setTitle("Error");
            builder.setMessage("Please enter an exercise name.");
            DB.dispose();
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        else
        {
            //Look up an existing exercise with the same name
            DataFitnessCustomExercises exLog = new DataFitnessCustomExercises(txt_exercise_name.getText().toString(), DB, true);
            if(dataLog != null){
                //Update Exercise
                if(exLog.exercise_id > 0 && !exLog.exercise_id.equals(dataLog.exercise_id)){
                    DB.dispose();
                    //Exercise with same name already exists
                    //Warning
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Error");
                    builder.setMessage("Custom exercise with the same name already exists.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    //Return
                    return;
                }
            }else{
                //Add New Exercise
                if(exLog.exercise_id > 0){
                    DB.dispose();
                    //Exercise with same name  already exists
                    //Warning
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Error");
                    builder.setMessage("Custom exercise with the same name already exists.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    //Return
                    return;
                }

            }

            if(txt_notes.getText().toString().length() < 1){
                //Empty Notes field
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setTitle("Error");
                builder.setMessage("Please enter an exercise description.");
                DB.dispose();
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("OK", null);
                builder.show();
            }
            else
            {
                //Check for selected Params
                String selParams = "";
                boolean flag = false;
                for (DataParamDetail pd : children) {
                    if(pd.selected){
                        if(selParams.length() > 0){
                            selParams += "|"+pd.param_id.toString();
                        }else{
                            selParams += pd.param_id.toString();
                        }
                        flag = true;
                    }
                }
                if(!flag){
                    //No parameters selected for exercise
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Error");
                    builder.setMessage("Please select an exercise parameter.");
                    DB.dispose();
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", null);
                    builder.show();

                }
                else
                {
                    // The user id, uuid and created_on are set only for a new exercise; an edited
                    // record keeps its original values. getAccountId must return an integer
                    // string, or parseInt throws.
                    if(dataLog == null){
                        //This is a new exercise
                        dataLog = new DataFitnessCustomExercises();
                        dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
                        dataLog.uuid = Globals.getInstance().getUUID();
                        dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),getParent());
                    }

                    // img is set to empty and deleted_on is cleared on every save, for new and
                    // edited records alike.
                    dataLog.img = "";
                    dataLog.exercise_name = txt_exercise_name.getText().toString();
                    dataLog.exercise_desc = txt_notes.getText().toString();
                    dataLog.params = selParams;
                    dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                    dataLog.deleted_on = null;

                    // Both new and edited records are passed to add, then submitChanges persists
                    // them and the database instance is disposed.
                    DB.dataFitnessCustomExercises.add(dataLog);
                    DB.submitChanges();
                    DB.dispose();

                    // After the write, a short toast is shown and getParent().Pop() runs.
                    Toast.makeText(getParent(), "Exercise added successfully.", Toast.LENGTH_SHORT).show();

                    //Pop back
                    getParent().Pop();

                }

            }
        }


    }

}

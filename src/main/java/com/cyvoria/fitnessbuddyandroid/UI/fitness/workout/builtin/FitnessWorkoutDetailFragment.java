/*
 * Shows one built-in workout: its name as the title, an icon and a description taken from the
 * workout object, and an expandable list of its exercises grouped under section headers. The
 * workout must be passed in through setWorkout before the view is created, because onCreateView
 * reads it immediately. Each onResume reloads the exercise rows from the database, groups them,
 * installs a fresh adapter and expands every group. Tapping an exercise pushes a view screen for
 * it onto the parent. The arrow button on each row pushes a log screen for that row's exercise.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout.builtin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.log.FitnessAddLogFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkout;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessWorkoutDetailFragment extends BaseFragment {
    ExpandableListView  mainMenu;
    DataFitnessWorkout workout;

    public DataFitnessWorkout getWorkout() {
        return workout;
    }

    public void setWorkout(DataFitnessWorkout workout) {
        this.workout = workout;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The base fragment's view must be a LinearLayout that contains R.id.content; this
        // screen's layout is nested inside it, so the base frame wraps the workout content.
        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_fitness_workout_detail, null);

        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);

        this.setTitle(getWorkout().workout_name);

        mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercise);

        // Workout icon
        ImageView icon = (ImageView)view.findViewById(R.id.cell_gradient_workout_icon_image);
        // The workout's icon file name is appended to the images/workout_icons/ folder path and
        // loaded through Globals.
        icon.setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/workout_icons/"+workout.icon, getParent()));

        TextView description = (TextView)view.findViewById(R.id.cell_gradient_workout_description);
        description.setTypeface(Globals.getInstance().getFont(getParent()));
        description.setText(workout.workout_description);


        return base;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume, not only when the view is created, means data changed while
        // another screen was on top is shown again when the user returns.
        refreshData();
        // Makes the host's tab bar visible each time this screen resumes.
        getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);
    }



    private void refreshData(){
        Database DB = new Database(getParent());

        DataFitnessWorkoutExercise wo = new DataFitnessWorkoutExercise();

        // Each map in the result carries a String under "key" for the group header and an
        // ArrayList of DataFitnessWorkoutExercise under "value" for its rows; the adapter casts to
        // these types.
        // The rows come flat, a "header" row opening each group, so they are grouped here.
        ArrayList<Map<String, Object>> ex = new ArrayList<Map<String, Object>>();
        for (DataFitnessWorkoutExercise row : wo.getWorkoutExercisesOnWorkout(getWorkout(), DB)) {
            boolean header = row.type.equalsIgnoreCase("header");
            // A group starts at each header row, and also at the first row when the list does not
            // begin with a header; that first group gets an empty title. For example, rows [Squat,
            // header Arms, Curl, Dip] give two groups: "" with [Squat] and "Arms" with [Curl,
            // Dip]. A header with no rows after it leaves an empty group.
            if (header || ex.isEmpty()) {
                Map<String, Object> group = new HashMap<String, Object>();
                group.put("key", header ? row.hname : "");
                group.put("value", new ArrayList<DataFitnessWorkoutExercise>());
                ex.add(group);
            }
            // Header rows only supply group titles and are never added as children.
            if (!header)
                ((ArrayList<DataFitnessWorkoutExercise>) ex.get(ex.size() - 1).get("value")).add(row);
        }
        DB.dispose();

        ExerciseAdapter adapter = new ExerciseAdapter(ex);


        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);

        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping an expanded group's header cannot
                // collapse it, while a collapsed group still expands. Because every group is
                // expanded below, the headers effectively stay open.
                return parent.isGroupExpanded(groupPosition);
            }
        });

        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {


                // The data is read from the adapter currently attached, so the positions match
                // what the list shows even after later refreshes have installed a new adapter.
                ArrayList<Map<String, Object>> categories = ((ExerciseAdapter)parent.getExpandableListAdapter()).getData();

                ArrayList<DataFitnessWorkoutExercise> rows = (ArrayList<DataFitnessWorkoutExercise>)categories.get(groupPosition).get("value");

                DataFitnessWorkoutExercise wrk = rows.get(childPosition);

                FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
                frag.setExercise(wrk.exercise);
                getParent().Push(frag, true);

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        // This must run after setAdapter, because expandGroup acts on the groups of the adapter
        // that is attached at that moment.
        for( int i =0; i < ex.size(); i++ ){
            mainMenu.expandGroup(i);
        }
    }


    /**
     * Adapter over the grouped maps built in refreshData: group i is categories[i], with its title
     * under "key" and its exercise rows under "value".
     */
    class ExerciseAdapter extends BaseExpandableListAdapter implements  Filterable{
        ArrayList<Map<String, Object>> categories;

        @Override
        public Filter getFilter() {
            return new MyFilter();
        }


        public ExerciseAdapter(ArrayList<Map<String, Object>> data) {
            categories = data;
        }


        public void setData(ArrayList<Map<String, Object>> data) {
            categories = data;

        }


        public ArrayList<Map<String, Object>> getData(){ return categories; }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).get("value");
        }


        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are simply their positions; each refresh builds a new adapter
            // rather than changing this one.
            return childPosition;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<DataFitnessWorkoutExercise> rows = (ArrayList<DataFitnessWorkoutExercise>)categories.get(groupPosition).get("value");

            return rows.size();
        }


        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }


        @Override
        public int getGroupCount() {
            return categories.size();
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // A recycled header view is reused as is, and only its text and font are reset below.
            View row = convertView;

            if (row == null) {


                LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.group_header_simple, null);
            }

            // This is an empty string for a leading group that had no header row.
            String key = (String)categories.get(groupPosition).get("key");



            TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
            title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            title.setText(key);


            return row;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        @Override
        public boolean hasStableIds() {
            return true;
        }



        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View row = convertView;

            // The wrapper stored in the view's tag caches the cell's child views, so a recycled
            // row skips the findViewById lookups.
            ExerciseItemWrapper wrapper = null;
            if(row == null)
            {
                LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.cell_gradient_exercise, null);

                wrapper = new ExerciseItemWrapper(row);
                row.setTag(wrapper);
            }
            else
            {
                wrapper = (ExerciseItemWrapper)row.getTag();
            }

            ArrayList<DataFitnessWorkoutExercise> rows = (ArrayList<DataFitnessWorkoutExercise>)categories.get(groupPosition).get("value");

            wrapper.populateFrom(rows.get(childPosition).exercise);

            // The background is reapplied on every bind, so each child cell uses the same
            // middle-cell drawable whether it was just inflated or recycled.
            row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

            return row;
        }
    }


    /**
     * Holds one exercise cell. Its child views are looked up the first time they are needed and
     * then cached. It also keeps the exercise currently shown, so the arrow's click handler opens
     * the right one.
     */
    class ExerciseItemWrapper
    {
        private TextView title = null;
        private TextView description = null;
        private ImageView icon = null;
        private Button arrow = null;
        private View row = null;
        private DataFitnessExercise exercise = null;

        public ExerciseItemWrapper(View r)
        {
            row = r;
        }

        public void populateFrom(DataFitnessExercise r)
        {
            // This is stored in a field so the arrow's listener reads whichever exercise the row
            // shows at click time, even after the row has been recycled for another position.
            exercise = r;

            getTitle().setText(r.exercise_name);
            getDescription().setText(r.exercise_desc);
            getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.img, getIcon().getContext()));

            // Each populate installs a new listener, replacing the previous one on this button.
            getArrow().setOnClickListener(new View.OnClickListener() {
                public void onClick( View v ) {

                    FitnessAddLogFragment frag = new FitnessAddLogFragment();
                    frag.setExercise(exercise);
                    getParent().Push(frag, true);

                }
            } );
        }

        TextView getTitle()
        {
            // The font is applied only on the first lookup; the cached view keeps it on later
            // calls.
            if(title == null)
            {
                title = (TextView)row.findViewById(R.id.cell_gradient_exercise_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }
            return title;
        }

        TextView getDescription()
        {
            if(description == null)
            {
                description = (TextView)row.findViewById(R.id.cell_gradient_exercise_description);
                description.setTypeface(Globals.getInstance().getFont(description.getContext()));
            }
            return description;
        }

        ImageView getIcon()
        {
            if(icon == null)
            {
                icon = (ImageView)row.findViewById(R.id.cell_gradient_exercise_icon_image);
            }
            return icon;
        }

        Button getArrow()
        {
            if(arrow == null)
            {
                arrow = (Button)row.findViewById(R.id.cell_gradient_exercise_arrow);
            }

            // This runs on every call, not only on the first lookup, so the arrow is made visible
            // again each time a row is populated.
            arrow.setVisibility(View.VISIBLE);

            return arrow;
        }
    }
}

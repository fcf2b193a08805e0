/*
 * Shows a two-group expandable menu for browsing exercises and pushes the chosen screen onto the
 * parent's stack. onCreateView adds the inflated layout into the base layout and calls
 * refreshData. refreshData loads the category rows from the database, installs CategoryAdapter and
 * the click listeners, and expands both groups. The first group has a one-pixel blank header and
 * three fixed navigation entries; the second is headed "Categories" and has one row per category.
 * Category rows are String arrays used by the adapter, CategoryItemWrapper and the child click
 * handler: index 0 is the name, 1 the numeric id as text, 2 the icon file name.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class FitnessExerciseBrowseCategory extends BaseFragment {

    private CategoryAdapter adapter = null;

    /**
     * Read by both the adapter and the child click handler, so it must be loaded before the
     * adapter is attached; refreshData does the two in that order.
     */
    ArrayList<String[]> categories;

    ExpandableListView mainMenu = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base layout from BaseFragment supplies the frame; this screen's layout goes into its
        // child with id content, and the base is what gets returned.
        LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate( R.layout.activity_fitnessexercisebrowsecategory, null);
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);

        setTitle("Exercises");

        mainMenu = (ExpandableListView)view.findViewById(R.id.listview_categories_fitnessexercisebrowsecategory);

        // Needs mainMenu set first, since refreshData attaches the adapter and listeners to it.
        refreshData();

        return base;
    }

    private void refreshData() {
        // The database is opened only for the category query and disposed right after; the rows
        // stay in memory in categories.
        Database DB = new Database(getParent());
        categories = new DataFitnessSearchExercises().getAllCategories(DB);
        DB.dispose();

        adapter = new CategoryAdapter();

        mainMenu.setVerticalFadingEdgeEnabled(false);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);

        // Returning true for an expanded group consumes the click so the group stays open; a
        // collapsed group returns false, and the default handling expands it.
        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return parent.isGroupExpanded(groupPosition);  // This way the expander cannot be collapsed
            }
        });

        // Both groups start expanded, and with the click rule above they then stay expanded.
        mainMenu.expandGroup(0);
        mainMenu.expandGroup(1);

        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 maps child positions 0, 1 and 2 to the screens titled "Exercises by
                // Muscle", "Recent & Favorite Exercises" and "Exercise Library" in getChildView;
                // any other position pushes nothing.
                if(groupPosition == 0){

                    if(childPosition == 0){
                        FitnessByMuscleImgFragment frag = new FitnessByMuscleImgFragment();
                        getParent().Push(frag, true);
                    }
                    else if(childPosition == 1){
                        FitnessRecentFragment frag = new FitnessRecentFragment();
                        getParent().Push(frag, true);
                    }
                    else if(childPosition == 2){
                        FitnessExerciseLibraryFragment frag = new FitnessExerciseLibraryFragment();
                        getParent().Push(frag, true);
                    }

                }else {

                    // Child positions in group 1 index categories directly. row[1] must be a
                    // decimal integer or Integer.parseInt throws NumberFormatException; e.g.
                    // {"Legs", "4", "legs.png"} gives category "Legs", id 4, image "legs.png".
                    String[] row = categories.get(childPosition);

                    FitnessExerciseBrowseFragment frag = new FitnessExerciseBrowseFragment();
                    frag.setCategory(row[0]);
                    frag.setCategoryId(Integer.parseInt(row[1]));
                    frag.setCategoryImage(row[2]);


                    getParent().Push(frag, true);

                }

                return false;
            }
        });


    }

    /**
     * Works from a fixed two-entry group array. Group 0 always reports 3 children, while group 1
     * follows categories.size(), so categories must be non-null before the list asks for counts.
     */
    class CategoryAdapter extends BaseExpandableListAdapter implements Filterable {

        private String[] groups = {"", "Categories"};

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Group 0 children carry no row data; getChildView builds their titles from
            // childPosition instead.
            if(groupPosition == 0) {

                return "";

            }else{

                return categories.get(childPosition);

            }


        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            if(groupPosition == 0){

                return 3;

            }else {

                return categories.size();

            }

        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groups.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Builds a blank full-width TextView only one pixel tall; it is used as the header of
         * group 0 so that group shows no visible heading.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            TextView textView = new TextView(FitnessExerciseBrowseCategory.this.getParent());
            textView.setLayoutParams(lp);
            return textView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            View row = null;

            if(groupPosition == 0){

                row = getGenericView();


            }else {

                if (row == null) {

                    // Group 1's header is inflated from group_header_simple and given the app font
                    // from Globals before its text, "Categories", is set.
                    row = FitnessExerciseBrowseCategory.this.getParent().getLayoutInflater().inflate(R.layout.group_header_simple, null);
                }

                final TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));

                title.setText(getGroup(groupPosition).toString());

            }

            return row;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Ids are plain positions, and returning true here tells the list to treat an id as the
         * same item across data changes.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View row = null;

            if(groupPosition == 0){

                if (row == null) {

                    // Group 0 rows use the small gradient cell; the title picks one of three
                    // labels by childPosition, and a position above 2 keeps the layout's own text.
                    row = FitnessExerciseBrowseCategory.this.getParent().getLayoutInflater().inflate(R.layout.cell_gradient_small_1, null);

                    TextView title = (TextView)row.findViewById(R.id.cell_gradient_small_title);
                    title.setTypeface(Globals.getInstance().getFont(title.getContext()));

                    if(childPosition == 0){

                        title.setText("Exercises by Muscle");

                    }else if (childPosition == 1){

                        title.setText("Recent & Favorite Exercises");

                    }else if (childPosition == 2){

                        title.setText("Exercise Library");

                    }
                }

            }else {

                // Group 1 rows are filled through a CategoryItemWrapper stored as the row's tag,
                // which caches the title and icon lookups.
                String[] data = (String[]) getChild(groupPosition, childPosition);

                CategoryItemWrapper wrapper = null;

                if (row == null) {

                    row = FitnessExerciseBrowseCategory.this.getParent().getLayoutInflater().inflate(R.layout.cell_gradient_category, null);
                    wrapper = new CategoryItemWrapper(row);
                    row.setTag(wrapper);

                }

                wrapper.populateFrom(data);

            }

            // Set last, so rows of both groups get the middle-cell gradient background.
            row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

            return row;


        }

        @Override
        public Filter getFilter() {
            Filter myFilter = new MyFilter();
            return myFilter;
        }

    }

    /**
     * Holds one category row view and looks up its title and icon views lazily, caching them in
     * fields so each lookup and the font assignment happen once per row view.
     */
    class CategoryItemWrapper {

        private TextView title = null;

        private ImageView icon = null;

        private View row = null;

        public CategoryItemWrapper(View r) {

            row = r;

        }

        public void populateFrom(String[] r) {

            getTitle().setText(r[0]);

            // The icon is read from the assets by joining the folder prefix with row[2]; e.g.
            // row[2] = "legs.png" reads images/category_icons/legs.png.
            getIcon().setImageBitmap(Globals.getInstance().getBitmapFromAsset("images/category_icons/" + r[2], getIcon().getContext()));

        }

        TextView getTitle() {

            if (title == null) {

                title = (TextView) row.findViewById(R.id.cell_gradient_category_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));

            }

            return title;

        }

        ImageView getIcon() {

            if (icon == null) {

                icon = (ImageView) row.findViewById(R.id.cell_gradient_category_icon_image);

            }

            return icon;

        }

    }

}

/*
 * Lists exercises in alphabetical groups, either those of one category or, when the category id is
 * -1, custom exercises. onCreateView builds the view once and caches it in baseLayout.
 * RefreshThread loads grouped rows into exData off the UI thread; refreshData then builds the
 * adapter and a flat copy in dataUnGroupped, and expands every group. Typing in the search box
 * calls searchListView, which refilters dataUnGroupped and gives regrouped data to the same
 * adapter. The category id, name and image must be set before the fragment is shown, since
 * onCreateView and onResume unbox the id.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FitnessExerciseBrowseFragment extends BaseFragment {

    public String Category;

    /**
     * -1 selects custom-exercise mode; any other value is passed to the category query. It is
     * compared after unboxing, so it must not be null when the view is created or resumed.
     */
    public Integer CategoryId;

    public String CategoryImage;

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public Integer getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        CategoryImage = categoryImage;
    }

    /**
     * Created anew by each refreshData; searchListView swaps its data in place instead.
     */
    FitnessExerciseListAdapter adapter;

    ExpandableListView mainMenu;

    /**
     * Each map's "value" entry holds an ArrayList of DataFitnessExercise; searchListView builds
     * maps of the same shape with a "key" entry for the first letter.
     */
    ArrayList<Map<String, Object>> exData;

    EditText txtSearch;

    Button btn_done = null;

    @Override
    public void onResume(){
        super.onResume();

        // Custom mode reloads on every resume, so changes made while another screen was on top are
        // picked up; category mode loads once in onCreateView.
        if (getCategoryId() == -1) {
            new RefreshThread().execute();
        }

        getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        // txtSearch is assigned in onCreateView, which runs before onResume, so it is set here;
        // the keyboard is hidden and focus cleared each time the screen returns.
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

        txtSearch.clearFocus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group id, item id and order are all 1. This is the only item added, and it shows only in
        // custom mode, because setHasOptionsMenu is called only there.
        menu.add(1, 1, 1, "Delete Selected Exercises");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The delete runs only from the YES button; NO just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle("Confirm Delete");
        builder.setMessage("Deleting the exercise will also delete the logs associated with it. Do you wish to continue?");
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Walks the adapter's current data, which after a search holds only the matching
                // groups, so selected exercises hidden by the filter are not deleted.
                FitnessExerciseListAdapter adpater = (FitnessExerciseListAdapter) mainMenu.getExpandableListAdapter();

                boolean flag = false;

                Database DB = new Database(getParent(), true);

                for(Map<String, Object> map : adpater.getData()){

                    ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)map.get("value");

                    for(DataFitnessExercise l: rows){

                        // The cast relies on custom mode, where the rows come from the
                        // custom-exercise query; log and l are the same object, so ex_id is copied
                        // into exercise_id on it.
                        DataFitnessCustomExercises log = (DataFitnessCustomExercises)l;

                        log.exercise_id = l.ex_id;

                        // Deletion is soft: the row is stamped with updated_on and deleted_on in
                        // UTC, marked dirty and queued on the database, and nothing is written
                        // until submitChanges.
                        if(log.selected){

                            flag = true;

                            log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                            log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                            log.dirty = true;

                            DB.dataFitnessCustomExercises.add(log);

                            // Every history entry found for the exercise's uuid is marked deleted
                            // the same way and queued, so the exercises and their logs go out in
                            // the one submitChanges call.
                            ArrayList<DataLogFitnessTracker> selected_Logs = new DataLogFitnessTracker().getHistoryDataOnExerciseId(log.uuid, -1, DB);

                            for(int i = 0; i < selected_Logs.size(); i++){

                                DataLogFitnessTracker ex = selected_Logs.get(i);

                                ex.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                                ex.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                                ex.dirty = true;

                                DB.dataLogFitnessTrackers.add(ex);

                            }

                        }
                    }
                }

                DB.submitChanges();

                DB.dispose();

                // flag is set by the first selected row; only then is the list reloaded, otherwise
                // a toast says nothing was selected.
                if(flag){

                    Toast.makeText(getParent(), "Exercises deleted", Toast.LENGTH_SHORT).show();

                    new RefreshThread().execute();

                }else{

                    Toast.makeText(getParent(), "No Exercise selected", Toast.LENGTH_SHORT).show();

                }

            }
        });


        builder.setNegativeButton("NO", null);

        builder.show();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout base;

        // The view is built once and kept in baseLayout. When the fragment's view is recreated,
        // the cached layout is first detached from its old parent, because Android rejects adding
        // a view that already has a parent.
        if(baseLayout != null){

            ViewGroup parent = (ViewGroup) baseLayout.getParent();
            if (parent != null) {
                parent.removeView(baseLayout);
            }

            base = baseLayout;

        }else{

            base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate( R.layout.activity_fitnessexercisebrowse, null);
            LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
            content.addView(view);

            setTitle(getCategory());

            Button cancel = (Button) view.findViewById(R.id.searchButton);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clearing the text fires onTextChanged, which reruns searchListView with an
                    // empty string and so restores the full list.
                    txtSearch.setText("");

                    InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                    txtSearch.clearFocus();

                }
            });

            mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercises_fitnessbrowse);

            txtSearch = (EditText)view.findViewById(R.id.searchText);
            txtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Every edit refilters from the full flat list, not from the previous result,
                    // so deleting characters widens the match again.
                    searchListView(txtSearch.getText().toString());

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}

            });

            if (getCategoryId() == -1) {

                setHasOptionsMenu(true);

                // The button bar is moved out of the content layout into the navigation bar's
                // right slot; it must be removed from its parent before addView.
                LinearLayout bar_btn = (LinearLayout) view.findViewById(R.id.btn_bar);
                LinearLayout p = (LinearLayout) bar_btn.getParent();
                p.removeView(bar_btn);
                bar_btn.setVisibility(View.VISIBLE);

                navigationBar.getRightItem().addView(bar_btn);

                btn_done = (Button) bar_btn.findViewById(R.id.btn_done);
                btn_done.setText("Edit");
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's label is the only record of edit mode: "Edit" means off, so
                        // a click turns editing on and relabels the button "Done", and a click on
                        // "Done" reverses it.
                        if (btn_done.getText().toString().equalsIgnoreCase("Edit")) {

                            FitnessExerciseListAdapter adpater = (FitnessExerciseListAdapter) mainMenu.getExpandableListAdapter();

                            adpater.setEditing(true);
                            adpater.notifyDataSetChanged();

                            btn_done.setText("Done");

                        } else {

                            FitnessExerciseListAdapter adpater = (FitnessExerciseListAdapter) mainMenu.getExpandableListAdapter();

                            adpater.setEditing(false);

                            btn_done.setText("Edit");

                            adpater.notifyDataSetChanged();

                        }
                    }
                });

                //add new exercise button


                Button add = (Button) bar_btn.findViewById(R.id.btn_add);
                add.setText("");
                add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_add_button, 0, 0, 0);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FitnessCustomExerciseFragment frag = new FitnessCustomExerciseFragment();
                        getParent().Push(frag, true);

                    }
                });


            }else{

                // Category mode loads here once; custom mode leaves loading to onResume.
                new RefreshThread().execute();

            }

            baseLayout = base;

        }

        return base;

    }

    ArrayList<DataFitnessExercise> dataUnGroupped;

    /**
     * Filters by case-insensitive substring and regroups runs of consecutive matches by first
     * letter, ignoring case. dataUnGroupped must already be ordered by first letter, as
     * refreshData builds it, or one letter can split into several groups. Example with names "Arm
     * curl", "ab roll", "Bench" and empty text: all three match. The first two share a group keyed
     * "a", since pKey takes the key of the last name added, and "Bench" opens group "B".
     */
    private void searchListView(String txt) {

        ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
        ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();

        String pKey = "";
        boolean flag = true;

        // Before the first load dataUnGroupped is null and the call does nothing; a matching name
        // needs at least one character for substring(0, 1).
        if (dataUnGroupped != null) {

            for (int i = 0; i < dataUnGroupped.size(); i++) {

                DataFitnessExercise log = dataUnGroupped.get(i);

                if (log.exercise_name.toLowerCase().indexOf(txt.toLowerCase()) >= 0) {

                    String key = log.exercise_name.substring(0, 1);

                    if (flag) {
                        pKey = key;
                        flag = false;
                    }

                    if (key.equalsIgnoreCase(pKey)) {
                        sortedCats.add(log);
                    } else {

                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("key", pKey);
                        data.put("value", sortedCats);
                        returnValue.add(data);

                        sortedCats = new ArrayList<DataFitnessExercise>();
                        sortedCats.add(log);
                    }

                    pKey = key;

                }
            }

            // The last run is never closed inside the loop, so it is added here; with no matches
            // returnValue stays empty and the list is cleared.
            if (sortedCats.size() > 0) {

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);

            }

            adapter.setData(returnValue);
            adapter.notifyDataSetChanged();

            // Groups are expanded after new data is set so every result group shows open.
            for (int i = 0; i < returnValue.size(); i++) {
                mainMenu.expandGroup(i);
            }

        }

    }


    /**
     * Builds a new adapter over exData and rebuilds dataUnGroupped by appending each group's rows
     * in order, which keeps the first-letter ordering searchListView relies on. Does nothing while
     * exData is null.
     */
    private void refreshData() {

        if(exData != null){

            dataUnGroupped = new ArrayList<DataFitnessExercise>();
            adapter = new FitnessExerciseListAdapter(exData, getParent());

            mainMenu.setFastScrollEnabled(true);
            mainMenu.setAdapter(adapter);
            mainMenu.setTextFilterEnabled(true);

            // Returning true for an expanded group consumes the click so it cannot collapse; a
            // collapsed one returns false and expands normally.
            mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return parent.isGroupExpanded(groupPosition);  // This way the expander cannot be collapsed
                }
            });

            mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Positions are resolved against the adapter's current data, so after a search
                    // they index the filtered groups, not exData.
                    ArrayList<Map<String, Object>> exercises = ((FitnessExerciseListAdapter)mainMenu.getExpandableListAdapter()).getData();
                    ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exercises.get(groupPosition).get("value");

                    FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
                    frag.setExercise(rows.get(childPosition));
                    getParent().Push(frag, true);

                    InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                    txtSearch.clearFocus();

                    return false;

                }
            });

            for(int i = 0; i < exData.size(); i++){

                ArrayList<DataFitnessExercise> d = (ArrayList<DataFitnessExercise>)exData.get(i).get("value");
                dataUnGroupped.addAll(d);

                mainMenu.expandGroup(i);

            }

        }

    }



    /**
     * Loads on a background thread into the exData field, then hands off to refreshData on the UI
     * thread; a progress indicator shows from onPreExecute until onPostExecute.
     */
    private class RefreshThread extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            getParent().showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {

            Database DB = new Database(getParent());

            // Unboxes CategoryId as onResume does; -1 picks the custom-exercise query, and any
            // other value picks the category query with its name and image.
            if(CategoryId != -1){

                exData = new DataFitnessSearchExercises().getExerciseOnCategoryIdGrouppedAlphabetically(CategoryId, Category, CategoryImage, DB);

            }else{

                exData = new DataFitnessCustomExercises().getCustomExercisesGrouppedAlphabetically(DB);

            }



            DB.dispose();

            return "";

        }

        @Override
        protected void onPostExecute(String result) {

            getParent().hideProgress();

            // A null result becomes an empty list so refreshData still runs its setup and shows an
            // empty list.
            if(exData == null){
                exData = new ArrayList<Map<String,Object>>();
            }

            refreshData();
        }

    }

}

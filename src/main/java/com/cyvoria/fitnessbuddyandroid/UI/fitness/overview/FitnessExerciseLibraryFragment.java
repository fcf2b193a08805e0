/*
 * Shows the exercise library as an expandable list, loading every exercise from the database in a
 * background task and filtering it as the user types. RefreshThread fills exerciseList with the
 * alphabetical groups and then appends stretches, cardio and custom groups under marker keys that
 * the list adapter turns into titles. refreshData then binds an adapter over that list.
 * searchListView swaps in a filtered copy on each text change, while exerciseList itself stays
 * intact. The built layout is cached in baseLayout, so later calls to onCreateView reuse the
 * loaded list instead of querying again.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.FitnessExerciseViewFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessExerciseLibraryFragment extends BaseFragment {

    EditText txtSearch;
    ExpandableListView mainMenu;
    ArrayList<Map<String, Object>> allCategories;
    ArrayList<DataFitnessExercise> dataUnGroupped;
    FitnessExerciseListAdapter adapter;
    /**
     * Full, unfiltered group list: each map holds a "key" string and a "value" list of exercises.
     * It is built by RefreshThread and kept for as long as this fragment instance lives.
     */
    ArrayList<Map<String, Object>> exerciseList;
    public String Category;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout base;
        // A cached layout is still attached to its old parent, and Android refuses to add a view
        // that already has one, so it is detached before being returned again.
        if (baseLayout != null) {
            ViewGroup parent = (ViewGroup) baseLayout.getParent();
            parent.removeView(baseLayout);
            base = baseLayout;
        } else {
            // The first build wraps the browse layout inside the base fragment's "content"
            // container.
            base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(
                    R.layout.activity_fitnessexercisebrowse, null);

            LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
            content.addView(view);

            setTitle("Exercise Library");

            Button searchButton = (Button) view.findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Setting empty text fires the text watcher, and an empty query matches every
                    // name, so this also restores the full list.
                    txtSearch.setText("");
                    // Hides the keyboard and drops focus so the list gets the whole screen.
                    InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    txtSearch.clearFocus();
                }
            });


            mainMenu = (ExpandableListView) view.findViewById(R.id.listview_exercises_fitnessbrowse);
            txtSearch = (EditText) view.findViewById(R.id.searchText);
            txtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // This runs on every keystroke against exerciseList. Until refreshData has
                    // created the adapter, the search does nothing.
                    searchListView(txtSearch.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // Loading starts only on the first build; a reused layout keeps its adapter and data.
            new RefreshThread().execute();

            baseLayout = base;
        }


        return base;
    }


    /**
     * Shows the progress indicator, reads the groups off the UI thread, then hides progress and
     * binds the list on the UI thread in onPostExecute. The returned string only satisfies the
     * AsyncTask signature.
     */
    private class RefreshThread extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            getParent().showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            Database DB = new Database(getParent());
            DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
            // The first run builds every group. A later run finds the list already filled and only
            // replaces the custom group.
            if (exerciseList == null) {
                exerciseList = ea.getExerciseGrouppedAlphabetically(DB);

                ArrayList<DataFitnessSearchExercises> stretches = ea.getExerciseOnCategory("Stretches", DB);
                Map<String, Object> dataS = new HashMap<String, Object>();
                // "~" and "/" are the marker keys that FitnessExerciseListAdapter displays as
                // "Stretches" and "Cardio"; these groups always follow the alphabetical ones.
                dataS.put("key", "~");
                dataS.put("value", stretches);
                exerciseList.add(dataS);

                ArrayList<DataFitnessSearchExercises> cardio = ea.getExerciseOnCategory("Cardio", DB);
                Map<String, Object> dataC = new HashMap<String, Object>();
                dataC.put("key", "/");
                dataC.put("value", cardio);
                exerciseList.add(dataC);

            } else {
                // Drop the previous custom group; it is reloaded below
                exerciseList.remove(exerciseList.size() - 1);
            }

            DataFitnessCustomExercises ec = new DataFitnessCustomExercises();

            // The custom group is always appended last, and the else branch above depends on that
            // when it removes the final entry.
            ArrayList<DataFitnessCustomExercises> customExercises = ec.getCustomExercises(DB);
            Map<String, Object> data1 = new HashMap<String, Object>();
            data1.put("key", "-");
            data1.put("value", customExercises);
            exerciseList.add(data1);

            // The database is closed only after all lists have been read.
            DB.dispose();

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            getParent().hideProgress();
            refreshData();
        }
    }

    /**
     * Builds a new group list holding only exercises whose name contains txt, ignoring case, and
     * hands it to the adapter. For example, "press" keeps "Bench Press" in its group, and a group
     * with no match is left out.
     */
    private void searchListView(String txt) {
        if (adapter == null) {
            return;
        }
        ArrayList<Map<String, Object>> returnValue = new ArrayList<>();
        for (int i = 0; i < exerciseList.size(); i++) {
            Map<String, Object> datam = exerciseList.get(i);

            String key = (String) datam.get("key");
            ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();
            // Groups with an empty key are skipped and never appear in the search results.
            if (key.length() > 0) {
                ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) datam.get("value");
                for (int i1 = 0; i1 < data.size(); i1++) {
                    DataFitnessExercise exerciseItem = data.get(i1);
                    if (exerciseItem.exercise_name.toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                        searchArray.add(exerciseItem);
                    }
                }
                // Dropping empty groups shifts group positions, so the filtered list must be read
                // through the adapter rather than through exerciseList.
                if (searchArray.size() > 0) {
                    Map<String, Object> data1 = new HashMap<String, Object>();
                    data1.put("key", key);
                    data1.put("value", searchArray);
                    returnValue.add(data1);
                }
            }
        }
        // Only the adapter's data changes; exerciseList keeps every group, so a shorter or empty
        // query can restore items again.
        adapter.setData(returnValue);
        adapter.notifyDataSetChanged();
        // Every remaining group is expanded so that matches are visible without extra taps.
        for (int i = 0; i < returnValue.size(); i++)
            mainMenu.expandGroup(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is shown again, and the keyboard is closed when the user comes back from a
        // pushed screen.
        getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
        txtSearch.clearFocus();
    }


    /**
     * Runs once loading is done. It wraps exerciseList in a new adapter, installs the click
     * handlers and expands all groups.
     */
    private void refreshData() {


        adapter = new FitnessExerciseListAdapter(exerciseList, getParent());
        mainMenu.setFastScrollEnabled(true);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);

        // Returning false for a collapsed group lets the list expand it by default.
        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Expanded groups consume the click so they cannot be collapsed
                return parent.isGroupExpanded(groupPosition);
            }
        });

        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition,
                                        long id) {

                // Positions are resolved against the adapter's current data, which may be the
                // filtered list, so a tap opens the exercise that is actually shown.
                ArrayList<Map<String, Object>> exercises = ((FitnessExerciseListAdapter) mainMenu
                        .getExpandableListAdapter()).getData();

                ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) exercises.get(groupPosition).get("value");
                FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
                frag.setExercise(rows.get(childPosition));

                // Opens the detail screen for the tapped exercise, then hides the keyboard left
                // over from searching.
                getParent().Push(frag, true);
                InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                txtSearch.clearFocus();
                return false;
            }
        });


        for (int i = 0; i < exerciseList.size(); i++) {

            Map<String, Object> map = exerciseList.get(i);

            mainMenu.expandGroup(i);
        }
    }


}

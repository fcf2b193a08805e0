/*
 * Lists the exercises for one muscle under "Primarily" and "Secondarily" headers, with a
 * horizontal strip of equipment buttons and an action-bar search box that narrow the list. A
 * background task loads the full list into exerciseList once. FilterData derives
 * filteredListContent from it by equipment, and the search text then narrows filteredListContent
 * into what the adapter shows, so the two filters stack. Rows are maps: headers carry an "index"
 * key, while exercise groups carry "key" and a "value" list of DataFitnessExercise. Tapping a
 * single-exercise group or a child opens ExerciseViewActivity.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessByMuscleExercisesFragment extends BaseFragment {
    ExpandableListView mainMenu;
    View mainView;
    HorizontalScrollView hsv;
    LinearLayout scrollView;
    ArrayList<String[]> equipments;
    /**
     * The strip cell currently marked as selected, or null when no equipment filter is active. It
     * carries the tick overlay tagged 101.
     */
    RelativeLayout selectedEquipment;
    /**
     * Equipment id read by FilterData; 0 means no equipment filter.
     */
    Integer selectedEquipmentID = 0;
    /**
     * Equipment-filtered copy of exerciseList. The search filter reads from here, never from
     * exerciseList, so a search keeps the equipment choice.
     */
    public ArrayList<Map<String, Object>> filteredListContent;

    /**
     * Set by the caller before the fragment is shown; RefreshData queries exercises for this id.
     */
    Integer muscleId = 1;
    String muscleName = "";

    /**
     * Full unfiltered list built by RefreshData: a header map followed by its exercise groups,
     * once for each section.
     */
    ArrayList<Map<String, Object>> exerciseList;
    FitnessExerciseListAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu. Equipment clicks call collapseActionView on it, so the menu
     * must exist before a button is tapped.
     */
    MenuItem searchMenuItem;

    public FitnessByMuscleExercisesFragment() {
		super();
        setHasOptionsMenu(true);
	}

    public Integer getMuscleId() { return muscleId;}
    public void setMuscleId(Integer categoryId){ muscleId = categoryId;}

    public void setMuscleName(String muscleName){this.muscleName = muscleName;}
    public String getMuscleName(String muscleName){ return this.muscleName;}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept. Later calls reuse it, so the equipment strip, the
        // listeners and the data load run only on the first call.
        if(mainView == null){
            setTitle(muscleName);
            selectedEquipment = null;
            mainView = inflater.inflate(R.layout.fragment_exercise_browse, null);
            hsv = (HorizontalScrollView)mainView.findViewById(R.id.hsv);
            scrollView = (LinearLayout)mainView.findViewById(R.id.scrollview_equipments);
            showBack();

            mainMenu = (ExpandableListView) mainView.findViewById(R.id.listview_exercises_fitnessbrowse);
            mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    boolean ret = false;

                    // Group positions index the list the adapter currently shows, which may be
                    // filtered, not exerciseList.
                    ArrayList<Map<String, Object>> list = adapter.getData();
                    Map<String, Object> data = list.get(groupPosition);
                    boolean hasIndex = data.containsKey("index")?true:false;

                    // An exercise group with one row opens that exercise directly. Groups with two
                    // or more rows return false, so the list expands them normally.
                    if(hasIndex==false) {
                        ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) data.get("value");
                        if (rows.size() < 2) {
                            Intent i = new Intent(getParent(), ExerciseViewActivity.class);
                            // No "custom" extra is sent, so ExerciseViewActivity parses this id as
                            // a catalogue exercise.
                            i.putExtra("uuid", "" + rows.get(0).ex_id);
                            i.putExtra("hidecontrols", false);
                            startActivity(i);
                        }
                    } else {
                        // section headers consume the click so they don't expand
                        ret = true;
                    }
                    return ret;
                }
            });
            mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {

                    ArrayList<Map<String, Object>> list = adapter.getData();
                    ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) list.get(groupPosition).get("value");
                    Intent i = new Intent(getParent(), ExerciseViewActivity.class);
                    i.putExtra("uuid", "" + rows.get(childPosition).ex_id);
                    i.putExtra("hidecontrols", false);
                    startActivity(i);

                    return false;
                }
            });

            // Builds one button per equipment row. s[0] is the name shown in a toast, and s[1] is
            // the numeric equipment id used for the image and the filter.
            Database DB = new Database(getParent());
            DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
            equipments = ea.getAllEquipments(DB);
            for(String[] s:equipments){
                RelativeLayout eL = new RelativeLayout(getParent());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollView.addView(eL, layoutParams);

                ImageButton ib = new ImageButton(getParent());
                ib.setBackgroundDrawable(null);

                // The tag holds the button's position in equipments. On click it is used both to
                // look up the row and to compute the scroll offset.
                ib.setTag(equipments.indexOf(s));
                ib.setImageDrawable(getParent().getResources().getDrawable(getParent().getEquipmentImage(Integer.parseInt(s[1]))));
                ib.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the search box before the list is rebuilt by equipment.
                        searchMenuItem.collapseActionView();
                        // Removes the tick from the previous selection. Tapping the
                        // already-selected button clears the filter, and FilterData then restores
                        // the full list.
                        if(selectedEquipment!=null){
                            ImageView iv = (ImageView)selectedEquipment.findViewWithTag(101);
                            if (iv != null)
                                selectedEquipment.removeView(iv);

                            if(v.getParent().equals(selectedEquipment)){
                                selectedEquipment = null;
                                selectedEquipmentID = 0;
                                FilterData();
                                return;
                            }
                        }
                        selectedEquipment = (RelativeLayout)v.getParent();
                        ImageView iv = new ImageView(getParent());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        iv.setImageDrawable(getParent().getResources().getDrawable(R.drawable.equipment_filter_select));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        iv.setTag(101);
                        selectedEquipment.addView(iv, layoutParams);
                        String[] s = equipments.get(Integer.parseInt(v.getTag().toString()));
                        Toast.makeText(getParent(), Globals.getInstance().Captialize(s[0]), Toast.LENGTH_SHORT).show();
                        selectedEquipmentID = Integer.parseInt(s[1]);
                        FilterData();
                        // Centres the tapped button in the strip, assuming all buttons share one
                        // width. Example: position 4, button width 100, strip width 400 gives 400
                        // - 200 + 50 = 250, so the button at 400–500 sits in the middle of the
                        // visible 250–650.
                        int scrollX= (Integer.parseInt(v.getTag().toString())*v.getWidth())-(hsv.getWidth()/2)+(v.getWidth()/2);
                        hsv.smoothScrollTo(scrollX, 0);
                    }
                });

                // Every button gets the same fixed 49 by 48 size through Globals.convertToPixels,
                // which is what the scroll offset above relies on.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Globals.getInstance().convertToPixels(49, getParent()), Globals.getInstance().convertToPixels(48, getParent()));
                eL.addView(ib,p);
            }
            // The database is closed once the equipment rows are read; RefreshData opens its own.
            DB.dispose();

        // Loading runs off the UI thread, and the adapter is attached only in onPostExecute.
        new RefreshThread().execute();
        }
        else{
            // On reuse, the cached view is detached from its previous container, since a view can
            // have only one parent.
            ViewGroup parent = (ViewGroup)mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);

            setTitle(muscleName);
            showBack();
        }
        return mainView;
    }

    /**
     * Runs on the RefreshThread worker thread. It builds a new adapter and both lists but touches
     * no views, leaving the binding to onPostExecute.
     */
    public void RefreshData(){
        Database DB = new Database(getParent());
        DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
        adapter = new FitnessExerciseListAdapter(getParent(),true);
        exerciseList = new ArrayList<>();

        ArrayList<DataFitnessExercise> primary = ex.getPrimaryMuscleExercise(muscleId, DB, Globals.getInstance().isPro(getParent()));
        // Each section is a header map holding only "index", followed by the groups generateList
        // builds. The header is added even when its section is empty.
        Map<String,Object> data = new HashMap<>();
        data.put("index", "Primarily");
        exerciseList.add(data);
        ArrayList<Map<String,Object>> temp = adapter.generateList(primary, false);
        exerciseList.addAll(temp);

        ArrayList<DataFitnessExercise> secondary = ex.getOtherMuscleExercise(muscleId, DB, Globals.getInstance().isPro(getParent()));
        data = new HashMap<>();
        data.put("index", "Secondarily");
        exerciseList.add(data);
        temp = adapter.generateList(secondary, false);
        exerciseList.addAll(temp);

        // A separate copy, so search results can fall back to it without touching exerciseList.
        filteredListContent = new ArrayList<>( exerciseList);
        DB.dispose();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getParent().getSupportMenuInflater().inflate(R.menu.actionbar_search,menu);
        searchMenuItem = menu.findItem(R.id.menu_search);

        // Both handlers return true so the search view is allowed to expand and collapse.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only drops focus, because filtering already happened on each text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterContentForSearchText(query);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Rebuilds filteredListContent from exerciseList for selectedEquipmentID and hands it to the
     * adapter. It then collapses every group and scrolls to the top, because group positions have
     * changed.
     */
    public void FilterData() {
        String index = "";

        filteredListContent = new ArrayList<>();
        if(selectedEquipmentID>0) {
            for (int i = 0; i < exerciseList.size(); i++) {
                // A header is remembered in index and written out only before the first group
                // under it that has a match, then cleared, so sections with no match disappear.
                // Example: with equipment 3 selected, if no "Primarily" exercise uses it but one
                // "Secondarily" exercise does, the result is just the "Secondarily" header and one
                // group.
                if(exerciseList.get(i).containsKey("index"))
                    index = exerciseList.get(i).get("index").toString();
                else{
                    String key = exerciseList.get(i).get("key").toString();
                    ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();
                    // Groups with an empty key are dropped from the filtered list.
                    if (key.length() > 0) {
                        ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) exerciseList.get(i).get("value");
                        for (DataFitnessExercise exercise : data) {
                            if (exercise.equipment_id == selectedEquipmentID) {
                                searchArray.add(exercise);
                            }
                        }
                        if (searchArray.size() > 0) {
                            if (index.length() > 0) {
                                Map<String, Object> dx = new HashMap<>();
                                dx.put("index", index);
                                filteredListContent.add(dx);
                                index = "";
                            }
                            // Matching exercises are regrouped by adapter.generateList rather than
                            // reusing the original group map.
                            ArrayList<Map<String, Object>> temp = adapter.generateList(searchArray, false);
                            filteredListContent.addAll(temp);
                        }

                    }
                }
            }
        }else{
            // With no equipment selected, the full list is copied back.
            filteredListContent = new ArrayList<>(exerciseList);
        }
        adapter.setParsedData(filteredListContent, true);
        adapter.notifyDataSetChanged();
        int count = adapter.getGroupCount();
        for (int position = 0; position < count; position++)
            mainMenu.collapseGroup(position);

        mainMenu.setSelection(0);
    }

    /**
     * Narrows filteredListContent by searchText and shows the result. Empty text shows
     * filteredListContent unchanged, which still keeps any equipment filter.
     */
    public void filterContentForSearchText(String searchText) {
        try {
            String index = "";
            if (searchText.length()>= 1) {
                ArrayList<DataFitnessExercise> sarray = new ArrayList<>();
                ArrayList<Map<String, Object>> sList = new ArrayList<>();
                for (int i = 0; i < filteredListContent.size(); i++) {
                    if (filteredListContent.get(i).containsKey("index"))
                        index = filteredListContent.get(i).get("index").toString();
                    else {
                        String key = filteredListContent.get(i).get("key").toString();
                        if (key.length() > 0) {
                            ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) filteredListContent.get(i).get("value");

                            for (DataFitnessExercise exercise : data) {
                                // Every space-separated word must appear, case-insensitively, in
                                // the exercise name, and empty words from repeated spaces are
                                // skipped. Example: "bench press" matches "Incline Bench Press"
                                // but not "Bench Dip".
                                String[] arr = searchText.split(" ");
                                if (arr.length > 0) {
                                    boolean flagFound = true;
                                    for (String s : arr) {
                                        if (s.length() > 0) {
                                            if (exercise.exercise_name.toLowerCase().contains(s.toLowerCase())) {
                                                flagFound = true;
                                            } else {
                                                flagFound = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (flagFound)
                                        sarray.add(exercise);
                                }
                            }
                        }

                        // Uses the same header rule as FilterData: a header is emitted only before
                        // the first group in its section that has a hit. sarray is cleared after
                        // each group is written, so hits never carry into the next group.
                        if (sarray.size() > 0) {
                            if (index.length() > 0) {
                                Map<String, Object> dx = new HashMap<>();
                                dx.put("index", index);
                                sList.add(dx);
                                index = "";
                            }
                            ArrayList<Map<String, Object>> temp = adapter.generateList(sarray, false);
                            sList.addAll(temp);
                            sarray.clear();
                        }
                    }
                }

                adapter.setParsedData(sList, true);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setParsedData(filteredListContent, true);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){}
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops this fragment off the parent's stack, and the call still falls through
                // to the superclass.
                getParent().Pop();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class RefreshThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // showProgress here and hideProgress in onPostExecute bracket the background load.
            getParent().showProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            RefreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            getParent().hideProgress();

            // filteredListContent, filled by RefreshData, becomes the initial data. The adapter is
            // attached here on the UI thread, and only after this can FilterData and the search
            // use it.
            adapter.setParsedData(filteredListContent,true);
            mainMenu.setFastScrollEnabled(true);
            mainMenu.setAdapter(adapter);
            mainMenu.setTextFilterEnabled(true);
        }
    }
}

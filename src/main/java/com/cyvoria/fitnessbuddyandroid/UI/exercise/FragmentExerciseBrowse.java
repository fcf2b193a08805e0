/*
 * Shows the exercises of one category in an expandable list, with a horizontal strip of equipment
 * filter buttons and an action-bar search box. onCreateView builds the layout once and starts
 * RefreshThread, which loads listContent off the UI thread, narrows it by the selected equipment
 * into filteredListContent and then builds the adapter. Equipment taps re-filter through
 * FilterData, and search text filters filteredListContent further without touching listContent.
 * The category setters must run before onCreateView, and the filter methods expect the adapter
 * from the first load to exist.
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
import java.util.Map;

public class FragmentExerciseBrowse extends BaseFragment {
	
	/**
	 * Group rows come from adapter.getData(); each group map holds its exercises under "value".
	 */
	ExpandableListView mainMenu;
    LinearLayout scrollView;
    HorizontalScrollView hsv;
	View mainView;
	/**
	 * Each entry holds the equipment name at [0] and its numeric id as a string at [1].
	 */
	ArrayList<String[]> equipments;
    /**
     * Container of the currently selected equipment button, or null when no equipment filter is
     * active.
     */
    RelativeLayout selectedEquipment;
    FitnessExerciseListAdapter adapter;
    /**
     * Unfiltered result of the last database load for this category.
     */
    public ArrayList<DataFitnessSearchExercises> listContent;
    /**
     * listContent narrowed to the selected equipment; it is the base list for search filtering and
     * for the adapter.
     */
    public ArrayList<DataFitnessExercise> filteredListContent;
    /**
     * Zero means no equipment filter; positive values are equipment ids parsed from equipments
     * entries.
     */
    Integer selectedEquipmentID=0;
    public String navTitle;
    MenuItem searchMenuItem;
    String categoryName="";
    /**
     * Defaults used if the setters are not called before the view is created; both feed the title
     * and the database query.
     */
    Integer categoryId=1;
    public String getCategoryName() {return categoryName;}
    public void setCategoryName(String categoryName) {this.categoryName = categoryName;}

    public Integer getCategoryId() {return categoryId;}
    public void setCategoryId(Integer categoryId) {this.categoryId = categoryId;}
	
	public FragmentExerciseBrowse() {
		super();
		// Without this the fragment's onCreateOptionsMenu is not called, so searchMenuItem stays
		// unset.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per fragment instance and reused on later calls, which keeps
		// the list, filter state and equipment strip.
		if (mainView == null) {
			setTitle(categoryName);
            selectedEquipment = null;
			mainView = inflater.inflate(R.layout.fragment_exercise_browse, null);
            hsv=(HorizontalScrollView)mainView.findViewById(R.id.hsv);
            RelativeLayout layoutEquipments = (RelativeLayout)mainView.findViewById(R.id.layout_equipments);
            scrollView = (LinearLayout)mainView.findViewById(R.id.scrollview_equipments);
            showBack();
			mainMenu = (ExpandableListView)mainView.findViewById(R.id.listview_exercises_fitnessbrowse);

            mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    boolean handled= false;
                    ArrayList<Map<String, Object>> list = adapter.getData();
                    Map<String, Object> data = list.get(groupPosition);
                    // Groups carrying an "index" key are consumed here, so they neither expand nor
                    // open anything.
                    if(data.containsKey("index")){
                        handled=true;
                    }else{
                        ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)data.get("value");
                        // A group with a single exercise opens it directly; larger groups fall
                        // through with handled false so the list expands them.
                        if(rows.size()<2){
                            Intent i = new Intent(getParent(), ExerciseViewActivity.class);
                            i.putExtra("uuid", "" + rows.get(0).ex_id);
                            i.putExtra("hidecontrols", false);
                            startActivity(i);
                        }
                    }
                    return handled;
                }
            });

            mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    boolean handled = false;
                    ArrayList<Map<String, Object>> list = adapter.getData();
                    Map<String, Object> data = list.get(groupPosition);
                    ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)data.get("value");
                    // The child position indexes the group's "value" list, so child 2 opens the
                    // third exercise of that group.
                    Intent i = new Intent(getParent(), ExerciseViewActivity.class);
                    i.putExtra("uuid", "" + rows.get(childPosition).ex_id);
                    i.putExtra("hidecontrols", false);
                    startActivity(i);
                    return handled;
                }
            });
            // Only category ids below 7 get the equipment filter strip; other categories hide it.
            if(categoryId<7){
                Database DB = new Database(getParent());
                DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
                equipments= ea.getAllEquipments(DB);
                for(String[] s:equipments){
                    final RelativeLayout eL = new RelativeLayout(getParent());
                    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    scrollView.addView(eL,layoutParams);
                    ImageButton ib=new ImageButton(getParent());
                    ib.setBackgroundDrawable(null);
                    // The tag stores this entry's position in equipments, later used to look the
                    // entry up and to compute the scroll offset.
                    ib.setTag(equipments.indexOf(s));
                    ib.setImageDrawable(getParent().getResources().getDrawable(getParent().getEquipmentImage(Integer.parseInt(s[1]))));
                    ib.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Collapsing search first means the equipment filter replaces any
                            // active search text rather than combining with it.
                            searchMenuItem.collapseActionView();
                            if(selectedEquipment!=null){
                                // tag 101 marks the selection indicator image
                                ImageView iv = (ImageView) selectedEquipment.findViewWithTag(101);
                                if(iv!=null){
                                    selectedEquipment.removeView(iv);
                                }
                                // Tapping the already selected equipment toggles the filter off
                                // and shows every exercise again.
                                if(((android.view.View)v.getParent()).equals(selectedEquipment)){
                                    selectedEquipment=null;
                                    selectedEquipmentID=0;
                                    FilterData();
                                    return;
                                }
                            }
                            // The button's parent RelativeLayout is the container that receives
                            // the selection marker image.
                            selectedEquipment = (RelativeLayout)v.getParent();
                            ImageView iv =new ImageView(getParent());
                            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                            iv.setImageDrawable(getParent().getResources().getDrawable(R.drawable.equipment_filter_select));
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            iv.setTag(101);
                            selectedEquipment.addView(iv,layoutParams);
                            String[] s = equipments.get(Integer.parseInt(v.getTag().toString()));
                            Toast.makeText(getParent(), Globals.getInstance().Captialize(s[0]), Toast.LENGTH_SHORT).show();
                            selectedEquipmentID=Integer.parseInt(s[1]);
                            FilterData();
                            // Centres the tapped button in the strip; for position 3, button width
                            // 100 and strip width 400: 3*100 - 200 + 50 = 150.
                            int scrollX=Integer.parseInt(v.getTag().toString())*v.getWidth()-hsv.getWidth()/2+v.getWidth()/2;
                            hsv.smoothScrollTo(scrollX, 0);
                        }
                    });

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Globals.getInstance().convertToPixels(49, getParent()),Globals.getInstance().convertToPixels(48,getParent()));
                    eL.addView(ib,p);
                }
                // The database is only needed while building the strip, so it is disposed right
                // after the loop.
                DB.dispose();
            }else{
                layoutEquipments.setVisibility(View.GONE);
            }
            // The first load runs once, together with building the view; reused views keep their
            // data.
            new RefreshThread().execute();
		}
		else {
            // A view can only have one parent, so the cached view is detached before being
            // returned again.
            ViewGroup parent = (ViewGroup)mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
		}
		return mainView;
	}
	/**
	 * When listContent is empty, filteredListContent is left as it was and only the adapter is
	 * refreshed.
	 */
	public void FilterData(){
        if (listContent.size() > 0) {
            if (selectedEquipmentID > 0) {
                filteredListContent = new ArrayList<DataFitnessExercise>();
                for (DataFitnessSearchExercises e : listContent) {
                    if (e.equipment_id==selectedEquipmentID){
                        filteredListContent.add(e);
                    }
                }
            }else{
                filteredListContent=new ArrayList<DataFitnessExercise>(listContent);
            }
        }
        adapter.setData(filteredListContent, true);
        adapter.notifyDataSetChanged();
        int count = adapter.getGroupCount();
        // All groups are collapsed and the list scrolled to the top so expanded state from the old
        // data does not carry over.
        for (int i = 0; i < count; i++) {
            mainMenu.collapseGroup(i);
        }
        mainMenu.setSelection(0);
    }

    /**
     * Runs on RefreshThread's background thread, so it only fills the lists and leaves all view
     * work to refreshList.
     */
    public void RefreshData(){
        Database DB = new Database(getParent());
        DataFitnessSearchExercises ex=new DataFitnessSearchExercises();
        // The pro flag from Globals is passed to the query along with the category id and name.
        listContent = ex.getExerciseOnCategoryId(categoryId, categoryName, "", DB, Globals.getInstance().isPro(getParent()));
        DB.dispose();
        // Same equipment filter as FilterData, applied here so a selection made before a reload
        // still holds.
        if(selectedEquipmentID>0){
            filteredListContent=new ArrayList<DataFitnessExercise>();
            for (DataFitnessSearchExercises e:listContent){
                if (e.equipment_id==selectedEquipmentID){
                    filteredListContent.add(e);
                }
            }
        }else{
            filteredListContent=new ArrayList<DataFitnessExercise>(listContent);
        }
    }
    /**
     * Builds a fresh adapter from filteredListContent; it touches views, so it runs on the UI
     * thread from onPostExecute.
     */
    void refreshList() {
        adapter =new FitnessExerciseListAdapter(filteredListContent,getParent(),true);

        mainMenu.setFastScrollEnabled(true);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater inf = getParent().getSupportMenuInflater();
        inf.inflate(R.menu.actionbar_search, menu);
        searchMenuItem= menu.findItem(R.id.menu_search);
        // Both handlers return true so the search item may always expand and collapse.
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
        final SearchView searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; filtering already happened as the text changed.
                searchView.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves further handling of the change to the SearchView.
                filterContentForSearchText(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Filters filteredListContent, not listContent, so search works within the current equipment
     * selection.
     */
    public void filterContentForSearchText(String searchText){
        try {
            if (searchText.length() >= 1) {

                ArrayList<DataFitnessExercise> sarray = new ArrayList<DataFitnessExercise>();
                for (DataFitnessExercise exercise : filteredListContent) {
                    String[] arr = searchText.split(" ");
                    if (arr.length > 0) {
                        boolean flagFound = true;
                        // Every non-empty word must appear in the name, ignoring case: "bench
                        // press" keeps "Incline Bench Press" but drops "Bench Dip".
                        for (String s : arr) {
                            // Empty pieces from repeated spaces are skipped, so they never reject
                            // an exercise.
                            if (s.length() > 0) {
                                if (!exercise.exercise_name.toLowerCase().contains(s.toLowerCase())) {
                                    flagFound = false;
                                    break;
                                } else {
                                    flagFound = true;
                                }
                            }
                        }
                        if (flagFound) {
                            sarray.add(exercise);
                        }
                    }
                }
                adapter.setData(sarray, true);
                adapter.notifyDataSetChanged();
            }else{
                // An empty query restores the equipment-filtered list.
                adapter.setData(filteredListContent, true);
                adapter.notifyDataSetChanged();
            }
        }catch(Exception e){

        }

    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item returns false without calling super; every other item is passed to the
		// base class.
		case android.R.id.home:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}
    /**
     * Shows the parent's progress indicator while RefreshData loads, then hides it and builds the
     * list.
     */
    private class RefreshThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            getParent().showProgress();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            RefreshData();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            getParent().hideProgress();
            refreshList();
        }
    }
}

/*
 * Shows the exercise library as an expandable list with a row of equipment filter buttons and an
 * action-bar search. onCreateView builds the views and equipment buttons once, then RefreshThread
 * runs RefreshData in the background; RefreshData fills exerciseList from a library cached in
 * Globals plus the custom exercises. FilterData narrows exerciseList by equipment into
 * filteredListContent, and the search narrows filteredListContent further, so the two filters
 * combine. Rows are maps: header rows carry an "index" key, and group rows carry "key" and a
 * "value" list of DataFitnessExercise. Tapping an exercise opens ExerciseViewActivity, or, when
 * imageListener is set, returns its thumbnail and pops the fragment.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessExerciseLibraryFragment extends BaseFragment {
	/**
	 * Full unfiltered rows: the cached library followed by a "-" header and the custom exercise
	 * groups; rebuilt on every RefreshData.
	 */
	public ArrayList<Map<String, Object>> exerciseList;
	/**
	 * Rows after the equipment filter; the search text filters this list, not exerciseList.
	 */
	public ArrayList<Map<String, Object>> filteredListContent;
	FitnessExerciseListAdapter adapter;
	HorizontalScrollView hsv;
	LinearLayout scrollView;
	ArrayList<String[]> equipments;
	/**
	 * Wrapper layout of the highlighted equipment button; null while no equipment filter is
	 * active.
	 */
	RelativeLayout selectedEquipment;
	/**
	 * Equipment id being filtered on; 0 means no filter, since FilterData only filters when it is
	 * above 0.
	 */
	Integer selectedEquipmentID=0;
	Toast toast;
	ExpandableListView mainMenu;
	MenuItem searchMenuItem;
	/**
	 * When set, the fragment works as a picker: a tapped exercise hands back a thumbnail instead
	 * of opening the exercise screen.
	 */
	IImageListener imageListener;
	/**
	 * Kept across onCreateView calls so the list, buttons and loaded data are built only once.
	 */
	View mainView;
	boolean showads=true;
	
	public FitnessExerciseLibraryFragment() {
        // Without this, onCreateOptionsMenu would not be called and the search item would never
        // appear.
        setHasOptionsMenu(true);
    }
	
	public IImageListener getImageListener() {
		return imageListener;
	}
	public void setImageListener(IImageListener imageListener) {
		this.imageListener = imageListener;
	}
	
	public void setshowads(boolean _showads) {
		this.showads = _showads;
	}
	
	public boolean getshowads() {
		return this.showads;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainView == null) {
			this.setTitle("Exercise Library");
			// Picker mode is shown with a back control.
			if (imageListener != null)
				showBack();
			selectedEquipment = null;
			mainView = inflater.inflate(R.layout.fragment_exercise_browse, null);
	
			
			hsv = (HorizontalScrollView) mainView.findViewById(R.id.hsv);
			scrollView = (LinearLayout) mainView.findViewById(R.id.scrollview_equipments);
			
			// Get a reference to the exercise list
			mainMenu = (ExpandableListView)  mainView.findViewById(R.id.listview_exercises_fitnessbrowse);
			
			// Header rows swallow the click by returning true. A group with one exercise acts on
			// it at once, and larger groups return false so the list expands them.
			mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			    	    long id) {
			    	ArrayList<Map<String, Object>> list = adapter.getData();
					Map<String,Object> data = list.get(groupPosition);
			    	
					//index headers are not clickable
					if (data.containsKey("index"))
						return true;
					
					@SuppressWarnings("unchecked")
					ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) data.get("value");
					//group with a single exercise: open it directly
					if (rows.size() < 2)
					{
						if(imageListener == null)
						{
							DataFitnessExercise ex = rows.get(0);
							Intent intent = new Intent(getParent(),
									ExerciseViewActivity.class);
							// A category id of -1 is treated as a custom exercise, passed by uuid
							// with custom set to true; others are passed by ex_id.
							if (ex.category_id != -1)
							{
								intent.putExtra("uuid", ex.ex_id + "");
								intent.putExtra("hidecontrols", false);
								intent.putExtra("custom", false);
							}
							else
							{
								intent.putExtra("uuid", ex.uuid + "");
								intent.putExtra("hidecontrols", false);
								intent.putExtra("custom", true);
							}
							startActivity(intent);
						}
						else
						{
							Bitmap bm;
							DataFitnessExercise ex = rows.get(0);
							// Custom exercises use a shared placeholder thumbnail asset instead of
							// their own image.
							if (ex.category_id != -1)
								bm = Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, getParent());
							else
								bm = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getParent());
							// After handing over the image, the picker pops itself off the
							// parent's stack.
							imageListener.onImageSelected(bm);
							//Pop the current fragment
							getParent().Pop();
						}
						return false;
					}
					else
						return false;
					
			    }
			});
			
			// Same handling as a single-exercise group but picks the exercise at childPosition,
			// and when opening the exercise screen it also logs the exercise name through
			// TP_Global.
			mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			    	    int childPosition, long id) {
			    	ArrayList<Map<String, Object>> list = adapter.getData();
					@SuppressWarnings("unchecked")
					ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) list.get(groupPosition).get("value");
					if(imageListener == null)
					{
						DataFitnessExercise ex = rows.get(childPosition);
						Intent intent = new Intent(getParent(),
								ExerciseViewActivity.class);
						if (ex.category_id != -1)
						{
							intent.putExtra("uuid", ex.ex_id + "");
							intent.putExtra("hidecontrols", false);
							intent.putExtra("custom", false);
						}
						else
						{
							intent.putExtra("uuid", ex.uuid + "");
							intent.putExtra("hidecontrols", false);
							intent.putExtra("custom", true);
						}
						startActivity(intent);
						TP_Global.getInstance().LogEvent(ex.exercise_name);
					}
					else
					{
						Bitmap bm;
						DataFitnessExercise ex = rows.get(childPosition);
						if (ex.category_id != -1)
							bm = Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, getParent());
						else
							bm = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getParent());
						imageListener.onImageSelected(bm);
						//Pop the current fragment
						getParent().Pop();
					}
					return false;
			    }
			});
					    
			
			//build the equipment filter buttons
			Database DB = new Database(getParent());
			DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
			equipments = ea.getAllEquipments(DB);
			// One button per equipment entry: s[0] is the name shown in the toast, and s[1] is the
			// numeric id used for the icon and the filter.
			for (final String[] s : equipments) {
				RelativeLayout eL = new RelativeLayout(getParent());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
						);
				scrollView.addView(eL, layoutParams);
				ImageButton ib = new ImageButton(getParent());
				ib.setBackgroundDrawable(null);
				// The tag holds the button's position in equipments; the click handler uses it to
				// look the entry up again and to compute the scroll offset.
				ib.setTag(equipments.indexOf(s));
				ib.setImageDrawable(getParent().getResources().getDrawable(getParent().getEquipmentImage(Integer.valueOf(Integer.parseInt(s[1])))));
				
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the search field before the equipment filter changes.
						searchMenuItem.collapseActionView();
						// Removes the tick marker (tag 101) from the previous selection; tapping
						// the already selected button clears the filter and stops here.
						if (selectedEquipment != null) {
							ImageView iv = (ImageView) selectedEquipment
									.findViewWithTag(101);
							if (iv != null)
								selectedEquipment.removeView(iv);
							if (v.getParent().equals(selectedEquipment)) {
								selectedEquipment = null;
								selectedEquipmentID = 0;
								FilterData();
								return;
							}
						}
						// The button's parent is the RelativeLayout wrapper, which holds the tick
						// image.
						selectedEquipment = (RelativeLayout) v.getParent();

						ImageView iv = new ImageView(getParent());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						iv.setImageDrawable(getParent().getResources().getDrawable(R.drawable.equipment_filter_select));
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						iv.setTag(101);
						selectedEquipment.addView(iv, layoutParams);

						String[] s = equipments.get(Integer.parseInt(v
								.getTag().toString()));
						// Cancels the previous toast so quick taps don't queue names behind each
						// other.
						if (toast != null)
							toast.cancel();
						toast = Toast.makeText(getParent(), Globals.getInstance()
								.Captialize(s[0]), Toast.LENGTH_SHORT);
						toast.show();
						selectedEquipmentID = Integer.parseInt(s[1]);
						FilterData();
						// Centers the tapped button, assuming equal widths: tag 4, button 100,
						// view 400 gives 400 - 200 + 50 = 250, so the button's center at 450 sits
						// at the middle of the 250..650 window.
						int scrollX = (Integer.parseInt(v.getTag().toString()) * v
								.getWidth())
								- (hsv.getWidth() / 2)
								+ (v.getWidth() / 2);
						hsv.smoothScrollTo(scrollX, 0);
					}
				});
				
				// Each button gets a 49 by 48 box, converted to pixels by Globals.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Globals.getInstance().convertToPixels(49, getParent()), Globals.getInstance().convertToPixels(48, getParent()));
				
				eL.addView(ib, p);
			}
			
			// The database is only needed here to read the equipment list.
			DB.dispose();
			
			// The list gets its adapter only when this task finishes, so it stays empty until
			// loading ends.
			new RefreshThread().execute();
			
			return mainView;
		}
		else
		{
		    // A view can have only one parent, so the cached view is detached from its old
		    // container before it is returned for reuse.
		    ViewGroup parent = (ViewGroup) mainView.getParent();
		    if (parent != null)
		    	parent.removeView(mainView);
		    return mainView;
		}	    
	}
	
	/**
	 * Shows progress, builds the data off the UI thread, then attaches the adapter on the UI
	 * thread, where list views must be changed.
	 */
	private class RefreshThread extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected void onPreExecute() {
	    	getParent().showProgress();
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	RefreshData();
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
    		getParent().hideProgress();

    		mainMenu.setFastScrollEnabled(true);
    		mainMenu.setAdapter(adapter);
    		mainMenu.setTextFilterEnabled(true);
	    }
	 }
	
	/**
	 * Creates a new adapter and rebuilds exerciseList and filteredListContent; it does not touch
	 * views, so it can run in the background task.
	 */
	public void RefreshData()
	{
		Database  DB = new Database(getParent());
		DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
		adapter = new FitnessExerciseListAdapter(getParent(), true);
		// The built-in library is built once and kept in Globals: main library, then a "~" header
		// with stretches, then a "/" header with cardio. The pro flag at the first build decides
		// its content for as long as the cache lives.
		if (Globals.getInstance().exerciseLibrary1 == null)			
		{
			Globals.getInstance().exerciseLibrary1 = ex.getExerciseLibrary(DB, Globals.getInstance().isPro(getParent()));
			
			ArrayList<DataFitnessSearchExercises> stretches = ex.getExerciseOnCategory("Stretches", DB, Globals.getInstance().isPro(getParent()));
			Map<String,Object> data = new HashMap<String, Object>();
			data.put("index", "~");
			Globals.getInstance().exerciseLibrary1.add(data);
			ArrayList<Map<String, Object>> temp = adapter.generateList(stretches, false);		
			Globals.getInstance().exerciseLibrary1.addAll(temp);
			
			ArrayList<DataFitnessSearchExercises> Cardio = ex.getExerciseOnCategory("Cardio", DB, Globals.getInstance().isPro(getParent()));
			Map<String,Object> data1 = new HashMap<String, Object>();
			data1.put("index", "/");
			Globals.getInstance().exerciseLibrary1.add(data1);
			temp = adapter.generateList(Cardio, false);		
			Globals.getInstance().exerciseLibrary1.addAll(temp);
		}

		// Copying keeps the custom exercises added below out of the shared cache.
		exerciseList = new ArrayList<Map<String, Object>>(Globals.getInstance().exerciseLibrary1);

		//add custom exercises
		DataFitnessCustomExercises ea = new DataFitnessCustomExercises();
		// Custom exercises are read again on each refresh, so newly added ones appear.
		ArrayList<DataFitnessCustomExercises> custom = ea.getCustomExercises(DB);
		
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("index", "-");
		exerciseList.add(data);
		ArrayList<Map<String, Object>> temp = adapter.generateList(custom, false);		
		
		exerciseList.addAll(temp);
		// Resets the filtered view to the full list; an earlier equipment selection is not
		// reapplied here.
		filteredListContent = new ArrayList<Map<String, Object>>(exerciseList);
		adapter.setParsedData(filteredListContent, true);
		
        DB.dispose();
	}
	
	public void onResume() {
		super.onResume();
		
		// The cast assumes the parent activity is a MainActivity.
		if (getshowads())
			((MainActivity)getParent()).displayAds();
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		this.getParent().getSupportMenuInflater().inflate(R.menu.actionbar_search, menu);
		searchMenuItem = menu.findItem(R.id.menu_search);
		// Both handlers return true so the search item is allowed to expand and collapse.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}
		});
		
		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
            	// Filtering already happened while typing, so submitting only takes focus off the
            	// field.
            	searchView.clearFocus();
            	return true;
            }

			public boolean onQueryTextChange(String newText) {
				filterContentForSearchText(newText);
            	return false;
			}
        });
		super.onCreateOptionsMenu(menu, inflater);
	    
	}
	
	/**
	 * Walks exerciseList remembering the last header and keeps only exercises whose equipment_id
	 * matches. A header is emitted once, before its first kept group, and headers with no matches
	 * are dropped. Without a filter the full list is copied. Afterwards all groups are collapsed
	 * and the list scrolls to the top.
	 */
	public void FilterData()
	{
		String index = "";
		filteredListContent = new ArrayList<Map<String, Object>>();
		if (selectedEquipmentID > 0)
		{
			for (int i=0;i<exerciseList.size();i++)
			{
				if(exerciseList.get(i).containsKey("index"))
					index = exerciseList.get(i).get("index").toString();
				else
				{
					String key = exerciseList.get(i).get("key").toString();
					ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();
					// Rows with an empty key are skipped entirely.
					if (key.length() > 0)
					{
						@SuppressWarnings("unchecked")
						ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) exerciseList.get(i).get("value");
						for (DataFitnessExercise exercise : data) {
							//match the selected equipment
						    if 	(selectedEquipmentID.equals(exercise.equipment_id))
						    {
						    	searchArray.add(exercise);
						    }
						}

						if (searchArray.size() > 0)
						{
							//find and add index;
							if(index.length() > 0)
							{
								Map<String,Object> dx = new HashMap<String, Object>();
								dx.put("index", index);
								filteredListContent.add(dx);
								// Clearing the header makes sure later matching groups under it
								// don't repeat it.
								index = "";
							}
							
							// The matching exercises are turned back into list rows by the
							// adapter.
							ArrayList<Map<String, Object>> temp = adapter.generateList(searchArray, false);		
							filteredListContent.addAll(temp);
						}
					}
				}
				
			}
		}
		else
		{
			filteredListContent = new ArrayList<Map<String, Object>>(exerciseList);
		}
		
		adapter.setParsedData(filteredListContent, true);
		
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {    
			mainMenu.collapseGroup(i);
		} 
		mainMenu.setSelection(0);
	}	

	/**
	 * Searches within the equipment-filtered rows. Under 3 characters, it restores
	 * filteredListContent. Otherwise it keeps an exercise only when every space-separated word
	 * occurs in its name, ignoring case: "bench press" keeps "Incline Bench Press" but not "Bench
	 * Dip".
	 */
	public void filterContentForSearchText(String searchText) {
		try
		{
			String index = "";
			if (searchText.length() >= 3)
			{
				ArrayList<DataFitnessExercise> sarray = new ArrayList<DataFitnessExercise>();
				ArrayList<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();

				
				for (int i=0;i<filteredListContent.size();i++)
				{
					if(filteredListContent.get(i).containsKey("index"))
						index = filteredListContent.get(i).get("index").toString();
					else
					{
						String key = filteredListContent.get(i).get("key").toString();
							ArrayList<DataFitnessExercise> searchArray = new ArrayList<DataFitnessExercise>();
							if (key.length() > 0)
							{
								@SuppressWarnings("unchecked")
								//get all data and compare with search string
								ArrayList<DataFitnessExercise> data = (ArrayList<DataFitnessExercise>) filteredListContent.get(i).get("value");
								for (DataFitnessExercise exercise : data) {
									//compare for search text
									String[] arr = searchText.split(" ");
									
									if(arr.length > 0)
									{
										boolean flagFound = true;
										for (String s : arr) {
											// Empty pieces from repeated spaces are ignored, so
											// they neither match nor reject.
											if(s.length() > 0)
											{
												if(exercise.exercise_name.toLowerCase().contains(s.toLowerCase()) == false)
												{
													flagFound = false;
													break;
												}
												else 
												{
													flagFound = true;
												}
											}
										}
										//keep the exercise when every search word matches
										if (flagFound)
									    {
									    	sarray.add(exercise);
									    }
									
									}
								}

								//if any exercise matched, add its index header and the matches
								if (sarray.size() > 0)
								{
									//find and add index;
									if(index.length() > 0)
									{
										Map<String,Object> dx = new HashMap<String, Object>();
										dx.put("index", index);
										sList.add(dx);
										index = "";
									}
									
									ArrayList<Map<String, Object>> temp = adapter.generateList(sarray, false);		
									sList.addAll(temp);
									// Clearing here stops matches from one group carrying into the
									// next.
									sarray.clear();
								}
							}

					}
					
				}
				
				adapter.setParsedData(sList, true);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setParsedData(filteredListContent, true);
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception ex3)
		{
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Returning false leaves the home item to other handlers, such as the hosting activity.
	    case android.R.id.home:
	        return false;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Callback for picker mode, receiving the thumbnail of the tapped exercise.
	 */
	public interface IImageListener {
		public void onImageSelected(Bitmap image);
    }
}

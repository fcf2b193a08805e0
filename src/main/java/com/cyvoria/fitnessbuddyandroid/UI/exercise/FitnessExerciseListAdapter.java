/*
 * Feeds an expandable list of exercises. generateList folds a flat exercise list into a list of
 * maps. Each run of adjacent exercises sharing the name before '(' becomes one group, holding its
 * exercises under "value". Optional letter headers are maps holding only "index". The
 * BaseExpandableListAdapter callbacks read that list by position and draw headers and groups with
 * different layouts. A group shows its exercises as children only when it has two or more, and
 * setData or setParsedData replace the whole list.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FitnessExerciseListAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Rows shown by the list, one map per group or header. It is null after the constructor
	 * without data until setData or setParsedData runs, and getGroupCount dereferences it.
	 */
	ArrayList<Map<String, Object>> exerciseList;
	Activity context;
	/**
	 * Keys whose groups generateList marks with expanded "1". It starts empty.
	 */
	ArrayList<String> expandedList=new ArrayList<String>();
	/**
	 * Filled by generateList, mapping each header letter to that header's position in the returned
	 * list.
	 */
	Map<String, Integer> sections=null;
	
	public FitnessExerciseListAdapter(Activity context, boolean showIndex){
		this.context=context;

	}
	
	public FitnessExerciseListAdapter(ArrayList<DataFitnessExercise> data, Activity context, boolean showIndex)
	{
		exerciseList = generateList(data,showIndex);
		this.context=context;
	}
	
	/**
	 * Only adjacent exercises whose base names match, ignoring case, are grouped, so unsorted
	 * input can split one base name into several groups. Each exercise_name must be non-empty for
	 * substring. With index true, "Curl (Barbell)", "Curl (Dumbbell)", "Dip" give [header C, Curl
	 * with 2, header D, Dip with 1], and sections maps C to 0 and D to 2.
	 */
	public ArrayList<Map<String, Object>> generateList(ArrayList<? extends DataFitnessExercise> exercises, boolean index){
	
		sections=new HashMap<String, Integer>();
		String pKey = "";
		String alpha = "";
		String palpha = "";
		ArrayList<DataFitnessExercise> sortedExercise = new ArrayList<DataFitnessExercise>();
		ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String,Object>>();
		Map<String, Object> data = null;
		if (exercises != null) {
			
			for (int i = 0; i < exercises.size(); i++) {
				
				DataFitnessExercise exerciseItem = exercises.get(i);
				alpha = exerciseItem.exercise_name.substring(0, 1).toUpperCase();
				Log.v("exercise name", exerciseItem.exercise_name);
				String lblValue = exerciseItem.exercise_name;
				String exname = lblValue;
				String key;
				// The base name is the text before the first '('. A name without one is its own
				// key.
				if(lblValue.indexOf('(')<0)
				{
					exname = lblValue;
				}
				else
				{
					String[] split = lblValue.split("\\(");
					exname = split[0];
					String secondvalue = "("+split[1];
				}
				key = exname.trim();

				// Seeding pKey with the first key makes the first exercise start the pending group
				// instead of flushing an empty one.
				if (i == 0) {
					pKey = key;
				}

				// A key change closes the pending group for pKey before the current exercise
				// starts a new one. expanded is "1" only for a remembered key with more than one
				// exercise.
				if (key.equalsIgnoreCase(pKey)) {
					sortedExercise.add(exerciseItem);
				} else {
					
					// add data
					data = new HashMap<String, Object>();
					data.put("key", pKey);
					data.put("value", sortedExercise);
					if (expandedList.contains(pKey) && sortedExercise.size() > 1) {
						data.put("expanded", "1");
					} else {
						data.put("expanded", "0");
					}
					
					returnValue.add(data);
					sortedExercise = new ArrayList<DataFitnessExercise>();
					sortedExercise.add(exerciseItem);
				} // key equal pKey

				pKey = key;
				// The header is added after the previous group was flushed, so it lands just
				// before the group the current exercise opens.
				if (!palpha.equalsIgnoreCase(alpha) && index)
				{
					Map<String, Object> dataIndex = new HashMap<String, Object>();
					dataIndex.put("index", alpha);
					returnValue.add(dataIndex);
					sections.put(alpha, returnValue.size()-1);
					palpha = alpha;
				}

			}

			if (exercises.size() > 0) {
				String pAlpha = pKey.substring(0, 1).toUpperCase();
				if (!palpha.equalsIgnoreCase(alpha))
				{
					if (index)
					{
						Map<String, Object> dataIndex = new HashMap<String, Object>();
						dataIndex.put("index", pAlpha);
						returnValue.add(dataIndex);
						sections.put(pAlpha, returnValue.size()-1);
					}
				}
				
				// The loop flushes only on a key change, so the last pending group is added here.
				data = new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value", sortedExercise);
				if (expandedList.contains(pKey) && sortedExercise.size() > 1) {
					data.put("expanded", "1");
				} else {
					data.put("expanded", "0");
				}
				returnValue.add(data);
			}
		}
		
		return returnValue;
	}
	
	public void setData(ArrayList<DataFitnessExercise> data, boolean showindex)
	{
		exerciseList = generateList(data,showindex);
	}
	
	public void setParsedData(ArrayList<Map<String, Object>> data, boolean showindex)
	{
		exerciseList = data;
	}
	
	public ArrayList<Map<String, Object>> getData()
	{
		return exerciseList;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return exerciseList.get(groupPosition).get("value");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Children are the exercises of a group with two or more.
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_exercise_child, null);
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exerciseList.get(groupPosition).get("value");
		DataFitnessExercise ex = rows.get(childPosition);
		
		TextView title = (TextView) row.findViewById(R.id.cell_exercise_title);
		title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
		// The child title keeps only the text after '(' minus its last character, so "Curl
		// (Barbell)" displays "Barbell".
		if(ex.exercise_name.indexOf('(')<0)
		{
			title.setText(ex.exercise_name);
		}
		else
		{
			String[] split = ex.exercise_name.split("\\(");
			
			title.setText(split[1].substring(0,split[1].length()-1));
		}
	    
	    ImageView icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
		// Custom exercises (category_id -1) use a bundled placeholder image instead of their own
		// img asset.
		if(ex.category_id ==-1){
        	Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", icon.getContext());
        	icon.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm,10));
	    }
	    else{
	    	Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, icon.getContext());
	    	icon.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm,10));
	    }
		
		row.setBackgroundColor(Color.argb(255, 239, 245, 247));
		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		@SuppressWarnings("unchecked")
		ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)exerciseList.get(groupPosition).get("value");
		
		// Header maps have no "value" and single-exercise groups return 0, so only groups of two
		// or more can expand.
		if (rows != null)
		{
			if (rows.size() >= 2)
			{
				return rows.size();
			}
		}
		
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return exerciseList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return exerciseList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		Map<String, Object> data = exerciseList.get(groupPosition);

		// Headers and exercise groups use different layouts. A recycled row missing the expected
		// view id belongs to the other layout, so it is inflated afresh.
		if (data.containsKey("index"))
		{
			if (row == null) 
			{
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.group_header_simple, null);
			}else
			{
				View tmp = row.findViewById(R.id.group_header_simple_title);
				if(tmp==null){
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.group_header_simple, null);
				}
			}
			String key = (String)data.get("index");
			TextView title =(TextView) row.findViewById(R.id.group_header_simple_title); 
			title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.BOLD);
			// The symbols "~", "/" and "-" used as header letters are shown as section names
			// instead.
			if(key.equalsIgnoreCase("~")){
				key = "Stretches";
			}
			else if(key.equalsIgnoreCase("/")){
				key = "Cardio";
			}
			else if(key.equalsIgnoreCase("-")){
				key = "Custom";
			}
			title.setText(key);
		}else
		{
			if(row ==null)
			{
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.cell_exercise_group, null);
			}else{
				View tmp = row.findViewById(R.id.cell_exercise_title);
				if(tmp==null){
					LayoutInflater inflater = context.getLayoutInflater();
					row = inflater.inflate(R.layout.cell_exercise_group, null);
				}
			}
			@SuppressWarnings("unchecked")
			ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>)data.get("value");
			DataFitnessExercise ex = rows.get(0);
			 
			String lblValue = ex.exercise_name;
			String exname = lblValue;
			if(lblValue.indexOf('(')<0)
			{
				exname = lblValue;
			}
			else
			{
				String[] split = lblValue.split("\\(");
				exname = split[0];
				String secondvalue = "("+split[1];
			}
			
			TextView title = (TextView) row.findViewById(R.id.cell_exercise_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
		    title.setText(exname);
		    
		    TextView count = (TextView) row.findViewById(R.id.cell_exercise_count);
		    // A lone exercise shows its full name and no count, since it has no children to open.
		    if (rows.size() < 2)
		    {
		    	count.setVisibility(View.INVISIBLE);
		    	title.setText(lblValue);
		    }else
		    {
		    	count.setVisibility(View.VISIBLE);
		    }
		    count.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.NORMAL);
		    count.setText(""+rows.size());
		    
			ImageView icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
			// Clearing the image first keeps a recycled row from showing the previous exercise's
			// icon when no thumbnail loads.
			icon.setImageDrawable(null);

		    if(ex.category_id ==-1){
		    	Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", icon.getContext());
		    	if(bm!=null)
		    	{
		    		icon.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm,10));
		    	}
		    }
		    else{
		    	Bitmap bm = Globals.getInstance().getExerciceThumbnailFromAsset(ex.img, icon.getContext());
		    	Log.v("Missing ex.img are =", ""+ex.img);
		    	if(bm!=null)
		    	{
		    		icon.setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm,10));
		    	}
		    
		    }
			
			ImageView ivarrow = (ImageView) row.findViewById(R.id.cell_exercise_group_expanded_image);
			// Expanded groups swap the count for the arrow and take a highlight color. The size
			// check keeps single rows plain.
			if (isExpanded && rows.size() > 1) 
			{
				ivarrow.setVisibility(View.VISIBLE);
				count.setVisibility(View.INVISIBLE);
				row.setBackgroundColor(Color.argb(255, 194, 218, 226));
			}else
			{
				ivarrow.setVisibility(View.INVISIBLE);
				row.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return row;
	}

	/**
	 * Ids are plain positions, so they are not stable across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}

/*
 * Backs an expandable timeline list in which each group is one logged workout or exercise and each
 * child is an exercise heading or one recorded set. Group and child rows are inflated once, given
 * a wrapper stored in the view tag, and rebound on every call, so recycled rows reuse their cached
 * views. Header rows read the first entry of a group, while child rows read the entry at the child
 * position. Group count, header content and units all read shared settings from the Globals
 * singleton, including pro status and the unit preferences. A listener is told whenever the header
 * of the final group in the data is bound.
 */
package com.cyvoria.fitnessbuddyandroid.ui.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataTimeline;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TimelineAdapter extends BaseExpandableListAdapter {
	/**
	 * Each element is one group, and its "value" entry must hold an ArrayList<DataTimeline>. The
	 * header uses index 0, so a group list must not be empty, and each element becomes one child
	 * row.
	 */
	ArrayList<Map<String,Object>>   exerciseList;	
	/**
	 * This Activity supplies the layout inflater and resources, and it is also passed as the
	 * Context for pro status and unit lookups.
	 */
	Activity context;

	 ITimelineListener listener;
	public ITimelineListener getListener() {
		return listener;
	}

	public void setListener(ITimelineListener listener) {
		this.listener = listener;
	}

	/**
	 * getGroupView calls this every time it binds the header at the last index of the data. It can
	 * therefore fire more than once as that row scrolls in and out of view.
	 */
	public interface ITimelineListener {
		void on_lastObject();
	}
	

	/**
	 * This constructor leaves exerciseList null, so setData must run before the list asks for
	 * counts; otherwise getGroupCount dereferences null.
	 */
	public TimelineAdapter(Activity c) {
		context = c;

	}

	public TimelineAdapter(ArrayList<Map<String,Object>>   data,Activity c){
		exerciseList = 	data;	
		context = c;
		
	}
	/**
	 * The caller's list itself is stored here, and the list view is not notified of the change by
	 * this method.
	 */
	public void setData(ArrayList<Map<String,Object>>   data){
		exerciseList = 	data;		
	}
	public ArrayList<Map<String,Object>> getData(){
		return exerciseList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row already carries its ChildItemWrapper in the tag, so view lookups and font
		// setup are not repeated.
		View row = convertView;
		ChildItemWrapper wrapper = null;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_workout_log_child, null);

			wrapper = new ChildItemWrapper(row);

			row.setTag(wrapper);
		} else {
			wrapper = (ChildItemWrapper) row.getTag();
		}

		// This cast is unchecked, so a "value" entry of another type fails here with a
		// ClassCastException that the wrapper's try block does not catch.
		ArrayList<DataTimeline> rows = (ArrayList<DataTimeline>) exerciseList.get(groupPosition).get("value");
		wrapper.populateFrom(rows.get(childPosition), context, childPosition);

		// The background is set on every bind because a recycled row would otherwise keep whatever
		// was applied to it before.
		row.setBackgroundColor(Color.argb(255, 239, 245, 247));
		
		return (row);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the group's list, so a missing "value" entry throws here.
		ArrayList<DataTimeline> rows = (ArrayList<DataTimeline>) exerciseList.get(groupPosition).get("value");
		return rows.size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// non-pro users see at most five groups
		if (Globals.getInstance().isPro(context)==true || exerciseList.size() <= 5)
			return exerciseList.size();
		else
			return 5;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group position doubles as the group id, which fits with hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

 
		View row = convertView;
		HeaderItemWrapper wrapper = null;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_workout_log_group, null);
			wrapper = new HeaderItemWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (HeaderItemWrapper) row.getTag();
		}
		
		// A group with an empty list throws IndexOutOfBoundsException here, before the wrapper's
		// own try block is entered.
		ArrayList<DataTimeline> data = (ArrayList<DataTimeline>) exerciseList.get(groupPosition).get("value");
		wrapper.populateFrom(data.get(0),context,data,groupPosition);
	 
		// Both branches set the arrow and the background, since a recycled row may arrive showing
		// the opposite expansion state.
		if (isExpanded){
			row.setBackgroundColor(Color.argb(255, 194, 218, 226));
			wrapper.getExpanded().setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_collapse_grey));
		}
			
		else{
			wrapper.getExpanded().setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_expand_grey));
			 row.setBackgroundColor(0x00000000);
		}
			
		// This compares against the full data size, not against getGroupCount. For a non-pro user
		// with 8 groups, only indices 0 to 4 are ever bound, so index 7 is never reached and the
		// listener does not fire.
		if (exerciseList.size()-1 == groupPosition)
		{
			if (listener != null)
				listener.on_lastObject();
		}
		return (row);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Works as a view holder for group rows. Each getter looks up its view on first use and
	 * applies the app font once, then later binds reuse the cached reference.
	 */
	class HeaderItemWrapper {
		DataTimeline  dataLog;
		View row;
		private TextView title = null;
		private TextView time = null;
		private ImageView icon = null;
		private LinearLayout layoutHearts = null;
		private TextView h1 = null;
		private TextView h2 = null;
		private ImageView expandIcon = null;

		public HeaderItemWrapper(View r) {
			row = r;
		}

		/**
		 * Fills a header from the first entry of its group. On any exception the fields are
		 * cleared so nothing from an earlier bind remains.
		 */
		public void populateFrom(DataTimeline  log, Context c,ArrayList<DataTimeline> rows,int position) {

			try{
				dataLog=log;
				// A workout_uuid longer than one character marks a workout log; anything else is
				// treated as a single-exercise log. A null uuid throws here, and the catch
				// then clears the row's fields.
				if(log.workoutLog.workout_uuid.length() > 1){ //workout log
					//heart rate
					getHeartView().setVisibility(View.GONE);	
					getTitle().setText(log.workoutLog.workout_name);
 
					//heart rate
					if(log.workoutLog.fitness_workout_json.length() > 1){
						// getInt throws a JSONException for a value that is not a number, and the
						// catch then blanks the whole header. For example,
						// {"heart_rate_before":72} sets h1 to "72" and h2 to "".
						JSONObject dic = new JSONObject(log.workoutLog.fitness_workout_json);

						 
						if(dic.has("heart_rate_before"))
							getH1().setText(dic.getInt("heart_rate_before")+"");
						else
							getH1().setText("");

						if(dic.has("heart_rate_after"))
							getH2().setText(dic.getInt("heart_rate_after")+"");
						else
							getH2().setText("");
						
						// The hearts area becomes visible only if either text has two or more
						// characters. So "72" shows it, while a lone "9" with the other field
						// empty leaves it hidden from the GONE set earlier.
						if(getH1().getText().toString().length()>1 || getH2().getText().toString().length()>1)
							getHeartView().setVisibility(View.VISIBLE);	
						
					}
					else
						getHeartView().setVisibility(View.GONE);	
					
				 
					// The timestamp is formatted in the log's own time zone, not the device's.
					getTime().setText(Globals.getInstance().getFormatedDateString(log.reading_on,"EEE, MMM dd, hh:mm a",log.time_zone));

				
					// String concatenation turns a null image name into "null.png". Both that
					// value and a bare ".png" are reduced to "", which means there is no user
					// image to look up.
					String imageUUID = log.workoutLog.workout.workout_image+".png";
					if (imageUUID.equalsIgnoreCase(".png") || imageUUID.equalsIgnoreCase("null.png"))
						imageUUID="";
					String workout_type =log.workoutLog.workout.workout_type;
					if (workout_type == null)
						workout_type="";
					
					// Null was already replaced by "", so these case-insensitive comparisons
					// cannot throw.
					if (workout_type.equalsIgnoreCase("Freeplay") || workout_type.equalsIgnoreCase("Program"))
					{
						 
						getIcon().setImageResource(R.drawable.icon_premium_workout);
						
						
					}
					else
					{
						// The bundled asset is looked up first, using the raw image name. If that
						// returns null, the user image is tried, reduced to 100 by 100. If both
						// fail, the icon is cleared so a recycled row does not show an earlier
						// picture.
						Bitmap img =  Globals.getInstance().getBitmapFromAsset("images/workout_icons/" + log.workoutLog.workout.workout_image, getIcon().getContext());
						if (img == null)
						   img=Globals.getInstance().getUserImageBitmapReduced(imageUUID, 100, 100, getIcon().getContext());

						
						if (img!=null)					
							getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 10));
						else
							getIcon().setImageBitmap(null);
					}		
					
				}//workout log
				else{ //exercise log
					// Exercise logs never show heart rates, so the area is hidden explicitly in
					// case the row was last used by a workout.
					getHeartView().setVisibility(View.GONE);	
					getTitle().setText(log.workoutLog.workout_name);
					getTime().setText(Globals.getInstance().getFormatedDateString(log.reading_on,"EEE, MMM dd, hh:mm a",log.time_zone));
					
					//exercise icon, custom exercises (category -1) use a placeholder image
					if(log.exercise.category_id.intValue() != -1)
					{
						// Header thumbnails get a corner radius of 10, whereas child rows use 5.
						Bitmap bp = Globals.getInstance().getExerciceThumbnailFromAsset(log.exercise.img, getIcon().getContext());
						getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bp, 10));
					}
					else
					{
						Bitmap bp = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext());
						getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bp, 10));
					}
					
				}//exercise log


			}
			catch (Exception ex){
				Log.e("TimelineAdapter", "Failed to bind group header", ex);
				getTitle().setText("");
				getTime().setText("");
				getH1().setText("");
				getH2().setText("");
				getHeartView().setVisibility(View.GONE);
				getIcon().setImageBitmap(null);

			}


		}

		/**
		 * The title is the only header field set in bold.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row.findViewById(R.id.cell_workout_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()), Typeface.BOLD); 
			}
			return (title);
		}
		
		TextView getTime() {
			if (time == null) {
				time = (TextView) row.findViewById(R.id.cell_workout_date);
				time.setTypeface(Globals.getInstance().getFont(time.getContext())); 
			}
			return (time);
		}
		TextView getH1() {
			if (h1 == null) {
				h1 = (TextView) row.findViewById(R.id.cell_workout_h1);
				h1.setTypeface(Globals.getInstance().getFont(h1.getContext())); 
			}
			return (h1);
		}
		TextView getH2() {
			if (h2 == null) {
				h2 = (TextView) row.findViewById(R.id.cell_workout_h2);
				h2.setTypeface(Globals.getInstance().getFont(h2.getContext())); 
			}
			return (h2);
		}
			

		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
			}
			return (icon);
		}
		
		LinearLayout getHeartView(){
			if(layoutHearts == null){
				layoutHearts = (LinearLayout) row.findViewById(R.id.cell_exercise_layout_hearts);
			}
			return layoutHearts;
		}
		/**
		 * This is public because getGroupView swaps the arrow drawable itself. Unlike the text
		 * getters, it applies no font.
		 */
		public ImageView getExpanded(){
			if(expandIcon == null)
				expandIcon = (ImageView) row.findViewById(R.id.cell_exercise_group_expanded_image);
			return expandIcon;
		}
		
	
	}


	/**
	 * Works as a view holder for child rows. One inflated layout holds both an exercise-heading
	 * section and a set section, and populateFrom shows one and hides the other based on the
	 * entry's header flag.
	 */
	class ChildItemWrapper {
		DataTimeline dataLog;
		View row;
		private TextView title = null;
		private ImageView icon = null;
		private RelativeLayout layoutExercise = null;
		private RelativeLayout layoutParams = null;
		private TextView params = null;
		private TextView notes = null;
		private ImageView expandIcon = null;

		public ChildItemWrapper(View r) {
			row = r;

		}

		public void populateFrom(DataTimeline   log, Context c,int position) {
			 
			try{
				dataLog = log;
				 

				// A non-header entry is one recorded set, shown as its joined parameter values
				// plus optional notes.
				if(log.header == false){

					getExerciseView().setVisibility(View.GONE);
					getParamView().setVisibility(View.VISIBLE);

					//params
					String value = "";
					// Each parameter appends its formatted text followed by " X ", so the parts
					// build up a string like "12 reps X 80.0 kgs X ".
					final ArrayList<DataParamDetail> paramDetail = log.exercise.param_Details ;
					for (int i=0; i< paramDetail.size();i++ ) {
						DataParamDetail pDetail=paramDetail.get(i);
						if (pDetail.param_name.equalsIgnoreCase("weight")){
							float temp = Globals.getInstance().tryParseFloat(pDetail.param_value);
							float pvalue;
							String unit;
							String dispUnit = Globals.getInstance().getWeightUnits(c);
							// Weight is converted with kgs_lbs when the display unit is lbs;
							// otherwise the parsed value is shown as is. For example, 80 with kgs
							// shows "80.0 kgs".
							if (dispUnit.equalsIgnoreCase("lbs"))
							{
								unit ="lbs";	
								pvalue=Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(pDetail.param_value));
							}
							else
							{
								unit="kgs";
								pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
							}

							 // A negative value is shown as "- " plus the unit instead of a
							 // number. The same rule is used for distance, elevation and speed.
							 if (pvalue< 0)
								 value = value + "- " + unit;
							 else
								 value = value +  String.format("%.1f", pvalue) + " " + unit;

						}//weight
						else if (pDetail.param_name.equalsIgnoreCase("duration")){
							// The value is multiplied by 60 and rounded to whole seconds, then
							// split into hours, minutes and seconds. For example, 1.5 becomes 90
							// seconds and "00:01:30", and 75.25 becomes 4515 seconds and
							// "01:15:15".
							int secs = Math.round(Globals.getInstance().tryParseFloat(pDetail.param_value) * 60);
							String dur="";
							if (secs<=0)
							    dur="";
							else
							{
							    int hour = (int)Math.floor(secs / 3600);
							    int min = (secs / 60) % 60;
							    int s = secs % 60;

							    dur = String.format( "%02d:%02d:%02d",hour, min, s);
							}							 

							// Zero seconds appends an empty string, while a negative result
							// appends "- ".
							if(secs < 0)
								value = value + "- ";
							else
								 value = value + dur;
						}//duration
						else if (pDetail.param_name.equalsIgnoreCase("distance")){
							float temp = Globals.getInstance().tryParseFloat(pDetail.param_value);
							float pvalue;
							String unit;
							String dispUnit = Globals.getInstance().getDistanceUnits(c);
							// Distance is passed through kms_miles only when the display unit is
							// miles; otherwise it is labelled "kms".
							if (dispUnit.equalsIgnoreCase("miles"))
							{
								unit ="miles";	
								pvalue=Globals.getInstance().kms_miles(Globals.getInstance().tryParseFloat(pDetail.param_value));
							}
							else
							{
								unit="kms";
								pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
							}

							 if (pvalue< 0)
								 value = value + "- " + unit;
							 else
								 value = value +  String.format("%.1f", pvalue) + " " + unit;
						}//distance
						else if (pDetail.param_name.equalsIgnoreCase("elevation")){
							float temp = Globals.getInstance().tryParseFloat(pDetail.param_value);
							float pvalue;
							String unit;
							String dispUnit = Globals.getInstance().getElevationUnits(c);
							// Elevation is passed through meter_yards when the display unit is
							// yards; otherwise it is labelled "meter".
							if (dispUnit.equalsIgnoreCase("yards"))
							{
								unit ="yards";	
								pvalue=Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(pDetail.param_value));
							}
							else
							{
								unit="meter";
								pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
							}

							 if (pvalue< 0)
								 value = value + "- " + unit;
							 else
								 value = value +  String.format("%.1f", pvalue) + " " + unit;
						}//elevation
						
						else if (pDetail.param_name.equalsIgnoreCase("speed")){
							float temp = Globals.getInstance().tryParseFloat(pDetail.param_value);
							float pvalue;
							String unit;
							String dispUnit = Globals.getInstance().getSpeedUnits(c);
							// Speed is passed through kmhr_mihr when the display unit is mi/hr;
							// otherwise it is labelled "km/hr".
							if (dispUnit.equalsIgnoreCase("mi/hr"))
							{
								unit ="mi/hr";	
								pvalue=Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(pDetail.param_value));
							}
							else
							{
								unit="km/hr";
								pvalue = Globals.getInstance().tryParseFloat(pDetail.param_value);
							}

							 if (pvalue< 0)
								 value = value + "- " + unit;
							 else
								 value = value +  String.format("%.1f", pvalue) + " " + unit;
							 
						}//speed
						////absolute
						else{
							// Any other parameter shows its raw text followed by its name, such as
							// "12 reps". If the parsed value is negative, it shows "- reps"
							// instead.
							if(Globals.getInstance().tryParseFloat(pDetail.param_value) < 0)
								value = value + "- " + pDetail.param_name;
							else
								value = value + pDetail.param_value + " "+pDetail.param_name;
						}

						// The separator is added after every parameter, including the last one.
						value = value+" X ";
					}//for

					// This drops the last two characters, so "80.0 kgs X " becomes "80.0 kgs ".
					// With no parameters, value stays "" and the row reads "Set n: ".
					if(value.length() >= 2) value = value.substring(0, value.length()-2);

					//notes
					if(log.notes.length() < 1)
						getNotes().setVisibility(View.GONE);
					else {
						getNotes().setVisibility(View.VISIBLE);
						getNotes().setText( log.notes);
					}

					// The set number comes from log.sets and is prefixed to the joined parameters.
					getParams().setText(String.format("Set %d: ",log.sets) + value);

				}
				else{

					// A header entry shows the exercise name and its thumbnail and hides the set
					// layout.
					getExerciseView().setVisibility(View.VISIBLE);
					getParamView().setVisibility(View.GONE);


					getTitle().setText(log.exercise.exercise_name);

					// custom exercises (category -1) use a placeholder image
					if (log.exercise.category_id.intValue() != -1)
					{
						Bitmap img = Globals.getInstance().getExerciceThumbnailFromAsset(log.exercise.img, getIcon().getContext());

						getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 5));
					}
					else
					{
						Bitmap img = Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext());
						getIcon().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(img, 5));
					}
				}
			}
			catch(Exception ex){
				// Only the text fields, note visibility and icon are cleared here. The layout
				// visibility stays as it was set before the exception was thrown.
				Log.e("TimelineAdapter", "Failed to bind child row", ex);
				getTitle().setText("");
				getParams().setText("");
				getNotes().setText("");
				getNotes().setVisibility(View.GONE);
				getIcon().setImageBitmap(null);

			}


		}

		/**
		 * Child titles use the regular app font, not bold, unlike the header title.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row.findViewById(R.id.cell_exercise_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return (title);
		}
		TextView getParams() {
			if (params == null) {
				params = (TextView) row.findViewById(R.id.cell_exercise_param);
				params.setTypeface(Globals.getInstance().getFont(params.getContext()));
			}
			return (params);
		}

		TextView getNotes() {
			if (notes == null) {
				notes = (TextView) row.findViewById(R.id.cell_exercise_notes);
				notes.setTypeface(Globals.getInstance().getFont(notes.getContext()));
			}
			return (notes);
		}

		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) row.findViewById(R.id.cell_exercise_icon_image);
			}
			return (icon);
		}
		
		/**
		 * These two sections share one row. Every bind sets the visibility of both, so a recycled
		 * row never shows both sections at once.
		 */
		RelativeLayout getExerciseView(){
			if(layoutExercise == null)
				layoutExercise = (RelativeLayout) row.findViewById(R.id.cell_exercise);
			return layoutExercise;
		}
		RelativeLayout getParamView(){
			if(layoutParams == null)
				layoutParams = (RelativeLayout) row.findViewById(R.id.cell_exercise_log);
			return layoutParams;
		}
	}	


}

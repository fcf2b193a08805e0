/*
 * Lists every stored body-metric log, from the epoch up to now, as rows of a ListView. Each row
 * shows the reading time, one label/value cell per body part marked selected in the filter
 * settings, and two photo thumbnails. refreshData queries the Database and hands the logs to
 * BodyMetricHistoryAdapter, whose BMItemWrapper fills each recycled row. Tapping a row's value
 * strip opens an update screen for that log. Tapping a thumbnail shows the full photo in the
 * imageLayout overlay, and tapping the overlay hides it again.
 */
package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bm.DataLogBMTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyMetricHistoryFragment extends BaseFragment {

	View view;
	ListView mainMenu = null;
	RelativeLayout imageLayout;
	MenuItem item;

	/**
	 * Registers for options-menu callbacks; without this, onCreateOptionsMenu below would not be
	 * called.
	 */
	public BodyMetricHistoryFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle("BM History");
		showBack();
		view = inflater.inflate(R.layout.fragment_bm_tracker, null);
		mainMenu = (ListView) this.view
				.findViewById(R.id.listview_fitnessexercise);
		// Full-screen photo overlay: thumbnail taps in getView show it, and tapping the overlay
		// itself hides it.
		imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
		imageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		// Does nothing; row taps are handled by the listener each row's container gets in getView.
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Must run after mainMenu is looked up, because refreshData sets its adapter.
		refreshData();
		return view;
	}

	/**
	 * Holds the logs from the last refreshData; the adapter reads this same list rather than a
	 * copy.
	 */
	ArrayList<DataLogBMTracker> BMTracker = new ArrayList<DataLogBMTracker>();

	private void refreshData() {

		final Database DB = new Database(getParent());
		DataLogBMTracker log = new DataLogBMTracker();
		Date today = new Date();
		// Date(0) is the epoch, so the query covers the whole history up to this moment.
		Date from = new Date(0);
		BMTracker = log.getHistoryData(from, today, DB);
		// The database is released right after the query; the adapter only works on the returned
		// list.
		DB.dispose();
		BodyMetricHistoryAdapter adapter = new BodyMetricHistoryAdapter(
				getParent(), BMTracker);
		mainMenu.setAdapter(adapter);
		adapter.setScrolllListerner(new IScroll() {
			
			@Override
			public void onScroll(int x, int y, View v) {
				Log.e("x,y", x + "," + y);
				// Only the rows currently on screen are children of the ListView, so only their
				// strips move. v, the strip that reported the scroll, is skipped so it is not
				// scrolled against itself.
				for (int i = 0; i < mainMenu.getChildCount(); i++) {
					View child = mainMenu.getChildAt(i);
					HorizontalScrollView scrollView = (HorizontalScrollView) child.findViewById(R.id.scrollview);
					if(!scrollView.equals(v))
						scrollView.scrollTo(x, y);
				}
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Adds two always-visible actions, id 0 and id 1, which onOptionsItemSelected maps to the
		// filter and compare screens.
		menu.add(0,0,0,"").setTitle("Filter by Body Part").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0,1,0,"").setTitle("Compare").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 pushes the filter screen and id 1 the compare screen; the superclass is called
		// afterwards in every case.
		switch (item.getItemId()) {
		case 0:
			BodyMetricFilterFragment frag= new BodyMetricFilterFragment();
			getParent().Push(frag, true);
			break;
		case 1:
			BodyMetricCompareFragment fragCompare = new BodyMetricCompareFragment();
			getParent().Push(fragCompare, true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class BodyMetricHistoryAdapter extends BaseAdapter {

		Context context;
		ArrayList<DataLogBMTracker> bm;
		/**
		 * Filter settings as JSON objects with a name and a selected flag. They are read once in
		 * the constructor, so a change takes effect only when a new adapter is built.
		 */
		JSONArray bmArray;
		IScroll scrolllListerner;
		public IScroll getScrolllListerner() {
			return scrolllListerner;
		}

		public void setScrolllListerner(IScroll scrolllListerner) {
			this.scrolllListerner = scrolllListerner;
		}

		public BodyMetricHistoryAdapter(Context mContext, ArrayList<DataLogBMTracker> bMTracker) {
			context = mContext;
			bm = bMTracker;
			try {
				bmArray = Globals.getInstance().getBodyMetricsFilteredArray(mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public int getCount() {
			return bm.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when the ListView passes one; a new wrapper is still made on
			// every call, and its getters find the views lazily.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.cell_gradient_bodymetric, null);
			}
			BMItemWrapper wrapper = new BMItemWrapper(row);
			// Final so the click listeners below capture the log shown in this particular row.
			final DataLogBMTracker log = bm.get(position);
			wrapper.populateFrom(log);
			row.setTag(wrapper);
			
			wrapper.getContainer().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BodyMetricUpdateTrackerFragment frag = new BodyMetricUpdateTrackerFragment();
					frag.setDataLog(log);
					getParent().Push(frag, true);
				}
			});
			
			
			wrapper.getGalleryImage().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) imageLayout.findViewById(R.id.image);
					try {
						JSONObject js;
						// An empty images string means no photos; the empty JSONObject makes the
						// has check fail, so the overlay stays hidden.
						if(log.images.length() > 0){
							 js = new JSONObject(log.images);
						}else{
							 js = new JSONObject();
						}
											
						if(js.has("photo1")){
							// Loads the full-size file, the photo1 name plus .png, not the
							// thumbnail shown in the row.
							Bitmap bm = Globals.getInstance().getUserImageBitmap(js.getString("photo1")+ ".png", context);
							iv.setImageBitmap(bm);
							imageLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			});
			
			wrapper.getCameraImage().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) imageLayout.findViewById(R.id.image);
					try {
						JSONObject js;
						if(log.images.length() > 0){
							 js = new JSONObject(log.images);
						}else{
							 js = new JSONObject();
						}
											
						// Same as the gallery listener, but for photo2, which the row shows in the
						// camera image.
						if(js.has("photo2")){
							Bitmap bm = Globals.getInstance().getUserImageBitmap(js.getString("photo2")+ ".png", context);
							iv.setImageBitmap(bm);
							imageLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			});
			
			
			return row;
		}
		
		String getFormatedValue(float value, boolean unit) {
			String s;
			
			// Zero or negative means no reading and is shown as -.
			if (value <= 0)
				s = "-";
			else {
				// Only lengths are converted: with inch units and unit true, the value goes
				// through cms_inch. Body fat passes false and is never converted.
				if (Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("in") && unit)
					value = Globals.getInstance().cms_inch(value);
				NumberFormat ns = NumberFormat.getInstance();
				// Up to two decimals in the default locale; for example 12.5 stays 12.5 and 80.0
				// becomes 80.
				ns.setMaximumFractionDigits(2);
				s = ns.format(value);
			}
			
			return s;
		}
		
		/**
		 * Maps a filter name, case-insensitively, to the matching log field. Length fields get the
		 * unit label even when the reading is missing; for example, abdomen 0 with units in gives
		 * "- in". A name not listed returns an empty string.
		 */
		String getParamValue(String param, DataLogBMTracker log) {
			String value = "";
			String unit = Globals.getInstance().getLengthUnits(context);
			
			
			if (param.equalsIgnoreCase("Abdominal")) {
				value += getFormatedValue(log.abdomen, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Arm (L)")) {
				value += getFormatedValue(log.Larms, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Arm (R)")) {
				value += getFormatedValue(log.Rarms, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Body Fat")) {
				// No unit conversion; shown as a percentage.
				value += getFormatedValue(log.body_fat, false) + "%";
			} else if (param.equalsIgnoreCase("Calf (L)")) {
				value += getFormatedValue(log.Lcalf, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Calf (R)")) {
				value += getFormatedValue(log.Rcalf, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Chest")) {
				value += getFormatedValue(log.chest, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Dress Size")) {
				// The string -1 marks no dress size; otherwise the stored string is shown as is.
				value = !log.dress_size.equalsIgnoreCase("-1") ? log.dress_size : "-";
			} else if (param.equalsIgnoreCase("Hip")) {
				value += getFormatedValue(log.hip, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Neck")) {
				value += getFormatedValue(log.neck, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Thigh (L)")) {
				value += getFormatedValue(log.Lthigh, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Thigh (R)")) {
				value += getFormatedValue(log.Rthigh, true) + " " + unit;
			} else if (param.equalsIgnoreCase("Waist")) {
				value += getFormatedValue(log.waist, true) + " " + unit;
			}
			
			return value;
		}
		
		/**
		 * Caches the views of one row and fills them from a log.
		 */
		class BMItemWrapper {
			private LinearLayout container;
			private ImageView imagePreview;
			private ImageView galleryViewImage;
			private ImageView cameraViewImage;
			HorizontalScrollView scrollview;
			private TextView txtHeader = null;
			private View row = null;
			
			public BMItemWrapper(View itemRow){
				row = itemRow;
			}
			public void populateFrom(DataLogBMTracker log){
				// Formatted in the log's own time zone, not the device's.
				String dateValue = Globals.getInstance().getFormatedDateString(log.reading_on, "EEEE, MMMM d, yyyy h:mm a", log.time_zone);
				getHeader().setText(dateValue);
				// Clears the cells left from whatever log this recycled row showed before;
				// otherwise they would pile up.
				getContainer().removeAllViews();
				for(int i = 0; i < bmArray.length(); i++){
					try {
						JSONObject js = bmArray.getJSONObject(i);
						
						// Only selected body parts get a cell, in bmArray order; an entry that
						// throws is skipped by the empty catch, and the rest are still added.
						if(js.getBoolean("selected")){
							LayoutInflater inflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View param = inflater.inflate(R.layout.cell_bm_param, null); 
							
							
							TextView value = (TextView) param.findViewById(R.id.txt_value);
							value.setText(getParamValue(js.getString("name"), log));
								
							TextView title = (TextView) param.findViewById(R.id.txt_title);
							title.setText(js.getString("name"));
							
							getContainer().addView(param);	
						}
					} catch (Exception e) {
					}
				}
				
				//******************************************************************************************************/
				/*
				* get images of body metrics results 
				**/
				//******************************************************************************************************/
				
				getCameraImage().setImageBitmap(null);
				// Both thumbnails are cleared first, so a recycled row does not keep the previous
				// log's photos when this log has none.
				getGalleryImage().setImageBitmap(null);
				if(log.images.length() > 0){
					try {
						dicImages = new JSONObject(log.images);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dicImages = new JSONObject();
				}
				
				try {
					
					// photo2 fills the camera image and photo1 the gallery image. Each tries the
					// _thumb.png file first; if that returns null, it center-crops the full .png
					// to 60 by 60 before rounding the corners.
					if(dicImages.has("photo2")){
						
						Bitmap bm = Globals.getInstance().getUserImageBitmap(dicImages.getString("photo2")+ "_thumb.png", context);
						if(bm == null){
							Bitmap bm2 = Globals.getInstance().getUserImageBitmap(dicImages.getString("photo2") + ".png", context);	
							bm = Globals.getInstance().scaleCenterCrop(bm2, 60, 60);
							
						}
						// round the corners before setting it on the image view
						getCameraImage().setImageBitmap( Globals.getInstance().getRoundedCornerBitmap(bm, 5.0f));
					}
					if(dicImages.has("photo1")){
						Bitmap bm = Globals.getInstance().getUserImageBitmap(dicImages.getString("photo1")+ "_thumb.png", context);
						if(bm == null){
							Bitmap bm2 = Globals.getInstance().getUserImageBitmap(dicImages.getString("photo1") + ".png", context);	
							bm = Globals.getInstance().scaleCenterCrop(bm2, 60, 60);
							
						}
						// round the corners before setting it on the image view
						getGalleryImage().setImageBitmap(Globals.getInstance().getRoundedCornerBitmap(bm, 5.0f));
					}
					
				} catch (Exception e) {
				}
				
				
			}
			
			/**
			 * Looked up once per wrapper and given the app font in bold.
			 */
			TextView getHeader() {
				if (txtHeader == null) {
					txtHeader = (TextView)row.findViewById(R.id.topheader);
					
					txtHeader.setTypeface(Globals.getInstance().getFont(txtHeader.getContext()), Typeface.BOLD);
				}
				return txtHeader;
			}
			
			public ImageView getGalleryImage() {
				if (galleryViewImage == null) {
					galleryViewImage = (ImageView) row.findViewById(R.id.galleryImage);
				}
				return galleryViewImage;
			}
			public ImageView getCameraImage() {
				if (cameraViewImage == null) {
					cameraViewImage = (ImageView) row.findViewById(R.id.cameraImage);
				}
				return cameraViewImage;
			}
			public LinearLayout getContainer() {
				if (container == null) {
					container =(LinearLayout) row.findViewById(R.id.container);
				}
				return container;
			}
			
			public HorizontalScrollView getScrollView() {
				if (scrollview == null) {
					scrollview =(HorizontalScrollView) row.findViewById(R.id.scrollview);
				}
				return scrollview;
			}
			
		}

	}
	
	/**
	 * Set by populateFrom for the row being filled and shared by all rows, so after a pass it
	 * holds the last row's photos.
	 */
	JSONObject dicImages = null;
	DataLogBMTracker datalog;
	/**
	 * Scroll callback for a row's horizontal strip: x and y are the new offset, and v is the strip
	 * that moved.
	 */
	interface IScroll {
	    public void onScroll(int x,int y,View v);
	}
	
}

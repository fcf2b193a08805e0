/*
 * Shows a time chart of one exercise's logged history, with average weight and max reps per day.
 * onCreate reads the exercise from the launching intent and draws the last 7 days; the
 * 7D/14D/28D/56D menu items redraw the chart for that many days. DrawGraph queries the log rows
 * through Database, groups them by MM/dd/yyyy date, fills one array slot per day and hands the
 * arrays to buildRenderer, setChartSettings and buildDateDataset. The finished chart view, tagged
 * 101, replaces any earlier chart in layoutGraph. getParamValue turns a named param detail into a
 * non-negative float for every row read.
 */
package com.cyvoria.fitnessbuddyandroid.ui.graph;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Holds the exercise being charted and the container the chart is swapped into; every redraw
 * builds a new chart from a new database query.
 */
public class FitnessGraphActivity extends BaseFragmentActivity {

	/**
	 * Set once in onCreate; DrawGraph reads its ex_id, category_id and uuid to build the history
	 * query.
	 */
	DataFitnessExercise exercise;
	private GraphicalView mChartView;
	/**
	 * Parent of the chart view; DrawGraph removes the child tagged 101 before adding the new
	 * chart.
	 */
	LinearLayout layoutGraph = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Fetch and unpack the exercise sent to us by the parent activity
		Intent myIntent = getIntent();
		// The launching intent must carry extras with a serialized DataFitnessExercise under the
		// key "data", since this line dereferences both without checks.
		exercise =  (DataFitnessExercise)myIntent.getExtras().getSerializable("data");
		
		setContentView(R.layout.activity_fitness_graph);
		
        // Must come after setContentView, because findViewById searches the layout set there.
        layoutGraph = (LinearLayout)findViewById(R.id.content);

        showBack();
        // Default to last 7 days
        DrawGraph(1);
	}

	/**
	 * Retrieves the param value given an exercise object as source
	 * @param param Which parameter would you like from the Exercise?
	 * @param exercise Exercise to inspect
	 * @return Value of the param as float
	 */
	float getParamValue(String param, DataFitnessExercise exercise)
	{
		// Stays 0 when no detail matches the name, so a missing param reads as 0.
		float returnValue = 0;
		
		
		// Details are scanned in order and the first case-insensitive name match that parses is
		// returned.
		for (int i = 0; i < exercise.param_Details.size(); i++)
		{
			try
			{
				// The number is parsed with the default locale's format, and a null value is read
				// as "0"; a value below zero is clamped to 0, so the result is never negative.
				NumberFormat ns = NumberFormat.getInstance();
				DataParamDetail pd = exercise.param_Details.get(i);
				
				if (pd.param_name.equalsIgnoreCase(param)){
					//Ensure it's a positive number
					if(ns.parse(pd.param_value == null ? "0" : pd.param_value).floatValue() < 0 ){
						returnValue = 0;
					}else{
						returnValue = ns.parse(pd.param_value == null ? "0" : pd.param_value).floatValue();
					}
					return returnValue;
				}
			} catch (Exception e)
			{
				// A value that fails to parse is only logged; the loop goes on, so a later detail
				// with the same name can still supply the value.
				e.printStackTrace();
			}
		}
		
		return returnValue;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
		 // Item ids equal the day counts, so onOptionsItemSelected can switch on them directly.
		 menu.add(0, 7, 0,"7D").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		 menu.add(0, 14, 0,"14D").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 menu.add(0, 28, 0,"28D").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 menu.add(0, 56, 0,"56D").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
		 return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each id is mapped to an index 1 to 4, which DrawGraph maps back to 7, 14, 28 or 56 days.
		switch (item.getItemId()) {
		case  7:
			DrawGraph(1);
			break;
		case  14:
			DrawGraph(2);
			break;
		case  28:
			DrawGraph(3);
			break;
		case  56:
			DrawGraph(4);
			break;
		case android.R.id.home:
			onBackPressed();
			// Returns false right away, so super.onOptionsItemSelected is not called for the home
			// button.
			return false;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    void DrawGraph(Integer selectedIndex) {
        
        // Any index outside 1 to 4 falls through to this 14-day default.
        int days=14; 
        switch (selectedIndex) {
		case 1:
			days = 7;
			break;
		case 2:
			days = 14;
			break;
		case 3:
			days = 28;
			break;
		case 4:
			days = 56;
			break;
		default:
			break;
		}
    	
    	 
        //Weight Variables
        float MaxReps = 0;
        float MaxWeight = 0;
        float MinWeight = 0;
        float MinReps = 0;
        float totalWeight = 0;
        float totalReps = 0;

        String format = "MM/dd/yyyy";

        // The connection is used only for the history query and is disposed right after it.
        Database DB = new Database(this);

        DataLogFitnessTracker dataLogDetail = new DataLogFitnessTracker();

        Date toDate =Globals.getInstance().getToDate(new Date(),this);
        // fromDate is derived from toDate with the unit "D" and -days; the pair bounds both the
        // query and the x axis.
        Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -days);

        ArrayList<String> dictKeyOrdered = new ArrayList<String>();

        //Create a dictionary (hash Map) to hold a graph item for every date
        //dates are keys
        //the object at that date is a tuple that holds weight as the first member and reps as the second member

        Map<String, Float[]> dicGraphvalue = new HashMap<String, Float[]>();

        String exId = String.format("%d", exercise.ex_id);

        // With category_id -1 the query key is the exercise's uuid instead of its numeric ex_id.
        if(exercise.category_id == -1){
        	exId = exercise.uuid;
        }
        ArrayList<DataLogFitnessTracker> rowsArrayGraph = dataLogDetail.getHistoryDataEx(fromDate, toDate, exId, exercise.category_id, DB);


        DB.dispose();

        //create all the days in the graph keys in the array which holds individual days
        for (int i=0; i < days; i++)
        {
            // Keys run newest first: with days 7, index 0 holds toDate and index 6 the date six
            // days earlier.
            dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(Globals.getInstance().addDays(toDate,-i) ,format));
        }

        for (int i = 0; i < rowsArrayGraph.size(); i++)
        {

            DataLogFitnessTracker row = rowsArrayGraph.get(i);
            String currdate = Globals.getInstance().getFormatedDateString(row.reading_on, format);
            // Lets the inner loop skip this row when it sums the other rows of the same date.
            int uid = row.log_fitness_id;
            
            float currWt = getParamValue("weight", row.exercise);

            if (currWt < 0)
            {
                currWt = 0;
            }

            if (Globals.getInstance().getWeightUnits(this).equalsIgnoreCase("lbs")) 
            {
                currWt = Globals.getInstance().kgs_lbs(currWt);
            }
            float currReps = getParamValue("reps", row.exercise);

            // Starts the day's max reps at this row's reps; the inner loop raises it.
            float maxRepsDaily = getParamValue("reps", row.exercise);

            // Counts rows with positive weight and is the divisor for the day's average, so
            // zero-weight rows add to the sum but not to the count: weights 50, 0 and 70 give 120
            // / 2 = 60.
            int counter = 0;

            if (currWt > 0)
            {
                counter = counter + 1;
            }

            // The first row seeds the min and max; later rows widen them. These bounds come from
            // single rows, not from daily averages.
            if (i < 1)
            {
                MaxReps = currReps;
                MinReps = currReps;

                MaxWeight = currWt;
                MinWeight = currWt;
            } 
            else 
            {
                if (currWt > MaxWeight)
                {
                    MaxWeight = currWt;
                }

                if (currWt < MinWeight)
                {
                    MinWeight = currWt;
                }

                if (currReps > MaxReps)
                {
                    MaxReps = currReps;
                }

                if (currReps < MinReps)
                {
                    MinReps = currReps;
                }
            }

            totalWeight = totalWeight + currWt;
            totalReps = totalReps + currReps;

            //Do we have an entry for this date already in our graph data dictionary?
            
            if (dicGraphvalue.get(currdate) == null)
            {
                //No
                //Loop over all values again to sum the weights and find the max reps for this date

                for (int j = 0; j < rowsArrayGraph.size(); j++)
                {
                    // Only the first row seen for a date reaches this loop; once that date is in
                    // dicGraphvalue, later rows of the same date are skipped, so each date is
                    // summed exactly once.
                    DataLogFitnessTracker innerRow = rowsArrayGraph.get(j);
                    int InnerUId = innerRow.log_fitness_id;
                    String innerCurrDate = Globals.getInstance().getFormatedDateString(innerRow.reading_on, format);

                    // Rows are told apart by log_fitness_id, so the outer row's own weight,
                    // already in currWt, is not added twice.
                    if (uid != InnerUId)
                    {
                        if (currdate.equalsIgnoreCase(innerCurrDate)) 
                        {
                            float wt = getParamValue("weight", innerRow.exercise);

                            if (Globals.getInstance().getWeightUnits(this).equalsIgnoreCase("lbs")) 
                            {
                                wt = Globals.getInstance().kgs_lbs(wt);
                            }

                            currWt = currWt + wt;

                            //Get the maximum number of reps
                            currReps = getParamValue("reps", innerRow.exercise); 

                            if (currReps > maxRepsDaily)
                            {
                                maxRepsDaily = currReps;
                            }

                            // Only rows with positive weight raise the divisor used for the
                            // average stored just below.
                            if (wt > 0)
                            {
                                counter = counter + 1;
                            }
                        }
                    }
                }

                //put the average weight and max reps for the given day in the Map
                dicGraphvalue.put(currdate, new Float[]{ counter > 0 ? currWt / counter : 0f, maxRepsDaily });



            }
        }

        //y min and max
        float MaxValue = MaxWeight;
        float MinValue = MinWeight;

        // Both series share one y axis, so its range spans weight and reps together.
        if (MaxReps > MaxValue)
        {
            MaxValue = MaxReps;
        }

        if (MinReps < MinValue)
        {
            MinValue = MinReps;
        }

        // With no positive value the axis tops out at 100; otherwise 10 percent headroom is added,
        // e.g. 80 becomes 88.
        if (MaxValue <= 0)
        {
            MaxValue = 100;
        }
        else
        {
            MaxValue = MaxValue * 1.1f;
        }

        //Compute graph x and y values

        Date[] dates = new Date[dictKeyOrdered.size()];
        // All three arrays are indexed like dictKeyOrdered, one slot per day.
        double[] wt = new double[dictKeyOrdered.size()];
        double[] reps = new double[dictKeyOrdered.size()];
        
        /**
         * Iterate through the ordered array of days to display, and obtain the 
         * weight and reps value for that day. Stash these into arrays used by the XY graph
         */
        for (int i = dictKeyOrdered.size()-1; i >= 0; i--) 
        {
            //key = our date
        	
            String key = dictKeyOrdered.get(i);
        	
            //go get the cumulative weight and reps dictionary item for this date
            Float[] graphValue = dicGraphvalue.get(key);
            
            // Days present in dicGraphvalue get their average weight and max reps.
            if(graphValue != null){
            	wt[i] = graphValue[0];
            	reps[i] = graphValue[1];
            }else{
                //If no data on a particular day (missing day effect) then redraw the whole chart as if y = 0 is the minimum
                if (MinValue > 0)
                    MinValue=0;
            	// Double.MAX_VALUE is the value AChartEngine treats as a missing point, so no
            	// point is drawn for that day; the axis minimum was lowered to 0 just above.
            	wt[i] = Double.MAX_VALUE;
            	reps[i] = Double.MAX_VALUE;
            }
        	

            // The x value is parsed back from the key string, so every point sits on a day
            // boundary of the chosen format.
            dates[i] = Globals.getInstance().getDateFromString(key, format);

        } // end for loop
        
        // The title order must match the order of values, colors and styles: weight first, then
        // reps.
        String[] titles = new String[] { "Average Weight", "Max Reps"};
        
        List<Date[]> d = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();
        
        int length = titles.length;
        
        // A single date array serves both series; buildDateDataset reads index 0 for every title.
        d.add(dates);
        
        values.add(wt);
        values.add(reps);

        // One entry per series; setRenderer pairs them with the dataset's series by index.
        int[] colors = new int[] { Color.DKGRAY, Color.argb(255, 58, 110, 205) } ;
        PointStyle[] styles = new PointStyle[] { PointStyle.SQUARE, PointStyle.SQUARE} ;
        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        // The x range is fromDate to toDate in epoch milliseconds; the title strings are left
        // empty.
        setChartSettings(renderer, "", "", "", fromDate.getTime(), toDate.getTime(), MinValue, MaxValue, Color.DKGRAY, Color.DKGRAY); 

        renderer.getSeriesRendererCount();
        
        
        mChartView = ChartFactory.getTimeChartView(this, buildDateDataset(titles, d, values), renderer, format);
        mChartView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        // The tag lets the next redraw find and remove this chart; without the removal, charts
        // would stack in the layout.
        mChartView.setTag(101);
        
        if(layoutGraph.findViewWithTag(101)!= null){
        	layoutGraph.removeView(layoutGraph.findViewWithTag(101));
        }
        	
        layoutGraph.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

	/**
	 * Prepares renderer
	 * @param colors
	 * @param styles
	 * @return 
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Text sizes, margins and one series renderer per color are applied before the renderer is
		// returned.
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Prepares renderer
	 * @param renderer
	 * @param colors
	 * @param styles
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		
		// Sizes are passed through convertToPixels with this activity before being set.
		renderer.setAxisTitleTextSize(Globals.getInstance().convertToPixels(8, this));
		renderer.setChartTitleTextSize(Globals.getInstance().convertToPixels(8, this));
		renderer.setLabelsTextSize(Globals.getInstance().convertToPixels(12, this));
		renderer.setLegendTextSize(Globals.getInstance().convertToPixels(8, this));
		renderer.setAntialiasing(true);
		//Set margins color
		
		renderer.setMarginsColor(Color.argb(255, 255, 255, 255));
		
		//Set point size
		renderer.setPointSize(5f);
		 
		 // Pan horizontally only
		 renderer.setPanEnabled(true, false);

		 // AChartEngine reads margins as top, left, bottom, right; the wide left margin leaves
		 // room for the right-aligned y labels.
		 renderer.setMargins(new int[] { 20, 80, 40, 20 });

		 int length = colors.length;
		 
		// styles must hold at least as many entries as colors, since both are indexed by i.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);

			renderer.addSeriesRenderer(r);
		}
	}

	 /**
	 *  	 Sets a few of the series renderer settings.
	 * @param title
	 * @param xTitle
	 * @param yTitle
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 * @param labelsColor
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		 renderer.setApplyBackgroundColor(true);
		
		renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
	
		 // Fixed axis bounds set the starting view; panning is enabled only horizontally in
		 // setRenderer.
		 renderer.setXAxisMin(xMin);
		 renderer.setXAxisMax(xMax);
		 renderer.setYAxisMin(yMin);
		 renderer.setYAxisMax(yMax);
		 
		renderer.setAxesColor(axesColor);
		
		renderer.setLabelsColor(labelsColor);
		
		renderer.setLegendHeight(20);
		renderer.setFitLegend(true);

		renderer.setShowGrid(true);

		// Together with the right alignment, these paddings place the y labels relative to their
		// grid lines.
		renderer.setYLabelsVerticalPadding(-12);
		renderer.setYLabelsPadding(10f);
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
	}
	
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues,List<double[]> yValues) {
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		int length = titles.length;
		
		// Builds one TimeSeries per title, each named after its title, which becomes the legend
		// text.
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			
			// All series share the same dates
			Date[] xV = xValues.get(0);
			// Each y array must be at least as long as the shared date array, or the inner loop
			// runs past its end.
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				// Sets the datapoints for the graph
				series.add(xV[k], yV[k]);
			}
			// Adds to all the data bring display
			dataset.addSeries(series);
		}
		return dataset;
	} 
}

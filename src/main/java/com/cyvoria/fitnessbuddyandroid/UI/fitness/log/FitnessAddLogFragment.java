/*
 * Lets the user record, edit and delete logged sets of one exercise for a chosen day, and lists
 * that day's logs below the entry form. The caller must call setExercise before the fragment is
 * created, because onCreate seeds dataLog from it and onCreateView and createFields build one
 * label and one input per parameter of dataLog.exercise. The shared dataLog field is the record
 * being composed: refreshData recreates it whenever clearFields has nulled it, a tapped list row
 * in editing mode swaps in an existing log, and addlogPressed writes it to the Database. Day
 * navigation, the date picker, favourites, a rest timer with sound and vibration, and links to the
 * units, summary, history and graph screens all hang off the same cached view.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.common.DatePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;
import com.cyvoria.fitnessbuddyandroid.UI.fitness.graph.FitnessGraphActivity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessMyFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FitnessAddLogFragment extends BaseFragment {
    /**
     * Number of parameter inputs currently built. Loops over the table look up inputs by tag
     * i+1000 for each i below this count, so it must match the rows createFields made.
     */
    private int NoOfField;
    /**
     * Log being entered or edited. It is null right after clearFields, until refreshData or
     * addlogPressed seeds a fresh one.
     */
    DataLogFitnessTracker dataLog;
    DataFitnessExercise exercise;
    /**
     * Sound pool and the id of the alarm loaded into it. Both are created in onCreate, the pool is
     * released in onDestroy, and the timer's onFinish plays soundID.
     */
    SoundPool spool;
    int soundID;
    
    TextView weightLabel;
    TextView durationLabel;
    TextView distanceLabel;
    TextView elevationLabel;
    TextView speedLabel;
    TextView txt_switch_units;
    TextView lblHeadertxt;
    TextView txt_exercise_name;
    ImageButton btn_previous;
    ImageButton btn_next;
    Button add_log;
    Button btn_done;
    Button btn_fav;
    Button btn_info;
    Button btn_timer;
    Button btn_history;
    Button btn_graph;
    /**
     * Running rest countdown, or null when none is running. The timer button checks this for null
     * to choose between cancelling and opening the seconds menu.
     */
    CountDownTimer timer;
    private EditText			txtViewNote;
    /**
     * List row currently highlighted for editing, kept so its background can be reset when another
     * row is picked or editing ends.
     */
    View selectedView;
    /**
     * Day being viewed. refreshData reloads it from the stored log date, and the day buttons and
     * date picker step or replace it before storing it back.
     */
    Date currentDate;
    /**
     * One-group data for the list adapter: "key" holds the exercise name and "value" the day's
     * logs, as built in refreshData.
     */
    ArrayList<Map<String, Object>> arrayData;
    TableLayout tbl_params;
    ExpandableListView mainMenu;
    public FitnessAddLogFragment()
    {
    	dataLog 				= null;
    	exercise                = null;
		weightLabel				= null;
        durationLabel           = null;
        distanceLabel           = null;
        elevationLabel          = null;
        speedLabel				= null;
        txt_switch_units		= null;
        lblHeadertxt			= null;
        txt_exercise_name       = null;
        btn_previous			= null;
        btn_next				= null;
        add_log					= null;
        btn_done                = null;
        btn_fav                 = null;
        btn_info                = null;
        btn_timer               = null;
        btn_history             = null;
        btn_graph               = null;
        timer                   = null;
		txtViewNote				= null;
        selectedView            = null;
        currentDate             = null;
        tbl_params              = null;
        mainMenu                = null;
        // Without this, onCreateOptionsMenu, which adds the delete entry, would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }
    public DataLogFitnessTracker getDataLog() {
		return dataLog;
	}
	public void setDataLog(DataLogFitnessTracker dataLog) {
		this.dataLog = dataLog;
	}
	public DataFitnessExercise getExercise() {
		return exercise;
	}
	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}	
	
	/**
	 * Hides the host tab bar while this screen shows. It reloads the day's logs each time the
	 * screen returns to the front, for example after a units or history screen pushed over it is
	 * closed.
	 */
	public void onResume()
	{
		super.onResume();
		this.getParent().getTabHost().getTabWidget().setVisibility(View.GONE);

        refreshData();
	}
	/**
	 * Restores the tab bar hidden in onResume before normal back handling runs.
	 */
	public boolean onBackPressed()
	{
		this.getParent().getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		return super.onBackPressed();
	}
    /**
     * Ends work on the current record by nulling dataLog, so the next refreshData builds a new
     * one. Notes are always cleared and the button returns to "add log". With clear set, every
     * parameter input is also emptied; addlogPressed passes false so the entered numbers stay for
     * logging another similar set.
     */
    void clearFields(boolean clear)
    {
    	this.dataLog  = null;
    	if (clear)
    	{
	  		
	  		for (int i = 0; i < this.NoOfField; i++)
	  		{
	  			// Inputs were tagged 1000 + index in createFields, so the input at index 2 is
	  			// found by tag 1002.
	  			EditText val = (EditText) this.tbl_params.findViewWithTag(i+1000);
	  			val.setText("");
	  		}    	  			
    	}
    	this.txtViewNote.setText("");
    	add_log.setText("add log");
    }
    /**
     * Builds the view only once and caches it in the inherited baseLayout. Later calls return that
     * same view, so fields, listeners and typed text survive the fragment being shown again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	LinearLayout base =null;
        if(this.baseLayout != null)
        {
        	base = this.baseLayout;
        	// A cached view still belongs to the previous container. It is detached first because
        	// an Android view can have only one parent.
        	ViewGroup parent = (ViewGroup)this.baseLayout.getParent();
        	parent.removeView(this.baseLayout);
        }
        else
        {
	        base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
	        View view = inflater.inflate(R.layout.activity_fitness_add_log, null);
	        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
	        this.txt_switch_units = (TextView)view.findViewById(R.id.txt_switch_units);
	        this.txt_exercise_name = (TextView)view.findViewById(R.id.txt_exercise_name);
	        // setExercise must have been called by now, because the exercise name is read directly
	        // here.
	        this.txt_exercise_name.setText(this.getExercise().exercise_name);
	        this.lblHeadertxt = (TextView)view.findViewById(R.id.txt_date);
	        // Tapping the date header opens a date picker that starts on the current log's reading
	        // date.
	        this.lblHeadertxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DatePickerDialogue newFragment = new DatePickerDialogue();
					newFragment.setDateListener(new IDatePicker() {
						
						@Override
						public void DatePicker_onSet(Date date) {
							// Editing mode ends and the fields are cleared before the date
							// changes, so a log picked on the old day is not carried to the new
							// one. The picked date is normalised with getFromDate at offset 0,
							// stored as the log date, and the list is reloaded. refreshData has
							// recreated dataLog by this point, and its reading date is then set
							// again from the stored value.
							donePressed();
							currentDate = Globals.getInstance().getFromDate(date, "D", 0);
							Globals.getInstance().setNELogDate(currentDate, getParent());
							refreshData();
							
							if(dataLog != null) {
								dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
							}
						}
						
						@Override
						public void DatePicker_onCancel() {
						}
					});
					newFragment.setCurrentDate(dataLog.reading_on);
					
				getParent().showDialog(newFragment);
				}
			});
	        
	        this.txtViewNote = (EditText)view.findViewById(R.id.txt_notes);
	        this.btn_previous = (ImageButton)view.findViewById(R.id.left_button);
						
	        this.btn_previous.setOnClickListener(this.previousDayPressed);
	        this.btn_next = (ImageButton)view.findViewById(R.id.right_button);
	        this.btn_next.setOnClickListener(this.nextDayPressed);
	        this.tbl_params = (TableLayout)view.findViewById(R.id.table_params);
	        this.add_log = (Button)view.findViewById(R.id.btn_addlog);
	        this.add_log.setOnClickListener(this.addlogPressed);
	    
	        TextView txtLoad = (TextView)view.findViewById(R.id.txt_load_last_set);
	        txtLoad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FitnessAddLogFragment.this.loadLastSet();					
	
				}
			});
	        
	        this.mainMenu = (ExpandableListView)view.findViewById(R.id.listview_exercise);
	        TextView units = (TextView)view.findViewById(R.id.txt_switch_units);
	        units.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					// Opens the units screen. Its setCellData callback converts the values already
					// typed into the newly chosen unit through setUnitsData.
					FitnessUnitsFragment frag = new FitnessUnitsFragment();
					frag.setUnitListener(new FitnessUnitsFragment.IFitnessUnit() {
						
						@Override
						public void setCellData(String type, String typeData) {
							FitnessAddLogFragment.this.setUnitsData(type, typeData);
							
						}
					});
					frag.setExercise(FitnessAddLogFragment.this.getExercise());
	                 FitnessAddLogFragment.this.getParent().Push(frag, true);
				}
			});
	        
	
	        content.addView(view);
	        
	        this.setTitle("");
	        // The button bar is defined in the inflated layout but shown in the navigation bar. It
	        // is removed from its original RelativeLayout parent first, because adding a view that
	        // still has a parent throws.
	        LinearLayout bar_btn = (LinearLayout)view.findViewById(R.id.btn_bar);
	        RelativeLayout p = (RelativeLayout)bar_btn.getParent();
	        p.removeView(bar_btn);
	        bar_btn.setVisibility(View.VISIBLE);
	        this.navigationBar.getRightItem().addView(bar_btn);
	        btn_fav = (Button)bar_btn.findViewById(R.id.btn_fav);
	        btn_fav.setText("Fav");
	        // favPressed both adds and removes a favourite, choosing by the button's current text.
	        btn_fav.setOnClickListener(this.favPressed);
	        
	        this.btn_info = (Button)bar_btn.findViewById(R.id.btn_info);
	        btn_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_info_button, 0, 0, 0);
	        btn_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FitnessExerciseSummaryFragment frag = new FitnessExerciseSummaryFragment();
					frag.setExercise(FitnessAddLogFragment.this.getExercise());
	                 FitnessAddLogFragment.this.getParent().Push(frag, true);
				}
			});
	        
	       
	        btn_timer = (Button)bar_btn.findViewById(R.id.btn_timer);
	        btn_timer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_timer, 0, 0, 0);
	        
	        // Registered so that showContextMenu below raises onCreateContextMenu with the seconds
	        // choices.
	        registerForContextMenu(btn_timer);

	        btn_timer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A running timer is cancelled and the icon restored; otherwise the seconds
					// menu is offered. Setting timer to null is what makes the next tap open the
					// menu again.
					if (FitnessAddLogFragment.this.timer != null)
					{
						FitnessAddLogFragment.this.timer.cancel();
						FitnessAddLogFragment.this.btn_timer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_timer, 0, 0, 0);
						FitnessAddLogFragment.this.btn_timer.setText("");
						FitnessAddLogFragment.this.timer = null;
					}
					else {
						 v.showContextMenu(); 
					}
				}
			});
	        this.btn_graph = (Button)bar_btn.findViewById(R.id.btn_graph);
	        btn_graph.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_graph_button, 0, 0, 0);
	        btn_graph.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the exercise as a Serializable extra under "data" to the graph
					// activity.
					Intent myIntent = new Intent(FitnessAddLogFragment.this.getParent(),  FitnessGraphActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("data", FitnessAddLogFragment.this.getExercise());
					myIntent.putExtras(b);
					FitnessAddLogFragment.this.getParent().startActivity(myIntent);	
				}
			});
	        
	        // The graph button is shown only for category ids 1 through 6. Custom exercises (-1)
	        // and any other category id hide it.
	        if (this.getExercise().category_id > 0 && this.getExercise().category_id < 7 )
	        		btn_graph.setVisibility(View.VISIBLE);
	        else
	        	btn_graph.setVisibility(View.GONE);
				
			this.btn_history = (Button)bar_btn.findViewById(R.id.btn_history);
	        btn_history.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ex_history, 0, 0, 0);
	        btn_history.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FitnessExerciseHistoryFragment frag = new FitnessExerciseHistoryFragment();
					// Picking a log in the history screen only clears the fields here, which also
					// nulls dataLog.
					frag.setHistoryListerner(new FitnessExerciseHistoryFragment.IExerciseHistory() {
						
						@Override
						public void HistoryPressed(DataLogFitnessTracker log) {
							FitnessAddLogFragment.this.clearFields(true);
							
						}
					});
					frag.setExercise(FitnessAddLogFragment.this.getExercise());
	                 FitnessAddLogFragment.this.getParent().Push(frag, true);
				}
			});
			
			this.btn_done = (Button)bar_btn.findViewById(R.id.btn_done);
			this.btn_done.setText("Edit");
			this.btn_done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button text doubles as the editing flag, and "Edit" means not editing. A
					// tap on "Edit" switches the adapter into editing and relabels the button
					// "Done". A tap on "Done" leaves editing through donePressed and reloads the
					// list. refreshData reads the same text to set the new adapter's mode.
					if (FitnessAddLogFragment.this.btn_done.getText().toString().equalsIgnoreCase("Edit"))
					{
						FitnessExerciseAdapter adpater = (FitnessExerciseAdapter)FitnessAddLogFragment.this.mainMenu.getExpandableListAdapter();
						adpater.setEditing(true);
						adpater.notifyDataSetChanged();
						FitnessAddLogFragment.this.btn_done.setText("Done");
						
					}else
					{
				    	FitnessAddLogFragment.this.donePressed();
				    	FitnessAddLogFragment.this.refreshData();
						
					}
				}
			});
			
	        Database DB = new Database(this.getParent(),true);
	        DataFitnessMyFavorite fav = new DataFitnessMyFavorite();
	        // Favourites are keyed by the exercise uuid for custom exercises (category_id -1) and
	        // by ex_id in decimal text otherwise; favPressed and addlogPressed make the same
	        // split. The button starts as "unFav" when a favourite record already exists.
	        String exId = "";
	        if(this.getExercise().category_id == -1)//custom Exercise
	        	exId = this.getExercise().uuid;
	        else
	        	exId = String.format("%d", this.getExercise().ex_id);
	        boolean isExistInFav = fav.exerciseExistsInFavorite(exId, DB);
	        if(isExistInFav){
	        	this.btn_fav.setText("unFav");
	      	}
	        else{
	        	this.btn_fav.setText("Fav");
	      	}
        	DB.dispose();
        	
        	// Builds the parameter inputs before the view is cached. Later calls skip this branch,
        	// so only loadLastSet and didSelectRow rebuild the table after this.
        	this.createFields();
    		this.baseLayout = base;
        }
        return base;
	}
	  /**
	   * Fetches the most recent log of this exercise, keyed the same way as the favourite check.
	   * An empty uuid on the result means nothing was found, and an alert is shown instead.
	   */
	  void loadLastSet() 
		{
			Database DB = new Database(this.getParent());
			
			DataLogFitnessTracker log;
			if(this.getExercise().category_id == -1)//custom Exercise
			{
				log = new DataLogFitnessTracker();
				log.initWithRecentLogExercise(DB, this.getExercise().uuid, this.getExercise().category_id);
			}
			else{
				log = new DataLogFitnessTracker();
				log.initWithRecentLogExercise(DB, this.getExercise().ex_id.toString(), this.getExercise().category_id);	
			}
			DB.dispose();
			
			if (log.uuid.length() < 1)
			{
				 AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		  		  builder.setTitle("Fitness Buddy");
		  		  builder.setMessage("You have no past data for this exercise.");
		  		 builder.setIcon(android.R.drawable.ic_dialog_alert);
		  		  builder.setPositiveButton("OK", null);
		    		    
		  		  builder.show();
				
			}
			else
			{
				// The table is emptied before createFields runs, because createFields appends
				// rows. The found log's exercise, whose parameter details carry the earlier
				// values, replaces the current one, so the rebuilt inputs come prefilled.
				this.tbl_params.removeAllViews();
				this.dataLog.exercise = log.exercise;
				this.setExercise(log.exercise);
    			this.refreshData();
				this.createFields();
			}
		}
	  /**
	   * Builds the seconds menu for the timer button. Every entry reuses the button's id, so
	   * onContextItemSelected tells the entries apart only by their titles.
	   */
	  @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        menu.setHeaderTitle("Select Seconds");
	        menu.add(0, v.getId(), 0, "30s");
	        menu.add(0, v.getId(), 0, "45s");
	        menu.add(0, v.getId(), 0, "60s");
	        menu.add(0, v.getId(), 0, "90s");
	        menu.add(0, v.getId(), 0, "120s");
	        menu.add(0, v.getId(), 0, "180s");

	       
	    }
	   /**
	    * Maps the picked title to milliseconds; for example "90s" gives 90000. A title that
	    * matches none leaves t at 0. Any running timer is cancelled first so that only one
	    * countdown updates the button.
	    */
	   @Override
	    public boolean onContextItemSelected(android.view.MenuItem item) {
	    	long t = 0;
	    	if (item.getTitle() == "30s")
	    		t = 30000;
	    	else if (item.getTitle() == "45s")
	    		t = 45000;
	    	else if (item.getTitle() == "60s")
	    		t = 60000;
	    	else if (item.getTitle() == "90s")
	    		t = 90000;
	    	else if (item.getTitle() == "120s")
	    		t = 120000;
	    	else if (item.getTitle() == "180s")
	    		t = 180000;
	    	if (this.timer != null)
	    		this.timer.cancel();
	    	// Ticks once per second. onTick shows the whole seconds left, so 44999 ms left shows
	    	// "44", and it hides the button icon while counting.
	    	this.timer  = new CountDownTimer(t,1000) 
			{
	    	   public void onTick (long millisUntilFinished)
	    	   {
					FitnessAddLogFragment.this.btn_timer.setText("" + millisUntilFinished/1000);
					FitnessAddLogFragment.this.btn_timer.setCompoundDrawables(null, null, null, null);
	    	   }
	    	    
	    	   public void onFinish() 
	    	   {
	    		   // For example, a music volume of 6 out of a maximum of 15 plays the alarm at
	    		   // 0.4 on both channels, with priority 1, no loop and normal rate, followed by a
	    		   // one-second vibration. Exceptions are logged so that the button still resets
	    		   // below.
	    		   try {
	                       
	                       AudioManager audioManager = (AudioManager)getParent().getSystemService(Context.AUDIO_SERVICE);
      	    		     // The alarm plays at the music-stream volume scaled to SoundPool's 0..1 range.
      	    		     float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
      	    		     		/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          	    		  spool.play(soundID, volume,volume, 1, 0, 1.0f);
          	    		
          	    		Vibrator  v = (Vibrator) getParent().getSystemService(Context.VIBRATOR_SERVICE);
          	    		
          	    		v.vibrate(1000);
                 }	catch(Exception e)
                 {
                       Log.e("", "prepare() failed", e);
                 }
                 
	                 // Restores the icon and nulls timer so the next tap on the button opens the
	                 // seconds menu again.
	                 FitnessAddLogFragment.this.btn_timer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_timer, 0, 0, 0);
					FitnessAddLogFragment.this.btn_timer.setText("");
					FitnessAddLogFragment.this.timer = null;
					
	    	   }
	    	  }.start();
	    	
	    	return true;
	    }
	    /**
	     * Seeds a new log with a fresh uuid, the account id parsed as an int, the exercise, the
	     * local time-zone value, the creation time in UTC and the stored log date. refreshData and
	     * addlogPressed repeat the same seeding whenever dataLog is null. The sound pool allows up
	     * to 10 streams on the music stream and loads the alarm used by the timer.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        this.dataLog  = new DataLogFitnessTracker();
	        
	        this.dataLog.uuid = Globals.getInstance().getUUID();
			 
	        this.dataLog.user_id 	   = Integer.parseInt(Globals.getInstance().getAccountId());
	        this.dataLog.exercise  	   = this.getExercise();
	        this.dataLog.time_zone 	   = Globals.getInstance().getTimeZoneValue( Globals.getInstance().getLocalTimeZoneName());
	        this.dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), this.getParent());
	        this.dataLog.reading_on    = Globals.getInstance().getNELogDate(this.getParent());
	        
	       
	        this.spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	        this.soundID = this.spool.load(this.getParent(), R.raw.alarm,1); 
	
	        
	    }
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        this.spool.release();
	    }
	    /**
	     * Converts the single input whose parameter name matches type (case-insensitive) into the
	     * unit named by typeData, and relabels it. The loop stops at the first match, and a type
	     * with no matching parameter changes nothing. The text in the box is taken to be in the
	     * other unit. For example, a weight box "100" with typeData "kgs" gets the label
	     * "weight(kgs)" and the text lbs_kgs(100) formatted to one decimal. An empty box only gets
	     * the new label.
	     */
	    public void setUnitsData(String type, String typeData)
	    {
	    	ArrayList<DataParamDetail> itemArray = this.dataLog.exercise.param_Details;
        	int NoOfParams = this.dataLog.exercise.param_Details.size();
        	this.NoOfField = NoOfParams;
    		for (int i =0; i < NoOfParams; i++)
    		{
    			DataParamDetail pDetail = itemArray.get(i);
    			
    			
    			// Labels carry tag 2000 + index and inputs carry tag 1000 + index, both set in
    			// createFields.
    			TextView lbl = (TextView) this.tbl_params.findViewWithTag(i+2000);
    			EditText val = (EditText) this.tbl_params.findViewWithTag(i+1000);
    			if (pDetail.param_name.equalsIgnoreCase("weight") && type.equalsIgnoreCase("weight"))
    	    	{
    				if (typeData.equalsIgnoreCase("kgs"))
					{
    					lbl.setText("weight(kgs)");
    					 if (val.getText().length() > 0)
		    			 val.setText(String.format("%.1f", Globals.getInstance().lbs_kgs(Float.parseFloat(val.getText()
									.toString()))));
    				}
    				else
					{
    					lbl.setText("weight(lbs)");
    					 if (val.getText().length() > 0 )
		    				 val.setText(String.format("%.1f", Globals.getInstance().kgs_lbs(Float.parseFloat(val.getText()
									.toString()))));
					}
    				break;
    	    	}
    			else if (pDetail.param_name.equalsIgnoreCase("duration") && type.equalsIgnoreCase("duration"))
    	    	{
    				if (typeData.equalsIgnoreCase("mins"))
					{
    					lbl.setText("duration(mins)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().hours_mins(Float.parseFloat(val.getText()
									.toString()))));
    				}
    				else
					{
    					lbl.setText("duration(hours)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().mins_hours(Float.parseFloat(val.getText()
									.toString()))));
					}
    				break;
    	    	}
    			else if (pDetail.param_name.equalsIgnoreCase("distance") && type.equalsIgnoreCase("distance"))
    	    	{
    				 if (typeData.equalsIgnoreCase("kms"))
    				 {
    					 lbl.setText("distance(kms)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().miles_kms(Float.parseFloat(val.getText()
									.toString()))));
    				 }
    				 else
    				 {
    					 lbl.setText("distance(miles)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().kms_miles(Float.parseFloat(val.getText()
									.toString()))));
    				 }
    				break;
    	    	}
    			else if (pDetail.param_name.equalsIgnoreCase("elevation") && type.equalsIgnoreCase("elevation"))
    	    	{
    				if (typeData.equalsIgnoreCase("meter"))
					{
    					lbl.setText("elevation(meter)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().yards_meter(Float.parseFloat(val.getText()
									.toString()))));
    				}
    				else
					{
    					lbl.setText("elevation(yards)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().meter_yards(Float.parseFloat(val.getText()
									.toString()))));
					}
    				break;
    	    	}
    			else if (pDetail.param_name.equalsIgnoreCase("speed") && type.equalsIgnoreCase("speed"))
    	    	{
    				if (typeData.equalsIgnoreCase("km/hr"))
					{
    					lbl.setText("speed(km/hr)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().mihr_kmhr(Float.parseFloat(val.getText()
									.toString()))));
    				}
    				else
					{
    					lbl.setText("speed(mi/hr)");
    					 if (val.getText().length() > 0)
		    				 val.setText(String.format("%.1f", Globals.getInstance().kmhr_mihr(Float.parseFloat(val.getText()
									.toString()))));
					}
    				break;
    	    	}
    		}
	    }
        /**
         * Leaves editing mode: the adapter stops editing, the highlighted row gets the normal cell
         * background, and the button reads "Edit" again. clearFields(true) then empties the inputs
         * and drops dataLog, so a log that was being updated is no longer the save target.
         */
        void donePressed()
        {
        	FitnessExerciseAdapter adpater = (FitnessExerciseAdapter)this.mainMenu.getExpandableListAdapter();
    		adpater.setEditing(false);
    		if (this.selectedView != null)
	    	{
	    		this.selectedView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	    		this.selectedView = null;
	    	}
    		this.btn_done.setText("Edit");
    		adpater.notifyDataSetChanged();
    		this.clearFields(true);
        }
        /**
         * Appends two table rows, labels on top and inputs below, with one column per parameter of
         * dataLog.exercise, and records the count in NoOfField. Weight, duration, distance,
         * elevation and speed labels show the unit from Globals and are kept in the matching label
         * fields. Callers must empty tbl_params first, or a second pair of rows would be added.
         */
        void createFields()
        {
        	ArrayList<DataParamDetail> itemArray = this.dataLog.exercise.param_Details;
        	int NoOfParams = this.dataLog.exercise.param_Details.size();
        	this.NoOfField = NoOfParams;
        	
    		
    		
    		String unit  =  Globals.getInstance().getWeightUnits(this.getParent()); 
    		TableRow row1 = new TableRow(this.getParent());
    		TableRow row2 = new TableRow(this.getParent());
    		for (int i =0; i < NoOfParams; i++)
    		{
    			DataParamDetail paramDetails = itemArray.get(i);   			
    			TextView lbl = this.generateTextview();
    			// Tag 2000 + index lets setUnitsData find this label. The id 4000 + index gives
    			// each label its own id.
    			lbl.setTag(i+2000);
    			lbl.setId(i+4000);
    			
    			if (paramDetails.param_name.equalsIgnoreCase("weight"))
    			{
    				lbl.setText(paramDetails.param_name + "(" + unit + ")");
    				this.weightLabel = lbl;
    			}
    			else if(paramDetails.param_name.equalsIgnoreCase("duration"))
    			{
    				lbl.setText(paramDetails.param_name + "(" + Globals.getInstance().getDurationUnits(this.getParent())+ ")");
    				this.durationLabel = lbl;
    			}
    			else if(paramDetails.param_name.equalsIgnoreCase("distance"))
    			{
    				lbl.setText(paramDetails.param_name+ "(" + Globals.getInstance().getDistanceUnits(this.getParent())+ ")");
    				this.distanceLabel = lbl;
    			}
    			else if(paramDetails.param_name.equalsIgnoreCase("elevation"))
    			{
    				lbl.setText(paramDetails.param_name + "(" + Globals.getInstance().getElevationUnits(this.getParent())+ ")");
    				this.elevationLabel = lbl;
    			}
    			else if(paramDetails.param_name.equalsIgnoreCase("speed"))
    			{
    				lbl.setText(paramDetails.param_name + "(" +Globals.getInstance().getSpeedUnits(this.getParent())+ ")");
    				this.speedLabel = lbl;
    			}
    			else
    			{
    				lbl.setText(paramDetails.param_name);
    			}
    			row1.addView(lbl);
    			
    			// Input limits depend on the parameter's data type. Tag 1000 + index links the box
    			// to parameter i for addlogPressed, clearFields and setUnitsData.
    			EditText textbox = this.generateEditText(paramDetails.param_data_type);
    			textbox.setTag(i+1000);
    			row2.addView(textbox);
    			
    			
    			
    			String value = "";
    			if (paramDetails.param_value != null)
    				value = paramDetails.param_value;
    			
    			// A stored value is shown converted only when the preferred unit is lbs, hours,
    			// miles, yards or mi/hr; these are the same cases addlogPressed converts back on
    			// save. Otherwise the value is shown as stored, with one decimal. Any result below
    			// zero, such as the -1 saved for a blank input, is shown as an empty box.
    			if (value.length() > 0 )
    			{
    			
    				if (paramDetails.param_name.equalsIgnoreCase("weight"))
    				{
    				
	    				  if (Globals.getInstance().getWeightUnits(this.getParent()).equalsIgnoreCase("lbs"))
	    				  {
	    					  textbox.setText(String.format("%.1f", Globals.getInstance().kgs_lbs(Float.parseFloat(paramDetails.param_value))));
	    					  if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
	    							  	  
	    				  }else
	    				  {
	    					  textbox.setText(String.format("%.1f", Float.parseFloat(paramDetails.param_value)));
	    					  if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
	    				  }
    					
    				}
    				else if (paramDetails.param_name.equalsIgnoreCase("duration"))
    				{
    					if (Globals.getInstance().getDurationUnits(this.getParent()).equalsIgnoreCase("hours"))
    						{
    						textbox.setText(String.format("%.1f", Globals.getInstance().mins_hours(Float.parseFloat(paramDetails.param_value))));
    						if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
    						}
      	    				else
      	    				{
      	    					 textbox.setText(String.format("%.1f",Float.parseFloat(paramDetails.param_value)));
      	    					if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
      	    				}
    				}
    				else if (paramDetails.param_name.equalsIgnoreCase("distance"))
    				{
    					if (Globals.getInstance().getDistanceUnits(this.getParent()).equalsIgnoreCase("miles"))
    					{
    						textbox.setText(String.format("%.1f", Globals.getInstance().kms_miles(Float.parseFloat(paramDetails.param_value))));
    					if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
    					}
      	    				else
      	    				{
      	    					 textbox.setText(String.format("%.1f",Float.parseFloat(paramDetails.param_value)));
      	    				if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
      	    				}
    				}
    				else if (paramDetails.param_name.equalsIgnoreCase("elevation"))
    				{
    					if (Globals.getInstance().getElevationUnits(this.getParent()).equalsIgnoreCase("yards"))
    					{
    						textbox.setText(String.format("%.1f", Globals.getInstance().meter_yards(Float.parseFloat(paramDetails.param_value))));
    					if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
    					}
      	    				else
      	    				{
      	    					 textbox.setText(String.format("%.1f",Float.parseFloat(paramDetails.param_value)));
      	    				if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
      	    				}
    				}
    				else if (paramDetails.param_name.equalsIgnoreCase("speed"))
    				{
    					if (Globals.getInstance().getSpeedUnits(this.getParent()).equalsIgnoreCase("mi/hr"))
    					{
    						textbox.setText(String.format("%.1f", Globals.getInstance().kmhr_mihr(Float.parseFloat(paramDetails.param_value))));
    					if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
    					}
      	    				else
      	    				{
      	    					 textbox.setText(String.format("%.1f",Float.parseFloat(paramDetails.param_value)));
      	    				if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
      	    				}
    				}
    				else
    				{
    					
    					// For other parameters, float types get one decimal and all other types
    					// show the raw text. Negative values are blanked in the same way.
    					if (paramDetails.param_data_type.equalsIgnoreCase("float"))
    							textbox.setText(String.format("%.1f", Float.parseFloat(paramDetails.param_value)));
    					else
    						   textbox.setText(paramDetails.param_value);
    					if (Float.parseFloat(textbox.getText().toString()) < 0)
	    						  textbox.setText("");
    					
    				}
    			}
    		}
			this.tbl_params.addView(row1);
			this.tbl_params.addView(row2);
        }
        
        /**
         * Label styled with the label colour, 16-size centred text and the app font from Globals,
         * with margins of 10 at the top and right and 5 at the bottom.
         */
        TextView generateTextview() {
        	TextView tv = new TextView(this.getParent());
        	tv.setTextColor(this.getParent().getResources().getColor(R.color.label));
        	tv.setTextSize(16);
        	tv.setGravity(Gravity.CENTER_HORIZONTAL);
        	TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	lp.setMargins(0, 10, 10, 5);
        		tv.setLayoutParams(lp);
        		tv.setTypeface(Globals.getInstance().getFont(this.getParent()));
        		return tv;
        }
        /**
         * Float parameters accept digits and a decimal point, with at most 5 characters, such as
         * "123.5". Any other type accepts whole numbers of at most 3 characters, such as "999".
         * The width is 75 passed through Globals.convertToPixels, and the height wraps the
         * content.
         */
        EditText generateEditText(String type)
        {
        	EditText e = (EditText)this.getParent().getLayoutInflater().inflate(R.layout.params_edit_text, null);
        	
        	if (type.equalsIgnoreCase("float") ){
        		InputFilter maxLengthFilter = new InputFilter.LengthFilter(5);  
       
                e.setFilters(new InputFilter[] {maxLengthFilter});  
        		e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        		}
        	else{
        		
        		InputFilter maxLengthFilter = new InputFilter.LengthFilter(3);  
                e.setFilters(new InputFilter[] {maxLengthFilter}); 
        		e.setInputType(InputType.TYPE_CLASS_NUMBER );
        		}
        	e.setGravity(Gravity.CENTER_HORIZONTAL);
        	TableRow.LayoutParams lp = new TableRow.LayoutParams(Globals.getInstance().convertToPixels(75, this.getParent()), ViewGroup.LayoutParams.WRAP_CONTENT);
        	lp.setMargins(0,5,10,10);
        	e.setLayoutParams(lp);
        	
        	return e;
        }
        /**
         * Reloads the day's logs. The window runs from one day before toDate up to toDate, and
         * toDate is derived from the stored log date. Logs are looked up by uuid for custom
         * exercises and by ex_id otherwise. They are wrapped as a single group and bound to a new
         * adapter whose group header is hidden. The adapter's editing mode follows the done
         * button's text. Finally the header shows the stored log date, and dataLog is reseeded if
         * clearFields had nulled it.
         */
        void refreshData()
        {
        	Database DB = new Database(this.getParent());
        	
        	this.currentDate = Globals.getInstance().getNELogDate(this.getParent());
            Date toDate = Globals.getInstance().getToDate( this.currentDate, this.getParent());
            Date fromDate = Globals.getInstance().getFromDate( toDate, "D", -1); // 24 hour
            DataLogFitnessTracker log = new DataLogFitnessTracker();
            String exId = String.format("%d", this.getExercise().ex_id);
            if(this.exercise.category_id == -1)//custom Exercise
	        	exId = this.exercise.uuid;
            Map<String, Object> data = new HashMap<String, Object>(); 
            data.put("key", this.getExercise().exercise_name);
            ArrayList<DataLogFitnessTracker> val =  log.getHistoryDataEx(fromDate, toDate, exId, this.getExercise().category_id, DB);
            data.put("value", val );
            
            this.arrayData = new ArrayList<Map<String, Object>>();
            this.arrayData.add(data);
            
        	DB.dispose();
             
        	 FitnessExerciseAdapter adapter =new FitnessExerciseAdapter(this.arrayData, this.getParent());
        	 adapter.setShowGroup(false);
        	 if (this.btn_done.getText().toString().equalsIgnoreCase( "edit"))
        		 adapter.setEditing(false);
        	 else
        		 adapter.setEditing(true);
        	this.mainMenu.setAdapter(adapter);
        	this.mainMenu.setOnChildClickListener(this.didSelectRow);
        	// Group 0 is the only group, so expanding it shows every log of the day.
        	this.mainMenu.expandGroup(0);
        
        	Date yesterday = Globals.getInstance().getToDate((new Date()), this.getParent());
        	
            Globals.getInstance().addDays(yesterday, -1);				
            Globals.getInstance().getToDate((new Date()), this.getParent());

			this.lblHeadertxt.setText(Globals.getInstance().getNEDateString(this.getParent()));
        	
			
			
        	 if (this.dataLog  == null)
        	    {
        	    	this.dataLog = new DataLogFitnessTracker();
        	    	this.dataLog.uuid = Globals.getInstance().getUUID();
        			 
        	        this.dataLog.user_id 	   = Integer.parseInt(Globals.getInstance().getAccountId());
        	        this.dataLog.exercise  	   = this.getExercise();
        	        this.dataLog.time_zone 	   = Globals.getInstance().getTimeZoneValue( Globals.getInstance().getLocalTimeZoneName());
        	        this.dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), this.getParent());
        	        this.dataLog.reading_on    = Globals.getInstance().getNELogDate(this.getParent());
        	       
        	    }
			
			
        }
        /**
         * Ends editing and clears the inputs, then steps the day back by one, for example from the
         * 10th to the 9th. It stores the new day as the log date and reloads, and the freshly
         * seeded dataLog then takes that stored date as its reading date.
         */
        private View.OnClickListener previousDayPressed = new View.OnClickListener() {
        	public void onClick(View v) {
        		FitnessAddLogFragment.this.donePressed();
        		FitnessAddLogFragment.this.currentDate = Globals.getInstance().getFromDate( FitnessAddLogFragment.this.currentDate, "D", -1);
        		Globals.getInstance().setNELogDate(FitnessAddLogFragment.this.currentDate, FitnessAddLogFragment.this.getParent());
        		FitnessAddLogFragment.this.refreshData();
        		if(dataLog != null) {
					dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
				}
        	}
        };	
        /**
         * Same steps as previousDayPressed, with an offset of +1 day.
         */
        private View.OnClickListener nextDayPressed = new View.OnClickListener() {
        	public void onClick(View v) {
        		FitnessAddLogFragment.this.donePressed();
        		FitnessAddLogFragment.this.currentDate = Globals.getInstance().getFromDate( FitnessAddLogFragment.this.currentDate, "D", +1);
        		Globals.getInstance().setNELogDate(FitnessAddLogFragment.this.currentDate, FitnessAddLogFragment.this.getParent());
        		FitnessAddLogFragment.this.refreshData();
        		
        		if(dataLog != null) {
					dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
				}
        	}
        };
        /**
         * The button text selects the action. On "Fav", a new favourite record is made when the
         * lookup found none (an id below 1); otherwise the found record is marked dirty. In both
         * cases it is typed "Custom" with the uuid for custom exercises, or blank with ex_id, its
         * deleted_on is cleared, and the button reads "unFav". On "unFav", the found record is
         * marked dirty and given a deleted_on time, so removal is a soft delete. Both paths submit
         * the record through dataFitnessMyFavorites.
         */
        private View.OnClickListener favPressed = new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			
    			String title  = FitnessAddLogFragment.this.btn_fav.getText().toString();
    			Database DB = new Database(FitnessAddLogFragment.this.getParent(),true);
    			 DataFitnessMyFavorite fav;
    			 if(FitnessAddLogFragment.this.getExercise().category_id == -1)//custom Exercise
    					 fav = new DataFitnessMyFavorite(DB,FitnessAddLogFragment.this.getExercise().uuid);
    			 else
    				  fav = new DataFitnessMyFavorite(DB,FitnessAddLogFragment.this.getExercise().ex_id.toString());
    			 
    			 if (title.equalsIgnoreCase("Fav"))
    			 {
    			 	if (fav.fitness_my_fav_exercise_id < 1 )
    				{
    			 		fav = new DataFitnessMyFavorite();
    					fav.created_on =  Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    				}
    			 	else
    			 	{
    			 		fav.dirty = true;
    			 	}
    			 	if(FitnessAddLogFragment.this.getExercise().category_id == -1){//custom Exercise
    					fav.exercise_type = "Custom";
    					fav.exercise_id = FitnessAddLogFragment.this.getExercise().uuid;
    				}
    				else{
    					fav.exercise_type = "";
    					fav.exercise_id = FitnessAddLogFragment.this.getExercise().ex_id.toString();
    				}
    			 	
    			 	fav.deleted_on = null ;
    				fav.updated_on = Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    				
    			 	FitnessAddLogFragment.this.btn_fav.setText("unFav");
    			 	
    			 }else{
    			 	fav.dirty = true;
    				fav.updated_on = Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    				fav.deleted_on = Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    				 
    				FitnessAddLogFragment.this.btn_fav.setText("Fav");
    				}
    			 	
    				DB.dataFitnessMyFavorites.add(fav);
    				DB.submitChanges();
    				DB.dispose();
    			 }
    	 };
    	 
    	 /**
    	  * Hides the keyboard, then flattens the inputs into one pipe-separated string in
    	  * parameter order. A blank box is filled with -1 before the isFloat check, and text that
    	  * isFloat rejects becomes 0. The preferred units lbs, hours, miles, yards and mi/hr are
    	  * converted back with lbs_kgs, hours_mins, miles_kms, yards_meter and mihr_kmhr, the
    	  * reverse of createFields. For example, a weight shown in kgs as "60" followed by a
    	  * second box holding "8" builds "60|8|".
    	  */
    	 private View.OnClickListener addlogPressed = new View.OnClickListener() {
    			 			
    			 			@Override
    			 			public void onClick(View arg0) {
    			 				InputMethodManager imm = ((InputMethodManager)FitnessAddLogFragment.this.getParent().getSystemService(Context.INPUT_METHOD_SERVICE));
    							imm.hideSoftInputFromWindow(FitnessAddLogFragment.this.txtViewNote.getWindowToken(), 0);
    			 								
    								String values = "";
    							
    						 		for (int i = 0; i < FitnessAddLogFragment.this.NoOfField; i++)
    						 		{
    						 			EditText val = (EditText) FitnessAddLogFragment.this.tbl_params.findViewWithTag(i+1000);
    						 			if (val.getText().toString().length() <1)
    						 				val.setText("-1");
    						 			if (!Globals.getInstance().isFloat( val.getText().toString()))
    						 				val.setText("0");
    						 			DataParamDetail pDetail = FitnessAddLogFragment.this.dataLog.exercise.param_Details.get(i);
    						 			
    						 			if (pDetail.param_name.equalsIgnoreCase("weight"))
    						 			{
    						 				
    						 				  if (Globals.getInstance().getWeightUnits(FitnessAddLogFragment.this.getParent()).equalsIgnoreCase("lbs"))
    						 				  {
    						 					  values += String.format("%f", Globals.getInstance().lbs_kgs(Float.parseFloat(val.getText().toString())));
    						 				  }else
    						 				  {
    						 					  values += val.getText().toString();
    						 				  }
    						 				
    						 			}
    						 			else if (pDetail.param_name.equalsIgnoreCase("duration"))
    						 			{
    						 				if (Globals.getInstance().getDurationUnits(FitnessAddLogFragment.this.getParent()).equalsIgnoreCase("hours"))
    											{
    						 					values += String.format("%f", Globals.getInstance().hours_mins(Float.parseFloat(val.getText().toString())));
    											}
    											else
    			  	    							{
    			  	    								values += val.getText().toString();
    			  	    							}
    						 			}
    						 			else if (pDetail.param_name.equalsIgnoreCase("distance"))
    						 			{
    						 				if (Globals.getInstance().getDistanceUnits(FitnessAddLogFragment.this.getParent()).equalsIgnoreCase("miles"))
    											{
    						 					values += String.format("%f", Globals.getInstance().miles_kms(Float.parseFloat(val.getText().toString())));

    											}
    											else
    			  	    							{
    							 					values += val.getText().toString();
    			  	    							}
    						 			}
    						 			else if (pDetail.param_name.equalsIgnoreCase("elevation"))
    						 			{
    						 				if (Globals.getInstance().getElevationUnits(FitnessAddLogFragment.this.getParent()).equalsIgnoreCase("yards"))
    											{
	    						 				values += String.format("%f", Globals.getInstance().yards_meter(Float.parseFloat(val.getText().toString())));
    											}
    											else
    			  	    							{
    			  	    								values += val.getText().toString();
    			  	    							}
    						 				 
    						 			}
    						 			else if (pDetail.param_name.equalsIgnoreCase("speed"))
    						 			{
    						 				if (Globals.getInstance().getSpeedUnits(FitnessAddLogFragment.this.getParent()).equalsIgnoreCase("mi/hr"))
    											{
    						 					values += String.format("%f", Globals.getInstance().mihr_kmhr(Float.parseFloat(val.getText().toString())));
    											}
    											else
    			  	    							{
    			  	    								values += val.getText().toString();
    			  	    							}
    						 			}
    						 			else
    						 				values += val.getText().toString();
    						 			// Each value is followed by "|", and the last separator is
    						 			// cut after the loop. The -1 placeholder is removed from
    						 			// the box again so that blank inputs stay blank on screen.
    						 			values += "|";
    						 			if (val.getText().toString().equalsIgnoreCase("-1"))
    						 				val.setText("");
    						 		}
    						 		// Drops the trailing separator, so "60|8|" becomes "60|8".
    						 		// This requires at least one parameter field.
    						 		values = values.substring(0, values.length()-1);
    			 				Database DB = new Database(FitnessAddLogFragment.this.getParent(),true);
    			 			
    			 				
    			 				// Reseeded with the same fields as in onCreate when clearFields
    			 				// has nulled dataLog and no refresh has run since.
    			 				if (FitnessAddLogFragment.this.dataLog == null)
    			 				{
    			 					FitnessAddLogFragment.this.dataLog = new DataLogFitnessTracker();
    			 					FitnessAddLogFragment.this.dataLog.uuid = Globals.getInstance().getUUID();
    			 					 
    			 					FitnessAddLogFragment.this.dataLog.user_id 	   = Integer.parseInt(Globals.getInstance().getAccountId());
    			 					FitnessAddLogFragment.this.dataLog.exercise  	   = FitnessAddLogFragment.this.getExercise();
    			 					FitnessAddLogFragment.this.dataLog.time_zone 	   = Globals.getInstance().getTimeZoneValue( Globals.getInstance().getLocalTimeZoneName());
    			 					FitnessAddLogFragment.this.dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    			 					FitnessAddLogFragment.this.dataLog.reading_on    = Globals.getInstance().getNELogDate(FitnessAddLogFragment.this.getParent());
    			 				}
    			 				// In update mode, dataLog is the log picked in the list, so it is
    			 				// submitted with its existing uuid and the new values rather than
    			 				// as a fresh record. Custom exercises store the exercise type
    			 				// "Custom", their uuid and an exercise id of 0.
    			 				FitnessAddLogFragment.this.dataLog.dirty = true;
    			 				FitnessAddLogFragment.this.dataLog.exercise_id = FitnessAddLogFragment.this.getExercise().ex_id;
    			 				if(FitnessAddLogFragment.this.getExercise().category_id == -1){//custom Exercise
    			 					FitnessAddLogFragment.this.dataLog.exercise_type = "Custom";
    			 					FitnessAddLogFragment.this.dataLog.custom_exericse_uuid = FitnessAddLogFragment.this.getExercise().uuid;
    			 					FitnessAddLogFragment.this.dataLog.exercise_id = 0; 
    			 				}
    			 			FitnessAddLogFragment.this.dataLog.values = values;
    			 			FitnessAddLogFragment.this.dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), FitnessAddLogFragment.this.getParent());
    			 				FitnessAddLogFragment.this.dataLog.notes = FitnessAddLogFragment.this.txtViewNote.getText().toString();
    			 				// The reading date is formatted as a UTC string and parsed back
    			 				// using the app's date_format pattern.
    			 				FitnessAddLogFragment.this.dataLog.reading_on_utc = Globals.getInstance().getDateFromString(Globals.getInstance().getUTCFormateDate(FitnessAddLogFragment.this.dataLog.reading_on, FitnessAddLogFragment.this.getParent()),FitnessAddLogFragment.this.getString(R.string.date_format));							
    			 				
    			 				DB.dataLogFitnessTrackers.add(FitnessAddLogFragment.this.dataLog);
    			 				DB.submitChanges();
    			 				DB.dispose();
    			 				//clear fields
    			 				FitnessAddLogFragment.this.clearFields(false);
    			 				// clearFields(false) above kept the typed values but dropped
    			 				// dataLog. This refresh therefore shows the new log and also seeds
    			 				// the next record.
    			 				FitnessAddLogFragment.this.refreshData();
    			 			}
    			 		};
    		 	/**
    		 	 * Acts only in editing mode. The tapped row's log becomes dataLog, the row is
    		 	 * highlighted and the previous highlight is cleared. The inputs are rebuilt from
    		 	 * that log's exercise so they show its values, the notes are filled in, and the
    		 	 * button reads "Update". Returning false leaves the list's default click handling
    		 	 * in place.
    		 	 */
    		 	private ExpandableListView.OnChildClickListener didSelectRow = new ExpandableListView.OnChildClickListener() {
        	        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        	        	FitnessExerciseAdapter adpater =    (FitnessExerciseAdapter)parent.getExpandableListAdapter();
        	        	if (adpater.isEditing())
        	        	{
        	        		if (FitnessAddLogFragment.this.selectedView != null)
        					{
        				    	FitnessAddLogFragment.this.selectedView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
        					}
        	 
        					FitnessAddLogFragment.this.dataLog  =  (DataLogFitnessTracker) adpater.getChild(groupPosition,childPosition);
        					
        					v.requestFocus();
        					v.setBackgroundResource(R.drawable.ic_bar_gradient);
        					FitnessAddLogFragment.this.selectedView = v;
                			// Emptied first because createFields appends a fresh pair of rows.
                			FitnessAddLogFragment.this.tbl_params.removeAllViews();
        					FitnessAddLogFragment.this.createFields();
        					FitnessAddLogFragment.this.txtViewNote.setText(FitnessAddLogFragment.this.dataLog.notes);
        					
        					FitnessAddLogFragment.this.add_log.setText("Update");
        	        	}
        	        	return false;
        	        }
        	    };
        	    
        	    @Override
        	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        	        // The single entry added, in group 1 with id 1 and order 1.
        	        menu.add(1,1,1,"Delete Selected logs");
        	    	
        	        super.onCreateOptionsMenu(menu,inflater);
        	    }
        	    
        	    /**
        	     * Reads the adapter's single group and soft-deletes every log whose selected flag
        	     * is set, by stamping updated_on and deleted_on and marking it dirty. All of them
        	     * are then submitted in one batch. The cast holds because refreshData put an
        	     * ArrayList of logs under "value". A toast reports whether any log was deleted;
        	     * after a deletion the inputs are cleared and the list is reloaded.
        	     */
        	    @Override
        	    public boolean onOptionsItemSelected(MenuItem item) {
        	    	FitnessExerciseAdapter adpater =    (FitnessExerciseAdapter)this.mainMenu.getExpandableListAdapter();
    				ArrayList<Map<String, Object>>  ex = adpater.getData(); 
    				ArrayList<DataLogFitnessTracker> rows = (ArrayList<DataLogFitnessTracker>) ex.get(0).get("value");
    				boolean flag = false;
    				
    				Database DB = new Database(this.getParent(), true);
    				for (DataLogFitnessTracker log: rows)
    				{
    					if (log.selected)
    					{
    						flag = true;
    		 				 log.updated_on = Globals.getInstance().convertToUTC(new Date(), this.getParent());
    		 				 log.deleted_on = Globals.getInstance().convertToUTC(new Date(), this.getParent());
    		 				 log.dirty = true;
    		 				 
    		 				 DB.dataLogFitnessTrackers.add(log);
    					}
    				}
    				DB.submitChanges();
    				DB.dispose();
    				if (flag)
    				{
    					Toast.makeText(this.getParent(), "Logs deleted", Toast.LENGTH_SHORT).show();
    					this.clearFields(true);
    					this.refreshData();
    					
    				}
    				else{
    					
    					Toast.makeText(this.getParent(), "No logs selected", Toast.LENGTH_SHORT).show();
    					}

        	    	  return super.onOptionsItemSelected(item);
        	    }
    }

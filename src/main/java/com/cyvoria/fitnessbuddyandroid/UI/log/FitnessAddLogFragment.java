/*
 * Screen for adding and editing the logged sets of one exercise on the day held by Globals as the
 * log date. createFields turns the exercise's parameter list into a row of labels and a row of
 * numeric inputs, tagged by index so that other methods can find them later. It fills the inputs
 * from stored values, converted into the user's chosen units. The add button reads the inputs
 * back, converts them to storage form, joins them with "|" and saves the log through Database,
 * creating or reusing a workout log named after the day. refreshData then rebuilds the history
 * list and a fresh dataLog. In editing mode a tapped history row is loaded back into the inputs so
 * that it can be overwritten. dataLog, editing, NoOfField and tbl_params are shared by all these
 * steps, so the table must be built before any tag lookup runs.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessWorkoutLog;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataParamDetail;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;
import com.cyvoria.fitnessbuddyandroid.ui.common.CustomKeyboard;
import com.cyvoria.fitnessbuddyandroid.ui.common.DecimalDigitsInputFilter;
import com.cyvoria.fitnessbuddyandroid.ui.exercise.ExerciseViewActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The host returned by getParent() is also cast to IFitnessLog in onResume and refreshData, so a
 * host activity that does not implement it fails there with a ClassCastException.
 */
public class FitnessAddLogFragment extends BaseFragment {
    /**
     * Called after a save, with the editing flag at that moment, and after a delete from the
     * history list, with true.
     */
    public interface ILogListener {
        void log_updated(boolean editing);
    }

    /**
     * Inflated once and reused on later onCreateView calls, so the built fields and the typed
     * values survive the fragment being shown again.
     */
    View mainView;
    /**
     * The log the next save writes to. refreshData replaces null with a fresh log dated on the
     * stored log date, and setUnitsData, addlogPressed and loadLastSet read it after that.
     */
    DataLogFitnessTracker dataLog = null;
    DataFitnessExercise exercise = null;
    /**
     * The number of parameter inputs in tbl_params. Every loop over the tags 1000 + i depends on
     * it matching the table that was last built.
     */
    private int NoOfField;
    TextView weightLabel = null;
    TextView durationLabel = null;
    TextView distanceLabel = null;
    TextView elevationLabel = null;
    TextView speedLabel = null;
    TextView txt_switch_units = null;
    /**
     * Attached to the duration inputs in createFields, so they are edited through the keyboard in
     * R.id.layout_keyboard.
     */
    CustomKeyboard mCustomKeyboard = null;
    /**
     * When true, the history rows show their editing state and a tap on a row loads that log into
     * the inputs; a save or delete passes the flag to the listener.
     */
    boolean editing = false;
    TextView txt_exercise_name = null;
    Button add_log = null;
    private EditText txtViewNote = null;
    ListView exerciseList;
    /**
     * Only ever cleared in donePressed, which also resets its background.
     */
    View selectedView = null;
    /**
     * An empty value makes a save find or create a workout log named after the day; a non-empty
     * value is used as the workout link for logs that have none.
     */
    String workout_log_uuid = "";
    /**
     * The host's history for the day. Adapter positions index into it for both row selection and
     * delete, so it must be the same list that was handed to the adapter.
     */
    ArrayList<DataLogFitnessTracker> arrayData;
    Date currentDate = null;
    TableLayout tbl_params = null;

    ILogListener listener;

    public ILogListener getListener() {
        return listener;
    }

    public void setListener(ILogListener listener) {
        this.listener = listener;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Turning editing on only switches the current adapter. Turning it off runs donePressed, which
     * clears the inputs and drops dataLog, and then refreshData, which builds a new adapter and a
     * new dataLog. Before the view exists only the flag is stored.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (editing)
        {
            if (exerciseList != null)
            {
                FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) exerciseList.getAdapter();
                adpater.setEditing(editing);
                adpater.notifyDataSetChanged();
            }
        }
        else
        {
            if (exerciseList != null)
            {
                donePressed();
                this.refreshData();
            }

        }

    }

    public String getWorkout_log_uuid() {
        return workout_log_uuid;
    }

    /**
     * The value must not be null, because addlogPressed calls length() on it.
     */
    public void setWorkout_log_uuid(String workout_log_uuid) {
        this.workout_log_uuid = workout_log_uuid;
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

    /**
     * Must be set before onCreateView runs the first time, because that method reads the exercise
     * name and its parameters right away.
     */
    public void setExercise(DataFitnessExercise exercise) {
        this.exercise = exercise;
    }


    /**
     * txtViewNote is assigned in onCreateView, so this relies on the view having been created
     * before the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((IFitnessLog) getParent()).showDateBar();
        getParent().invalidateOptionsMenu();
        txtViewNote.requestFocus();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Makes the fragment take part in the host's options menu, which onResume and done refresh
     * with invalidateOptionsMenu.
     */
    public FitnessAddLogFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Ends editing and empties the inputs, then moves the date back one "D" step and stores it as
     * the log date. It rebuilds the list for that day and re-dates the pending dataLog, so the
     * next save lands on the new day.
     */
    public void previousDayPressed() {
        donePressed();
        currentDate = Globals.getInstance().getFromDate(currentDate, "D", -1);
        Globals.getInstance().setNELogDate(currentDate, getParent());
        this.refreshData();
        if (dataLog != null) {
            dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
        }
    }

    /**
     * The same as previousDayPressed, one "D" step forward.
     */
    public void nextDayPressed() {
        donePressed();
        currentDate = Globals.getInstance().getFromDate(currentDate, "D", 1);
        Globals.getInstance().setNELogDate(currentDate, getParent());
        this.refreshData();
        if (dataLog != null) {
            dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
        }
    }


    /**
     * Drops dataLog so that the next refreshData starts a new log. With clear false the typed
     * values stay in place: after a save they can be reused for the next set. The notes field is
     * emptied and the button caption is reset in both cases.
     */
    void clearFields(boolean clear) {
        dataLog = null;
        if (clear) {
            for (int i = 0; i < NoOfField; i++) {
                // Tags 1000 + i mark the input fields set up in createFields; labels use 2000 + i.
                EditText val = (EditText) tbl_params.findViewWithTag(i + 1000);
                val.setText("");
            }
        }
        txtViewNote.setText("");
        add_log.setText("Add Log");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is detached from the old container
        // before it is returned to be attached again.
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);

        } else {

            mainView = inflater.inflate(R.layout.fragment_fitness_add_log, null);
            this.showBack();
            txt_exercise_name = (TextView) mainView.findViewById(R.id.txt_exercise_name);
            // Shows the exercise name in upper case and underlined, as a hint that it can be
            // tapped to open the exercise details.
            txt_exercise_name.setText(Html.fromHtml("<u>" + getExercise().exercise_name.toUpperCase() + "</u>"));
            txt_exercise_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataFitnessExercise ex = getExercise();
                    Intent i = new Intent(getParent(),
                            ExerciseViewActivity.class);
                    // A category_id of -1 marks a custom exercise throughout this class. Built-in
                    // exercises are opened by ex_id, custom ones by uuid with the custom flag set.
                    if (ex.category_id != -1) {
                        i.putExtra("uuid", ex.ex_id + "");
                        i.putExtra("hidecontrols", true);
                        i.putExtra("custom", false);
                    } else {
                        i.putExtra("uuid", ex.uuid + "");
                        i.putExtra("hidecontrols", true);
                        i.putExtra("custom", true);
                    }
                    startActivity(i);
                }
            });
            txtViewNote = (EditText) mainView.findViewById(R.id.txt_notes);
            tbl_params = (TableLayout) mainView.findViewById(R.id.table_params);

            add_log = (Button) mainView.findViewById(R.id.btn_addlog);
            add_log.setFocusable(true);
            add_log.setOnClickListener(addlogPressed);
            TextView lastSet = (TextView) mainView.findViewById(R.id.header_unit);
            // Tapping the header replaces the inputs with the values of the most recent log of
            // this exercise.
            lastSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLastSet();

                }
            });
            exerciseList = (ListView) mainView.findViewById(R.id.listview_exercise);
            // Created before createFieldWithLastSet, because createFields registers the duration
            // inputs with it.
            mCustomKeyboard = new CustomKeyboard(getParent(), R.id.layout_keyboard, R.menu.hexkbd);
            // createFieldWithLastSet ends editing (done()); the screen keeps the editing state it was opened with
            boolean openedEditing = editing;
            createFieldWithLastSet();
            editing = openedEditing;
            this.refreshData();
        }
        return mainView;
    }

    /**
     * The same flow as the day buttons, except that the picked date is normalised with a zero "D"
     * offset instead of being stepped.
     */
    public void DatePicker_onSet(Date date) {
        donePressed();
        currentDate = Globals.getInstance().getFromDate(date, "D", 0);
        Globals.getInstance().setNELogDate(currentDate, getParent());
        this.refreshData();
        if (dataLog != null) {
            dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
        }
    }

    public void DatePicker_onCancel() {
    }

    /**
     * Looks up the most recent log of this exercise: custom exercises by uuid, built-in ones by
     * ex_id as text. The database is disposed before the result is used.
     */
    void loadLastSet() {

        Database DB = new Database(getParent());
        DataLogFitnessTracker log;
        if (getExercise().category_id == -1) {
            log = new DataLogFitnessTracker();
            log.initWithRecentLogExercise(DB, getExercise().uuid, getExercise().category_id);
        } else {
            log = new DataLogFitnessTracker();
            log.initWithRecentLogExercise(DB, getExercise().ex_id.toString(), getExercise().category_id);
        }
        DB.dispose();
        // An empty uuid means no earlier log was found; the dialog is the only effect, and the
        // current inputs stay as they are.
        if (log.uuid.length() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setTitle("Fitness Buddy");
            builder.setMessage("You have no past data for this exercise.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", null);
            builder.show();
        } else {
            // Leaves editing mode and clears the table before rebuilding it. The found log's
            // exercise, which carries the stored parameter values, becomes both the fragment's
            // exercise and the pending log's exercise. createFields then fills the inputs from it,
            // while dataLog keeps its own uuid, so the save creates a new entry.
            done();
            tbl_params.removeAllViews();
            this.dataLog.exercise = log.exercise;
            this.setExercise(log.exercise);
            this.refreshData();
            this.createFields();
        }
    }

    /**
     * Called when a unit setting changes. type picks the parameter and typeData names the new
     * unit. Only the first parameter that matches is relabelled, and the text already in its input
     * is converted in place and shown with one decimal, while empty inputs stay empty. The
     * conversion applied is the reverse of the new unit: switching weight to "kgs" runs lbs_kgs on
     * the current text.
     */
    public void setUnitsData(String type, String typeData) {

        ArrayList<DataParamDetail> itemArray = this.dataLog.exercise.param_Details;

        // Recomputed from the pending log's exercise, so the loop below walks the same fields that
        // createFields built from it.
        this.NoOfField = this.dataLog.exercise.param_Details.size();


        for (int i = 0; i < this.NoOfField; i++) {

            DataParamDetail pDetail = itemArray.get(i);
            TextView lbl = (TextView) tbl_params.findViewWithTag(i + 2000);
            EditText val = (EditText) tbl_params.findViewWithTag(i + 1000);

            if (pDetail.param_name.equalsIgnoreCase("weight") && type.equalsIgnoreCase("weight")) {
                if (typeData.equalsIgnoreCase("kgs")) {
                    lbl.setText("weight(kgs)");

                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().lbs_kgs(Globals.getInstance().tryParseFloat(val.getText().toString()))));
                } else {
                    lbl.setText("weight(lbs)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                }
                break;
            } else if (pDetail.param_name.equalsIgnoreCase("duration") && type.equalsIgnoreCase("duration")) {
                break;
            } else if (pDetail.param_name.equalsIgnoreCase("distance") && type.equalsIgnoreCase("distance")) {
                if (typeData.equalsIgnoreCase("kms")) {
                    lbl.setText("distance(kms)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().miles_kms(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                } else {
                    lbl.setText("distance(miles)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().kms_miles(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                }
                break;
            } else if (pDetail.param_name.equalsIgnoreCase("elevation") && type.equalsIgnoreCase("elevation")) {
                if (typeData.equalsIgnoreCase("meter")) {
                    lbl.setText("elevation(meter)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().yards_meter(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                } else {
                    lbl.setText("elevation(yards)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                }
                break;
            } else if (pDetail.param_name.equalsIgnoreCase("speed") && type.equalsIgnoreCase("speed")) {
                if (typeData.equalsIgnoreCase("km/hr")) {
                    lbl.setText("speed(km/hr)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().mihr_kmhr(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                } else {
                    lbl.setText("speed(mi/hr)");
                    if (val.getText().length() > 0)
                        val.setText(String.format("%.1f", Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(val.getText().toString()))));

                }
                break;
            }
        }


    }

    /**
     * Serialises the inputs in parameter order into one "|" separated string, converted into the
     * form the stored values are read back from. It then saves dataLog and links it to a workout
     * log.
     */
    private View.OnClickListener addlogPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            BaseFragmentActivity parent = getParent();
            getParent();
            // Hides the soft keyboard before the inputs are rewritten and the list is rebuilt.
            InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtViewNote.getWindowToken(), 0);

            String values = "";
            for (int i = 0; i < NoOfField; i++) {
                EditText val1 = (EditText) tbl_params.findViewWithTag(i + 1000);
                // An empty input is written as "-1" for the duration of the loop and reset to ""
                // at the end of each pass. On load, createFields shows negative values as blank
                // again. Example: an empty weight next to 10 reps in kgs gives "-1|10".
                if (val1.getText().toString().length() < 1)
                    val1.setText("-1");
                DataParamDetail pDetail = dataLog.exercise.param_Details.get(i);

                // Any other non-numeric text is stored as "0". Duration is left out of this check
                // because its text contains colons.
                if (!Globals.getInstance().isFloat(val1.getText().toString())&&!pDetail.param_name.equalsIgnoreCase("duration"))
                    val1.setText("0");

                if (pDetail.param_name.equalsIgnoreCase("weight")) {
                    // With lbs selected the typed weight goes through lbs_kgs and "%f", for
                    // example "185" becomes a six-decimal number. Otherwise the text is stored as
                    // typed; createFields converts back with kgs_lbs only in the lbs case.
                    if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")) {
                        values = values + String.format("%f", Globals.getInstance().lbs_kgs(Globals.getInstance().tryParseFloat(val1.getText().toString())));
                    } else {
                        values = values + val1.getText().toString();
                    }
                } else if (pDetail.param_name.equalsIgnoreCase("duration")) {
                    // Duration is stored as minutes. "01:30:15" gives 3600 + 1800 + 15 = 5415
                    // seconds, which is 90.25 minutes, written as "90.250000". An empty duration
                    // is stored as 0, which createFields shows as blank.
                    float mins=0.0f;
                    if(!val1.getText().toString().equalsIgnoreCase("-1")) {
                        // Expects exactly three colon-separated whole-number parts,
                        // hours:minutes:seconds, as entered through the custom keyboard.
                        String[] arr = val1.getText().toString().split(":");

                        int secs = Integer.parseInt(arr[0]) * 3600;
                        secs = secs + Integer.parseInt(arr[1]) * 60;
                        secs = secs + Integer.parseInt(arr[2]);

                        mins = secs / 60.0f;
                    }
                    values = values + String.format("%f", mins);


                } else if (pDetail.param_name.equalsIgnoreCase("distance")) {
                    // Distance, elevation and speed follow the weight rule: converted with "%f"
                    // only when the setting is miles, yards or mi/hr, and stored as typed
                    // otherwise.
                    if (Globals.getInstance().getDistanceUnits(getParent()).equalsIgnoreCase("miles")) {
                        values = values + String.format("%f", Globals.getInstance().miles_kms(Globals.getInstance().tryParseFloat(val1.getText().toString())));
                    } else {
                        values = values + val1.getText().toString();

                    }
                } else if (pDetail.param_name.equalsIgnoreCase("elevation")) {
                    if (Globals.getInstance().getElevationUnits(getParent()).equalsIgnoreCase("yards")) {
                        values = values + String.format("%f", Globals.getInstance().yards_meter(Globals.getInstance().tryParseFloat(val1.getText().toString())));
                    } else {
                        values = values + val1.getText().toString();

                    }
                } else if (pDetail.param_name.equalsIgnoreCase("speed")) {
                    if (Globals.getInstance().getSpeedUnits(getParent()).equalsIgnoreCase("mi/hr")) {
                        values = values + String.format("%f", Globals.getInstance().mihr_kmhr(Globals.getInstance().tryParseFloat(val1.getText().toString())));
                    } else {
                        values = values + val1.getText().toString();

                    }
                } else {
                    values = values + val1.getText().toString();
                }

                values = values + "|";
                if (val1.getText().toString().equalsIgnoreCase("-1"))
                    val1.setText("");


            }
            // Removes the trailing separator. This assumes at least one field, so that there is a
            // separator to remove.
            values = values.substring(0, values.length() - 1);


            Database DB = new Database(getParent(), true);

            // Rarely taken, since refreshData leaves dataLog non-null. It builds the same new log
            // as refreshData.
            if (dataLog == null) {
                dataLog = new DataLogFitnessTracker();
                dataLog.uuid = Globals.getInstance().getUUID();
                dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
                dataLog.exercise = getExercise();
                dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
                dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
            }
            dataLog.dirty = true;
            dataLog.exercise_id = getExercise().ex_id;
            // Custom exercises are stored by their uuid with exercise_id 0 and the type "Custom";
            // built-in ones keep ex_id.
            if (getExercise().category_id == -1) {
                dataLog.exercise_type = "Custom";
                dataLog.custom_exericse_uuid = getExercise().uuid;
                dataLog.exercise_id = 0;
            }
            dataLog.values = values;
            dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
            dataLog.notes = txtViewNote.getText().toString();
            dataLog.reading_on_utc = Globals.getInstance().resetFromDate(dataLog.reading_on);
            // The formatted day, in the log's own time zone, is also used to name the workout log
            // below, so all the logs saved on one day share one workout.
            dataLog.reading_on_date = Globals.getInstance().getFormatedDateString(dataLog.reading_on, "MMM dd, yyyy", dataLog.time_zone);

            // With no workout log uuid given, the workout named "Workout (<day>)" is looked up. An
            // id below 1 means it was not found, and a new one is filled in. Only outside editing
            // mode is its reading date moved to this log's day. It is then added again, marked
            // updated and undeleted, and linked to this log.
            if (FitnessAddLogFragment.this.getWorkout_log_uuid().length() < 1) {
                DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
                log.initWithName(DB, "Workout (" + dataLog.reading_on_date + ")");
                if (log.fitness_workout_log_id < 1) {
                    log.uuid = Globals.getInstance().getUUID();
                    log.user_id = Long.parseLong(Globals.getInstance().getAccountId());
                    log.workout_name = "Workout (" + dataLog.reading_on_date + ")";
                    log.workout = null;
                    log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
                    log.workout_uuid = "";
                    log.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                }
                if (!editing) {
                    log.reading_on = dataLog.reading_on;
                    log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, getParent());
                }
                log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                log.deleted_on = null;
                log.dirty = true;
                DB.dataFitnessWorkoutLogs.add(log);
                dataLog.workout_log_uuid = log.uuid;
            } else {
                // A log being edited keeps its existing workout link; only an unlinked log takes
                // the fragment's workout uuid.
                if (dataLog.workout_log_uuid.length() < 1)
                    dataLog.workout_log_uuid = FitnessAddLogFragment.this.getWorkout_log_uuid();
            }
            DB.dataLogFitnessTrackers.add(dataLog);
            DB.submitChanges();
            DB.dispose();
            // clearFields(false) keeps the typed values and drops dataLog, so refreshData creates
            // a fresh log with a new uuid. A second press therefore adds another entry instead of
            // overwriting this one.
            clearFields(false);
            FitnessAddLogFragment.this.refreshData();
            if (listener != null) {
                listener.log_updated(editing);
            }
        }
    };
    /**
     * Acts only in editing mode. The tapped history entry becomes dataLog, and the fields are
     * rebuilt from its exercise's parameter values. Because the uuid is kept, the next save,
     * labelled "Update", overwrites that entry.
     */
    AdapterView.OnItemClickListener didSelectRow = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (editing) {
                dataLog = arrayData.get(position);
                tbl_params.removeAllViews();
                createFields();
                txtViewNote.setText(dataLog.notes);
                add_log.setText("Update");
            }
        }
    };
    /**
     * Leaves editing mode and empties every input. It casts the adapter without a null check, so
     * refreshData must have run first. done() is the variant that keeps the inputs.
     */
    void donePressed() {
        FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) exerciseList.getAdapter();
        adpater.setEditing(false);
        if (selectedView!=null) {
            selectedView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            selectedView = null;
        }
        editing = false;
        adpater.notifyDataSetChanged();
        clearFields(true);
    }

    /**
     * Switches the list and the options menu out of editing mode but leaves the inputs and dataLog
     * untouched. The adapter null check matters because createFieldWithLastSet calls this before
     * the first refreshData.
     */
    public void done() {
        editing = false;
        FitnessExerciseAdapter adpater = (FitnessExerciseAdapter) exerciseList.getAdapter();
        if (adpater != null) {
            adpater.setEditing(editing);
            adpater.notifyDataSetChanged();
        }
        getParent().invalidateOptionsMenu();
    }

    /**
     * Builds the first set of fields, filled with the values of the most recent log of this
     * exercise when one exists. It then replaces dataLog with a fresh log on the stored log date,
     * so those filled values are saved as a new entry rather than overwriting the old log.
     */
    void createFieldWithLastSet() {
        Database DB = new Database(getParent());
        DataLogFitnessTracker log;
        if (getExercise().category_id == -1) {
            log = new DataLogFitnessTracker();
            log.initWithRecentLogExercise(DB, getExercise().uuid, getExercise().category_id);
        } else {
            log = new DataLogFitnessTracker();
            log.initWithRecentLogExercise(DB, getExercise().ex_id.toString(), getExercise().category_id);
        }
        done();
        tbl_params.removeAllViews();

        // A found log's exercise carries its parameter values, which createFields uses to fill the
        // inputs; otherwise the exercise passed in is used and its values, if any, are shown.
        if (log.uuid.length() > 1) {
            this.setExercise(log.exercise);
        }
        if (dataLog != null) {
            dataLog = null;
        }

        if (dataLog == null) {
            dataLog = new DataLogFitnessTracker();
            dataLog.uuid = Globals.getInstance().getUUID();
            dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
            dataLog.exercise = this.getExercise();
            dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
            dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
            dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
        }
        createFields();


        DB.dispose();
    }

    /**
     * Builds two TableRows: labels tagged 2000 + i with id 4000 + i, and inputs tagged 1000 + i
     * with id 3000 + i. Each input is then filled from param_value. Callers empty tbl_params
     * first, so the tag lookups elsewhere find only the current rows.
     */
    void createFields() {

        ArrayList<DataParamDetail> itemArray = dataLog.exercise.param_Details;

        NoOfField = dataLog.exercise.param_Details.size();
        // At most one fraction digit and no grouping, in the default locale. For example 12.34
        // shows as "12.3" and 1500 as "1500", not "1,500".
        NumberFormat ns = NumberFormat.getInstance();
        ns.setMaximumFractionDigits(1);
        ns.setGroupingUsed(false);
        String unit = Globals.getInstance().getWeightUnits(getParent());
        TableRow row1 = new TableRow(getParent());
        TableRow row2 = new TableRow(getParent());

        for (int i = 0; i < NoOfField; i++) {

            DataParamDetail paramDetails = itemArray.get(i);
            TextView lbl = generateTextview();
            lbl.setTag(i + 2000);
            lbl.setId(i + 4000);
            if (paramDetails.param_name.equalsIgnoreCase("weight")) {
                lbl.setText(paramDetails.param_name + " (" + unit + ")");
                weightLabel = lbl;
            } else if (paramDetails.param_name.equalsIgnoreCase("duration")) {
                lbl.setText(paramDetails.param_name + " (" + Globals.getInstance().getDurationUnits(getParent()) + ")");
                durationLabel = lbl;
            } else if (paramDetails.param_name.equalsIgnoreCase("distance")) {
                lbl.setText(paramDetails.param_name + " (" + Globals.getInstance().getDistanceUnits(getParent()) + ")");
                distanceLabel = lbl;
            } else if (paramDetails.param_name.equalsIgnoreCase("elevation")) {
                lbl.setText(paramDetails.param_name + " (" + Globals.getInstance().getElevationUnits(getParent()) + ")");
                elevationLabel = lbl;
            } else if (paramDetails.param_name.equalsIgnoreCase("speed")) {
                lbl.setText(paramDetails.param_name + " (" + Globals.getInstance().getSpeedUnits(getParent()) + ")");
                speedLabel = lbl;
            } else
                lbl.setText(paramDetails.param_name);

            row1.addView(lbl);

            EditText textbox;

            // Parameters marked with showDecimal accept a decimal point; the others take whole
            // numbers up to the given length. Unknown parameters fall back to decimal input with 3
            // as the length argument.
            if (paramDetails.param_name.equalsIgnoreCase("weight"))
                textbox = generateEditText(true, 4);
            else if (paramDetails.param_name.equalsIgnoreCase("reps"))
                textbox = generateEditText(false, 3);
            else if (paramDetails.param_name.equalsIgnoreCase("sets") || paramDetails.param_name.equalsIgnoreCase("avg HR"))
                textbox = generateEditText(false, 3); // sets and avg hr are integer fields
            else if (paramDetails.param_name.equalsIgnoreCase("calories") || paramDetails.param_name.equalsIgnoreCase("jumps"))
                // calories and jumps are int length 5 fields also
                textbox = generateEditText(false, 5);
            else if (paramDetails.param_name.equalsIgnoreCase("incline") || paramDetails.param_name.equalsIgnoreCase("resistance"))
                textbox = generateEditText(true, 2);
            else if (paramDetails.param_name.equalsIgnoreCase("laps"))
                textbox = generateEditText(true, 3);
            else if (paramDetails.param_name.equalsIgnoreCase("steps"))
                textbox = generateEditText(false, 6);
            else if (paramDetails.param_name.equalsIgnoreCase("duration")) {
                // Duration text is hh:mm:ss, so it is typed through the custom keyboard rather
                // than the number pad.
                textbox = generateEditText(true, 5);
                mCustomKeyboard.registerEditText(textbox);
            } else if (paramDetails.param_name.equalsIgnoreCase("distance"))
                textbox = generateEditText(true, 3);
            else if (paramDetails.param_name.equalsIgnoreCase("elevation"))
                textbox = generateEditText(true, 5);
            else if (paramDetails.param_name.equalsIgnoreCase("speed"))
                textbox = generateEditText(true, 3);
            else
                textbox = generateEditText(true, 3);


            textbox.setTag(i + 1000);
            textbox.setId(i + 3000);
            // Chains focus to the next input's id. The last input points to an id that no input in
            // the table carries.
            textbox.setNextFocusDownId(i + 3000 + 1);
            row2.addView(textbox);

            // A null or empty stored value leaves the input blank.
            String val = paramDetails.param_value == null ? "" : paramDetails.param_value;
            if (val.length() > 0) {
                if (paramDetails.param_name.equalsIgnoreCase("weight")) {
                    if (Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")) {

                        try {
                            textbox.setText(ns.format(Globals.getInstance().kgs_lbs(Globals.getInstance().tryParseFloat(paramDetails.param_value))));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Negative results come from the "-1" stored for an empty input and are
                        // shown as blank, so the placeholder never appears to the user.
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    } else {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().tryParseFloat(paramDetails.param_value)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    }
                } else if (paramDetails.param_name.equalsIgnoreCase("duration")) {
                    int hour, min, s;
                    try {
                        // Stored minutes are turned into rounded seconds and then into hh:mm:ss.
                        // 90.25 gives 5415 seconds, which is 1 hour, 30 minutes and 15 seconds,
                        // shown as "01:30:15". Zero or negative values, including the 0 stored for
                        // an empty duration, show as blank.
                        int secs = Math.round(ns.parse(paramDetails.param_value).floatValue() * 60);
                        if(secs<=0)
                            textbox.setText("");
                        else {
                            hour = (int) Math.floor(secs / (3600));
                            min = (secs / 60) % 60;
                            s = secs % 60;
                            textbox.setText(String.format("%02d:%02d:%02d", hour, min, s));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (paramDetails.param_name.equalsIgnoreCase("distance")) {
                    // Each unit-bearing parameter is converted back only when the user's unit
                    // differs from the stored form, mirroring the conversions in addlogPressed.
                    if (Globals.getInstance().getDistanceUnits(getParent()).equalsIgnoreCase("miles")) {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().kms_miles(Globals.getInstance().tryParseFloat(paramDetails.param_value))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    } else {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().tryParseFloat(paramDetails.param_value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    }

                } else if (paramDetails.param_name.equalsIgnoreCase("elevation")) {
                    if (Globals.getInstance().getElevationUnits(getParent()).equalsIgnoreCase("yards")) {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().meter_yards(Globals.getInstance().tryParseFloat(paramDetails.param_value))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    } else {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().tryParseFloat(paramDetails.param_value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    }

                } else if (paramDetails.param_name.equalsIgnoreCase("speed")) {
                    if (Globals.getInstance().getSpeedUnits(getParent()).equalsIgnoreCase("mi/hr")) {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().kmhr_mihr(Globals.getInstance().tryParseFloat(paramDetails.param_value))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    } else {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().tryParseFloat(paramDetails.param_value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                            textbox.setText("");
                        }
                    }

                } else {

                    // Other parameters are reformatted to one decimal only when their declared
                    // type is "float"; anything else is shown exactly as stored.
                    if (paramDetails.param_data_type.equalsIgnoreCase("float")) {
                        try {
                            textbox.setText(ns.format(Globals.getInstance().tryParseFloat(paramDetails.param_value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        textbox.setText(paramDetails.param_value);

                    }
                    if (Globals.getInstance().tryParseFloat(textbox.getText().toString()) < 0) {
                        textbox.setText("");
                    }
                }
            }


        }
        tbl_params.addView(row1);
        tbl_params.addView(row2);

    }

    /**
     * Label style shared by every parameter: 12sp text, centred, and a right margin of 10
     * converted to pixels so that it lines up with the input below.
     */
    TextView generateTextview() {
        TextView tv = new TextView(getParent());
        tv.setTextColor(getResources().getColor(R.color.label));
        tv.setTypeface(Globals.getInstance().getFont(getParent()),Typeface.NORMAL);
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, Globals.getInstance().convertToPixels(10, getParent()), 5);


        tv.setLayoutParams(lp);
        return tv;

    }

    /**
     * With showDecimal the input takes decimals, limited by DecimalDigitsInputFilter with
     * maxLength and 2. Without it the input takes whole numbers of at most maxLength characters.
     * Example: generateEditText(false, 3) allows reps up to "999".
     */
    EditText generateEditText(boolean showDecimal, int maxLength) {

        LayoutInflater inflater = getParent().getLayoutInflater();

        InputFilter maxLengthFilter;
        EditText e = new EditText(getParent());
        // the view is kept across Push/Pop: a saved text restored on return would undo setUnitsData's conversion
        e.setSaveEnabled(false);
        if (showDecimal) {
            maxLengthFilter = new DecimalDigitsInputFilter(maxLength, 2);
            e.setFilters(new InputFilter[]{maxLengthFilter});
            e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            maxLengthFilter = new InputFilter.LengthFilter(maxLength);
            e.setFilters(new InputFilter[]{maxLengthFilter});
            e.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        e.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_field_bg));
        // The left padding and the 95 by 30 size are converted to pixels, so the inputs keep the
        // same proportions on any screen density.
        e.setPadding(Globals.getInstance().convertToPixels(40, getParent()), 0, 0, 0);

        e.setTextSize(13);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(Globals.getInstance().convertToPixels(95, getParent()),
                Globals.getInstance().convertToPixels(30, getParent()));
        lp.setMargins(0, 5, Globals.getInstance().convertToPixels(10, getParent()), 10);
        e.setLayoutParams(lp);
        return e;
    }

    /**
     * Reloads the log date and the day's history from the host and builds a new adapter each time,
     * carrying the current editing flag and the delete handler. It ends by making sure dataLog is
     * non-null, which the save, unit and last-set code rely on.
     */
    public void refreshData() {
        currentDate = Globals.getInstance().getNELogDate(getParent());
        arrayData = ((IFitnessLog) getParent()).getHistoryData();
        FitnessExerciseAdapter adapter = new FitnessExerciseAdapter(getParent(), -1, arrayData);
        adapter.setDeleteListener(new FitnessExerciseAdapter.ILogDelete() {
            // Deletes by marking the entry with deleted_on, updated_on and dirty, then adding it
            // to the database again. If the history query for its workout log comes back empty,
            // the workout log is marked deleted too. The list is then rebuilt and the listener
            // notified.
            @Override
            public void onDelete(int position) {
                Database DB = new Database(getParent(), true);
                DataLogFitnessTracker log = arrayData.get(position);
                log.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                log.dirty = true;
                DB.dataLogFitnessTrackers.add(log);
                DataFitnessWorkoutLog wk = new DataFitnessWorkoutLog(DB, log.workout_log_uuid);
                ArrayList<DataLogFitnessTracker> logs = log.getHistoryForWorkoutLog(wk.uuid, false, DB);
                if (logs.size() < 1)
                    wk.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());

                wk.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
                wk.dirty = true;
                DB.dataFitnessWorkoutLogs.add(wk);

                DB.submitChanges();
                DB.dispose();
                refreshData();
                if (listener != null) {
                    listener.log_updated(true);
                }
            }
        });
        adapter.setEditing(editing);
        exerciseList.setAdapter(adapter);
        exerciseList.setOnItemClickListener(didSelectRow);
        if (dataLog == null) {
            dataLog = new DataLogFitnessTracker();
            dataLog.uuid = Globals.getInstance().getUUID();
            dataLog.user_id = Long.parseLong(Globals.getInstance().getAccountId());
            dataLog.exercise = this.getExercise();
            dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
            dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
            dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
        }


    }
}

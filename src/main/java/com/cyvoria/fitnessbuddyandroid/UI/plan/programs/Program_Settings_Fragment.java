/*
 * Builds the plan settings screen. It serves two modes: editing the running plan, or configuring a
 * new program when the planned-program flag is set. onCreateView builds and wires the view once.
 * onResume then fills the weekday toggles, goal and experience choices from the user settings JSON
 * held by TP_Global, and shows the rows that fit the mode. Goal and experience picks are saved as
 * soon as they are made. Weekday picks stay in the days list and per-day flags until Next or Back
 * sends them through ProgramEngine. The edited flag, set by the change handlers, decides whether
 * Back uploads anything.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataFitnessTestLog;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Program_Settings_Fragment extends BaseFragment {


    
    /**
     * Tappable rows, one per weekday. setCheckBoxState attaches the toggle handlers to these rows
     * rather than to the check boxes inside them.
     */
    LinearLayout sunLayout, thuLayout, friLayout, satLayout, monLayout, tueLayout, wedLayout;
    TextView programs;
    View view;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    RadioGroup rg, rg2;
    RadioButton btn1, btn2, btn3, rbBeginner, rbIntermediate, rbAdvanced, rbExpert;
    CheckBox chkSun, chkMon, chkTue, chkWed, chkThu, chkFri, chkSat;
    /**
     * Per-day selection flags that only ever hold 0 (off) or 1 (on). Each click handler flips its
     * flag and keeps days in step with it. Saturday's flag is declared separately below but works
     * the same way.
     */
    int sunSelected, monSelected, tueSelected, wedSelected, thuSelected, friSelected;
    RelativeLayout progressLayout, fittestLayout, separaterLayout, currentLayout,programLayout,separaterLayout1,separaterLayout2,cancelLayout,cancelProgramLayout,clearVideoLayout,layoutGoal,layoutexp,layoutSchedule,scheduleInnerLayout,bottomLayout;
    /**
     * Track which radio group was opened from its header. Each header handler collapses the other
     * group if that group's flag is set, so tapping one header closes the other.
     */
    boolean selection = false, expselection = false;
    /**
     * days holds the selected day codes such as "MON", in the order they were picked. onResume
     * adds stored days only if absent, and the click handlers add or remove a code only when its
     * flag changes, so each code appears at most once.
     */
    ArrayList<String> getDays, days = new ArrayList<String>();
    Button nextbtn;
    int satSelected = 0;
    /**
     * In-memory copy of the user settings JSON. It is reloaded from TP_Global at several points,
     * so a change made only to this object and not saved with setTPUserSettings is lost at the
     * next reload.
     */
    JSONObject dicSettings;
    /**
     * True when the screen configures a new program rather than editing the running plan. It
     * switches the title, the Next button, the visible rows and what Back does.
     */
    boolean _setProgram = false;
    /**
     * Set to true by the weekday, goal and experience handlers when they change something.
     * Re-picking an already stored goal or level sets it back to false. onBackPressed uploads the
     * schedule only while it is true.
     */
    Boolean edited = false;


    /**
     * Call this before the first onCreateView. That call reads the flag once to choose the title
     * and which handlers to attach, and later calls reuse the cached view without rewiring
     * anything.
     */
    public void setPlannedProgram(Boolean prog){
        _setProgram = prog;
    }

    public Boolean getPlannedProgram(){
        return _setProgram;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The view is kept in a field across calls. A later call detaches it from its previous
        // parent and returns it unchanged, so all the wiring below runs only on the first
        // creation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        else {
            if (getPlannedProgram()){
                setTitle("Program Configuration");
            }
            else {
                setTitle("Plan Settings");
            }
            showBack();

            // Signed-out users get a separate layout, and none of the settings views in this
            // branch are looked up for them. Every field bound here stays null in that case.
            if (AZUser.isLoggedIn(getParent())) {
                view = inflater.inflate(R.layout.fragment_settings, null);
                preferences = PreferenceManager.getDefaultSharedPreferences(getParent());
                editor = preferences.edit();
                getDays = new ArrayList<String>();

                sunLayout = (LinearLayout) view.findViewById(R.id.checkSun);
                monLayout = (LinearLayout) view.findViewById(R.id.checkMon);
                tueLayout = (LinearLayout) view.findViewById(R.id.checkTue);
                wedLayout = (LinearLayout) view.findViewById(R.id.checkWed);
                thuLayout = (LinearLayout) view.findViewById(R.id.checkThu);
                friLayout = (LinearLayout) view.findViewById(R.id.checkFri);
                satLayout = (LinearLayout) view.findViewById(R.id.checkSat);

                chkSun = (CheckBox) view.findViewById(R.id.chkSun);
                chkMon = (CheckBox) view.findViewById(R.id.chkMon);
                chkTue = (CheckBox) view.findViewById(R.id.chkTue);
                chkWed = (CheckBox) view.findViewById(R.id.chkWed);
                chkThu = (CheckBox) view.findViewById(R.id.chkThu);
                chkFri = (CheckBox) view.findViewById(R.id.chkFri);
                chkSat = (CheckBox) view.findViewById(R.id.chkSat);
                programs = (TextView) view.findViewById(R.id.txtPrograms);
                layoutGoal=(RelativeLayout)view.findViewById(R.id.layoutgoal);
                progressLayout = (RelativeLayout) view.findViewById(R.id.progessLayout);
                fittestLayout = (RelativeLayout) view.findViewById(R.id.fittestLayout);
                separaterLayout = (RelativeLayout) view.findViewById(R.id.layout_separator2);
                currentLayout = (RelativeLayout) view.findViewById(R.id.currentlayout);
                programLayout = (RelativeLayout) view.findViewById(R.id.programsLayout);
                separaterLayout1 = (RelativeLayout) view.findViewById(R.id.layout_separator3);
                cancelLayout =(RelativeLayout) view.findViewById(R.id.cancellayout);
                cancelProgramLayout = (RelativeLayout) view.findViewById(R.id.cancelProgramLayout);
                separaterLayout2 = (RelativeLayout) view.findViewById(R.id.layout_separator4);
                clearVideoLayout =(RelativeLayout) view.findViewById(R.id.clearVideoLayout);
                layoutSchedule=(RelativeLayout)view.findViewById(R.id.layoutschedule);
                scheduleInnerLayout=(RelativeLayout)view.findViewById(R.id.scheduleInnerLayout);
                rg = (RadioGroup) view.findViewById(R.id.radios);
                rg2 = (RadioGroup) view.findViewById(R.id.radios2);
                layoutexp=(RelativeLayout)view.findViewById(R.id.layoutexp);
                bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomlayout);
                nextbtn=(Button)view.findViewById(R.id.nextbtn);

                // Tapping the goal header shows or hides the goal group. It also collapses the
                // experience group if that group was opened from its own header.
                layoutGoal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selection) {
                            rg.setVisibility(View.VISIBLE);
                            selection = true;
                        } else {
                            rg.setVisibility(View.GONE);
                            selection = false;
                        }
                        if(expselection == true)
                        {
                            rg2.setVisibility(View.GONE);
                            expselection = false;
                        }
                    }
                });



                btn1 = (RadioButton) view.findViewById(R.id.first);
                btn2 = (RadioButton) view.findViewById(R.id.second);
                btn3 = (RadioButton) view.findViewById(R.id.third);



                // If loading fails, the exception is only printed and dicSettings keeps its
                // earlier value, which is null on the first creation.
                try {
                    dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Saves a goal as soon as it is picked. Re-picking the stored value sets edited to
                // false; a different value is written, persisted and sets edited to true. Example:
                // with "muscle gain" stored, checking the first button writes "weight loss" and
                // marks the screen edited.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        try {
                            // RadioGroup reports -1 when its check is cleared; nothing is saved in
                            // that case.
                            if (checkedId == -1) {
                                Toast.makeText(getParent(), "No Item selected", Toast.LENGTH_LONG).show();
                            } else {
                                // With a goal already stored, each button is compared against it.
                                // The three checks are separate ifs, but only the one for the
                                // checked id can match.
                                if (dicSettings.has("goal")) {

                                    if (checkedId == R.id.first && dicSettings.get("goal").equals("weight loss")) {
                                        edited = false;
                                    } else if (checkedId == R.id.first && !dicSettings.get("goal").equals("weight loss")) {
                                        dicSettings.put("goal", "weight loss");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }

                                    if (checkedId == R.id.second && dicSettings.get("goal").equals("muscle gain")) {
                                        edited = false;
                                    } else if (checkedId == R.id.second && !dicSettings.get("goal").equals("muscle gain")) {
                                        dicSettings.put("goal", "muscle gain");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }

                                    if (checkedId == R.id.third && dicSettings.get("goal").equals("general fitness")) {
                                        edited = false;
                                    } else if (checkedId == R.id.third && !dicSettings.get("goal").equals("general fitness")) {
                                        dicSettings.put("goal", "general fitness");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }
                                } else {
                                    // No goal is stored yet, so any pick is new: it is saved and
                                    // counts as an edit.
                                    if (checkedId == R.id.first) {
                                        dicSettings.put("goal", "weight loss");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    } else if (checkedId == R.id.second) {
                                        dicSettings.put("goal", "muscle gain");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    } else if (checkedId == R.id.third) {
                                        dicSettings.put("goal", "general fitness");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }
                                }

                            }
                        } catch (Exception e)
                        {
                            // Any failure, such as a JSON error or a settings object that never
                            // loaded, is printed and the pick is not saved.
                            e.printStackTrace();
                        }

                    }
                });

                // Mirrors the goal header: it toggles the experience group and collapses the goal
                // group if that group was opened from its header.
                layoutexp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!expselection) {
                            rg2.setVisibility(View.VISIBLE);
                            expselection = true;
                        } else {
                            rg2.setVisibility(View.GONE);
                            expselection = false;
                        }
                        if (selection == true) {
                            rg.setVisibility(View.GONE);
                            selection = false;
                        }
                    }
                });

                rbBeginner = (RadioButton) view.findViewById(R.id.beginner);
                rbIntermediate = (RadioButton) view.findViewById(R.id.intermediate);
                rbAdvanced = (RadioButton) view.findViewById(R.id.advanced);
                rbExpert = (RadioButton) view.findViewById(R.id.expert);


                // Applies the same save-on-pick rule as the goal group to the workout_experience
                // key, with four levels. Re-picking the stored level sets edited to false; a new
                // level is persisted and sets it to true.
                rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        try {
                            if (checkedId == -1) {
                                Toast.makeText(getParent(), "No Item selected", Toast.LENGTH_LONG).show();
                            } else {

                                if (dicSettings.has("workout_experience")) {

                                    if (checkedId == R.id.beginner && dicSettings.get("workout_experience").equals("beginner")) {
                                        edited = false;
                                    } else if (checkedId == R.id.beginner && !dicSettings.get("workout_experience").equals("beginner")) {
                                        dicSettings.put("workout_experience", "beginner");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }

                                    if (checkedId == R.id.intermediate && dicSettings.get("workout_experience").equals("intermediate")) {
                                        edited = false;
                                    } else if (checkedId == R.id.intermediate && !dicSettings.get("workout_experience").equals("intermediate")) {
                                        dicSettings.put("workout_experience", "intermediate");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }

                                    if (checkedId == R.id.advanced && dicSettings.get("workout_experience").equals("advanced")) {
                                        edited = false;
                                    } else if (checkedId == R.id.advanced && !dicSettings.get("workout_experience").equals("advanced")) {
                                        dicSettings.put("workout_experience", "advanced");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }

                                    if (checkedId == R.id.expert && dicSettings.get("workout_experience").equals("expert")) {
                                        edited = false;
                                    } else if(checkedId == R.id.expert && !dicSettings.get("workout_experience").equals("expert")) {
                                        dicSettings.put("workout_experience", "expert");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }


                                } else {
                                    // No level is stored yet, so any pick is written and counts as
                                    // an edit.
                                    if (checkedId == R.id.beginner) {
                                        dicSettings.put("workout_experience", "beginner");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    } else if (checkedId == R.id.intermediate) {
                                        dicSettings.put("workout_experience", "intermediate");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    } else if (checkedId == R.id.advanced) {
                                        dicSettings.put("workout_experience", "advanced");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    } else if (checkedId == R.id.expert) {
                                        dicSettings.put("workout_experience", "expert");
                                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                                        edited = true;
                                    }
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // In the signed-out layout, only the program and fit-test rows are looked up
                // further down.
                view = inflater.inflate(R.layout.unsigned_fragment_settings, null);
            }

            // Cancel-program and clear-video actions are wired only for a signed-in user editing
            // the running plan. In planned-program mode, onResume hides those rows.
            if (AZUser.isLoggedIn(getParent()) && !getPlannedProgram()) {
                cancelProgramLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

                        // set title
                        alertDialogBuilder.setTitle("Program");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("Are you sure you want to cancel the program? You will lose all progress in your current program.")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The server cancel runs first. Local program data is
                                        // cleared and the screen popped only in the success
                                        // callback, so a failed cancel leaves local progress as it
                                        // was.
                                        ProgramEngine.getInstance().cancelProgram(new ProgramEngine.subscriptionListerner() {
                                            @Override
                                            public void success(boolean success) {
                                                ProgramEngine.getInstance().clearProgram(getParent());
                                                getParent().Pop();
                                            }

                                            @Override
                                            public void failure(Exception error) {
                                                // On failure, the error text is shown in a dialog
                                                // and the user stays on this screen.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

                                                // set title
                                                alertDialogBuilder.setTitle("Error");

                                                // set dialog message
                                                alertDialogBuilder
                                                        .setMessage(String.format("Error occurred while canceling the program (%s).", error.toString()))
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });

                                                // create alert dialog
                                                AlertDialog alertDialog = alertDialogBuilder.create();

                                                // show it
                                                alertDialog.show();

                                            }
                                        }, getParent());

                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                });

                clearVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

                        // set title
                        alertDialogBuilder.setTitle("Confirm Delete");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("Do you wish to clear the video cache for the program?")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // From Honeycomb on, plain execute() runs tasks one at a
                                        // time on a shared serial queue. The thread pool executor
                                        // keeps the delete from waiting behind other tasks.
                                        // Earlier versions already run execute() on a pool.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            new clearCache().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            new clearCache().execute();
                                        }

                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                });
            }

            // Looked up again outside the signed-in branch so both rows are bound for the
            // signed-out layout too.
            programLayout = (RelativeLayout) view.findViewById(R.id.programsLayout);
            fittestLayout = (RelativeLayout) view.findViewById(R.id.fittestLayout);

            // The Next button is handled only in planned-program mode for a signed-in user.
            if (getPlannedProgram() && AZUser.isLoggedIn(getParent())){


                nextbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Re-attaches the weekday handlers. The days list itself is unchanged, so
                        // the checks below see the current selection.
                        setCheckBoxState();

                        // Checks run in a fixed order and stop at the first failure: at least one
                        // weekday (unless free-play mode is on), then an experience level, then a
                        // goal. Goal and experience are tested on dicSettings, which the radio
                        // handlers have already updated.
                        if (!TP_Global.getInstance().isFreePlayMode(getParent()) && days.size()<1)
                        {

                            AlertDialog alertDialog = new AlertDialog.Builder(getParent())
                                    .create();
                            alertDialog.setTitle("Fitness Buddy");
                            alertDialog.setMessage("Please select a schedule day(s).");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.cancel();


                                }
                            });

                            alertDialog.show();

                        }
                        else if (!dicSettings.has("workout_experience")) {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    getParent()).create();
                            alertDialog.setTitle("Fitness Buddy");
                            alertDialog
                                    .setMessage("Please select a workout experience.");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            alertDialog.cancel();

                                        }
                                    });

                            alertDialog.show();
                        }

                        else if (!dicSettings.has("goal")){
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    getParent()).create();
                            alertDialog.setTitle("Fitness Buddy");
                            alertDialog.setMessage("Please select a goal.");
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            alertDialog.cancel();

                                        }
                                    });

                            alertDialog.show();

                        }
                        else if (!TP_Global.getInstance().isFreePlayMode(getParent())) {

                            try {
                                // The goal and experience picks were saved as they were made, so
                                // this reload keeps them.
                                dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Stored as one comma-separated string: days picked as [MON, WED]
                            // become "MON, WED".
                            String joinDays =TextUtils.join(", ", days);

                            try {
                                dicSettings.put("schedule_days", joinDays);
                                // The search starts from the date resetFromDate returns for now
                                // and steps one day (86400000 ms) at a time, for at most ten
                                // steps. Trace: if that date is a Thursday and days are [MON,
                                // WED], THU, FRI, SAT and SUN miss and MON matches on the fifth
                                // step, so the start date is four days later.
                                Date d = TP_Global.getInstance().resetFromDate(new Date());
                                // start on the first scheduled weekday from today on
                                for (int i = 0; i < 10; i++) {
                                    String s = TP_Global.getInstance().getFormatedDateString(d, "EEE");
                                    // The weekday is formatted with pattern "EEE" and upper-cased
                                    // so it can match codes like "MON". If no day matches within
                                    // the loop, schedule_start_date is left unset.
                                    if (days.contains(s.toUpperCase())) {
                                        dicSettings.put("schedule_start_date", d.getTime());
                                        break;
                                    } else {
                                        d = new Date(d.getTime() + 86400000L);
                                    }
                                }
                                // The schedule is saved locally before the POST, so it stays
                                // stored even if the request fails.
                                TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());


                                postToServer();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // In free-play mode, only the current settings are saved and the
                            // screen stays open.
                            TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());
                        }
                    }});

                // Replaces the experience header handler attached earlier with one that has the
                // same toggle behaviour.
                layoutexp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!expselection) {
                            rg2.setVisibility(View.VISIBLE);
                            expselection = true;
                        }
                        else
                        {
                            rg2.setVisibility(View.GONE);
                            expselection = false;
                        }
                        if(selection) {
                            rg.setVisibility(View.GONE);
                            selection = false;
                        }
                    }
                });
            }

            // findViewById returns null when the inflated layout has no such row, so the handler
            // is attached only when the row exists.
            if (programLayout != null) {
                programLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the recommendation screen and pops this fragment straight away, so
                        // this settings screen is off the stack while the recommendations are
                        // shown.
                        Intent intent = new Intent(getParent(), Plan_Recommendation_Activity.class);
                        startActivity(intent);

                        getParent().Pop();

                    }
                });
            }

            fittestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Database DB = new Database(getParent());
                    DataFitnessTestLog log = new DataFitnessTestLog();
                    String scheduleId = "";
                    // A null schedule id is replaced by an empty string before querying the
                    // fit-test exercises for that schedule.
                    scheduleId=(ProgramEngine.getInstance().getScheduleId(getParent()) == null) ? "" : ProgramEngine.getInstance().getScheduleId(getParent());
                    ArrayList<DataFitnessExercise> exercises =log.getExercisesForSchedule(scheduleId, DB);

                    // With no fit-test exercises for the schedule, a prompt is shown instead of
                    // opening the fitness test screen.
                    if (exercises == null || exercises.size()<1) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getParent())
                                .create();
                        alertDialog.setTitle("Fit Test Required");
                        alertDialog.setMessage("Please perform one or more fit test to track your progress.");
                        alertDialog.setButton("OKAY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();


                            }
                        });

                        alertDialog.show();
                    }
                    else
                    {

                        TP_FitnessTest_Fragment frag = new TP_FitnessTest_Fragment();

                        getParent().Push(frag, true);
                    }


                }
            });

        }

        return view;
    }

    /**
     * Pops this fragment when the finished activity returns result code 1005. That is the same
     * number postToServer uses as its request code when starting the download screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1005){
            getParent().Pop();
        }
    }

    /**
     * Posts the new plan while a progress indicator is shown. On success it opens the download
     * screen, hides the indicator and finishes the host activity. On failure it only hides the
     * indicator and leaves the user on this screen.
     */
    void postToServer() {


        getParent().showProgress();
        ProgramEngine.getInstance().postToServer("POST", new ProgramEngine.POSTListerner() {
            @Override
            public void success(JSONObject json) {

                Intent intent = new Intent(getParent(), SettingsProgams_Download_Activity.class);
                startActivityForResult(intent, 1005);

                getParent().hideProgress();

                getParent().finish();
            }

            @Override
            public void failure(Exception error) {
                getParent().hideProgress();
            }
        }, getParent());

    }

    /**
     * Runs on every return to the screen, not only the first. Each time, it reloads the settings
     * and re-applies the stored choices over whatever the views currently show.
     */
    public void onResume() {
        super.onResume();
        if (AZUser.isLoggedIn(getParent())) {
            // Binds the weekday toggle handlers before the stored days are applied, so the flags
            // set below and the handlers share the same state.
            setCheckBoxState();
            try {
                dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());

                // A substring test reads both forms stored under schedule_days: the joined string
                // "MON, WED" from Next, and the list from Back, whose text form also contains each
                // code. Stored days get their check mark and flag; days not stored keep their
                // in-memory state rather than being cleared.
                if (dicSettings.has("schedule_days")) {
                    String schedule_days = dicSettings.get("schedule_days").toString();
                    if (schedule_days.contains("SUN")) {
                        chkSun.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        sunSelected = 1;
                        // The contains check keeps days free of duplicates when onResume runs
                        // again.
                        if (!days.contains("SUN")) days.add("SUN");
                    }

                    if (schedule_days.contains("MON")) {
                        chkMon.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        monSelected = 1;
                        if (!days.contains("MON")) days.add("MON");
                    }
                    if (schedule_days.contains("TUE")) {
                        chkTue.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        tueSelected = 1;
                        if (!days.contains("TUE")) days.add("TUE");
                    }
                    if (schedule_days.contains("WED")) {
                        chkWed.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        wedSelected = 1;
                        if (!days.contains("WED")) days.add("WED");
                    }
                    if (schedule_days.contains("THU")) {
                        chkThu.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        thuSelected = 1;
                        if (!days.contains("THU")) days.add("THU");
                    }
                    if (schedule_days.contains("FRI")) {
                        chkFri.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        friSelected = 1;
                        if (!days.contains("FRI")) days.add("FRI");
                    }
                    if (schedule_days.contains("SAT")) {
                        chkSat.setButtonDrawable(getResources()
                                .getDrawable(
                                        R.drawable.schedule_check));
                        satSelected = 1;
                        if (!days.contains("SAT")) days.add("SAT");
                    }
                }
                // Checking a button here can fire the goal group listener. Since the value matches
                // what is stored, that listener only sets edited to false.
                if (dicSettings.has("goal")) {
                    if (dicSettings.get("goal").equals("weight loss")) {
                        btn1.setChecked(true);
                        btn2.setChecked(false);
                        btn3.setChecked(false);
                    } else if (dicSettings.get("goal").equals("muscle gain")) {
                        btn2.setChecked(true);
                        btn1.setChecked(false);
                        btn3.setChecked(false);
                    } else if (dicSettings.get("goal").equals("general fitness")) {
                        btn3.setChecked(true);
                        btn1.setChecked(false);
                        btn2.setChecked(false);
                    }
                }


                // Restores the experience level the same way. A stored value other than the four
                // known levels leaves all four buttons as they were.
                if (dicSettings.has("workout_experience")) {
                    if (dicSettings.get("workout_experience").equals("beginner")) {
                        rbBeginner.setChecked(true);
                        rbIntermediate.setChecked(false);
                        rbAdvanced.setChecked(false);
                        rbExpert.setChecked(false);
                    } else if (dicSettings.get("workout_experience").equals("intermediate")) {
                        rbBeginner.setChecked(false);
                        rbIntermediate.setChecked(true);
                        rbAdvanced.setChecked(false);
                        rbExpert.setChecked(false);
                    } else if (dicSettings.get("workout_experience").equals("advanced")) {
                        rbBeginner.setChecked(false);
                        rbIntermediate.setChecked(false);
                        rbAdvanced.setChecked(true);
                        rbExpert.setChecked(false);
                    } else if (dicSettings.get("workout_experience").equals("expert")) {
                        rbBeginner.setChecked(false);
                        rbIntermediate.setChecked(false);
                        rbAdvanced.setChecked(false);
                        rbExpert.setChecked(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Planned-program mode shows only the schedule, both choice groups and the bottom bar
            // that holds Next. Every editing and maintenance row is hidden.
            if (getPlannedProgram()){
                bottomLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                fittestLayout.setVisibility(View.GONE);
                separaterLayout.setVisibility(View.GONE);
                separaterLayout1.setVisibility(View.GONE);
                separaterLayout2.setVisibility(View.GONE);
                currentLayout.setVisibility(View.GONE);
                programLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.GONE);
                cancelProgramLayout.setVisibility(View.GONE);
                clearVideoLayout.setVisibility(View.GONE);
                layoutSchedule.setVisibility(View.VISIBLE);
                scheduleInnerLayout.setVisibility(View.VISIBLE);
                rg.setVisibility(View.VISIBLE);
                rg2.setVisibility(View.VISIBLE);

            }
            else {
                // Editing an active plan shows all rows and the program name. Free-play mode hides
                // the schedule, cancel and clear-cache rows and shows the no-program text.
                if (!TP_Global.getInstance().isFreePlayMode((MainActivity) getParent())) {
                    progressLayout.setVisibility(View.VISIBLE);
                    fittestLayout.setVisibility(View.VISIBLE);
                    separaterLayout.setVisibility(View.VISIBLE);
                    separaterLayout1.setVisibility(View.VISIBLE);
                    separaterLayout2.setVisibility(View.VISIBLE);
                    currentLayout.setVisibility(View.VISIBLE);
                    programLayout.setVisibility(View.VISIBLE);
                    layoutSchedule.setVisibility(View.VISIBLE);
                    scheduleInnerLayout.setVisibility(View.VISIBLE);
                    clearVideoLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    cancelProgramLayout.setVisibility(View.VISIBLE);
                    programs.setText(ProgramEngine.getInstance().getProgram((MainActivity) getParent()).program_name);
                    // An empty program name is replaced by the placeholder text.
                    if (programs.getText().length() < 1) {
                        programs.setText("No active program");
                    }
                }
                else
                {

                    layoutSchedule.setVisibility(View.GONE);
                    scheduleInnerLayout.setVisibility(View.GONE);
                    clearVideoLayout.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                    cancelProgramLayout.setVisibility(View.GONE);

                    programs.setText("No active program");
                }

            }
        }

    }


    /**
     * Back either leaves at once or, after a signed-in edit of the running plan, saves and uploads
     * the schedule first and leaves when the server answers. It returns false on every path.
     */
    @Override
    public boolean onBackPressed()
    {
        if (!getPlannedProgram())
        {
            // Nothing is saved when nothing was edited or free-play mode is on; the screen just
            // pops.
            if( edited && !TP_Global.getInstance().isFreePlayMode((MainActivity) getParent())) {
                if (AZUser.isLoggedIn((MainActivity) getParent())) {

                    setCheckBoxState();
                    // With no weekday selected, the edit is dropped and the screen pops without
                    // saving or uploading.
                    if (days.size() > 0) {
                        try {
                            // The stored settings are reloaded so the days list and upload flag
                            // are added on top of what the radio handlers already saved.
                            dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
                            dicSettings.put("schedule_days", days);
                            dicSettings.put("upload", true);

                            TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());

                            getParent().showProgress();
                            // The screen pops only when the PUT finishes: right away on success,
                            // or after the user dismisses the error dialog on failure.
                            ProgramEngine.getInstance().postToServer("PUT", new ProgramEngine.POSTListerner() {
                                @Override
                                public void success(JSONObject json) {
                                    getParent().hideProgress();
                                    getParent().Pop();



                                }

                                @Override
                                public void failure(Exception error) {
                                    getParent().hideProgress();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

                                    // set title
                                    alertDialogBuilder.setTitle("Error occured");

                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(String.format("Error occurred while updating schedule (%s)", error))
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    getParent().Pop();

                                                }
                                            });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();

                                }
                            }, getParent());
                            TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        getParent().Pop();
                    }
                }
                else {
                    // When not signed in, the stored program is removed, free-play mode is turned
                    // on and the screen pops.
                    try {
                        dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
                        dicSettings.remove("program");
                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());

                        TP_Global.getInstance().setFreePlayMode(getParent(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getParent().Pop();
                }
            }
            else
            {
                getParent().Pop();
            }
        }
        else
        {
            getParent().Pop();
        }

        return false;

    }

    /**
     * Attaches a toggle handler to each weekday row. Calling it again only replaces the handlers,
     * because the selection lives in the flags and the days list. Each click flips its flag
     * between 0 and 1, swaps the check drawable, adds or removes the day code and sets edited.
     * Example: with MON off, a tap sets monSelected to 1 and appends "MON"; a second tap removes
     * it again.
     */
    void setCheckBoxState() {

        sunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sunSelected == 0) {
                    chkSun.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    sunSelected = 1;
                    days.add("SUN");
                    edited = true;
                } else if (sunSelected == 1) {
                    // An empty StateListDrawable has no states, so the box is drawn without a
                    // check mark.
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkSun.setButtonDrawable(transparentDrawable);
                    sunSelected = 0;
                    days.remove("SUN");
                    edited = true;
                }
            }
        });

        monLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (monSelected == 0) {
                    chkMon.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    monSelected = 1;
                    days.add("MON");
                    edited = true;
                } else if (monSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkMon.setButtonDrawable(transparentDrawable);
                    monSelected = 0;
                    days.remove("MON");
                    edited = true;
                }
            }
        });

        tueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tueSelected == 0) {
                    chkTue.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    tueSelected = 1;
                    days.add("TUE");
                    edited = true;
                } else if (tueSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkTue.setButtonDrawable(transparentDrawable);
                    tueSelected = 0;
                    days.remove("TUE");
                    edited = true;
                }

            }
        });


        wedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wedSelected == 0) {
                    chkWed.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    wedSelected = 1;
                    days.add("WED");
                    edited = true;
                } else if (wedSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkWed.setButtonDrawable(transparentDrawable);
                    wedSelected = 0;
                    days.remove("WED");
                    edited = true;
                }

            }
        });


        thuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thuSelected == 0) {
                    chkThu.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    thuSelected = 1;
                    days.add("THU");
                    edited = true;
                } else if (thuSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkThu.setButtonDrawable(transparentDrawable);
                    thuSelected = 0;
                    days.remove("THU");
                    edited = true;
                }

            }
        });


        friLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friSelected == 0) {
                    chkFri.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    friSelected = 1;
                    days.add("FRI");
                    edited = true;
                } else if (friSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkFri.setButtonDrawable(transparentDrawable);
                    friSelected = 0;
                    days.remove("FRI");
                    edited = true;
                }

            }
        });


        satLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (satSelected == 0) {
                    chkSat.setButtonDrawable(getResources()
                            .getDrawable(R.drawable.schedule_check));
                    satSelected = 1;
                    days.add("SAT");
                    edited = true;
                } else if (satSelected == 1) {
                    StateListDrawable transparentDrawable = new StateListDrawable();
                    chkSat.setButtonDrawable(transparentDrawable);
                    satSelected = 0;
                    days.remove("SAT");
                    edited = true;
                }


            }
        });

    }

    /**
     * Runs the same save-and-upload path as onBackPressed without leaving the screen, after
     * calling super.onPause() and showing a toast. The PUT result is ignored.
     */
    public void onPause1() {

        super.onPause();
        Toast.makeText(getParent(),"Inside back pressed",Toast.LENGTH_LONG).show();
        if (!getPlannedProgram() && edited && !TP_Global.getInstance().isFreePlayMode(getParent())) {
            // When signed in, the days are uploaded only if at least one is selected. When signed
            // out, the stored program is removed and free-play mode is turned on.
            if (AZUser.isLoggedIn(getParent())) {


                setCheckBoxState();
                if (days.size() > 0) {
                    try {
                        dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
                        dicSettings.put("schedule_days", days);
                        dicSettings.put("upload",true);

                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());

                        ProgramEngine.getInstance().postToServer("PUT", new ProgramEngine.POSTListerner() {
                            @Override
                            public void success(JSONObject json) {


                            }

                            @Override
                            public void failure(Exception error) {

                            }
                        }, getParent());
                        // Saves the same dicSettings object once more after the request has been
                        // started.
                        TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
                    dicSettings.remove("program");
                    TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());

                    TP_Global.getInstance().setFreePlayMode(getParent(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a directory tree depth first and returns the result of deleting path itself. The
     * children's delete results are not checked, so false means path remained, for example because
     * something inside it could not be removed. A path that does not exist returns false from the
     * final delete. When listFiles returns null, the method returns true without deleting
     * anything.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }


    /**
     * Puts a custom title bar in the action bar. It has the title "Program Configuration", the
     * settings icon hidden, and a back label reading Cancel that finishes the host activity.
     */
    void getActionBar() {
        ActionBar actionBar = getParent().getSupportActionBar();


        LayoutInflater inflator = (LayoutInflater) getParent().getSystemService(getParent().LAYOUT_INFLATER_SERVICE);

        View v = inflator.inflate(R.layout.custom_plantitlebar, null);

        TextView title = ((TextView) v.findViewById(R.id.title));

        title.setText("Program Configuration");
        TextView back = (TextView) v.findViewById(R.id.back);
        ImageView settings = (ImageView) v.findViewById(R.id.settings);
        settings.setVisibility(View.GONE);

        back.setVisibility(View.VISIBLE);
        back.setText("Cancel");


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getParent().finish();

            }
        });


        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with the value given, so only the custom
        // view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //assign the view to the actionbar
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        showBack();

        actionBar.show();
    }

    // deletes the cached program videos in the background
    private class clearCache extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. Both run on the main thread,
         * before and after the background delete.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            progressDialog.cancel();
            Toast.makeText(getParent(),"Cache cleared",Toast.LENGTH_LONG).show();

        }


        @Override
        protected void onPreExecute() {


            progressDialog = new ProgressDialog(getParent());
            progressDialog.setMessage("Clearing Cache...");
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                String path = TP_Global.getInstance().getProgramVideoPath();
                File fPath = new File(path);
                deleteDirectory(fPath);

            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

    }


}

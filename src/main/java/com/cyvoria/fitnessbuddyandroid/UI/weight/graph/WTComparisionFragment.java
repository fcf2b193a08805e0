/*
 * Shows how a user's body measurements changed between two entries of a stored history, which the
 * user picks with two seek bars placed in the navigation bar. refreshData loads the history list
 * for a chosen period from the database through the log set with setDataLog. It then sets both
 * sliders' range to the list's indices and compares the first entry with itself. Moving the first
 * slider drags the second one to the same position, and a change of the second slider passes the
 * two selected entries to compare. compare writes each metric's percentage change into the text
 * fields of the shared body-metrics layout, filling a missing value from an entry at a lower index
 * through getNearestValue and getBMValue.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Date;

/**
 * The view fields below are assigned in onCreateView, so compare and refreshData, which write into
 * these views and sliders, can only run after it.
 */
public class WTComparisionFragment extends BaseFragment {

    /**
     * Source of the rows: refreshData calls its getHistoryData, so it has to be set through
     * setDataLog before refreshData runs.
     */
    DataLogWTTracker dataLog = null;
    /**
     * Entries that the slider positions index into. It is null until refreshData fills it, so the
     * second slider's listener depends on refreshData having run first.
     */
    ArrayList<DataLogWTTracker> historyData = null;

    public DataLogWTTracker getDataLog() {
        return dataLog;
    }

    public void setDataLog(DataLogWTTracker dataLog) {
        this.dataLog = dataLog;
    }

    /**
     * Entry fields of the shared layout, used here only as outputs that show a percentage or N/A.
     */
    EditText txt_neck = null;
    EditText txt_chest = null;
    EditText txt_waist = null;
    EditText txt_body_fat = null;
    EditText txt_arm = null;
    EditText txt_abdomen = null;
    EditText txt_hip = null;
    EditText txt_thigh = null;
    EditText txt_calf = null;
    EditText txt_dress_size = null;
    EditText txt_weight = null;

    /**
     * Labels in the slider bar that show the reading_on date of each compared entry.
     */
    TextView firstLabel = null;
    TextView secondLabel = null;

    /**
     * Each slider's progress is used directly as an index into historyData; refreshData sets their
     * max to the last index.
     */
    SeekBar firstSlider = null;
    SeekBar secondSlider = null;

    public WTComparisionFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // BaseFragment's view supplies the frame with the content container and the navigationBar
        // used below; the body-metrics layout is inflated without a parent and added into that
        // container by hand.
        LinearLayout baseView = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_wt_addbodymertics, null);
        LinearLayout main = (LinearLayout) baseView.findViewById(R.id.content);
        main.addView(view);

        setTitle("VS");

        // the weight row is hidden in the layout, which the body-metrics entry screen shares
        this.txt_weight = (EditText) view.findViewById(R.id.txt_weight);
        this.txt_weight.setVisibility(View.VISIBLE);
        this.txt_neck = (EditText) view.findViewById(R.id.txt_neck);
        this.txt_chest = (EditText) view.findViewById(R.id.txt_chest);
        this.txt_waist = (EditText) view.findViewById(R.id.txt_waist);
        this.txt_body_fat = (EditText) view.findViewById(R.id.txt_body_fat);
        this.txt_arm = (EditText) view.findViewById(R.id.txt_arm);
        this.txt_abdomen = (EditText) view.findViewById(R.id.txt_abdomen);
        this.txt_hip = (EditText) view.findViewById(R.id.txt_hip);
        this.txt_thigh = (EditText) view.findViewById(R.id.txt_thigh);
        this.txt_calf = (EditText) view.findViewById(R.id.txt_calf);
        this.txt_dress_size = (EditText) view.findViewById(R.id.txt_dress_size);

        View barView = inflater.inflate(R.layout.bar_compare_slider,
                null);
        // The slider bar becomes the right item of the navigation bar, so the labels and sliders
        // are looked up in barView, not in view.
        this.navigationBar.setRightItem(barView);

        this.firstLabel = (TextView) barView.findViewById(R.id.cell_date1);
        this.secondLabel = (TextView) barView.findViewById(R.id.cell_date2);

        this.firstSlider = (SeekBar) barView.findViewById(R.id.seekBar1);
        this.firstSlider.setOnSeekBarChangeListener(firstSliderChange);

        this.secondSlider = (SeekBar) barView.findViewById(R.id.seekBar2);
        this.secondSlider.setOnSeekBarChangeListener(secondSliderChange);

        return baseView;
    }

    /**
     * Keeps the two sliders together: a progress change of the first, whether from the user or
     * from code, sets the second to the same index, and the second slider's listener then runs the
     * comparison. Touch start and stop need no handling.
     */
    SeekBar.OnSeekBarChangeListener firstSliderChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Reads the slider's own position, which is the same value as progress.
            Integer value = firstSlider.getProgress();
            secondSlider.setProgress(value);

        }
    };

    /**
     * Runs the comparison for the current pair of positions whenever the second slider changes,
     * including changes made by the first slider's listener.
     */
    SeekBar.OnSeekBarChangeListener secondSliderChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Both positions are read from the sliders because only the second one is the slider
            // that changed; the first entry's index comes from the other slider.
            int fIndex = firstSlider.getProgress();
            int sIndex = secondSlider.getProgress();


            // An empty list leaves the fields as they were; with a single entry both indices are 0
            // and the entry is compared with itself.
            if (historyData.size() > 0) {
                DataLogWTTracker firstData = historyData.get(fIndex);
                DataLogWTTracker secondData = historyData.get(sIndex);
                compare(firstData, secondData, fIndex, sIndex);
            }
        }
    };

    /**
     * Fills both date labels and, for each metric, the percentage change from the first entry to
     * the second, as (second - first) / first * 100. The indices are the entries' positions in
     * historyData and serve only to search for missing values.
     */
    void compare(DataLogWTTracker first, DataLogWTTracker second, Integer fIndex, Integer sIndex) {

        // Both dates are formatted with the app's server date format string taken from the
        // parent's resources.
        firstLabel.setText(Globals.getInstance().getFormatedDateString(first.reading_on, this.getParent().getString(R.string.date_format_from_server)));
        secondLabel.setText(Globals.getInstance().getFormatedDateString(second.reading_on, this.getParent().getString(R.string.date_format_from_server)));

        // Weight has no fallback search: a value of 0 or below on either side shows N/A.
        float fWeight = first.weight;
        float sWeight = second.weight;

        if (fWeight > 0 && sWeight > 0) {
            // Example: first 80, second 76 gives (76 - 80) / 80 * 100 = -5.0, shown as -5.0% in
            // red; first 60, second 63 gives +5.0% in green. The first value is the divisor, which
            // the check above keeps above zero.
            float tot = ((sWeight - fWeight) / fWeight) * 100;

            // The sign test uses the unrounded value, so a change of -0.04 is shown as -0.0% yet
            // coloured red.
            if (tot > 0) {
                // %.1f prints no sign for positive numbers, so the plus is written into the
                // pattern; the decimal separator follows the default locale.
                this.txt_weight.setText(String.format("+%.1f%%", tot));
                this.txt_weight.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_weight.setText(String.format("%.1f%%", tot));
                this.txt_weight.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                // Exactly equal values give 0.0% in black.
                this.txt_weight.setText(String.format("%.1f%%", tot));
                this.txt_weight.setTextColor(Color.BLACK);
            }
        } else {
            // Also reached for the other metrics when the fallback search found no recorded value.
            this.txt_weight.setText("N/A");
            this.txt_weight.setTextColor(Color.BLACK);
        }


        //abdomen
        float fAbdominal = first.abdomen;
        float sAbdominal = second.abdomen;
        // A value below 1 counts as not recorded and is replaced by the nearest recorded one at a
        // lower index; every metric block below repeats this pattern, unlike weight above.
        if (fAbdominal < 1) {
            fAbdominal = getNearestValue(true, fIndex, sIndex, "abdomen");
        }
        if (sAbdominal < 1) {
            sAbdominal = getNearestValue(false, fIndex, sIndex, "abdomen");
        }
        // After the fallback, a 0 on either side still means nothing was recorded in the searched
        // range, so N/A is shown instead of dividing by zero.
        if (fAbdominal > 0 && sAbdominal > 0) {
            float tot = ((sAbdominal - fAbdominal) / fAbdominal) * 100;

            if (tot > 0) {
                this.txt_abdomen.setText(String.format("+%.1f%%", tot));
                this.txt_abdomen.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_abdomen.setText(String.format("%.1f%%", tot));
                this.txt_abdomen.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_abdomen.setText(String.format("%.1f%%", tot));
                this.txt_abdomen.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_abdomen.setText("N/A");
            this.txt_abdomen.setTextColor(Color.BLACK);
        }

        //hip
        float fHip = first.hip;
        float sHip = second.hip;
        if (fHip < 1) {
            fHip = getNearestValue(true, fIndex, sIndex, "hip");
        }
        if (sHip < 1) {
            sHip = getNearestValue(false, fIndex, sIndex, "hip");
        }
        if (fHip > 0 && sHip > 0) {
            float tot = ((sHip - fHip) / fHip) * 100;

            if (tot > 0) {
                this.txt_hip.setText(String.format("+%.1f%%", tot));
                this.txt_hip.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_hip.setText(String.format("%.1f%%", tot));
                this.txt_hip.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_hip.setText(String.format("%.1f%%", tot));
                this.txt_hip.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_hip.setText("N/A");
            this.txt_hip.setTextColor(Color.BLACK);
        }

        //arm
        float fArms = first.arms;
        float sArms = second.arms;
        if (fArms < 1) {
            fArms = getNearestValue(true, fIndex, sIndex, "arm");
        }
        if (sArms < 1) {
            sArms = getNearestValue(false, fIndex, sIndex, "arm");
        }
        if (fArms > 0 && sArms > 0) {
            float tot = ((sArms - fArms) / fArms) * 100;

            if (tot > 0) {
                this.txt_arm.setText(String.format("+%.1f%%", tot));
                this.txt_arm.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_arm.setText(String.format("%.1f%%", tot));
                this.txt_arm.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_arm.setText(String.format("%.1f%%", tot));
                this.txt_arm.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_arm.setText("N/A");
            this.txt_arm.setTextColor(Color.BLACK);
        }


        //neck
        float fNeck = first.neck;
        float sNeck = second.neck;
        if (fNeck < 1) {
            fNeck = getNearestValue(true, fIndex, sIndex, "neck");
        }
        if (sNeck < 1) {
            sNeck = getNearestValue(false, fIndex, sIndex, "neck");
        }
        if (fNeck > 0 && sNeck > 0) {
            float tot = ((sNeck - fNeck) / fNeck) * 100;

            if (tot > 0) {
                this.txt_neck.setText(String.format("+%.1f%%", tot));
                this.txt_neck.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_neck.setText(String.format("%.1f%%", tot));
                this.txt_neck.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_neck.setText(String.format("%.1f%%", tot));
                this.txt_neck.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_neck.setText("N/A");
            this.txt_neck.setTextColor(Color.BLACK);
        }


        //calf
        float fCalf = first.calf;
        float sCalf = second.calf;
        if (fCalf < 1) {
            fCalf = getNearestValue(true, fIndex, sIndex, "calf");
        }
        if (sCalf < 1) {
            sCalf = getNearestValue(false, fIndex, sIndex, "calf");
        }
        if (fCalf > 0 && sCalf > 0) {
            float tot = ((sCalf - fCalf) / fCalf) * 100;

            if (tot > 0) {
                this.txt_calf.setText(String.format("+%.1f%%", tot));
                this.txt_calf.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_calf.setText(String.format("%.1f%%", tot));
                this.txt_calf.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_calf.setText(String.format("%.1f%%", tot));
                this.txt_calf.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_calf.setText("N/A");
            this.txt_calf.setTextColor(Color.BLACK);
        }


        //thigh
        float fThigh = first.thigh;
        float sThigh = second.thigh;
        if (fThigh < 1) {
            fThigh = getNearestValue(true, fIndex, sIndex, "thigh");
        }
        if (sThigh < 1) {
            sThigh = getNearestValue(false, fIndex, sIndex, "thigh");
        }
        if (fThigh > 0 && sThigh > 0) {
            float tot = ((sThigh - fThigh) / fThigh) * 100;

            if (tot > 0) {
                this.txt_thigh.setText(String.format("+%.1f%%", tot));
                this.txt_thigh.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_thigh.setText(String.format("%.1f%%", tot));
                this.txt_thigh.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_thigh.setText(String.format("%.1f%%", tot));
                this.txt_thigh.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_thigh.setText("N/A");
            this.txt_thigh.setTextColor(Color.BLACK);
        }


        //chest
        float fChest = first.chest;
        float sChest = second.chest;
        if (fChest < 1) {
            fChest = getNearestValue(true, fIndex, sIndex, "chest");
        }
        if (sChest < 1) {
            sChest = getNearestValue(false, fIndex, sIndex, "chest");
        }
        if (fChest > 0 && sChest > 0) {
            float tot = ((sChest - fChest) / fChest) * 100;

            if (tot > 0) {
                this.txt_chest.setText(String.format("+%.1f%%", tot));
                this.txt_chest.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_chest.setText(String.format("%.1f%%", tot));
                this.txt_chest.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_chest.setText(String.format("%.1f%%", tot));
                this.txt_chest.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_chest.setText("N/A");
            this.txt_chest.setTextColor(Color.BLACK);
        }

        //waist
        float fWaist = first.waist;
        float sWaist = second.waist;
        if (fWaist < 1) {
            fWaist = getNearestValue(true, fIndex, sIndex, "waist");
        }
        if (sWaist < 1) {
            sWaist = getNearestValue(false, fIndex, sIndex, "waist");
        }
        if (fWaist > 0 && sWaist > 0) {
            float tot = ((sWaist - fWaist) / fWaist) * 100;

            if (tot > 0) {
                this.txt_waist.setText(String.format("+%.1f%%", tot));
                this.txt_waist.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_waist.setText(String.format("%.1f%%", tot));
                this.txt_waist.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_waist.setText(String.format("%.1f%%", tot));
                this.txt_waist.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_waist.setText("N/A");
            this.txt_waist.setTextColor(Color.BLACK);
        }


        //dress size
        float fDress = first.dress_size.intValue();
        float sDress = second.dress_size.intValue();
        if (fDress < 1) {
            fDress = getNearestValue(true, fIndex, sIndex, "dress");
        }
        if (sDress < 1) {
            sDress = getNearestValue(false, fIndex, sIndex, "dress");
        }
        if (fDress > 0 && sDress > 0) {
            float tot = ((sDress - fDress) / fDress) * 100;

            if (tot > 0) {
                this.txt_dress_size.setText(String.format("+%.1f%%", tot));
                this.txt_dress_size.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_dress_size.setText(String.format("%.1f%%", tot));
                this.txt_dress_size.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_dress_size.setText(String.format("%.1f%%", tot));
                this.txt_dress_size.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_dress_size.setText("N/A");
            this.txt_dress_size.setTextColor(Color.BLACK);
        }

        //body fat
        float fFat = first.body_fat.intValue();
        float sFat = second.body_fat.intValue();
        if (fFat < 1) {
            fFat = fDress = getNearestValue(true, fIndex, sIndex, "fat");
        }
        if (sFat < 1) {
            sFat = fDress = getNearestValue(false, fIndex, sIndex, "fat");
        }

        if (fFat > 0 && sFat > 0) {
            float tot = ((sFat - fFat) / fFat) * 100;

            if (tot > 0) {
                this.txt_body_fat.setText(String.format("+%.1f%%", tot));
                this.txt_body_fat.setTextColor(Color.argb(255, 0, 135, 0));
            } else if (tot < 0) {
                this.txt_body_fat.setText(String.format("%.1f%%", tot));
                this.txt_body_fat.setTextColor(Color.argb(255, 185, 30, 25));
            } else {
                this.txt_body_fat.setText(String.format("%.1f%%", tot));
                this.txt_body_fat.setTextColor(Color.BLACK);
            }
        } else {
            this.txt_body_fat.setText("N/A");
            this.txt_body_fat.setTextColor(Color.BLACK);
        }
    }


    /* Get body measuremnt value from a log */
    float getBMValue(DataLogWTTracker data, String type) {

        // Each keyword is matched ignoring case; a keyword that matches no branch returns 0, which
        // getNearestValue treats as not recorded.
        float result = 0;

        if (type.equalsIgnoreCase("abdomen")) {
            result = data.abdomen;
        } else if (type.equalsIgnoreCase("weight")) {
            result = data.weight;
        } else if (type.equalsIgnoreCase("hip")) {
            result = data.hip;
        } else if (type.equalsIgnoreCase("arm")) {
            result = data.arms;
        } else if (type.equalsIgnoreCase("neck")) {
            result = data.neck;
        } else if (type.equalsIgnoreCase("calf")) {
            result = data.calf;
        } else if (type.equalsIgnoreCase("thigh")) {
            result = data.thigh;
        } else if (type.equalsIgnoreCase("chest")) {
            result = data.chest;
        } else if (type.equalsIgnoreCase("waist")) {
            result = data.waist;
        } else if (type.equalsIgnoreCase("dress")) {
            // Truncated to a whole number, the same way compare reads dress size and body fat, so
            // a fallback value matches the directly read one.
            result = data.dress_size.intValue();
        } else if (type.equalsIgnoreCase("fat")) {
            result = data.body_fat.intValue();
        }

        return result;
    }


    /*
    get nearest value of compare row
    */
    float getNearestValue(boolean isFirst, Integer fIndex, Integer sIndex, String type) {
        // Returns the first value above 0 found while walking down from the compared entry's
        // index, or 0 when none is found.
        float val = 0;

        if (isFirst == true) {
            // The first side searches from fIndex down to index 0. The search starts at the entry
            // itself, so a value between 0 and 1, which compare counts as missing, comes back
            // unchanged.
            for (int i = fIndex; i >= 0; i--) {
                DataLogWTTracker data = historyData.get(i);
                val = getBMValue(data, type);
                if (val > 0) {
                    return val;
                }
            }
        } else {
            // The second side stops at fIndex, so it never takes a value from below the first
            // entry. Example: fIndex 2, sIndex 5, hip 0 at 5 and 4 and 90 at 3 gives 90. If it
            // only finds a value at fIndex, both sides may hold the same number, giving 0.0%. If
            // the second slider sits below the first, the loop does not run and the metric shows
            // N/A.
            for (int i = sIndex; i >= fIndex; i--) {
                DataLogWTTracker data = historyData.get(i);
                val = getBMValue(data, type);
                if (val > 0) {
                    return val;
                }
            }
        }

        return 0;
    }

    /* Refresh data */
    void refreshData(int selectIndex) {
        // Loads historyData for the period chosen by selectIndex and resets both sliders to the
        // first entry: 1 covers 7 days, 2 covers 14 days, and 3 to 5 cover a current range
        // followed by an older range 2, 5 or 11 months long.
        Database DB = new Database(this.getParent());

        Date toDate = Globals.getInstance().getToDate(new Date(), this.getParent());
        // This default is overwritten by every branch below; a selectIndex of 0 or less matches
        // none of them and leaves historyData as it was.
        Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
        ArrayList<DataLogWTTracker> rowArray = new ArrayList<DataLogWTTracker>();

        // For 3 and above, the current range runs from toDate back by the day count returned by
        // getDayFromDate, and its rows start a new list. A value above 5 keeps only this current
        // range.
        if (selectIndex > 2) {
            Integer daysFromCurrentDate = Globals.getInstance().getDayFromDate(toDate);
            fromDate = Globals.getInstance().getFromDate(toDate, "D", -daysFromCurrentDate);

            rowArray = dataLog.getHistoryData(fromDate, toDate, DB);
            historyData = new ArrayList<DataLogWTTracker>();
            historyData.addAll(rowArray);
        }

        // 1 and 2 replace the list with a single fetch of the last 7 or 14 days.
        if (selectIndex == 1) {
            fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
            historyData = dataLog.getHistoryData(fromDate, toDate, DB);
        } else if (selectIndex == 2) {
            fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
            historyData = dataLog.getHistoryData(fromDate, toDate, DB);
        } else if (selectIndex == 3) {
            // The older range ends where the current range begins and reaches 2 months further
            // back. Its rows are appended after the current range's rows, so index 0 is the first
            // row of the current range.
            toDate = fromDate;
            fromDate = Globals.getInstance().getFromDate(toDate, "M", -2);
            ArrayList<DataLogWTTracker> rowsArray = dataLog.getHistoryData(fromDate, toDate, DB);
            historyData.addAll(rowsArray);
        } else if (selectIndex == 4) {
            toDate = fromDate;
            // Same as the branch above, with the older range reaching 5 months back.
            fromDate = Globals.getInstance().getFromDate(toDate, "M", -5);
            ArrayList<DataLogWTTracker> rowsArray = dataLog.getHistoryData(fromDate, toDate, DB);
            historyData.addAll(rowsArray);
        } else if (selectIndex == 5) {
            toDate = fromDate;
            // Same again, with the older range reaching 11 months back.
            fromDate = Globals.getInstance().getFromDate(toDate, "M", -11);
            ArrayList<DataLogWTTracker> rowsArray = dataLog.getHistoryData(fromDate, toDate, DB);
            historyData.addAll(rowsArray);
        }

        // Slider ranges run from 0 to the last index, since each slider's progress is used
        // directly as an index into the list.
        this.firstSlider.setMax(this.historyData.size() - 1);
        this.secondSlider.setMax(this.historyData.size() - 1);

        if (historyData.size() > 0) {
            // Setting the first slider moves the second slider to the same position through its
            // listener. The listeners fire only when a slider moves, so compare() is called here
            // too, with the same entry on both sides.
            this.firstSlider.setProgress(0);
            this.secondSlider.setProgress(0);
            compare(historyData.get(0), historyData.get(0), 0, 0);
        }
    }

}

/*
 * Shows a body image whose Button children act as muscle hotspots, each carrying an integer muscle
 * id in its tag. refreshData loads the body-part rows into categories, and getMuscleName turns a
 * tapped id back into a display name. Tapping a hotspot adds one floating label button at the
 * hotspot's position, and tapping that label pushes FitnessByMuscleExercisesFragment for that
 * muscle. A radio group moved into the navigation bar switches to the list-based
 * FitnessByMuscleFragment. setUpButtonCordinates places every hotspot at fixed percentages of the
 * display size.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.overview;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class FitnessByMuscleImgFragment extends BaseFragment {


    /**
     * Rows from getAllBodyParts. getMuscleName reads index 0 as the display name and index 4 as
     * the numeric id. The list is null until refreshData runs, so it must be loaded before any
     * lookup.
     */
    ArrayList<String[]> categories = null;
    /**
     * The label added by the most recent hotspot tap. The next tap removes it before adding a new
     * one, so labels replace each other instead of stacking.
     */
    Button currentTag = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // BaseFragment supplies the outer LinearLayout, which holds the R.id.content container and
        // the navigationBar used below.
        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_fitness_by_muscle_img, null);

        // Add the current layout to base layout
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);
        setTitle("");

        //Add buttons to navigationbar
        LinearLayout bar_btn = (LinearLayout)view.findViewById(R.id.btn_bar);
        // A View may have only one parent, so the button bar is detached from its RelativeLayout
        // before it goes into the navigation bar's center item. Adding it while still attached
        // would throw IllegalStateException.
        RelativeLayout p = (RelativeLayout)bar_btn.getParent();
        p.removeView(bar_btn);
        bar_btn.setVisibility(View.VISIBLE);
        navigationBar.getCenterItem().addView(bar_btn);

        RadioGroup rg = (RadioGroup)bar_btn.findViewById(R.id.radiogroup_selection);
        // Only a selection of R.id.radioMuscle does anything; choosing any other button is ignored
        // here.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){

                // checkedId is the RadioButton selected
                if(checkedId == R.id.radioMuscle){
                    //Switch to the muscle list
                    group.setOnCheckedChangeListener(null);
                    // The listener is cleared before re-checking the first child, so that
                    // setChecked call cannot re-enter this handler while the new fragment is being
                    // pushed.
                    FitnessByMuscleFragment frag = new FitnessByMuscleFragment();
                    getParent().Push(frag, false);
                    ((RadioButton)group.getChildAt(0)).setChecked(true);

                }
            }
        });

        // Runs before the hotspot listeners are attached, so categories is already filled when a
        // tap calls getMuscleName.
        refreshData();

        RelativeLayout rl = (RelativeLayout)view;
        // Only direct children of the root RelativeLayout are scanned. The exact-class comparison
        // skips instances of any Button subclass.
        for(int i = 0; i < rl.getChildCount(); i++)
        {
            View child = rl.getChildAt(i);
            if (child.getClass() == Button.class)
            {
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label is added to the same RelativeLayout as the hotspot, so the
                        // hotspot's top and left can be used directly as the label's margins.
                        RelativeLayout p = (RelativeLayout)v.getParent();
                        if(currentTag != null)p.removeView(currentTag);
                        int y = v.getTop();
                        // Raw pixel values, not scaled to the screen. For example, a hotspot whose
                        // left is 300 gets a label at x = 210; one at 290 stays at 290.
                        int x =  v.getLeft();
                        // Shift labels near the right edge to the left
                        if(x > 290)x -= 90;
                        // The hotspot tag must be an integer string, or parseInt throws
                        // NumberFormatException. An id with no matching row yields {"", "-1"}, so
                        // the label reads " >" and carries the tag "-1".
                        int id = Integer.parseInt(v.getTag().toString());
                        String[] muscle = getMuscleName(id);
                        Button btn = new Button(getParent());
                        RelativeLayout.LayoutParams rlc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlc.setMargins(x, y, 0, 0);
                        btn.setPadding(10, 10, 10, 10);
                        btn.setGravity(Gravity.CENTER_VERTICAL);
                        btn.setTypeface(Globals.getInstance().getFont(getParent()));
                        btn.setText(muscle[0] +" >");
                        btn.setBackgroundResource(R.drawable.ic_cell_gradient_single);
                        // The id is stored as a string so that muscleClicked can parse it back
                        // with Integer.parseInt.
                        btn.setTag(muscle[1]);
                        btn.setLayoutParams(rlc);
                        btn.setOnClickListener(muscleClicked);
                        p.addView(btn);
                        currentTag = btn;

                    }
                });
            }

        }

        setUpButtonCordinates(view);

        return base;
    }

    /**
     * Positions come from the whole display size in pixels, not from this view's size. Integer
     * division truncates: with a width of 1080, the deltoids left margin is 1080 * 13 / 100 = 140.
     * The existing LayoutParams objects are changed in place while the view is still being built
     * in onCreateView.
     */
    private void setUpButtonCordinates(View v){
        WindowManager wm = (WindowManager) getParent().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        Button btn = (Button)v.findViewById(R.id.btn_deltoids);
        // A height of 1920 gives the deltoids a top margin of 1920 * 8 / 100 = 153. Every later
        // block follows the same width% / height% pattern with its own pair of numbers.
        int btnLeft = width * 13 / 100;
        int btnTop = height * 8 / 100;
        RelativeLayout.LayoutParams rel =(RelativeLayout.LayoutParams)btn.getLayoutParams();
        rel.setMargins(btnLeft, btnTop, 0, 0);

        Button btn1 = (Button)v.findViewById(R.id.btn_soleus);
        btnLeft = width * 40 / 100;
        btnTop = height * 50 / 100;
        RelativeLayout.LayoutParams rel1 =(RelativeLayout.LayoutParams)btn1.getLayoutParams();
        rel1.setMargins(btnLeft, btnTop, 0, 0);

        Button btn2 = (Button)v.findViewById(R.id.btn_biceps);
        btnLeft = width * 40 / 100;
        btnTop = height * 15 / 100;
        RelativeLayout.LayoutParams rel2 =(RelativeLayout.LayoutParams)btn2.getLayoutParams();
        rel2.setMargins(btnLeft, btnTop, 0, 0);

        Button btn3 = (Button)v.findViewById(R.id.btn_pectoralis);
        btnLeft = width * 28 / 100;
        btnTop = height * 10 / 100;
        RelativeLayout.LayoutParams rel3 =(RelativeLayout.LayoutParams)btn3.getLayoutParams();
        rel3.setMargins(btnLeft, btnTop, 0, 0);

        Button btn4 = (Button)v.findViewById(R.id.btn_tricepsb);
        btnLeft = width * 80 / 100;
        btnTop = height * 12 / 100;
        RelativeLayout.LayoutParams rel4 =(RelativeLayout.LayoutParams)btn4.getLayoutParams();
        rel4.setMargins(btnLeft, btnTop, 0, 0);

        Button btn5 = (Button)v.findViewById(R.id.btn_brachioradialis);
        btnLeft = width * 8 / 100;
        btnTop = height * 20 / 100;
        RelativeLayout.LayoutParams rel5 =(RelativeLayout.LayoutParams)btn5.getLayoutParams();
        rel5.setMargins(btnLeft, btnTop, 0, 0);

        Button btn6 = (Button)v.findViewById(R.id.btn_wrist);
        btnLeft = width * 5 / 100;
        btnTop = height * 25 / 100;
        RelativeLayout.LayoutParams rel6 =(RelativeLayout.LayoutParams)btn6.getLayoutParams();
        rel6.setMargins(btnLeft, btnTop, 0, 0);

        Button btn7 = (Button)v.findViewById(R.id.btn_rectus);
        btnLeft = width * 23 / 100;
        btnTop = height * 20 / 100;
        RelativeLayout.LayoutParams rel7 =(RelativeLayout.LayoutParams)btn7.getLayoutParams();
        rel7.setMargins(btnLeft, btnTop, 0, 0);

        Button btn8 = (Button)v.findViewById(R.id.btn_obliques);
        btnLeft = width * 33 / 100;
        btnTop = height * 23 / 100;
        RelativeLayout.LayoutParams rel8 =(RelativeLayout.LayoutParams)btn8.getLayoutParams();
        rel8.setMargins(btnLeft, btnTop, 0, 0);

        Button btn9 = (Button)v.findViewById(R.id.btn_adductors);
        btnLeft = width * 22 / 100;
        btnTop = height * 30 / 100;
        RelativeLayout.LayoutParams rel9 =(RelativeLayout.LayoutParams)btn9.getLayoutParams();
        rel9.setMargins(btnLeft, btnTop, 0, 0);

        Button btn10 = (Button)v.findViewById(R.id.btn_quadriceps);
        btnLeft = width * 35 / 100;
        btnTop = height * 35 / 100;
        RelativeLayout.LayoutParams rel10 =(RelativeLayout.LayoutParams)btn10.getLayoutParams();
        rel10.setMargins(btnLeft, btnTop, 0, 0);

        Button btn11 = (Button)v.findViewById(R.id.btn_trapezius);
        btnLeft = width * 73 / 100;
        btnTop = height * 5 / 100;
        RelativeLayout.LayoutParams rel11 =(RelativeLayout.LayoutParams)btn11.getLayoutParams();
        rel11.setMargins(btnLeft, btnTop, 0, 0);

        Button btn12 = (Button)v.findViewById(R.id.btn_rotator);
        btnLeft = width * 60 / 100;
        btnTop = height * 10 / 100;
        RelativeLayout.LayoutParams rel12 =(RelativeLayout.LayoutParams)btn12.getLayoutParams();
        rel12.setMargins(btnLeft, btnTop, 0, 0);

        Button btn13 = (Button)v.findViewById(R.id.btn_latissimus);
        btnLeft = width * 73 / 100;
        btnTop = height * 18 / 100;
        RelativeLayout.LayoutParams rel13 =(RelativeLayout.LayoutParams)btn13.getLayoutParams();
        rel13.setMargins(btnLeft, btnTop, 0, 0);

        Button btn14 = (Button)v.findViewById(R.id.btn_lowerb);
        btnLeft = width * 65 / 100;
        btnTop = height * 22 / 100;
        RelativeLayout.LayoutParams rel14 =(RelativeLayout.LayoutParams)btn14.getLayoutParams();
        rel14.setMargins(btnLeft, btnTop, 0, 0);

        Button btn15 = (Button)v.findViewById(R.id.btn_glutes);
        btnLeft = width * 72 / 100;
        btnTop = height * 27 / 100;
        RelativeLayout.LayoutParams rel15 =(RelativeLayout.LayoutParams)btn15.getLayoutParams();
        rel15.setMargins(btnLeft, btnTop, 0, 0);

        Button btn16 = (Button)v.findViewById(R.id.btn_abductors);
        btnLeft = width * 75 / 100;
        btnTop = height * 38 / 100;
        RelativeLayout.LayoutParams rel16 =(RelativeLayout.LayoutParams)btn16.getLayoutParams();
        rel16.setMargins(btnLeft, btnTop, 0, 0);

        Button btn17 = (Button)v.findViewById(R.id.btn_hamstrings);
        btnLeft = width * 63 / 100;
        btnTop = height * 35 / 100;
        RelativeLayout.LayoutParams rel17 =(RelativeLayout.LayoutParams)btn17.getLayoutParams();
        rel17.setMargins(btnLeft, btnTop, 0, 0);

        Button btn18 = (Button)v.findViewById(R.id.btn_gastrocnemius);
        btnLeft = width * 55 / 100;
        btnTop = height * 48 / 100;
        RelativeLayout.LayoutParams rel18 =(RelativeLayout.LayoutParams)btn18.getLayoutParams();
        rel18.setMargins(btnLeft, btnTop, 0, 0);
    }

    /**
     * Handles taps on a floating label. Its tag, set in the hotspot handler, is parsed back to the
     * muscle id. The name is looked up again through getMuscleName before the exercises fragment
     * is pushed.
     */
    private View.OnClickListener muscleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RelativeLayout rl = (RelativeLayout)v.getParent();
            int muscleId = Integer.parseInt(v.getTag().toString());

            FitnessByMuscleExercisesFragment frag = new FitnessByMuscleExercisesFragment();
            frag.setMuscleId(muscleId);
            frag.setMuscle(getMuscleName(muscleId)[0]);
            getParent().Push(frag, true);

            // Removes the label after the push, so it is gone when the user comes back to this
            // screen.
            rl.removeView(v);
        }
    };

    public class FitnessMuscleTag{
        public int muscleId;
        public String muscleName;
        public FitnessMuscleTag(int id, String text){
            this.muscleId = id;
            this.muscleName = text;
        }
    }

    /**
     * Opens a database instance, replaces categories with a fresh list of body parts, then
     * disposes the instance. A second call discards the earlier list.
     */
    public void refreshData()
    {
        //Create an instance of the database and pass it to each Data item
        Database DB = new Database(getParent());
        DataFitnessSearchExercises ex = new DataFitnessSearchExercises();
        categories = ex.getAllBodyParts(DB);
        DB.dispose();
    }



    /**
     * Scans categories linearly and returns the first row whose index 4 parses to muscleId, as
     * {name, id string}. For example, muscleId 7 matches a row with data[4] = "7" and returns
     * {data[0], "7"}. A row whose index 4 is not numeric throws NumberFormatException.
     */
    String[] getMuscleName(int muscleId){

        for(int i = 0; i < categories.size(); i++){
            String[] data = categories.get(i);
            if(Integer.parseInt(data[4]) ==  muscleId){
                return new String[]{data[0], data[4]};
            }


        }
        // The fallback when no row matches. The "-1" id stays parseable for callers that feed it
        // back into Integer.parseInt.
        return new String[]{"", "-1"};
    }


}

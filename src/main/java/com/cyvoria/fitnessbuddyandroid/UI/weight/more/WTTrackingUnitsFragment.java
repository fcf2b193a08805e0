/*
 * Lets the user pick weight units (lbs or kgs) and length units (inch or cm), and saves them
 * through Globals when Save is pressed. onCreateView checks the radio buttons that match the
 * stored units. The Save listener reads the four buttons back, writes the chosen unit strings and
 * pops the screen. WeightMoreFragment reads these stored strings on resume to build its Tracking
 * Units label.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class WTTrackingUnitsFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout base=(LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.activity_wt_unit_selection, null);

        LinearLayout content=(LinearLayout)base.findViewById(R.id.content);
        content.addView(view);
        
        setTitle("Tracking Units");

        TextView title=(TextView)view.findViewById(R.id.weight_title);
        title.setTypeface(Globals.getInstance().getFont(getParent()));
        TextView title1=(TextView)view.findViewById(R.id.length_title);
        title1.setTypeface(Globals.getInstance().getFont(getParent()));
        final RadioButton radiolbl=(RadioButton)view.findViewById(R.id.radiolbs);
        final RadioButton radiokgs=(RadioButton)view.findViewById(R.id.radiokgs);
        
        final RadioButton radioinch=(RadioButton)view.findViewById(R.id.radioinch);
        final RadioButton radiocm=(RadioButton)view.findViewById(R.id.radiocm);

        // Only a stored weight unit equal to "lbs", ignoring case, checks lbs; any other value,
        // including "kgs", selects kgs.
        if(Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs")){
            radiolbl.setChecked(true);
        }else {
            radiokgs.setChecked(true);
        }

        // Length works the other way round: only "cm" checks cm, and anything else falls back to
        // inch.
        if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("cm")){
            radiocm.setChecked(true);
        }else {
            radioinch.setChecked(true);
        }

        Button done=(Button)inflater.inflate(R.layout.bar_button, null);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32,getParent()));
        lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5,getParent()), 0);
        done.setLayoutParams(lp);

        done.setText("Save");
        navigationBar.getRightItem().addView(done);
        registerForContextMenu(done);

        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each button is tested separately, so if neither button of a pair is checked,
                // that unit keeps its stored value. The strings are written in lowercase, which
                // the case-insensitive checks above read back correctly.
                if(radiolbl.isChecked()){
                    Globals.getInstance().setWeightUnits(getParent(),"lbs");
                }
                if(radiokgs.isChecked()){
                    Globals.getInstance().setWeightUnits(getParent(),"kgs");
                }

                if(radioinch.isChecked()){
                    Globals.getInstance().setLengthUnits(getParent(),"inch");
                }
                if(radiocm.isChecked()){
                    Globals.getInstance().setLengthUnits(getParent(),"cm");
                }

                // Pop runs only after both units have been written.
                getParent().Pop();
            }
        });
        return base;
    }
}

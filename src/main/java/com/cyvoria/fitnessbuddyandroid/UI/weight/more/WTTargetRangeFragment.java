/*
 * Shows an editable target weight and saves it through Globals when the navigation bar's Save
 * button is pressed. onCreateView puts the inflated layout inside the base fragment's content
 * area. It labels the field with the current weight units, fills it with the stored target, and
 * adds a Save button to the bar's right item. On Save, an empty field or a value that
 * tryParseFloat turns into zero or less raises an alert. Otherwise the parsed value is stored and
 * this screen is popped off the parent's stack.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class WTTargetRangeFragment extends BaseFragment {
    /**
     * Held as a field so the Save listener can read what the user has typed at the moment of the
     * click.
     */
    EditText txtRange=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout base=(LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.activity_wt_targetrange, null);

        LinearLayout content=(LinearLayout)base.findViewById(R.id.content);
        content.addView(view);
        
        setTitle("WT Target Range");

        TextView title=(TextView)view.findViewById(R.id.cell_title);
        title.setTypeface(Globals.getInstance().getFont(getParent()));
        title.setText("Target Weight:("+Globals.getInstance().getWeightUnits(getParent())+")");
        txtRange=(EditText)view.findViewById(R.id.cell_text);
        // The field shows one decimal place, so a stored target of 72.46 appears as 72.5, and
        // saving without editing stores the rounded figure.
        txtRange.setText(String.format("%.1f", Globals.getInstance().getTargetWeight(getParent())));


        Button done=(Button)inflater.inflate(R.layout.bar_button, null);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32,getParent()));
        lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5,getParent()), 0);
        done.setLayoutParams(lp);

        done.setText("Save");
        navigationBar.getRightItem().addView(done);
        registerForContextMenu(done);

        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(txtRange.getText().length()<1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Error");
                    builder.setMessage("Please enter value of weight.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK",null);
                    builder.show();
                }else if(Globals.getInstance().tryParseFloat(txtRange.getText().toString())<=0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Error");
                    builder.setMessage("Please enter valid value.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK",null);
                    builder.show();
                }else{
                    Globals.getInstance().setTargetWeight(getParent(),Globals.getInstance().tryParseFloat(txtRange.getText().toString()));
                    getParent().Pop();
                }
            }
        });
        return base;
    }

}

/*
 * Shows a dialog with a single-choice list of the two fixed options and preselects the current
 * value. Tapping a row updates value, Set passes value to the IMyInfo listener, and Cancel calls
 * its cancel method. Both buttons dismiss the dialog. The listener must be set before either
 * button is tapped, because both handlers call it directly.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.common.selectAdapter;

import java.util.ArrayList;

public class FB_WTGenderPickerDialogue extends DialogFragment {
    ListView mainMenu = null;

    /**
     * Static, so it is shared by every instance. It is filled on the first view creation only, and
     * the size check stops later openings from adding the options again.
     */
    private static final ArrayList<String> arrayValues = new ArrayList<String>();
    String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public IMyInfo getMyInfoListner() {
        return myInfoListner;
    }

    public void setMyInfoListner(IMyInfo myInfoListner) {
        this.myInfoListner = myInfoListner;
    }

    protected IMyInfo myInfoListner = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setTitle("Please select ");

        View view = inflater.inflate(R.layout.gender_picker, null);
        if(arrayValues.size()<1) {
            arrayValues.add("Male");
            arrayValues.add("Female");
        }
        mainMenu = (ListView)view.findViewById(R.id.lv_select);
        mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a tap changes value, so Set without a tap sends the preset value.
                value  = arrayValues.get(position);
            }
        });
        mainMenu.setAdapter(new selectAdapter(getActivity(),arrayValues));
        // If value matches neither option, for example the empty default, indexOf returns -1.
        mainMenu.setItemChecked(arrayValues.indexOf(value), true);
        Button Set = (Button) view.findViewById(R.id.buttonSet);
        Button Cancel = (Button) view.findViewById(R.id.buttonCancel);

        Set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myInfoListner.MyInfo_onSet(FB_WTGenderPickerDialogue.this.value);
                FB_WTGenderPickerDialogue.this.dismiss();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myInfoListner.MyInfo_onCancel();
                FB_WTGenderPickerDialogue.this.dismiss();
            }
        });

        return view;
    }


}

/*
 * A dialog with two number pickers, feet 1 to 8 and inches 0 to 11, starts from the stored profile
 * height and hands the chosen height or a cancel to the listener, then closes itself. The height
 * string is split on its dot when read and joined with a dot when written, so the two parts
 * round-trip as whole numbers, not as a decimal.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserProfile;

/**
 * Height picker in feet and inches. Set returns the height in the profile's form "feet.inches",
 * e.g. "5.10" for 5'10", through IMyInfo; it opens on the profile's current height.
 */
public class FB_WTHeightPickerDialogue extends DialogFragment {
    /**
     * Both buttons report to this listener, so it is set before the dialog is shown.
     */
    protected IMyInfo myInfoListner = null;

    public void setMyInfoListner(IMyInfo myInfoListner) {
        this.myInfoListner = myInfoListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setTitle("Please select ");

        View view = inflater.inflate(R.layout.height_picker, null);
        final NumberPicker feet = (NumberPicker) view.findViewById(R.id.picker_feet);
        final NumberPicker inches = (NumberPicker) view.findViewById(R.id.picker_inches);
        feet.setMinValue(1);
        feet.setMaxValue(8);
        inches.setMinValue(0);
        inches.setMaxValue(11);

        // 5 feet is the starting value when the profile holds no height.
        feet.setValue(5);
        String height = UserProfile.getInstance().getHeight();
        if (height != null && height.length() > 0) {
            // The dot is escaped because split takes a regex; "5.10" gives feet 5 and inches 10,
            // and "6" sets only feet.
            String[] h = height.split("\\.");
            feet.setValue(Integer.parseInt(h[0]));
            if (h.length > 1)
                inches.setValue(Integer.parseInt(h[1]));
        }

        Button Set = (Button) view.findViewById(R.id.buttonSet);
        Button Cancel = (Button) view.findViewById(R.id.buttonCancel);

        Set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inches are not zero-padded: 5 feet 1 inch is sent as "5.1", which reads back as
                // inches 1 because the parts are split, not parsed as a decimal.
                myInfoListner.MyInfo_onSet(feet.getValue() + "." + inches.getValue());
                FB_WTHeightPickerDialogue.this.dismiss();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myInfoListner.MyInfo_onCancel();
                FB_WTHeightPickerDialogue.this.dismiss();
            }
        });

        return view;
    }
}

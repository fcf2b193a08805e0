/*
 * Shows a dialog for editing a note, prefilled with the note set by the caller. Set sends the
 * edited text to the INotes listener, and Cancel calls INotes_onCancel; both then dismiss. The
 * listener must be set before either button is tapped.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvoria.fitnessbuddyandroid.R;

public class FB_WTNotesDialogue extends DialogFragment {
    INotes listener;
    String note;

    public INotes getListener() {
        return listener;
    }

    public void setListener(INotes listener) {
        this.listener = listener;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setTitle("Notes ");

        View view = inflater.inflate(R.layout.dialog_bp_notes, null);

        Button Set = (Button)view.findViewById(R.id.buttonSet);
        Button Cancel = (Button)view.findViewById(R.id.buttonCancel);

        final EditText notes = (EditText)view.findViewById(R.id.addr_edittext);
        notes.setText(note);
        Set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the current text as typed, which may be empty.
                listener.INotes_onSet(notes.getText().toString());
                FB_WTNotesDialogue.this.dismiss();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.INotes_onCancel();
                FB_WTNotesDialogue.this.dismiss();
            }
        });

        return view;
    }
    /**
     * The result of the notes dialog: the final text on Set, or just a notice on Cancel.
     */
    public interface INotes{
        void INotes_onSet(String notesString);
        void INotes_onCancel();
    }
}

/*
 * Shows a title-less dialog that lists the user's saved favorite workouts from the database and
 * reports the choice to a listener supplied by the caller. The list is read once, when the view is
 * built. Tapping a row records that favorite, and the save button passes it to workout_onSave and
 * then closes the dialog. If nothing is picked, save only shows a toast and the dialog stays open.
 * Cancel calls workout_onCancel and closes the dialog. The listener must be set through
 * setWorkoutListener before either button is pressed, because both buttons call it directly.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.workout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class WorkoutDialogueFragment  extends DialogFragment {
    private IWorkoutDialogueResult workoutListener;

    /**
     * Callback the host implements; each press of save (with a selection) or cancel calls exactly
     * one of these methods, just before the dialog dismisses itself.
     */
    public interface IWorkoutDialogueResult {
        void workout_onSave(DataFitnessFavorite workout);
        void workout_onCancel();
    }

    ListView mainMenu = null;
    ArrayList<DataFitnessFavorite> favList;
    /**
     * Stays null until a row is tapped; the save button checks it to decide between reporting the
     * choice and showing a warning.
     */
    DataFitnessFavorite selectedItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets setStyle pick the default theme that goes with the chosen style.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View viewMain = inflater.inflate(R.layout.dialogue_workout_list, null);

        // Load all favorite workouts
        Database DB = new Database(getActivity());
        DataFitnessFavorite fav = new DataFitnessFavorite();
        favList = fav.getAllFavorites(DB);
        // The connection is released right after the single read, and favList keeps the loaded
        // objects for as long as the view exists.
        DB.dispose();

        mainMenu = (ListView)viewMain.findViewById(R.id.listview_workout);
        mainMenu.setVerticalFadingEdgeEnabled(false);
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes favList directly, which works because the adapter below is
                // built on this same list in the same order.
                selectedItem = favList.get(position);
            }
        });
        mainMenu.setAdapter(new WorkoutAdapter(getActivity(), favList));


        Button btn_save = (Button)viewMain.findViewById(R.id.btn_add);

        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedItem != null) {
                    workoutListener.workout_onSave(selectedItem);
                    dismiss();
                } else
                    Toast.makeText(getActivity(), "Please select a workout", Toast.LENGTH_SHORT).show();
            }
        });

        Button btn_cancel = (Button)viewMain.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                workoutListener.workout_onCancel();
                dismiss();
            }
        } );


        return viewMain;
    }



    /**
     * Reuses the platform's single-choice row layout so each item shows a check mark, then
     * restyles the row for each position.
     */
    class WorkoutAdapter extends ArrayAdapter<DataFitnessFavorite>
    {
        private final Context context;
        private final ArrayList<DataFitnessFavorite> values;

        public WorkoutAdapter(Context context, ArrayList<DataFitnessFavorite> values) {
            super(context, android.R.layout.simple_list_item_single_choice, values);
            this.context = context;
            this.values = values;
        }


        class ViewHolder {
            protected TextView text;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            // super.getView inflates or recycles simple_list_item_single_choice, whose root is a
            // CheckedTextView, so the cast holds; the text the base class set from toString is
            // replaced below with favorite_name.
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);

            DataFitnessFavorite f = values.get(position);


            view.setTypeface(Globals.getInstance().getFont(context));
            // Colors are fixed to black on white here, so they do not depend on the dialog theme.
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.WHITE);
            view.setText(f.favorite_name);

            return view;
        }

    }

    public IWorkoutDialogueResult getWorkoutListener() {
        return workoutListener;
    }

    public void setWorkoutListener(IWorkoutDialogueResult workoutListener) {
        this.workoutListener = workoutListener;
    }
}

/*
 * Shows a closable screen with the action bar hidden, listing five fixed premium-feature texts.
 * onCreate wires the close button to finish and attaches ProgramAdapter, which builds one row per
 * string and reuses recycled rows through a ViewHolder kept in each view's tag.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class Programm_Detail_Activity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the close and listview ids that are looked up below.
        setContentView(R.layout.fragment_fitnesspremium);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.listview);
        ProgramAdapter adapter = new ProgramAdapter(this);
        list.setAdapter(adapter);
    }

    /**
     * Shows one row per fitnessPremium entry; getItem and getItemId return null and 0 for every
     * position, so rows are told apart only by position.
     */
    class ProgramAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        String[] fitnessPremium = {"Exclusive Premium Programs each with its own unique goal to satisfy all your fitness needs",
                "Unlock all your Freeplay Playpen workouts & all future sessions",
                "Dynamic motivational voice guidance for all workouts",
                "Email workout summaries with health & training tips to keep you on target",
                "HD videos and priority support"};

        Context context;

        ProgramAdapter(Context c) {
            context = c;
            // The inflater is fetched once here and reused for every new row.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fitnessPremium.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // New rows are inflated and get a holder; recycled rows reuse the holder stored in
            // their tag, skipping the findViewById lookups. Example: position 0 shows the first
            // string.
            if (convertView == null) {

                // With a null parent, layout params from the ListView are not applied to the
                // inflated row.
                vi = inflater.inflate(R.layout.cell_program_detail, null);

                holder = new ViewHolder();


                holder.workoutName = (TextView) vi.findViewById(R.id.txt);
                // The checkmark view is stored but not changed in getView, so it shows as the row
                // layout defines it.
                holder.image = (ImageView) vi.findViewById(R.id.checkmark);

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.workoutName.setText(fitnessPremium[position]);

            return vi;
        }

        class ViewHolder {
            TextView workoutName;
            ImageView image;
        }
    }
}

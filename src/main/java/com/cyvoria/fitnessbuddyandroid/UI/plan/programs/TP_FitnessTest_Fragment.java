/*
 * Shows a schedule's fitness test history as a table: one list row per test exercise with up to
 * four rep readings, a header with the dates of the first exercise's readings and a footer with
 * per-column rep totals. onCreateView builds the list with its header and footer once and reuses
 * the view afterwards. refreshData loads the exercises and their logs from the database for the
 * current schedule id, wraps each pair in FittestData, hands them to WorkoutFittestAdapter and
 * fills the header and footer. Readings past the fourth are not shown anywhere.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataFitnessTestLog;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

public class TP_FitnessTest_Fragment extends BaseFragment {
    View view;
    ListView detailList;
    WorkoutFittestAdapter adapter;
    View header;
    View footer;
    TextView fittestDate;
    TextView fittestDate2;
    TextView fittestDate3;
    TextView fittestDate4;
    TextView overallCount;
    TextView overallCount2;
    TextView overallCount3;
    TextView overallCount4;
    /**
     * Pairs an exercise with its test logs; each log index is one table column.
     */
    private class FittestData
    {
        DataFitnessExercise exercise;
        ArrayList<DataFitnessTestLog> logs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a later call the cached view is detached from its old parent and returned as is, so
        // the header, footer and data are not rebuilt.
        if(view!=null){
            // Remove the view from the parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        setTitle("Plan Fittest");
        showBack();

        view = inflater.inflate(R.layout.fragment_fitnesstest, null);
        detailList = (ListView)view.findViewById(R.id.listview_workout_fitnessworkout);
        // The header and footer are inflated with the parent activity's inflater and added to the
        // ListView once.
        header = getParent().getLayoutInflater().inflate(R.layout.header_fittest,null);
        fittestDate = (TextView)header.findViewById(R.id.cell_fittest_date);
        fittestDate2 = (TextView)header.findViewById(R.id.cell_fittest_date2);
        fittestDate3 = (TextView)header.findViewById(R.id.cell_fittest_date3);
        fittestDate4 = (TextView)header.findViewById(R.id.cell_fittest_date4);
        // false makes the header row unselectable.
        detailList.addHeaderView(header,null,false);
        header.setClickable(false);

        footer = getParent().getLayoutInflater().inflate(R.layout.footer_fittest,null);
        overallCount = (TextView)footer.findViewById(R.id.cell_overall_count);
        overallCount2 = (TextView)footer.findViewById(R.id.cell_overall_count2);
        overallCount3 = (TextView)footer.findViewById(R.id.cell_overall_count3);
        overallCount4 = (TextView)footer.findViewById(R.id.cell_overall_count4);
        detailList.addFooterView(footer);
        header.setClickable(false);
        refreshData();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onBackPressed(){
        getParent().Pop();
        return false;
    }

    void refreshData(){
        ArrayList<FittestData> _data = new ArrayList<>();

        Database DB = new Database(getParent());
        DataFitnessTestLog log = new DataFitnessTestLog();
        // Both the exercise list and each exercise's history use the schedule id from
        // ProgramEngine. A null list leaves the ListView without an adapter and the header and
        // footer untouched.
        ArrayList<DataFitnessExercise> exercises = log.getExercisesForSchedule(ProgramEngine.getInstance().getScheduleId(getParent()),DB);
        if(exercises !=null)
        {
            for(DataFitnessExercise ex : exercises)
            {
                 ArrayList<DataFitnessTestLog> logs =log.getHistoryData(ProgramEngine.getInstance().getScheduleId(getParent()),ex.ex_id, DB);
                 FittestData _fittestData = new FittestData();
                 _fittestData.exercise = ex;
                 _fittestData.logs = logs;
                 _data.add(_fittestData);
            }
            exercises.clear();
            adapter = new WorkoutFittestAdapter(getParent(),_data);
            detailList.setAdapter(adapter);
            // With no exercises the empty adapter is set, but the header and footer keep their
            // layout text.
            if (_data.isEmpty()) {
                return;
            }

            //update header with log dates
            FittestData logs = _data.get(0);
            // Header dates come from the first exercise's logs only; each shows reading_on as
            // MM/dd in that log's own time zone.
            ArrayList<DataFitnessTestLog> _logs = logs.logs;
            for(int i=0;i<_logs.size();i++)
            {
                switch (i)
                {
                    case 0:
                        fittestDate.setText(TP_Global.getInstance().getFormatedDateString(_logs.get(i).reading_on,"MM/dd",_logs.get(i).time_zone));
                        break;
                    case 1:
                        fittestDate2.setText(TP_Global.getInstance().getFormatedDateString(_logs.get(i).reading_on,"MM/dd",_logs.get(i).time_zone));
                        break;
                    case 2:
                        fittestDate3.setText(TP_Global.getInstance().getFormatedDateString(_logs.get(i).reading_on,"MM/dd",_logs.get(i).time_zone));
                        break;
                    case 3:
                        fittestDate4.setText(TP_Global.getInstance().getFormatedDateString(_logs.get(i).reading_on,"MM/dd",_logs.get(i).time_zone));
                        break;
                }
            }
            int i=0;
            // Column k totals the reps at log index k over all exercises, skipping exercises with
            // fewer logs: logs A [10, 12] and B [8] give 18 and 12. The column count follows the
            // first exercise's log count.
            for(int k=0;k<_logs.size();k++) {
                int repcount = 0;
                for (int j = 0; j < _data.size(); j++) {
                    // The bounds check lets other exercises have fewer readings than the first
                    // one.
                    if (i < _data.get(j).logs.size()) {
                        repcount += _data.get(j).logs.get(i).reps;
                    }
                }
                switch (k)
                {
                    case 0:
                        overallCount.setText(String.format("%d",repcount));
                        break;
                    case 1:
                        overallCount2.setText(String.format("%d",repcount));
                        break;
                    case 2:
                        overallCount3.setText(String.format("%d",repcount));
                        break;
                    case 3:
                        overallCount4.setText(String.format("%d",repcount));
                        break;
                }
                i++;
            }
        }
    }

    class WorkoutFittestAdapter extends BaseAdapter {
        Context context;
        private  LayoutInflater inflater=null;
        ArrayList<FittestData> _fittestData;


        WorkoutFittestAdapter(Context c, ArrayList<FittestData> fittestData){
            context = c;
            _fittestData = fittestData;
            inflater = (LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts only exercise rows; the header and footer are added by the ListView itself.
            return this._fittestData.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads _fittestData by position directly, so getItem and getItemId return
            // fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder;
            // New cells get a ViewHolder stored as their tag; recycled cells reuse it and skip the
            // findViewById lookups.
            if(convertView==null) {
                vi = inflater.inflate(R.layout.cell_program_fittest, null);
                holder = new ViewHolder();
                holder.workoutName = (TextView) vi.findViewById(R.id.cell_workout_name);
                holder.workoutCount = (TextView) vi.findViewById(R.id.cell_workout_count);
                holder.workoutCount2 = (TextView) vi.findViewById(R.id.cell_workout_count2);
                holder.workoutCount3 = (TextView) vi.findViewById(R.id.cell_workout_count3);
                holder.workoutCount4 = (TextView) vi.findViewById(R.id.cell_workout_count4);

                vi.setTag(holder);

            } else
                holder = (ViewHolder) vi.getTag();

            FittestData logs = _fittestData.get(position);
            DataFitnessExercise exercise= logs.exercise;
            // Recycled cells may still hold a previous row's counts, so all four are cleared
            // before filling; columns without a log stay blank.
            holder.workoutCount.setText("");
            holder.workoutCount2.setText("");
            holder.workoutCount3.setText("");
            holder.workoutCount4.setText("");
            ArrayList<DataFitnessTestLog> _logs = logs.logs;
            for(int i=0;i<_logs.size();i++)
            {
                switch (i)
                {
                    case 0:
                        holder.workoutCount.setText(String.format("%d",_logs.get(i).reps));
                        break;
                    case 1:
                        holder.workoutCount2.setText(String.format("%d",_logs.get(i).reps));
                        break;
                    case 2:
                        holder.workoutCount3.setText(String.format("%d",_logs.get(i).reps));
                        break;
                    case 3:
                        holder.workoutCount4.setText(String.format("%d",_logs.get(i).reps));
                        break;
                }
            }
            // strip the word Bodyweight from the exercise name
            holder.workoutName.setText(exercise.exercise_name.replace("Bodyweight", ""));
            return vi;
        }

        class ViewHolder{
            TextView workoutName;
            TextView workoutCount;
            TextView workoutCount2;
            TextView workoutCount3;
            TextView workoutCount4;
        }
    }
}

/*
 * Builds the weight section's More screen, an expandable list with one Preferences group that
 * stays expanded and whose rows open the target weight and tracking units screens. onCreateView
 * only inflates the layout. The list is built in onResume, which recomputes the row labels from
 * the current units and calls refreshData to attach a fresh MoreAdapter. MoreAdapter reads the
 * groups and children arrays, and the child click handler maps row positions to the fragments it
 * pushes, so the two must stay in the same order.
 */
package com.cyvoria.fitnessbuddyandroid.UI.weight.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;

public class WeightMoreFragment extends BaseFragment {
    /**
     * Kept as a field so refreshData, which runs after onCreateView, can find the list view inside
     * the inflated layout.
     */
    LinearLayout mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout base=(LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        mainView=(LinearLayout)inflater.inflate(R.layout.activity_wt_more, null);

        LinearLayout content=(LinearLayout)base.findViewById(R.id.content);
        content.addView(mainView);
        
        setTitle("More");
        return base;
    }

    /* Wraps a list row and caches its title view */
    class MoreItemWrapper {
        private TextView title=null;
        private View row=null;

        public MoreItemWrapper(View r) {
            row=r;
        }

        public void populateFrom(String s) {
            getTitle().setText(s);
        }

        /**
         * The title view is looked up and given the app font on first use only; later calls reuse
         * the cached view.
         */
        TextView getTitle() {
            if (title==null) {
                title=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }
            return (title);
        }

    }

    private MoreAdapter adapter = null;
    /**
     * The length of this array sets how many groups the adapter reports and how many groups
     * refreshData expands.
     */
    private String[] groups = { "Preferences"};
    /**
     * Set in onResume before refreshData creates the adapter that reads it.
     */
    private String[][] children = null;

    @Override
    public void onResume() {
        super.onResume();
        // Any stored length unit other than "inch" shows as "cms". For example, kgs with cm gives
        // "Tracking Units: kgs/cms", and lbs with inch gives "Tracking Units: lbs/ft,inch".
        String length="cms";
        if(Globals.getInstance().getLengthUnits(getParent()).equalsIgnoreCase("inch")){
            length="ft,inch";
        }


        // Rebuilt on every resume so the label reflects units just saved in the tracking units
        // screen.
        children = new String[][] { {"Custom Target Range", "Tracking Units: "+Globals.getInstance().getWeightUnits(getParent())+"/"+length}};

        refreshData();
    }

    ArrayList<String[]> categories;

    /**
     * Creates a new adapter each time rather than updating the old one, so the list picks up the
     * rebuilt children array.
     */
    private void refreshData(){

        // The database is disposed as soon as the categories have been read into the categories
        // field.
        Database DB=new Database(getParent()) ;
        categories=new DataFitnessSearchExercises().getAllCategories(DB);
        DB.dispose();


        ExpandableListView mainMenu=(ExpandableListView)mainView.findViewById(R.id.listview_more);
        adapter=new MoreAdapter();
        mainMenu.setVerticalFadingEdgeEnabled(true);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);
        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true for an expanded group consumes the click so the group cannot
                // collapse. A collapsed group returns false, and the list then expands it by
                // default.
                return parent.isGroupExpanded(groupPosition);
            }
        });

        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Fragment fg;

                // Positions follow the children array: row 0 opens the target weight screen, row 1
                // opens the units screen, and any other position does nothing.
                switch (groupPosition) {
                    case 0:
                        switch (childPosition) {
                            case 0:
                                fg=new WTTargetRangeFragment();
                                getParent().Push(fg,true);
                                break;
                            case 1:
                                fg=new WTTrackingUnitsFragment();
                                getParent().Push(fg,true);
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // Expands every group once the adapter is set, so the rows are visible without a tap.
        for(int i=0;i<groups.length;i++)
            mainMenu.expandGroup(i);
    }

    /* Create an adapter to be used as the base data source which works in conjunction with the list view.*/
    class MoreAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return (children[groupPosition][childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the positions themselves, which hasStableIds declares stable; this holds
            // because rows never change order within one adapter.
            return (childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return (children[groupPosition].length);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return (groups[groupPosition]);
        }

        @Override
        public int getGroupCount() {
            return (groups.length);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (groupPosition);
        }


        /**
         * Builds a new label, 50 high as converted by convertToPixels, on each call; group headers
         * ignore convertView and get a fresh label every time.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Globals.getInstance().convertToPixels(50,getParent()));

            TextView textView = new TextView(getParent());
            textView.setLayoutParams(lp);

            textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
            textView.setTextSize(13.0f);
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.label));
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(0, 0, 0, 0);
            return textView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());

            return textView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled rows carry their MoreItemWrapper in the view tag, so only newly inflated
            // rows create one.
            View row=convertView;
            MoreItemWrapper wrapper=null;

            if (row==null) {
                row=getParent().getLayoutInflater().inflate(R.layout.cell_gradient_simple_1, null);
                wrapper=new MoreItemWrapper(row);
                row.setTag(wrapper);
            }else{
                wrapper=(MoreItemWrapper)row.getTag();
            }

            String s=(String)getChild(groupPosition,childPosition);
            wrapper.populateFrom(s);

            // The background follows the row's place in its group. A lone row gets the single
            // shape; otherwise the first row is top, the last is bottom and the rest are middle.
            // With the current two rows, row 0 is top and row 1 is bottom.
            if((childPosition==0)&&(isLastChild))
                row.setBackgroundResource(R.drawable.ic_cell_gradient_single);
            else
                if(childPosition==0){
                    row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
                }else
                    if(isLastChild)
                        row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
                    else
                        row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            return(row);
        }



    }
}

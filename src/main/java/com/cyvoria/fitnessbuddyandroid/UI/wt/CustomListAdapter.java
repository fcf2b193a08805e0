/*
 * Supplies ruler cells for a list, ten cells for each whole unit from min up to max. Cell i stands
 * for the value min + i/10. Whole values show long tick bars at the top and bottom, and the other
 * cells show short ones. Each cell is a width-capped RelativeLayout built in code, with its bars
 * cached in a Holder stored as the view's tag.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class CustomListAdapter extends BaseAdapter {
    Context context;
    /**
     * Public, so callers can store the position that getCurrentPosition returns.
     */
    public int currPosition = 0;
    int min , max;
    int layoutId;
    Holder holder;
    public CustomListAdapter(Context context, int textViewResourceId, int _min , int _max){
        super();
        this.context = context;
        min = _min;
        max = _max;
    }
    @Override
    public int getCount() {
        // Ten cells per unit; for example min 40 and max 45 give 50 cells.
        return (max-min)*10;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    public View view ;
    @Override
    public String getItem(int index) {
        // Returns the index itself as text, not the ruler value.
        return String.format("%d",index);
    }

    @Override
    public View getView(int i, View viewa, ViewGroup viewGroup) {

        // A cell is built only when there is no recycled view. It has a label and four black bars
        // of width convertToPixels(1): long bars of height 30 and short bars of height 10, one of
        // each pinned to the top and to the bottom.
        if (viewa == null) {
            BoundedLinearLayout rootLayout = new BoundedLinearLayout(context);
            rootLayout.setClipChildren(false);
            rootLayout.setClipToPadding(false);
            // The cell width is convertToPixels(10), the same value BoundedLinearLayout caps to.
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams( Globals.getInstance().convertToPixels(10,context),  ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tv1 = new TextView(context);
            // This label text is replaced with an empty string every time the cell is bound below.
            tv1.setText(String.format("%d", min+i));
            tv1.setTextSize(40);
            RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_text.setMargins(0,10,0,0);
            tv1.setLayoutParams(params_text);
            tv1.setTextColor(Color.BLACK);

            rootLayout.addView(tv1);
            holder = new Holder();
            LinearLayout lmajor = new LinearLayout(context);
            lmajor.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams params_major = new RelativeLayout.LayoutParams(Globals.getInstance().convertToPixels(1,context), Globals.getInstance().convertToPixels(30,context));
            params_major.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lmajor.setLayoutParams(params_major);
            rootLayout.addView(lmajor);
            holder.majorTick = lmajor;

            LinearLayout lmajor1 = new LinearLayout(context);
            lmajor1.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams params_major1 = new RelativeLayout.LayoutParams(Globals.getInstance().convertToPixels(1,context), Globals.getInstance().convertToPixels(30,context));
            params_major1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lmajor1.setLayoutParams(params_major1);
            rootLayout.addView(lmajor1);
            holder.majorTickTop = lmajor1;

            LinearLayout lminor = new LinearLayout(context);
            lminor.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams params_minor = new RelativeLayout.LayoutParams(Globals.getInstance().convertToPixels(1,context),Globals.getInstance().convertToPixels(10,context));
            params_minor.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lminor.setLayoutParams(params_minor);
            rootLayout.addView( lminor);
            holder.minorTick = lminor;

            LinearLayout lminor1 = new LinearLayout(context);
            lminor1.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams params_minor1 = new RelativeLayout.LayoutParams(Globals.getInstance().convertToPixels(1,context),Globals.getInstance().convertToPixels(10,context));
            params_minor1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lminor1.setLayoutParams(params_minor1);
            rootLayout.addView( lminor1 );
            holder.minorTickTop = lminor1;
            holder.title = tv1;
            // The Holder is stored in the tag so recycled cells can reach their bars without
            // searching the view tree.
            rootLayout.setTag(holder);
            viewa = rootLayout;
        }
        else{
            view = (BoundedLinearLayout) viewa;
            holder = (Holder) view.getTag();
        }

        String value =String.format("%d",min+i);
        // Example: with min 40, i = 20 gives 42.0, a long tick, and i = 23 gives 42.3, a short
        // tick.
        float i1 = min + (i+0f)/10;
        // Every tenth cell, from the first one, lands on a whole value.
        if(i1%1 == 0){ //Major Tick
            holder.title.setText("");
            holder.majorTick.setVisibility(View.VISIBLE);
            holder.majorTickTop.setVisibility(View.VISIBLE);
            holder.minorTick.setVisibility(View.GONE);
            holder.minorTickTop.setVisibility(View.GONE);
        }
        else{
            holder.title.setText("");
            holder.majorTick.setVisibility(View.GONE);
            holder.majorTickTop.setVisibility(View.GONE);
            holder.minorTick.setVisibility(View.VISIBLE);
            holder.minorTickTop.setVisibility(View.VISIBLE);
        }
        Log.v("Test",i1+"");
        return viewa;
    }

    private class Holder{
        public View majorTick;
        public View majorTickTop;
        public View minorTick;
        public View minorTickTop;
        public TextView title;
    }

    /**
     * A RelativeLayout whose measured width is capped at mBoundedWidth.
     */
    public class BoundedLinearLayout extends RelativeLayout {

        private final int mBoundedWidth ;
        private final int mBoundedHeight ;

        public BoundedLinearLayout(Context context) {
            super(context);
            mBoundedWidth = Globals.getInstance().convertToPixels(10,context);
            mBoundedHeight = 0;
        }

        public BoundedLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The XML constructor uses a cap of 10 as given, without calling convertToPixels.
            mBoundedWidth = 10;
            mBoundedHeight = 0;

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Only shrinks the width: the cap must be positive and smaller than the offered size,
            // and the original measure mode is kept. For example, 300 offered with a cap of 30
            // gives a spec of 30.
            if(mBoundedWidth > 0 && mBoundedWidth < measuredWidth) {
                final int measureMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, measureMode);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int getCurrentPosition(){
        return currPosition;
    }
}

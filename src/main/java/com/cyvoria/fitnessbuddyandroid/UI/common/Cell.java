package com.cyvoria.fitnessbuddyandroid.UI.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyvoria.fitnessbuddyandroid.R;

import java.util.Date;

/**
 * One day square of a month grid: draws its background bitmap, the day number centred in mBound,
 * and a dot below the number when hasData is set.
 */
public class Cell {
	private static final String TAG = "Cell";
	protected Rect mBound = null;
	protected Bitmap backBitmap = null;
	private boolean Selected = false;
	protected int mDayOfMonth = 1;
	protected int mMonth = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG
			| Paint.ANTI_ALIAS_FLAG);
	protected Paint pPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG
			| Paint.ANTI_ALIAS_FLAG);
	boolean hasData = false;
	int dx, dy;
	protected Context context;

	
	
	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean isSelected) {
		Selected = isSelected;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public Cell(int dayOfMon, int month, Rect rect,float textSize,Context c) {
		this(dayOfMon,month, rect, textSize,false, c);
	}

	public Cell(int dayOfMon, int month, Rect rect, float textSize,boolean bold,Context c) {
		context=c;
		mDayOfMonth = dayOfMon;
		// Month is 0-11, as in java.util.Date and Calendar, not 1-12.
		mMonth = month;// The number of the month this object has
				// Will be 0-11, just like in the java Date/Calendar; not 1-12.
		mBound = rect;
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.rgb(74,73,74));
		pPaint.setColor(Color.rgb(74,73,74));
		if (bold)
			mPaint.setFakeBoldText(true);
		backBitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.calandar_cell); // decodes the imagefile into a Bitmap Class
		// Half the text width, subtracted from centerX so the number is centred horizontally; for
		// example, 40 px wide text gives dx 20.
		dx=(int)mPaint.measureText(String.valueOf(mDayOfMonth))/2; // the number draws up from the left bottom
		// A third of the text height is added to centerY so the baseline sits below the centre and
		// the digits look vertically centred.
		dy=(int)(-mPaint.ascent() + mPaint.descent())/3; // the number draws up from the left bottom 
	}

	protected void draw(Canvas canvas) {
		// The selected state sets both paints to white for this draw and restores them afterwards.
		int mColor = mPaint.getColor();
		int pColor = pPaint.getColor();
		if (isSelected()){
			pPaint.setColor(Color.WHITE);
			mPaint.setColor(Color.WHITE);
			Bitmap bitmapselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.calandar_cell_selected); // decodes the imagefile into a Bitmap Class
			canvas.drawBitmap(bitmapselected, null, mBound, null);
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX()-dx, mBound.centerY()+dy, mPaint);
		}
		else {
			canvas.drawBitmap(backBitmap, null, mBound, null);
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX()-dx, mBound.centerY()+dy, mPaint);
		}
		if(hasData) {
			pPaint.setStrokeWidth(4);
			// The data dot sits two dy below the centre, under the day number, and uses pPaint
			// with radius 3.
			canvas.drawCircle(mBound.centerX(), mBound.centerY()+(dy*2), 3, pPaint);
		}
		mPaint.setColor(mColor);
		pPaint.setColor(pColor);
	}
	public Date getdDate(){
		// Uses the current year with the deprecated Date(year, month, day) constructor, in which
		// year counts from 1900 and month is 0-11.
		return new Date(new Date().getYear(),mMonth,mDayOfMonth);	
	}
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}
}

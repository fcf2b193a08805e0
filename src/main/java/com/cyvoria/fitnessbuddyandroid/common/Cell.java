/*
 * Draws one calendar day cell onto a Canvas inside its bound rectangle: a background bitmap (a
 * separate image when selected), the day number centred using offsets computed once in the
 * constructor, and a small dot under the number when hasData is set. It also turns the day and
 * month into a Date in the current year and answers hit tests against its bound. Callers set the
 * selected and data flags before each draw call, since draw reads them every time.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.Date;

public class Cell{
	private static final String TAG = "Cell";
	protected Rect mBound = null;
	protected Bitmap backBitmap = null;
	private boolean Selected = false;
	
	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		this.Selected = selected;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	protected int mDayOfMonth = 1;
	protected int mMonth = 1;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG  |  
            Paint.SUBPIXEL_TEXT_FLAG);
	
	protected Paint pPaint = new Paint(Paint.ANTI_ALIAS_FLAG  |  
            Paint.SUBPIXEL_TEXT_FLAG);

	// whether a marker dot is drawn below the day number
	boolean hasData = false;
	
	protected Context context = null;

	/**
	 * The text offsets dx and dy are computed once here from the day number and text size, so
	 * changing the text later would not re-centre the number.
	 */
	public Cell(int dayOfMon, int month,Rect rect, float textSize,boolean isBlod,Context ctx)
	{
		this.context =ctx; 
		this.mDayOfMonth = dayOfMon;
		this.mMonth=month;
		this.mBound = rect;
		mPaint.setTypeface(Globals.getInstance().getFontBold(ctx));
		mPaint.setTextSize(textSize);
		
		 // The gradient runs vertically from y 0 to 20 in canvas coordinates with CLAMP tiling, so
		 // text drawn below y 20 takes the end colour.
		 Shader textShader=new LinearGradient(0, 0, 0, 20, 
                 new int[]{Color.argb(255,44,54,66),Color.argb(255, 76, 92, 110)}, 
                 new float[]{0,1}, Shader.TileMode.CLAMP); 
		 mPaint.setShader(textShader);
				 
		pPaint.setColor(Color.rgb(74, 73, 74));
	
		
		if(isBlod)
			mPaint.setFakeBoldText(true);
		 backBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.calendar_day_regular);
		 
		 // dx is half the text width, so drawing at centerX - dx centres the number. Ascent is
		 // negative, so -ascent + descent is the full text height; with ascent -30 and descent 9,
		 // dy = 39 / 3 = 13, and the baseline sits 13 px below the centre.
		 dx = (int)mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		 dy = (int) (-mPaint.ascent() + mPaint.descent()) / 3;
 		 
	}
	
	/**
	 * Set only in the constructor and read by draw to place the number and the dot.
	 */
	int dx,dy;
	public Cell(int dayOfMon,int month,Rect rect,float textSize,Context ctx)
	{
		this(dayOfMon,month,rect,textSize,false,ctx);
		
	}
	protected void draw(Canvas canvas) {
		
		if(isSelected())
		{
			// The white dot colour set here is restored to the normal grey when the cell is drawn
			// deselected.
			pPaint.setColor(Color.WHITE);
			mPaint.setColor(Color.WHITE);

			Bitmap bitmapselected = BitmapFactory.decodeResource(context.getResources(), R.drawable.calandar_cell_selected);
			canvas.drawBitmap(bitmapselected, null, mBound, null);

			canvas.drawText(String.valueOf(mDayOfMonth),mBound.centerX()-dx, mBound.centerY()+dy,mPaint);
		}
		else
		{
			pPaint.setColor(Color.rgb(74, 73, 74));
			canvas.drawBitmap(backBitmap, null, mBound, null);
			
			canvas.drawText(String.valueOf(mDayOfMonth),mBound.centerX()-dx, mBound.centerY()+dy,mPaint);
		}
		if(hasData)
		{		

			pPaint.setStrokeWidth(4);
			// The dot centre is 2 * dy below the cell centre, one dy under the text baseline. Its
			// radius is 3, converted to pixels by Globals.
			canvas.drawCircle(mBound.centerX(), mBound.centerY()+2*dy, Globals.getInstance().convertToPixels(3,context), pPaint);
		}
	}
	
	public Date getdDate()
	{
	    // getYear returns the year minus 1900, which is the form the Date constructor expects, so
	    // the result falls in the current year.
	    Date date=new Date();
	    // Date takes a zero-based month counted from the current year, so a month of another
	    // year comes as an offset (-1 is last December; CalendarView passes it so).
	    date= new Date(date.getYear(),mMonth,mDayOfMonth);
		return date;
    }

	/**
	 * 检测是否被点中了
	 *
	 * x 当前点的x坐标
	 *            y 当前点的y坐标
	 */
	public boolean hitTest(int x, int y) {
		// Rect.contains counts the left and top edges but not the right and bottom ones, so two
		// cells sharing an edge never both report a hit.
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}
	public String toString(){
		return String.valueOf(mDayOfMonth)+"("+mBound.toString()+")";
	}

}

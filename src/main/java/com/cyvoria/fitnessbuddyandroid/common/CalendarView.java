package com.cyvoria.fitnessbuddyandroid.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Month grid of Cells, seven columns (Sunday first) by six rows. It shows one month at a time,
 * marks the days handed to setCalData with a dot, and tells the listener which day was tapped.
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	// first day of the month shown
	private Calendar mMonth = Calendar.getInstance();
	// one cell per day of the shown month, index 0 is the 1st
	private Cell[] mCells = new Cell[0];
	private ArrayList<Date> mCalData = new ArrayList<Date>();
	private OnCellTouchListener mListener = null;
	// the selected day, kept as a date so it survives rebuilding the cells
	private Date mSelected = new Date();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		// the cells get their real bounds in onSizeChanged
		buildCells();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mListener = listener;
	}

	public void goToday() {
		mSelected = new Date();
		mMonth = Calendar.getInstance();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		buildCells();
	}

	public void previousMonth() {
		mMonth.add(Calendar.MONTH, -1);
		buildCells();
	}

	public void nextMonth() {
		mMonth.add(Calendar.MONTH, 1);
		buildCells();
	}

	/**
	 * Days that have entries; only those in the shown month get a dot.
	 */
	public void setCalData(ArrayList<Date> data) {
		mCalData = data;
		markData();
		invalidate();
	}

	void markData() {
		Calendar c = Calendar.getInstance();
		for (Cell cell : mCells)
			cell.setHasData(false);
		for (Date d : mCalData) {
			c.setTime(d);
			if (c.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR) && c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH))
				mCells[c.get(Calendar.DAY_OF_MONTH) - 1].setHasData(true);
		}
	}

	void buildCells() {
		int w = getWidth() / 7;
		int h = getHeight() / 6;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		// column of the 1st, 0 for Sunday
		int offset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		Calendar sel = Calendar.getInstance();
		sel.setTime(mSelected);
		boolean selInMonth = sel.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR) && sel.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);

		mCells = new Cell[days];
		for (int i = 0; i < days; i++) {
			int col = (offset + i) % 7;
			int row = (offset + i) / 7;
			Rect r = new Rect(col * w, row * h, (col + 1) * w, (row + 1) * h);
			// Cell.getdDate builds its date in the current year, so the month is counted from this year's January
			int month = (mMonth.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR)) * 12 + mMonth.get(Calendar.MONTH);
			mCells[i] = new Cell(i + 1, month, r, h / 3f, getContext());
			if (selInMonth && sel.get(Calendar.DAY_OF_MONTH) == i + 1)
				mCells[i].setSelected(true);
		}
		markData();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Cell cell : mCells)
			cell.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Cell cell : mCells) {
				if (cell.hitTest((int) event.getX(), (int) event.getY())) {
					for (Cell other : mCells)
						other.setSelected(false);
					cell.setSelected(true);
					Calendar c = (Calendar) mMonth.clone();
					c.set(Calendar.DAY_OF_MONTH, cell.mDayOfMonth);
					mSelected = c.getTime();
					invalidate();
					if (mListener != null)
						mListener.onTouch(cell);
					break;
				}
			}
		}
		return true;
	}
}

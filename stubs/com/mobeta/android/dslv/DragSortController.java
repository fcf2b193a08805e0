/* Stand-in for DragSortController (com.mobeta.android.dslv), written for this app's callers. */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds how rows of a DragSortListView may be dragged: from which handle view, and whether they
 * can be sorted and removed. The list itself tracks the touches.
 */
public class DragSortController implements View.OnTouchListener {
	int dragHandleId;
	boolean removeEnabled;
	boolean sortEnabled = true;
	int dragInitMode;

	public DragSortController(DragSortListView list) {
	}

	/** Id of the view inside a row that must be touched to drag it; 0 means the whole row. */
	public void setDragHandleId(int id) { dragHandleId = id; }
	public void setRemoveEnabled(boolean enabled) { removeEnabled = enabled; }
	public void setSortEnabled(boolean enabled) { sortEnabled = enabled; }
	/** Kept only: in this stand-in a drag always starts once the finger moves. */
	public void setDragInitMode(int mode) { dragInitMode = mode; }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}

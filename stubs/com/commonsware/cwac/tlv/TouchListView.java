/* Stand-in for cwac TouchListView (com.commonsware.cwac.tlv), written for this app's callers. */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows are dragged by their grabber view (layout attribute grabber) to a new place,
 * reported to the DropListener; with a remove_mode other than none, a row swiped sideways past
 * half the list's width is reported to the RemoveListener. It does this through the
 * DragSortListView stand-in. normal_height, expanded_height and dragndrop_background are accepted
 * in layouts but not used.
 */
public class TouchListView extends DragSortListView {
	public interface DropListener extends DragSortListView.DropListener {
	}

	public interface RemoveListener extends DragSortListView.RemoveListener {
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		DragSortController controller = new DragSortController(this);
		controller.setDragHandleId(a.getResourceId(R.styleable.TouchListView_grabber, 0));
		controller.setRemoveEnabled(a.getInt(R.styleable.TouchListView_remove_mode, -1) != -1);
		a.recycle();
		setFloatViewManager(controller);
	}
}

/* Stand-in for the kankan wheel WheelView, written for this app's callers. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * A vertical picker showing the current item in the middle with two items above and below it.
 * Dragging it up or down moves the current item by one for each row height travelled; every
 * change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the items; the current item index is kept. */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Indexes outside the items are ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, currentItem);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		return (float) getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight(), middle = getHeight() / 2f;
		paint.setColor(Color.argb(60, 58, 110, 205));
		canvas.drawRect(0, middle - h / 2, getWidth(), middle + h / 2, paint);
		if (adapter == null)
			return;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.6f);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, middle + i * h + h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || itemHeight() == 0)
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// dragging down brings the earlier items into the middle
			int steps = (int) ((event.getY() - lastY) / itemHeight());
			if (steps != 0) {
				lastY += steps * itemHeight();
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps)));
			}
		}
		return true;
	}
}

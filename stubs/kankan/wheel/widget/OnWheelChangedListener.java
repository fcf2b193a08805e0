/* Stand-in for the kankan wheel OnWheelChangedListener, written for this app's callers. */
package kankan.wheel.widget;

/** Told each time a wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

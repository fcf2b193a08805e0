/* Stand-in for the kankan wheel NumericWheelAdapter, written for this app's callers. */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The whole numbers minValue..maxValue as wheel items, item 0 being minValue. */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/** format is a String.format pattern for one integer, e.g. ".%d"; null shows the plain number. */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}

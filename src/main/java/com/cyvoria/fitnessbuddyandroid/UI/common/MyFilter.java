/*
 * A Filter that does nothing: filtering returns empty results, and publishing them changes
 * nothing.
 */
package com.cyvoria.fitnessbuddyandroid.UI.common;

import android.widget.Filter;

public class MyFilter extends Filter {

	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		return new FilterResults();
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {

	}

}

/*
 * A Filter that matches nothing: performFiltering returns empty FilterResults with count 0 and
 * null values, and publishResults does nothing, so adapter data never changes.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.widget.Filter;

public class MyFilter extends Filter {

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		final FilterResults oReturn = new FilterResults();
	    return oReturn;
	}
	@Override
	protected void publishResults(CharSequence constraint,FilterResults results) {

	}


}

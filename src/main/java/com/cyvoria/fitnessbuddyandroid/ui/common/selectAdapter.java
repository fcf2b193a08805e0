/*
 * List adapter for single-choice pickers: one checkable row per value.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class selectAdapter extends ArrayAdapter<String> {

	public selectAdapter(Context context, ArrayList<String> values) {
		super(context, android.R.layout.simple_list_item_single_choice, values);
	}
}

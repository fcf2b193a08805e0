package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the body-metrics filter: each JSON object's "name" with a checkbox bound to its
 * "selected" key, and a drag handle (cell_gradient_filter_image). The adapter works on the list
 * it is given, so remove/insert reorder that same list.
 */
public class JSONArrayAdapter extends ArrayAdapter<JSONObject> {

	public JSONArrayAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, R.layout.cell_bm_filter, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.cell_bm_filter, parent, false);

		final JSONObject object = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.cell_gradient_filter_title);
		title.setText(object.optString("name"));

		CheckBox check = (CheckBox) row.findViewById(R.id.cell_gradient_filter_check);
		// Cleared first so that binding a recycled row does not write into the object it showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(object.optBoolean("selected"));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					object.put("selected", isChecked);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return row;
	}
}

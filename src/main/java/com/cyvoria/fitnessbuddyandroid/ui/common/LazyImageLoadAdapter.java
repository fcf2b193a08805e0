/*
 * List adapter for the free-play workouts of the plan screens: one row per workout with its name,
 * minutes and calories and a lock on workouts that need a subscription (lockMode 1). The workout's
 * picture (program-backgrounds/<uuid>.jpg under the program URL) is downloaded in the background the
 * first time its row shows and kept on the workout. A tap on an open row goes to the listener.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgramWorkout;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

public class LazyImageLoadAdapter extends BaseAdapter {

	public interface AdpaterListerner {
		void onItemClick(int position, DataProgramWorkout program);
	}

	private Activity activity;
	private ArrayList<DataProgramWorkout> data;
	private AdpaterListerner listener;
	private HashSet<DataProgramWorkout> loading = new HashSet<DataProgramWorkout>();

	public LazyImageLoadAdapter(Activity a, ArrayList<DataProgramWorkout> d, String type) {
		activity = a;
		data = d;
	}

	public void setListener(AdpaterListerner listener) {
		this.listener = listener;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(R.layout.cell_freeplay_workout, null);
		final DataProgramWorkout work = data.get(position);
		((TextView) vi.findViewById(R.id.freeplay_workout_name)).setText(work.workout_name);
		((TextView) vi.findViewById(R.id.freeplay_workout_info)).setText(String.format("%d mins, %s cal", work.workout_duration, work.calories));
		final boolean locked = work.lockMode != null && work.lockMode == 1;
		vi.findViewById(R.id.freeplay_workout_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
		((ImageView) vi.findViewById(R.id.freeplay_workout_image)).setImageBitmap(work.img);
		if (work.img == null && !loading.contains(work)) {
			loading.add(work);
			new LoadImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, work);
		}
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!locked && listener != null)
					listener.onItemClick(position, work);
			}
		});
		return vi;
	}

	private class LoadImage extends AsyncTask<DataProgramWorkout, Void, Bitmap> {
		DataProgramWorkout work;

		@Override
		protected Bitmap doInBackground(DataProgramWorkout... params) {
			work = params[0];
			try {
				return TP_Global.getInstance().downloadFile(new URL(TP_Global.getInstance().getProgramUrl() + "program-backgrounds/" + work.uuid + ".jpg"));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				work.img = result;
				notifyDataSetChanged();
			}
		}
	}
}
